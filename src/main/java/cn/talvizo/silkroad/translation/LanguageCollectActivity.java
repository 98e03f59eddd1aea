/*
 * Shows a two-level expandable list of phrases in one of two modes, chosen by an intent extra. In
 * saved-list mode it asks LanguageController for the saved phrases of one language, with this
 * activity as the listener. In online mode it asks TranslateController for an online list, which
 * goes into a separate adapter. A waiting view stays visible while either request runs and is
 * hidden when its result arrives. Expanding any group collapses every other, so at most one group
 * is open at a time.
 */
package cn.talvizo.silkroad.translation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.db.LanguageDetailItem;
import cn.talvizo.silkroad.db.LanguageItem;
import cn.talvizo.silkroad.db.LanguageOnlineItem;

import java.util.ArrayList;

public class LanguageCollectActivity extends Activity implements IRequestListener {
    private View mWaitingView;
    private ExpandableListView mListView;
    private LanguageSearchAdapter mAdapter;
    private String mLanguageId;
    private boolean mIsOnline = false;
    private LanguageOnlineAdapter mOnlineAdapter;
    
    /**
     * Records the item as the controller's current language and passes its id as the "language"
     * extra, which onCreate uses for both the title and the saved-list request.
     */
    public static void startActivity(Context ctx, LanguageItem item) {
        LanguageController.getInstance(ctx).setCurLanguage(item);
        Intent intent = new Intent(ctx, LanguageCollectActivity.class);
        intent.putExtra("language", item.getId());
        ctx.startActivity(intent);
    }
    
    /**
     * Launches in online mode; no "language" extra is set, so mLanguageId stays null in this mode.
     */
    public static void startActivityOnline(Context ctx) {
        Intent intent = new Intent(ctx, LanguageCollectActivity.class);
        intent.putExtra("isOnline", true);
        ctx.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lauguage_collect);
        if(getIntent() == null) {
            finish();
        } else {
            // Defaults to false, so a launch without this extra runs in saved-list mode and relies
            // on the "language" extra being present.
            mIsOnline = getIntent().getBooleanExtra("isOnline", false);
            TextView tvTitle = (TextView)findViewById(R.id.tv_title);
            findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            
            mWaitingView = findViewById(R.id.ll_waiting_layout);
            mLanguageId = getIntent().getStringExtra("language");
            mListView = (ExpandableListView) findViewById(R.id.lv_language_detail);
            
            if(mIsOnline) {
                tvTitle.setText(getString(R.string.collect_online));
                mOnlineAdapter = new LanguageOnlineAdapter(this);
                mListView.setAdapter(mOnlineAdapter);
                mWaitingView.setVisibility(View.VISIBLE);
                // The online result is handled by this anonymous listener, not by onResult, and
                // goes into mOnlineAdapter; mAdapter stays null in this mode.
                TranslateController.getInstance().getOnlineList(new IRequestListener() {
                    
                    @Override
                    public void onResult(boolean isSuccess, Object result) {
                        mWaitingView.setVisibility(View.GONE);
                        if(isSuccess && result != null) {
                            // The cast only checks that the result is an ArrayList; any exception
                            // is printed and the list is left empty.
                            try {
                                mOnlineAdapter.setData((ArrayList<LanguageOnlineItem>)result);
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else {
                // The title is the name of the language looked up by the id passed in the intent.
                tvTitle.setText(LanguageController.getInstance(this).getLanguageItem(mLanguageId).getName());
                mAdapter = new LanguageSearchAdapter(this);
                mListView.setAdapter(mAdapter);
            }
            
            // Only one of the two adapters is created per mode, so the null checks pick the one in
            // use; every group except the expanded one is collapsed.
            mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                
                @Override
                public void onGroupExpand(int groupPosition) {
                    if(mAdapter != null) {
                        for (int i = 0; i < mAdapter.getGroupCount(); i++) {  
                              if (groupPosition != i) {
                                mListView.collapseGroup(i);  
                              }  
                        }  
                    } else if(mOnlineAdapter != null) {
                        for (int i = 0; i < mOnlineAdapter.getGroupCount(); i++) {  
                              if (groupPosition != i) {
                                mListView.collapseGroup(i);  
                              }  
                        }  
                    }
                }
            });
            // The saved-list request starts only after the adapter and listeners are in place; its
            // answer arrives in onResult.
            if(!mIsOnline) {
                mWaitingView.setVisibility(View.VISIBLE);
                LanguageController.getInstance(this).getCollectList(mLanguageId, this);
            }
        }
    }
    
    

    /**
     * Posts the update through runOnUiThread so that views are changed on the UI thread whichever
     * thread calls back, and it does nothing once the activity is finishing.
     */
    @Override
    public void onResult(final boolean isSuccess, final Object result) {
        if(!isFinishing()) {
            runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    mWaitingView.setVisibility(View.GONE);
                    // A failed request, a null list and an empty list all show the same "no
                    // collect list" toast and leave the adapter unchanged.
                    if(isSuccess) {
                        ArrayList<LanguageDetailItem> detailItems = (ArrayList<LanguageDetailItem>)result;
                        if(detailItems != null && detailItems.size() > 0) {
                            mAdapter.setData(detailItems);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(LanguageCollectActivity.this, R.string.toast_no_collect_list, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(LanguageCollectActivity.this, R.string.toast_no_collect_list, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Tears down the online adapter only when online mode created it; the saved-list adapter gets
     * no such call.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mOnlineAdapter != null) {
            mOnlineAdapter.onDestroy();
        }
    }
    
    
}
