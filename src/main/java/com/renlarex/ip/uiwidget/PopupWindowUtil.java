package com.renlarex.ip.uiwidget;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Shared set-up and dismissal of the small menus shown from a title bar or a list header.
 */
public class PopupWindowUtil {

	/**
	 * Call after setBackgroundDrawable and before showing: the popup takes focus (so back closes
	 * it) and closes on a touch outside it. The anchor is the view it will be shown from.
	 */
	public static void preparePopupWindow(PopupWindow popupWindow, View anchor) {
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
	}

	/**
	 * Dismisses the popup if there is one and it is showing.
	 */
	public static void closePopupWindow(PopupWindow popupWindow) {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
}
