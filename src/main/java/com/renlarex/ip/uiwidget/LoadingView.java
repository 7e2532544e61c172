/*
 * Inflates the loading widget layout into itself. It has only a Context constructor, so it is
 * built in code.
 */
package com.renlarex.ip.uiwidget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.renlarex.ip.R;

public class LoadingView extends LinearLayout {

	public LoadingView(Context context) {
		super(context);
		View.inflate(context, R.layout.widget_loading_view, this);
	}

}
