/*
 * Reads an article's image titles and URLs from the "title" and "image" arrays of a JSON object
 * into two lists, which Article.getImageShowList pairs by index. Each array is copied element by
 * element. A missing key leaves its list empty, and an element whose getString fails is logged and
 * skipped.
 */
package cn.talvizo.silkroad.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JourneyImage implements Serializable {
    private static final long serialVersionUID = 5400051470084600688L;
    /**
     * Image title list.
     */
    private ArrayList<String> title = new ArrayList<String>();
    
    /**
     * Image URLs. Nothing keeps this list's length equal to the title list's, so readers must
     * check both sizes.
     */
    private ArrayList<String> image = new ArrayList<String>();

    public JourneyImage(JSONObject json) {
        constructJson(json);
    }
    
    /**
     * Appends to the field lists, so it relies on being called once on freshly created lists, as
     * the constructor does.
     */
    private void constructJson(JSONObject json) {
        JSONArray titleArray = json.optJSONArray("title");
        JSONArray imageArray = json.optJSONArray("image");

        if (titleArray != null && titleArray.length() > 0) {
            for (int i = 0; i < titleArray.length(); i++){
                try {
                    String imageTitle = titleArray.getString(i);
                    title.add(imageTitle);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (imageArray != null && imageArray.length() > 0) {
            for (int i = 0; i < imageArray.length(); i++){
                try {
                    String imageUrl = imageArray.getString(i);
                    image.add(imageUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public ArrayList<String> getImage() {
        return image;
    }

    /**
     * Stores the caller's list itself; passing null makes Article.getImageShowList return null.
     */
    public void setImage(ArrayList<String> image) {
        this.image = image;
    }

    public ArrayList<String> getTitle() {
        return title;
    }

    /**
     * If null is passed, Article.getImageShowList still works and gives every image an empty
     * title.
     */
    public void setTitle(ArrayList<String> title) {
        this.title = title;
    }
}
