/*
 * Full-screen image gallery: a static startActivity stores the image list and starting index in
 * static fields and launches the activity, which reads them back in onCreate instead of from
 * Intent extras. onCreate sets up a ViewPager with ImgPagerAdapter, moves to the starting page and
 * keeps a one-based "position/total" title in step with page changes. The adapter inflates one
 * page per ImageModel, loads its url through Universal Image Loader, shows an alert view if
 * loading fails and a caption when the model has a title. Each launch overwrites the shared
 * statics.
 */
package cn.talvizo.silkroad.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.model.ImageModel;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class ImageShowActivity extends Activity {

	/**
	 * Static, so a later launch replaces the list any open instance pages through; both adapter
	 * and title read it directly.
	 */
	private static ArrayList<ImageModel> mList;
	private static int mInitIndex = 0;

	private ViewPager mViewPager;
	private LayoutInflater mInflater;
	private TextView mTitle;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	/**
	 * A null or empty list returns without launching, so the activity is only started right after
	 * a non-empty list was stored.
	 */
	public static void startActivity(Context context, ArrayList<ImageModel> list) {
		if (list == null || list.size() == 0)
			return;
		ImageShowActivity.mList = list;
		ImageShowActivity.mInitIndex = 0;
		Intent intent = new Intent(context, ImageShowActivity.class);
		// NEW_TASK lets a non-Activity Context, such as an application context, start the
		// activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void startActivity(Context context,
			ArrayList<ImageModel> list, int index) {
		if (list == null || list.size() == 0)
			return;
		ImageShowActivity.mList = list;
		// index is stored unchecked; the range check happens in onCreate.
		ImageShowActivity.mInitIndex = index;
		Intent intent = new Intent(context, ImageShowActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_show);
		mInflater = LayoutInflater.from(this);
		mTitle = (TextView) findViewById(R.id.tv_title);
		findViewById(R.id.iv_title_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ImageShowActivity.this.finish();
					}
				});
		// Images are cached in memory and on disk, EXIF orientation is applied, and RGB_565 uses 2
		// bytes per pixel instead of ARGB_8888's 4, halving bitmap memory.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		mViewPager = (ViewPager) findViewById(R.id.viewpager_img);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int arg0) {
				try {
					// Pages are zero-based and the title one-based: page 0 of 4 shows "1/4".
					mTitle.setText((arg0 + 1) + "/" + mList.size());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		mViewPager.setAdapter(new ImgPagerAdapter());
		// Index 0 is the pager's default, so only positions 1 to size-1 need setCurrentItem;
		// out-of-range values leave the first page showing.
		if (mInitIndex > 0 && mInitIndex < mList.size()) {
			mViewPager.setCurrentItem(mInitIndex);
		}
		try {
			// Set directly so the starting page has a title even when no page change is
			// dispatched, as with index 0.
			mTitle.setText((mInitIndex + 1) + "/" + mList.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class ImgPagerAdapter extends PagerAdapter {
		public ImgPagerAdapter() {
		}

		@Override
		public int getCount() {
			// Zero pages when no list has been stored.
			return ImageShowActivity.mList == null ? 0 : ImageShowActivity.mList
					.size();
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			// Inflated with no parent; the page is attached to the container explicitly below.
			View parentView = mInflater
					.inflate(R.layout.vw_image_show_item, null);
			ImageView iv = (ImageView) parentView
					.findViewById(R.id.iv_image_show);
			TextView tv = (TextView) parentView.findViewById(R.id.tv_image_show);
			final View alert = parentView.findViewById(R.id.tv_image_alert);
			// Any exception from loading or captioning is caught, so the page is still added and
			// the pager gets a view for this position.
			try {
				imageLoader.displayImage(mList.get(position).url, iv, options,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String s, View view) {

							}

							@Override
							public void onLoadingFailed(String s, View view,
									FailReason failReason) {
								// The alert is shown on failure and hidden on success.
								alert.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingComplete(String s, View view,
									Bitmap bitmap) {
								alert.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingCancelled(String s, View view) {

							}
						});
				// The caption is hidden when title is null or empty.
				if(TextUtils.isEmpty(mList.get(position).title)){
					tv.setVisibility(View.GONE);
				}else{
					tv.setText(mList.get(position).title);
					tv.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			((ViewPager) container).addView(parentView, 0);
			// The page view itself is the key object, which makes the identity check in
			// isViewFromObject work.
			return parentView;
		}

		@Override
		public void destroyItem(View container, int position, Object view) {
			// view is the key returned by instantiateItem, the page view itself, so it can be
			// removed directly.
			View detailView = (View) view;
			((ViewPager) container).removeView(detailView);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// The adapter keeps no state of its own, so there is nothing to save, and restoreState
			// ignores what it is given.
			return null;
		}

		@Override
		public void startUpdate(View view) {

		}
	}
}
