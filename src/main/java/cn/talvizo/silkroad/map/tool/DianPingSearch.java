/*
 * Lazily creates one shared instance with double-checked locking; the Context from the first call
 * is kept and later calls ignore their argument.
 */
package cn.talvizo.silkroad.map.tool;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;

public class DianPingSearch {

	private static final String TAG = DianPingSearch.class.getName();
	
	private Context ctx;
	private static DianPingSearch instance;
    private AsyncHttpClient mClient = null;
	
    public DianPingSearch(Context ctx) {
    	this.ctx = ctx;
    }
    
    public static DianPingSearch getInstance(Context ctx) {
    	
		if (instance == null) {
			synchronized (DianPingSearch.class) {
				if (instance == null)
					instance = new DianPingSearch(ctx);
			}
		}
		
		return instance;
	}
}
