// Stand-in for the yixia camera library's Log (com.yixia.camera.util.Log), not served; forwards to android.util.Log.
package com.yixia.camera.util;

/** Logging with the call shapes the app uses. */
public class Log {
    private Log() {}

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        android.util.Log.i(tag, msg, tr);
    }
}
