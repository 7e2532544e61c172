/*
 * Each read and write looks up the same private preferences file by name. setBoolean uses commit,
 * so the write is synchronous and blocks the caller until the value is stored.
 */
package com.renlarex.ip.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags kept in the app's shared preferences file (Constant.SP_NAME).
 */
public class PrefUtils {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(Constant.SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }
}
