package cn.talvizo.silkroad.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.analysic.TimeAnalysic;
import cn.talvizo.silkroad.cache.ImageCacheManager;
import cn.talvizo.silkroad.model.Article;
import cn.talvizo.silkroad.ui.activity.CommentActivity;
import cn.talvizo.silkroad.ui.activity.ImageShowActivity;
import cn.talvizo.silkroad.ui.activity.OpinionActivity;
import cn.talvizo.silkroad.util.ToastUtil;

/**
 * The article detail screen: the article from the extra "article", its pictures, its comment count
 * and a way to comment on it and to list its comments. "mFeedType" names the feed it was opened from,
 * for the reading time.
 */
public class WXEntryActivity extends Activity implements View.OnClickListener {

	private static final int REQUEST_COMMENT = 1;

	private Article mArticle;
	private TextView mCommentNum;
	private TimeAnalysic timeAnalysic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detail);
		mArticle = (Article) getIntent().getSerializableExtra("article");
		timeAnalysic = TimeAnalysic.getTimeAnalysis(this);
		timeAnalysic.setCategory("DETAIL");
		timeAnalysic.setLable(getIntent().getStringExtra("mFeedType"));
		timeAnalysic.setDetail(mArticle.getDocId());

		findViewById(R.id.detail_back_btn_root).setOnClickListener(this);
		findViewById(R.id.comment).setOnClickListener(this);
		mCommentNum = (TextView) findViewById(R.id.detail_comment_num);
		mCommentNum.setOnClickListener(this);
		showCommentCount();

		String title = TextUtils.isEmpty(mArticle.getTitle()) ? mArticle.getName() : mArticle.getTitle();
		String html = "<h3>" + TextUtils.htmlEncode(title) + "</h3><p>" + TextUtils.htmlEncode(mArticle.getText()) + "</p>"
				+ "<p>" + TextUtils.htmlEncode(mArticle.getSource()) + "</p>";
		((WebView) findViewById(R.id.webview)).loadDataWithBaseURL(mArticle.getSourceUrl(), html, "text/html", "utf-8", null);

		ImageView picture = (ImageView) findViewById(R.id.iv_header);
		if (mArticle.getImageShowList() != null && mArticle.getImageShowList().size() > 0) {
			ImageCacheManager.getInstance(this).getImage(mArticle.getImageShowList().get(0).url, picture,
					R.drawable.small_pic_default, R.drawable.small_pic_err_default);
			picture.setOnClickListener(this);
		} else {
			picture.setVisibility(View.GONE);
		}
	}

	private void showCommentCount() {
		String count = TextUtils.isEmpty(mArticle.getCommentCount()) ? "0" : mArticle.getCommentCount();
		mCommentNum.setText(count + getString(R.string.opinion));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_back_btn_root:
			finish();
			break;
		case R.id.comment:
			Intent intent = new Intent(this, CommentActivity.class);
			intent.putExtra("doc_id", mArticle.getDocId());
			startActivityForResult(intent, REQUEST_COMMENT);
			break;
		case R.id.iv_header:
			ImageShowActivity.startActivity(this, mArticle.getImageShowList(), 0);
			break;
		case R.id.detail_comment_num:
			startActivity(new Intent(this, OpinionActivity.class).putExtra("doc_id", mArticle.getDocId()));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_COMMENT) {
			return;
		}
		if (resultCode == RESULT_OK) {
			int count = TextUtils.isEmpty(mArticle.getCommentCount()) ? 0 : Integer.parseInt(mArticle.getCommentCount());
			mArticle.setCommentCount(String.valueOf(count + 1));
			showCommentCount();
			ToastUtil.showShort(this, R.string.comment_success);
		} else if (resultCode == CommentActivity.COMMENT_FAIL) {
			ToastUtil.showShort(this, R.string.comment_fail);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		timeAnalysic.startAnalysis();
	}

	@Override
	protected void onPause() {
		timeAnalysic.stopAnalysis();
		super.onPause();
	}
}
