/*
 * First step of password recovery. It reuses the registration phone-input layout with the
 * agreement row hidden. The number is checked against a mobile pattern, then AVUser is asked to
 * send a password-reset SMS code. On success it opens FindPasswordInputVerifyActivity with the
 * number under "find_password_phone" and finishes; on failure it shows the exception and stays.
 * afterTextChanged keeps the fetch button usable only while the field holds non-blank text.
 */
package com.renlarex.ip.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.renlarex.ip.R;
import com.renlarex.ip.util.Utils;

public class FindPasswordActivity extends Activity implements TextWatcher, OnClickListener {
	private ImageView mTitleLeftIcon;
	private Button mfetchVerifyCodeButton;
	private TextView mTitleCenterIcon;
	private EditText mUserPhoneEdit;//用户手机号
	private LinearLayout mLlProtocol;// 服务协议和平台发布规则
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_phone_input_view);
		setupViews();
	}

	private void setupViews() {
		mLlProtocol = (LinearLayout) findViewById(R.id.ll_protocol);
		// The layout is shared with registration, so its service-agreement row is hidden on this
		// screen.
		mLlProtocol.setVisibility(View.GONE);
		mTitleLeftIcon = (ImageView) findViewById(R.id.left_icon);
		mTitleLeftIcon.setOnClickListener(this);
		mTitleCenterIcon = (TextView) findViewById(R.id.center_title);
		mTitleCenterIcon.setText(this.getResources().getString(R.string.forget_password));
		mUserPhoneEdit = (EditText) findViewById(R.id.user_phone);
		mUserPhoneEdit.addTextChangedListener(this);
		mfetchVerifyCodeButton = (Button) findViewById(R.id.fetch_verify_code);
		mfetchVerifyCodeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_icon:
				finish();
				break;
			case R.id.fetch_verify_code:
				final String phoneNumber = mUserPhoneEdit.getText().toString();
				// matches tests the whole string: exactly 11 digits, a leading 1, then one of 3,
				// 4, 5, 7 or 8, then nine digits. For example, 13812345678 passes. 12812345678, a
				// 10-digit entry or one with a space fails and only shows a toast; no request is
				// sent.
				if (!phoneNumber.matches("[1][34578]\\d{9}")) {
					Utils.toast("手机格式不正确");
					return;
				}
				// The next screen reads the number back under the same extra key, so the two key
				// strings must stay equal.
				AVUser.requestPasswordResetBySmsCodeInBackground(phoneNumber, new RequestMobileCodeCallback() {
					
					@Override
					public void done(AVException exception) {
						if (exception == null) {
							Intent nextIntent = new Intent(FindPasswordActivity.this, FindPasswordInputVerifyActivity.class);
							nextIntent.putExtra("find_password_phone", phoneNumber);
							startActivity(nextIntent);
							finish();
						} else {
							Toast.makeText(FindPasswordActivity.this, "error = " + exception, Toast.LENGTH_LONG).show();
							exception.printStackTrace();
						}
						
					}
				});
				
				break;
			default:
				break;
		}
	}
	@Override
	public void afterTextChanged(Editable arg0) {
		String phonenumber = mUserPhoneEdit.getText().toString().trim();
		if (!TextUtils.isEmpty(phonenumber)) {
			mfetchVerifyCodeButton.setBackgroundResource(R.drawable.frame_solid_shape);
			mfetchVerifyCodeButton.setOnClickListener(this);
		} else {
			mfetchVerifyCodeButton.setBackgroundResource(R.drawable.frame_solid_normal_shape);
			mfetchVerifyCodeButton.setClickable(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}
	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
	}
}
