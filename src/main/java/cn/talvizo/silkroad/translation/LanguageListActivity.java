/*
 * Shows two panels in one screen, a downloadable language list and a text translator, and the two
 * title tabs switch between them. At creation it asks LanguageController for the language list
 * with itself as listener, and onResult fills the adapter on the UI thread. The translate panel
 * sends text through TranslateController and authenticates first when no token is held. It then
 * keeps the text and language pair of the last successful result, so collect and speak act on that
 * result rather than on the current selectors. A connectivity receiver stops all downloads when
 * the network drops, and onDestroy resets downloads, cancels this context's HTTP requests and
 * unregisters the receiver.
 */
package cn.talvizo.silkroad.translation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.analysic.TimeAnalysic;
import cn.talvizo.silkroad.db.LanguageItem;
import cn.talvizo.silkroad.util.Utils;

import java.util.ArrayList;

/**
 * Serves as listener both for the language-list request (onResult) and for every clickable view in
 * the title bar and the translate panel (onClick).
 */
public class LanguageListActivity extends Activity implements IRequestListener, View.OnClickListener {

    final static private String TAG = "LanguageListFragment";
    private View mWaitingView;
    private ListView mListView;
    private LanguageListAdapter mAdapter;
    private View mLayoutLanguage, mLayoutTranslate;

    private TextView tvTitleText, tvTitleTextExtra;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * activity.
     */
    private NetworkChangeReceiver mNetReceiver;
    private TimeAnalysic timeAnalysic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout holds both panels; switchLanguage and switchTranslate only toggle their
        // visibility and never re-inflate them.
        setContentView(R.layout.fragment_lauguage_list);

        mLayoutLanguage = findViewById(R.id.layout_language_list);
        mLayoutTranslate = findViewById(R.id.layout_translate);

        tvTitleText = (TextView) findViewById(R.id.tv_title);
        tvTitleTextExtra = (TextView) findViewById(R.id.tv_title_extra);
        tvTitleText.setOnClickListener(this);
        tvTitleTextExtra.setOnClickListener(this);

        findViewById(R.id.iv_title_left).setOnClickListener(this);
        // The language tab starts selected, matching the initial true value of mIsLanguage.
        tvTitleText.setSelected(true);
        // Hidden in onResult whether the list request succeeds or fails.
        mWaitingView = mLayoutLanguage.findViewById(R.id.ll_waiting_layout);

        mListView = (ListView) mLayoutLanguage
                .findViewById(R.id.lv_language);
        mAdapter = new LanguageListAdapter(this);
        mListView.setAdapter(mAdapter);
        // The adapter handles row taps itself: it opens a downloaded language or shows a toast.
        mListView.setOnItemClickListener(mAdapter);
        // Asynchronous; the list arrives in onResult, which posts its UI work with runOnUiThread.
        LanguageController.getInstance(this).getLanguageList(this, this);

