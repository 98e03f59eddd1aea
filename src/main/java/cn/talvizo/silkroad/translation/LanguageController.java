/*
 * Holds the app-wide state for language-learning packs: the list of languages, each language's
 * parsed category tree, running downloads, and each language's bookmarked terms. The language list
 * is read from the database and then merged with a catalog fetched over HTTP. A downloaded zip is
 * unpacked and its text file decoded into a two-level tree of first and second level models
 * holding detail items. A compact form of that tree is saved on the language so later loads can
 * rebuild it from the database. Bookmark changes are written locally first, then sent to the
 * server when a session id exists, with each RequestModel telling the shared response listeners
 * which kind of request they are answering. Several public methods index mLanguageList directly,
 * so the list must be loaded before they are used.
 */
package cn.talvizo.silkroad.translation;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.talvizo.silkroad.SilkRoadApplication;
import cn.talvizo.silkroad.db.DatabaseManager;
import cn.talvizo.silkroad.db.LanguageDetailItem;
import cn.talvizo.silkroad.db.LanguageItem;
import cn.talvizo.silkroad.request.RequestManager;
import cn.talvizo.silkroad.translation.model.LFirstModel;
import cn.talvizo.silkroad.translation.model.LSecondModel;
import cn.talvizo.silkroad.translation.model.RequestModel;
import cn.talvizo.silkroad.translation.tool.DownloadTask;
import cn.talvizo.silkroad.translation.tool.FileUtils;
import cn.talvizo.silkroad.translation.tool.ModelUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipException;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语言数据操作
 *
 */
public class LanguageController {
    private static final String TAG = LanguageController.class.getSimpleName();

    /**
     * Endpoints on one host and port. getLanguageList reuses the host and port of URL_LANGUAGE to
     * turn the relative download, image and thumbnail paths in the catalog into absolute URLs.
     */
    public static final String URL_HOME = "http://lang-api.example:8088/frontdoor/api/homepage";
    public static final String URL_LANGUAGE = "http://lang-api.example:8088/frontdoor/api/language";
    /**
     * Bookmark endpoint used with PUT to add one term, POST to fetch bookmarks, and DELETE to
     * remove one term or every term of a language.
     */
    public static final String URL_LANGUAGE_COLLECT = "http://lang-api.example:8088/frontdoor/api/bookmark/term";
    public static final String URL_LANGUAGE_COLLECT_ONLINE = "http://lang-api.example:8088/frontdoor/api/bookmark/onlineterm";


    /**
     * Created on first use by getHttpClient and used for the catalog GET and the bookmark DELETE
     * calls. PUT and POST bookmark calls go through the Volley queue in sendRequest instead.
     */
    private AsyncHttpClient mClient = null;

    private static LanguageController mController = null;
    private DatabaseManager mDB = null;

    /**
     * Parsed category trees keyed by language id. initLanguageData fills this map, so later calls
     * for the same language are answered from memory.
     */
    private ConcurrentHashMap<String, ArrayList<LFirstModel>> mLanguageMap = new ConcurrentHashMap<>(4);
    /**
     * Running download tasks keyed by language id. An entry is added when a download starts and
     * removed when it finishes or is stopped, which lets downloadLanguage reattach a new view
     * holder to a task that is already running.
     */
    private ConcurrentHashMap<String, DownloadTask> mDownloadMap = new ConcurrentHashMap<>(4);

    /**
     * Bookmarked detail items per language id. getCollectInDB builds each list from the language's
     * '#'-joined collect id string, and the add, remove and clear calls keep the lists in step
     * with it.
     */
    private ConcurrentHashMap<String, ArrayList<LanguageDetailItem>> mCollectMaps = new ConcurrentHashMap<>();
    /**
     * Languages known to the app. Stays null until getLanguageInDB finds rows or getLanguageList
     * receives a non-empty catalog.
     */
    private ArrayList<LanguageItem> mLanguageList = null;

    /**
     * Selection state set by the UI. addCollect, removeCollect and findSearchText do nothing while
     * mCurLanguage is null, and getCurLanguageCode falls back to "en".
     */
    private LFirstModel mCurFirstModel;
    private LanguageItem mCurLanguage;

    /**
     * Ids captured by resetDowloadAll from mDownloadMap. needResume consumes each id once, under a
     * lock on this list.
     */
    private ArrayList<String> mDownloadIds = new ArrayList<>();

    /**
     * Download states stored on each LanguageItem. Language items moved through them by
     * downloadLanguage, the download listener, stopDowloadAll and deleteDownload.
     */
    public static final int NOT_DOWNLOAD = 0x0;
    public static final int DOWNLOAD_START = 0x1;
    public static final int DOWNLOAD_STOP = 0x2;
    public static final int DOWNLOAD_FINISH = 0x3;

    /**
     * Answers counted by getCollectLangList across its per-language requests. The field is shared
     * by the whole controller rather than held per call.
     */
    private int mRequestNum = 0;

    /**
     * Only the database handle is taken from the context. The HTTP client is created later, on
     * first use.
     */
    private LanguageController(Context context) {
        mDB = DatabaseManager.getInstance(context);
    }

    /**
     * Lazy double-checked singleton. The context passed by the first caller decides which
     * DatabaseManager instance is used, and contexts passed by later callers are ignored.
     */
    public static LanguageController getInstance(Context context) {
        if (mController == null) {
            synchronized (LanguageController.class) {
                if (mController == null) {
                    mController = new LanguageController(context);
                }
            }
        }
        return mController;
    }

    /**
     * Creates the client on the first call and returns that same client afterwards.
     */
    public AsyncHttpClient getHttpClient() {
        if (mClient == null) {
            mClient = new AsyncHttpClient();
        }
        return mClient;
    }

    /**
     * 获取语言
     *
     * @param languageId
     * @return
     */
    public LanguageItem getLanguageItem(String languageId) {
        LanguageItem item = null;
        if (!TextUtils.isEmpty(languageId)) {
            // Builds a probe item carrying only the id, so the lookup relies on LanguageItem
            // equality matching by id. The result is the instance held in mLanguageList, so
            // changes made to it are seen through the list. Returns null for an empty id or for an
            // id that is not in the list.
            LanguageItem itemR = new LanguageItem();
            itemR.setId(languageId);
            if (mLanguageList.contains(itemR)) {
                item = mLanguageList.get(mLanguageList.indexOf(itemR));
            }
        }
        return item;
    }

