/*
 * Backs the search hint list with a list of strings in one of two modes. In HISTORY_TYPE mode, a
 * non-empty list gets one extra row at the end that uses the clear-history layout; in
 * AUTO_HINT_TYPE mode there is one row per string. Tapping a row's select icon copies its text
 * into MapSearchActivity's keyword field, puts the cursor at the end and opens the soft keyboard.
 */
package cn.talvizo.silkroad.map.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.map.ui.MapSearchActivity;

import java.util.List;

public class SearchHintAdapter extends BaseAdapter {
    public static final int HISTORY_TYPE = 101;
    public static final int AUTO_HINT_TYPE = 102;
    private int adapter_type;
    private List<String> mList;
    private Context context;
    public SearchHintAdapter(Context context, List<String> mList, int type){
        this.context = context;
        this.mList = mList;
        this.adapter_type = type;
    }
    @Override
    public int getCount() {
        // Example: three history entries give four rows, the fourth at position 3, which equals
        // mList.size(); an empty history gives zero rows and no clear row.
        if (adapter_type == HISTORY_TYPE && mList.size() > 0)
            return mList.size() + 1;
        else
            return mList.size();
    }

    @Override
    public String getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position mList.size() is type 1, and that position exists only in history mode.
        return position == mList.size() ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The clear row and the entry rows have their own view types, so a recycled view always
        // has the row's layout.
        if (position == mList.size()) {
            if (convertView == null) {
                convertView = LinearLayout.inflate(context, R.layout.list_item_map_clear_history, null);
            }
        } else {
            if (convertView == null) {
                convertView = LinearLayout.inflate(context, R.layout.list_item_route_inputs, null);
            }
            ImageView icon_search = (ImageView) convertView.findViewById(R.id.img_map_search_item);
            TextView hint = (TextView) convertView.findViewById(R.id.tx_map_search_item);
            ImageView icon_select = (ImageView) convertView.findViewById(R.id.img_map_item_selected);
            hint.setText(mList.get(position));
            icon_select.setVisibility(View.VISIBLE);
            icon_search.setVisibility(View.VISIBLE);
            icon_select.setOnClickListener(new KeywordClickListener(mList.get(position)));
            // The type is fixed for each adapter, so a recycled row already carries the same icon
            // and needs no reset.
            if (adapter_type == AUTO_HINT_TYPE) {
                icon_search.setBackgroundResource(R.drawable.icon_poisearch);
            }
        }
        return convertView;
    }
    private class KeywordClickListener implements View.OnClickListener {
        private String keyword;

        public KeywordClickListener(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public void onClick(View v) {
            // A NullPointerException in these steps, such as when the static field is unset, is
            // caught and ignored, and the click then does nothing more.
            try {
                MapSearchActivity.setKeyword(keyword);
                // Places the cursor after the inserted text; for a four-character keyword that is
                // index 4.
                MapSearchActivity.et_keywords.setSelection(keyword.length());
                InputMethodManager inputManager =
                        (InputMethodManager) MapSearchActivity.et_keywords.getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(MapSearchActivity.et_keywords, InputMethodManager.SHOW_IMPLICIT);
            } catch (NullPointerException npe) {
            }
        }
    }
    public void clearmList(){
        // Empties the same list object that was given to the constructor, so the caller sees it
        // empty too; no change notice is sent from here.
        mList.clear();
    }
}
