/*
 * Takes a search keyword from the user and returns it to whichever screen opened this page.
 * initData picks the result code from the caller's "className" extra and loads the saved history
 * into one list. afterTextChanged switches between that history list and live AMap input tips as
 * the text changes. Picking a row or pressing the keyboard's search action puts the text in the
 * field, saves it to history through SPUtil, and returns it as the "keyword" extra through
 * returnResult, which also finishes the page. The back icon finishes without setting a result.
 */
package cn.talvizo.silkroad.map.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.map.adapter.SearchHintAdapter;
import cn.talvizo.silkroad.util.SPUtil;
import cn.talvizo.silkroad.util.ToastUtil;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MapSearchActivity extends Activity implements TextWatcher,
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Static so the static setKeyword can reach it; it holds the field of the most recently
     * created instance and is only valid after initView has run.
     */
    public static EditText et_keywords;
    private ImageView img_back;

    private SearchHintAdapter adapter_auto_hint;
    private SearchHintAdapter adapter_history;
    private ListView lv_auto_hint;
    private ListView lv_history;
    private List<String> listHistory;
    /**
     * Holds the names from the latest successful tips reply and is rebuilt from scratch on each
     * reply.
     */
    private List<String> listString;

    /**
     * code = 101 搜索框跳转的页面
     * 102 站点1跳转的界面
     * 103 站点2跳转的页面
     */
    private int searchReq;

    private final int resultCodeSearchPoi = 101;

    private final int resultCodeSearchStart = 102;
    private final int resultCodeSearchEnd = 103;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_search);
        initView();
        initData();

    }

    /**
     * 初始化组件
     */
    private void initView() {
        et_keywords = (EditText) findViewById(R.id.et_keyword);

        img_back = (ImageView) findViewById(R.id.iv_title_back);

        lv_auto_hint = (ListView) findViewById(R.id.lv_auto_hint);

        lv_history = (ListView) findViewById(R.id.lv_history);

        lv_auto_hint.setOnItemClickListener(this);

        lv_history.setOnItemClickListener(this);

        et_keywords.addTextChangedListener(this);
        lv_auto_hint.setOnItemClickListener(this);
        img_back.setOnClickListener(this);

        // Shows the soft keyboard one second after the views are set up; the task runs on the
        // Timer's own thread, not the UI thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager)
                        et_keywords.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_keywords, 0);
            }
        }, 1000);

        //当点击搜索按钮时触发
        et_keywords.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action saves and returns; returning false leaves the event
                // unconsumed, so the editor's own handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    savePointName();
                    returnResult();
                }
                return false;
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        // The caller must supply "className"; if the extra is missing, equals is called on null
        // and throws.
        if (intent.getStringExtra("className").equals("MapActivity")) {
            searchReq = resultCodeSearchPoi;
        } else if (intent.getStringExtra("className").equals("MapRouteActivityStart")) {
            searchReq = resultCodeSearchStart;
        } else if (intent.getStringExtra("className").equals("MapRouteActivityEnd")) {
            searchReq = resultCodeSearchEnd;
        }

        listHistory = SPUtil.getAllSearchHistory(this);
        adapter_history = new SearchHintAdapter(this, listHistory,
                SearchHintAdapter.HISTORY_TYPE);
        lv_history.setAdapter(adapter_history);
    }

    public void setKeyWord(String keyWord) {
        et_keywords.setText(keyWord);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The text is trimmed here, so a field holding only spaces shows the history list instead
        // of requesting tips.
        String newText = s.toString().trim();
        if (TextUtils.isEmpty(newText)) {
            lv_auto_hint.setVisibility(View.GONE);
            lv_history.setVisibility(View.VISIBLE);
        } else {
            Inputtips ipt = new Inputtips(this, new Inputtips.InputtipsListener() {
                @Override
                public void onGetInputtips(List<Tip> tipList, int rCode) {
                    // Only rCode 0 updates the lists; any other code leaves the previous hints and
                    // list visibility in place.
                    if (rCode == 0) {
                        listString = new ArrayList<>();
                        for (int i = 0; i < tipList.size(); i++) {
                            listString.add(tipList.get(i).getName());
                        }
                        lv_auto_hint.setVisibility(View.VISIBLE);
                        lv_history.setVisibility(View.GONE);
                        // A new adapter is built for each reply instead of the old one being
                        // changed, so onItemClick reads from the list that is currently shown.
                        adapter_auto_hint = new SearchHintAdapter(
                                MapSearchActivity.this, listString,
                                SearchHintAdapter.AUTO_HINT_TYPE);

                        lv_auto_hint.setAdapter(adapter_auto_hint);

                        adapter_auto_hint.notifyDataSetChanged();
                    }
                }
            });
            try {
                // Each non-empty edit sends its own request, and replies are applied in whatever
                // order they arrive.
                ipt.requestInputtips(newText, null);
            } catch (AMapException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (parent.getId() == R.id.lv_history) {
            // The last row of the history list acts as a clear-all entry: it empties the in-memory
            // list, the adapter and the stored history, then returns without searching.
            if (position == adapter_history.getCount() - 1) {
                listHistory.clear();
                adapter_history.clearmList();
                adapter_history.notifyDataSetChanged();
                SPUtil.clearAllSearchHistory(this);
                return;
            }
            // Putting the text into the field also fires afterTextChanged, which starts a tips
            // request before the page closes.
            setKeyword(adapter_history.getItem(position));
        } else {
            setKeyword(adapter_auto_hint.getItem(position));
        }
        savePointName();
        returnResult();
    }

    public static void setKeyword(String keyword) {
        et_keywords.setText(keyword);
    }

    /**
     * 将新的搜索关键字添加到历史记录中
     */
    private void savePointName() {
        // Unlike afterTextChanged, this checks the untrimmed text, so input made only of spaces is
        // still stored.
        String str = et_keywords.getText().toString();
        if ("".equals(str)) {
            ToastUtil.showLong(this, "请输入搜索关键字");
        } else {
            SPUtil.addSearchHistory(this, str);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back:    //返回
                finish();
                break;


            default:
                break;
        }
    }

    /**
     * Sends back the raw field text, and the result code tells the caller which field it belongs
     * to; for example, a page opened with "MapRouteActivityStart" answers with 102.
     */
    private void returnResult() {
        String str = et_keywords.getText().toString();
        if ("".equals(str)) {
            ToastUtil.showLong(this, "请输入搜索关键字");
        } else {
            if (resultCodeSearchPoi == searchReq) {
                Intent intent_keyword = new Intent(this, MapActivity.class);
                intent_keyword.putExtra("keyword", str);

                this.setResult(resultCodeSearchPoi, intent_keyword);
            } else if (resultCodeSearchStart == searchReq) {
                Intent intent_keyword = new Intent(this, MapRouteActivity.class);
                intent_keyword.putExtra("keyword", str);

                this.setResult(resultCodeSearchStart, intent_keyword);
            } else {
                Intent intent_keyword = new Intent(this, MapRouteActivity.class);
                intent_keyword.putExtra("keyword", str);

                this.setResult(resultCodeSearchEnd, intent_keyword);
            }

            finish();
        }
    }
}
