/*
 * Holds three string lists of an article's images, read from JSON: thumbnail URLs, original URLs
 * and image titles. The general parser copies the "thumbnail", "image" and "title" arrays one
 * element at a time. The deal parser adds a single thumbnail from "s_image_url" and a single
 * original from "image_url", and no title. Nothing ties the lists' lengths together, so callers
 * matching them by index must check each size.
 */
package cn.talvizo.silkroad.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleImage implements Serializable {
    private static final long serialVersionUID = 5400051470084600688L;
    /**
     * Thumbnail url list.
     */
    private ArrayList<String> thumbnailUrlList = new ArrayList<String>();
    /**
     * Original url list.
     */
    private ArrayList<String> originalUrlList = new ArrayList<String>();
    
    /**
     * Filled only by the general parser. It stays empty for deal data and has no setter.
     */
    private ArrayList<String> imgTitleList = new ArrayList<String>();

    public ArticleImage() {
    }

    public ArticleImage(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        constructJson(o);
    }
    
    public ArticleImage(JSONObject json) {
        constructJson(json);
    }
    
    public ArticleImage(JSONObject json, boolean dealData) {
        constructJson(json, dealData);
    }
    
    /**
     * An absent or non-array key leaves that list empty. An element whose getString fails is
     * logged and skipped, so later elements move down one index.
     */
    private void constructJson(JSONObject json) {
        JSONArray thumbnailUrlStr = json.optJSONArray("thumbnail");
        JSONArray originalUrlStr = json.optJSONArray("image");
        JSONArray imgTitleStr = json.optJSONArray("title");

        if (thumbnailUrlStr != null && thumbnailUrlStr.length() > 0) {
            for (int i = 0; i < thumbnailUrlStr.length(); i++){
                try {
                    String imageUrl = thumbnailUrlStr.getString(i);
                    thumbnailUrlList.add(imageUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (originalUrlStr != null && originalUrlStr.length() > 0) {
            for (int i = 0; i < originalUrlStr.length(); i++){
                try {
                    String imageUrl = originalUrlStr.getString(i);
                    originalUrlList.add(imageUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (imgTitleStr != null && imgTitleStr.length() > 0) {
            for (int i = 0; i < imgTitleStr.length(); i++){
                try {
                    String imgTitle = imgTitleStr.getString(i);
                    imgTitleList.add(imgTitle);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Adds exactly one entry to each URL list; a missing key adds an empty string rather than
     * nothing.
     */
    private void constructJson(JSONObject json, boolean dealData) {
        this.thumbnailUrlList.add(json.optString("s_image_url"));
        this.originalUrlList.add(json.optString("image_url"));
    }
    
    public ArrayList<String> getThumbnailUrlList() {
        return thumbnailUrlList;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show here.
     */
    public void setThumbnailUrlList(ArrayList<String> thumbnailUrlList) {
        this.thumbnailUrlList = thumbnailUrlList;
    }

    public ArrayList<String> getOriginalUrlList() {
        return originalUrlList;
    }

    public void setOriginalUrlList(ArrayList<String> originalUrlList) {
        this.originalUrlList = originalUrlList;
    }

    public ArrayList<String> getImgTitleList() {
        return imgTitleList;
    }

}
