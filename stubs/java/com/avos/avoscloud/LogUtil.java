// Stand-in for the sign-in and user-data service's SDK (com.avos.avoscloud): its log helper, writing to
// android.util.Log.
package com.avos.avoscloud;

import android.util.Log;

public class LogUtil {
    public static class log {
        public static void e(String tag, String msg) {
            Log.e(tag, msg);
        }
    }
}
