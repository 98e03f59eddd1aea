/*
 * Holds a second-level grouping of LanguageDetailItem entries under an id and a name. Equality
 * compares only the id through TextUtils.equals, so name and items are ignored and two null ids
 * count as equal.
 */
package cn.talvizo.silkroad.translation.model;

import android.text.TextUtils;

import cn.talvizo.silkroad.db.LanguageDetailItem;

import java.util.ArrayList;

public class LSecondModel {

    public String id;
    public String name;
    public ArrayList<LanguageDetailItem> itemList;

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && o instanceof LSecondModel) {
            LSecondModel secondModel = (LSecondModel) o;
            result = TextUtils.equals(id, secondModel.id);
        }
        return result;
    }
}
