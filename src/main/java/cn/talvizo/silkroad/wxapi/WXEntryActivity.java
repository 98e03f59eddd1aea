/*
 * Shows one article passed in the intent and wires its actions. onCreate fills the page, the
 * comment count and the collect state from the Article. collect sends a bookmark add or remove
 * over Volley, and collectDone updates the button, the local collect table and a toast. The
 * comment and opinions screens report back through onActivityResult, which adds to the count.
 * Reading time runs between onResume and onPause.
 */
package cn.talvizo.silkroad.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.SilkRoadApplication;
import cn.talvizo.silkroad.analysic.TimeAnalysic;
import cn.talvizo.silkroad.cache.ImageCacheManager;
import cn.talvizo.silkroad.model.Article;
import cn.talvizo.silkroad.request.RequestManager;
import cn.talvizo.silkroad.ui.activity.CommentActivity;
import cn.talvizo.silkroad.ui.activity.ImageShowActivity;
import cn.talvizo.silkroad.ui.activity.LoginActivity;
import cn.talvizo.silkroad.ui.activity.OpinionActivity;
import cn.talvizo.silkroad.util.CollectDataBase;
import cn.talvizo.silkroad.util.ToastUtil;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The article detail screen: the article from the extra "article", its pictures, its comment count
 * and a way to comment on it, to list its comments and to collect it. "mFeedType" names the feed it
 * was opened from, for the reading time.
 */
public class WXEntryActivity extends Activity implements View.OnClickListener {

	/**
	 * Request codes that tell the two result-returning screens apart in onActivityResult.
	 */
	private static final int REQUEST_COMMENT = 1;
	private static final int REQUEST_OPINIONS = 2;

