/*
 * Part of the back-end stand-in (see BackEnd): the travel-info routes.
 * POST /frontdoor/api/travel/info {keywords:[{name, from}], category, count} answers the articles
 * of stubs/server/data/travelinfo-articles.json and trips-travelinfo.json (the other categories;
 * Articles reads them)
 * whose keyword (or place name) is one of the names and whose category is the one asked for
 * (any, when none is given), each keyword paged from its "from" by "count", with
 * data.offsets[{keyword, offset}] telling where the next page starts. Each commentCount counts
 * the comments made on the article (see Articles).
 * GET /frontdoor/images/travelinfo/NAME.png draws a small picture for the articles' images.
 */
package cn.talvizo.silkroad.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

class TravelInfo {

    static void install(BackEnd backEnd) {
        backEnd.on("POST", "/frontdoor/api/travel/info", TravelInfo::info);
        backEnd.on("GET", "/frontdoor/images/travelinfo", TravelInfo::image);
    }

    static BackEnd.Reply info(BackEnd.Call call) throws Exception {
        JSONObject body = call.json();
        JSONArray keywords = body.optJSONArray("keywords");
        String category = body.optString("category", "");
        int count = body.optInt("count", 10);
        if (keywords == null) {
            return BackEnd.Reply.error(400, "keywords missing");
        }
        JSONArray docs = new JSONArray();
        JSONArray offsets = new JSONArray();
        for (int k = 0; k < keywords.length(); k++) {
            JSONObject keyword = keywords.getJSONObject(k);
            String name = keyword.optString("name");
            int from = keyword.optInt("from", 0);
            int seen = 0;
            int taken = 0;
            for (int i = 0; i < Articles.travelDocs.size() && taken < count; i++) {
                JSONObject doc = Articles.travelDocs.get(i);
                boolean place = name.equals(doc.optString("keyword")) || name.equals(doc.optString("name"));
                boolean kind = category.isEmpty() || category.equals(doc.optString("category"));
                if (place && kind && seen++ >= from) {
                    docs.put(Articles.show(doc));
                    taken++;
                }
            }
            offsets.put(new JSONObject().put("keyword", name).put("offset", from + taken));
        }
        return BackEnd.Reply.ok(new JSONObject().put("offsets", offsets).put("docs", docs));
    }

    /** A 160x100 picture shaded from a colour made from the file name. */
    static BackEnd.Reply image(BackEnd.Call call) throws IOException {
        String name = call.rest("/frontdoor/images/travelinfo");
        if (!name.endsWith(".png")) {
            return new BackEnd.Reply(404, "text/plain", new byte[0]);
        }
        int hash = name.hashCode();
        int w = 160, h = 100;
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0; y < h; y++) {
            int row = y * (1 + 3 * w);
            for (int x = 0; x < w; x++) {
                int shade = 60 + 140 * (x + y) / (w + h);
                raw[row + 1 + 3 * x] = (byte) ((hash & 0xff) * shade / 255);
                raw[row + 2 + 3 * x] = (byte) (((hash >> 8) & 0xff) * shade / 255);
                raw[row + 3 + 3 * x] = (byte) (((hash >> 16) & 0xff) * shade / 255 + 40);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            data.write(buf, 0, deflater.deflate(buf));
        }
        chunk(png, "IDAT", data.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return new BackEnd.Reply(200, "image/png", png.toByteArray());
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes("US-ASCII"));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
