/*
 * Searches the phrases of the controller's current language. onCreate first checks that category
 * data exists for that language. If it does, it wires up the list, expansion of one group at a
 * time, the search box and the back button, and otherwise it shows a toast and finishes. Each
 * non-empty text change calls LanguageController.findSearchText with this activity as listener.
 * When that call returns true, the list stays hidden until onResult fills the adapter and shows it
 * again.
 */
package cn.talvizo.silkroad.translation;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.Toast;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.db.LanguageDetailItem;
import cn.talvizo.silkroad.translation.model.LFirstModel;

import java.util.ArrayList;

/**
 * 文件名：LanguageSearchActivity.java
 * 描述：实现语言翻译的检索功能
 */
public class LanguageSearchActivity extends Activity implements IRequestListener{
	private EditText mSearchEdit;
	private ExpandableListView mListView;
	private LanguageSearchAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lauguage_search);
		
		mSearchEdit = (EditText) findViewById(R.id.et_search);
		mListView = (ExpandableListView) findViewById(R.id.lv_language_search);
		mAdapter = new LanguageSearchAdapter(this);
		
		//校验数据库
		LanguageController controller = LanguageController.getInstance(this);
		// A null result means the language data is not loaded, so nothing is wired; an empty but
		// non-null list still passes.
		ArrayList<LFirstModel> firstModels = controller.getFirstModels(controller.getCurLanguage().getId());
		if(firstModels != null){
			mListView.setAdapter(mAdapter);
			mListView.setOnGroupExpandListener(new OnGroupExpandListener() {
				@Override
				public void onGroupExpand(int groupPosition) {
					// Every other group is collapsed, so at most one group is open at a time.
					for (int i = 0; i < mAdapter.getGroupCount(); i++) {
						if (groupPosition != i) {
							mListView.collapseGroup(i);
						}
					}
				}
			});
			mSearchEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String text = s.toString();
					// Empty text only hides the list, and the adapter keeps the old results.
					if(!TextUtils.isEmpty(text)){
						boolean ret = LanguageController.getInstance(LanguageSearchActivity.this).findSearchText(text, LanguageSearchActivity.this);
						// A false return leaves the list visible with its previous results.
						if(ret){
							mListView.setVisibility(View.GONE);
						}
					}else{
						mListView.setVisibility(View.GONE);
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			
			findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LanguageSearchActivity.this.finish();
				}
			});
		}else{
			Toast.makeText(this, getString(R.string.toast_load_language_failed), Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	@Override
	public void onResult(boolean isSuccess, Object result) {
		// Failure or a null result leaves the list unchanged, hidden if it was hidden. The cast
		// assumes the listener delivers an ArrayList of LanguageDetailItem.
		if (isSuccess && result != null){
			ArrayList<LanguageDetailItem> searchItemList = (ArrayList<LanguageDetailItem>) result;
			mAdapter.setData(searchItemList);
			// Needed because LanguageSearchAdapter.setData does not notify on its own.
			mAdapter.notifyDataSetChanged();
			mListView.setVisibility(View.VISIBLE);
		}
	}
}
