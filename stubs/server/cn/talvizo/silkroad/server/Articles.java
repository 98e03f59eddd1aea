/*
 * Part of the back-end stand-in (see BackEnd): the Articles routes. Feeds by category and search
 * over its own articles (data/articles-docs.json); bookmarks and comments over those and the
 * travel-info articles (see TravelInfo), kept per user while the server runs.
 */
package cn.talvizo.silkroad.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

class Articles {

    /** The articles, newest first. */
    private static final List<JSONObject> docs = new ArrayList<>();
    /** The travel-info articles (see TravelInfo), which can be commented on and collected too. */
    static final List<JSONObject> travelDocs = new ArrayList<>();
    /** docId -> comments {userId, text, time}. */
    static final Map<String, List<JSONObject>> comments = new ConcurrentHashMap<>();
    /** userId -> bookmarks {docId, markTime}, newest first. */
    static final Map<String, List<JSONObject>> bookmarks = new ConcurrentHashMap<>();

    static void install(BackEnd backEnd) {
        docs.clear(); // a server started again in the same class loader reads them anew
        travelDocs.clear();
        try {
            read("articles-docs.json", docs);
            read("travelinfo-articles.json", travelDocs);
            read("trips-travelinfo.json", travelDocs);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        docs.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
        backEnd.on("POST", "/frontdoor/api/category", Articles::category);
        backEnd.on("POST", "/frontdoor/api/bookmark/doc", Articles::bookmarks);
        backEnd.on("DELETE", "/frontdoor/api/bookmark/doc", Articles::unmark);
        backEnd.on("POST", "/frontdoor/api/search", Articles::search);
        backEnd.on("POST", "/frontdoor/api/comment/create", Articles::comment);
        backEnd.on("POST", "/frontdoor/api/comment/list", call -> comments(backEnd, call));
    }

    private static void read(String name, List<JSONObject> into) throws Exception {
        JSONArray all = BackEnd.dataArray(name);
        for (int i = 0; i < all.length(); i++) {
            into.add(all.getJSONObject(i));
        }
    }

    /** A doc as the app sees it: its comment count includes the comments made here. */
    static JSONObject show(JSONObject doc) throws Exception {
        JSONObject shown = new JSONObject(doc.toString());
        List<JSONObject> made = comments.get(doc.getString("docId"));
        shown.put("commentCount", String.valueOf(doc.optInt("commentCount") + (made == null ? 0 : made.size())));
        return shown;
    }

    private static JSONObject doc(String docId) {
        for (List<JSONObject> list : List.of(docs, travelDocs)) {
            for (JSONObject doc : list) {
                if (doc.optString("docId").equals(docId)) {
                    return doc;
                }
            }
        }
        return null;
    }

    private static JSONObject page(JSONArray list) throws Exception {
        return new JSONObject().put("docs", list);
    }

    /**
     * {update, time, count}: update "1" gives the items newer than time, "0" those older, newest
     * first; "time" is the item's time (its mark time for bookmarks).
     */
    private static boolean inPage(JSONObject body, long time) {
        long at = body.optLong("time", 0);
        return "1".equals(body.optString("update")) ? time > at : time < at;
    }

    private static BackEnd.Reply category(BackEnd.Call call) throws Exception {
        String catId = call.rest("/frontdoor/api/category");
        JSONObject body = call.json();
        int count = body.optInt("count", 10);
        JSONArray list = new JSONArray();
        for (JSONObject doc : docs) {
            if (list.length() < count && doc.optString("catId").equals(catId) && inPage(body, doc.optLong("time"))) {
                list.put(show(doc));
            }
        }
        return BackEnd.Reply.ok(page(list));
    }

    private static BackEnd.Reply bookmarks(BackEnd.Call call) throws Exception {
        String userId = call.userId();
        if (userId == null) {
            return BackEnd.Reply.error(401, "not signed in");
        }
        List<JSONObject> marks = bookmarks.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>());
        JSONObject body = call.json();
        if (body.has("docId")) {
            if (doc(body.getString("docId")) == null) {
                return BackEnd.Reply.error(404, "no such doc");
            }
            marks.removeIf(m -> m.optString("docId").equals(body.optString("docId")));
            marks.add(0, new JSONObject().put("docId", body.getString("docId")).put("markTime", markTime()));
            return BackEnd.Reply.ok(new JSONObject());
        }
        int count = body.optInt("count", 10);
        JSONArray list = new JSONArray();
        for (JSONObject mark : marks) {
            if (list.length() < count && inPage(body, mark.getLong("markTime"))) {
                list.put(show(doc(mark.getString("docId"))).put("markTime", mark.getLong("markTime")));
            }
        }
        return BackEnd.Reply.ok(page(list));
    }

