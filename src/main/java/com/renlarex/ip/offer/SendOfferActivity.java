package com.renlarex.ip.offer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlarex.ip.R;
import com.renlarex.ip.uiwidget.CustomCheckBox;
import com.renlarex.ip.uiwidget.GroupStatus;
import com.renlarex.ip.util.Constant;
import com.renlarex.ip.util.StringUtil;
import com.renlarex.ip.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Offer form: the copyrights on offer, the duration in years, the price and a message. It sends
 * nothing itself. It returns the "send" body in "offer_data" together with the echoed
 * offer_from_id, offer_to_id and send_offer_caller, and the caller posts it with
 * NetworkManager.sendOffer.
 */
public class SendOfferActivity extends Activity implements View.OnClickListener {

	/**
	 * Author of the IP last opened from a list. Used as the recipient only when the caller gives
	 * no offer_to_id.
	 */
	public static String sUserId;

	/**
	 * Copyright boxes shown in one row.
	 */
	private static final int COPYRIGHT_PER_ROW = 3;

	private String mIpId;
	private String mFromId;
	private String mToId;
	private String mCaller;
	private int mHighPrice;
	private int mOfferCount;
	private String[] mCopyright;
	private boolean mFromSeller;

	private ImageView mLeftIcon;
	private TextView mCenterTitle;
	private TextView mHighPriceDec;
	private TextView mOfferCountDec;
	private LinearLayout mCopyrightLayout;
	private EditText mDuration;
	private EditText mPrice;
	private EditText mAttach;
	private Button mSendOffer;
	private ArrayList<CustomCheckBox> mCopyrightList = new ArrayList<CustomCheckBox>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_offer_view);
		readParams();
		setUpView();
	}

	private void readParams() {
		Intent intent = getIntent();
		mIpId = intent.getStringExtra(Constant.ACTIVITY_PARAM_IP_ID);
		mFromId = intent.getStringExtra(Constant.ACTIVITY_PARAM_FROM_ID);
		mToId = intent.getStringExtra(Constant.ACTIVITY_PARAM_TO_ID);
		if (TextUtils.isEmpty(mToId)) {
			mToId = sUserId;
		}
		mCaller = intent.getStringExtra(Constant.ACTIVITY_PARAM_CALLER);
		mHighPrice = intent.getIntExtra(Constant.ACTIVITY_PARAM_OFFER_HIGH_PRICE, 0);
		mOfferCount = intent.getIntExtra(Constant.ACTIVITY_PARAM_OFFER_COUNT, 0);
		mCopyright = intent.getStringArrayExtra(Constant.ACTIVITY_PARAM_OFFER_COPYRIGHT);
		if (mCopyright == null) {
			mCopyright = new String[0];
		}
		mFromSeller = intent.getBooleanExtra(Constant.ACTIVITY_PARAM_FROM_SELLER, false);
	}

	private void setUpView() {
		mLeftIcon = (ImageView) findViewById(R.id.left_icon);
		mLeftIcon.setOnClickListener(this);
		mCenterTitle = (TextView) findViewById(R.id.center_title);
		// The seller's renewed offer is a counter-price, not a first offer.
		mCenterTitle.setText(mFromSeller ? "重新报价" : "发送邀约");

		mHighPriceDec = (TextView) findViewById(R.id.tv_high_price);
		mOfferCountDec = (TextView) findViewById(R.id.tv_offer_count);
		if (mOfferCount > 0) {
			mHighPriceDec.setText("当前最高出价：" + StringUtil.getAccurateReadablePriceString(mHighPrice));
		} else {
			mHighPriceDec.setText("当前最高出价：暂无");
		}
		mOfferCountDec.setText("已有" + mOfferCount + "人出价");

		// One box per available copyright, several rows of COPYRIGHT_PER_ROW. Boxes toggle
		// independently, so several copyrights can be offered at once.
		mCopyrightLayout = (LinearLayout) findViewById(R.id.ll_copyright);
		LinearLayout row = null;
		for (int i = 0; i < mCopyright.length; ++i) {
			if (i % COPYRIGHT_PER_ROW == 0) {
				row = new LinearLayout(this);
				row.setOrientation(LinearLayout.HORIZONTAL);
				mCopyrightLayout.addView(row, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			final CustomCheckBox ck = new CustomCheckBox(this, null);
			ck.setCheckBoxText(mCopyright[i]);
			ck.mId = mCopyright[i];
			ck.setStatus(GroupStatus.NORMAL);
			ck.setMyOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ck.mStatus == GroupStatus.NORMAL) {
						ck.setStatus(GroupStatus.PRESSED);
					} else {
						ck.setStatus(GroupStatus.NORMAL);
					}
				}
			});
			row.addView(ck, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			mCopyrightList.add(ck);
		}
		// Pads the last row so its boxes keep the width of the full rows.
		if (row != null) {
			for (int i = mCopyright.length % COPYRIGHT_PER_ROW; i > 0 && i < COPYRIGHT_PER_ROW; ++i) {
				row.addView(new View(this), new LinearLayout.LayoutParams(0, 0, 1));
			}
		}

		mDuration = (EditText) findViewById(R.id.et_duration);
		mPrice = (EditText) findViewById(R.id.et_price);
		mAttach = (EditText) findViewById(R.id.send_offer_attch);
		mSendOffer = (Button) findViewById(R.id.bt_send_offer);
		mSendOffer.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_icon:
			cancel();
			break;
		case R.id.bt_send_offer:
			sendOffer();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		cancel();
	}

	private void cancel() {
		setResult(Constant.ACTIVITY_RESULT_SEND_OFFER_CANCEL, getResultIntent());
		finish();
	}

	/**
	 * Checks the input in the order of the form. A missing item shows a toast and keeps the form
	 * open. The price is typed in 万 and sent as cost in yuan.
	 */
	private void sendOffer() {
		if (mCopyright.length == 0) {
			Utils.toast("该作品暂无可交易的版权");
			return;
		}
		ArrayList<String> copyright = new ArrayList<String>();
		for (CustomCheckBox ck : mCopyrightList) {
			if (ck.mStatus == GroupStatus.PRESSED && ck.mId != null) {
				copyright.add(ck.mId);
			}
		}
		if (copyright.isEmpty()) {
			Utils.toast("请选择版权类型");
			return;
		}
		int duration = getNumber(mDuration);
		if (duration <= 0) {
			Utils.toast("请输入授权年限");
			return;
		}
		int price = getNumber(mPrice);
		if (price <= 0) {
			Utils.toast("请输入价格");
			return;
		}
		String attach = mAttach.getText().toString().trim();

		try {
			JSONArray copyrightArray = new JSONArray();
			for (String item : copyright) {
				copyrightArray.put(item);
			}
			JSONObject content = new JSONObject();
			content.put("copyright", copyrightArray);
			content.put("duration", duration);
			content.put("cost", price * 10000);
			content.put("attach", attach);

			JSONObject body = new JSONObject();
			body.put("ip", mIpId);
			body.put("action", "send");
			body.put("content", content);

			Intent data = getResultIntent();
			data.putExtra(Constant.ACTIVITY_PARAM_OFFER_DATA, body.toString());
			setResult(Constant.ACTIVITY_RESULT_SEND_OFFER_SUCC, data);
		} catch (JSONException e) {
			e.printStackTrace();
			setResult(Constant.ACTIVITY_RESULT_SEND_OFFER_FAILD, getResultIntent());
		}
		finish();
	}

	/**
	 * Every result echoes the ids and the caller key, which UIManager.onActivityResult reads.
	 */
	private Intent getResultIntent() {
		Intent data = new Intent();
		data.putExtra(Constant.ACTIVITY_PARAM_FROM_ID, mFromId);
		data.putExtra(Constant.ACTIVITY_PARAM_TO_ID, mToId);
		data.putExtra(Constant.ACTIVITY_PARAM_CALLER, mCaller);
		return data;
	}

	/**
	 * Empty or unreadable input counts as 0.
	 */
	private int getNumber(EditText editText) {
		String text = editText.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			return 0;
		}
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
