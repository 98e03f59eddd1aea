/*
 * Shows one of two ticket detail fragments under a shared title bar. onCreate reads the
 * "single_or_return" int extra: 2 adds a TicketInfoReturn fragment into the activity_test
 * container, and any other value adds a TicketInfoSingle. After that it sets up the title text and
 * the back button, which finishes the activity.
 */
package cn.talvizo.silkroad.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.pricegrabber.AirTicketInfo;
import cn.talvizo.silkroad.ui.fragment.TicketInfoReturn;
import cn.talvizo.silkroad.ui.fragment.TicketInfoSingle;

public class TicketInfoActivity extends FragmentActivity implements
		View.OnClickListener {
	private TextView tvTitleText;
	private View mBackView;

	private String departureCityName, arrivalCityName;
	AirTicketInfo ticketInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_test);
		FragmentManager fragmentManager = this.getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		TicketInfoSingle ticketInfoSingle = new TicketInfoSingle();
		TicketInfoReturn ticketInfoReturn = new TicketInfoReturn();

		// A launching intent without this extra gives 0, so it falls through to the single-trip
		// fragment.
		int ticketStyle = getIntent().getIntExtra("single_or_return", 0);
		//ticketStyle == 2, 表示往返机票
		if (ticketStyle == 2) {
			transaction.add(R.id.activity_test, ticketInfoReturn);
		} else {
			transaction.add(R.id.activity_test, ticketInfoSingle);
		}
		// commit only schedules the transaction, so the fragment's view is attached after onCreate
		// returns, not here.
		transaction.commit();

		// initView needs the layout set above, because it looks up the title views in it.
		initView();
	}

	/***
	 * 初始化标题和返回按钮
	 */
	public void initView() {
		tvTitleText = (TextView) findViewById(R.id.tv_title);

		mBackView = findViewById(R.id.iv_title_left);
		mBackView.setOnClickListener(this);

		tvTitleText.setText(getString(R.string.lowest_flight));
	}

	@Override
	public void onClick(View v) {
		// The null guard keeps a direct call with no view from failing on getId.
		if (v != null) {
			switch (v.getId()) {
			case R.id.iv_title_left:
				finish();
				break;
			}
		}
	}

}
