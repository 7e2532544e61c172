/*
 * Shows a detail screen with three tappable rows and responds to each tap. setupView runs from
 * onCreate, so the rows have this activity as their click listener before any tap. The look and
 * receive rows open a YLW_Dialog with different layouts, and the cancel row finishes the activity.
 * The dialog field is created only when needed and cleared in the dialog's own button listener, so
 * each tap that follows a dismissal builds a new dialog from the requested layout.
 */
package com.renlarex.ip.uiwidget.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlarex.ip.R;
import com.renlarex.ip.util.Utils;

public class HaveHightPriceActivity extends Activity implements OnClickListener {
	private TextView mProducerName;
	private TextView mWorkName;
	private TextView mCopyRight;
	private TextView mBuyTime;
	private TextView mBuyPrice;
	private RelativeLayout mLook;
	private RelativeLayout mReceive;
	private RelativeLayout mCancle;
	private YLW_Dialog mDialog;
	private YLW_Dialog2 mDialog2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setupView runs after the layout is set because findViewById only finds views in the
		// content view; a row id missing from this layout would give null and fail on
		// setOnClickListener.
		setContentView(R.layout.dialog_hight_price);
		setupView();
	}

	private void setupView() {
		mProducerName = (TextView) findViewById(R.id.tv_producer_name);
		mWorkName = (TextView) findViewById(R.id.tv_work_name_dec);
		mCopyRight = (TextView) findViewById(R.id.tv_buy_copyright_dec);
		mBuyTime = (TextView) findViewById(R.id.tv_buy_time_dec);
		mBuyPrice = (TextView) findViewById(R.id.tv_buy_price_dec);
		mLook = (RelativeLayout) findViewById(R.id.rl_look);
		mLook.setOnClickListener(this);
		mReceive = (RelativeLayout) findViewById(R.id.rl_receive);
		mReceive.setOnClickListener(this);
		mCancle = (RelativeLayout) findViewById(R.id.rl_cancle);
		mCancle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_look:
			showMyDialog(R.layout.dialog_change_message);
			break;
		case R.id.rl_receive:
			showMyDialog(R.layout.dialog_send_offer_success);
			break;
		case R.id.rl_cancle:
			finish();
			break;
		}
	}

	private void showMyDialog(int layoutId) {
		// The layoutId is used only when a new dialog is built; while mDialog is still set, the
		// existing dialog is shown again with its original layout.
		if (mDialog == null) {
			mDialog = new YLW_Dialog(this, layoutId);
		}
		// The listener is set again on every call, replacing the one on both buttons.
		mDialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_cancel_btn:
					Utils.toast("www");
					break;

				case R.id.tv_confirm_btn:
					Utils.toast("sss");
					break;
				}
				// Both buttons end here, and so does the back key, because YLW_Dialog turns it
				// into a cancel-button click. Clearing the field lets the next call build a new
				// dialog.
				mDialog.dismiss();
				mDialog = null;
			}
		}).show();
	}

	/**
	 * This overload uses YLW_Dialog2 and sets its fixed texts only when it creates a new instance.
	 */
	private void showMyDialog() {
		if (mDialog2 == null) {
			mDialog2 = new YLW_Dialog2(this);
			mDialog2.setWorkName("三国演义？");
			mDialog2.setCopyRight("电影");
			mDialog2.setBuyTime("100年");
			mDialog2.setBuyPrice("100万");
		}
		mDialog2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_cancel_btn:
					Utils.toast("www");
					break;

				case R.id.tv_confirm_btn:
					Utils.toast("sss");
					break;
				}
				// As in the other overload, clearing the field makes the next call build and fill
				// a new dialog.
				mDialog2.dismiss();
				mDialog2 = null;
			}
		}).show();
	}
}
