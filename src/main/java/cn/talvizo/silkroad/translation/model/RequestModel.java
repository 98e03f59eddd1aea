/*
 * Describes one request by its HTTP method and URL, plus optional payload fields that a caller
 * fills in through setters. The is... predicates sort the request into add, delete or fetch, for
 * either a collected term or an online collected translation. Each one matches the Volley method
 * constant, compares the URL against a LanguageController constant and requires the field that
 * operation needs. A model that matches none of them, such as a PUT to the collect URL with no
 * collectItem set, answers false to all six.
 */
package cn.talvizo.silkroad.translation.model;

import android.text.TextUtils;

import cn.talvizo.silkroad.db.LanguageDetailItem;
import cn.talvizo.silkroad.db.LanguageOnlineItem;
import cn.talvizo.silkroad.translation.IRequestListener;
import cn.talvizo.silkroad.translation.LanguageController;

import com.android.volley.Request;

public class RequestModel {

    private String url;
    private int method;
    private boolean getListIn = false;
    private String languageId;
    private LanguageDetailItem collectItem;
    private String termId;
    private LanguageOnlineItem onlineItem;
    private IRequestListener listener;

    /**
     * The method is one of Volley's Request.Method constants. The URL is matched by exact string
     * equality, so a URL with appended query parameters matches no predicate.
     */
    public RequestModel(int method, String url) {
        this.method = method;
        this.url = url;
    }

    public String getLanguageId() {
        return languageId;
    }

    public void setLanguageId(String languageId) {
        this.languageId = languageId;
    }

    public LanguageDetailItem getCollectItem() {
        return collectItem;
    }

    public void setCollectItem(LanguageDetailItem collectItem) {
        this.collectItem = collectItem;
    }

    public LanguageOnlineItem getOnlineItem() {
        return onlineItem;
    }

    public void setOnlineItem(LanguageOnlineItem onlineItem) {
        this.onlineItem = onlineItem;
    }

    public String getTermId() {
        return termId;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public boolean isGetListIn() {
        return getListIn;
    }

    public void setGetListIn(boolean getListIn) {
        this.getListIn = getListIn;
    }


    public IRequestListener getListener() {
        return listener;
    }

    public void setListener(IRequestListener listener) {
        this.listener = listener;
    }


    public boolean isAddCollect() {
        return method == Request.Method.PUT
                && TextUtils.equals(url, LanguageController.URL_LANGUAGE_COLLECT) && collectItem != null;
    }

    /**
     * Delete checks need only termId, so the same termId field serves both the detail delete and
     * the online delete, and only the URL tells them apart.
     */
    public boolean isDelCollect() {
        return method == Request.Method.DELETE
                && TextUtils.equals(url, LanguageController.URL_LANGUAGE_COLLECT) && termId != null;
    }

    /**
     * Fetch is modelled as a POST and needs a listener to deliver its results; languageId is not
     * checked here.
     */
    public boolean isGetCollect() {
        return method == Request.Method.POST
                && TextUtils.equals(url, LanguageController.URL_LANGUAGE_COLLECT) && listener != null;
    }

    public boolean isAddOnLineCollect() {
        return method == Request.Method.PUT
                && TextUtils.equals(url, LanguageController.URL_LANGUAGE_COLLECT_ONLINE) && onlineItem != null;
    }

    public boolean isDelOnLineCollect() {
        return method == Request.Method.DELETE
                && TextUtils.equals(url, LanguageController.URL_LANGUAGE_COLLECT_ONLINE) && termId != null;
    }

    public boolean isGetOnLineCollect() {
        return method == Request.Method.POST
                && TextUtils.equals(url, LanguageController.URL_LANGUAGE_COLLECT_ONLINE) && listener != null;
    }
}
