/*
 * Feeds a home-page list whose row 0 is a header holding a title bar and shortcut buttons,
 * followed by one row per article from the ArticleList passed to setData. getCount and getItem
 * shift every article index by one to make room for the header. getItemViewType picks one of four
 * row layouts from the article's fields, and getView fills whichever of those views the chosen
 * layout contains. Taps on the header's four shortcuts start an activity through mListener, while
 * the title bar's left and right icons use the listener from setTitleListener. Article images load
 * asynchronously through the shared ImageLoader.
 */
package cn.talvizo.silkroad.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.map.ui.MapActivity;
import cn.talvizo.silkroad.model.Article;
import cn.talvizo.silkroad.model.ArticleList;
import cn.talvizo.silkroad.translation.LanguageListActivity;
import cn.talvizo.silkroad.ui.activity.ImageShowActivity;
import cn.talvizo.silkroad.ui.activity.NewsListActivity;
import cn.talvizo.silkroad.ui.activity.SearchActivity;
import cn.talvizo.silkroad.util.Utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class HomePageAdapter extends BaseAdapter{

	public final String TAG = "HomePageAdapter";
	
	/** 文字段落*/
	public static final int ITEM_TEXT = 0;
	/** 带大图片显示*/
	public static final int ITEM_BIG_PHOTO = 1;
	/** 带小图片显示*/
	public static final int ITEM_S_PHOTO = 2;
	/** 带价格显示*/
	public static final int ITEM_PRICE = 3;
		
	/** 展示样式种类*/
	public static final int ITEM_TYPE_COUNT = 4;
	

    /**
     * Shared singleton loader; the library needs ImageLoader.init to have run before displayImage
     * is called.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
	/**
	 * Receives taps on the header's left and right title icons; while it is null those icons get
	 * no listener.
	 */
	private OnClickListener mTitleLinstener;
	/**
	 * Routes taps on the header's search box and its news, language and map shortcuts, by view id,
	 * to the matching activity started from mContext; any other id is ignored.
	 */
	private OnClickListener mListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v != null)
				switch (v.getId()) {
				case R.id.tv_search_view: {
					Intent intent = new Intent(mContext, SearchActivity.class);
					mContext.startActivity(intent);
					break;
				}
				case R.id.tv_go_news: {
					Intent intent = new Intent(mContext, NewsListActivity.class);
					mContext.startActivity(intent);
					break;
				}
				case R.id.tv_go_lang: {
					Intent intent = new Intent(mContext, LanguageListActivity.class);
					mContext.startActivity(intent);
					break;
				}
				case R.id.tv_go_map: {
					Intent intent = new Intent(mContext, MapActivity.class);
					mContext.startActivity(intent);
					break;
				}
				default:
					break;
			}
		}
	};
	
    private Context mContext;    
    /**
     * Source of the article rows; a null list, or a null article list inside it, leaves only the
     * header.
     */
    private ArticleList mArticleList;
	
	public HomePageAdapter(Context context){
		this.mContext = context;
		// Built once and reused for every row: a default picture for a missing or failed URL,
		// memory and disk caching, RGB_565 bitmaps (2 bytes per pixel instead of 4 for ARGB_8888),
		// and corners rounded with radius 10.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.pic_default)
				.showImageOnFail(R.drawable.pic_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(10))
				.build();
	}
	
	/**
	 * Calls notifyDataSetChanged so the ListView re-reads the count, types and views straight
	 * away.
	 */
	public void setData(ArticleList articleList){
		mArticleList = articleList;
		notifyDataSetChanged();
	}
	
	/**
	 * getHeaderView reads the field each time it builds a header, so a listener set here applies
	 * from the next getView call for position 0.
	 */
	public void setTitleListener(OnClickListener listener){
		mTitleLinstener = listener;
	}
	
	@Override
	public int getCount() {
		// One extra slot for the header: 5 articles give 6 rows, while a null list or null article
		// list gives 1.
		return mArticleList == null ? 1 : (mArticleList.getArticles() == null ? 0 : mArticleList.getArticles().size()) + 1;
	}

	@Override
	public Object getItem(int position) {
		// Row n maps to article n-1, so position 3 returns get(2); the header position and a null
		// list return null.
		return mArticleList == null || position == 0 || mArticleList.getArticles() == null? null : mArticleList.getArticles().get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, which BaseAdapter accepts while hasStableIds keeps its default
		// of false.
		return 0;
	}
	
	/**
	 * Caches a row's subviews; a layout that lacks one of these views leaves that field null, and
	 * getView checks each field before use.
	 */
	class ViewHolder {		
		TextView tvTitle,tvTime,tvText,tvFrom,tvPrice,tvCommentsCount;
		ImageView ivPic;
	}
		
	
	private View getHeaderView(){
		// Inflated fresh with no parent and no tag, so every call builds a new header and wires
		// its listeners again.
		View headerView = LayoutInflater.from(mContext).inflate(R.layout.fragment_silkroad_header, null);  
		headerView.findViewById(R.id.tv_search_view).setOnClickListener(mListener);
		headerView.findViewById(R.id.tv_go_news).setOnClickListener(mListener);
		headerView.findViewById(R.id.tv_go_lang).setOnClickListener(mListener);
		headerView.findViewById(R.id.tv_go_map).setOnClickListener(mListener);
		
        TextView tvTitleText = (TextView)headerView.findViewById(R.id.tv_title);
        tvTitleText.setText(mContext.getString(R.string.app_name));
        ImageView openDrawerIcon = (ImageView)headerView.findViewById(R.id.iv_title_left);
        openDrawerIcon.setBackgroundResource(R.drawable.title_home);
        openDrawerIcon.setOnClickListener(mTitleLinstener);
        View refreshIcon = headerView.findViewById(R.id.iv_title_right);
        refreshIcon.setVisibility(View.VISIBLE);
        refreshIcon.setOnClickListener(mTitleLinstener);
        
        return headerView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored for the header and kept for other rows only if it carries a
		// ViewHolder tag.
		View view = convertView;
		
		if(position == 0){
			//first must be Header
			view = getHeaderView();
		} else {
			int viewType = getItemViewType(position);
			Article mArticle = (Article)getItem(position);
			
			Log.d(TAG,"getView:" + position + "," + viewType + "," + mArticle);
			
			ViewHolder holder;
			// A header view has no tag and reports type 0, the same number as ITEM_TEXT, so when
			// one is handed back for a text row a real row is built instead of casting a null tag.
			if( view == null || view.getTag() == null){
				holder = new ViewHolder();
				// getItemViewType only returns values from 0 to 3, so one of these branches always
				// inflates a layout.
				switch (viewType) {
				//文字
				case ITEM_TEXT:
					view = LayoutInflater.from(mContext).inflate(R.layout.list_item_homepage_text, null); 				
					break;
				//大图
				case ITEM_BIG_PHOTO:
					view = LayoutInflater.from(mContext).inflate(R.layout.list_item_homepage_big_pic, null);
					break;
				//小图
				case ITEM_S_PHOTO:
					view = LayoutInflater.from(mContext).inflate(R.layout.list_item_homepage_s_pic, null);
					break;
				//价格
				case ITEM_PRICE:
					view = LayoutInflater.from(mContext).inflate(R.layout.list_item_homepage_price, null);
					break;
					
				}
				holder.tvTitle = (TextView)view.findViewById(R.id.tv_home_title);
				holder.tvTime = (TextView)view.findViewById(R.id.tv_home_time);
				holder.tvText = (TextView)view.findViewById(R.id.tv_home_text);
				holder.tvPrice = (TextView)view.findViewById(R.id.tv_home_price);
				holder.tvFrom = (TextView)view.findViewById(R.id.tv_home_from);
				holder.tvCommentsCount = (TextView)view.findViewById(R.id.tv_home_cmt);
				holder.ivPic = (ImageView)view.findViewById(R.id.iv_home_pic);
				view.setTag(holder);
			} else {
				holder = (ViewHolder)view.getTag();
			}
			
			// Each field is set when the layout has that view; an empty value shows as blank so a
			// recycled row does not keep the old text.
			if(holder.tvCommentsCount != null && !TextUtils.isEmpty(mArticle.getCommentCount())){
				// A count such as "12" is shown followed by the localized R.string.opinion text.
				holder.tvCommentsCount.setText(mArticle.getCommentCount() + mContext.getString(R.string.opinion));
			} else if(holder.tvCommentsCount != null){
				holder.tvCommentsCount.setText("");
			}
			if(holder.tvTitle != null && !TextUtils.isEmpty(mArticle.getTitle())){
				holder.tvTitle.setText(mArticle.getTitle());
			} else if(holder.tvTitle != null){
				holder.tvTitle.setText("");
			}
			if(holder.tvTime != null && !TextUtils.isEmpty(mArticle.getTime())){
				// getTime must hold a decimal number, since Long.parseLong throws
				// NumberFormatException otherwise; the parsed value is formatted by
				// Utils.getVirtualDate.
				long time = Long.parseLong(mArticle.getTime());
				holder.tvTime.setText(Utils.getVirtualDate(time));
			} else if(holder.tvTime != null){
				holder.tvTime.setText("");
			}
			if(holder.tvFrom != null && !TextUtils.isEmpty(mArticle.getFrom())){
				holder.tvFrom.setText(mArticle.getFrom());
			} else if(holder.tvFrom != null){
				holder.tvFrom.setText("");
			}
			if(holder.tvPrice != null && !TextUtils.isEmpty(mArticle.getPrice())){
				holder.tvPrice.setText(mArticle.getPrice());
			} else if(holder.tvPrice != null){
				holder.tvPrice.setText("");
			}
			// Only the first URL in the image list is shown.
			if(holder.ivPic != null && mArticle.getImageList() != null && mArticle.getImageList().getImage().size() > 0 ){
				imageLoader.displayImage(mArticle.getImageList().getImage().get(0), holder.ivPic, options);
				// The listener is set on every bind so a recycled big-photo row opens the images
				// of its current article, and it is cleared for other types so an earlier one does
				// not stay.
				if(ITEM_BIG_PHOTO == viewType){
					holder.ivPic.setOnClickListener(new OnClickListener() {					
						@Override
						public void onClick(View v) {
							ImageShowActivity.startActivity(mContext, mArticle.getImageShowList());						
						}
					});
				} else {
					holder.ivPic.setOnClickListener(null);
				}
			}
		}
		
		return view;
	}
	
	@Override
	public int getItemViewType(int position) {
		int viewType;
		// The header, a missing list and out-of-range positions fall back to BaseAdapter's type 0.
		if(mArticleList == null || position == 0 || mArticleList.getArticles() == null  || position > mArticleList.getArticles().size()){
			viewType = super.getItemViewType(position);
		} else {
			Article mArticle = mArticleList.getArticles().get(position - 1);
			if(mArticle == null){
				viewType = super.getItemViewType(position);
			} else {
				// A price wins first; after that, text with at least one image is small-photo and
				// text alone is plain text, and an article with no text is big-photo. For example,
				// text "a", one image and an empty price give ITEM_S_PHOTO.
				if (!TextUtils.isEmpty(mArticle.getPrice())){
					viewType = ITEM_PRICE;				
				} else if (!TextUtils.isEmpty(mArticle.getText())){
					if(mArticle.getImageList() != null && mArticle.getImageList().getImage().size() > 0 ){
						viewType = ITEM_S_PHOTO;
					} else {
						viewType = ITEM_TEXT;
					}
				} else {
					viewType = ITEM_BIG_PHOTO;
				}
			}
		}
		
		
		return viewType;
	}
	
	
	@Override
	public int getViewTypeCount() {
		// ListView requires every type returned by getItemViewType to be below this count.
		return ITEM_TYPE_COUNT;
	}



}
