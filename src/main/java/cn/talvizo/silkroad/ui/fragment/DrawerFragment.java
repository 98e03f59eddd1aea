/*
 * Shows the drawer header with the user's name, description and avatar, plus rows for collections,
 * downloads and settings. onCreateView fills the header from SPUtil and SilkRoadApplication
 * fields. The avatar comes from a saved local file if one exists; otherwise it is fetched from the
 * avatar URL, saved locally, and announced with LoadAvatorCompleteEvent, which this fragment
 * handles by reading the file back. The fragment registers with EventBus at the end of
 * onCreateView and unregisters in onDestroy. Login, profile, upload and logout events update the
 * header in place. Each row tap calls the matching BtnClickInterface method before starting its
 * activity.
 */
package cn.talvizo.silkroad.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.SilkRoadApplication;
import cn.talvizo.silkroad.cache.ImageCacheManager;
import cn.talvizo.silkroad.event.LoadAvatorCompleteEvent;
import cn.talvizo.silkroad.event.LoginOutEvent;
import cn.talvizo.silkroad.event.LoginSucceedEvent;
import cn.talvizo.silkroad.event.ProfileSucceedEvent;
import cn.talvizo.silkroad.event.UploadAvatarSucceedEvent;
import cn.talvizo.silkroad.ui.activity.CollectActivity;
import cn.talvizo.silkroad.ui.activity.DownloadActivity;
import cn.talvizo.silkroad.ui.activity.SettingActivity;
import cn.talvizo.silkroad.util.SPUtil;
import cn.talvizo.silkroad.util.Utils;
import cn.talvizo.silkroad.widget.RoundedImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import de.greenrobot.event.EventBus;

public class DrawerFragment extends Fragment implements View.OnClickListener {
   private static final String TAG = "DrawerFragment";

