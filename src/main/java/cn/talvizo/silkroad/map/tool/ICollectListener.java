/*
 * Callback for a collect action, reporting the collect state and JSON result.
 */
package cn.talvizo.silkroad.map.tool;

import org.json.JSONObject;

public interface ICollectListener {
	public void onCollectResult(boolean collect, JSONObject result);
}
