/*
 * Keeps one lazily created shared instance that builds new display options on each call and hands
 * the URL and view to the library's loader, which fetches and caches the image.
 */
package com.renlarex.ip.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows network images through the shared universal image loader (set up in AppEngine), with a
 * placeholder while loading and on failure.
 */
public class ImageCache {

    private static volatile ImageCache instance = null;

    public static ImageCache getInstance() {
        // This is double-checked locking. The volatile field lets the unlocked check see a fully
        // built instance, and the second check inside the lock stops two threads from each
        // creating one.
        if (instance == null) {
            synchronized (ImageCache.class) {
                if (instance == null) {
                    instance = new ImageCache();
                }
            }
        }
        return instance;
    }

    private ImageCache() {
    }

    public void displayImage(ImageView imageView, String url, int defaultResId) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultResId)
                .showImageForEmptyUri(defaultResId)
                .showImageOnFail(defaultResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }
}
