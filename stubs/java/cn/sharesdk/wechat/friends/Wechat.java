// Stand-in for the social-share service's SDK (cn.sharesdk): the WeChat friends share target.
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat(Context context) {
        super(context, NAME);
    }

    /** What to share; the app fills these for every target. */
    public static class ShareParams extends Platform.ShareParams {
    }
}
