/*
 * Keeps the supported language names and codes from two resource arrays that run in parallel: the
 * name at index i belongs to the code at index i. It also plays audio files through one shared
 * MediaPlayer. initData must run first, otherwise the lookups return -1 or null.
 */
package cn.talvizo.silkroad.translation;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import cn.talvizo.silkroad.R;

/**
 * 在线翻译支持的语言表(R.array.language_name / language_code), 播放语音
 */
public class TranslateSupport {
    private static final String TAG = "TranslateSupport";

    private static String[] sNames;
    private static String[] sCodes;
    private static MediaPlayer sPlayer;

    public static void initData(Context context) {
        // Loads only once. Later calls keep the first arrays, whatever context they pass.
        if (sNames == null) {
            sNames = context.getResources().getStringArray(R.array.language_name);
            sCodes = context.getResources().getStringArray(R.array.language_code);
        }
    }

    public static String[] getSupportNames() {
        return sNames;
    }

    public static int getSelectIndex(String code) {
        if (sCodes != null) {
            for (int i = 0; i < sCodes.length; i++) {
                if (sCodes[i].equals(code)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static String getCodeFromName(String name) {
        if (sNames != null) {
            for (int i = 0; i < sNames.length; i++) {
                if (sNames[i].equals(name)) {
                    // Takes the same index in the code array, which relies on both arrays having
                    // the same length and order.
                    return sCodes[i];
                }
            }
        }
        return null;
    }

    /** 语音服务支持表中的全部语言 */
    public static boolean suportVoice(String code) {
        // True for any code in this table. There is no separate list of voice languages.
        return getSelectIndex(code) >= 0;
    }

    /** 语言包名称对应的翻译语言代码, 找不到时为英语 */
    public static String getDesLang(String languageName) {
        String code = getCodeFromName(languageName);
        return code == null ? "en" : code;
    }

    public static void playVoice(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            if (sPlayer != null) {
                // Releases the previous player first, so starting a new clip stops the old one and
                // at most one player is held.
                sPlayer.release();
            }
            sPlayer = new MediaPlayer();
            sPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            sPlayer.setDataSource(path);
            // prepare blocks until ready. A failure in any step is logged and nothing plays.
            sPlayer.prepare();
            sPlayer.start();
        } catch (Exception e) {
            Log.e(TAG, "playVoice " + path, e);
        }
    }
}
