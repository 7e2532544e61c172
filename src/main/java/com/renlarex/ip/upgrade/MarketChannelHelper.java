/*
 * Reads the channel only once, when getInstance first runs, and keeps it in one shared instance
 * for the life of the process. Later calls ignore their Context and return that cached value.
 */
package com.renlarex.ip.upgrade;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The market channel this build was made for, from the manifest's application meta-data
 * "CHANNEL"; "default" when there is none. Sent with the upgrade check.
 */
public class MarketChannelHelper {

    private static final String META_CHANNEL = "CHANNEL";
    private static final String DEFAULT_CHANNEL = "default";

    private static MarketChannelHelper sInstance = null;

    private String mChannelID;

    private MarketChannelHelper(Context context) {
        mChannelID = readChannel(context);
    }

    public static synchronized MarketChannelHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MarketChannelHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    public String getChannelID() {
        return mChannelID;
    }

    private static String readChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                // Bundle.get returns the raw meta-data value, so a channel written as a number in
                // the manifest arrives as a non-String object; toString turns it into text either
                // way.
                Object channel = metaData.get(META_CHANNEL);
                if (channel != null) {
                    return channel.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // fall through to the default
        }
        // Reached when the package lookup fails, when there is no meta-data bundle, or when the
        // key is absent.
        return DEFAULT_CHANNEL;
    }
}
