/*
 * Every method turns a null message into the text "null" through String.valueOf before logging.
 * The one-argument e uses the shared Constant.TAG.
 */
package com.renlarex.ip.util;

import android.util.Log;

/**
 * Logcat wrapper. Messages may be null (callers pass e.getMessage()).
 */
public class LogUtil {

    public static void e(String msg) {
        Log.e(Constant.TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
