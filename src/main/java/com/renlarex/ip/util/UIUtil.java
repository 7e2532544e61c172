package com.renlarex.ip.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

public class UIUtil {

    /**
     * Sets the text and shows the drawable at its own size to the left of it.
     */
    public static void setTextViewDrawable(Context context, int drawableRes, TextView textView, String text) {
        Drawable drawable = context.getResources().getDrawable(drawableRes);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
        textView.setText(text);
    }
}
