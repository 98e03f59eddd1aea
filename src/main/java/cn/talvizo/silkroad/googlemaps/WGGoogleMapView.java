package cn.talvizo.silkroad.googlemaps;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WGGoogleMapView extends WebView
{
    public static final int WEB_EVENT_DIRECTIONS_LOADED = 0;

    public static final String TRAVEL_MODE_WALKING = "WALKING";

    public static final String TRAVEL_MODE_DRIVING = "DRIVING";

    public static final String TRAVEL_MODE_BICYCLING = "BICYCLING";

    public static final String TRAVEL_MODE_TRANSIT = "TRANSIT";

    private WGGoogleMapListener mapListener;

    /**
     * The handler switches on arg1 for the event type and reads arg2 as a 1/0 flag, because
     * Message has no boolean field.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.arg1)
            {
                case WEB_EVENT_DIRECTIONS_LOADED:
                    // mapListener must be set before directions load, or this line throws a
                    // NullPointerException.
                    mapListener.onDirectionLoaded(msg.arg2 == 1 ? true : false);
                    break;
                default:
                    break;

            }
        }
    };

    private Context mContext;

    /** 设置上下文环境 */
    public void setContext(Context context){ this.mContext = context; }

    /**
     * 设置当前地图的UI回调接口
     * @param listener
     */
	public void setMapListener(WGGoogleMapListener listener)
	{
		this.mapListener = listener;
	}

    /**
     * 加载Google地图
     */
    public void loadGoogleMap()
    {
        // The interface has to be added before loadUrl so the page's scripts can see "gmap" once
        // it loads; its methods run off the UI thread.
        this.addJavascriptInterface(new JsInterface(), "gmap");
        this.getSettings().setJavaScriptEnabled(true);
        this.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // Fires for every page finish, so the listener may be told more than once; it must
                // be set before loadGoogleMap is called.
                mapListener.onMapLoaded(true);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

        });
        // The calcRoute, setZoom and marker calls below only work once this page has finished
        // loading.
        this.loadUrl("file:///android_asset/googlemap.html");
    }

    public WGGoogleMapView(Context context)
	{
		super(context);
        // Only this constructor stores the context; views inflated from XML keep mContext null
        // until setContext is called.
        this.mContext = context;
	}

	public WGGoogleMapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public WGGoogleMapView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Calculate route between source to destination
	 * @param origin latitute,longitude or place as string
	 * @param destination latitute,longitude or place as string
     * @param waypoints add the via points
	 * @param mode WALKING or DRIVING or BICYCLING or TRANSIT
	 */
	public void calcRoute(String origin,String destination,ArrayList<String> waypoints,String mode)
	{
		JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("origin", origin);
            jsonObject.put("destination", destination);
            JSONArray jsonWayPointsArray = new JSONArray();
			// waypoints must not be null; an empty list sends an empty "waypoints" array.
			for (String location:waypoints)
			{
                JSONObject locationObject = new JSONObject();
                locationObject.put("location",location);
                jsonWayPointsArray.put(locationObject);
			}
				jsonObject.put("waypoints",jsonWayPointsArray);
            jsonObject.put("travelMode", mode);
            // The JSON is passed to the page as one quoted string literal, so quotes inside place
            // names can't break the script. For example {"origin":"A"} becomes
            // "{\"origin\":\"A\"}".
            this.loadUrl("javascript:calcRoute(" + JSONObject.quote(jsonObject.toString()) + ")");
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}

	/**
	 * Show a particular place in the map
	 * @param name city,place,country name which you want to search
	 */
	public void showSinglePlaceWithName(String name)
	{
		// quote escapes the name so it arrives as a single JS string argument.
		this.loadUrl("javascript:showSinglePlaceWithAddrName(" + JSONObject.quote(name) + ")");
	}

	/**
	 * Show a particular place with latitude and longitude values
	 * @param lat - latitude value
	 * @param lon - longitude value
	 */
	public void showSinglePlaceWithLatLng(String lat,String lon)
	{
		JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lat", lat);
            jsonObject.put("lng", lon);
            this.loadUrl("javascript:showSinglePlaceWithLatLng(" + JSONObject.quote(jsonObject.toString()) + ")");
        } catch (JSONException e)
		{
            e.printStackTrace();
        }


    }

	/**
	 * To Set zooming level of a map
	 * @param zoomVal - The valude of zoom
	 */
	public void setZoom(int zoomVal)
	{
		// The int is spliced straight into the script, so it needs no quoting.
		this.loadUrl("javascript:setZoom(" + zoomVal + ")");
	}

	/**
	 *
	 * @param index - The index value of current marker
	 *
	 */
	public void showSingleMarkerAtIndex(int index)
	{
		// Despite the name, this calls the same highlight function that highlightMarkerAtIndex
		// targets, but spelled with a capital "I".
		this.loadUrl("javascript:highlightSelectedMarkerAtIndex(" + index + ")");
	}

	/**
	 *
	 * @param address - The address of marker
	 *
	 */
	public void showSingleMarkerAtAddr(String address)
	{
		this.loadUrl("javascript:showSingleMarkerAtAddr(" + JSONObject.quote(address) + ")");
	}

    /**
     *
     * @param index - The index value of current marker
     *
     */
    public void highlightMarkerAtIndex(int index)
    {
        // The JS function name here ends in a lowercase "index", unlike showSingleMarkerAtIndex.
        this.loadUrl("javascript:highlightSelectedMarkerAtindex(" + index + ")");
    }

    /**
     *
     * @param address - The address of marker
     *
     */
    public void highlightMarkerAtAddr(String address)
    {
        this.loadUrl("javascript:highlightSelectedMarkerAtAddr(" + JSONObject.quote(address) + ")");
    }

	/**
	 * WebView's JavaScript interface
	 */
	class JsInterface
	{
		@JavascriptInterface
		public void onMarkerClicked(String itemJsonStr)
		{

		}

		@JavascriptInterface
		public void directionsLoaded(boolean success)
		{
			// This callback arrives on a WebView background thread, so the result is handed to
			// uiHandler to reach the listener on the main thread.
			Message message = Message.obtain();
            message.arg1 = WEB_EVENT_DIRECTIONS_LOADED;
            message.arg2 = success ? 1 : 0;
            uiHandler.sendMessage(message);
		}
	}

}
