/*
 * Part of the back-end stand-in (see BackEnd): the flight site's result pages and the hotel prices.
 *
 * The flight site the app's AirTicketGrabber loads (flight.qunar.com, mapped to 127.0.0.1 in
 * stubs/hosts) can't be had. These routes serve its four result pages at the paths the grabber
 * builds, listing tickets computed from the two cities (great-circle distance, time zones, the
 * carriers of both countries, and cheaper one-stop tickets through the hubs between them; data in
 * flights-cities.json and flights-airlines.json) and the dates (weekend fares). The app's
 * assets/air-ticket-grabber.js reads the cheapest ticket from the page. The grabber's URLs name no
 * port; a device reaches this server on 8088 through its HTTP proxy setting (127.0.0.1:8088): the
 * server takes the absolute-form request line a proxy client sends.
 *
 * Hotels: GET /frontdoor/api/hotel?city=&checkIn=yyyy-MM-dd&checkOut=yyyy-MM-dd lists the city's
 * hotels (flights-hotels.json) with the price of the whole stay, Friday and Saturday nights dearer.
 */
package cn.talvizo.silkroad.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

class Flights {

    private static final double SPEED_KMH = 800;
    private static final int LAYOVER_MINUTES = 120;
    private static final String[] STARS = {"", "一", "二", "三", "四", "五"};

    static void install(BackEnd backEnd) {
        BackEnd.Route oneWay = call -> page(call.query.get("searchDepartureAirport"),
                call.query.get("searchArrivalAirport"), call.query.get("searchDepartureTime"), null);
        BackEnd.Route roundTrip = call -> page(call.query.get("fromCity"), call.query.get("toCity"),
                call.query.get("fromDate"), call.query.get("toDate"));
        backEnd.on("GET", "/site/oneway_list.htm", oneWay);
        backEnd.on("GET", "/site/oneway_list_inter.htm", oneWay);
        backEnd.on("GET", "/site/roundtrip_list_new.htm", roundTrip);
        backEnd.on("GET", "/site/interroundtrip_compare.htm", roundTrip);
        backEnd.on("GET", "/logo", call -> png(find("flights-airlines.json", "code",
                call.rest("/logo").replace(".png", "")).optString("color")));
        backEnd.on("GET", "/frontdoor/api/hotel", Flights::hotels);
        backEnd.on("GET", "/frontdoor/api/hotel/image", call -> png(String.format("#%06x",
                call.rest("/frontdoor/api/hotel/image").hashCode() & 0x7f7f7f)));
    }

    /** One flight between two airports, times local to each end. */
    private static class Leg {
        JSONObject from;
        JSONObject to;
        LocalDateTime departure;
        LocalDateTime arrival;
    }

    /** A ticket: a carrier, maybe a hub, the outbound legs and (round trip) the return legs. */
    private static class Ticket {
        JSONObject airline;
        String number;
        List<Leg> out;
        List<Leg> back;
        int price;
        int tax;
    }

