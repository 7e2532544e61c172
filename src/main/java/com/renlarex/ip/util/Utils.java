package com.renlarex.ip.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.renlarex.ip.AppEngine;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * General static helpers: toasts, date text, copyright lists, quiet closing and apk install.
 */
public class Utils {

    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /**
     * Short toast through the application context, so classes without a Context (managers,
     * network callbacks) can use it. Off the main thread the toast is posted to it.
     */
    public static void toast(final String text) {
        final Context context = AppEngine.getAppContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * A title line followed by its detail, e.g. "短信发送失败" and the server's message.
     */
    public static void showToast(Context context, String title, String detail) {
        Toast.makeText(context, title + "\n" + detail, Toast.LENGTH_SHORT).show();
    }

    /**
     * Favourite feedback: the text followed by the count change, e.g. "关注成功 +1".
     */
    public static void showToastForFavorite(Context context, String text, String delta) {
        Toast.makeText(context, text + " " + delta, Toast.LENGTH_SHORT).show();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL_PATTERN.matcher(email).matches();
    }

    /**
     * Local date and time of the given milliseconds, e.g. "2016-03-08 14:05".
     */
    public static String getDateString(long timeMillis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(new Date(timeMillis));
    }

    /**
     * The copyrights that can still be sold: all of them minus the frozen and the finished ones,
     * in the original order.
     */
    public static String[] getAvaliableCopyright(String[] all, String[] frozen, String[] finished) {
        if (all == null) {
            return new String[0];
        }
        List<String> available = new ArrayList<String>();
        List<String> frozenList = frozen == null ? new ArrayList<String>() : Arrays.asList(frozen);
        List<String> finishedList = finished == null ? new ArrayList<String>() : Arrays.asList(finished);
        for (String copyright : all) {
            if (!frozenList.contains(copyright) && !finishedList.contains(copyright)) {
                available.add(copyright);
            }
        }
        return available.toArray(new String[available.size()]);
    }

    /**
     * Copyrights joined for display, e.g. "电影、电视剧"; null when there are none.
     */
    public static String copyrightToString(String[] copyrights) {
        if (copyrights == null || copyrights.length == 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (String copyright : copyrights) {
            if (builder.length() > 0) {
                builder.append("、");
            }
            builder.append(copyright);
        }
        return builder.toString();
    }

    public static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public static void closeQuietly(SQLiteDatabase db) {
        if (db != null) {
            try {
                db.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Opens the system installer for the apk at apkPath. Works from a non-activity context.
     */
    public static void installApk(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