    private TextView mUserName;
    private TextView mUserDescriptor;
    private RoundedImageView mImageAvator;
    private View mRootView;
    /**
     * Host callback set through setLoginInterface; every click branch dereferences it, so it must
     * be set before the user can tap anything.
     */
    private BtnClickInterface mClickInterface;
    public interface BtnClickInterface {
        public void onLogin();
        public void onCollect();
        public void onDownload();
        public void onSetting();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_drawer_left, container, false);
        mImageAvator = (RoundedImageView) mRootView.findViewById(R.id.ivUserPhoto);
        mImageAvator.setOnClickListener(this);
        mRootView.findViewById(R.id.rl_collect).setOnClickListener(this);
        mRootView.findViewById(R.id.rl_download).setOnClickListener(this);
        mRootView.findViewById(R.id.rl_setting).setOnClickListener(this);
        mUserName = (TextView) mRootView.findViewById(R.id.tvUserName);
        mUserDescriptor = (TextView) mRootView.findViewById(R.id.tvUserDescriptor);
        // The shown name is read from SPUtil, but it is set only when the application-wide
        // USER_NAME is non-empty; otherwise the layout's own text stays.
        if (!TextUtils.isEmpty(SilkRoadApplication.USER_NAME)) {
            mUserName.setText(SPUtil.getUserName(getActivity()));
        }
        if (!TextUtils.isEmpty(SPUtil.getUserDesc(getActivity()))) {
            mUserDescriptor.setVisibility(View.VISIBLE);
            mUserDescriptor.setText(SPUtil.getUserDesc(getActivity()));
        } else {
            mUserDescriptor.setVisibility(View.GONE);
        }
        // A locally saved avatar wins. The network is used only when no local bitmap is found and
        // an avatar URL is known.
        Bitmap bitmap = Utils.getBitmapFromLocal(getActivity(), "/talvizo/silkroad/avator.jpg");
        if (bitmap != null) {
            mImageAvator.setImageBitmap(bitmap);
        }else if(!TextUtils.isEmpty(SilkRoadApplication.USER_AVATAR_URL)){
            ImageCacheManager imageCacheManager = ImageCacheManager.getInstance(getActivity());
            imageCacheManager.getImage(SilkRoadApplication.USER_AVATAR_URL, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Responses that carry no bitmap are ignored, so nothing is saved or announced
                    // until an image has actually arrived.
                    if (response.getBitmap() != null) {
                        Utils.save2Local(getActivity(), response.getBitmap());
                        // The image is not set here directly; the event is delivered to
                        // onEventMainThread, which reloads the saved file on the main thread.
                        EventBus.getDefault().post(new LoadAvatorCompleteEvent());
                    }
                }
            });
        }
        // Registered here and unregistered in onDestroy, so header events are received for as long
        // as the fragment lives, not just while it is visible.
        EventBus.getDefault().register(this);
        return mRootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivUserPhoto: {
                // The avatar starts login only when the network is up and no user is logged in; in
                // every other case the tap does nothing.
                if (Utils.isNetworkConnected(getActivity()) && !SilkRoadApplication.isLogin) {
                    mClickInterface.onLogin();
                }
                break;
            }
            case R.id.rl_collect: {
                // The host callback runs before the activity is started, and the same order is
                // used for the download and settings rows.
                mClickInterface.onCollect();
                Intent collectIntent = new Intent(getActivity(), CollectActivity.class);
                startActivity(collectIntent);
                break;
            }
            case R.id.rl_download: {
                mClickInterface.onDownload();
                Intent downloadIntent = new Intent(getActivity(), DownloadActivity.class);
                startActivity(downloadIntent);
                break;
            }
            case R.id.rl_setting: {
                mClickInterface.onSetting();
                Intent settingIntent = new Intent(getActivity(), SettingActivity.class);
                startActivity(settingIntent);
                break;
            }
        }
    }

    /**
     * Despite the name, this callback carries all four drawer actions, not only login.
     */
    public BtnClickInterface getLoginInterface() {
        return mClickInterface;
    }

    public void setLoginInterface(BtnClickInterface loginInterface) {
        this.mClickInterface = loginInterface;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(LoadAvatorCompleteEvent event) {
        Bitmap bitmap = Utils.getBitmapFromLocal(this.getActivity(), "/talvizo/silkroad/avator.jpg");
        if (bitmap != null) {
            mImageAvator.setImageBitmap(bitmap);
        }
    }

    /**
     * Delivered on the thread that posts the event, unlike LoadAvatorCompleteEvent, and uses the
     * bitmap carried by the event instead of the saved file.
     */
    public void onEvent(UploadAvatarSucceedEvent event) {
        Bitmap bitmap = event.getAvatar();
        if (bitmap != null) {
            mImageAvator.setImageBitmap(bitmap);
        }
    }

    public void onEvent(LoginSucceedEvent event) {
        if (!TextUtils.isEmpty(SPUtil.getUserName(getActivity()))) {
            mUserName.setText(SPUtil.getUserName(getActivity()));
        }
        // An empty description leaves the current view and visibility unchanged; it is never
        // hidden here, only by logout.
        if (!TextUtils.isEmpty(SPUtil.getUserDesc(getActivity()))) {
            mUserDescriptor.setVisibility(View.VISIBLE);
            mUserDescriptor.setText(SPUtil.getUserDesc(getActivity()));
        }
    }

    public void onEvent(ProfileSucceedEvent event) {
        if (!TextUtils.isEmpty(SPUtil.getUserName(getActivity()))) {
            mUserName.setText(SPUtil.getUserName(getActivity()));
        }
        if (!TextUtils.isEmpty(SPUtil.getUserDesc(getActivity()))) {
            mUserDescriptor.setVisibility(View.VISIBLE);
            mUserDescriptor.setText(SPUtil.getUserDesc(getActivity()));
        }
    }

    public void onEvent(LoginOutEvent event) {
        // Logout resets the header to the login prompt, hides the description and shows the
        // placeholder avatar.
        mUserName.setText(getString(R.string.click_login));
        mUserDescriptor.setVisibility(View.GONE);
        mImageAvator.setImageResource(R.drawable.fragment_drawer_nologin);
    }

}
