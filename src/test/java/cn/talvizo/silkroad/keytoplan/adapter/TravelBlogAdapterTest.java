/*
 * Checks view recycling in TravelBlogAdapter: a row first bound to an article with a picture is
 * reused for one without. The reused row must show the default picture with its waiting layout
 * hidden. The doc helper builds the JSON an article is read from, a name plus an imageList.image
 * array, and TravelInfoAdapterTest uses it too.
 */
package cn.talvizo.silkroad.keytoplan.adapter;

import static cn.talvizo.silkroad.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.TestSupport;
import cn.talvizo.silkroad.model.ArticleList;
import cn.talvizo.silkroad.server.BackEnd;
import cn.talvizo.silkroad.widget.SwipeListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TravelBlogAdapterTest {

    /**
     * With no image arguments the array is empty, which is how an article without a picture is
     * written.
     */
    static JSONObject doc(String name, String... images) throws Exception {
        return new JSONObject().put("name", name).put("imageList", new JSONObject().put("image", new JSONArray(images)));
    }

    @Test
    public void aRowReusedForAnArticleWithoutPictureDropsTheOldPicture() throws Exception {
        TestSupport.backEnd();
        Context context = RuntimeEnvironment.getApplication();
        TravelBlogAdapter adapter = new TravelBlogAdapter(new SwipeListView(context, null), 0, context, null, "", null, new View(context));
        adapter.setRecommendList(new ArticleList(new JSONObject().put("data", new JSONObject().put("docs", new JSONArray()
                .put(doc("巴黎", BackEnd.BASE + "/frontdoor/images/travelinfo/d001_1.png")).put(doc("尼斯"))))));
        View row = adapter.getView(0, null, null);
        ImageView picture = row.findViewById(R.id.iv_first_img);
        View waiting = row.findViewById(R.id.ll_waiting_layout);
        // Waits until the first picture is loaded, so the reuse below starts from a row in its
        // loaded state.
        waitFor("the picture", () -> waiting.getVisibility() == View.GONE);

        // Passing the old row as convertView makes the adapter rebind the same views that picture
        // and waiting still point at.
        adapter.getView(1, row, null);
        // getCreatedFromResId names the resource a drawable came from, which tells the default
        // image apart from a loaded one.
        assertEquals(R.drawable.pic_default, shadowOf(picture.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, waiting.getVisibility());
    }
}
