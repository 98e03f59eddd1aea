package cn.talvizo.silkroad.googlemaps;

/**
 * 功能描述: Google地图控制接口
 */
public interface WGGoogleMapListener
{
    //路线加载完成
    public void onDirectionLoaded(boolean flag);

    //加载地图完成
    public void onMapLoaded(boolean loaded);

    //某一个marker被点击
    public void onItemClicked(String json);

}
