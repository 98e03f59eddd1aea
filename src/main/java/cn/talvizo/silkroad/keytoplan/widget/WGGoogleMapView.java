/*
 * Hosts a map page loaded from the app's assets and drives it by running JavaScript through
 * loadUrl("javascript:..."). The page reports back through a Java object exposed as gmap: marker
 * clicks go straight to the listener, while direction results are packed into a Message and
 * delivered through uiHandler. onPageFinished and both bridge methods call the listener without a
 * null check, so setMapListener must be called before loadGoogleMap. The route, marker and clear
 * calls invoke page functions by name in whatever page is currently loaded.
 */
package cn.talvizo.silkroad.keytoplan.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.talvizo.silkroad.keytoplan.tool.WGGoogleMapListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图WebView
 * Google Map
 */
public class WGGoogleMapView extends WebView {

	private final String TAG = "WGGoogleMapView";
	private Context mContext;

	private WGGoogleMapListener mapListener;
	
	public static final String TRAVEL_MODE_DRIVING = "DRIVING";
	public static final String TRAVEL_MODE_WALKING = "WALKING";
	public static final String TRAVEL_MODE_BICYCLING = "BICYCLING";
	public static final String TRAVEL_MODE_TRANSIT = "TRANSIT";
	
	/**
	 * Event tag carried in Message.arg1 and dispatched by uiHandler.
	 */
	public static final int WEB_EVENT_DIRECTIONS_LOADED = 0;
	
	private int mTouchSlop;
	
    private static final int SNAP_VELOCITY = 2800;
    
    
    private VelocityTracker mVelocityTracker;
	
	/**
	 * Built with the no-argument constructor, so it delivers on the Looper of the thread that
	 * constructs the view; arg1 selects the event and arg2 carries its payload.
	 */
	Handler uiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1)
			{
				case WEB_EVENT_DIRECTIONS_LOADED:
					// arg2 is 1 for success and 0 for failure, as set in directionsLoaded.
					mapListener.onDirectionLoaded(msg.arg2==1);
					break;
			}
		}
	};

	class JsInterface
	{
		public JsInterface()
		{
		}
		
		@JavascriptInterface
		public void markerclicked(String name)
		{
			Log.i(TAG, name);
			// Called directly on the bridge thread, unlike directionsLoaded, so the listener
			// receives this call off the UI thread.
			mapListener.onItemClicked(name);
		}
		
		@JavascriptInterface
		public void directionsLoaded(boolean success)
		{
			// Hands off to uiHandler so onDirectionLoaded runs on the handler's thread; the
			// boolean travels as 1 or 0 in the int field arg2.
			Message msg = Message.obtain();
			msg.arg1 = WEB_EVENT_DIRECTIONS_LOADED;
			msg.arg2 = success?1:0;
			uiHandler.sendMessage(msg);
		}
		
	}

	public WGGoogleMapView(Context context)
	{
		super(context);
		mContext = context;
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public WGGoogleMapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public WGGoogleMapView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setContext(Context context)
	{
		mContext = context;
	}
	
	/**
	 * 设置监听
	 *
	 * @param mapListener
	 */
	public void setMapListener(WGGoogleMapListener mapListener)
	{
		this.mapListener = mapListener;
	}

	/**
	 * 加载谷歌地图
	 */
	public void loadGoogleMap()
	{
		// Registered before the loadUrl below, since an added interface becomes visible to the
		// page only from the next page load.
		addJavascriptInterface(new JsInterface(), "gmap");
		this.getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				// Reports true for every finished load; no failure path reaches onMapLoaded from
				// here.
				mapListener.onMapLoaded(true);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onLoadResource(WebView view, String url)
			{
				super.onLoadResource(view, url);
			}

			@SuppressLint("NewApi")
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url)
			{
				return super.shouldInterceptRequest(view, url);
			}
		});
		
		loadUrl("file:///android_asset/googlemap.html");
	}
	
	/**
	 * 清除地图
	 */
	public void clearMap()
	{
		loadUrl("javascript:clearMarkers()");
	}
	
	/**
	 * 路线计算
	 * @param origin 起始位置
	 * @param destination 目的位置
	 * @param wayPoints 途经点位置
	 * @param travelMode 驾车、骑行、步行...
	 */
	public void calcRoute(String origin, String destination, ArrayList<String> wayPoints, String travelMode)
	{
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("origin", origin);
			jobj.put("destination", destination);
			
			JSONArray waypointJsonArr = new JSONArray();
			// The waypoints key is left out entirely when the list is null or empty.
			if (wayPoints!=null && wayPoints.size()>0)
			{
				for (String location : wayPoints)
				{
					JSONObject wpJson = new JSONObject();
					wpJson.put("location", location);
					waypointJsonArr.put(wpJson);
				}
				
				jobj.put("waypoints", waypointJsonArr);
			}
			
			jobj.put("travelMode", travelMode);
			
			Log.i("calcRoute", jobj.toString());
			String jsonStr = jobj.toString().replace("\\\\", "\\");
			Log.i("calcRoute", jsonStr);
			
			// quote turns the whole JSON text into one JavaScript string literal, so the page
			// function receives a string, not an object; for origin "A", destination "B" and
			// DRIVING the call is calcRoute("{\"origin\":\"A\",...}").
			this.loadUrl("javascript:calcRoute(" + JSONObject.quote(jobj.toString()) + ")");
		} catch (JSONException e) {
			// On failure nothing is sent to the page; the exception is only printed.
			e.printStackTrace();
		}
	}
	
	/**
	 * 仅显示当地点
	 * @param addr
	 */
	public void showSinglePlaceWithAddrName(String addr)
	{
		// quote() yields an escaped, double-quoted literal so the address cannot break out of the script
		this.loadUrl("javascript:showSinglePlaceWithAddrName(" + JSONObject.quote(addr) + ")");
	}
	
	public void highlightSingleMarkerAtIndex(int index)
	{
		String javaScript = "javascript:highlightSelectedMarkerAtindex("+index+")";
		Log.i(TAG, javaScript);
		// index is an int, so it is inserted unquoted as a number literal and needs no escaping.
		this.loadUrl("javascript:highlightSelectedMarkerAtindex("+index+")");
	}
	
}