        // Also starts TranslateController's authentication through initAuth.
        initTranslateView();

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        mNetReceiver = new NetworkChangeReceiver();
        IntentFilter upIntentFilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetReceiver, upIntentFilter);
        // Stops every download LanguageController is running as the screen opens; the adapter
        // restarts an item only when needResume reports it or its state is DOWNLOAD_START when its
        // row is drawn.
        LanguageController.getInstance(LanguageListActivity.this)
                .stopDowloadAll();
    }

    /**
     * Reacts only to losing connectivity: it stops all downloads and redraws the rows so they show
     * the stopped state. Regaining the network restarts nothing; the user must tap a row to
     * resume.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("NetworkChangeReceiver",
                    "onReceive():" + intent.getAction());

            if (TextUtils.equals(intent.getAction(),
                    ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (!Utils.isNetworkConnected(LanguageListActivity.this)) {
                    LanguageController.getInstance(LanguageListActivity.this)
                            .stopDowloadAll();
                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private EditText mSourceView;
    /**
     * Default source and target codes passed to translate; iv_switch swaps them, and the selection
     * dialog replaces them with TranslateSupport.getCodeFromName.
     */
    private String mSrcType = "zh-CHS";
    private String mDesType = "en";
    private TextView mResultView, mSrcSelect, mDesSelect;
    private View mBtnSpeak, mBtnCollect;
    private TranslateController mController;
    private ProgressDialog mProgressDialog;
    /**
     * Snapshot taken only from a successful translation. Collect and speak read these, so changing
     * the selectors afterwards does not mislabel the shown result; mLastSrcText stays null until
     * the first success, which keeps collect inert.
     */
    private String mLastSrcType, mLastDesType, mLastSrcText;

    /**
     * Mirrors which panel is visible; read by other code through getIsLang.
     */
    private boolean mIsLanguage = true;

    private void closeSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSourceView.getWindowToken(), 0);
    }

    /**
     * -1 means no choice was tapped in the open dialog; showLanguageSelect resets it each time, so
     * pressing OK without tapping keeps the current language.
     */
    private int mSelectIndex = -1;

    @Override
    public void onClick(View v) {
        if (null == v)
            return;
        switch (v.getId()) {
        case R.id.iv_title_left: {
            finish();
            break;
        }
        case R.id.tv_title: {
            switchLanguage();
            tvTitleText.setSelected(true);
            tvTitleTextExtra.setSelected(false);
            break;
        }
        case R.id.tv_title_extra: {
            switchTranslate();
            tvTitleText.setSelected(false);
            tvTitleTextExtra.setSelected(true);
            break;
        }
        case R.id.tv_src_language:
            showLanguageSelect(false);
            break;

        case R.id.iv_switch:
            // 切换语言
            mSourceView.setText("");
            // Codes and displayed names are swapped together so each label keeps matching its
            // code; the source text is cleared first.
            String temp = mDesType;
            mDesType = mSrcType;
            mSrcType = temp;
            String srcText = mSrcSelect.getText().toString();
            mSrcSelect.setText(mDesSelect.getText());
            mDesSelect.setText(srcText);
            break;

        case R.id.tv_des_language:
            showLanguageSelect(true);
            break;
        case R.id.btnTranslate_clear:
            mSourceView.setText("");
            break;
        case R.id.btnTranslate:
            // Dismissed later by the translate callback, by an auth failure or empty text, or by
            // the length check in translate.
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
            closeSoftInput();
            // Without a token, authentication runs first and the translation follows in its
            // callback.
            if (!mController.hasToken()) {
                final String text = mSourceView.getText().toString();
                auth(text);
            } else {
                final String text = mSourceView.getText().toString();
                translate(text);
            }

            break;
        case R.id.btnSpeak:
            String resultText = mResultView.getText().toString();
            // Replays the cached audio only if it was synthesized for exactly the text now shown;
            // otherwise new speech is requested. An empty result does nothing.
            if (TextUtils.equals(mVoiceString, resultText)
                    && !TextUtils.isEmpty(mVoicePath)) {
                playVoice();
            } else {
                if (!TextUtils.isEmpty(resultText)) {
                    speak(resultText);
                }
            }

            break;
        case R.id.btncollect:
            String desResult = mResultView.getText().toString();
            // Collecting needs both a shown result and an earlier successful translation. The
            // button's selected state decides between add and remove, and translate sets it from
            // isCollect each time.
            if (!TextUtils.isEmpty(desResult) && !TextUtils.isEmpty(mLastSrcText)) {
                if (v.isSelected()) {
                    mController.removeOnlineCollect(mLastSrcText, desResult);
                    v.setSelected(false);
                } else {
                    mController.addOnlineCollect(mLastSrcText, desResult,
                            mLastSrcType, mLastDesType);
                    v.setSelected(true);
                }
            }
            break;
        default:
            break;
        }
    }

    private void initTranslateView() {
        mSourceView = (EditText) mLayoutTranslate
                .findViewById(R.id.tv_source);
        mResultView = (TextView) mLayoutTranslate
                .findViewById(R.id.tv_result);
        TranslateSupport.initData(this);
        mController = TranslateController.getInstance();
        mSrcSelect = (TextView) mLayoutTranslate
                .findViewById(R.id.tv_src_language);
        mSrcSelect.setOnClickListener(this);
        mDesSelect = (TextView) mLayoutTranslate
                .findViewById(R.id.tv_des_language);
        mDesSelect.setOnClickListener(this);
        View switchView = mLayoutTranslate
                .findViewById(R.id.iv_switch);
        switchView.setOnClickListener(this);

        View clearView = mLayoutTranslate
                .findViewById(R.id.btnTranslate_clear);
        clearView.setOnClickListener(this);

        View btnTranslate = mLayoutTranslate
                .findViewById(R.id.btnTranslate);
        btnTranslate.setOnClickListener(this);

        mBtnSpeak = mLayoutTranslate.findViewById(R.id.btnSpeak);
        mBtnSpeak.setOnClickListener(this);

        mBtnCollect = mLayoutTranslate
                .findViewById(R.id.btncollect);
        mBtnCollect.setOnClickListener(this);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(getString(R.string.dialog_pb_msg));


        // Starts authentication at setup; the translate button still checks hasToken on every
        // press and calls auth when needed.
        mController.initAuth();
    }

    public void switchLanguage() {
        mLayoutTranslate.setVisibility(View.GONE);
        mLayoutLanguage.setVisibility(View.VISIBLE);
        mIsLanguage = true;
    }

    public void switchTranslate() {
        mLayoutTranslate.setVisibility(View.VISIBLE);
        mLayoutLanguage.setVisibility(View.GONE);
        mIsLanguage = false;
    }

    public boolean getIsLang() {
        return mIsLanguage;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets download state, then cancels the HTTP requests the controller's client holds for
        // this context.
        LanguageController.getInstance(this).resetDowloadAll();
        LanguageController.getInstance(this).getHttpClient()
                .cancelRequests(this, true);
        if (null != mNetReceiver)
            unregisterReceiver(mNetReceiver);
    }

    @Override
    public void onResult(final boolean isSuccess, final Object result) {
        if (null == this) {
            return;
        }

        // UI changes are posted to the UI thread because the callback thread is not fixed here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWaitingView.setVisibility(View.GONE);

                // On failure or a null result the list keeps its current contents, and only a
                // toast is shown.
                if (null == result || !isSuccess) {
                    Toast.makeText(LanguageListActivity.this,
                            getString(R.string.toast_down_language_failed),
                            Toast.LENGTH_LONG).show();
                    return;
                }

                if (null != mAdapter) {
                    // The result must be an ArrayList of LanguageItem; any other type fails the
                    // cast.
                    mAdapter.setData((ArrayList<LanguageItem>) result);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Single-choice dialog over TranslateSupport's names; isDes picks whether the target or the
     * source language is changed.
     */
    private void showLanguageSelect(final boolean isDes) {
        final String[] list = TranslateSupport.getSupportNames();
        if (null == list) {
            Log.i(TAG, "showLanguageSelect null == list");
            return;
        }

        int index = -1;
        if (isDes) {
            index = TranslateSupport.getSelectIndex(mDesType);
        } else {
            index = TranslateSupport.getSelectIndex(mSrcType);
        }
        // An unknown code highlights the first entry. That highlight is only visual, because
        // mSelectIndex stays -1 until the user taps.
        if (index < 0) {
            index = 0;
        }

        mSelectIndex = -1;
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_select_title))
                .setSingleChoiceItems(list, index,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mSelectIndex = which;
                            }

                        })
                .setPositiveButton(getString(R.string.dialog_btn_ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Example: the dialog opens with "en" at index 3 and the user
                                // presses OK without tapping, so nothing changes. If the user taps
                                // index 5 first, the code becomes getCodeFromName(list[5]) and the
                                // label list[5].
                                if (mSelectIndex >= 0) {
                                    if (isDes) {
                                        mDesType = TranslateSupport
                                                .getCodeFromName(list[mSelectIndex]);
                                        mDesSelect.setText(list[mSelectIndex]);
                                    } else {
                                        mSrcType = TranslateSupport
                                                .getCodeFromName(list[mSelectIndex]);
                                        mSrcSelect.setText(list[mSelectIndex]);
                                    }
                                }
                            }
                        }).setNegativeButton(getString(R.string.dialog_btn_cancel), null)
                .show();
    }

    /**
     * On failure the dialog is dismissed and an error toast shown; on success the pending text is
     * translated, or the dialog is just dismissed when the text is empty.
     */
    private void auth(final String text) {
        mController.auth(new IRequestListener() {

            @Override
            public void onResult(boolean isSuccess, Object result) {
                if (!isSuccess) {
                    mProgressDialog.dismiss();
                    showErrorToast();
                } else {
                    if (!TextUtils.isEmpty(text))
                        translate(text);
                    else
                        mProgressDialog.dismiss();
                }

            }

        });
    }

    private void showErrorToast() {
        Toast.makeText(this,
                getString(R.string.toast_request_failed),
                Toast.LENGTH_LONG).show();
    }

    private void translate(final String text) {
        Log.i("", "translate");
        // A 400-character limit: 401 characters dismisses the dialog and shows a toast without any
        // request. Speak allows 800.
        if (text.length() > 400) {
            mProgressDialog.dismiss();
            Toast.makeText(this,
                    getString(R.string.toast_words_too_many),
                    Toast.LENGTH_LONG).show();
            return;
        }
        mController.translate(text, mSrcType, mDesType, new IRequestListener() {

            @Override
            public void onResult(final boolean isSuccess, final Object result) {
                // Results arriving after the activity starts finishing are dropped without
                // touching views.
                if (null == LanguageListActivity.this
                        || LanguageListActivity.this.isFinishing()) {
                    return;
                }

                mProgressDialog.dismiss();
                if (isSuccess) {
                    // Records the pair actually used for this result; collect and speak rely on
                    // it.
                    mLastSrcText = text;
                    mLastSrcType = mSrcType;
                    mLastDesType = mDesType;
                    String ret = (String) result;
                    mResultView.setText(ret);
                    // Collect state comes from the controller, so a result collected earlier shows
                    // as selected.
                    mBtnCollect.setSelected(mController.isCollect(
                            mLastSrcText, ret));
                    mBtnCollect.setVisibility(View.VISIBLE);
                    // The speak button appears only when the target language supports voice.
                    if (TranslateSupport.suportVoice(mDesType)) {
                        mBtnSpeak.setVisibility(View.VISIBLE);
                    } else {
                        mBtnSpeak.setVisibility(View.GONE);
                    }
                } else {
                    mProgressDialog.dismiss();
                    showErrorToast();
                }
            }

        });
    }

    /**
     * Pairs the spoken text with the audio path returned by speak, so btnSpeak can replay it
     * without a new request.
     */
    private String mVoiceString, mVoicePath;

    private void speak(final String text) {
        Log.i("", "speak");
        // Checked before the dialog is shown, so no dismissal is needed on this path.
        if (text.length() > 800) {
            Toast.makeText(this,
                    getString(R.string.toast_words_too_many),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        // Uses mLastDesType, the language of the shown result, not the current target selector.
        mController.speak(text, mLastDesType, new IRequestListener() {
            @Override
            public void onResult(final boolean isSuccess, final Object result) {
                if (null == LanguageListActivity.this
                        || LanguageListActivity.this.isFinishing()) {
                    return;
                }

                mProgressDialog.dismiss();
                if (isSuccess) {
                    mVoiceString = text;
                    mVoicePath = (String) result;
                    playVoice();
                } else {
                    showErrorToast();
                }
            }

        });
    }

    /**
     * Plays whatever path is cached; both callers reach it only after speak has stored a non-empty
     * path.
     */
    private void playVoice() {
        if (null != LanguageListActivity.this) {
            TranslateSupport.playVoice(LanguageListActivity.this, mVoicePath);
        }
    }

}
