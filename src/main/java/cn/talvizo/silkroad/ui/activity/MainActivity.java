/*
 * Hosts the home page fragment and a drawer fragment in one layout. The drawer is shown or hidden
 * by switching its visibility, not by a drawer widget. The activity receives the drawer's button
 * callbacks: login opens the sign-in screen, and the other buttons only close the drawer.
 */
package cn.talvizo.silkroad.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.ui.fragment.DrawerFragment;
import cn.talvizo.silkroad.ui.fragment.SilkRoadFragment;

/**
 * The launcher: the home screen with the drawer on its left. The title's left image shows and
 * hides the drawer; a tap beside the drawer or back hides it.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, DrawerFragment.BtnClickInterface {

	private View mDrawer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mDrawer = findViewById(R.id.left_drawer);
		// A tap on the drawer container itself, outside its buttons, closes it.
		mDrawer.setOnClickListener(this);
		DrawerFragment drawerFragment;
		// Fragments are added only on first creation. After recreation the manager restores them,
		// so the restored drawer is looked up to set the callback again.
		if (savedInstanceState == null) {
			drawerFragment = new DrawerFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.layout_fragment, new SilkRoadFragment())
					.add(R.id.left_drawer, drawerFragment)
					.commit();
		} else {
			drawerFragment = (DrawerFragment) getSupportFragmentManager().findFragmentById(R.id.left_drawer);
		}
		drawerFragment.setLoginInterface(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_title_left) {
			// Each tap flips between VISIBLE and GONE.
			mDrawer.setVisibility(mDrawer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		} else if (v == mDrawer) {
			closeDrawer();
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open drawer first, and only a second back leaves the activity.
		if (mDrawer.getVisibility() == View.VISIBLE) {
			closeDrawer();
		} else {
			super.onBackPressed();
		}
	}

	private void closeDrawer() {
		mDrawer.setVisibility(View.GONE);
	}

	@Override
	public void onLogin() {
		startActivity(new Intent(this, LoginActivity.class));
	}

	@Override
	public void onCollect() {
		closeDrawer();
	}

	@Override
	public void onDownload() {
		closeDrawer();
	}

	@Override
	public void onSetting() {
		closeDrawer();
	}
}
