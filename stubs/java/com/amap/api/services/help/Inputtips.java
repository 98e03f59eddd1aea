/*
 * Stand-in for AMap's search services (com.amap.api.services.help), which are AMap's servers: a small working
 * replacement over the table of places in com.amap.api.StandIn. Only the members the app calls.
 */
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.StandIn;
import com.amap.api.services.core.AMapException;

import java.util.ArrayList;
import java.util.List;

/** Input tips: the names of places (in the city, if given) that hold the text, at most ten. */
public class Inputtips {
    private final InputtipsListener listener;

    public Inputtips(Context context, InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtips(String text, String city) throws AMapException {
        if (text == null || text.isEmpty()) {
            throw new AMapException("无效的参数");
        }
        final List<Tip> tips = new ArrayList<Tip>();
        for (StandIn.Place p : StandIn.PLACES) {
            if (p.name.contains(text) && (city == null || p.city.contains(city)) && tips.size() < 10) {
                tips.add(new Tip(p.name));
            }
        }
        StandIn.post(() -> listener.onGetInputtips(tips, 0));
    }

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tipList, int rCode);
    }
}
