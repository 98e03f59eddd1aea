/*
 * Shows a download's state with an icon, a ring progress view and a text label, which it finds as
 * children with fixed ids once inflated. Each show method brings the layout to the front, clears
 * its background, makes it visible and swaps the icon. The progress setter only accepts values
 * that do not go backwards.
 */
package cn.talvizo.silkroad.translation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talvizo.silkroad.R;

public class DownStateLayout extends RelativeLayout {

    private ImageView mImageView;
    private CircleProgressView mProgressBar;
    private TextView mState;
    private final String TAG = "DownStateLayout";


    public DownStateLayout(Context context) {
        this(context, null);
    }

    public DownStateLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownStateLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Until this runs the child fields are null, so the methods that check mProgressBar do
        // nothing before inflation.
        mImageView = (ImageView) findViewById(R.id.image_view);
        mProgressBar = (CircleProgressView) findViewById(R.id.progress_view);
        mState = (TextView) findViewById(R.id.tv_state);
    }


    public void showProgressBar() {
        Log.d(TAG, "showProgressBar");
        if (mProgressBar != null) {
            bringToFront();
            setBackgroundColor(0);
            setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            // Shows the pause icon while downloading and leaves the label text unchanged.
            mImageView.setBackgroundResource(R.drawable.down_state_pause);
        }
    }

    public void showFinishIcon() {
        Log.d(TAG, "showFinishIcon");
        if (mProgressBar != null) {
            bringToFront();
            setBackgroundColor(0);
            setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mImageView.setBackgroundResource(R.drawable.down_state_complete);
            mState.setText(R.string.item_downloaded);
        }
    }

    public void showPreIcon() {
        Log.d(TAG, "showPreIcon");
        if (mProgressBar != null) {
            bringToFront();
            setBackgroundColor(0);
            setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mImageView.setBackgroundResource(R.drawable.down_state_no);
            mState.setText(R.string.item_download);
        }
    }

    /**
     * Sets the ring only for values from 0 to 100 and keeps the old value otherwise. The label is
     * set to the download text.
     */
    public void showResumeIcon(int currentProgress) {
        Log.d(TAG, "showResumeIcon");
        bringToFront();
        setVisibility(View.VISIBLE);
        setBackgroundColor(0);
        mProgressBar.setVisibility(View.VISIBLE);
        if (currentProgress >= 0 && currentProgress <= 100){
            mProgressBar.setProgress(currentProgress);
        }
        mImageView.setVisibility(View.VISIBLE);
        mImageView.setBackgroundResource(R.drawable.down_state_in);
        mState.setText(R.string.item_download);
    }

    public void initProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setProgress(0);
        }
    }

    public void setProgress(int progress) {
        Log.d(TAG, "setProgress:"+progress);
        // Values lower than the one shown are ignored, so the ring never moves back here;
        // initProgressBar resets it so a new download can start from 0. Example: while showing 40,
        // a call with 30 is ignored and a call with 55 sets both ring and label to 55.
        if (mProgressBar != null &&  progress >= mProgressBar.getProgress()) {
            showProgressBar();
            // The ring is reset to 0 first, so a value above 100 leaves an empty ring while the
            // label still shows it, for example 120%.
            initProgressBar();
            if (progress >= 0 && progress <= 100){
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(progress);
            }
            mState.setText(progress + "%");
        }
    }

}
