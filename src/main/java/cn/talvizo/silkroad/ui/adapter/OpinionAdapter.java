/*
 * Feeds a list view with opinion rows from an OpinionList, binding each row's avatar, name, text,
 * like count, like icon and relative time. The adapter is also the click listener for every row's
 * like area and reply icon. Each of those views carries its row's Opinion as its tag, so onClick
 * reads the tag to find the item. A like tap flips that opinion's liked flag in place and redraws
 * the list. A reply tap passes the opinion to the replyToComment callback set through
 * setReplyInterface.
 */
package cn.talvizo.silkroad.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.cache.ImageCacheManager;
import cn.talvizo.silkroad.model.Opinion;
import cn.talvizo.silkroad.model.OpinionList;
import cn.talvizo.silkroad.util.Utils;
import cn.talvizo.silkroad.widget.RoundedImageView;

public class OpinionAdapter extends BaseAdapter implements View.OnClickListener{

	public final String TAG = "OpinionAdapter";
	private OpinionList opinionList ;
	private Context mContext;
	/**
	 * Callback for reply taps; onClick invokes it directly, so it must be set before any reply
	 * icon can be tapped.
	 */
	private replyToComment mReplyInterface;

	public interface replyToComment{
		public void reply (Opinion opinion);
	}
	
	public replyToComment getReplyInterface() {
		return mReplyInterface;
	}

	public void setReplyInterface(replyToComment mReplyInterface) {
		this.mReplyInterface = mReplyInterface;
	}

	public OpinionAdapter(Context context) {
		// Gives the adapter a list from the start; getCount treats a null opinion collection
		// inside it as zero rows.
		opinionList = new OpinionList();
		mContext = context;
	}
	
	@Override
	public int getCount() {
		return opinionList.getOpinions() == null? 0:opinionList.getOpinions().size();
	}

	@Override
	public Object getItem(int position) {
		// Relies on the collection being non-null; the list view asks only for positions below
		// getCount.
		return opinionList.getOpinions().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Opinion opinion = (Opinion) getItem(position);
		ViewHolder holder = null;

		// Views are inflated and looked up only for a fresh row. Recycled rows reuse the holder
		// kept as the view's tag. Listeners are attached once, because onClick finds the item by
		// tag rather than by position.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_opinion_list_item, null);
			holder.avatar = (RoundedImageView) convertView.findViewById(R.id.opinionAvatar);
			holder.userName = (TextView) convertView.findViewById(R.id.nick_name);
			holder.content = (TextView) convertView.findViewById(R.id.comment_content);
			holder.time = (TextView) convertView.findViewById(R.id.comment_time);
			holder.lineView = convertView.findViewById(R.id.divider_line);
			holder.likeNum = (TextView) convertView.findViewById(R.id.single_like_cnt);
			holder.praiseView = (ImageView) convertView.findViewById(R.id.single_comment_like);
			holder.replyIv = (ImageView)convertView.findViewById(R.id.opinion_single_comment_reply);
			holder.rootLikeView = convertView.findViewById(R.id.praiseRt);
			holder.rootReplyView = convertView.findViewById(R.id.replyRt);
			
			holder.rootLikeView.setOnClickListener(this);
			holder.replyIv.setOnClickListener(this);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// recycled rows must point at the opinion currently shown
		holder.rootLikeView.setTag(opinion);
		holder.replyIv.setTag(opinion);
		// Every field is written on each bind, empty strings included, because a recycled row
		// still holds the previous opinion's values.
		if (opinion.isLiked()) {
			holder.praiseView.setImageResource(R.drawable.opinion_list_like);
		} else {
			holder.praiseView.setImageResource(R.drawable.opinion_list_like_normal);
		}
		if(!TextUtils.isEmpty(opinion.getUserName())){
			holder.userName.setText(opinion.getUserName());
		} else {
			holder.userName.setText("");
		}
		if(!TextUtils.isEmpty(opinion.getText())){
			holder.content.setText(opinion.getText());
		} else {
			holder.content.setText("");
		}
		holder.likeNum.setText(String.valueOf(opinion.getLikeNum()));
		
		
		if (!Utils.isEmpty(opinion.getTime())) {
			// The time is a numeric string parsed as a long; non-numeric text would throw
			// NumberFormatException here.
			long time = Long.parseLong(opinion.getTime());
			holder.time.setText(Utils.getVirtualDate(time));
		} else {
			holder.time.setText("");
		}
		

		if (!TextUtils.isEmpty(opinion.getAvatarUrl())) {
			ImageCacheManager.getInstance(mContext).getImage(opinion.getAvatarUrl(), holder.avatar,
					R.drawable.head_default,0);
		}
		return convertView;
	}

	

	class ViewHolder {
		RoundedImageView avatar; // 头像
		TextView userName; // 用户名
		TextView content; // 评论内容
		TextView time; // 评论时间
		View lineView; // 线
		ImageView praiseView;//  点赞按钮
		ImageView replyIv;// 回复
		View rootLikeView;
		View rootReplyView;
		TextView likeNum;
	}
	
	public OpinionList getOpinionList() {
		return opinionList;
	}
	
	public void setOpinionList(OpinionList opinionList) {
		this.opinionList = opinionList;
	}

	@Override
	public void onClick(View v) {
		// The tag set in getView is the opinion this row currently shows.
		Opinion opinion = (Opinion)v.getTag();
		switch(v.getId()){
		case R.id.praiseRt:
			// Toggles the flag on the shared Opinion object; notifyDataSetChanged then rebinds the
			// rows, so the icon switches between the liked and normal drawables.
			if(opinion.isLiked()){
				opinion.setLiked(false);
			}else{
				opinion.setLiked(true);
			}
			OpinionAdapter.this.notifyDataSetChanged();
			break;
		case R.id.opinion_single_comment_reply:
			mReplyInterface.reply(opinion);
			break;
		
		}
	}
}
