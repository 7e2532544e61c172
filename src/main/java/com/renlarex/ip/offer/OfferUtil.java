/*
 * Toasts the server's error message, or "Error: " with the numeric code when that message is
 * missing or empty.
 */
package com.renlarex.ip.offer;

import com.renlarex.ip.bean.OfferConversationBean;
import com.renlarex.ip.util.Utils;

public class OfferUtil {
	public static void showReadableErrorToast(OfferConversationBean received) {
		if (received.mErrorBean != null && received.mErrorBean.msg != null
				&& !received.mErrorBean.msg.isEmpty()) {
			Utils.toast(received.mErrorBean.msg);
		} else {
			Utils.toast("Error: " + received.mCode);
		}
	}
}
