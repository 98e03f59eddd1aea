/*
 * Generic result callback; the receiver must cast result to the expected type.
 */
package cn.talvizo.silkroad.map.tool;

public interface IMapRequestListener {
	public void onResult(boolean success, Object result);
}
