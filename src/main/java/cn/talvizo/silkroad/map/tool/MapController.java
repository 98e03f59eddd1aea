/*
 * Keeps the app's collected and recommended map points in step between the local database and the
 * server, through one shared instance built by getInstance. A collected-point sync first uploads
 * every locally pending point with saveToServer, using this object as the listener. Once
 * onCollectResult has counted every reply in the shared counter fields, it either stops or clears
 * the table and pages the server's points back into it. Downloads, both collected and recommended,
 * re-issue themselves while full pages arrive and signal the end by setting a static flag on
 * MapActivity. Single saves write locally before the server call, and cancellation deletes locally
 * before asking the server.
 */
package cn.talvizo.silkroad.map.tool;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.talvizo.silkroad.SilkRoadApplication;
import cn.talvizo.silkroad.db.DatabaseManager;
import cn.talvizo.silkroad.db.MapCollectedPointItem;
import cn.talvizo.silkroad.db.MapRecommendedPointItem;
import cn.talvizo.silkroad.map.ui.MapActivity;
import cn.talvizo.silkroad.request.RequestManager;
import cn.talvizo.silkroad.util.ToastUtil;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ICollectListener so that batch uploads in synCollectedPoints can report back to this
 * same object.
 */
public class MapController implements ICollectListener {

	/**
	 * One endpoint serves three methods: PUT saves a point, POST downloads a page and DELETE
	 * cancels a point.
	 */
	public static final String URL_LOCATE = "http://maps.example:8088/frontdoor/api/bookmark/pos";
	private Context context;
	/**
	 * Private so that instances come only from getInstance; the database manager is taken from the
	 * first context passed in.
	 */
	private MapController(Context context) {
		mDB = DatabaseManager.getInstance(context);
		this.context = context;
	}

	private static MapController mController;

	/**
	 * Lazy double-checked creation: only the context given on the first call is kept, and contexts
	 * passed on later calls are ignored.
	 */
	public static MapController getInstance(Context context) {
		if (mController == null) {
			synchronized (MapController.class) {
				if (mController == null)
					mController = new MapController(context);
			}
		}
		return mController;
	}

	private static final String TAG = MapController.class.getSimpleName();
	private AsyncHttpClient mClient = null;
	private DatabaseManager mDB;
	private static final String PROTOCOL_CHARSET = "utf-8";

	/**
	 * Created on first use and then reused, so headers added to it in cancleCollectedPoint stay on
	 * the client for later requests.
	 */
	public AsyncHttpClient getHttpClient() {
		if (mClient == null)
			mClient = new AsyncHttpClient();
		return mClient;
	}

