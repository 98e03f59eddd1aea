/*
 * Parses a category list response: the "errorCode" and "errorMessage" strings, plus the category
 * objects under "data", each turned into a PagerCategory. Both constructors go through
 * constructObject. The String constructor throws JSONException when the text is not a JSON object.
 */
package cn.talvizo.silkroad.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryList implements Serializable {

    private static final long serialVersionUID = -7953478320783732199L;
    
    private String responseCode;
    
    private String responseMsg;
    
    private ArrayList<PagerCategory> categories = new ArrayList<PagerCategory>();
    
    public CategoryList(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        constructObject(o);
    }
    
    public CategoryList(JSONObject json) {
        constructObject(json);
    }
    
    /**
     * Public and appending: a second call adds more categories to the existing list instead of
     * replacing it. Missing codes give empty strings, a missing "data" object leaves the list
     * unchanged, and array entries that are not objects are skipped.
     */
    public void constructObject(JSONObject json) {
        this.responseCode = json.optString("errorCode");
        this.responseMsg = json.optString("errorMessage");
        
        JSONObject resultObject = json.optJSONObject("data");
        if (resultObject != null) {
            // "categories" missing or not an array gives no categories.
            JSONArray array = resultObject.optJSONArray("categories");
            PagerCategory category;
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o != null) {
                    category = new PagerCategory(o);
                    categories.add(category);
                }
            }
        }
    }

    public String getResponseMsg() {
        return responseMsg;
    }

    public void setResponseMsg(String responseMsg) {
        this.responseMsg = responseMsg;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public ArrayList<PagerCategory> getCategories() {
        return categories;
    }

    /**
     * Stores the given list itself, so a later constructObject call appends to it.
     */
    public void setCategories(ArrayList<PagerCategory> categories) {
        this.categories = categories;
    }
}
