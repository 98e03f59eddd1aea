/*
 * Stand-in for AMap's search services (com.amap.api.services.poisearch), which are AMap's servers: a small working
 * replacement over the table of places in com.amap.api.StandIn. Only the members the app calls.
 */
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.StandIn;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Keyword search: a place matches when its name, kinds or address holds the keyword, in the
 * query's city (name or code) if one is given, inside the bound if one is set (then sorted by
 * distance), with group-buy places only when asked; the answer is the query's page.
 */
public class PoiSearch {
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        final List<StandIn.Place> found = new ArrayList<StandIn.Place>();
        for (StandIn.Place p : StandIn.PLACES) {
            StandIn.City city = StandIn.city(p.city);
            boolean word = p.name.contains(query.query) || p.kinds.contains(query.query) || p.address.contains(query.query);
            boolean inCity = query.city == null || query.city.isEmpty() || p.city.contains(query.city)
                    || query.city.contains(p.city.replace("市", "")) || city.code.equals(query.city);
            boolean inBound = bound == null || distance(bound.center, p) <= bound.radius;
            boolean groupbuy = !query.limitGroupbuy || p.kinds.contains("团购");
            if (word && inCity && inBound && groupbuy) {
                found.add(p);
            }
        }
        if (bound != null && bound.sortByDistance) {
            found.sort((a, b) -> Double.compare(distance(bound.center, a), distance(bound.center, b)));
        }
        final ArrayList<PoiItem> page = new ArrayList<PoiItem>();
        for (int i = query.pageNum * query.pageSize; i < found.size() && page.size() < query.pageSize; i++) {
            StandIn.Place p = found.get(i);
            page.add(new PoiItem(new LatLonPoint(p.lat, p.lon), p.name, p.address, p.tel, p.city));
        }
        final int pageCount = (found.size() + query.pageSize - 1) / query.pageSize;
        StandIn.post(() -> {
            if (listener != null) {
                listener.onPoiSearched(new PoiResult(query, page, pageCount), 0);
            }
        });
    }

    /**
     * The id is ignored and the listener always gets a null detail with code 0, unlike AMap, which
     * looks the place up by its id.
     */
    public void searchPOIDetailAsyn(String poiId) {
        StandIn.post(() -> {
            if (listener != null) {
                listener.onPoiItemDetailSearched(null, 0);
            }
        });
    }

    private static double distance(LatLonPoint c, StandIn.Place p) {
        return StandIn.distance(c.getLatitude(), c.getLongitude(), p.lat, p.lon);
    }

    public static class Query {
        final String query, category, city;
        int pageSize = 20, pageNum;
        boolean limitGroupbuy;

        public Query(String query, String category, String city) {
            this.query = query;
            // The category is stored but never read by the search, unlike AMap, where it narrows
            // the results to that kind of place.
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setLimitGroupbuy(boolean limitGroupbuy) {
            this.limitGroupbuy = limitGroupbuy;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;
        final boolean sortByDistance;

        public SearchBound(LatLonPoint center, int radius, boolean sortByDistance) {
            this.center = center;
            this.radius = radius;
            this.sortByDistance = sortByDistance;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }
}
