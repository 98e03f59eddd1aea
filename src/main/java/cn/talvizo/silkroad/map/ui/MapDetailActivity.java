/*
 * Shows the details of one map point passed in by the caller as a list, and reports the
 * pointChange value back when the user leaves. onCreate inflates the layout, then initView wires
 * the back icon and initData reads the intent extras and fills the list. Both the back icon and
 * the hardware back key set result code 202 carrying pointChange before the page closes.
 */
package cn.talvizo.silkroad.map.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.map.adapter.DetailActivityAdapter;
import cn.talvizo.silkroad.map.model.MapPointItem;
import cn.talvizo.silkroad.map.tool.DianPingSearch;
import cn.talvizo.silkroad.map.tool.MapController;

/**
 * 详情页面
 *
 */

public class MapDetailActivity extends Activity implements View.OnClickListener {

    private String TAG = MapDetailActivity.class.getSimpleName();

    private ImageView iv_back;

    private ListView lvList;

    private MapPointItem curMapPointItem;

    private String searchCity;


    private DianPingSearch dianPingSearch;

    private MapController mController;

    private DetailActivityAdapter mAdapter;

    /**
     * Public and static so other code can change it while the page is open; initData resets it to
     * 0 each time the page is created.
     */
    public static int pointChange;

    private final int requestCodeDetail = 201;
    private final int resultCodeDetail = 202;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_detail);
        initView();
        initData();
    }

    /**
     * 初始化组件
     */
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_title_back);
        lvList = (ListView) findViewById(R.id.lv_list);
        iv_back.setOnClickListener(this);
    }

    private void initData() {
        pointChange = 0;
        // The caller must put a Bundle under "point" that holds the item under "curMapPointItem";
        // without that bundle this line throws.
        curMapPointItem = (MapPointItem) getIntent().getBundleExtra("point").getSerializable("curMapPointItem");
        searchCity = getIntent().getStringExtra("searchCity");
        if (mController == null) {
            mController = MapController.getInstance(this);
        }
        mAdapter = new DetailActivityAdapter(this, curMapPointItem, searchCity);
        lvList.setAdapter(mAdapter);
        mAdapter.getDealResult(curMapPointItem);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back:
                // The result is set before finish so that it reaches the calling activity.
                onReturnAction();
                finish();

                break;

            default:
                break;

        }

    }

    /**
     * Always returns false, so onKeyDown still passes the back key on to the default handling
     * after the result is set.
     */
    private boolean onReturnAction() {
        Intent intent = new Intent();
        intent.putExtra("pointChange", pointChange);
        setResult(resultCodeDetail, intent);
        return false;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 limits this to the first event of a press, so holding the key does
        // not set the result again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (onReturnAction())
                return true;
            else
                return super.onKeyDown(keyCode, event);
        } else
            return super.onKeyDown(keyCode, event);
    }
}