    private static BackEnd.Reply page(String fromName, String toName, String date, String returnDate)
            throws Exception {
        JSONObject from = find("flights-cities.json", "city", fromName);
        JSONObject to = find("flights-cities.json", "city", toName);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(fromName).append(" - ").append(toName).append("</title></head><body>\n<h1>")
                .append(fromName).append(" → ").append(toName).append(' ').append(date)
                .append(returnDate == null ? "" : " / " + returnDate).append("</h1>\n");
        List<Ticket> tickets = new ArrayList<>();
        if (from != null && to != null && !fromName.equals(toName)) {
            tickets = tickets(from, to, LocalDate.parse(date),
                    returnDate == null ? null : LocalDate.parse(returnDate));
        }
        if (tickets.isEmpty()) {
            html.append("<p class=\"empty\">没有找到航班</p>\n");
        }
        for (Ticket t : tickets) {
            html.append("<div class=\"ticket\" data-price=\"").append(t.price).append("\" data-tax=\"")
                    .append(t.tax).append("\">\n");
            trip(html, t, t.out);
            if (t.back != null) {
                trip(html, t, t.back);
            }
            html.append(" <div class=\"price\">￥").append(t.price).append(" + 税费 ").append(t.tax)
                    .append("</div>\n</div>\n");
        }
        html.append("</body></html>\n");
        return new BackEnd.Reply(200, "text/html; charset=utf-8",
                html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void trip(StringBuilder html, Ticket t, List<Leg> legs) {
        Leg first = legs.get(0);
        Leg last = legs.get(legs.size() - 1);
        long minutes = Duration.between(utc(first.departure, first.from), utc(last.arrival, last.to)).toMinutes();
        html.append(" <div class=\"trip\"><span class=\"duration\">").append(minutes / 60).append("小时")
                .append(minutes % 60).append("分</span>\n");
        LocalDate day = first.departure.toLocalDate();
        for (Leg leg : legs) {
            String code = t.airline.optString("code");
            html.append("  <div class=\"flight\"><img class=\"logo\" src=\"/logo/").append(code)
                    .append(".png\"><span class=\"airline\">").append(t.airline.optString("name")).append(' ')
                    .append(code).append(t.number).append("</span> <span class=\"dep-time\">")
                    .append(time(leg.departure, day)).append("</span> <span class=\"dep-airport\">")
                    .append(leg.from.optString("airport")).append("</span> <span class=\"arr-time\">")
                    .append(time(leg.arrival, day)).append("</span> <span class=\"arr-airport\">")
                    .append(leg.to.optString("airport")).append("</span> <span class=\"arr-city\">")
                    .append(leg.to.optString("city")).append("</span></div>\n");
        }
        html.append(" </div>\n");
    }

    /** HH:mm, with +N when it falls N days after the trip's first departure. */
    private static String time(LocalDateTime t, LocalDate day) {
        long plus = ChronoUnit.DAYS.between(day, t.toLocalDate());
        return t.format(DateTimeFormatter.ofPattern("HH:mm")) + (plus > 0 ? "+" + plus : "");
    }

    private static LocalDateTime utc(LocalDateTime local, JSONObject city) {
        return local.minusMinutes(Math.round(city.optDouble("tz") * 60));
    }

    private static List<Ticket> tickets(JSONObject from, JSONObject to, LocalDate date, LocalDate returnDate)
            throws Exception {
        boolean domestic = from.optString("country").equals("中国") && to.optString("country").equals("中国");
        double direct = km(from, to);
        List<Ticket> tickets = new ArrayList<>();
        JSONArray airlines = BackEnd.dataArray("flights-airlines.json");
        for (int i = 0; i < airlines.length(); i++) {
            JSONObject airline = airlines.optJSONObject(i);
            String country = airline.optString("country");
            if (country.equals(from.optString("country")) || country.equals(to.optString("country"))) {
                tickets.add(ticket(airline, from, null, to, date, returnDate, domestic));
            }
        }
        JSONArray cities = BackEnd.dataArray("flights-cities.json");
        for (int i = 0; !domestic && direct > 3000 && i < cities.length(); i++) {
            JSONObject hub = cities.optJSONObject(i);
            if (hub.optBoolean("hub") && !hub.optString("city").equals(from.optString("city"))
                    && !hub.optString("city").equals(to.optString("city"))
                    && km(from, hub) + km(hub, to) <= direct * 1.25) {
                JSONObject airline = find("flights-airlines.json", "country", hub.optString("country"));
                if (airline != null) {
                    tickets.add(ticket(airline, from, hub, to, date, returnDate, false));
                }
            }
        }
        tickets.sort(Comparator.comparingInt(t -> t.price + t.tax));
        return tickets;
    }

    private static Ticket ticket(JSONObject airline, JSONObject from, JSONObject hub, JSONObject to,
                                 LocalDate date, LocalDate returnDate, boolean domestic) {
        Ticket t = new Ticket();
        t.airline = airline;
        int hash = (airline.optString("code") + from.optString("city") + to.optString("city")).hashCode() & 0x7fffffff;
        t.number = String.valueOf(1000 + hash % 9000);
        t.out = legs(from, hub, to, date, hash);
        int[] fare = fare(t.out, date, hash, domestic, hub != null);
        t.price = fare[0];
        t.tax = fare[1];
        if (returnDate != null) {
            t.back = legs(to, hub, from, returnDate, hash / 7);
            int[] back = fare(t.back, returnDate, hash, domestic, hub != null);
            t.price = round10((t.price + back[0]) * 0.9);
            t.tax += back[1];
        }
        return t;
    }

    /** The flights from a through the hub (if any) to b on the day, leaving between 07:00 and 20:55. */
    private static List<Leg> legs(JSONObject a, JSONObject hub, JSONObject b, LocalDate date, int hash) {
        List<Leg> legs = new ArrayList<>();
        LocalDateTime departure = date.atTime(7, 0).plusMinutes((hash % 168) * 5L);
        JSONObject[] stops = hub == null ? new JSONObject[]{a, b} : new JSONObject[]{a, hub, b};
        for (int i = 0; i + 1 < stops.length; i++) {
            Leg leg = new Leg();
            leg.from = stops[i];
            leg.to = stops[i + 1];
            leg.departure = departure;
            long minutes = 5 * Math.round((km(leg.from, leg.to) / SPEED_KMH * 60 + 30) / 5);
            long shift = Math.round((leg.to.optDouble("tz") - leg.from.optDouble("tz")) * 60);
            leg.arrival = departure.plusMinutes(minutes + shift);
            legs.add(leg);
            departure = leg.arrival.plusMinutes(LAYOVER_MINUTES);
        }
        return legs;
    }

    /** {price, tax} of one direction: by distance flown, one-stop cheaper, Friday to Sunday dearer. */
    private static int[] fare(List<Leg> legs, LocalDate date, int hash, boolean domestic, boolean oneStop) {
        double km = 0;
        for (Leg leg : legs) {
            km += km(leg.from, leg.to);
        }
        double price = domestic ? 200 + 0.6 * km : 900 + 0.42 * km;
        price *= (oneStop ? 0.85 : 1) * (0.92 + hash % 17 / 100.0);
        DayOfWeek day = date.getDayOfWeek();
        if (day == DayOfWeek.FRIDAY || day == DayOfWeek.SATURDAY || day == DayOfWeek.SUNDAY) {
            price *= 1.15;
        }
        return new int[]{round10(price), domestic ? 50 : round10(300 + 0.08 * km)};
    }

    private static int round10(double value) {
        return (int) Math.round(value / 10) * 10;
    }

    /** Great-circle distance in km. */
    private static double km(JSONObject a, JSONObject b) {
        double lat1 = Math.toRadians(a.optDouble("lat"));
        double lat2 = Math.toRadians(b.optDouble("lat"));
        double dLon = Math.toRadians(b.optDouble("lon") - a.optDouble("lon"));
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private static BackEnd.Reply hotels(BackEnd.Call call) throws Exception {
        String city = call.query.get("city");
        LocalDate checkIn = LocalDate.parse(call.query.get("checkIn"));
        LocalDate checkOut = LocalDate.parse(call.query.get("checkOut"));
        if (!checkOut.isAfter(checkIn)) {
            return BackEnd.Reply.error(400, "CHECK_OUT_NOT_AFTER_CHECK_IN");
        }
        List<JSONObject> list = new ArrayList<>();
        JSONArray hotels = BackEnd.dataArray("flights-hotels.json");
        for (int i = 0; i < hotels.length(); i++) {
            JSONObject hotel = hotels.optJSONObject(i);
            if (!hotel.optString("city").equals(city)) {
                continue;
            }
            double total = 0;
            for (LocalDate night = checkIn; night.isBefore(checkOut); night = night.plusDays(1)) {
                DayOfWeek day = night.getDayOfWeek();
                total += hotel.optInt("night") * (day == DayOfWeek.FRIDAY || day == DayOfWeek.SATURDAY ? 1.2 : 1);
            }
            list.add(new JSONObject()
                    .put("name", hotel.optString("name"))
                    .put("addr", hotel.optString("addr"))
                    .put("hotelClass", STARS[hotel.optInt("stars")] + "星级")
                    .put("price", round10(total))
                    .put("imageUrl", "http://" + call.header("Host") + "/frontdoor/api/hotel/image/" + i + ".png"));
        }
        list.sort(Comparator.comparingInt(h -> h.optInt("price")));
        return BackEnd.Reply.ok(new JSONArray(list));
    }

    /** The first entry of a data file whose key has the value, or null. */
    private static JSONObject find(String file, String key, String value) throws Exception {
        JSONArray array = BackEnd.dataArray(file);
        for (int i = 0; i < array.length(); i++) {
            if (array.optJSONObject(i).optString(key).equals(value)) {
                return array.optJSONObject(i);
            }
        }
        return null;
    }

    /** A 48x48 picture of one colour (airline logos, hotel photos). */
    private static BackEnd.Reply png(String color) throws Exception {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new BackEnd.Reply(200, "image/png", out.toByteArray());
    }
}