	private Article mArticle;
	private TextView mCommentNum;
	private ImageView mCollectBtn;
	private boolean mCollected;
	private TimeAnalysic timeAnalysic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detail);
		// The article extra is required; every later step reads from it.
		mArticle = (Article) getIntent().getSerializableExtra("article");
		timeAnalysic = TimeAnalysic.getTimeAnalysis(this);
		timeAnalysic.setCategory("DETAIL");
		timeAnalysic.setLable(getIntent().getStringExtra("mFeedType"));
		timeAnalysic.setDetail(mArticle.getDocId());

		findViewById(R.id.detail_back_btn_root).setOnClickListener(this);
		findViewById(R.id.comment).setOnClickListener(this);
		mCommentNum = (TextView) findViewById(R.id.detail_comment_num);
		mCommentNum.setOnClickListener(this);
		showCommentCount();
		mCollectBtn = (ImageView) findViewById(R.id.like);
		mCollectBtn.setOnClickListener(this);
		// an article opened from the collect feed carries its mark time
		showCollected(!TextUtils.isEmpty(mArticle.getMarkTime()));

		String title = TextUtils.isEmpty(mArticle.getTitle()) ? mArticle.getName() : mArticle.getTitle();
		// Fields are HTML-escaped, so article text is shown as text rather than parsed as markup.
		String html = "<h3>" + TextUtils.htmlEncode(title) + "</h3><p>" + TextUtils.htmlEncode(mArticle.getText()) + "</p>"
				+ "<p>" + TextUtils.htmlEncode(mArticle.getSource()) + "</p>";
		((WebView) findViewById(R.id.webview)).loadDataWithBaseURL(mArticle.getSourceUrl(), html, "text/html", "utf-8", null);

		ImageView picture = (ImageView) findViewById(R.id.iv_header);
		// Only the first image is shown, and a tap opens the gallery at index 0; with no images
		// the header is hidden and gets no click listener.
		if (mArticle.getImageShowList() != null && mArticle.getImageShowList().size() > 0) {
			ImageCacheManager.getInstance(this).getImage(mArticle.getImageShowList().get(0).url, picture,
					R.drawable.small_pic_default, R.drawable.small_pic_err_default);
			picture.setOnClickListener(this);
		} else {
			picture.setVisibility(View.GONE);
		}
	}

	private void showCommentCount() {
		String count = TextUtils.isEmpty(mArticle.getCommentCount()) ? "0" : mArticle.getCommentCount();
		mCommentNum.setText(count + getString(R.string.opinion));
	}

	private void showCollected(boolean collected) {
		mCollected = collected;
		mCollectBtn.setImageResource(collected ? R.drawable.activity_detail_collect_on : R.drawable.activity_detail_collect);
	}

	/** Collects the article ({docId}), or takes the bookmark back when it is collected. */
	private void collect() {
		// Fixed when the request is sent, so the response is read as the action that was actually
		// made.
		final boolean cancel = mCollected;
		String url = "http://api.example:8088/frontdoor/api/bookmark/doc";
		JSONObject body = new JSONObject();
		try {
			body.put("docId", mArticle.getDocId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Removing sends DELETE to the URL with the doc id appended; adding sends POST to the bare
		// URL. The JSON body is built either way.
		JsonObjectRequest jor = new JsonObjectRequest(cancel ? Method.DELETE : Method.POST,
				cancel ? url + "/" + mArticle.getDocId() : url, body, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Success only when the response's errorCode is the string 200; optString
						// gives empty text when the key is missing, which counts as failure.
						collectDone(cancel, "200".equals(response.optString("errorCode")));
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Any Volley error, such as a timeout or an HTTP error status, counts as a
						// failed request.
						collectDone(cancel, false);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// Sends the app's session id as the PHPSESSID cookie with each bookmark request.
				headers.put("Cookie", "PHPSESSID=" + SilkRoadApplication.SESSION_ID);
				return headers;
			}
		};
		RequestManager.getInstance(getApplicationContext()).addToRequestQueue(jor, "WXEntryActivity");
	}

	private void collectDone(boolean cancel, boolean ok) {
		// The button flips only on success, so a failure leaves the old state.
		if (ok) {
			showCollected(!cancel);
		}
		// A successful removal also deletes the article's row from the local collectarticle table,
		// matched by docid.
		if (ok && cancel) {
			// the collect feed keeps its bookmarks on the device too
			new CollectDataBase(this).getWritableDatabase().delete("collectarticle", "docid = ?", new String[] { mArticle.getDocId() });
		}
		// Picks one of four messages, from whether it was a removal and whether it succeeded.
		ToastUtil.showShort(this, cancel ? (ok ? R.string.cancel_collect_success : R.string.cancel_collect_fail)
				: (ok ? R.string.collect_success : R.string.collect_fail));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_back_btn_root:
			finish();
			break;
		case R.id.comment:
			Intent intent = new Intent(this, CommentActivity.class);
			intent.putExtra("doc_id", mArticle.getDocId());
			startActivityForResult(intent, REQUEST_COMMENT);
			break;
		case R.id.iv_header:
			ImageShowActivity.startActivity(this, mArticle.getImageShowList(), 0);
			break;
		case R.id.detail_comment_num:
			startActivityForResult(new Intent(this, OpinionActivity.class).putExtra("doc_id", mArticle.getDocId()), REQUEST_OPINIONS);
			break;
		case R.id.like:
			// Without a login, the tap only opens the login screen and nothing is collected.
			if (SilkRoadApplication.isLogin) {
				collect();
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_OPINIONS && resultCode == RESULT_OK) {
			// The opinions screen reports how many comments it added under comment_added, or 0
			// when that extra is absent.
			addComments(data.getIntExtra("comment_added", 0));
		}
		// Other request codes end here; REQUEST_OPINIONS has already been handled above.
		if (requestCode != REQUEST_COMMENT) {
			return;
		}
		if (resultCode == RESULT_OK) {
			addComments(1);
			ToastUtil.showShort(this, R.string.comment_success);
		} else if (resultCode == CommentActivity.COMMENT_FAIL) {
			ToastUtil.showShort(this, R.string.comment_fail);
		}
	}

	private void addComments(int added) {
		// The stored count is a string, so it must parse as an int, and empty counts as 0: 12 plus
		// 3 from the opinions screen becomes 15.
		int count = TextUtils.isEmpty(mArticle.getCommentCount()) ? 0 : Integer.parseInt(mArticle.getCommentCount());
		mArticle.setCommentCount(String.valueOf(count + added));
		showCommentCount();
	}

	@Override
	protected void onResume() {
		super.onResume();
		timeAnalysic.startAnalysis();
	}

	@Override
	protected void onPause() {
		// Timing stops before super.onPause, the mirror of starting it after super.onResume.
		timeAnalysic.stopAnalysis();
		super.onPause();
	}
}
