/*
 * Posts a fixed travel-notes search (two keywords, paging and trip filters) to the notes endpoint
 * through the shared Volley queue, with a session cookie header. The JSON reply is read only when
 * its errorCode is 200; the parsed article list then replaces journeyInfos, which getJourneyInfos
 * returns afterwards. The outcome goes to the listener held by the RequestModel: the list on
 * success, the errorCode or the VolleyError on failure. getInstance keeps one shared instance.
 */
package cn.talvizo.silkroad.travelnotes.tool;

import android.content.Context;
import android.util.Log;

import cn.talvizo.silkroad.SilkRoadApplication;
import cn.talvizo.silkroad.db.MapCollectedPointItem;
import cn.talvizo.silkroad.model.JourneyInfo;
import cn.talvizo.silkroad.model.JourneyInfoList;
import cn.talvizo.silkroad.request.RequestManager;
import cn.talvizo.silkroad.translation.IRequestListener;
import cn.talvizo.silkroad.translation.model.RequestModel;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelNotesController {
    private static final String TAG = TravelNotesController.class.getSimpleName();
    /**
     * Shared instance, created on the first getInstance call and returned by every later one.
     */
    private static TravelNotesController mController;
    private int upLoadedPoints;
    private List<MapCollectedPointItem> pointsFromServer;
    private int unUploadPoints;
    private boolean finalResult;
    private Context context;


    /**
     * Replaced as a whole by each successful response, never appended to. It stays empty until the
     * first success.
     */
    private ArrayList<JourneyInfo> journeyInfos = new ArrayList<>();

	private AsyncHttpClient mClient = null;

	private static final String PROTOCOL_CHARSET = "utf-8";

	public TravelNotesController(Context context) {
		this.context = context;
	}

	/**
	 * The Context from the first call is the one kept. Later calls return the same object and
	 * ignore their argument.
	 */
	public static TravelNotesController getInstance(Context context) {
		if (mController == null) {
			synchronized (TravelNotesController.class) {
				if (mController == null) {
					mController = new TravelNotesController(context);
				}
			}
		}
		return mController;
	}

	/**
	 * Creates the client on first use and hands back that same client afterwards.
	 */
	public AsyncHttpClient getHttpClient() {
		if (mClient == null) {
			mClient = new AsyncHttpClient();
		}
		return mClient;
	}

	/**
	 * Builds a fresh map with the session cookie taken from SilkRoadApplication.SESSION_ID at call
	 * time, plus version, JSON content type and agent headers.
	 */
	private Map<String, String> getMyHeader() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Cookie", "PHPSESSID=" + SilkRoadApplication.SESSION_ID);
		headers.put("Version", "1.0");
		headers.put("Content-Type", "application/json; charset=utf-8");
		headers.put("User-agent", "My useragent");
        Log.i(TAG, "PHPSESSID header set");
		return headers;
	}

    public ArrayList<JourneyInfo> getJourneyInfos() {
        return journeyInfos;
    }

    public void setJourneyInfos(ArrayList<JourneyInfo> journeyInfos) {
        this.journeyInfos = journeyInfos;
    }

    /**
     * Returns at once. The result arrives later on one of the two Volley listeners built in
     * sendRequest.
     */
    public void getTravelNotes(IRequestListener requestListener) {
        System.out.println("this is get travel notes");
        JSONArray jsonArray=new JSONArray();
        jsonArray.put("巴黎");
        jsonArray.put("尼斯");
        JSONObject params=new JSONObject();
        // The keys and values are fixed, so the catch only prints. The request is still sent with
        // whatever fields were added.
        try {
            params.put("keyword",jsonArray);
            params.put("from",0);
            params.put("count",15);
            params.put("travelDate","2014-11-02");
            params.put("travelDuration",22);
            params.put("cost",8000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The RequestModel's main job is to carry the listener into the Volley callbacks. The
        // method and URL are passed to sendRequest again.
        RequestModel requestModel = new RequestModel(Request.Method.POST,"http://api.example:8088/frontdoor/api/travel/notes");
        System.out.println("The URL is http://api.example:8088/frontdoor/api/travel/notes");
        System.out.println("The param"+params);
        requestModel.setListener(requestListener);
        sendRequest(Request.Method.POST, "http://api.example:8088/frontdoor/api/travel/notes", params, requestModel);
    }

	private void sendRequest(int method, String url, JSONObject params,
			RequestModel requestModel) {
		Log.d(TAG, "sendRequest:" + params);
		// The getHeaders override replaces Volley's default headers with only Cookie and Version.
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(method, url,
				params, getNotesSucceed(requestModel),
                getNotesFail(requestModel)) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Volley asks for headers when it runs the request, so the cookie carries the
				// SESSION_ID of that moment, not of the sendRequest call.
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", "PHPSESSID="
						+ SilkRoadApplication.SESSION_ID);
				headers.put("Version", "1.0");
				return headers;
			}

		};
		// Queued under TAG on the application-wide queue, so the request does not hold on to an
		// Activity context.
		RequestManager.getInstance(
				SilkRoadApplication.getApplication().getApplicationContext())
				.addToRequestQueue(jsObjRequest, TAG);
	}


	private Response.Listener<JSONObject> getNotesSucceed(final RequestModel requestModel) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "get notes response:" + response);
                // With a null RequestModel the response is only logged and journeyInfos is left
                // unchanged.
                if (requestModel != null) {
                    // A missing errorCode reads as -1, so only an explicit 200 updates
                    // journeyInfos. Any other code is told to the listener as a failure.
                    int errorCode = response.optInt("errorCode", -1);
                    System.out.println("-----"+response);
                    if(errorCode == 200) {
                        JourneyInfoList journeyInfoList= new JourneyInfoList(response);
                        System.out.println("jounery list"+journeyInfoList.getArticles().size());
                        journeyInfos=journeyInfoList.getArticles();
                        System.out.println("jounery fdfdf"+journeyInfos.size());
                    }
                    if (requestModel.getListener() != null) {
                        // The second argument is the article list on success and an Integer
                        // errorCode otherwise. Callers must check the boolean before casting it: a
                        // body without errorCode gives onResult(false, -1).
                        requestModel.getListener().onResult(errorCode == 200, errorCode == 200 ? journeyInfos : errorCode);
                    }
                }
            }
        };

	}

    /**
     * Volley calls this for transport failures and HTTP error statuses. The listener then gets
     * false and the VolleyError, and journeyInfos keeps its earlier value.
     */
    private Response.ErrorListener getNotesFail(final RequestModel requestModel) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "add collect error:" + error);
                if (requestModel != null && requestModel.getListener() != null) {
                    requestModel.getListener().onResult(false, error);
                }
            }
        };
    }

}