    public LFirstModel getCurFirstModel() {
        return mCurFirstModel;
    }

    public void setCurFirstModel(LFirstModel mCurFirstModel) {
        this.mCurFirstModel = mCurFirstModel;
    }

    public LanguageItem getCurLanguage() {
        return mCurLanguage;
    }

    public void setCurLanguage(LanguageItem mCurLanguage) {
        this.mCurLanguage = mCurLanguage;
    }

    /**
     * 获取语言学习内容
     *
     * @param languageId
     * @return
     */
    public ArrayList<LFirstModel> getFirstModels(String languageId) {
        // Returns the cached tree only and never parses. The result is null until initLanguageData
        // has succeeded for this language.
        ArrayList<LFirstModel> list = null;
        if (!TextUtils.isEmpty(languageId) && mLanguageMap.containsKey(languageId)) {
            list = mLanguageMap.get(languageId);
        }
        return list;
    }

    public String getCurLanguageCode() {
        // Maps the current language's name to a translation code through TranslateSupport. "en" is
        // used while no language is selected.
        return mCurLanguage == null ? "en" : TranslateSupport.getDesLang(mCurLanguage.getName());
    }

    private void getLanguageInDB() {
        // The database is read only while mLanguageList is still null, so later calls keep the
        // in-memory list and whatever changes were made to it. An empty result leaves the list
        // null.
        if (mLanguageList == null) {
            List<LanguageItem> list = mDB.getLanguageItems();
            for (LanguageItem item : list) {
                // 更新异常正在下载的状态
                if (item.getDownloadState() != null && item.getDownloadState() == DOWNLOAD_START) {
                    item.setDownloadState(DOWNLOAD_STOP);
                }
            }
            if (list != null && list.size() > 0) {
                mLanguageList = new ArrayList<>(list);
            }
        }
    }

