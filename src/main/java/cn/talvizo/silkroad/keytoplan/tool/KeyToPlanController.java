/*
 * Sends JSON requests to one HTTP backend through Volley and turns each reply into a yes/no
 * callback. Every request method takes or builds a body (none for the two GET calls), wraps it in
 * a JsonObjectRequest whose success and error listeners come from a paired factory method, and
 * queues it on the shared RequestManager under TAG. For the public request methods, the success
 * listener passes the whole response with true only when errorCode is 200, and all other outcomes
 * arrive as false with null. The route-plan listener also treats a 404 ZERO_RESULTS reply as a
 * success. The private sendRequest path instead adds session headers and stores parsed articles in
 * articleArrayList without any callback.
 */
package cn.talvizo.silkroad.keytoplan.tool;

import android.content.Context;
import android.util.Log;

import cn.talvizo.silkroad.SilkRoadApplication;
import cn.talvizo.silkroad.db.MapCollectedPointItem;
import cn.talvizo.silkroad.keytoplan.fragment.TripBlogFragment;
import cn.talvizo.silkroad.model.Article;
import cn.talvizo.silkroad.model.ArticleList;
import cn.talvizo.silkroad.request.RequestManager;
import cn.talvizo.silkroad.translation.model.RequestModel;
import cn.talvizo.silkroad.travelnotes.tool.TravelNotesController;
import cn.talvizo.silkroad.ui.fragment.SilkRoadFragment;
import cn.talvizo.silkroad.util.TravelBlogRequest;
import cn.talvizo.silkroad.util.TravelInfoRequest;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyToPlanController {

    /**
     * Used both as the log tag and as the tag argument to addToRequestQueue for every request
     * queued here.
     */
    private static final String TAG = KeyToPlanController.class.getSimpleName();

    private Context context;
    /**
     * Sent as the count field by getNotes; getCityInfo takes its count from the TravelInfoRequest
     * instead.
     */
    public static final int REQUEST_FEED_COUNT = 15;
    private List<MapCollectedPointItem> pointsFromServer;
    private int unUploadPoints;
    private int upLoadedPoints;
    private boolean finalResult;
    /**
     * Built by getInstance with the Context of its first caller and never reset here, so that
     * Context stays for the life of the class.
     */
    private static KeyToPlanController mController;
    /**
     * Created on the first getHttpClient call and returned by every later one.
     */
    private AsyncHttpClient mClient = null;
    /**
     * Starts empty and is replaced as a whole, not appended to, by the getNotesSucceed listener
     * each time a reply carries errorCode 200.
     */
    private ArrayList<Article> articleArrayList = new ArrayList<Article>();
    /**
     * Charset named in the Content-Type header that getMyHeader builds.
     */
    private static final String PROTOCOL_CHARSET = "utf-8";

    public KeyToPlanController(Context context) {
        this.context = context;
    }

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test stops two threads that both saw null from each building one. The context
     * argument matters only on the call that creates the instance; later calls ignore theirs.
     */
    public static KeyToPlanController getInstance(Context context) {
        if (mController == null) {
            synchronized (TravelNotesController.class) {
                if (mController == null) {
                    mController = new KeyToPlanController(context);
                }
            }
        }
        return mController;
    }

    public AsyncHttpClient getHttpClient() {
        if (mClient == null) {
            mClient = new AsyncHttpClient();
        }

        return mClient;
    }

    /**
     * A fresh map is built on each call, so the cookie reflects SilkRoadApplication.SESSION_ID as
     * it is at that moment.
     */
    private Map<String, String> getMyHeader() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", "PHPSESSID=" + SilkRoadApplication.SESSION_ID);
        headers.put("Version", "1.0");
        headers.put("Content-Type", "application/json; charset=" + PROTOCOL_CHARSET);
        headers.put("User-agent", "My useragent");
        Log.i(TAG, "PHPSESSID header set");
        return headers;
    }

    /**
     * Each destination entry becomes one {name, from} object in the keywords array, e.g. a map of
     * "A" to 3 yields [{"name":"A","from":3}], in the map's iteration order. A null value in the
     * map makes intValue throw NullPointerException, which the JSONException catch does not
     * handle.
     */
    public void getNotes(final TripBlogFragment.TripBlogListener mlistener, TravelBlogRequest travelBlogRequest) {
        JSONArray jsonArray = new JSONArray();
        Iterator iter = travelBlogRequest.getDestination().keySet().iterator();
        while (iter.hasNext()) {
            JSONObject idNameJson = new JSONObject();
            try {
                String key = (String) iter.next();
                idNameJson.put("name", key);
                idNameJson.put("from", travelBlogRequest.getDestination().get(key).intValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            jsonArray.put(idNameJson);
        }
        Log.i(TAG, jsonArray.toString());

        JSONObject param = new JSONObject();

        // Only keywords and travelDate come from the caller; count is REQUEST_FEED_COUNT, and
        // travelDuration and cost are 22 and 8000 on every call. If a put throws, the later fields
        // are left out and the request is still sent.
        try {
            param.put("keywords", jsonArray);
            param.put("count", REQUEST_FEED_COUNT);
            param.put("travelDate", travelBlogRequest.getDepartureDate());
            param.put("travelDuration", 22);
            param.put("cost", 8000);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String url = "http://api.travel.example:8088/frontdoor/api/travel/notes";
        // Volley sends param as the JSON body. This request adds no headers of its own, so unlike
        // sendRequest it carries no session cookie.
        JsonObjectRequest recommendRequest =
                new JsonObjectRequest(Request.Method.POST,
                        url, param, getTravelInfoSuccess(mlistener),
                        getTravelInfoFail(mlistener));
        RequestManager.getInstance(SilkRoadApplication.getApplication().getApplicationContext()).addToRequestQueue(recommendRequest, TAG);

    }

    /**
     * optInt returns 0 when errorCode is missing or not numeric, so a reply such as {"data":[]}
     * counts as a failure and gives OnResult(false, null). A null mlistener just drops the result.
     */
    private Response.Listener<JSONObject> getTravelInfoSuccess(final TripBlogFragment.TripBlogListener mlistener) {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, "\u6e38\u8bb0\u83b7\u53d6\u6210\u529f" + response.toString());
                if (response != null) {
                    int code = response.optInt("errorCode");
                    if (code == 200) {
                        if (mlistener != null) {
                            mlistener.OnResult(true, response);
                        }
                    } else {
                        if (mlistener != null)
                            mlistener.OnResult(false, null);
                    }
                } else {
                    if (mlistener != null)
                        mlistener.OnResult(false, null);
                }
            }
        };
        return listener;
    }

    /**
     * Volley calls this for failures it detects itself, such as timeouts, non-2xx statuses or a
     * body that is not JSON. The caller gets the same (false, null) as for a non-200 errorCode and
     * cannot tell the two apart.
     */
    private Response.ErrorListener getTravelInfoFail(final TripBlogFragment.TripBlogListener mlistener) {
        Response.ErrorListener listener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError response) {
                Log.i(TAG, "\u6e38\u8bb0\u83b7\u53d6\u6570\u636e\u5931\u8d25" + response.toString());
                if (mlistener != null) {
                    mlistener.OnResult(false, null);
                }
            }
        };
        return listener;
    }

    /**
     * Converts destinations to keywords exactly as getNotes does, with category and count also
     * taken from travelInfoRequest.
     */
    public void getCityInfo(final TripInfoListener mlistener, TravelInfoRequest travelInfoRequest) {
        JSONArray jsonArray = new JSONArray();
        Iterator iter = travelInfoRequest.getDestination().keySet().iterator();
        while (iter.hasNext()) {
            JSONObject idNameJson = new JSONObject();
            try {
                String key = (String) iter.next();
                idNameJson.put("name", key);
                idNameJson.put("from", travelInfoRequest.getDestination().get(key).intValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            jsonArray.put(idNameJson);
        }
        Log.i(TAG, jsonArray.toString());

        JSONObject param = new JSONObject();
        try {
            param.put("keywords", jsonArray);
            param.put("category", travelInfoRequest.getCategory());
            param.put("count", travelInfoRequest.getCount());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String url = "http://api.travel.example:8088/frontdoor/api/travel/info";
        JsonObjectRequest recommendRequest =
                new JsonObjectRequest(Request.Method.POST,
                        url, param, getCityInfoSuccess(mlistener),
                        getCityInfoFail(mlistener));
        RequestManager.getInstance(SilkRoadApplication.getApplication().getApplicationContext()).addToRequestQueue(recommendRequest, TAG);
    }

    /**
     * Same mapping as getTravelInfoSuccess, with a missing errorCode read as 0 and treated as
     * failure.
     */
    private Response.Listener<JSONObject> getCityInfoSuccess(final TripInfoListener mlistener) {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, "\u57ce\u5e02\u4fe1\u606f\u83b7\u53d6\u6210\u529f" + response.toString());
                if (response != null) {
                    int code = response.optInt("errorCode");
                    if (code == 200) {
                        if (mlistener != null) {
                            mlistener.OnResult(true, response);
                        }
                    } else {
                        if (mlistener != null)
                            mlistener.OnResult(false, null);
                    }
                } else {
                    if (mlistener != null)
                        mlistener.OnResult(false, null);
                }
            }
        };
        return listener;
    }

    private Response.ErrorListener getCityInfoFail(final TripInfoListener mlistener) {
        Response.ErrorListener listener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError response) {
                Log.i(TAG, "\u57ce\u5e02\u4fe1\u606f\u83b7\u53d6\u6570\u636e\u5931\u8d25" + response.toString());
                if (mlistener != null) {
                    mlistener.OnResult(false, null);
                }

            }
        };
        return listener;
    }


    /**
     * Only logs the error; nobody is notified, and articleArrayList keeps whatever it held before.
     */
    private Response.ErrorListener getNotesFail(final RequestModel requestModel) {
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "tripbolg fragment:" + error);
            }
        };

        return errorListener;
    }

    /**
     * The caller chooses the method, URL and body, and the result goes to getNotesSucceed and
     * getNotesFail rather than to a caller listener. The anonymous subclass replaces Volley's
     * default empty header map.
     */
    private void sendRequest(int metrhod, final String url, final JSONObject params, final RequestModel requestModel) {

        Log.d(TAG, "sendRequest:" + params);
        JsonObjectRequest request = new JsonObjectRequest(
                metrhod,
                url,
                params,
                getNotesSucceed(requestModel),
                getNotesFail(requestModel)) {
            // Volley asks for headers when it performs the request, so SESSION_ID is read at send
            // time, not when sendRequest was called.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", "PHPSESSID=" + SilkRoadApplication.SESSION_ID);
                headers.put("Version", "1.0");
                return headers;
            }
        };

        RequestManager.getInstance(SilkRoadApplication.getApplication().getApplicationContext()).addToRequestQueue(request, TAG);
    }

    /**
     * Ignores the reply when requestModel is null. optInt defaults to -1 here, so a reply without
     * errorCode is skipped. On errorCode 200, ArticleList parses the reply and its list replaces
     * articleArrayList; no callback fires, so that field is the only place the result goes.
     */
    private Response.Listener<JSONObject> getNotesSucceed(final RequestModel requestModel) {
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "trip blog fragment success:" + response);
                if (requestModel != null) {
                    int errorCode = response.optInt("errorCode", -1);
                    System.out.println("-----" + response);
                    if (errorCode == 200) {
                        final ArticleList articleList = new ArticleList(response);
                        Log.d(TAG, "trip blog article list" + articleList.getArticles().size());
                        articleArrayList = articleList.getArticles();
                    }
                }
            }
        };

        return successListener;
    }

    //首页更多游记请求
    public void getHomeMoreBlogs(final TripBlogFragment.HomeMoreBloglistener mlistener, int from, int size) {
        // The body holds only the paging values, e.g. from 0 and size 10 give
        // {"from":0,"size":10}; a failed put is printed and the request goes out with fewer
        // fields.
        JSONObject param = new JSONObject();
        try {
            param.put("from", from);
            param.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String url = "http://api.travel.example:8088/frontdoor/api/home/moreblogs";
        JsonObjectRequest recommendRequest =
                new JsonObjectRequest(Request.Method.POST,
                        url, param, getHomeMoreBlogSuccess(mlistener),
                        getHomeMoreBlogFail(mlistener));
        RequestManager.getInstance(SilkRoadApplication.getApplication().getApplicationContext()).addToRequestQueue(recommendRequest, TAG);
    }

    /**
     * Any code but 200, including a missing one read as 0, gives OnResult(false, null).
     */
    private Response.Listener<JSONObject> getHomeMoreBlogSuccess(final TripBlogFragment.HomeMoreBloglistener mlistener) {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, "\u9996\u9875\u83b7\u53d6\u66f4\u591a\u6e38\u8bb0\u6210\u529f" + response.toString());
                if (response != null) {
                    int code = response.optInt("errorCode");
                    if (code == 200) {
                        if (mlistener != null) {
                            mlistener.OnResult(true, response);
                        }
                    } else {
                        if (mlistener != null)
                            mlistener.OnResult(false, null);
                    }
                } else {
                    if (mlistener != null)
                        mlistener.OnResult(false, null);
                }
            }
        };
        return listener;
    }

    private Response.ErrorListener getHomeMoreBlogFail(final TripBlogFragment.HomeMoreBloglistener mlistener) {
        Response.ErrorListener listener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError response) {
                Log.i(TAG, "\u4e3b\u9875\u83b7\u53d6\u6570\u636e\u5931\u8d25" + response.toString());
                if (mlistener != null) {
                    mlistener.OnResult(false, null);
                }
            }
        };
        return listener;
    }

    /**
     * The (JSONObject) cast on null selects the JsonObjectRequest constructor with a JSONObject
     * body, since a bare null would match both it and the String-body overload.
     */
    public void getHomePageRecommend(final SilkRoadFragment.HomePageDatalistener mlistener) {
        final String url = "http://api.travel.example:8088/frontdoor/api/home/recommend";
        JsonObjectRequest recommendRequest =
                new JsonObjectRequest(Request.Method.GET,
                        url, (JSONObject) null, getHomePageRecommendSuccess(mlistener),
                        getHomePageRecommendFail(mlistener));
        RequestManager.getInstance(SilkRoadApplication.getApplication().getApplicationContext()).addToRequestQueue(recommendRequest, TAG);
    }

    private Response.Listener<JSONObject> getHomePageRecommendSuccess(final SilkRoadFragment.HomePageDatalistener mlistener) {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, "\u9996\u9875\u83b7\u53d6\u63a8\u8350\u6210\u529f" + response.toString());
                if (response != null) {
                    int code = response.optInt("errorCode");
                    if (code == 200) {
                        if (mlistener != null) {
                            mlistener.OnResult(true, response);
                        }
                    } else {
                        if (mlistener != null)
                            mlistener.OnResult(false, null);
                    }
                } else {
                    if (mlistener != null)
                        mlistener.OnResult(false, null);
                }
            }
        };
        return listener;
    }

    /**
     * Every Volley failure reaches mlistener as OnResult(false, null).
     */
    private Response.ErrorListener getHomePageRecommendFail(final SilkRoadFragment.HomePageDatalistener mlistener) {
        Response.ErrorListener listener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError response) {
                Log.i(TAG, "\u4e3b\u9875\u83b7\u53d6\u6570\u636e\u5931\u8d25" + response.toString());
                if (mlistener != null) {
                    mlistener.OnResult(false, null);
                }
            }
        };
        return listener;
    }

    /**
     * Uses the same listener type as getHomePageRecommend, so the listener receives either reply
     * without any marker of which call produced it.
     */
    public void getDestination(final SilkRoadFragment.HomePageDatalistener mlistener) {
        final String url = "http://api.travel.example:8088/frontdoor/api/route/destinations";
        JsonObjectRequest destinationRequest =
                new JsonObjectRequest(Request.Method.GET,
                        url, (JSONObject) null, getDestinationSuccess(mlistener),
                        getDestinationFail(mlistener));
        RequestManager.getInstance(SilkRoadApplication.getApplication().getApplicationContext()).addToRequestQueue(destinationRequest, TAG);
    }

    private Response.Listener<JSONObject> getDestinationSuccess(final SilkRoadFragment.HomePageDatalistener mlistener) {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, "\u9996\u9875\u83b7\u53d6\u63a8\u8350\u6210\u529f" + response.toString());
                if (response != null) {
                    int code = response.optInt("errorCode");
                    if (code == 200) {
                        if (mlistener != null) {
                            mlistener.OnResult(true, response);
                        }
                    } else {
                        if (mlistener != null)
                            mlistener.OnResult(false, null);
                    }
                } else {
                    if (mlistener != null)
                        mlistener.OnResult(false, null);
                }
            }
        };
        return listener;
    }

    private Response.ErrorListener getDestinationFail(final SilkRoadFragment.HomePageDatalistener mlistener) {
        Response.ErrorListener listener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError response) {
                Log.i(TAG, "\u76ee\u7684\u5730\u83b7\u53d6\u6570\u636e\u5931\u8d25" + response.toString());
                if (mlistener != null) {
                    mlistener.OnResult(false, null);
                }
            }
        };
        return listener;
    }

    /**
     * The caller builds the whole body; this method only logs it and queues the POST.
     */
    public void getRecommendRoute(final RouteDataListener mlistener, final Context context, final JSONObject param) {
        final String url = "http://api.travel.example:8088/frontdoor/api/route/plan";
        Log.i(TAG, "\u884c\u7a0bparam=" + param);
        Log.i(TAG, "\u884c\u7a0burl=" + url);
        JsonObjectRequest destinationRequest =
                new JsonObjectRequest(Request.Method.POST,
                        url, param, getRecommendRouteSuccess(mlistener),
                        getRecommendRouteFail(mlistener));
        RequestManager.getInstance(SilkRoadApplication.getApplication().getApplicationContext()).addToRequestQueue(destinationRequest, TAG);
    }

    /**
     * Three outcomes: errorCode 200 gives onResult(true, response); 404 with errorMessage exactly
     * "ZERO_RESULTS" gives onResult(true, null), so callers must accept success with null data;
     * anything else, e.g. 404 with "NOT_FOUND", gives onResult(false, null). optString yields a
     * non-null string even when errorMessage is absent, so equals cannot throw.
     */
    private Response.Listener<JSONObject> getRecommendRouteSuccess(final RouteDataListener mlistener) {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, "\u83b7\u53d6\u884c\u7a0b\u6210\u529f" + response.toString());
                if (response != null) {
                    int code = response.optInt("errorCode");
                    if (code == 200) {
                        if (mlistener != null) {
                            mlistener.onResult(true, response);
                        }
                    } else if (code == 404 && (response.optString("errorMessage")).equals("ZERO_RESULTS")) {
                        mlistener.onResult(true, null);
                    } else {
                        if (mlistener != null)
                            mlistener.onResult(false, null);
                    }
                } else {
                    if (mlistener != null)
                        mlistener.onResult(false, null);
                }
            }
        };
        return listener;
    }

    /**
     * Any Volley error gives onResult(false, null), the same as a non-200, non-ZERO_RESULTS reply.
     */
    private Response.ErrorListener getRecommendRouteFail(final RouteDataListener mlistener) {
        Response.ErrorListener listener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError response) {
                Log.i(TAG, "\u83b7\u53d6\u884c\u7a0b\u6570\u636e\u5931\u8d25" + response.toString());
                if (mlistener != null) {
                    mlistener.onResult(false, null);
                }
            }
        };
        return listener;
    }

}
