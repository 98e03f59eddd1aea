/*
 * On creation, the service downloads a hotspot list from a remote HTTP endpoint through the shared
 * Volley request queue. It saves each entry to the local database, inserting new ids and updating
 * known ones. It then matches stored entries against the current Wi-Fi scan and asks
 * WifiAutoConnectManager to connect to the first match. If the request fails, nothing is saved and
 * the same matching runs over entries already stored. onDestroy stops any connection attempt, and
 * binding is not supported.
 */
package cn.talvizo.silkroad;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import cn.talvizo.silkroad.db.DatabaseManager;
import cn.talvizo.silkroad.db.WifiApItem;
import cn.talvizo.silkroad.request.RequestManager;
import cn.talvizo.silkroad.util.WifiAutoConnectManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiService extends Service{
	
	public static final int WIFI_SCAN_TIME = 5000;
	public static final String TAG = "WIFISERVICE";
	
	WifiManager mWifiManager;
	HandlerThread mHandlerThread;
	Handler mHandler;
	WifiAutoConnectManager mWifiAutoConnectManager; 
	
	private DatabaseManager db;
	
    @Override
	public void onCreate() {
		super.onCreate();
		mWifiManager = (WifiManager) this.getSystemService(WIFI_SERVICE);
		db = DatabaseManager.getInstance(this);
		
		mWifiAutoConnectManager = new WifiAutoConnectManager(mWifiManager, this);
		
		// Queued last, after mWifiManager, db and the connect manager are set, because both
		// response listeners use all three.
		getAPinfo();
	}
    
    @Override
	public void onDestroy() {
    	if (mWifiAutoConnectManager != null){
    		mWifiAutoConnectManager.stopConnect();
    	}	
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
    /**
     * 获取当前可以扫描到的热点
     */
    private List<ScanResult> getWifiAPs() {
        // startScan only requests a new scan and returns at once, so getScanResults hands back
        // whatever the system holds now; that list may come from an earlier scan or be empty.
        mWifiManager.startScan();
        return mWifiManager.getScanResults();
    }
	
	public static boolean isWifiConnected(Context context){
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (mWifi.isConnected()){
			return true;
		}
		return false;
	}
	
	private void getAPinfo() {
		// The null JSONObject means the GET sends no body; success handles a parsed reply and
		// apInfoFail handles any network, server or parse error.
		JsonObjectRequest apInfoRequest = new JsonObjectRequest(Request.Method.GET, "http://hotspot.example:8088/frontdoor/api/hotspot", (JSONObject) null, success, apInfoFail());
		RequestManager.getInstance(this.getApplicationContext()).addToRequestQueue(apInfoRequest, TAG);
	}
	
	Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			try {
				JSONArray ja = response.getJSONArray("data");
				for (int i =0; i < ja.length(); i++){
					JSONObject jo = ja.getJSONObject(i);
					// getString throws JSONException for a missing key, which ends the loop: later
					// entries are not saved and no connection is attempted for this reply.
					WifiApItem item = new WifiApItem(jo.getString("hotSpotId"), jo.getString("hotSpotName"), jo.getString("password"), jo.getString("cipher"));
					// Upsert keyed by hotSpotId: an unknown id is inserted, while a stored one is
					// overwritten with the new name, password and cipher.
					if (db.getWifiAp(jo.getString("hotSpotId")) == null){
						db.insertWifiAP(item);
					}else{
						db.updateWifiAP(item);
					}					
				}
				//本地查询可用的SSID
				WifiApItem item = getUsefulAP(db.getWifiAPs(), getWifiAPs());
				if (item != null){
					mWifiAutoConnectManager.connect(item.getName(), item.getPwd(), item.getCipher());
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Returns the first stored entry, in netList order, whose name equals a scanned SSID, or null
	 * if either list is null or nothing matches. With netList [A, B] and scan results [B, A] it
	 * returns A, because the outer loop sets the priority.
	 */
	WifiApItem getUsefulAP(List<WifiApItem> netList, List<ScanResult> localList){
		if (netList == null || localList == null)
			return null;
		for(WifiApItem item : netList){
			for(ScanResult result : localList){
				if (item.getName().equals(result.SSID)){
					return item;
				}
			}
		}
		return null;
	}
	
	public Response.ErrorListener apInfoFail(){
		return new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				//connect local store wifi
				WifiApItem item = getUsefulAP(db.getWifiAPs(), getWifiAPs());
				if (item != null){
					mWifiAutoConnectManager.connect(item.getName(), item.getPwd(), item.getCipher());
				}
			}
		};
	}
	
}
