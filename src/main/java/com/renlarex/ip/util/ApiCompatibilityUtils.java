/*
 * Chooses the background setter by the running API level, so callers can set a view's background
 * with one call on any device.
 */
package com.renlarex.ip.util;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public class ApiCompatibilityUtils {

    /**
     * View.setBackground exists from API 16; older devices use setBackgroundDrawable.
     */
    @SuppressWarnings("deprecation")
    public static void setBackgroundForView(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}
