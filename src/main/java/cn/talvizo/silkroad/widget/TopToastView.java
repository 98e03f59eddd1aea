/*
 * Shows a one-line status banner: a frame layout inflates a bold text view whose background marks
 * success or failure. show makes it visible, fading in if asked, and for a positive time schedules
 * hide; hide acts only while the banner is visible, fading out and leaving it INVISIBLE.
 */
package cn.talvizo.silkroad.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.talvizo.silkroad.R;

public class TopToastView extends FrameLayout {

	private TextView tvContent;

	public TopToastView(Context context) {
		super(context);
		init(context);
	}

	public TopToastView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.ctl_top_toast_view, this, true);
		tvContent = (TextView) findViewById(R.id.tvContent);
		tvContent.setTextColor(getResources().getColor(R.color.top_toast_text));
		// The one-argument setTextSize reads 14 as scaled pixels.
		tvContent.setTextSize(14);
		TextPaint tp = tvContent.getPaint();
		tp.setFakeBoldText(true);
	}

	public void show(boolean animation) {
		// A showtime of -1 keeps the banner up until hide is called.
		show(animation, -1);
	}

	public void show(boolean animation, boolean autoHide) {
		if (autoHide) {
			// Auto-hide keeps the banner visible for 1500 ms.
			show(animation, 1500);
		} else {
			show(animation, -1);
		}
	}

	public void show(boolean animation, long showtime) {
		setVisibility(View.VISIBLE);
		if (animation) {
			startAnimation(AnimationUtils.loadAnimation(getContext(),
					R.anim.top_toast_fading_in));
		}
		// A zero or negative time skips the timer.
		if (showtime > 0) {
			// The Handler binds to the calling thread's Looper, so show needs a Looper thread.
			// Earlier pending hides are not cancelled, so one of them can hide a later show.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					hide(true);
				}
			}, showtime);
		}
	}

	public void hide(boolean animation) {
		if (getVisibility() == View.VISIBLE) {
			if (animation) {
				startAnimation(AnimationUtils.loadAnimation(getContext(),
						R.anim.top_toast_fading_out));
			}
			// INVISIBLE keeps the banner's layout space, so the views around it do not move.
			setVisibility(View.INVISIBLE);
		}
	}

	public void setContent(String content) {
		tvContent.setText(content);
	}

	public void setContent(boolean success, String text) {
		if (success) {
			setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_toast_success));
		} else {
			setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_toast_fail));
		}
		tvContent.setText(text);
	}

}
