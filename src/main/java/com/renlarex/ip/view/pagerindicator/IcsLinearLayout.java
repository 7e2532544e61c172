package com.renlarex.ip.view.pagerindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.widget.LinearLayout;

/**
 * Horizontal LinearLayout made in code whose dividers (android:divider, android:showDividers,
 * android:dividerPadding) come from the style that the given theme attribute points to. With 0,
 * or a theme without that attribute, it has no dividers.
 */
public class IcsLinearLayout extends LinearLayout {

	private static final int[] DIVIDER_ATTRS = new int[] {
			android.R.attr.divider,
			android.R.attr.showDividers,
			android.R.attr.dividerPadding,
	};

	public IcsLinearLayout(Context context, int themeAttr) {
		super(context);
		TypedArray a = context.obtainStyledAttributes(null, DIVIDER_ATTRS, themeAttr, 0);
		setDividerDrawable(a.getDrawable(0));
		setShowDividers(a.getInt(1, SHOW_DIVIDER_NONE));
		setDividerPadding(a.getDimensionPixelSize(2, 0));
		a.recycle();
	}
}
