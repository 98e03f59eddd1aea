/*
 * Part of the back-end stand-in (see BackEnd): the PhraseBook routes.
 * - GET /frontdoor/api/language: the language packs (data/phrasebook-packs.json).
 * - GET /lang/<id>.zip: a pack, zipped on the fly from data/phrasebook-<id>.txt with a stand-in
 *   sound file per phrase; answers Range with 206. /lang/<id>.png and <id>_s.png: its pictures.
 * - /frontdoor/api/bookmark/term and /onlineterm: bookmarks per signed-in user (POST lists,
 *   PUT adds, DELETE removes).
 * - /translator/token, /translator/translate, /translator/speak: stand-in for the outside
 *   translation service: it translates with the phrase pairs of the packs and says so when it has
 *   none; speech is a plain stand-in sound file.
 */
package cn.talvizo.silkroad.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class PhraseBook {

    static final String LANG = "/frontdoor/api/language";
    static final String TERM = "/frontdoor/api/bookmark/term";
    static final String ONLINE = "/frontdoor/api/bookmark/onlineterm";

    /** user -> languageId -> termId -> markTime */
    public static final Map<String, Map<String, Map<String, String>>> terms = new ConcurrentHashMap<>();
    /** user -> _id -> online bookmark */
    public static final Map<String, Map<String, JSONObject>> online = new ConcurrentHashMap<>();
    /** token -> expiry time (ms) */
    static final Map<String, Long> tokens = new ConcurrentHashMap<>();
    /** The Range headers the pack downloads came with, latest last. */
    public static final List<String> ranges = new ArrayList<>();
    private static final Map<String, byte[]> zips = new ConcurrentHashMap<>();

    static void install(BackEnd backEnd) {
        backEnd.on("GET", LANG, PhraseBook::languages);
        backEnd.on("GET", "/lang", PhraseBook::file);
        backEnd.on("*", TERM, PhraseBook::term);
        backEnd.on("*", ONLINE, PhraseBook::onlineTerm);
        backEnd.on("POST", "/translator/token", call -> {
            String token = UUID.randomUUID().toString();
            tokens.put(token, System.currentTimeMillis() + 600_000);
            return BackEnd.Reply.json(200, new JSONObject().put("access_token", token).put("expires_in", 600));
        });
        backEnd.on("GET", "/translator/translate", PhraseBook::translate);
        backEnd.on("GET", "/translator/speak", call -> authorized(call)
                ? new BackEnd.Reply(200, "audio/mpeg", sound())
                : BackEnd.Reply.json(401, new JSONObject().put("error", "invalid token")));
    }

    static JSONArray packs() throws Exception {
        return BackEnd.dataArray("phrasebook-packs.json");
    }

    static String text(String languageId) throws IOException {
        return BackEnd.data("phrasebook-" + languageId + ".txt");
    }

    static BackEnd.Reply languages(BackEnd.Call call) throws Exception {
        JSONArray list = new JSONArray();
        JSONArray packs = packs();
        for (int i = 0; i < packs.length(); i++) {
            JSONObject p = packs.getJSONObject(i);
            String id = p.getString("languageId");
            list.put(new JSONObject().put("languageId", id).put("languageName", p.getString("languageName"))
                    .put("version", p.getString("version")).put("downloadUrl", "lang/" + id + ".zip")
                    .put("imageUrl", "lang/" + id + ".png").put("thumbnailUrl", "lang/" + id + "_s.png")
                    .put("size", zip(id).length));
        }
        return BackEnd.Reply.ok(list);
    }

    /** The pack as a zip: <id>.txt and <code>.mp3 for each phrase; the same bytes every time. */
    public static byte[] zip(String id) throws IOException {
        byte[] done = zips.get(id);
        if (done != null) {
            return done;
        }
        String text = text(id);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, id + ".txt", text.getBytes(StandardCharsets.UTF_8));
            for (String line : text.split("\n")) {
                String[] parts = line.trim().split("#");
                if (parts.length > 2 && parts[0].length() == 7) {
                    put(zip, parts[0] + ".mp3", sound());
                }
            }
        }
        zips.put(id, bytes.toByteArray());
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(0);
        zip.putNextEntry(entry);
        zip.write(data);
        zip.closeEntry();
    }

    /** A short silent MPEG audio stand-in: ten empty 128 kbit/s frames. */
    static byte[] sound() {
        byte[] out = new byte[417 * 10];
        for (int f = 0; f < 10; f++) {
            out[f * 417] = (byte) 0xFF;
            out[f * 417 + 1] = (byte) 0xFB;
            out[f * 417 + 2] = (byte) 0x90;
            out[f * 417 + 3] = (byte) 0xC4;
        }
        return out;
    }

    static BackEnd.Reply file(BackEnd.Call call) throws Exception {
        String name = call.rest("/lang");
        if (name.endsWith(".png")) {
            BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            int hash = name.hashCode();
            for (int x = 0; x < 48; x++) {
                for (int y = 0; y < 48; y++) {
                    image.setRGB(x, y, new Color(hash & 0xFF, (hash >> 8) & 0xFF, 160).getRGB());
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return new BackEnd.Reply(200, "image/png", png.toByteArray());
        }
        byte[] zip;
        try {
            zip = zip(name.replace(".zip", ""));
        } catch (IOException e) {
            return BackEnd.Reply.json(404, new JSONObject().put("error", "no such pack " + name));
        }
        String range = call.header("Range");
        if (range == null) {
            return new BackEnd.Reply(200, "application/zip", zip);
        }
        synchronized (ranges) {
            ranges.add(range);
        }
        // Only a single "bytes=start-end" or "bytes=start-" range is read here. A suffix range
        // such as "bytes=-500", which HTTP defines as the last 500 bytes, makes parseInt throw in
        // this stub. A list of ranges such as "bytes=0-1,5-6" is not split and throws too, whereas
        // HTTP allows several ranges in one request.
        String[] se = range.replace("bytes=", "").split("-", -1);
        int start = Integer.parseInt(se[0].trim());
        int end = se[1].trim().isEmpty() ? zip.length - 1 : Math.min(Integer.parseInt(se[1].trim()), zip.length - 1);
        if (start >= zip.length || start > end) {
            BackEnd.Reply reply = new BackEnd.Reply(416, "application/zip", new byte[0]);
            reply.headers.put("Content-Range", "bytes */" + zip.length);
            return reply;
        }
        byte[] part = new byte[end - start + 1];
        System.arraycopy(zip, start, part, 0, part.length);
        BackEnd.Reply reply = new BackEnd.Reply(206, "application/zip", part);
        reply.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + zip.length);
        return reply;
    }

    /** A value from the JSON body, or from the query (the app's DELETE sends it there). */
    private static String param(BackEnd.Call call, JSONObject body, String name) {
        String v = body.optString(name, null);
        return v != null ? v : call.query.get(name);
    }

    static BackEnd.Reply term(BackEnd.Call call) throws Exception {
        String user = call.userId();
        if (user == null) {
            return BackEnd.Reply.error(401, "not signed in");
        }
        JSONObject body = call.json();
        String languageId = param(call, body, "languageId");
        Map<String, String> marks = terms.computeIfAbsent(user, u -> new ConcurrentHashMap<>())
                .computeIfAbsent(languageId == null ? "" : languageId, l -> new LinkedHashMap<>());
        synchronized (marks) {
            switch (call.method) {
                case "POST": {
                    long time = Long.parseLong(body.optString("time", "" + Long.MAX_VALUE));
                    int count = Integer.parseInt(body.optString("count", "20"));
                    List<Map.Entry<String, String>> list = new ArrayList<>(marks.entrySet());
                    list.sort((a, b) -> Long.compare(Long.parseLong(b.getValue()), Long.parseLong(a.getValue())));
                    JSONArray out = new JSONArray();
                    for (Map.Entry<String, String> e : list) {
                        if (Long.parseLong(e.getValue()) <= time && out.length() < count) {
                            out.put(new JSONObject().put("termId", e.getKey()).put("languageId", languageId)
                                    .put("markTime", e.getValue()));
                        }
                    }
                    return BackEnd.Reply.ok(new JSONObject().put("count", out.length()).put("terms", out));
                }
                case "PUT": {
                    String termId = param(call, body, "termId");
                    String text;
                    try {
                        text = text(languageId);
                    } catch (IOException e) {
                        return BackEnd.Reply.error(404, "no such language " + languageId);
                    }
                    if (termId == null || termId.length() != 7 || !text.contains("\n" + termId + "#")) {
                        return BackEnd.Reply.error(404, "no such term " + termId);
                    }
                    String time = param(call, body, "timestamp");
                    marks.put(termId, time == null || time.isEmpty() ? "" + System.currentTimeMillis() : time);
                    return BackEnd.Reply.ok(new JSONObject().put("termId", termId));
                }
                case "DELETE": {
                    String termId = param(call, body, "termId");
                    if (termId == null) {
                        marks.clear();
                    } else {
                        marks.remove(termId);
                    }
                    return BackEnd.Reply.ok(new JSONObject().put("count", marks.size()));
                }
                default:
                    return BackEnd.Reply.error(405, "method " + call.method);
            }
        }
    }

    static BackEnd.Reply onlineTerm(BackEnd.Call call) throws Exception {
        String user = call.userId();
        if (user == null) {
            return BackEnd.Reply.error(401, "not signed in");
        }
        JSONObject body = call.json();
        Map<String, JSONObject> marks = online.computeIfAbsent(user, u -> new LinkedHashMap<>());
        synchronized (marks) {
            switch (call.method) {
                case "POST": {
                    long time = Long.parseLong(body.optString("time", "" + Long.MAX_VALUE));
                    int count = Integer.parseInt(body.optString("count", "20"));
                    List<JSONObject> list = new ArrayList<>(marks.values());
                    list.sort((a, b) -> Long.compare(b.optLong("timestamp"), a.optLong("timestamp")));
                    JSONArray out = new JSONArray();
                    for (JSONObject o : list) {
                        if (o.optLong("timestamp") <= time && out.length() < count) {
                            out.put(o);
                        }
                    }
                    return BackEnd.Reply.ok(new JSONObject().put("count", out.length()).put("terms", out));
                }
                case "PUT": {
                    String src = body.optString("srcPhrase"), dest = body.optString("destPhrase");
                    if (src.isEmpty() || dest.isEmpty()) {
                        return BackEnd.Reply.error(400, "srcPhrase and destPhrase are needed");
                    }
                    for (JSONObject o : marks.values()) {
                        if (o.getString("srcPhrase").equals(src) && o.getString("destPhrase").equals(dest)) {
                            return BackEnd.Reply.ok(new JSONObject().put("_id", o.getString("_id")));
                        }
                    }
                    String id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
                    String time = body.optString("timestamp", "");
                    marks.put(id, new JSONObject().put("_id", id).put("srcPhrase", src).put("destPhrase", dest)
                            .put("srcCode", body.optString("srcCode")).put("destCode", body.optString("destCode"))
                            .put("timestamp", time.isEmpty() ? "" + System.currentTimeMillis() : time));
                    return BackEnd.Reply.ok(new JSONObject().put("_id", id));
                }
                case "DELETE": {
                    String termId = param(call, body, "termId");
                    if (termId == null || marks.remove(termId) == null) {
                        return BackEnd.Reply.error(404, "no such term " + termId);
                    }
                    return BackEnd.Reply.ok(new JSONObject().put("count", marks.size()));
                }
                default:
                    return BackEnd.Reply.error(405, "method " + call.method);
            }
        }
    }

    static boolean authorized(BackEnd.Call call) {
        String auth = call.header("Authorization");
        Long expiry = auth == null ? null : tokens.get(auth.replace("Bearer ", ""));
        return expiry != null && expiry > System.currentTimeMillis();
    }

    /** Translates with the phrase pairs of the packs (Chinese to the pack's language and back). */
    static BackEnd.Reply translate(BackEnd.Call call) throws Exception {
        if (!authorized(call)) {
            return BackEnd.Reply.json(401, new JSONObject().put("error", "invalid token"));
        }
        String text = call.query.getOrDefault("text", "").trim();
        String from = call.query.get("from"), to = call.query.get("to");
        JSONArray packs = packs();
        for (int i = 0; i < packs.length(); i++) {
            JSONObject p = packs.getJSONObject(i);
            String code = p.getString("code");
            int src = "zh-CHS".equals(from) && code.equals(to) ? 1 : code.equals(from) && "zh-CHS".equals(to) ? 2 : 0;
            if (src == 0) {
                continue;
            }
            for (String line : text(p.getString("languageId")).split("\n")) {
                String[] parts = line.trim().split("#");
                if (parts.length > 2 && parts[src].trim().equalsIgnoreCase(text)) {
                    return BackEnd.Reply.json(200, new JSONObject().put("text", parts[3 - src].trim()));
                }
            }
        }
        return BackEnd.Reply.json(404, new JSONObject().put("error",
                "no translation of \"" + text + "\" from " + from + " to " + to + " among the phrases held"));
    }
}
