/*
 * Looks up fares for a route by loading a flight results page in an off-screen WebView, injecting
 * a bundled script again and again, and receiving the script's JSON output through a JavaScript
 * bridge. Callers set the public route fields and listener, then call startGrabPrice. The
 * constructors load the city-to-country table and the script text once, into static fields shared
 * by all instances. After the page finishes, a daemon timer ticks every second and hands off to a
 * Handler, which runs the script. Each result posted back is parsed into an AirTicketInfo and
 * passed to the listener, and polling stops on the 22nd tick or the fifth result.
 */
package cn.talvizo.silkroad.pricegrabber;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.talvizo.silkroad.ui.fragment.TicketFragment;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirTicketGrabber {

    /**
     * Route inputs, which must be set together with listener before startGrabPrice. departureDate
     * is required, and a null returnDate means a one-way search.
     */
    public Calendar departureDate;
    public Calendar returnDate;
    public String fromCity;
    public String toCity;
    public AirPriceGrabberListener listener;

    /**
     * Each template has four %S slots: origin, destination and two dates. %S upper-cases its
     * argument, so city names are inserted in upper case, while the date digits are unaffected.
     */
    public static final String AIRLINE_DOMESTIC_QUERY_SINGLE_URL = "http://flight.qunar.com/site/oneway_list.htm?searchDepartureAirport=%S&searchArrivalAirport=%S&searchDepartureTime=%S&searchArrivalTime=%S&nextNDays=0&startSearch=true&from=qunarindex";

    public static final String AIRLINE_DOMESTIC_QUERY_RETURN_URL = "http://flight.qunar.com/site/roundtrip_list_new.htm?fromCity=%S&toCity=%S&fromDate=%S&toDate=%S&from=qunarindex";

    public static final String AIRLINE_INTER_QUERY_SINGLE_URL = "http://flight.qunar.com/site/oneway_list_inter.htm?searchDepartureAirport=%S&searchArrivalAirport=%S&searchDepartureTime=%S&searchArrivalTime=%S&nextNDays=0&startSearch=true&from=qunarindex";

    public static final String AIRLINE_INTER_QUERY_RETURN_URL = "http://flight.qunar.com/site/interroundtrip_compare.htm?fromCity=%S&toCity=%S&fromDate=%S&toDate=%S&from=qunarindex&isInter=true";

    /**
     * Maps a city name to its country. It is loaded once from assets and shared by all instances.
     */
    private static Properties cities;

    /**
     * Loaded once and used as a format string, so the return and domestic flags are filled in
     * before injection.
     */
    private static String rawJavascriptCode;

    private String url;


    private String javascriptCode;
    private boolean isDomestic;
    private boolean isReturn;

    private AirTicketInfo airTicketInfo;

    private Context mContext;

    public AirTicketInfo getAirTicketInfo() {
        return airTicketInfo;
    }

    /**
     * Skips loading when an earlier instance has already filled the static fields. If opening an
     * asset fails, its field stays null and the next construction tries again. If the city table
     * fails partway through loading, the partly filled table is kept.
     */
    public AirTicketGrabber(Context context) {
        mContext = context;
        if (cities == null) {
            try {
                InputStream is = mContext.getAssets().open("cities.properties");
                cities = new Properties();
                cities.load(new InputStreamReader(is, "UTF-8"));
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (rawJavascriptCode == null) {
            try {
                InputStream is = mContext.getAssets().open("air-ticket-grabber.js");
                char[] buf = new char[1024];
                StringBuffer sb = new StringBuffer();
                // Decodes with the platform default charset, unlike the explicit UTF-8 reader used
                // for the city table.
                InputStreamReader isr = new InputStreamReader(is);
                int nBufLen = isr.read(buf);
                while (nBufLen != -1) {
                    sb.append(new String(buf, 0, nBufLen));
                    nBufLen = isr.read(buf);
                }
                is.close();
                rawJavascriptCode = sb.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public AirTicketGrabber(Context context, TicketFragment ticketFragment) {
        mContext = context;
        if (cities == null) {
            try {
                InputStream is = mContext.getAssets().open("cities.properties");
                cities = new Properties();
                cities.load(new InputStreamReader(is, "UTF-8"));
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (rawJavascriptCode == null) {
            try {
                InputStream is = mContext.getAssets().open("air-ticket-grabber.js");
                char[] buf = new char[1024];
                StringBuffer sb = new StringBuffer();
                InputStreamReader isr = new InputStreamReader(is);
                int nBufLen = isr.read(buf);
                while (nBufLen != -1) {
                    sb.append(new String(buf, 0, nBufLen));
                    nBufLen = isr.read(buf);
                }
                is.close();
                rawJavascriptCode = sb.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private WebView qunarWebView;

    private Timer timer;

    private TimerTask timerTask;

    private int timerCount = 0;
    private int priceGrabCount = 0;

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the grabber,
     * and that thread must have a Looper. The timer thread posts here so that loadUrl runs on this
     * thread. Each message re-runs the whole prepared script in the page.
     */
    Handler ticketParserHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            qunarWebView.loadUrl("javascript:" + javascriptCode);
        }
    };

    /**
     * Builds a new WebView on each call, picks the URL and script flags from the route fields, and
     * starts loading. Results arrive later through JsObject.
     */
    public void startGrabPrice() {
        Log.d("AirTicketGrabber", "start to grab air ticket");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        qunarWebView = new WebView(mContext);
        qunarWebView.getSettings().setJavaScriptEnabled(true);
        // Sends a desktop browser user agent in place of the WebView default.
        qunarWebView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/37.0.2049.0 Safari/537.36");

        // The search is domestic only when both cities appear in the table with country "中国". A
        // missing or foreign city at either end selects the international templates.
        String country = cities.getProperty(fromCity);
        if (country == null) {
            isDomestic = false;
        } else if (country.equals("中国")) {
            country = cities.getProperty(toCity);
            if (country == null) {
                isDomestic = false;
            } else if (country.equals("中国")) {
                isDomestic = true;
            } else {
                isDomestic = false;
            }
        } else {
            isDomestic = false;
        }

        if (returnDate == null) {
            // Cloned so that adding days leaves departureDate unchanged. The one-way template
            // still takes a second date, set five days later, so a departure on the 28th of a
            // 30-day month gives the 3rd of the next month.
            Calendar nextDay = (Calendar) departureDate.clone();
            nextDay.add(Calendar.DATE, 5);
            url = String.format(isDomestic ?
                            AIRLINE_DOMESTIC_QUERY_SINGLE_URL :
                            AIRLINE_INTER_QUERY_SINGLE_URL,
                    fromCity, toCity, sdf.format(departureDate.getTime()), sdf.format(nextDay.getTime()));
            isReturn = false;
        } else {
            url = String.format(isDomestic ?
                            AIRLINE_DOMESTIC_QUERY_RETURN_URL :
                            AIRLINE_INTER_QUERY_RETURN_URL,
                    fromCity, toCity, sdf.format(departureDate.getTime()), sdf.format(returnDate.getTime()));
            isReturn = true;
        }

        // Passes the flags as the strings "true" or "false", return first and domestic second. Any
        // literal % in the script text would be read as format syntax.
        javascriptCode = String.format(rawJavascriptCode,
                isReturn ? "true" : "false", isDomestic ? "true" : "false");

        qunarWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Starts a polling timer only when none is running, so further page-finished
                // events do not stack timers. Once a timer is cancelled, the next finished page
                // starts a new one.
                if (timer == null) {
                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // The first tick comes 3 s after the page finishes, then one every
                            // second. timerCount runs from 0 to 20 without stopping, so the 22nd
                            // tick cancels the timer and resets both counters, yet still sends its
                            // message below.
                            if (timerCount++ > 20) {
                                timerCount = 0;
                                priceGrabCount = 0;
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                }
                            }

                            Message msg = new Message();
                            ticketParserHandler.sendMessage(msg);
                        }
                    };
                    // Uses a daemon thread, so the timer never keeps the process alive by itself.
                    timer = new Timer(true);
                    timer.schedule(timerTask, 3000, 1000);
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
        });

        // Exposes JsObject to page scripts under the name airPriceGrabber. Only its
        // @JavascriptInterface methods can be called from the page.
        qunarWebView.addJavascriptInterface(new JsObject(), "airPriceGrabber");
        qunarWebView.loadUrl(url);

    }

    /**
     * The page script calls these methods on a WebView background thread, not the handler's
     * thread. They share timerCount, priceGrabCount and timer with the timer task.
     */
    class JsObject {

        @JavascriptInterface
        public void processHTML(String html) {
        }

        @JavascriptInterface
        public void onPriceGrabbed(final String priceInfo) {
            Log.d("onPriceGrabbed:", priceInfo);
            // The fifth result (count 4 before the increment) stops polling and resets both
            // counters. That result, and any that arrive later, are still parsed and delivered.
            if (priceGrabCount++ > 3) {
                timerCount = 0;
                priceGrabCount = 0;
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
            try {
                JSONObject jsonObject = new JSONObject(priceInfo);
                // The airlines value is read as a string and reparsed as an array. Entries are
                // walked from last to first, so the list comes out in reverse order.
                JSONArray jsonArray = new JSONArray(jsonObject.getString("airlines"));
                ArrayList<AirLines> airLinesArrayList = new ArrayList<AirLines>();
                if (jsonArray != null) {
                    for (int i = jsonArray.length() - 1; i >= 0; i--) {
                        try {
                            JSONObject data = (JSONObject) jsonArray.get(i);
                            AirLines airLines;
                            // Tests the whole payload text, not this entry. If "duration" appears
                            // anywhere, every entry must have that key; an entry without it throws
                            // and is skipped by the catch below, as is an entry missing any other
                            // field.
                            if (!priceInfo.contains("duration")) {
                                airLines = new AirLines(
                                        data.getString("name"),
                                        data.getString("logo"),
                                        data.getString("departureTime"),
                                        data.getString("arrivalTime"),
                                        data.getString("departureTerminal"),
                                        data.getString("arrivalTerminal"),
                                        "");
                            } else {
                                airLines = new AirLines(
                                        data.getString("name"),
                                        data.getString("logo"),
                                        data.getString("departureTime"),
                                        data.getString("arrivalTime"),
                                        data.getString("departureTerminal"),
                                        data.getString("arrivalTerminal"),
                                        data.getString("duration"));
                            }
                            airLinesArrayList.add(airLines);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Only the first transfer is kept, and an empty array gives an empty list.
                JSONArray transferArray = new JSONArray(jsonObject.getString("transfers"));
                ArrayList<String> transfers = new ArrayList<String>();
                if (transferArray.length() != 0) {
                    transfers.add(transferArray.get(0).toString());
                }
                // The logo is passed as null. A missing transfers, price or tax key throws
                // JSONException, which leaves airTicketInfo as it was.
                airTicketInfo = new AirTicketInfo(jsonObject.getInt("price"), jsonObject.getInt("tax"), null, airLinesArrayList, transfers);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even after a parse failure, in which case it delivers the previous result, or
            // null if nothing has been parsed yet. It runs on the bridge thread.
            listener.onPriceLoaded(airTicketInfo);
        }
    }
}
