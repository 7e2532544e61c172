package com.renlarex.ip.util;

import android.graphics.drawable.Drawable;

/**
 * One colour theme of a list row (see ResourceGroupManager).
 */
public class ResourceGroup {
    /** Theme colour for titles, prices and names. */
    public int mColor;
    /** Background of the coloured strip at the row's left edge. */
    public Drawable mLeftSideMoudingDrawable;
    /** Author icon shown until the real icon is loaded. */
    public Drawable mDefaultAuthorDrawable;
    /** Heart of a subscribed IP or a followed person. */
    public Drawable mFavoriteDrawable;
    /** Heart of a mutual follow. */
    public Drawable mDualFavoriteDrawable;
}
