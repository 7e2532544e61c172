/*
 * A LinearLayout subclass with the three standard view constructors and no behaviour of its own,
 * so it can be inflated from XML or built in code.
 */
package com.renlarex.ip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public final class MyCheckbox extends LinearLayout{

	public MyCheckbox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyCheckbox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyCheckbox(Context context) {
		super(context);
	}

}
