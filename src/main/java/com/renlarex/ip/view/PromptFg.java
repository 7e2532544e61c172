package com.renlarex.ip.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A question with a cancel and a confirm button, e.g. a phone number with "取消"/"拨打".
 * Cancel only closes it; confirm tells the OnConfirmListener, then closes it. The listener may
 * be set after show(): it is read when the button is pressed.
 */
public class PromptFg extends DialogFragment {

	private static final String ARG_MESSAGE = "message";
	private static final String ARG_CANCEL = "cancel";
	private static final String ARG_CONFIRM = "confirm";

	private OnConfirmListener mOnConfirmListener;

	public static PromptFg newInstance(String message, String cancelText, String confirmText) {
		PromptFg fg = new PromptFg();
		Bundle args = new Bundle();
		args.putString(ARG_MESSAGE, message);
		args.putString(ARG_CANCEL, cancelText);
		args.putString(ARG_CONFIRM, confirmText);
		fg.setArguments(args);
		return fg;
	}

	public void setOnConfirmListener(OnConfirmListener listener) {
		this.mOnConfirmListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		return new AlertDialog.Builder(getActivity())
				.setMessage(args.getString(ARG_MESSAGE))
				.setNegativeButton(args.getString(ARG_CANCEL), null)
				.setPositiveButton(args.getString(ARG_CONFIRM), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mOnConfirmListener != null) {
							mOnConfirmListener.onConfirm();
						}
					}
				})
				.create();
	}

	public interface OnConfirmListener {
		void onConfirm();
	}
}
