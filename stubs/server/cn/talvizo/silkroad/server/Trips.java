/*
 * Part of the back-end stand-in (see BackEnd): the Trips routes.
 *   GET  /frontdoor/api/route/destinations  the countries plans can be made for
 *   POST /frontdoor/api/route/plan          a day-by-day plan computed from the request
 *   POST /frontdoor/api/travel/notes        travel notes of the given places, paged per place
 * Data: stubs/server/data/trips-destinations.json, trips-notes.json.
 */
package cn.talvizo.silkroad.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

class Trips {

    static void install(BackEnd backEnd) {
        backEnd.on("GET", "/frontdoor/api/route/destinations", Trips::destinations);
        backEnd.on("POST", "/frontdoor/api/route/plan", Trips::plan);
        backEnd.on("POST", "/frontdoor/api/travel/notes", Trips::notes);
    }

    static BackEnd.Reply destinations(BackEnd.Call call) throws Exception {
        JSONArray countries = BackEnd.dataArray("trips-destinations.json");
        JSONArray out = new JSONArray();
        for (int i = 0; i < countries.length(); i++) {
            out.put(new JSONObject().put("country", countries.getJSONObject(i).getString("country")));
        }
        return BackEnd.Reply.ok(out);
    }

    /** The cities a destination names: all of a country's, or the one city. */
    static List<JSONObject[]> citiesOf(String name) throws Exception {
        JSONArray countries = BackEnd.dataArray("trips-destinations.json");
        List<JSONObject[]> found = new ArrayList<>();
        for (int i = 0; i < countries.length(); i++) {
            JSONObject country = countries.getJSONObject(i);
            JSONArray cities = country.getJSONArray("cities");
            for (int j = 0; j < cities.length(); j++) {
                JSONObject city = cities.getJSONObject(j);
                if (name.equals(country.getString("country")) || name.equals(city.getString("city"))) {
                    found.add(new JSONObject[] {country, city});
                }
            }
        }
        return found;
    }

    static BackEnd.Reply plan(BackEnd.Call call) throws Exception {
        JSONObject req = call.json();
        List<JSONObject[]> cities = new ArrayList<>();
        JSONArray destination = req.optJSONArray("destination");
        for (int i = 0; destination != null && i < destination.length(); i++) {
            cities.addAll(citiesOf(destination.optString(i)));
        }
        long days;
        try {
            days = ChronoUnit.DAYS.between(date(req.optString("departureDate")), date(req.optString("returnDate"))) + 1;
        } catch (RuntimeException e) {
            days = 0;
        }
        if (cities.isEmpty() || days < 1) {
            return BackEnd.Reply.error(404, "ZERO_RESULTS");
        }
        // Fewer days than cities: the first cities only, one day each.
        int n = (int) Math.min(cities.size(), days);
        JSONArray out = new JSONArray();
        int day = 1;
        for (int c = 0; c < n; c++) {
            JSONObject country = cities.get(c)[0];
            JSONObject city = cities.get(c)[1];
            long cityDays = days / n + (c < days % n ? 1 : 0);
            JSONArray journey = new JSONArray();
            for (int k = 0; k < cityDays; k++) {
                journey.put(new JSONObject().put("day", day++).put("sites", dayOf(city, k, c + 1 < n && k + 1 == cityDays ? cities.get(c + 1)[1] : null)));
            }
            out.put(new JSONObject().put("country", country.getString("country"))
                    .put("city", city.getString("city"))
                    .put("localizedName", city.getString("localizedName"))
                    .put("ccTLD", city.getString("ccTLD"))
                    .put("journey", journey));
        }
        return BackEnd.Reply.ok(out);
    }

    /** yyyy-M-d, with or without leading zeros. */
    static LocalDate date(String text) {
        String[] p = text.trim().split("-");
        return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }

    /**
     * Day k in a city: two of its sites (taken in turn), a meal between them, the way from one to
     * the other, and the night's hotel; on the last day before moving on, the way to the next city instead.
     */
    static JSONArray dayOf(JSONObject city, int k, JSONObject next) throws JSONException {
        JSONArray sites = city.getJSONArray("sites");
        JSONObject first = sites.getJSONObject((2 * k) % sites.length());
        JSONObject second = sites.getJSONObject((2 * k + 1) % sites.length());
        JSONArray out = new JSONArray();
        out.put(site(first));
        JSONArray meals = city.getJSONArray("meals");
        out.put(new JSONObject().put("meal", meals.getString(k % meals.length())).put("duration", "1小时"));
        if (second != first) {
            double km = distanceKm(first, second);
            out.put(new JSONObject().put("traffic", km < 2 ? "步行" : "地铁")
                    .put("duration", Math.max(5, Math.round(km < 2 ? km * 12 : 10 + km * 3)) + "分钟")
                    .put("distance", String.format("%.1f公里", km)));
            out.put(site(second));
        }
        if (next != null) {
            double km = distanceKm(second, next.getJSONArray("sites").getJSONObject(0));
            out.put(new JSONObject().put("traffic", km < 800 ? "火车" : "飞机")
                    .put("duration", Math.round(km < 800 ? km / 2 : 120 + km / 12) + "分钟")
                    .put("distance", String.format("%.0f公里", km)));
        } else {
            JSONArray hotels = city.getJSONArray("hotels");
            out.put(new JSONObject().put("hotel", hotels.getString(k % hotels.length())).put("duration", "1晚"));
        }
        return out;
    }

    static JSONObject site(JSONObject s) throws JSONException {
        return new JSONObject().put("site", s.getString("site"))
                .put("localizedName", s.getString("localizedName"))
                .put("duration", s.getInt("hours") + "小时")
                .put("price", s.getInt("price"))
                .put("intro", s.getString("intro"))
                .put("rating", s.getDouble("rating"));
    }

    static double distanceKm(JSONObject a, JSONObject b) throws JSONException {
        double lat1 = Math.toRadians(a.getDouble("lat"));
        double lat2 = Math.toRadians(b.getDouble("lat"));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.getDouble("lng") - a.getDouble("lng"));
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    /**
     * Notes of each place from its offset ("keywords":[{name,from}]), or of plain places from one
     * offset ("keyword":[...], "from"); count notes at most in all; the offsets to ask next.
     */
    static BackEnd.Reply notes(BackEnd.Call call) throws Exception {
        JSONObject req = call.json();
        JSONArray all = BackEnd.dataArray("trips-notes.json");
        int count = req.optInt("count", 15);
        JSONArray keywords = req.optJSONArray("keywords");
        if (keywords == null) {
            keywords = new JSONArray();
            JSONArray plain = req.optJSONArray("keyword");
            for (int i = 0; plain != null && i < plain.length(); i++) {
                keywords.put(new JSONObject().put("name", plain.optString(i)).put("from", req.optInt("from")));
            }
        }
        JSONArray docs = new JSONArray();
        JSONArray offsets = new JSONArray();
        for (int i = 0; i < keywords.length(); i++) {
            String name = keywords.getJSONObject(i).optString("name");
            int offset = keywords.getJSONObject(i).optInt("from");
            int seen = 0;
            for (int j = 0; j < all.length(); j++) {
                JSONObject note = all.getJSONObject(j);
                if (!note.getJSONArray("places").toString().contains("\"" + name + "\"")) {
                    continue;
                }
                if (seen++ >= offset && docs.length() < count) {
                    JSONObject doc = new JSONObject(note.toString());
                    doc.remove("places");
                    docs.put(doc);
                    offset++;
                }
            }
            offsets.put(new JSONObject().put("keyword", name).put("offset", offset));
        }
        return BackEnd.Reply.ok(new JSONObject().put("offsets", offsets).put("docs", docs));
    }
}
