/*
 * Static helpers that turn download counters into a percentage and turn the server's
 * collected-term JSON into lists of local items. Both parsers expect an object holding a data
 * object whose count is positive and whose terms array is non-empty. Anything else, including a
 * null response, yields an empty list rather than null.
 */
package cn.talvizo.silkroad.translation.tool;

import android.text.TextUtils;
import android.util.Log;

import cn.talvizo.silkroad.cache.ImageCache;
import cn.talvizo.silkroad.db.LanguageDetailItem;
import cn.talvizo.silkroad.db.LanguageItem;
import cn.talvizo.silkroad.db.LanguageOnlineItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModelUtils {

    public static int getProgress(LanguageItem item) {
        int progress = 0;
        if (item != null && item.getDownloadSize() != null
                && item.getFileSize() != null && item.getFileSize() != 0) {
            // Integer percentage rounded down: 512 of 2048 bytes gives 25. A null item, a null
            // counter or a zero size gives 0.
            progress = item.getDownloadSize() * 100 / item.getFileSize();
        }
        return progress;
    }

    //LanguageDetailItem
    public static ArrayList<LanguageDetailItem> parseCollectItem(JSONObject response, String languageId) {
        ArrayList<LanguageDetailItem> itemList = new ArrayList<>();
        if (response != null) {
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                int count = data.optInt("count", 0);
                if (count > 0) {
                    JSONArray array = data.optJSONArray("terms");
                    if (array != null && array.length() > 0) {
                        JSONObject temp;
                        for (int index = 0; index < array.length(); index++) {
                            temp = array.optJSONObject(index);
                            LanguageDetailItem detailItem = new LanguageDetailItem();
                            String markTime = temp.optString("markTime");
                            detailItem.setCollectTime(markTime);
                            String id = temp.optString("termId");
                            String languageTemp = temp.optString("languageId");
                            // Terms of any other language are skipped. optString returns an empty
                            // string for a missing key, so a null languageId matches no term.
                            if (TextUtils.equals(languageId,languageTemp)) {
                                // Ids are normalised: longer than seven characters keeps the last
                                // seven, six or seven are kept whole, and shorter ones are
                                // dropped. Example: termId "abc1234567" with languageId "en" gives
                                // id "en1234567".
                                if (id.length() > 7) {
                                    id = id.substring(id.length() - 7);
                                } else if (id.length() < 6) {
                                    continue;
                                }
                                Log.d("id", "termId:" + id);
                                detailItem.setId(languageId + id);
                                // Duplicates are filtered with the item's equals, so a repeated
                                // term is kept once, at its first position.
                                if (!itemList.contains(detailItem)) {
                                    itemList.add(detailItem);
                                }
                            }
                        }
                    }
                }
            }
        }
        return itemList;
    }

    //LanguageOnlineItem
    public static ArrayList<LanguageOnlineItem> parseOnLineItem(JSONObject response) {
        ArrayList<LanguageOnlineItem> itemList = new ArrayList<>();
        if (response != null) {
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                int count = data.optInt("count", 0);
                if (count > 0) {
                    JSONArray array = data.optJSONArray("terms");
                    if (array != null && array.length() > 0) {
                        JSONObject temp;
                        for (int index = 0; index < array.length(); index++) {
                            temp = array.optJSONObject(index);
                            LanguageOnlineItem onlineItem = new LanguageOnlineItem();
                            onlineItem.setDesCode(temp.optString("destCode"));
                            onlineItem.setTextSrc(temp.optString("srcPhrase"));
                            onlineItem.setTextDes(temp.optString("destPhrase"));
                            onlineItem.setCollectTime(temp.optString("timestamp"));
                            // Items built from the server response are flagged as already synced.
                            onlineItem.setIsSyncServer(true);
                            onlineItem.setTermId( temp.optString("_id"));
                            onlineItem.setCollectTime(temp.optString("timestamp"));
                            // The key is a disk-cache hash of the source text plus the target
                            // text, so two terms with the same texts share one key whatever their
                            // ids.
                            String key = ImageCache.hashKeyForDisk(onlineItem.getTextSrc() + onlineItem.getTextDes());
                            onlineItem.setKey(key);
                            // Unlike parseCollectItem there is no language filter here. Every term
                            // in the array is considered and deduplicated through the item's
                            // equals.
                            if (!itemList.contains(onlineItem)) {
                                itemList.add(onlineItem);
                            }
                        }
                    }
                }
            }
        }
        return itemList;
    }
}
