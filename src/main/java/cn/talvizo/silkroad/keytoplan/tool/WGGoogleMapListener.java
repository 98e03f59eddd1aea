/*
 * Callbacks for map load, direction load and item clicks by id.
 */
package cn.talvizo.silkroad.keytoplan.tool;

public interface WGGoogleMapListener {
    void onMapLoaded(boolean loaded);

    void onDirectionLoaded(boolean loaded);

    void onItemClicked(String id);
}
