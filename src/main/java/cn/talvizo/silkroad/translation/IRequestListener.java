/*
 * Callback that reports whether a request succeeded and its untyped result.
 */
package cn.talvizo.silkroad.translation;

public interface IRequestListener {
    void onResult(boolean isSuccess, Object result);

}
