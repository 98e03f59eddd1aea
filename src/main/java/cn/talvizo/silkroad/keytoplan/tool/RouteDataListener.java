/*
 * Receives route-plan outcomes; success may come with null data on ZERO_RESULTS.
 */
package cn.talvizo.silkroad.keytoplan.tool;

public interface RouteDataListener {
    void onResult(boolean success, Object data);
}
