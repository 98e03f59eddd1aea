/*
 * Part of the back-end stand-in (see BackEnd): the Maps routes. Collected positions (bookmarks) are
 * kept per signed-in user: PUT adds one and answers its posId and markTime, POST pages them by
 * markTime (update 1: newer than "time", oldest first; else older, newest first; at most "count"),
 * DELETE drops one by posId. Recommended points come from data/maps-recommended.json, paged alike.
 */
package cn.talvizo.silkroad.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Maps {

    static final String POS = "/frontdoor/api/bookmark/pos";
    /** user id -> positions, in the order they were marked. */
    public static final Map<String, List<JSONObject>> positions = new ConcurrentHashMap<>();
    private static final AtomicLong lastMark = new AtomicLong();
    private static final AtomicLong ids = new AtomicLong(1000);

    static void install(BackEnd backEnd) {
        backEnd.on("PUT", POS, Maps::put);
        backEnd.on("POST", POS, call -> {
            String user = call.userId();
            if (user == null) {
                return BackEnd.Reply.error(401, "not signed in");
            }
            return page(positions.getOrDefault(user, new ArrayList<>()), call.json());
        });
        backEnd.on("DELETE", POS, Maps::delete);
        backEnd.on("POST", "/frontdoor/api/maps/recommended", call -> {
            JSONArray all = BackEnd.dataArray("maps-recommended.json");
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < all.length(); i++) {
                list.add(all.getJSONObject(i));
            }
            return page(list, call.json());
        });
    }

    private static BackEnd.Reply put(BackEnd.Call call) throws JSONException {
        String user = call.userId();
        if (user == null) {
            return BackEnd.Reply.error(401, "not signed in");
        }
        JSONObject in = call.json();
        if (in.optString("title").isEmpty() || in.optString("latitude").isEmpty() || in.optString("longitude").isEmpty()) {
            return BackEnd.Reply.error(400, "title, latitude and longitude are needed");
        }
        long mark = lastMark.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
        JSONObject pos = new JSONObject();
        pos.put("posId", "p" + ids.incrementAndGet());
        pos.put("title", in.getString("title"));
        pos.put("latitude", in.getString("latitude"));
        pos.put("longitude", in.getString("longitude"));
        pos.put("address", in.optString("address"));
        pos.put("tel", in.optString("tel"));
        pos.put("markTime", mark);
        positions.computeIfAbsent(user, u -> new ArrayList<>()).add(pos);
        return BackEnd.Reply.ok(new JSONObject().put("posId", pos.get("posId")).put("markTime", mark));
    }

    private static BackEnd.Reply delete(BackEnd.Call call) throws JSONException {
        String user = call.userId();
        if (user == null) {
            return BackEnd.Reply.error(401, "not signed in");
        }
        String posId = call.json().optString("posId");
        List<JSONObject> list = positions.getOrDefault(user, new ArrayList<>());
        synchronized (list) {
            for (JSONObject pos : list) {
                if (pos.getString("posId").equals(posId)) {
                    list.remove(pos);
                    return BackEnd.Reply.ok(new JSONObject().put("posId", posId));
                }
            }
        }
        return BackEnd.Reply.error(404, "no such position " + posId);
    }

    private static BackEnd.Reply page(List<JSONObject> list, JSONObject in) throws JSONException {
        long time = Long.parseLong(in.optString("time", "0").isEmpty() ? "0" : in.optString("time", "0"));
        boolean newer = in.optInt("update", 1) == 1;
        int count = in.optInt("count", 10);
        List<JSONObject> picked = new ArrayList<>();
        synchronized (list) {
            for (JSONObject pos : list) {
                long mark = pos.getLong("markTime");
                if (newer ? mark > time : mark < time) {
                    picked.add(pos);
                }
            }
        }
        picked.sort((a, b) -> Long.compare(a.optLong("markTime"), b.optLong("markTime")) * (newer ? 1 : -1));
        JSONArray out = new JSONArray();
        for (int i = 0; i < picked.size() && i < count; i++) {
            out.put(picked.get(i));
        }
        return BackEnd.Reply.ok(new JSONObject().put("count", out.length()).put("positions", out));
    }
}