	/**
	 * Builds a fresh map for each Volley request, so SESSION_ID is read at send time and a later
	 * login applies to later requests.
	 */
	private Map<String,String> getMyHeader(){
		Map<String,String> headers = new HashMap<String, String>();
		headers.put("Cookie", "PHPSESSID=" + SilkRoadApplication.SESSION_ID);
		headers.put("Version","1.0");
		headers.put("Content-Type", "application/json; charset=" + PROTOCOL_CHARSET);
		headers.put("User-agent", "My useragent");
		Log.i(TAG,"PHPSESSID header set");
		return headers;
	}
	/**
	 * Shared between synCollectedPoints and onCollectResult: the number of replies expected, the
	 * replies received so far, and the AND of their results.
	 */
	private int unUploadPoints;
	private int upLoadedPoints;
	private boolean finalResult;
	/**
	 * Uploads pending points before any download, because the download path clears the collected
	 * table and would otherwise lose points that exist only locally.
	 */
	public void synCollectedPoints() {
		// 先上传未上传的点,然后下载新的来写进数据库
		if (SilkRoadApplication.isLogin) {
			List<MapCollectedPointItem> mapCollectedPointItems = mDB
					.getUnUpLoadMapCollectedPointItems();
			Log.i(TAG, "没有上传的点个数=" + mapCollectedPointItems.size());
			// 定义一个计数器，如果没有点可以上传，直接下载
			unUploadPoints = mapCollectedPointItems.size();
			upLoadedPoints = 0;
			finalResult = true;//记录多个点上传的结果
			if (mapCollectedPointItems == null
					|| mapCollectedPointItems.size() == 0) {// 没有点需要上传，直接下载并写本地数据库
				// 先清空数据库 在下载
				mDB.clearMapCollectedPointDB();
				collectedPointsFromServerToDB(1,10);
			} else { // 依次上传每个点
				for (int i = 0; i < mapCollectedPointItems.size(); i++) {
					JSONObject param = new JSONObject();
					try {
						param.put("title", mapCollectedPointItems.get(i).getName());
						param.put("longitude", mapCollectedPointItems.get(i).getLon());
						param.put("latitude", mapCollectedPointItems.get(i).getLat());
						param.put("timestamp", mapCollectedPointItems.get(i).getMarkTime());
						param.put("address", mapCollectedPointItems.get(i).getAddress());
						param.put("tel", mapCollectedPointItems.get(i).getTel());
						// The local row id travels with the request so the success path can
						// rewrite the same row.
						param.put("id", mapCollectedPointItems.get(i).getId()); // 上传成功后更新这条本地记录
						Log.i(TAG, param.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Passes this object as the listener, so each reply increments upLoadedPoints
					// in onCollectResult.
					saveToServer(this, param, true);
				}
			}
		} else { // 未登录
			// Not logged in: no sync happens, and the flag is still set so the map stops waiting
			// for it.
			MapActivity.endDownloadCollectedPoint = true;
		}
	}

	/**
	 * Recommended points have no upload step; the table is cleared, so paging starts from time "0"
	 * with pages of 100.
	 */
	public void synRecommendedPoints() {
		Log.i(TAG, "开始同步推荐点");
		mDB.clearMapRecommendedPointDB();
		recommendedPointsFromServerToDB(1,100);
	}

	public void saveCollectedPoint(Context context, ICollectListener listener,
			JSONObject param) {

		// Returns 0 when parsing fails or the insert returns 0; any other value is the new row id.
		long curId = saveToLocal(param);//存进本地，返回不为零则存储本地成功
		if (0 == curId) {//本地保存不成功
			ToastUtil.showShort(context, "收藏失败");
		} else { // 本地存储成功
			if (!SilkRoadApplication.isLogin) {
				ToastUtil.showShort(context, "未登陆，收藏保存至本地");
			} else { // 已登陆
				try {
					// Sends the local row id so the server reply can update this row instead of
					// inserting a new one.
					param.put("id", curId); // 设置id为db里id
				} catch (JSONException e) {
					e.printStackTrace();
				}
				saveToServer(listener, param, true);
			}
		}
	}

	/**
	 * Marks the point as pending (upLoad 1) before parsing, because parseCollectedParam requires
	 * an upLoad field.
	 */
	private long saveToLocal(JSONObject param) {
		try {
			param.put("upLoad", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MapCollectedPointItem item = parseCollectedParam(param);
		if (item != null) {
			return mDB.insertMapCollectedPointItem(item);// sql插入一条记录
		} else
			return 0;
	}

	/**
	 * Sends the point with PUT. On errorCode 200 it copies posId and markTime from the reply's
	 * data into param and sets upLoad to 0, then, when updateLocal is true, rewrites the local
	 * row. Every failure path reports false with a null response to the listener.
	 */
	private void saveToServer(final ICollectListener listener,
			final JSONObject param,
			final boolean updateLocal) {


		JsonObjectRequest savePointsReq=new JsonObjectRequest(Request.Method.PUT, URL_LOCATE, param, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					// Success is decided by the errorCode field in the JSON body, not by the HTTP
					// status.
					int statusCode = response.optInt("errorCode");
					Log.d(TAG, "statusCode:" + statusCode + ","+ response);
					if (response != null&& (response.optInt("errorCode") == 200)) {
						JSONObject item = (JSONObject) response.opt("data");
						String posId = item.optString("posId");
						String markTime = item.optString("markTime");
						try {
							param.put("posId", posId);
							param.put("markTime", markTime);
							param.put("upLoad", 0);// 上传成功就不为1
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (updateLocal)
							mDB.updateMapCollectedPointItem(parseCollectedParam(param));
						if (listener != null)
						{
							listener.onCollectResult(true, response);
						}
					} else if (listener != null) {
						listener.onCollectResult(false, null);
					}
				} else if (listener != null) {
					listener.onCollectResult(false, null);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(TAG, error.toString());
				if (listener != null) {
					listener.onCollectResult(false, null);
				}
			}
		}){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return getMyHeader();
			}
		};
		RequestManager.getInstance(context.getApplicationContext()).addToRequestQueue(savePointsReq,TAG);
	}

	@Override
	public void onCollectResult(boolean isSuccess, JSONObject pinResponse) {
		// Non-short-circuit AND: a single false makes the batch fail. Example with three pending
		// points: replies true, false, true give finalResult false, so the third reply reaches the
		// else branch and only sets the flag.
		finalResult = finalResult & isSuccess;//用于表征上传多个点的最终结果
		upLoadedPoints++;
		if (upLoadedPoints == unUploadPoints && finalResult == true) {
			// 所有点上传成功，清空数据库开始下载
			Log.i(TAG, "未上传点全部上传成功");
			// Clearing happens only after every pending point is confirmed by the server, so the
			// download that follows restores all of them.
			mDB.clearMapCollectedPointDB();// 清空数据库
			Log.i(TAG, "清空之后DB totalcounts=" + mDB.getCollectedMapPoints());
			collectedPointsFromServerToDB(1,100);
		} else if (upLoadedPoints == unUploadPoints) {
			// 有点上传失败，不再下载，已有的本地点照常显示
			MapActivity.endDownloadCollectedPoint = true;
		}
	}

	/**
	 * Requests one page of collected points. The time sent is the markTime of the newest local
	 * row, or "0" when the table is empty, so each repeat asks from the latest stored point
	 * onward.
	 */
	public void collectedPointsFromServerToDB(int update,int count) {
		// 获取当前最新点时间
		String newTime;
		int pointCounts = mDB.getNewestMapCollectedPointItem().size();

		if (pointCounts == 0) {
			newTime = "0";
		} else {
			newTime = mDB.getNewestMapCollectedPointItem().get(0).getMarkTime();
			Log.w(TAG, "newtime = " + newTime);
		}
		JSONObject param = new JSONObject();
		try {
			param.put("time", newTime);
			param.put("update",update);
			param.put("count",count);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JsonObjectRequest getPointsReq=new JsonObjectRequest(Request.Method.POST, URL_LOCATE, param, collectedPointsFromServerSuccess(update,count), collectedPointsFromServerError())
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return getMyHeader();
			}
		};
		RequestManager.getInstance(context.getApplicationContext()).addToRequestQueue(getPointsReq,TAG);
	}

	/**
	 * Inserts every element of positions with upLoad 0, walking the array from its last element to
	 * its first. It then requests the next page with the same update and count values. Because the
	 * repeat reads the newest markTime again after these inserts, each request starts further
	 * along.
	 */
	private Response.Listener<JSONObject> collectedPointsFromServerSuccess(final int update,final int count)
	{
		Response.Listener<JSONObject> listerner = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response != null)
				{
					if (200 == response.optInt("errorCode"))
					{
						JSONObject data = response.optJSONObject("data");
						JSONArray json_items = data.optJSONArray("positions");

						if (json_items != null) {// 任何点加入本地数据库
							Log.i(TAG, "下载之前DB totalcounts=" + mDB.getCollectedMapPoints());
							for (int i = json_items.length() - 1; i >= 0; i--) {
								try {
									JSONObject item = (JSONObject) json_items.get(i);
									item.put("upLoad", 0);
									mDB.insertMapCollectedPointItem(parseCollectedParam(item)); // DB插入一条记录

									Log.i(TAG, json_items.get(i).toString());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// A full page is taken to mean more remain; this compares data.count,
							// not the array length. Example with count 100: a reply of 100
							// triggers another request, while 37 ends the loop.
							if (data.optInt("count") == count) {
								Log.i(TAG, "DB counts=" + mDB.getCollectedMapPoints());
								collectedPointsFromServerToDB(update,count);
							} else {
								// 下载完毕，跳出递归
								MapActivity.endDownloadCollectedPoint = true;
								Log.i(TAG, "下载以后DB totalcounts=" + mDB.getCollectedMapPoints());
							}
						} else {
							// 无法解析出收藏点信息。跳出递归
							MapActivity.endDownloadCollectedPoint = true;
						}
					}else{
						// 返回失败。
						MapActivity.endDownloadCollectedPoint = true;
					}
				}else{
					// 下载失败
					MapActivity.endDownloadCollectedPoint = true;
				}
			}
		};
		return listerner;
	}
	/**
	 * A network error ends the download with the flag set and makes no retry.
	 */
	private Response.ErrorListener collectedPointsFromServerError()
	{
		Response.ErrorListener listener =new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// 下载失败
				MapActivity.endDownloadCollectedPoint = true;
			}
		};
		return listener;
	}

	

	/**
	 * Deletes the local row at once, then sends posId as a JSON body with DELETE. If the server
	 * does not confirm, the item is handed back to updateMapCollectedPointItem, but only when it
	 * has a server id.
	 */
	public void cancleCollectedPoint(final Context context,
			final IMapRequestListener listener,
			final MapCollectedPointItem curMapCollectedPointItem) {
		//先删除本地的点，其次要判断能否在服务器注销；服务器上的点注销失败时恢复本地的点。
		mDB.deleteMapCollectedPointItem(curMapCollectedPointItem);
		
		RequestParams param=new RequestParams();
		param.put("posId", curMapCollectedPointItem.getServerId());
		param.setUseJsonStreamer(true);
		
		// These headers are added to the shared client, not to this request alone.
		Header[] headers={new BasicHeader("Version", "1.0"),new BasicHeader("Cookie", "PHPSESSID="+SilkRoadApplication.SESSION_ID)};

		try {
			for (Header header : headers)
				getHttpClient().addHeader(header.getName(), header.getValue());
			getHttpClient().delete(null, URL_LOCATE, param.getEntity(null), RequestParams.APPLICATION_JSON, new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					Log.d(TAG, "response:"+response);
					// An HTTP success without errorCode 200 is routed into the failure handler, so
					// the listener gets false and the local write-back runs.
					if (response == null || response.optInt("errorCode") != 200)
						onFailure(statusCode, headers, (Throwable) null, response);
					else if (listener != null)
						listener.onResult(true, response);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					Log.d(TAG, "responseString:"+responseString);
					// A non-JSON failure is forwarded to the JSON overload with a null body, so
					// the failure handling lives in one place.
					onFailure(statusCode, headers, throwable, (JSONObject) null);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					// A point that was never uploaded has an empty server id and is not written
					// back.
					if (!TextUtils.isEmpty(curMapCollectedPointItem.getServerId()))
						mDB.updateMapCollectedPointItem(curMapCollectedPointItem);
					if (listener != null)
						listener.onResult(false, errorResponse);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
				
	}

	public List<MapCollectedPointItem> getLocalMapCollectedPointItems() {
		return mDB.getMapCollectedPointItems();
	}

	public List<MapRecommendedPointItem> getLocalMapRecommendedPointItems() {
		return mDB.getMapRecommendedPointItems();
	}

	/**
	 * Same paging scheme as collectedPointsFromServerToDB, but against the recommended-points
	 * endpoint and table.
	 */
	public void recommendedPointsFromServerToDB(int update,int count) {
		// 获取当前最新点时间
		String newTime;
		int pointCounts = mDB.getNewestMapRecommendedPointItem().size();

		if (pointCounts == 0) {
			newTime = "0";
		} else {
			newTime = mDB.getNewestMapRecommendedPointItem().get(0).getMarkTime();
			Log.w(TAG, "newtime = " + newTime);
		}
		JSONObject param = new JSONObject();
		try {
			param.put("time", newTime);
			param.put("update",update);
			param.put("count", count);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JsonObjectRequest getPointsReq=new JsonObjectRequest(Request.Method.POST,
				"http://maps.example:8088/frontdoor/api/maps/recommended", param, recommendedPointsFromServerSuccess(update,count), recommendedPointsFromServerError())
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return getMyHeader();
			}
		};
		RequestManager.getInstance(context.getApplicationContext()).addToRequestQueue(getPointsReq,TAG);
	}

	private Response.Listener<JSONObject> recommendedPointsFromServerSuccess(final int update,final int count)
	{
		Response.Listener<JSONObject> listener=new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.i(TAG,"推送点响应成功"+response.toString());
				if (response != null)
				{
					if (200 == response.optInt("errorCode"))
					{
						JSONObject data=response.optJSONObject("data");
						JSONArray json_items = data.optJSONArray("positions");

						if (json_items != null) {// 任何点加入本地数据库
							for (int i = json_items.length() - 1; i >= 0; i--) {
								try {
									JSONObject item = (JSONObject) json_items.get(i);
									item.put("upLoad", 0);
									mDB.insertMapRecommendedPointItem(parseRecommendedParam(item)); // DB插入一条记录

									Log.i(TAG, json_items.get(i).toString());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// Same stop rule as the collected download: paging continues only
							// while data.count equals the requested count.
							if (data.optInt("count") == count) {
								Log.i(TAG, "DB counts="
										+ mDB.getRecommendedMapPoints());
								recommendedPointsFromServerToDB(update,count);
							} else {
								// 下载完毕，跳出递归
								MapActivity.endDownloadRecommendedPoint = true;
								Log.i(TAG, "DB totalcounts="
										+ mDB.getRecommendedMapPoints());
							}
						} else {
							// 无法解析出推荐点信息。跳出递归
							MapActivity.endDownloadRecommendedPoint = true;
						}
					}else{
						// 返回失败。
						MapActivity.endDownloadRecommendedPoint = true;
					}
				}else{
					// 下载失败
					MapActivity.endDownloadRecommendedPoint = true;
				}
			}
		};
		return listener;
	}
	private Response.ErrorListener recommendedPointsFromServerError()
	{
		Response.ErrorListener listener =new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// 下载失败
				Log.i(TAG, "推送点响应失败" + error.toString());
				// Sets the recommended flag, which is separate from the collected one, so the two
				// downloads finish independently.
				MapActivity.endDownloadRecommendedPoint = true;
			}
		};
		return listener;
	}

	public void getRecommendByKeyword(IMapDetailActivityListerner listerner) {

	}

	/**
	 * Returns null when title, latitude, longitude, upLoad or markTime is missing. id defaults to
	 * 0 and posId, address and tel default to "". The user id comes from
	 * SilkRoadApplication.USER_ID, not from the JSON.
	 */
	private MapCollectedPointItem parseCollectedParam(JSONObject item) {
		int id = 0;
		try {
			// Reading with getString then parseInt accepts both number and string ids; for
			// example, 12 becomes "12" and then 12.
			id = Integer.parseInt(item.getString("id"));
		} catch (Exception e) {
			// 没有id字段
		}

		String serverId = "";
		try {
			serverId = item.getString("posId");
		} catch (Exception e) {
			// 没有posId字段
		}
		
		String userId;
		if("".equals(SilkRoadApplication.USER_ID)){
			userId="";
		}else{
			userId=SilkRoadApplication.USER_ID;
		}

		String address;
		try
		{
			address = item.getString("address");
		}
		catch(JSONException e)
		{
			address = "";
		}

		String tel;
		try
		{
			tel = item.getString("tel");
		}
		catch(JSONException e)
		{
			tel = "";
		}
		
		MapCollectedPointItem poi;
		try {
			// markTime is read with getLong and turned back into a string, so a numeric string
			// "123" gives "123", while a non-numeric value throws and yields null.
			poi = new MapCollectedPointItem(id, item.getString("title"),
					serverId, item.getString("latitude"),
					item.getString("longitude"), item.getInt("upLoad"),
					userId,item.getLong("markTime") + "",
					address,tel);
		} catch (JSONException e) {
			poi = null;
			e.printStackTrace();
		}
		return poi;
	}

	/**
	 * posId is optional and becomes "" when absent. name, latitude, longitude, markTime, address,
	 * kind, kindId, tel and desc are required, and any missing one makes the result null.
	 */
	private MapRecommendedPointItem parseRecommendedParam(JSONObject item) {
		MapRecommendedPointItem poi;
		try {
			poi = new MapRecommendedPointItem(item.optString("posId"),
					item.getString("name"), item.getString("latitude"),
					item.getString("longitude"),
					item.getString("markTime"),
					item.getString("address"), item
							.getString("kind")
							+ "", item.getInt("kindId"), item.getString("tel") + "", item
							.getString("desc")
							+ "");
		} catch (JSONException e) {
			poi = null;
			e.printStackTrace();
		}
		return poi;
	}
}
