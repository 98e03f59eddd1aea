/*
 * No-argument callback, so the implementer receives no result data.
 */
package cn.talvizo.silkroad.map.tool;

public interface IDianPingRequestListener {
	public void onDealResult();
}
