/*
 * Turns a list of LanguageOnlineItem into an expandable list in which each entry is one group and
 * has exactly one child. The group shows the source text, and the child shows the translated text
 * with a play button and a collect button. setData swaps in the caller's list by reference. A play
 * click shows a shared spinner dialog and gets a token through TranslateController.auth when none
 * is held. It then asks speak for audio of the translated text and plays the returned string with
 * TranslateSupport.playVoice. onDestroy nulls the context, so callbacks that arrive later return
 * at once.
 */
package cn.talvizo.silkroad.translation;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.db.LanguageOnlineItem;

import java.util.ArrayList;

/**
 * 文件名：LanguageOnlineAdapter.java 描述：在线翻译列表adapter
 */
public class LanguageOnlineAdapter extends BaseExpandableListAdapter {
	/**
	 * Held by reference, not copied, so the collect click's remove also shrinks the caller's list.
	 */
	private ArrayList<LanguageOnlineItem> mDataList;
	private Context mContext;
	private LayoutInflater mInflater;
	private float density;
	/**
	 * One dialog is shared by all rows: a play click shows it and the speak or auth callback
	 * dismisses it.
	 */
	private ProgressDialog mProgressDialog;

	public LanguageOnlineAdapter(Context context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		density = mContext.getResources().getDisplayMetrics().density;

		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(context.getString(R.string.dialog_pb_msg));
	}

	private int dpToPx(int dp) {
		// Scales dp by screen density and truncates, e.g. 12 dp at density 2.0 gives 24 px, and at
		// 1.5 gives 18 px.
		return (int) (dp * density);
	}

	public void setData(ArrayList<LanguageOnlineItem> dataList) {
		this.mDataList = dataList;
		// A null list is accepted: getGroupCount then reports 0 groups.
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// 每组只有一个子项
		return 1;
	}

	@Override
	public LanguageOnlineItem getGroup(int groupPosition) {
		// Positions at or past the list size give null instead of throwing.
		return mDataList != null && mDataList.size() > groupPosition ? mDataList
				.get(groupPosition) : null;
	}

	@Override
	public LanguageOnlineItem getChild(int groupPosition, int childPosition) {
		// The child resolves to the same item as its group, because every group has exactly one
		// child.
		return mDataList != null && mDataList.size() > groupPosition ? mDataList
				.get(groupPosition) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		// 设置ListView的组视图
		TextView textView = new TextView(mContext);
		// A new TextView is built on every call with 12 dp of padding on each side.
		textView.setPadding(dpToPx(12), dpToPx(12), dpToPx(12), dpToPx(12));
		textView.setText(getGroup(groupPosition).getTextSrc());// 主文本
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		textView.setTextColor(mContext.getResources().getColor(
				R.color.language_font_color2));
		textView.setBackgroundColor(mContext.getResources().getColor(
				R.color.language_bg_color3));
		return textView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// 设置ListView的子视图
		ViewHolder holder = null;
		// A recycled view without a tag is treated like no view and inflated anew, otherwise the
		// holder in its tag skips the findViewById lookups.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(
					R.layout.list_item_language_search, null);
			holder = new ViewHolder();
			holder.mCollectView = (ImageView) convertView
					.findViewById(R.id.iv_language_collect);
			holder.mPlayView = (ImageView) convertView
					.findViewById(R.id.iv_language_play);
			holder.mTextView = (TextView) convertView
					.findViewById(R.id.tv_language_des);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final LanguageOnlineItem item = getChild(groupPosition, childPosition);
		holder.mTextView.setText(item.getTextDes());
		// Listeners are set again on every bind, so a recycled row acts on the item it now shows,
		// captured as final.
		holder.mPlayView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The guard keeps repeated taps from showing the dialog again while a request is
				// running.
				if (!mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}

				// With no token, auth runs first and speak is chained inside its success callback,
				// otherwise speak is called directly.
				if (!TranslateController.getInstance().hasToken()) {
					TranslateController.getInstance().auth(
							new IRequestListener() {

								@Override
								public void onResult(boolean isSuccess, Object result) {
									// A null context means onDestroy already ran, so nothing is
									// shown or dismissed.
									if (mContext == null) {
										return;
									}
									if (isSuccess) {
										TranslateController
												.getInstance()
												.speak(
														item.getTextDes(),
														item.getDesCode(),
														new IRequestListener() {
															@Override
															public void onResult(
																	boolean isSuccess,
																	Object result) {
																if (mContext == null) {
																	return;
																}
																// The dialog is dismissed on both speech outcomes
																// before any playback starts.
																mProgressDialog
																		.dismiss();
																if (isSuccess) {
																	// On success the result is cast to String and handed
																	// to playVoice.
																	TranslateSupport
																			.playVoice(
																					mContext,
																					(String) result);
																}
															}
														});
									} else {
										// When auth fails, speak is never attempted: the dialog
										// closes and a toast reports the failure.
										mProgressDialog.dismiss();
										Toast.makeText(
												mContext,
												mContext.getString(R.string.toast_request_voice_failed),
												Toast.LENGTH_LONG).show();
									}
								}
							});
				} else {
					TranslateController.getInstance().speak(item.getTextDes(),
							item.getDesCode(), new IRequestListener() {
								@Override
								public void onResult(boolean isSuccess, Object result) {
									if (mContext == null) {
										return;
									}
									mProgressDialog.dismiss();
									if (isSuccess) {
										TranslateSupport.playVoice(mContext,
												(String) result);
									} else {
										Toast.makeText(
												mContext,
												mContext.getString(R.string.toast_request_voice_failed),
												Toast.LENGTH_LONG).show();
									}
								}
							});
				}
			}

		});
		holder.mCollectView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TranslateController.getInstance()
						.removeOnlineCollect(item.getTextSrc(), item.getTextDes());
				// ArrayList.remove(Object) drops the first element equal to this item, and the
				// notify redraws the groups without it.
				mDataList.remove(item);
				notifyDataSetChanged();
			}
		});
		// The collect icon is always shown selected here, and tapping it removes the entry rather
		// than toggling it.
		holder.mCollectView.setSelected(true);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	private class ViewHolder {
		public TextView mTextView;
		public ImageView mCollectView;
		public ImageView mPlayView;
	}

	public void onDestroy() {
		// After this, pending auth or speak callbacks return early at their null-context checks.
		mContext = null;
	}
}
