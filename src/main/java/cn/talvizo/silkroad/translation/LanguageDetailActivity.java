/*
 * Shows the groups and phrases of one first-level model in an expandable list. It reads that model
 * from LanguageController, where startActivity left it, rather than from the intent. If the model
 * is missing or has no items, the activity shows a failure toast and finishes. Expanding a group
 * collapses all the others and clears the adapter's expanded-phrase index.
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
import cn.talvizo.silkroad.translation.model.LFirstModel;

public class LanguageDetailActivity extends Activity {

    private LFirstModel mFirstModel;
    private ExpandableListView mListView;
    private LanguageDetailTopAdapter mAdapter;
    
    /**
     * The model is passed through the controller singleton, so the intent carries no extras.
     */
    public static void startActivity(Context ctx, LFirstModel model) {
        LanguageController.getInstance(ctx).setCurFirstModel(model);
        Intent intent = new Intent(ctx, LanguageDetailActivity.class);
        ctx.startActivity(intent);
    }
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lauguage_detail);
        mFirstModel = LanguageController.getInstance(this).getCurFirstModel();
        mListView = (ExpandableListView) findViewById(R.id.lv_language_detail);
        mAdapter = new LanguageDetailTopAdapter(this);
        // A null model, a null item list and an empty item list all take the failure branch.
        if(mFirstModel != null && mFirstModel.itemList != null && mFirstModel.itemList.size() != 0) {
            TextView tvTitle = (TextView)findViewById(R.id.tv_title);
            tvTitle.setText(mFirstModel.name);
            findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // The data is set before the adapter is attached, so no notify call is needed here.
            mAdapter.setData(mFirstModel.itemList);
            mListView.setAdapter(mAdapter);
            mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                
                @Override
                public void onGroupExpand(int groupPosition) {
                    // The adapter stores only a child index, not its group, so the index is
                    // cleared first; otherwise the same row position in the newly opened group
                    // would open with its details shown.
                    mAdapter.resetExpandChild();
                    for (int i = 0; i < mAdapter.getGroupCount(); i++) {  
                          if (groupPosition != i) {
                            mListView.collapseGroup(i);  
                          }  
                    }  
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.toast_language_detail_failed), Toast.LENGTH_SHORT).show();
            finish();
        }
        
    }
}
