/*
 * A ProgressDialog subclass that only passes the context to the platform constructor.
 */
package com.renlarex.ip.uiwidget.dialog;

import android.app.ProgressDialog;
import android.content.Context;

public class YLWProgressDialog extends ProgressDialog {

	public YLWProgressDialog(Context context) {
		super(context);
	}

}
