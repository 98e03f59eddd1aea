/*
 * Four no-argument callbacks, one per response event, none carrying data.
 */
package cn.talvizo.silkroad.map.tool;

public interface IMapDetailActivityListerner {
	public void onSaveCollectedPointResponse();
	
	public void onCancelCollectedPointResponse();
	
	public void onDealsSearched();
	
	public void onServerRecommendReponse();
}
