// Stand-in for the sign-in and user-data service's SDK (com.avos.avoscloud): its analytics part, which
// reports nothing here.
package com.avos.avoscloud;

import android.content.Context;

public class AVAnalytics {
    public static void enableCrashReport(Context context, boolean enabled) {
    }
}
