/*
 * Shows one JourneyInfo passed in the "article" extra: its name, the first image in its image list
 * and its text. The back icon closes the screen. The image is fetched through Volley's
 * NetworkImageView using the shared loader from ImageCacheManager.
 */
package cn.talvizo.silkroad.keytoplan.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.cache.ImageCacheManager;
import cn.talvizo.silkroad.model.JourneyInfo;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 旅游信息展示
 */

public class TravelInfoDetailActivity extends Activity implements
		View.OnClickListener {
	TextView spotName;
	TextView addrName;
	NetworkImageView imageView;
	TextView recommendText;
	private View mBackView;
	/**
	 * Replaced in onCreate by the intent's object, which must be present.
	 */
	JourneyInfo journeyInfo = new JourneyInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_detail);
		spotName = (TextView) findViewById(R.id.name_detail);
		addrName = (TextView) findViewById(R.id.address_detail);
		imageView = (NetworkImageView) findViewById(R.id.travel_image);
		recommendText = (TextView) findViewById(R.id.recommend_text_detail);
		mBackView = findViewById(R.id.iv_title_left);
		mBackView.setOnClickListener(this);
		journeyInfo = (JourneyInfo) this.getIntent().getSerializableExtra(
				"article");
		System.out.println("detail "+ journeyInfo.getName());
		spotName.setText(journeyInfo.getName());
		// The default image shows until a URL is set and loaded, and the error image shows if
		// loading fails; with an empty image list no URL is set, so the default image stays.
		imageView.setDefaultImageResId(R.drawable.small_pic_default);
		imageView.setErrorImageResId(R.drawable.small_pic_err_default);
		if (journeyInfo.getImageList().getImage().size() > 0) {
			imageView.setImageUrl(
					journeyInfo.getImageList().getImage().get(0),
					ImageCacheManager.getInstance(this).getImageLoader());
		}
		recommendText.setText(journeyInfo.getText());
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.iv_title_left:
				finish();
				break;
			default:
				break;
			}
		}
	}
}
