/*
 * Part of the back-end stand-in (see BackEnd): the Hotspots routes.
 */
package cn.talvizo.silkroad.server;

import org.json.JSONArray;
import org.json.JSONObject;

class Hotspots {

    static void install(BackEnd backEnd) {
        // GET /frontdoor/api/hotspot: the known hotspots, each with what a phone needs to join it.
        backEnd.on("GET", "/frontdoor/api/hotspot", call -> {
            JSONArray known = BackEnd.dataArray("hotspots-list.json");
            JSONArray list = new JSONArray();
            for (int i = 0; i < known.length(); i++) {
                JSONObject h = known.getJSONObject(i);
                list.put(new JSONObject().put("hotSpotId", h.getString("hotSpotId"))
                        .put("hotSpotName", h.getString("hotSpotName"))
                        .put("password", h.getString("password"))
                        .put("cipher", h.getString("cipher")));
            }
            return BackEnd.Reply.ok(list);
        });
    }
}