    /** DELETE bookmark/doc/{docId}: takes the user's bookmark of the doc back. */
    private static BackEnd.Reply unmark(BackEnd.Call call) {
        String userId = call.userId();
        if (userId == null) {
            return BackEnd.Reply.error(401, "not signed in");
        }
        String docId = call.rest("/frontdoor/api/bookmark/doc");
        bookmarks.getOrDefault(userId, new ArrayList<>()).removeIf(m -> m.optString("docId").equals(docId));
        return BackEnd.Reply.ok(new JSONObject());
    }

    private static long lastMark;

    /** Now, later than every mark before. */
    private static synchronized long markTime() {
        lastMark = Math.max(System.currentTimeMillis(), lastMark + 1);
        return lastMark;
    }

    /** {content, count, from}: the articles whose title, name or text holds the words. */
    private static BackEnd.Reply search(BackEnd.Call call) throws Exception {
        JSONObject body = call.json();
        String content = body.optString("content").trim();
        int from = body.optInt("from", 0), count = body.optInt("count", 10);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject doc : docs) {
            String hay = doc.optString("title") + " " + doc.optString("name") + " " + doc.optString("text");
            if (!content.isEmpty() && hay.contains(content)) {
                found.add(doc);
            }
        }
        JSONArray list = new JSONArray();
        for (int i = from; i < Math.min(found.size(), from + count); i++) {
            list.put(show(found.get(i)));
        }
        return BackEnd.Reply.ok(page(list));
    }

    /** {docId, text} from a signed-in user. */
    private static BackEnd.Reply comment(BackEnd.Call call) throws Exception {
        String userId = call.userId();
        if (userId == null) {
            return BackEnd.Reply.error(401, "not signed in");
        }
        JSONObject body = call.json();
        String text = body.optString("text").trim();
        if (doc(body.optString("docId")) == null || text.isEmpty()) {
            return BackEnd.Reply.error(400, "no such doc or empty text");
        }
        JSONObject made = new JSONObject().put("userId", userId).put("text", text).put("time", System.currentTimeMillis());
        comments.computeIfAbsent(body.getString("docId"), k -> new CopyOnWriteArrayList<>()).add(made);
        return BackEnd.Reply.ok(made);
    }

    /** {docId}: the comments made on the doc, newest first, as data.comments[] of the app's Opinion. */
    private static BackEnd.Reply comments(BackEnd backEnd, BackEnd.Call call) throws Exception {
        List<JSONObject> made = comments.getOrDefault(call.json().optString("docId"), new ArrayList<>());
        JSONArray list = new JSONArray();
        for (int i = made.size() - 1; i >= 0; i--) {
            JSONObject c = made.get(i), user = backEnd.users.getOrDefault(c.getString("userId"), new JSONObject());
            list.put(new JSONObject().put("userName", user.optString("name")).put("text", c.getString("text"))
                    .put("likeNum", 0).put("time", c.getLong("time")).put("avatarUrl", user.optString("iconUrl"))
                    .put("isLiked", false));
        }
        return BackEnd.Reply.ok(new JSONObject().put("comments", list));
    }
}
