package com.renlarex.ip.util;

import android.util.Log;

/**
 * Error log under the app's tag. The message may be null (callers pass e.getMessage()).
 */
public class Logger {

    public static void e(String msg) {
        Log.e(Constant.TAG, String.valueOf(msg));
    }
}