    /**
     * 获取语言列表
     */
    public void getLanguageList(final Context context, final IRequestListener listener) {
        // The database copy is loaded first, so it can be merged with the server catalog below and
        // reported when the request fails.
        getLanguageInDB();
        getHttpClient().get(context, URL_LANGUAGE, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d(TAG, "statusCode:" + statusCode + "," + response);
                // Only an errorCode field of 200 in the JSON body counts as success. A normal HTTP
                // answer carrying any other code falls through to processFailed.
                if (response != null && response.optInt("errorCode") == 200) {
                    JSONArray data = response.optJSONArray("data");
                    URL url = null;
                    try {
                        url = new URL(URL_LANGUAGE);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    if (data != null && data.length() > 0) {
                        ArrayList<LanguageItem> languages = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.optJSONObject(i);
                            if (item != null) {
                                // Fresh catalog entries start with no content, no bytes
                                // downloaded, not downloaded and not bookmarked. The size defaults
                                // to 0 when the field is missing.
                                LanguageItem languageItem = new LanguageItem();
                                languageItem.setId(item.optString("languageId"));
                                languageItem.setName(item.optString("languageName"));
                                languageItem.setVersion(item.optString("version"));
                                languageItem.setDownloadUrl("http://" + url.getHost() + ":" + url.getPort() + "/" + item.optString("downloadUrl"));
                                languageItem.setPicUrl("http://" + url.getHost() + ":" + url.getPort() + "/" + item.optString("imageUrl"));
                                languageItem.setThumbUrl("http://" + url.getHost() + ":" + url.getPort() + "/" + item.optString("thumbnailUrl"));
                                languageItem.setContent("");
                                languageItem.setDownloadSize(0);
                                languageItem.setDownloadState(NOT_DOWNLOAD);
                                languageItem.setFileSize(item.optInt("size", 0));
                                Log.i(TAG, "getFileSize" + languageItem.getFileSize());
                                languageItem.setIsCollect(false);
                                languageItem.setIsDownloaded(false);
                                languages.add(languageItem);
                            }
                        }
                        if (languages.size() > 0) {
                            if (mLanguageList != null && mLanguageList.size() > 0) {
                                // Merge rule: a stored language also in the catalog with the same
                                // version keeps the stored item, including its download state,
                                // content and bookmarks. That item takes the catalog's URLs, and
                                // takes the catalog's file size only if it had none. With a
                                // different version, for example stored "1" against catalog "2",
                                // the stored download is reset and the fresh entry is kept. Stored
                                // languages missing from the catalog are dropped.
                                for (int i = 0; i < mLanguageList.size(); i++) {
                                    if (languages.contains(mLanguageList.get(i))) {
                                        int index = languages.indexOf(mLanguageList.get(i));
                                        LanguageItem curItem = mLanguageList.get(i);
                                        if (TextUtils.equals(curItem.getVersion(), languages.get(index).getVersion())) {
                                            curItem.setDownloadUrl(languages.get(index).getDownloadUrl());
                                            curItem.setPicUrl(languages.get(index).getPicUrl());
                                            curItem.setThumbUrl(languages.get(index).getThumbUrl());
                                            if (curItem.getFileSize() == 0) {
                                                curItem.setFileSize(languages.get(index).getFileSize());
                                            }
                                            // The stored instance replaces the catalog entry at
                                            // the same index, so any references to it held
                                            // elsewhere stay valid.
                                            languages.set(index, mLanguageList.get(i));
                                        } else {
                                            // 版本不一样,删除下载文件并重置下载状态
                                            deleteDownload(curItem);
                                        }
                                    }
                                }
                                // The old list object is emptied before the new one is assigned,
                                // so a caller still holding the old list sees it empty.
                                mLanguageList.clear();
                            }
                            mLanguageList = languages;
                        }
                        // Reached when the catalog had entries but none of them parsed, and no
                        // stored list exists.
                        if (mLanguageList == null && listener != null) {
                            listener.onResult(false, null);
                            return;
                        }
                        // The merged list is saved so the next start can load it from the
                        // database.
                        mDB.insertLanguageItems(mLanguageList);
                        listener.onResult(true, mLanguageList);
                        return;
                    }
                }
                // An errorCode other than 200, or a missing or empty data array, ends here just
                // like a network failure.
                processFailed();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e(TAG, "statusCode:" + statusCode + "," + responseString);
                processFailed();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e(TAG, "statusCode:" + statusCode + "," + errorResponse);
                processFailed();
            }

            // Falls back to the database list. Failure is reported only while no list has ever
            // been loaded; otherwise the stored list is reported as a success.
            private void processFailed() {
                if (mLanguageList == null && listener != null) {
                    listener.onResult(false, null);
                } else {
                    listener.onResult(true, mLanguageList);
                }
            }
        });
    }

    /**
     * 初始化语言相关数据
     *
     * @param item
     * @return
     */
    public boolean initLanguageData(final LanguageItem item, final IRequestListener listener) {
        // Returns false only when there is no context or no item. Otherwise the result arrives
        // through the listener: at once when the tree is cached, and from a background thread
        // otherwise, so listener code runs off the main thread in that case.
        boolean result = true;
        final Context context = SilkRoadApplication.getApplication().getApplicationContext();
        if (context == null || item == null) {
            result = false;
        } else if (mLanguageMap.containsKey(item.getId())) {
            if (listener != null) {
                listener.onResult(true, mLanguageMap.get(item.getId()));
            }
        } else {
            Log.i(TAG, "item.getContent():" + item.getContent());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Fast path for a language decoded before: the saved compact string is parsed
                    // back into the tree, with the detail items taken from the database, so no
                    // unzip is needed. An empty parse falls through to the archive.
                    if (!TextUtils.isEmpty(item.getContent())) {
                        // 已经解析过
                        ArrayList<LFirstModel> list = parseContent(item.getId(), item.getContent());
                        if (list != null && list.size() > 0) {
                            mLanguageMap.put(item.getId(), list);
                            if (listener != null) {
                                listener.onResult(true, list);
                            }
                            return;
                        }
                    }
                    File file = getDownloadPath(item);
                    // No archive on disk means the language was never downloaded or has been
                    // deleted.
                    if (!file.exists()) {
                        if (listener != null) {
                            listener.onResult(false, null);
                        }
                    } else {
                        try {
                            // 解压
                            String languageId = file.getName();
                            int index = languageId.indexOf(".");
                            languageId = languageId.substring(0, index);
                            Log.i(TAG, "name:" + languageId);
                            FileUtils.upZipFile(file, FileUtils.getCacheUnzipPath(context, languageId));
                            // 解析
                            String path = FileUtils.getCacheUnzipPath(context, languageId) + "/" + languageId + ".txt";
                            // The text file may sit at the top of the unzip folder or inside a
                            // subfolder of the same name, so both layouts are tried in that order.
                            if (!FileUtils.isExist(path)) {
                                path = FileUtils.getCacheUnzipPath(context, languageId) + "/" + languageId + "/" + languageId + ".txt";
                            }
                            // decodeContent also stores the terms in the database and saves the
                            // compact string on the item, which enables the fast path next time.
                            ArrayList<LFirstModel> list = decodeContent(path, item);
                            if (list != null && list.size() > 0) {
                                mLanguageMap.put(item.getId(), list);
                                if (listener != null) {
                                    listener.onResult(true, list);
                                }
                                return;
                            }
                        } catch (ZipException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Unzip errors, read errors and an empty tree all end in the same failure
                        // callback.
                        if (listener != null) {
                            listener.onResult(false, null);
                        }
                    }
                }
            }).start();
        }
        return result;
    }

    /**
     * The archive path is the cache folder plus the last path segment of the download URL, the
     * same rule downloadLanguage and getFileSize use, so all three agree on where the file lives.
     * Any exception here, such as one from a null URL, yields null.
     */
    private File getDownloadPath(LanguageItem item) {
        File file = null;
        if (item != null) {
            try {
                Context context = SilkRoadApplication.getApplication().getApplicationContext();
                String url = item.getDownloadUrl();
                String name = url.substring(url.lastIndexOf("/") + 1);
                String path = FileUtils.getCachePath(context) + "/" + name;
                Log.i(TAG, "downloadPath:" + path);
                file = new File(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * 解析内容
     *
     * @param word format:@firstId#firstName~secondId#secondName&secondId#secondName&@...
     */
    private ArrayList<LFirstModel> parseContent(String languageId, String word) {
        // Rebuilds the tree from the compact string that decodeContent saves. For example,
        // "@01#Food~0101#Fruit&0102#Meat&" gives one first level model 01/Food holding two second
        // level models, 0101 and 0102.
        ArrayList<LFirstModel> list = null;
        if (!TextUtils.isEmpty(word)) {
            list = new ArrayList<>();
            LFirstModel firstModel = null;
            String[] firsts = word.split("@");
            if (firsts != null && firsts.length > 0) {
                for (String first : firsts) {
                    Log.i(TAG, "first -> " + first);
                    if (TextUtils.isEmpty(first)) {
                        continue;
                    }
                    // A first level entry with no second level entries splits into a single part
                    // and is dropped. If a header has no '#', firstModel is not replaced, so its
                    // second level entries are added to the previous first level model.
                    String[] seconds = first.split("~");
                    if (seconds != null && seconds.length > 1) {
                        String temp = seconds[0];
                        Log.i(TAG, "second 0 -> " + temp);
                        String[] firstTemp = temp.split("#");
                        if (firstTemp.length > 1) {
                            firstModel = new LFirstModel();
                            firstModel.id = firstTemp[0];
                            firstModel.name = firstTemp[1];
                            firstModel.itemList = new ArrayList<>();
                            list.add(firstModel);
                        }
                        temp = seconds[1];
                        Log.i(TAG, "second 1 -> " + temp);
                        String[] items = temp.split("&");
                        if (items != null && items.length > 0) {
                            for (String s : items) {
                                if (TextUtils.isEmpty(s)) {
                                    continue;
                                }
                                Log.i(TAG, "secondItem -> " + s);
                                String[] subItems = s.split("#");
                                if (subItems.length > 1) {
                                    LSecondModel secondModel = new LSecondModel();
                                    secondModel.id = subItems[0];
                                    secondModel.name = subItems[1];
                                    // 获取数据库数据
                                    List<LanguageDetailItem> dlist = mDB.getDetailItems(languageId + secondModel.id);
                                    if (dlist != null && dlist.size() > 0) {
                                        Log.i(TAG, "dlist -> " + dlist.size());
                                        secondModel.itemList = new ArrayList<>(dlist);
                                    }
                                    if (firstModel != null) {
                                        firstModel.itemList.add(secondModel);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Reads the unpacked text file line by line and classifies each line by the position of its
     * first '#' once spaces are removed. Position 2 or 3 is a first level header, position 4 a
     * second level header, and position 7 a term with source and target text. Headers feed both
     * the tree and the compact string, and terms feed the current second level model and the
     * database. Lines of any other shape are skipped.
     */
    private ArrayList<LFirstModel> decodeContent(String path, LanguageItem item) {
        StringBuilder builder = new StringBuilder();
        File file = new File(path);
        Log.i(TAG, "decodeContent:" + path);
        if (!file.exists()) {
            return null;
        }
        ArrayList<LFirstModel> firstModels = new ArrayList<>();
        ArrayList<LanguageDetailItem> details = new ArrayList<>();
        LFirstModel firstModel = null;
        LSecondModel secondModel = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "utf-8"));
            String tempString;
            while ((tempString = reader.readLine()) != null) {
                if (TextUtils.isEmpty(tempString.trim())) {
                    continue;
                }
                // Spaces are removed only for the position check and for headers, so "01#Fresh
                // Fruit" gives the name "FreshFruit". Terms are split from the raw line and keep
                // their inner spaces.
                String line = tempString.trim().replace(" ", "");
                Log.i(TAG, "tempString org -> " + tempString);
                // 按"#"的位置区分一级、二级目录与词条
                int index = line.indexOf("#");
                // For example, "01#Food" has its '#' at 2, "0101#Fruit" at 4, and a seven-digit
                // term number followed by '#' at 7.
                if (index == 2 || index == 3) {
                    Log.i(TAG, "tempString 2 -> " + tempString);
                    String[] firstTemp = line.split("#");
                    if (firstTemp.length > 1) {
                        firstModel = new LFirstModel();
                        firstModel.id = firstTemp[0];
                        firstModel.name = firstTemp[1];
                        firstModel.itemList = new ArrayList<>();
                        firstModels.add(firstModel);
                    }
                    // The header is added to the compact string even when it has no name part,
                    // keeping the string in step with the file.
                    builder.append("@").append(line).append("~");
                } else if (index == 4) {
                    Log.i(TAG, "tempString 4 -> " + tempString);
                    String[] secondTemp = line.split("#");
                    if (secondTemp.length > 1) {
                        secondModel = new LSecondModel();
                        secondModel.id = secondTemp[0];
                        secondModel.name = secondTemp[1];
                        secondModel.itemList = new ArrayList<>();
                        // A second level header that comes before any first level header goes into
                        // the compact string but not into the tree.
                        if (firstModel != null) {
                            firstModel.itemList.add(secondModel);
                        }
                    }
                    builder.append(line).append("&");
                } else if (index == 7) {
                    Log.i(TAG, "tempString 7 -> " + tempString);
                    String[] itemTemp = tempString.split("#");
                    if (itemTemp.length > 2) {
                        LanguageDetailItem detailItem = new LanguageDetailItem();
                        // The term id is the language id followed by the term number.
                        // parseContent, the bookmark strings and the server termId (the id without
                        // its first two characters) all use this id.
                        detailItem.setId(item.getId() + itemTemp[0].trim());
                        detailItem.setTextSrc(itemTemp[1].trim());
                        detailItem.setTextDes(itemTemp[2].trim());
                        // Audio sits next to the text file and is named after the term number. If
                        // that file is missing, the name with its first '0' removed is tried, for
                        // example 0101001.mp3 and then 101001.mp3. An empty path means the term
                        // has no audio.
                        String audioPath = file.getParent() + "/" + itemTemp[0].trim() + ".mp3";
                        detailItem.setAudioPath("");
                        if (FileUtils.isExist(audioPath)) {
                            detailItem.setAudioPath(audioPath);
                        } else {
                            // 去掉第一个0后再查找音频文件
                            audioPath = file.getParent() + "/" + itemTemp[0].trim().replaceFirst("0", "") + ".mp3";
                            if (FileUtils.isExist(audioPath)) {
                                detailItem.setAudioPath(audioPath);
                            }
                        }
                        Log.i(TAG, "detailItem getAudioPath -> " + detailItem.getAudioPath());
                        if (secondModel != null) {
                            secondModel.itemList.add(detailItem);
                        }
                        details.add(detailItem);
                    }
                }
            }
            // Terms are stored in one batch before the compact string is saved, so a later
            // parseContent can find them.
            if (details.size() > 0) {
                mDB.insertDetailItems(details);
            }
            // Saving the compact string marks the language as decoded, and the item is written
            // back so the string survives a restart.
            item.setContent(builder.toString());
            mDB.updateLanguageItem(item);
            Log.i(TAG, "builder:" + builder.toString());
            return firstModels;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        // Reached only after an IOException. The null makes initLanguageData report failure.
        return null;
    }

    public void addCollect(LanguageDetailItem item) {
        // 没有选择语言，或学习内容，或是学习内容已经收藏，或学习内容为空,不响应操作
        if (mCurLanguage != null && item != null) {
            if (item.getIsCollect() == null || !item.getIsCollect()) {
                // Local state is updated first, and that step also stamps the collect time, which
                // the request below sends as its timestamp.
                addCollectIn(mCurLanguage, item);
                // 联网动作
                if (!TextUtils.isEmpty(SilkRoadApplication.SESSION_ID)) {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("languageId", mCurLanguage.getId());
                        params.put("termId", item.getId().substring(2));
                        params.put("timestamp", item.getCollectTime());
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                    }
                    RequestModel requestModel = new RequestModel(Request.Method.PUT, URL_LANGUAGE_COLLECT);
                    // The term travels in the RequestModel so collectSucceed can mark it as synced
                    // and save it.
                    requestModel.setCollectItem(item);
                    sendRequest(Request.Method.PUT, URL_LANGUAGE_COLLECT, params, requestModel);
                }
            }
        }
    }

    private void addCollectIn(LanguageItem languageItem, LanguageDetailItem item) {
        if (languageItem != null && item != null) {
            if (item.getIsCollect() == null || !item.getIsCollect()) {
                // Marks the term as collected, stamps the current time unless a time is already
                // set, saves the term, then appends its id to the language's collect string. For
                // example, "ab01" becomes "ab01#ab02".
                item.setIsCollect(true);
                // A server time set by collectSucceed before this call is kept rather than
                // overwritten.
                if (TextUtils.isEmpty(item.getCollectTime())) {
                    item.setCollectTime(System.currentTimeMillis() + "");
                }
                mDB.updateLanguageDetail(item);
                if (languageItem != null) {
                    String ids = languageItem.getCollectItems();
                    if (TextUtils.isEmpty(ids)) {
                        languageItem.setCollectItems(item.getId());
                        mDB.updateLanguageItem(languageItem);
                    } else if (!ids.contains(item.getId())) {
                        languageItem.setCollectItems(ids + "#" + item.getId());
                        mDB.updateLanguageItem(languageItem);
                    }
                }
            }
            Log.i(TAG, "addCollectIn:" + item.getId());
            // The cache is built from the database before this item is added, so a first add for a
            // language does not leave a cache holding only this term. Since the collect string was
            // just saved, the fresh list may already hold the term, which is why the contains
            // check follows.
            getCollectInDB(languageItem.getId());
            // 添加本地缓存
            if (mCollectMaps.containsKey(languageItem.getId())) {
                if (!mCollectMaps.get(languageItem.getId()).contains(item)) {
                    mCollectMaps.get(languageItem.getId()).add(item);
                }
            } else {
                ArrayList<LanguageDetailItem> list = new ArrayList<>();
                list.add(item);
                mCollectMaps.put(languageItem.getId(), list);
            }
        }
    }

    public void removeCollect(LanguageDetailItem item) {
        // 没有语言或是未收藏的内容,则不响应操作
        if (mCurLanguage != null && item != null && item.getIsCollect() != null && item.getIsCollect()) {
            item.setIsCollect(false);
            mDB.updateLanguageDetail(item);
            if (mCurLanguage != null) {
                String ids = mCurLanguage.getCollectItems();
                if (!TextUtils.isEmpty(ids) && ids.contains(item.getId())) {
                    // The id is removed by plain text replacement, for example "ab01#ab02" becomes
                    // "#ab02". The empty slot this leaves is skipped by the split-based readers.
                    mCurLanguage.setCollectItems(ids.replace(item.getId(), ""));
                    mDB.updateLanguageItem(mCurLanguage);
                }
            }
            // 更新本地数据
            getCollectInDB(mCurLanguage.getId());
            if (mCollectMaps.containsKey(mCurLanguage.getId())) {
                mCollectMaps.get(mCurLanguage.getId()).remove(item);
            }
            // 联网动作
            if (!TextUtils.isEmpty(SilkRoadApplication.SESSION_ID)) {
                // 设置参数
                RequestParams params = new RequestParams();
                params.put("languageId", mCurLanguage.getId());
                params.put("termId", item.getId().substring(2));
                params.setUseJsonStreamer(true);
                Header[] headers = {new BasicHeader("Version", "1.0"),
                        new BasicHeader("Cookie", "PHPSESSID=" + SilkRoadApplication.SESSION_ID)};
                try {
                    getHttpClient().delete(null, URL_LANGUAGE_COLLECT, headers, params, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            Log.d(TAG, "response:" + response);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            Log.d(TAG, "responseString:" + responseString);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 查找模块匹配的词组
     *
     * @param text
     * @return
     */
    public boolean findSearchText(final String text, final IRequestListener listener) {
        boolean result = false;
        // Returns true when a search has started. Results reach the listener on the main thread
        // through onPostExecute, always reported as success and possibly empty.
        if (mCurLanguage != null && listener != null && !TextUtils.isEmpty(text)) {
            new AsyncTask<Void, Void, ArrayList<LanguageDetailItem>>() {
                @Override
                protected ArrayList<LanguageDetailItem> doInBackground(Void... voids) {
                    ArrayList<LanguageDetailItem> list = new ArrayList<>();
                    ArrayList<LFirstModel> fList = getFirstModels(mCurLanguage.getId());
                    if (fList != null && fList.size() > 0) {
                        for (int i = 0; i < fList.size(); i++) {
                            LFirstModel fModel = fList.get(i);
                            ArrayList<LSecondModel> sList = fModel.itemList;
                            if (sList != null && sList.size() > 0) {
                                for (int j = 0; j < sList.size(); j++) {
                                    ArrayList<LanguageDetailItem> items = sList.get(j).itemList;
                                    if (items != null && items.size() > 0) {
                                        for (int k = 0; k < items.size(); k++) {
                                            // Case-sensitive substring match on source text, run
                                            // over the cached tree of the current language only.
                                            // Nothing is found before initLanguageData has filled
                                            // that tree.
                                            if (items.get(k).getTextSrc().contains(text)) {
                                                list.add(items.get(k));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return list;
                }

                @Override
                protected void onPostExecute(ArrayList<LanguageDetailItem> items) {
                    if (listener != null) {
                        listener.onResult(true, items);
                    }
                }
            }.execute();
            result = true;
        }
        return result;
    }

    /**
     * 获取已经下载的语言列表
     */
    public void getDownloadLangList(Context context, IRequestListener listener) {
        // Reports success with null when no languages are loaded, and success with an empty list
        // when none of them is downloaded.
        getLanguageInDB();
        ArrayList<LanguageItem> list = null;
        if (mLanguageList == null || mLanguageList.size() == 0) {
            listener.onResult(true, list);
        } else {
            list = new ArrayList<>();
            for (int i = 0; i < mLanguageList.size(); i++) {
                if (mLanguageList.get(i).getIsDownloaded()) {
                    list.add(mLanguageList.get(i));
                }
            }
            listener.onResult(true, list);
        }
    }

    /**
     * 终止下载
     *
     * @param languageId
     */
    public void stopDowload(String languageId) {
        // Stops the task and forgets it. Unlike stopDowloadAll, the item's download state is left
        // as it is.
        if (mDownloadMap.containsKey(languageId)) {
            mDownloadMap.get(languageId).stopDownload();
            mDownloadMap.remove(languageId);
        }
    }

    /**
     * 终止全部下载
     */
    public void stopDowloadAll() {
        // Each running task is stopped and its language marked DOWNLOAD_STOP, then the whole list
        // is saved in one batch and the task map cleared.
        if (mDownloadMap.size() > 0) {
            Iterator<String> keys = mDownloadMap.keySet().iterator();
            while (keys.hasNext()) {
                String languageId = keys.next();
                (mDownloadMap.get(languageId)).stopDownload();
                LanguageItem temp = new LanguageItem(languageId);
                if (mLanguageList != null && mLanguageList.contains(temp)) {
                    mLanguageList.get(mLanguageList.indexOf(temp)).setDownloadState(DOWNLOAD_STOP);
                }
            }
            mDownloadMap.clear();
            mDB.insertLanguageItems(mLanguageList);
        }
    }

    /**
     * 重置下载
     */
    public void resetDowloadAll() {
        // Takes a snapshot of the ids of running downloads without stopping them, so needResume
        // can tell later which languages were active.
        mDownloadIds.clear();
        if (mDownloadMap.size() > 0) {
            Iterator<String> keys = mDownloadMap.keySet().iterator();
            while (keys.hasNext()) {
                String languageId = keys.next();
                mDownloadIds.add(languageId);
            }
        }
    }

    /**
     * Returns true once for each captured id. The id is removed as it is checked, so a second call
     * for the same language returns false.
     */
    public boolean needResume(String languageId) {
        synchronized (mDownloadIds) {
            boolean needResume = mDownloadIds.contains(languageId);
            mDownloadIds.remove(languageId);
            return needResume;
        }
    }

    /**
     * A DownloadTask is built only to query the file size for the same URL and cache path a real
     * download would use. It is neither started nor registered in mDownloadMap.
     */
    public int getFileSize(Context context, LanguageItem item) {
        String url = item.getDownloadUrl();
        String name = url.substring(url.lastIndexOf("/") + 1);
        String path = FileUtils.getCachePath(context) + "/" + name;
        DownloadTask task = new DownloadTask(url, path);
        return task.getFileSize();
    }

    public boolean downloadLanguage(Context context, final LanguageListAdapter.ViewHolder holder, final LanguageItem item) {
        // Returns false only when the URL is empty.
        boolean result = false;
        String url = item.getDownloadUrl();
        if (!TextUtils.isEmpty(url)) {
            // For a language that is already downloading, the running task continues, and only its
            // listener is pointed at the new row, so a recycled list row shows the live progress.
            if (mDownloadMap.containsKey(item.getId())) {
                DownloadTask task = mDownloadMap.get(item.getId());
                ((MyDownloadListener) task.getListener()).setHolder(holder);
                result = true;
            } else {
                String name = url.substring(url.lastIndexOf("/") + 1);
                String path = FileUtils.getCachePath(context) + "/" + name;
                Log.d("", "downloadPath -> " + path);
                DownloadTask task = new DownloadTask(url, path);
                MyDownloadListener listener = new MyDownloadListener(item);
                listener.setHolder(holder);
                task.setListener(listener);
                task.start();
                // The task is registered under the language id, which is the key stopDowload and
                // the listener's completion step use.
                mDownloadMap.put(item.getId(), task);
                // The state is changed in memory only here. MyDownloadListener saves the item as
                // progress arrives.
                item.setDownloadState(DOWNLOAD_START);
                if (holder != null) {
                    holder.mDownLayout.setVisibility(View.VISIBLE);
                    holder.mDownLayout.setProgress(ModelUtils.getProgress(item));
                }
                result = true;
            }
        }
        return result;
    }

    public void getCollectLangList(Context context, final IRequestListener listener) {
        // Sends one small bookmark request per downloaded language and reports the languages whose
        // answer carried data once every request has answered. collectSucceed and collectFail fall
        // back to locally stored bookmarks, so a language can still count while offline.
        if (listener == null) {
            return;
        }
        getLanguageInDB();
        if (mLanguageList == null || mLanguageList.size() == 0) {
            listener.onResult(false, null);
        } else {
            Log.i(TAG, "mLanguageList:" + mLanguageList.size());
            ArrayList<LanguageItem> languages = new ArrayList<>();
            for (int i = 0; i < mLanguageList.size(); i++) {
                LanguageItem item = mLanguageList.get(i);
                if (item.getIsDownloaded()) {
                    languages.add(item);
                }
            }
            Log.i(TAG, "downList:" + languages.size());
            if (languages.size() == 0) {
                listener.onResult(false, null);
            } else {
                // For example, three downloaded languages give totalRequest 3, and the listener
                // fires when the third answer arrives, in whatever order the answers come.
                final int totalRequest = languages.size();
                final ArrayList<LanguageItem> collectList = new ArrayList<>();
                for (int i = 0; i < languages.size(); i++) {
                    final LanguageItem itemR = languages.get(i);
                    mRequestNum = 0;
                    getCollectListIn(itemR.getId(), new IRequestListener() {
                        @Override
                        public void onResult(boolean success, Object data) {
                            // Only a success carrying non-null data counts. A fallback failure
                            // passes the errorCode as data, but its success flag is false.
                            if (success && data != null) {
                                collectList.add(itemR);
                            }
                            mRequestNum++;
                            Log.i(TAG, "onResult:" + mRequestNum + "," + itemR.getName());
                            Log.i(TAG, "onResult:" + collectList.size());
                            if (mRequestNum == totalRequest) {
                                listener.onResult(true, collectList);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * POSTs with count 4 and the current time. getListIn stays unset, so collectSucceed passes the
     * parsed server terms straight to the listener without merging them into local bookmarks.
     */
    private void getCollectListIn(String languageId, final IRequestListener listener) {
        if (listener == null || TextUtils.isEmpty(languageId)) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("languageId", languageId);
            params.put("count", "4");
            params.put("time", System.currentTimeMillis() + "");
            params.put("update", "0");
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        RequestModel model = new RequestModel(Request.Method.POST, URL_LANGUAGE_COLLECT);
        // Language id and listener ride in the RequestModel, since the shared callbacks have no
        // other way to know where to deliver the answer.
        model.setLanguageId(languageId);
        model.setListener(listener);
        sendRequest(Request.Method.POST, URL_LANGUAGE_COLLECT, params, model);
    }

    /**
     * 获取本地缓存数据
     *
     * @param languageId
     * @return
     */
    private boolean getCollectInDB(String languageId) {
        // Builds the cache for a language once, from its '#'-joined collect ids, skipping empty
        // slots and ids with no stored term. Once a list is cached, even an empty one, the
        // database is not read again for that language. Returns true when the cached list holds at
        // least one term.
        boolean result = false;
        if (!mCollectMaps.containsKey(languageId)) {
            ArrayList<LanguageDetailItem> list = new ArrayList<>();
            // The language must be present in mLanguageList, since its collect string is read from
            // the item found there.
            LanguageItem item = getLanguageItem(languageId);
            String ids = item.getCollectItems();
            if (!TextUtils.isEmpty(ids)) {
                String[] tmp = ids.split("#");
                if (tmp != null && tmp.length > 0) {
                    for (String s : tmp) {
                        if (TextUtils.isEmpty(s)) {
                            continue;
                        }
                        LanguageDetailItem itemD = mDB.getDetailItem(s);
                        if (itemD != null) {
                            result = true;
                            list.add(itemD);
                        }
                    }
                }
            }
            mCollectMaps.put(languageId, list);
        } else {
            if (mCollectMaps.get(languageId).size() > 0) {
                result = true;
            }
        }
        Log.i(TAG, "getCollectInDB:" + result);
        return result;
    }

    /**
     * 获取收藏列表
     *
     * @param languageId
     */
    public void getCollectList(final String languageId, final IRequestListener listener) {
        // Same POST as getCollectListIn, but with count 100 and getListIn set, so collectSucceed
        // merges server bookmarks into local state and answers with the full local cache.
        if (listener == null || TextUtils.isEmpty(languageId)) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("languageId", languageId);
            params.put("count", "100");
            params.put("time", System.currentTimeMillis() + "");
            params.put("update", "0");
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        RequestModel model = new RequestModel(Request.Method.POST, URL_LANGUAGE_COLLECT);
        model.setLanguageId(languageId);
        model.setListener(listener);
        model.setGetListIn(true);
        sendRequest(Request.Method.POST, URL_LANGUAGE_COLLECT, params, model);
    }

    // 清除收藏内容
    public void deleteCollect(final LanguageItem item) {
        if (item == null) {
            return;
        }
        // The list's own instance is updated below, because item may be a different object that is
        // merely equal to it.
        int index = mLanguageList.indexOf(item);
        // 清除本地缓存数据
        getCollectInDB(item.getId());
        ArrayList<LanguageDetailItem> contains = mCollectMaps.get(item.getId());
        if (contains != null && contains.size() > 0) {
            for (int i = 0; i < contains.size(); i++) {
                contains.get(i).setIsCollect(false);
            }
            mDB.insertDetailItems(contains);
        }
        // An empty list is cached rather than the entry being removed, so getCollectInDB does not
        // rebuild the cache from the database.
        mCollectMaps.put(item.getId(), new ArrayList<LanguageDetailItem>());
        // 更新数据库
        LanguageItem itemR = mLanguageList.get(index);
        itemR.setCollectItems("");
        mDB.updateLanguageItem(itemR);
        // 联网数据服务器
        if (!TextUtils.isEmpty(SilkRoadApplication.SESSION_ID)) {
            // 设置参数
            RequestParams params = new RequestParams();
            // With no termId, the DELETE asks the server to clear every bookmark of this language.
            // The response is only logged.
            params.put("languageId", item.getId());
            params.setUseJsonStreamer(true);
            Log.d(TAG, "deleteCollect:" + params);
            Header[] headers = {new BasicHeader("Version", "1.0"),
                    new BasicHeader("Cookie", "PHPSESSID=" + SilkRoadApplication.SESSION_ID)};
            try {
                getHttpClient().delete(null, URL_LANGUAGE_COLLECT, headers, params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.d(TAG, "response:" + response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Log.d(TAG, "responseString:" + responseString);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 清除已经下载的语言内容
     *
     * @param item
     */
    public void deleteDownload(final LanguageItem item) {
        if (item == null) {
            return;
        }
        // The reset is applied to the list's own instance, found through equality with item.
        int index = mLanguageList.indexOf(item);
        // 更新数据库
        final LanguageItem inItem = mLanguageList.get(index);
        inItem.setIsDownloaded(false);
        inItem.setDownloadState(NOT_DOWNLOAD);
        inItem.setDownloadSize(0);
        // Empty content makes the next initLanguageData unzip and decode again instead of parsing
        // a compact string.
        inItem.setContent("");
        // The database write and the archive deletion run on a background thread, while the
        // in-memory reset above is visible at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mDB.updateLanguageItem(inItem);
                File file = getDownloadPath(item);
                if (file != null) {
                    file.delete();
                }
            }
        }).start();
    }

    /**
     * 发送请求
     */
    private void sendRequest(int method, String url, JSONObject params, RequestModel requestModel) {
        // Queues a Volley JSON request tagged with TAG. The same RequestModel goes to both the
        // success and the error listener.
        Log.d(TAG, "sendRequest:" + params);
        JsonObjectRequest request = new JsonObjectRequest(method, url, params, collectSucceed(requestModel), collectFail(requestModel)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Cookie", "PHPSESSID=" + SilkRoadApplication.SESSION_ID);
                headers.put("Version", "1.0");
                return headers;
            }
        };
        RequestManager.getInstance(SilkRoadApplication.getApplication().getApplicationContext()).addToRequestQueue(request, TAG);
    }

    /**
     * 请求联网收藏成功
     *
     * @return
     */
    private Response.Listener<JSONObject> collectSucceed(final RequestModel requestModel) {
        // One listener serves add requests and bookmark fetches, told apart through the
        // RequestModel. A null model means there is nowhere to deliver the answer, so the response
        // is only logged.
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "add collect response:" + response);
                if (requestModel == null) {
                    return;
                }
                // A missing errorCode reads as -1 and takes the non-200 branch.
                int errorCode = response.optInt("errorCode", -1);
                if (errorCode == 200) {
                    if (requestModel.isAddCollect()) {
                        // A successful add marks the term as synced and saves it, so
                        // sendUnsyncData skips it from then on.
                        requestModel.getCollectItem().setIsSyncServer(true);
                        mDB.updateLanguageDetail(requestModel.getCollectItem());
                    } else if (requestModel.isGetCollect()) {
                        ArrayList<LanguageDetailItem> list = ModelUtils.parseCollectItem(response, requestModel.getLanguageId());
                        if (requestModel.getListener() != null) {
                            // 更新本地内容
                            if (list.size() > 0) {
                                // 更新时间
                                if (requestModel.isGetListIn()) {
                                    for (int i = 0; i < list.size(); i++) {
                                        // Server terms with no row in the local database are
                                        // skipped.
                                        LanguageDetailItem itemR = mDB.getDetailItem(list.get(i).getId());
                                        if (itemR != null) {
                                            // The server time is set first so addCollectIn keeps
                                            // it. For a term that is already collected,
                                            // addCollectIn skips its save, so the new time stays
                                            // in memory only.
                                            itemR.setCollectTime(list.get(i).getCollectTime());
                                            addCollectIn(getLanguageItem(requestModel.getLanguageId()), itemR);
                                        }
                                    }
                                    requestModel.getListener().onResult(true, mCollectMaps.get(requestModel.getLanguageId()));
                                } else {
                                    requestModel.getListener().onResult(true, list);
                                }
                            } else if (getCollectInDB(requestModel.getLanguageId())) {
                                requestModel.getListener().onResult(true, mCollectMaps.get(requestModel.getLanguageId()));
                            } else {
                                requestModel.getListener().onResult(false, errorCode);
                            }
                        }
                    }
                } else if (requestModel.isGetCollect() && requestModel.getListener() != null) {
                    // Any errorCode other than 200 on a fetch also falls back to local bookmarks.
                    if (getCollectInDB(requestModel.getLanguageId())) {
                        requestModel.getListener().onResult(true, mCollectMaps.get(requestModel.getLanguageId()));
                    } else {
                        requestModel.getListener().onResult(false, errorCode);
                    }
                }
            }
        };
    }

    /**
     * On a network or HTTP error, an add leaves the term unsynced for sendUnsyncData. A fetch
     * falls back to local bookmarks and otherwise reports failure with null.
     */
    private Response.ErrorListener collectFail(final RequestModel requestModel) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "add collect error:" + error);
                if (requestModel.isGetCollect() && requestModel.getListener() != null) {
                    if (getCollectInDB(requestModel.getLanguageId())) {
                        requestModel.getListener().onResult(true, mCollectMaps.get(requestModel.getLanguageId()));
                    } else {
                        requestModel.getListener().onResult(false, null);
                    }
                }
            }
        };
    }

    /**
     * 发送未同步到服务器数据
     */
    public void sendUnsyncData() {
        // Sends a PUT again for every collected term whose sync flag is not set, across all
        // languages, using the same parameters as addCollect. collectSucceed sets the flag when
        // the server accepts the term.
        if (TextUtils.isEmpty(SilkRoadApplication.SESSION_ID)) {
            return;
        }
        // 发送方式同添加收藏一致
        getLanguageInDB();
        if (mLanguageList != null && mLanguageList.size() != 0) {
            try {
                for (int i = 0; i < mLanguageList.size(); i++) {
                    final LanguageItem item = mLanguageList.get(i);
                    if (item == null) {
                        continue;
                    }
                    ArrayList<LanguageDetailItem> unsyncedItems = new ArrayList<>();
                    String ids = item.getCollectItems();
                    if (!TextUtils.isEmpty(ids)) {
                        String[] temps = ids.split("#");
                        if (temps != null && temps.length > 0) {
                            for (String s : temps) {
                                if (TextUtils.isEmpty(s)) {
                                    continue;
                                }
                                LanguageDetailItem itemD = mDB.getDetailItem(s);
                                // A null sync flag counts as unsynced.
                                if (itemD != null && (itemD.getIsSyncServer() == null || !itemD.getIsSyncServer())) {
                                    unsyncedItems.add(itemD);
                                }
                            }
                        }
                        if (unsyncedItems.size() > 0) {
                            for (int j = 0; j < unsyncedItems.size(); j++) {
                                // The session id is checked again before each send, and the whole
                                // pass ends if it has been cleared.
                                if (TextUtils.isEmpty(SilkRoadApplication.SESSION_ID)) {
                                    return;
                                }
                                LanguageDetailItem itemR = unsyncedItems.get(j);
                                // 联网动作
                                JSONObject params = new JSONObject();
                                try {
                                    params.put("languageId", item.getId());
                                    params.put("termId", itemR.getId().substring(2));
                                    params.put("timestamp", itemR.getCollectTime());
                                } catch (JSONException e) {
                                    Log.e(TAG, e.getMessage());
                                }
                                RequestModel requestModel = new RequestModel(Request.Method.PUT, URL_LANGUAGE_COLLECT);
                                requestModel.setCollectItem(itemR);
                                sendRequest(Request.Method.PUT, URL_LANGUAGE_COLLECT, params, requestModel);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Listener for one download, holding the language item and the list row currently showing it.
     * Row updates are posted to the row's views rather than made directly, since the callbacks
     * come from the download task.
     */
    private class MyDownloadListener implements DownloadTask.DownloadListener {

        private LanguageItem mItem;
        private LanguageListAdapter.ViewHolder mHolder;

        public MyDownloadListener(LanguageItem item) {
            mItem = item;
        }

        public void setHolder(LanguageListAdapter.ViewHolder holder) {
            Log.d(TAG, "setHolder mItem:" + mItem.getId());
            Log.d(TAG, "setHolder holder:" + holder + "," + holder.mCurItem.getId());
            // Keeps the existing row while it still shows this item, so an already bound row is
            // not swapped out. Otherwise the new row is taken.
            if (mHolder != null && TextUtils.equals(mItem.getId(), mHolder.mCurItem.getId())) {
                Log.d(TAG, "setHolder mHolder:" + mHolder + "," + mHolder.mCurItem.getId());
                return;
            }
            mHolder = holder;
        }

        @Override
        public void onDownloadProgress(final int downloadedSize, final int fileSize) {
            Log.d(TAG, "onDownloadProgress:" + mHolder + "," + mItem.getId());
            // All of the work below, including the completion handling and the database save, runs
            // only while a row is attached.
            if (mHolder != null) {
                // Integer percentage, for example 512 bytes of 2048 gives 25. It is computed on
                // the calling thread and applied to the row through post.
                final int progress = downloadedSize * 100 / fileSize;
                mHolder.mDownLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mHolder.mDownLayout.setProgress(progress);
                        if (downloadedSize == fileSize) {
                            mHolder.mDownLayout.showFinishIcon();
                        }
                    }
                });
                mItem.setDownloadSize(downloadedSize);
                // Completion means the downloaded size equals the file size. The item is marked
                // downloaded, decoding starts in the background, and the task leaves mDownloadMap
                // so a later download can start a new task.
                if (downloadedSize == fileSize) {
                    mItem.setIsDownloaded(true);
                    mItem.setDownloadState(DOWNLOAD_FINISH);
                    initLanguageData(mItem, new IRequestListener() {
                        @Override
                        public void onResult(boolean success, Object data) {
                            Log.d(TAG, "finish decode after download: " + success);
                        }
                    });
                    mDownloadMap.remove(mItem.getId());
                }
                // Saved on every progress call, so after a restart the item still has its last
                // size and state.
                mDB.updateLanguageItem(mItem);
            }
        }

        @Override
        public void onDownloadFileSize(final int fileSize) {
            // The size reported for the download replaces the catalog size and is saved before the
            // row's size text is updated.
            mItem.setFileSize(fileSize);
            mDB.updateLanguageItem(mItem);
            mHolder.mSizeView.post(new Runnable() {
                @Override
                public void run() {
                    mHolder.mSizeView.setText(DownloadTask.parseLength(fileSize) + "M");
                }
            });
        }
    }

}
