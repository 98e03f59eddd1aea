/*
 * Shows the phrase categories of one language in a grid. startActivity records the language as the
 * controller's current one and passes its id and name as extras. onCreate reads them, sets the
 * title and asks the controller for the cached categories. If none are cached, it calls
 * initLanguageData with this activity as listener and keeps the waiting view visible until
 * onResult. onResult posts to the UI thread, fills the adapter and hides the waiting view. The
 * search button opens LanguageSearchActivity only when the grid has entries.
 */
package cn.talvizo.silkroad.translation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.db.LanguageItem;
import cn.talvizo.silkroad.translation.model.LFirstModel;

import java.util.ArrayList;

/**
 * 文件名：LanguageSingleActivity.java 描述：具体语种对应的内容
 */
public class LanguageSingleActivity extends Activity implements IRequestListener {
	/**
	 * Extra keys written by startActivity and read back in onCreate.
	 */
	private static final String LANGUAGE_ID = "language_id";
	private static final String LANGUAGE_NAME = "language_name";
	
	private String mLanguageId;
	private GridView mGridView;
	private LanguageSingleAdapter mAdapter;
	private View mWaitingView;
	private Handler mHandler;

	/**
	 * 启动本控制器
	 * 
	 * @param context
	 * @param item
	 */
	public static void startActivity(Context context, LanguageItem item) {
		// Must run before launch: LanguageSearchActivity later reads getCurLanguage to find its
		// data.
		LanguageController.getInstance(context).setCurLanguage(item);
		Intent intent = new Intent(context, LanguageSingleActivity.class);
		intent.putExtra(LANGUAGE_ID, item.getId());
		intent.putExtra(LANGUAGE_NAME, item.getName());
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lauguage_single);

		if (getIntent() == null) {
			finish();
		} else {
			// The Handler is created on the UI thread here, and onResult posts through it only
			// when it is set.
			mHandler = new Handler();
			mLanguageId = getIntent().getStringExtra(LANGUAGE_ID);
			String languageName = getIntent().getStringExtra(LANGUAGE_NAME);
			
			((TextView)findViewById(R.id.tv_title)).setText(languageName);
			findViewById(R.id.iv_title_left).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			mWaitingView = findViewById(R.id.ll_waiting_layout);
			mGridView = (GridView) findViewById(R.id.gv_language_single);
			mAdapter = new LanguageSingleAdapter(this);
			
			LanguageController controller = LanguageController.getInstance(this);
			ArrayList<LFirstModel> dataList = controller.getFirstModels(mLanguageId);
			LanguageItem language = controller.getLanguageItem(mLanguageId);
			// A false return from initLanguageData shows a toast, finishes and returns before the
			// grid is wired. A true return leaves the waiting view up until onResult.
			if (dataList == null || dataList.size() == 0) {
				boolean ret = controller.initLanguageData(language, this);
				if(!ret){
					Toast.makeText(this, getString(R.string.toast_load_language_failed), Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
			} else {
				mWaitingView.setVisibility(View.GONE);
				mAdapter.setData(dataList);
			}
			mGridView.setAdapter(mAdapter);
			// The adapter also serves as the click listener that opens a category.
			mGridView.setOnItemClickListener(mAdapter);
			
			View rightBtn = findViewById(R.id.iv_title_right);
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setBackgroundResource(R.drawable.title_search_selector);
			rightBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Does nothing while the grid is empty, e.g. before loading completes.
					if(mAdapter.getCount() != 0){
						Intent searchIntent = new Intent(LanguageSingleActivity.this, LanguageSearchActivity.class);
						startActivity(searchIntent);
					}
				}
			});
		}
	}

	@Override
	public void onResult(final boolean isSuccess, final Object result) {
		Log.i("", "onResult:" + isSuccess);
		if (mHandler != null) {
			// Posting moves the adapter and view updates onto the handler's thread, whatever
			// thread delivered the result.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Results that arrive after the activity began finishing are dropped.
					if (isFinishing()) {
						return;
					}
					if (isSuccess) {
						Log.i("", "" + result);
						// An unchecked cast that expects the listener to deliver an ArrayList of
						// LFirstModel.
						ArrayList<LFirstModel> dataList = (ArrayList<LFirstModel>) result;
						if (dataList != null && mAdapter != null) {
							mAdapter.setData(dataList);
							mAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(LanguageSingleActivity.this, getString(R.string.toast_load_language_failed), Toast.LENGTH_LONG).show();
					}
					// The waiting view is hidden on both success and failure.
					mWaitingView.setVisibility(View.GONE);
				}
			});
		}
	}
}
