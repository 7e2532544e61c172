package com.renlarex.ip.util;

import android.content.Context;
import android.graphics.Rect;

public class DeviceUtils {

    /**
     * Converts each side of a rect given in dp into pixels, rounding to the nearest pixel.
     */
    public static Rect dip2px(Context context, Rect dpRect) {
        float density = context.getResources().getDisplayMetrics().density;
        return new Rect((int) (dpRect.left * density + 0.5f),
                (int) (dpRect.top * density + 0.5f),
                (int) (dpRect.right * density + 0.5f),
                (int) (dpRect.bottom * density + 0.5f));
    }
}
