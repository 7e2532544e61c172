/*
 * Looks up each user's icon URL through NetworkManager, keeps the newest URL per user id in a map
 * guarded by the instance lock, and shows it with Universal Image Loader. getUserIcon shows a
 * stored URL at once, then always asks the server again; on a good reply it tags the view with the
 * user id, displays the new URL and stores it. The loading listener sets a bitmap only when the
 * loaded URI equals the URL stored for the user tagged on the view.
 */
package com.renlarex.ip.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.renlarex.ip.R;
import com.renlarex.ip.network.NetworkListener;
import com.renlarex.ip.network.NetworkManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GetUserIcon {

    /**
     * Volatile, so the double-checked locking below never hands out a partly built instance.
     */
    private static volatile GetUserIcon instance = null;
    /**
     * User id to the last icon URL the server returned; reads and writes in this class's methods
     * lock on this instance.
     */
    private HashMap<String, String> iconMap = new HashMap<String, String>();

    private IconImageLoadingAdapter mIconImageLoadingAdapter = new IconImageLoadingAdapter();

    public static GetUserIcon getInstance() {
        // Singleton instance
        if (instance == null) {
            synchronized (GetUserIcon.class) {
                // Checked again under the lock so two threads that both saw null cannot each
                // create an instance.
                if(instance == null) {
                    instance = new GetUserIcon();
                }
            }
        }
        return instance;
    }

    /**
     * Never fetches anything: returns null when no URL is stored or no bitmap for it is in the
     * memory cache, else the first cached bitmap.
     */
    public Bitmap getIconCache(String userId) {
        String iconUrl = null;
        synchronized (this) {
            iconUrl = iconMap.get(userId);
        }
        if (iconUrl != null) {
            List<Bitmap> cachedBitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(iconUrl, ImageLoader.getInstance().getMemoryCache());
            if (cachedBitmaps != null && cachedBitmaps.size() > 0) {
                return cachedBitmaps.get(0);
            }

        }
        return null;
    }

    public void updateUserIcon(String userId, final Context context, final ImageView view) {
        synchronized (this) {
            // Dropping the entry first stops getUserIcon from redrawing the old icon before the
            // server answers.
            iconMap.remove(userId);
        }
        getUserIcon(userId, context, view);
    }

    public void getUserIcon(final String userId,
                            final Context context, final ImageView view) {
        String iconUrl = null;
        synchronized (this) {
            iconUrl = iconMap.get(userId);
        }
        if(!TextUtils.isEmpty(iconUrl)) {
            displayImg(context, view, iconUrl);
        }
        // The request is sent even when a URL was already shown, so a changed icon replaces it;
        // network errors are ignored.
        NetworkManager.getInstance().requestUserIcon(userId, new NetworkListener<JSONObject>() {
            @Override
            public void onNetworkReceived(JSONObject data) {
                if (data != null) {
                    com.alibaba.fastjson.JSONObject jobj = JSON.parseObject(data.toString());
                    int ret = jobj.getIntValue("code");
                    int errno = jobj.getIntValue("errno");
                    jobj = (com.alibaba.fastjson.JSONObject) jobj.get("data");
                    if (jobj == null) {
                        return;
                    }

                    // A positive errno or any code other than RESULT_SUCC discards the reply.
                    if (errno > 0 || ret!= NetworkManager.RESULT_SUCC) {
                        return;
                    }

                    String iconUrl = jobj.getString("url");
                    if(!TextUtils.isEmpty(iconUrl)) {
                        // The tag is what the loading listener reads to match the view back to
                        // this user.
                        view.setTag(R.id.user_icon_tag, userId);
                        displayImg(context, view, iconUrl);
                    }
                    synchronized (GetUserIcon.this) {
                        // Stored even when empty, and a later getUserIcon then skips the immediate
                        // display.
                        iconMap.put(userId, iconUrl);
                    }
                }
            }

            @Override
            public void onNetworkError(VolleyError e) {
            }
        });
    }

    public void displayImg(Context context, ImageView view, String iconUrl) {
        ImageLoader.getInstance().displayImage(iconUrl, view,
                mIconImageLoadingAdapter);
    }

    private class IconImageLoadingAdapter implements ImageLoadingListener {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            if (view instanceof ImageView && imageUri != null && loadedImage != null) {
                String userId = (String) view.getTag(R.id.user_icon_tag);
                // If the view is tagged for user B, a finished load of user A's URL does not match
                // B's stored URL and is not set.
                if (imageUri.equals(iconMap.get(userId))) {
                    ((ImageView) view).setImageBitmap(loadedImage);
                }
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    }
}
