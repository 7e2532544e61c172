/*
 * Handles the second step of a phone number change. The new number arrives as the "new_phone"
 * extra and the user types the SMS code for it; Save verifies that code with AVOSCloud, then sets
 * the number on the current AVUser and saves it. A one-minute CountDownTimer, started in onCreate
 * and cancelled in onDestroy, keeps the resend button disabled between requests. After a
 * successful save, a dialog confirms the change, and its button writes a masked form of the number
 * into a profile screen's TextView before closing.
 */
package com.renlarex.ip.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.avos.avoscloud.SaveCallback;
import com.renlarex.ip.AppEngine;
import com.renlarex.ip.PersonalDataActivity;
import com.renlarex.ip.R;
import com.renlarex.ip.RegisterPersonalDataActivity;
import com.renlarex.ip.util.NetworkUtil;
import com.renlarex.ip.util.Utils;

public class ChangePhonenumMsgActivity extends Activity implements OnClickListener, TextWatcher {
	private Button mfetchVerifyCodeButton;
	private EditText mVerifyCode;
	private TextView mShowPhone, mCenterTitle;
	private Button mSaved;
	private ImageView mLeftIcon;
	private String mNewPhone;
	
	public static final String NEW_PHONE_NUMBER = "new_phone_number";
	public static final int NEW_PHONE_NUMBER_CODE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pn_msg);
		
		// setUpView must run before timer.start(), because every tick writes to
		// mfetchVerifyCodeButton, which is assigned there.
		setUpView();
		//  开始倒计时
	    timer.start();
	}

	private void setUpView() {
		mNewPhone = getIntent().getStringExtra("new_phone");
		mCenterTitle = (TextView) findViewById(R.id.center_title);	
		mCenterTitle.setText(getString(R.string.change_msg));
		mLeftIcon = (ImageView) findViewById(R.id.left_icon);
		mLeftIcon.setClickable(true);
		mLeftIcon.setOnClickListener(this);
		
		mShowPhone = (TextView) findViewById(R.id.tv_phone_number);
		mShowPhone.setText(mNewPhone);
		
		mVerifyCode = (EditText) findViewById(R.id.verify_code);
		mVerifyCode.addTextChangedListener(this);
		mSaved = (Button) findViewById(R.id.bt_saved);
		mSaved.setOnClickListener(this);
		
		mfetchVerifyCodeButton = (Button) findViewById(R.id.refetch_verify_code);
		mfetchVerifyCodeButton.setOnClickListener(this);
	}

	/**
	 * Counts down 60 s in 1 s ticks. Each tick shows the whole seconds left before the resend text
	 * (for example, 42 500 ms left shows 42) and keeps the button unclickable. onFinish re-enables
	 * the button and restores its label.
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000){
	  @Override
	  public void onTick(long millisUntilFinished) {
		mfetchVerifyCodeButton.setText(millisUntilFinished / 1000 + "重新发送");
		mfetchVerifyCodeButton.setClickable(false);
	  }

	  @Override
	  public void onFinish() {
		mfetchVerifyCodeButton.setClickable(true);
		mfetchVerifyCodeButton.setText(R.string.resend_button);
	  }
	};
	
	@Override
	protected void onDestroy() {
		// Cancelling stops ticks from reaching the button after the screen is destroyed.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Whitespace-only input counts as empty. Reattaching the listener also makes Save
		// clickable again after an earlier setClickable(false).
		if(!TextUtils.isEmpty(mVerifyCode.getText().toString().trim())){
			mSaved.setBackgroundResource(R.drawable.frame_solid_shape);
			mSaved.setOnClickListener(this);	
		} else {
			mSaved.setBackgroundResource(R.drawable.frame_solid_normal_shape);
			mSaved.setClickable(false);
			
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
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.bt_saved:
			
				// The save starts only after the code is accepted for mNewPhone, so the account
				// number changes only to a number whose code the user entered. A failure at either
				// stage is toasted with the exception text and leaves the screen open.
				AVOSCloud.verifySMSCodeInBackground(mVerifyCode.getText().toString(), mNewPhone,new AVMobilePhoneVerifyCallback(){
					public void done(AVException e) {
						if (e == null) {
							final AVUser user = AppEngine.getInstance().getCurrentUser();
							user.setMobilePhoneNumber(mNewPhone);
							user.saveInBackground(new SaveCallback() {
								@Override
								public void done(AVException e) {
									if (e == null) {
										// At this point the save has already succeeded. If there
										// is no network now, only the connection toast appears;
										// the cached user is not replaced and no dialog is shown.
										if (NetworkUtil.isNetworkAvailable(ChangePhonenumMsgActivity.this)) {
											AppEngine.getInstance().setCurrentUser(user);
											AlertDialog.Builder dialog = new AlertDialog.Builder(ChangePhonenumMsgActivity.this);
											dialog.setMessage("更换成功!\n新的登录账户为" + mNewPhone);
											dialog.setTitle("提示");
											dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													// Keeps the first three characters and everything
													// from the eighth on, so 13812345678 becomes
													// 138****5678. The number needs at least seven
													// characters, or substring throws.
													String phoneString = 
															mNewPhone.substring(0, 3) + "****" + mNewPhone.substring(7);
													// 回到个人资料显示手机号加密 (or to the profile screen
													// right after registration, when that one opened this)
													TextView phoneView = PersonalDataActivity.getTextView();
													if (phoneView == null) {
														phoneView = RegisterPersonalDataActivity.getTextView();
													}
													phoneView.setText(phoneString);
													ChangePhonenumMsgActivity.this.finish();
												}
											});
											dialog.create().show();
										} else {
											Utils.toast("网络连接失败，请检查网络设置");
										}
									} else {
										Toast.makeText(ChangePhonenumMsgActivity.this, "error = " + e
												, Toast.LENGTH_LONG).show();
										e.printStackTrace();
									}
								}});
							
						} else {
							Toast.makeText(ChangePhonenumMsgActivity.this, "error = " + e
									, Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					}
				});
			
			break;
		case R.id.refetch_verify_code:
			// The countdown restarts before the request is sent; a failed send ends it at once, so
			// the user can try again, and shows the error.
			timer.start();
			AVOSCloud.requestSMSCodeInBackground(mNewPhone, new RequestMobileCodeCallback() {
				@Override
				public void done(AVException e) {
					if (e == null) {
						Toast.makeText(ChangePhonenumMsgActivity.this, "短信已发送", Toast.LENGTH_LONG)
							.show();
					} else {
						timer.cancel();
						// Calling onFinish directly re-enables the button and restores its label,
						// which cancel alone does not do.
						timer.onFinish();
						Toast.makeText(ChangePhonenumMsgActivity.this, "error = " + e, Toast.LENGTH_LONG).show();
					}
				}
			});
			break;
		case R.id.left_icon:
			finish();
			break;
		}
		
	}
}
