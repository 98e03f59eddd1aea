/*
 * Holds a first-level grouping: an id, a display name and a list of LSecondModel entries. Two
 * instances are equal when their id strings match, and two null ids also count as equal.
 */
package cn.talvizo.silkroad.translation.model;

import android.text.TextUtils;

import java.util.ArrayList;

public class LFirstModel {

    public String id;
    public String name;
    public ArrayList<LSecondModel> itemList;


    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && o instanceof LFirstModel) {
            LFirstModel secondModel = (LFirstModel) o;
            result = TextUtils.equals(id, secondModel.id);
        }
        return result;
    }

}
