/*
 * Full-width report form for the user id passed as "report_ip_id". Four toggle markers choose at
 * most one reason, a text field holds the description, and the commit button posts uid, reason and
 * content, then closes the screen. Commit is usable only while the trimmed description is
 * non-empty, which afterTextChanged keeps track of. Because the request is fired and the activity
 * finishes at once, the success or failure toast comes from the network callback after the screen
 * has closed.
 */
package com.renlarex.ip;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.renlarex.ip.network.NetworkListener;
import com.renlarex.ip.network.NetworkManager;
import com.renlarex.ip.util.Utils;

import org.json.JSONException;

public class ReportUserActivity extends Activity implements View.OnClickListener, TextWatcher {

	private ImageView mCancleReport;
	private ImageView mVulgar;
	private ImageView mVulgarWhite;
	private ImageView mPoliticalSensitivity;
	private ImageView mPoliticalSensitivityWhite;
	private ImageView mTort;
	private ImageView mTortWhite;
	private ImageView mAdvertisement;
	private ImageView mAdvertisementWhite;
	private EditText mReportDec;
	private Button mCommit;
	private String userId;
	private String reason;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_user);
		
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// Makes the window as wide as the default display; the factor 1.0 keeps the full width.
		p.width = (int) (d.getWidth() * 1.0);
		getWindow().setAttributes(p);

		// Keeps the soft keyboard hidden when the form opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		setupViews();
		
	}

	private void setupViews() {
		
		userId = getIntent().getStringExtra("report_ip_id");

		mCancleReport = (ImageView) findViewById(R.id.iv_cancle_report);
		mCancleReport.setOnClickListener(this);
		
		// The plain views are the selected-state markers, toggled by visibility; the "White" views
		// next to them are the tap targets.
		mVulgar = (ImageView) findViewById(R.id.iv_vulgar);
		
		mVulgarWhite = (ImageView) findViewById(R.id.iv_vulgar_white);
		mVulgarWhite.setOnClickListener(this);
		
		mPoliticalSensitivity = (ImageView) findViewById(R.id.iv_political_sensitivity);
		mPoliticalSensitivityWhite = (ImageView) findViewById(R.id.iv_political_sensitivity_white);
		mPoliticalSensitivityWhite.setOnClickListener(this);
		
		mTort = (ImageView) findViewById(R.id.iv_tort);
		mTortWhite = (ImageView) findViewById(R.id.iv_tort_white);
		mTortWhite.setOnClickListener(this);
		
		mAdvertisement = (ImageView) findViewById(R.id.iv_advertisement);
		mAdvertisementWhite = (ImageView) findViewById(R.id.iv_advertisement_white);
		mAdvertisementWhite.setOnClickListener(this);
		
		mReportDec = (EditText) findViewById(R.id.et_teport_dec);
		mReportDec.addTextChangedListener(this);

		mCommit = (Button) findViewById(R.id.bt_saved);
		mCommit.setOnClickListener(this);
		// Disabled until text is typed (afterTextChanged); setOnClickListener made it clickable.
		mCommit.setClickable(false);
		
	}

	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.bt_saved:
			// The request is only queued here, and finish runs straight after without waiting for
			// the response.
			sentReportIpToServer();
			finish();
			break;
			
		case R.id.iv_cancle_report:
			finish();
			break;
			
		// Selecting a marker hides the other three, so at most one is visible at a time. reason is
		// written on selection and cleared on deselection; it is null while no marker is chosen.
		case R.id.iv_vulgar_white:
			if (mVulgar.getVisibility() == View.VISIBLE) {
				mVulgar.setVisibility(View.INVISIBLE);
				reason = null;
			} else {
				mVulgar.setVisibility(View.VISIBLE);
				mPoliticalSensitivity.setVisibility(View.INVISIBLE);
				mTort.setVisibility(View.INVISIBLE);
				mAdvertisement.setVisibility(View.INVISIBLE);
				reason = "身份信息不符";
			}
			break;

		case R.id.iv_political_sensitivity_white:
			if (mPoliticalSensitivity.getVisibility() == View.VISIBLE) {
				mPoliticalSensitivity.setVisibility(View.INVISIBLE);
				reason = null;
			} else {
				mPoliticalSensitivity.setVisibility(View.VISIBLE);
				mVulgar.setVisibility(View.INVISIBLE);
				mTort.setVisibility(View.INVISIBLE);
				mAdvertisement.setVisibility(View.INVISIBLE);
				reason = "交易欺诈";
			}
			break;
			
		case R.id.iv_tort_white:
			if (mTort.getVisibility() == View.VISIBLE) {
				mTort.setVisibility(View.INVISIBLE);
				reason = null;
			} else {
				mTort.setVisibility(View.VISIBLE);
				mPoliticalSensitivity.setVisibility(View.INVISIBLE);
				mVulgar.setVisibility(View.INVISIBLE);
				mAdvertisement.setVisibility(View.INVISIBLE);
				reason = "作品版权信息不符";
			}
			
			break;

		case R.id.iv_advertisement_white:
			if (mAdvertisement.getVisibility() == View.VISIBLE) {
				mAdvertisement.setVisibility(View.INVISIBLE);
				reason = null;
			} else {
				mAdvertisement.setVisibility(View.VISIBLE);
				mPoliticalSensitivity.setVisibility(View.INVISIBLE);
				mVulgar.setVisibility(View.INVISIBLE);
				mTort.setVisibility(View.INVISIBLE);
				reason = "广告骚扰";
			}
			
			break;

		default:
			break;
		}
	}
	
	private void sentReportIpToServer() {
		// The body is built with fastjson and then re-parsed into an org.json object, the type
		// sendReportUser takes. If parsing fails, jo stays null and is still passed on.
		org.json.JSONObject jo = null;
		
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("uid", userId);
		jsonObject.put("reason", reason);
		jsonObject.put("content", mReportDec.getText().toString());
		
		try {
			jo = new org.json.JSONObject(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		NetworkManager.getInstance().sendReportUser(jo, new NetworkListener<org.json.JSONObject>() {

			@Override
			public void onNetworkReceived(org.json.JSONObject jo) {
				// The success toast appears only for a non-null response; a null response shows
				// nothing.
				if (jo != null) {
					Utils.toast("举报成功");
				}
			}

			@Override
			public void onNetworkError(VolleyError error) {
				Utils.toast("网络连接失败，请检查网络设置");
				error.printStackTrace();
			}

		});

	}

	@Override
	public void afterTextChanged(Editable s) {
		// A description of only spaces trims to empty, which disables commit and restores the
		// normal background.
		if (!TextUtils.isEmpty(mReportDec.getText().toString().trim())) {
			mCommit.setBackgroundResource(R.drawable.frame_solid_shape);
			mCommit.setOnClickListener(this);
		} else {
			mCommit.setBackgroundResource(R.drawable.frame_solid_normal_shape);
			mCommit.setClickable(false);
		}
		
		// The toast fires only when the trimmed length is exactly 299. For example, typing the
		// 299th character shows it, but typing the 300th does not.
		if (mReportDec.getText().toString().trim().length() == 299) {
			Utils.toast("最多可输入300字");
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) { }
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) { }
	
}
