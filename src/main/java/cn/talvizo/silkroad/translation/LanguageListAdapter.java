/*
 * Feeds a ListView of LanguageItem rows in one of three modes. TYPE_SHOW gives each row a download
 * control driven through LanguageController, which receives the row's ViewHolder. TYPE_COLLECT and
 * TYPE_DOWNLOAD hide that control and allow deletion in edit mode. In collect mode an optional
 * extra row at the end opens the online collection: getCount adds it through mHasOnline, and
 * getView and onItemClick recognise it as the last position. Tapping a row opens a language only
 * once it is downloaded.
 */
package cn.talvizo.silkroad.translation;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.db.LanguageItem;
import cn.talvizo.silkroad.translation.tool.DownloadTask;
import cn.talvizo.silkroad.translation.tool.ModelUtils;
import cn.talvizo.silkroad.translation.view.DownStateLayout;
import cn.talvizo.silkroad.util.Utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Also handles its own row taps, so the owner only needs to register it as the item click
 * listener.
 */
public class LanguageListAdapter extends BaseAdapter implements
        AdapterView.OnItemClickListener {
    private final static String TAG = "LanguageListAdapter";
    /**
     * The mode is fixed at construction and decides both the row controls and what a tap opens.
     */
    public final static int TYPE_SHOW = 0;
    public final static int TYPE_COLLECT = 1;
    public final static int TYPE_DOWNLOAD = 2;
    private ArrayList<LanguageItem> mDataList;
    private Context mContext;
    private LayoutInflater mInflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Thumbnails use cached options; optionsOnLine disables caching and is used with an empty URI,
     * so the online row always shows its collect_online_icon placeholder.
     */
    private DisplayImageOptions options, optionsOnLine;

    private int mListType = TYPE_SHOW;
    /**
     * Either 0 or 1 and added straight into getCount; only setHasOnline changes it, and only in
     * TYPE_COLLECT.
     */
    private int mHasOnline = 0;

    public LanguageListAdapter(Context context) {
        this(context, TYPE_SHOW);
    }

    public LanguageListAdapter(Context context, int type) {
        mListType = type;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.pic_default)
                .showImageOnFail(R.drawable.pic_default).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        optionsOnLine = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.collect_online_icon)
                .showImageOnFail(R.drawable.collect_online_icon).cacheInMemory(false)
                .cacheOnDisk(false).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public void setHasOnline(boolean hasOnline) {
        if (mListType != TYPE_COLLECT)
            return;

        if (hasOnline) {
            mHasOnline = 1;
        } else {
            mHasOnline = 0;
        }
        notifyDataSetChanged();
    }

    public boolean getHasOnline() {
        return (mHasOnline == 1);
    }

    /**
     * When true, rows show a delete icon; setEditState redraws only on a real change.
     */
    private boolean mInEdit = false;

    public void setEditState(boolean isEdit) {
        if (mInEdit != isEdit) {
            mInEdit = isEdit;
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps the given list itself and empties the previous one. Callers must call
     * notifyDataSetChanged afterwards, as LanguageListActivity.onResult does.
     */
    public void setData(ArrayList<LanguageItem> list) {
        if (null != mDataList) {
            mDataList.clear();
            mDataList = null;
        }

        mDataList = list;
    }

    @Override
    public int getCount() {
        // Example: five items plus the online row gives 6; a null list with the online row gives
        // 1.
        int sizeCount = 0;
        if (null != mDataList)
            sizeCount += mDataList.size();
        return sizeCount + mHasOnline;
    }

    @Override
    public LanguageItem getItem(int position) {
        // Positions past the data, such as the online row, return null.
        if (null != mDataList && mDataList.size() > position)
            return mDataList.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Row IDs are not used; every row reports 0.
        return 0;
    }

    /**
     * The holder is passed to LanguageController.downloadLanguage together with the item, so a
     * download started from a row can reach that row's views.
     */
    public static class ViewHolder {
        public ImageView mIconView;
        public TextView mNameView;
        public TextView mSizeView;
        public DownStateLayout mDownLayout;
        public LanguageItem mCurItem;
        public View mLineView;
        public View mEditView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // Views without a holder tag are re-inflated rather than reused.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.list_item_language,
                    null);

            holder = new ViewHolder();

            holder.mIconView = (ImageView) convertView
                    .findViewById(R.id.language_icon);

            holder.mNameView = (TextView) convertView
                    .findViewById(R.id.language_lang_name);

            holder.mSizeView = (TextView) convertView
                    .findViewById(R.id.language_size);

            holder.mDownLayout = (DownStateLayout) convertView
                    .findViewById(R.id.download_layout);

            holder.mLineView = convertView
                    .findViewById(R.id.view_line);
            holder.mEditView = convertView
                    .findViewById(R.id.iv_edit);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Clears a recycled row's icon so an old thumbnail is not shown while the new one loads.
        if (holder.mIconView != null)
            holder.mIconView.setImageBitmap(null);

        Log.d(TAG, "getView -> " + mHasOnline + ", " + position);

        // The online row is the last position: with five items and the online row, it is position
        // 5.
        if (mHasOnline == 1 && position == getCount() - 1) {
            holder.mEditView.setVisibility(View.GONE);
            holder.mSizeView.setVisibility(View.GONE);
            holder.mNameView.setText(mContext.getString(R.string.collect_online));
            imageLoader.displayImage("", holder.mIconView,
                    optionsOnLine);
        } else {
            holder.mSizeView.setVisibility(View.VISIBLE);

            final LanguageItem item = getItem(position);
            holder.mCurItem = item;
            // The divider shows only on the last position; when the online row exists, it takes
            // that position and no data row gets the divider.
            if (position == getCount() - 1) {
                holder.mLineView.setVisibility(View.VISIBLE);
            } else {
                holder.mLineView.setVisibility(View.GONE);
            }

            if (mInEdit) {
                holder.mEditView.setVisibility(View.VISIBLE);
                // Deletion goes through the controller in the collect and download modes; in
                // TYPE_SHOW the item is only dropped from this list.
                holder.mEditView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "setOnClickListener" + mListType);
                        if (mListType == TYPE_COLLECT) {
                            LanguageController.getInstance(mContext).deleteCollect(item);
                        } else if (mListType == TYPE_DOWNLOAD) {
                            LanguageController.getInstance(mContext).deleteDownload(item);
                        }
                        mDataList.remove(item);
                        notifyDataSetChanged();
                    }
                });
                holder.mEditView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        Log.d(TAG, "setOnTouchListener" + event);
                        // Returning false leaves the touch unconsumed, so the click listener still
                        // fires.
                        return false;
                    }
                });
            } else {
                holder.mEditView.setVisibility(View.GONE);
            }

            Log.d(TAG, "item.getDownloadState() -> " + item.getDownloadState());

            if (mListType == TYPE_COLLECT || mListType == TYPE_DOWNLOAD) {
                holder.mDownLayout.setVisibility(View.GONE);
            } else {
                final ViewHolder itemHolder = holder;
                // download state: 0 not started, 1 loading, 2 paused
                if (item.getIsDownloaded()) {
                    // Download states: NOT_DOWNLOAD or null shows the start icon, DOWNLOAD_START
                    // restarts the download on every bind after drawing its progress, and
                    // DOWNLOAD_STOP shows the resume icon with the saved progress.
                    holder.mDownLayout.showFinishIcon();
                } else if (item.getDownloadState() == null || item.getDownloadState() == LanguageController.NOT_DOWNLOAD) {
                    holder.mDownLayout.showPreIcon();
                } else if (item.getDownloadState() == LanguageController.DOWNLOAD_START) {
                    holder.mDownLayout.setProgress(ModelUtils.getProgress(item));
                    LanguageController.getInstance(mContext).downloadLanguage(mContext, holder, item);
                } else if (item.getDownloadState() == LanguageController.DOWNLOAD_STOP) {
                    holder.mDownLayout.showResumeIcon(
                            ModelUtils.getProgress(item));
                }

                holder.mDownLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A running download is stopped and marked DOWNLOAD_STOP. Any other
                        // unfinished state starts the download, but only when the network is
                        // connected.
                        if (item == null) return;

                        if (!item.getIsDownloaded()) {
                            if (item.getDownloadState() != null && item.getDownloadState() == LanguageController.DOWNLOAD_START) {
                                LanguageController.getInstance(mContext).stopDowload(item.getId());
                                item.setDownloadState(LanguageController.DOWNLOAD_STOP);
                                ((DownStateLayout) v).showResumeIcon(ModelUtils.getProgress(item));
                            } else {
                                if (!Utils.isNetworkConnected(mContext)) {
                                    Toast.makeText(mContext,
                                            mContext.getString(R.string.net_cannot_used),
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    LanguageController.getInstance(mContext).downloadLanguage(
                                            mContext, itemHolder, item);
                                    ((DownStateLayout) v).setProgress(ModelUtils.getProgress(item));
                                }

                            }
                        }
                    }
                });

                // Downloads the controller marks for resuming are restarted when their row is
                // drawn, unless already finished.
                if (LanguageController.getInstance(mContext).needResume(item.getId())
                        && !item.getIsDownloaded()) {
                    LanguageController.getInstance(mContext).downloadLanguage(mContext, holder, item);
                    holder.mDownLayout.setProgress(ModelUtils.getProgress(item));
                }
            }

            // Sizes of 1024 or less show "unknown"; larger sizes are formatted by
            // DownloadTask.parseLength with an "M" suffix.
            if (item.getFileSize() > 1024) {
                holder.mSizeView.setText(DownloadTask.parseLength(item
                        .getFileSize()) + "M");
            } else {
                holder.mSizeView.setText("unknown");
            }

            holder.mNameView.setText(item.getName());

            Log.d(TAG, "getThumbUrl -> " + item.getThumbUrl() + "," + position);
            imageLoader.displayImage(item.getThumbUrl(), holder.mIconView,
                    options);

        }

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The online row opens the online collection whatever the download state of the other
        // rows.
        if (mHasOnline == 1 && position == getCount() - 1) {
            LanguageCollectActivity.startActivityOnline(mContext);
        } else {
            LanguageItem item = getItem(position);
            // Rows that are not downloaded, or positions with no item, show a toast instead of
            // opening anything.
            if (null != item && item.getIsDownloaded()) {
                if (mListType == TYPE_COLLECT) {
                    LanguageCollectActivity
                            .startActivity(mContext, item);
                } else {
                    LanguageSingleActivity.startActivity(mContext, item);
                }
            } else {
                Toast.makeText(mContext, R.string.toast_no_load,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
