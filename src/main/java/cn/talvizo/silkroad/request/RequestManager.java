/*
 * Keeps one Volley request queue for the whole process. It is built on the first getInstance call
 * from the application context, so it does not hold on to the activity that asked for it.
 */
package cn.talvizo.silkroad.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/** The app's one Volley queue. */
public class RequestManager {

	private static RequestManager sInstance;
	private final RequestQueue mRequestQueue;

	private RequestManager(Context context) {
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance. Contexts passed on
	 * later calls are ignored.
	 */
	public static synchronized RequestManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new RequestManager(context);
		}
		return sInstance;
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> request) {
		mRequestQueue.add(request);
	}

	public <T> void addToRequestQueue(Request<T> request, String tag) {
		// The tag lets the queue cancel all requests with that tag together.
		request.setTag(tag);
		mRequestQueue.add(request);
	}
}
