/*
 * Receives city-info results: true with the full response, or false with null.
 */
package cn.talvizo.silkroad.keytoplan.tool;

import org.json.JSONObject;

public interface TripInfoListener {
    void OnResult(boolean success, JSONObject data);
}
