/*
 * Collects a phone number to start registration, checks it locally, then asks the cloud backend
 * whether any user already has that mobilePhoneNumber. If none does, an SMS code is requested.
 * Once it is sent, RegisterVerifyActivity is started for a result, carrying the number and the
 * "authentication" extra this screen received. When the verification screen returns, this activity
 * reports ACTIVITY_RESULT_REGISTER_SUCC to its own caller and finishes. A text watcher restyles
 * the fetch button as the field becomes empty or non-empty.
 */
package com.renlarex.ip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.renlarex.ip.activity.YLWServiceAgreement;
import com.renlarex.ip.util.Constant;
import com.renlarex.ip.util.NetworkUtil;
import com.renlarex.ip.util.Utils;

import java.util.List;

public class RegisterPhoneInputActivity extends Activity implements
		View.OnClickListener, TextWatcher {
	/* views */
	private TextView mTitleCenterIcon;
	private ImageView mTitleLeftIcon;
	private EditText mUserPhoneEdit;
	private TextView mAgreement2;
	private TextView mAgreement4;
	private Button mfetchVerifyCodeButton;
	private String mAuthentication;
	private Boolean isAlresdyRefiste = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_phone_input_view);
		Intent intent = getIntent();
		mAuthentication = intent.getStringExtra("authentication");
		setupViews();
	}

	private void setupViews() {
		mTitleLeftIcon = (ImageView) findViewById(R.id.left_icon);
		mTitleLeftIcon.setOnClickListener(this);
		mTitleCenterIcon = (TextView) findViewById(R.id.center_title);

		mUserPhoneEdit = (EditText) findViewById(R.id.user_phone);
		mUserPhoneEdit.addTextChangedListener(this);

		mfetchVerifyCodeButton = (Button) findViewById(R.id.fetch_verify_code);
		mfetchVerifyCodeButton.setOnClickListener(this);

		mAgreement2 = (TextView) findViewById(R.id.login_agreement2);
		mAgreement2.setOnClickListener(this);
		mAgreement2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		mAgreement4 = (TextView) findViewById(R.id.login_agreement4);
		mAgreement4.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mAgreement4.setOnClickListener(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Constant.ACTIVITY_REQUEST_REGISTER_VERIFY:
			// Runs for whatever result code the verify screen returned, so even a back press there
			// ends this screen with the success code.
			setResult(Constant.ACTIVITY_RESULT_REGISTER_SUCC);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_icon:
			onBackPressed();
			break;

		case R.id.login_agreement2:
			// The two agreement links open the same activity and differ only in the "type" extra
			// they send.
			Intent intent = new Intent(RegisterPhoneInputActivity.this,
					YLWServiceAgreement.class);
			intent.putExtra("type", "service_agreement");
			startActivity(intent);
			break;

		case R.id.login_agreement4:
			Intent intent1 = new Intent(RegisterPhoneInputActivity.this,
					YLWServiceAgreement.class);
			intent1.putExtra("type", "platform_rule");
			startActivity(intent1);
			break;

		case R.id.fetch_verify_code:
			String phoneNumber = mUserPhoneEdit.getText().toString();
			if (phoneNumber.length() == 0) {
				Utils.toast("请输入手机号");
				return;
			}

			// matches() requires the whole string to fit: 11 digits, a leading 1, then one of 3,
			// 4, 5, 7 or 8. "13812345678" passes, while "12812345678" and "1381234567" fail.
			if (!phoneNumber.matches("[1][34578]\\d{9}")) {
				Utils.toast("手机格式不正确");
				return;
			}

			// The backend is contacted only when a network is available. Otherwise the user just
			// sees a toast.
			if (NetworkUtil.isNetworkAvailable(this)) {
				register();
			} else {
				Utils.toast("网络连接失败，请检查网络设置");
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// The text is trimmed, so a field holding only spaces counts as empty.
		String phonenumber = mUserPhoneEdit.getText().toString().trim();
		if (!TextUtils.isEmpty(phonenumber)) {
			mfetchVerifyCodeButton.setBackgroundResource(R.drawable.frame_solid_shape);
			// setOnClickListener also makes the button clickable again, undoing the
			// setClickable(false) from the empty branch.
			mfetchVerifyCodeButton.setOnClickListener(this);
		} else {
			mfetchVerifyCodeButton.setBackgroundResource(R.drawable.frame_solid_normal_shape);
			mfetchVerifyCodeButton.setClickable(false);
		}

	}

	private void register() {

		AVQuery<AVUser> query = AVUser.getQuery();
		// Matches the trimmed text, the same form later sent for the SMS code and passed to the
		// verify screen.
		query.whereEqualTo(
				"mobilePhoneNumber",mUserPhoneEdit.getText().toString().trim());

		query.findInBackground(new FindCallback<AVUser>() {
			@Override
			public void done(List<AVUser> objects, AVException e) {
				if (e == null) {
					// Any match means the number is already registered; only an empty list leads
					// on to sending the SMS code.
					if (objects.size() > 0) {
						Utils.showToast(RegisterPhoneInputActivity.this,
								"该手机号已经被注册");
					} else {
						AVOSCloud.requestSMSCodeInBackground(mUserPhoneEdit
								.getText().toString().trim(),
								new RequestMobileCodeCallback() {
									@Override
									public void done(AVException e) {
										if (e == null) {
											Intent intent = new Intent(
													RegisterPhoneInputActivity.this,
													RegisterVerifyActivity.class);
											intent.putExtra("register_phone",
													mUserPhoneEdit.getText()
															.toString().trim());
											intent.putExtra("authentication",
													mAuthentication);
											// Started for a result so onActivityResult can close
											// this screen once verification ends.
											startActivityForResult(
													intent,
													Constant.ACTIVITY_REQUEST_REGISTER_VERIFY);
										} else {
											Utils.showToast(
													RegisterPhoneInputActivity.this,
													"短信发送失败",
													e.toString().substring(32));
											e.printStackTrace();
										}
									}
								});
					}
				} else {
					Toast.makeText(RegisterPhoneInputActivity.this,
							"error = " + e, Toast.LENGTH_LONG).show();
					Utils.showToast(RegisterPhoneInputActivity.this, e
							.toString().substring(32));
					e.printStackTrace();
				}
			}
		});
	}
}
