/*
 * Part of the back-end stand-in (see BackEnd): the Accounts routes. Users (backEnd.users, the
 * password kept as sent), sign-in by phone or through QQ/Weibo, SMS codes (no SMS can be sent
 * here: the code is kept for its number and printed), profiles, avatars and feedback.
 */
package cn.talvizo.silkroad.server;

import cn.talvizo.silkroad.server.BackEnd.Call;
import cn.talvizo.silkroad.server.BackEnd.Reply;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class Accounts {

    private static final String API = "/frontdoor/api/";
    private static final String AVATAR = API + "avatar";

    private final BackEnd backEnd;
    /** phone number -> the last SMS code made for it. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** user id -> the uploaded avatar's bytes. */
    private final Map<String, byte[]> avatars = new ConcurrentHashMap<>();
    /** What users sent through user/feedback: userId, message, time. */
    public final List<JSONObject> feedback = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextId = new AtomicInteger(10001);
    private final Random random = new Random();

    /** The one in use, for tests that read what it keeps. */
    public static Accounts instance;

    private Accounts(BackEnd backEnd) {
        this.backEnd = backEnd;
    }

    static void install(BackEnd backEnd) throws IOException {
        Accounts a = new Accounts(backEnd);
        instance = a;
        try {
            JSONArray seed = BackEnd.dataArray("accounts-users.json");
            for (int i = 0; i < seed.length(); i++) {
                a.add(seed.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        backEnd.on("POST", API + "user/login", a::login);
        backEnd.on("GET", API + "user/profile", a::profile);
        backEnd.on("POST", API + "user/profile", a::thirdParty);
        backEnd.on("POST", API + "user/smscode", a::smsCode);
        backEnd.on("PUT", API + "user/register", a::register);
        backEnd.on("POST", API + "user/modify", a::modify);
        backEnd.on("POST", API + "upload", a::upload);
        backEnd.on("GET", AVATAR, a::avatar);
        backEnd.on("PUT", API + "user/feedback", a::feedback);
    }

    private synchronized JSONObject add(JSONObject user) throws JSONException {
        String id = String.valueOf(nextId.getAndIncrement());
        user.put("userId", id);
        if (!user.has("signature")) {
            user.put("signature", "");
        }
        if (!user.has("iconUrl")) {
            user.put("iconUrl", "");
        }
        backEnd.users.put(id, user);
        return user;
    }

    private JSONObject find(String key, String value) {
        for (JSONObject user : backEnd.users.values()) {
            if (value.equals(user.optString(key, null))) {
                return user;
            }
        }
        return null;
    }

    private Reply login(Call call) throws Exception {
        JSONObject in = call.json();
        JSONObject user = find("phoneNumber", in.optString("phoneNumber"));
        if (user == null || !user.optString("password").equals(in.optString("password"))) {
            return Reply.error(403, "wrong phone number or password");
        }
        JSONObject data = new JSONObject();
        data.put("sessionId", backEnd.openSession(user.getString("userId")));
        data.put("userId", user.getString("userId"));
        data.put("nickname", user.optString("name"));
        data.put("iconUrl", user.optString("iconUrl"));
        return Reply.ok(data);
    }

    /** GET user/profile/{userId}: the public profile. */
    private Reply profile(Call call) throws Exception {
        JSONObject user = backEnd.users.get(call.rest(API + "user/profile"));
        if (user == null) {
            return Reply.error(404, "no such user");
        }
        JSONObject data = new JSONObject();
        data.put("userId", user.getString("userId"));
        data.put("name", user.optString("name"));
        data.put("signature", user.optString("signature"));
        data.put("iconUrl", user.optString("iconUrl"));
        return Reply.ok(data);
    }

    /** POST user/profile: a QQ (openid) or Weibo (uid) user, found or made, with a new session. */
    private Reply thirdParty(Call call) throws Exception {
        JSONObject in = call.json();
        String token = in.optString("access_token");
        String key;
        String name;
        if (in.has("openid")) {
            key = "qq:" + in.optString("openid");
            name = "QQ用户";
        } else {
            key = "weibo:" + in.optString("uid");
            name = "微博用户";
        }
        if (token.isEmpty() || key.endsWith(":")) {
            return Reply.error(401, "no access token or user id");
        }
        JSONObject user = find("account", key);
        if (user == null) {
            user = new JSONObject();
            user.put("account", key);
            user = add(user);
            user.put("name", name + user.getString("userId"));
        }
        JSONObject data = new JSONObject();
        data.put("sessionId", backEnd.openSession(user.getString("userId")));
        data.put("userId", user.getString("userId"));
        data.put("name", user.optString("name"));
        data.put("description", user.optString("signature"));
        data.put("iconUrl", user.optString("iconUrl"));
        return Reply.ok(data);
    }

    private Reply smsCode(Call call) {
        String tel = call.json().optString("tel");
        if (tel.isEmpty()) {
            return Reply.error(400, "no phone number");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(tel, code);
        System.out.println("SMS code for " + tel + ": " + code);
        return Reply.ok(new JSONObject());
    }

    private Reply register(Call call) throws Exception {
        JSONObject in = call.json();
        String phone = in.optString("phoneNumber");
        String code = smsCodes.get(phone);
        if (code == null || !code.equals(in.optString("code"))) {
            return Reply.error(400, "wrong SMS code");
        }
        if (find("phoneNumber", phone) != null) {
            return Reply.error(409, "phone number already registered");
        }
        smsCodes.remove(phone);
        JSONObject user = new JSONObject();
        user.put("phoneNumber", phone);
        user.put("password", in.optString("password"));
        user.put("name", in.optString("name"));
        user.put("iconUrl", in.optString("imageUrl"));
        user = add(user);
        JSONObject data = new JSONObject();
        data.put("sessionId", backEnd.openSession(user.getString("userId")));
        data.put("userId", user.getString("userId"));
        return Reply.ok(data);
    }

    private Reply modify(Call call) throws Exception {
        JSONObject user = signedIn(call);
        if (user == null) {
            return Reply.error(401, "not signed in");
        }
        JSONObject in = call.json();
        if (in.has("name")) {
            user.put("name", in.getString("name"));
        }
        if (in.has("signature")) {
            user.put("signature", in.getString("signature"));
        }
        return Reply.ok(new JSONObject());
    }

    /** POST upload: multipart, part "file" is the new avatar, served back at the user's iconUrl. */
    private Reply upload(Call call) throws Exception {
        JSONObject user = signedIn(call);
        if (user == null) {
            return Reply.error(401, "not signed in");
        }
        byte[] file = part(call, "file");
        if (file == null || file.length == 0) {
            return Reply.error(400, "no file");
        }
        String id = user.getString("userId");
        avatars.put(id, file);
        String iconUrl = AVATAR.substring(1) + "/" + id + "?v=" + System.currentTimeMillis();
        user.put("iconUrl", iconUrl);
        JSONObject data = new JSONObject();
        data.put("iconUrl", iconUrl);
        return Reply.ok(data);
    }

    private Reply avatar(Call call) {
        byte[] bytes = avatars.get(call.rest(AVATAR));
        if (bytes == null) {
            return new Reply(404, "text/plain", "no avatar".getBytes(StandardCharsets.UTF_8));
        }
        boolean png = bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        return new Reply(200, png ? "image/png" : "image/jpeg", bytes);
    }

    private Reply feedback(Call call) throws Exception {
        JSONObject user = signedIn(call);
        if (user == null) {
            return Reply.error(401, "not signed in");
        }
        String message = call.json().optString("message");
        if (message.trim().isEmpty()) {
            return Reply.error(400, "empty message");
        }
        JSONObject entry = new JSONObject();
        entry.put("userId", user.getString("userId"));
        entry.put("message", message);
        entry.put("time", System.currentTimeMillis());
        feedback.add(entry);
        return Reply.ok(new JSONObject());
    }

    private JSONObject signedIn(Call call) {
        String id = call.userId();
        return id == null ? null : backEnd.users.get(id);
    }

    /** The bytes of the named part of a multipart/form-data body, or null. */
    static byte[] part(Call call, String name) {
        String type = call.header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        byte[] boundary = ("--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim())
                .getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = call.body;
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, boundary, headersStart);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            if (headers.contains("name=\"" + name + "\"")) {
                int from = headersEnd + 4;
                int to = next - 2;
                byte[] out = new byte[to - from];
                System.arraycopy(body, from, out, 0, out.length);
                return out;
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
