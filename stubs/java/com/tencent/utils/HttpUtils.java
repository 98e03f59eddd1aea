/*
 * Stand-in for the QQ connect SDK's HttpUtils: only its two exceptions, which IRequestListener names.
 */
package com.tencent.utils;

public class HttpUtils {

    public static class HttpStatusException extends Exception {
        public HttpStatusException(String message) {
            super(message);
        }
    }

    public static class NetworkUnavailableException extends Exception {
        public NetworkUnavailableException(String message) {
            super(message);
        }
    }
}
