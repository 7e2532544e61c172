package com.renlarex.ip.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's one loading dialog ("登录中", "处理中", ...): a spinner with a message, shown while a
 * request runs and closed from its callback.
 */
public class MyDialog {

	private static ProgressDialog sLoadingDialog;

	/**
	 * Shows the loading dialog with the given message. A dialog still open from an earlier call is
	 * closed first, so there is never more than one.
	 */
	public static void showLoadingDialog(Context context, String message, boolean cancelable) {
		closeLoadingDialog();
		sLoadingDialog = new ProgressDialog(context);
		sLoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		sLoadingDialog.setMessage(message);
		sLoadingDialog.setCancelable(cancelable);
		sLoadingDialog.setCanceledOnTouchOutside(false);
		sLoadingDialog.show();
	}

	/**
	 * Closes the loading dialog if one is showing.
	 */
	public static void closeLoadingDialog() {
		if (sLoadingDialog != null) {
			if (sLoadingDialog.isShowing()) {
				sLoadingDialog.dismiss();
			}
			sLoadingDialog = null;
		}
	}
}
