package com.renlarex.ip.util;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.renlarex.ip.AppEngine;
import com.renlarex.ip.R;

/**
 * Colour themes for list rows, cycling by row position. getThemeName(position) is the name of the
 * same theme that getResourceGroup(position) gives, and is passed to the IP detail page as
 * "theme", so the page matches the row's colour.
 */
public class ResourceGroupManager {

    private static final String[] THEME_NAMES = {"red", "orange", "green", "blue", "purple"};
    private static final int[] THEME_COLORS = {0xfff15353, 0xffff9c00, 0xff3cc59e, 0xff00ccff, 0xff9b6bd9};

    private Resources mResources;

    public ResourceGroupManager() {
        mResources = AppEngine.getAppContext().getResources();
    }

    private static int getThemeIndex(int position) {
        int count = THEME_NAMES.length;
        return ((position % count) + count) % count;
    }

    public static String getThemeName(int position) {
        return THEME_NAMES[getThemeIndex(position)];
    }

    /**
     * The theme of a row. Each call makes new drawables, so rows never share a drawable's bounds.
     */
    public ResourceGroup getResourceGroup(int position) {
        int color = THEME_COLORS[getThemeIndex(position)];
        ResourceGroup group = new ResourceGroup();
        group.mColor = color;
        group.mLeftSideMoudingDrawable = new ColorDrawable(color);
        group.mDefaultAuthorDrawable = tint(R.drawable.author_icon_default, color);
        group.mFavoriteDrawable = tint(R.drawable.heart_white, color);
        group.mDualFavoriteDrawable = tint(R.drawable.heart_dual, color);
        return group;
    }

    @SuppressWarnings("deprecation")
    private Drawable tint(int resId, int color) {
        Drawable drawable = mResources.getDrawable(resId).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        return drawable;
    }
}
