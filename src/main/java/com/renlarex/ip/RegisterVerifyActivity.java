/*
 * Second step of phone registration: it shows the number passed in the launching intent, runs a
 * 60-second resend countdown, and on submit signs up or logs in with that phone and the SMS code.
 * It then sets the password and a numeric account type on the returned user and saves it. After a
 * successful save it waits three seconds behind a loading dialog and checks connectivity. If the
 * network is up, it stores the user in AppEngine, sets a success result and opens
 * RegisterPersonalDataActivity, passing on the same phone and authentication extras.
 */
package com.renlarex.ip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.avos.avoscloud.SaveCallback;
import com.renlarex.ip.util.Constant;
import com.renlarex.ip.util.NetworkUtil;
import com.renlarex.ip.util.Utils;
import com.renlarex.ip.view.MyDialog;

public class RegisterVerifyActivity extends Activity implements View.OnClickListener, TextWatcher {

	private Button mfetchVerifyCodeButton;
	private EditText mPasswordEdit;
	/**
	 * Counts taps on the eye toggle: an odd value means the password is shown as plain text and an
	 * even value means it is masked. afterTextChanged reads the same parity so the label stays in
	 * step.
	 */
	private int eyesNum = 0;
	private ImageView mLeftIcon;
	private TextView mCencalTitle;
	private String mAuthentication;
	private TextView mPhoneNumer;
	private String phoneNumber;
	/**
	 * Filled from the same "register_phone" extra as phoneNumber. This copy is the one passed to
	 * the sign-up and SMS calls and forwarded to the next screen.
	 */
	private String mRegisterPhone;
	private Button mRegisterButton;
	private LinearLayout mLlEyes;
	private TextView mTvPasswordDec;
	private EditText mVerifyCodeEdit;
	private TextView mUserTreaty;
	/**
	 * Set to 1 for "personal" and 2 for "agency". Any other or missing authentication value leaves
	 * it at 0, and that value is still saved as the user's "type".
	 */
	private int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_phone_verify_view);
		
		setupViews();
		
		mAuthentication = getIntent().getStringExtra("authentication");
		setAuthenticationDec();
		
		// Starts the resend lockout as soon as the screen opens. setupViews must run first,
		// because onTick writes to mfetchVerifyCodeButton.
		timer.start();
		
		setPhoneNumber();
		
	}

	private void setupViews() {
		mLeftIcon = (ImageView) findViewById(R.id.left_icon);
		mLeftIcon.setOnClickListener(this);
		
		mCencalTitle = (TextView) findViewById(R.id.center_title);
		mCencalTitle.setText(R.string.message_test);
		
		mRegisterPhone = getIntent().getStringExtra("register_phone");
		
		mPhoneNumer= (TextView) findViewById(R.id.tv_phone_number);
		
		mLlEyes = (LinearLayout) findViewById(R.id.ll_eyes);
		mTvPasswordDec = (TextView) findViewById(R.id.tv_password_dec);
		
		mVerifyCodeEdit = (EditText) findViewById(R.id.verify_code);
		mPasswordEdit = (EditText) findViewById(R.id.password);
		mPasswordEdit.addTextChangedListener(this);
		
		mfetchVerifyCodeButton = (Button) findViewById(R.id.refetch_verify_code);
		mfetchVerifyCodeButton.setOnClickListener(this);
		
		mRegisterButton = (Button) findViewById(R.id.register_button);
		mRegisterButton.setOnClickListener(this);
		
	}
	
	private void setAuthenticationDec() {
		
		if ("personal".equals(mAuthentication)) {
			mType = 1;
		} else if ("agency".equals(mAuthentication)) {
			mType = 2;
		}
		
	}
	
	private void setPhoneNumber() {
		phoneNumber = getIntent().getStringExtra("register_phone");
		mPhoneNumer.setText(phoneNumber);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.left_icon:
			onBackPressed();
			break;
		case R.id.register_button:
			
			// The checks run in order (empty code, empty password, trimmed password shorter than
			// 6), and the first failure toasts and returns before any network call. Example: "
			// abc  " passes the empty check but trims to 3 characters and is stopped here.
			if (TextUtils.isEmpty(mVerifyCodeEdit.getText().toString())) {
				Utils.toast("请输入验证码");
				return;
			}
			
			if (TextUtils.isEmpty(mPasswordEdit.getText().toString())) {
				Utils.toast("请输入密码");
				return;
			}
			
			if (mPasswordEdit.getText().toString().trim().length() < 6) {
				Utils.toast("请输入大于6位的密码");
				return;
			}
			
			// Sends mRegisterPhone and the untrimmed code text; the result arrives in the
			// LogInCallback below.
			AVUser.signUpOrLoginByMobilePhoneInBackground(mRegisterPhone, mVerifyCodeEdit.getText().toString(), new LogInCallback<AVUser>() {

				@Override
				public void done(final AVUser user, AVException error) {
					
					// Only error codes 600 to 603 show a message. Any other code falls through to
					// default and the method returns without feedback.
					if (user == null || error != null) {
						switch (error.getCode()) {
						case 600 :
							Utils.showToast(RegisterVerifyActivity.this, "无效的短信签名");
							break;
						case 601 :
							Utils.showToast(RegisterVerifyActivity.this, "发送短信过于频繁");
							break;
						case 602 :
							Utils.showToast(RegisterVerifyActivity.this, "发送短信失败");
							break;
						case 603 :
							Utils.showToast(RegisterVerifyActivity.this, "无效的短信验证码，请重新发送");
							break;

						default:
							break;
						}
						return;
					}
					
					// The stored password is the untrimmed field text, although the length check
					// above used the trimmed text.
					user.setPassword(mPasswordEdit.getText().toString());
					user.put("type", mType);

					// saves the object to the cloud
					user.saveInBackground(new SaveCallback() {

						@Override
						public void done(AVException error) {

							if (error == null) {
								MyDialog.showLoadingDialog(RegisterVerifyActivity.this,
										"请稍后", true);
								
								Handler handler = new Handler();
								// The 3000 ms delay keeps the loading dialog on screen. The dialog
								// is closed before the network check, so it closes in both
								// branches.
								handler.postDelayed(new Runnable() {
									
									@Override
									public void run() {
										MyDialog.closeLoadingDialog();
										
										if (NetworkUtil.isNetworkAvailable(RegisterVerifyActivity.this)) {
											AppEngine.getInstance().setCurrentUser(user);
											// The result is set before the next screen starts, but
											// this activity is not finished here, so it stays on
											// the back stack.
											setResult(Constant.ACTIVITY_RESULT_REGISTER_SUCC);
											Intent intent = new Intent(
													RegisterVerifyActivity.this,
													RegisterPersonalDataActivity.class);
											intent.putExtra("register_phone", mRegisterPhone);
											intent.putExtra("authentication", mAuthentication);
											startActivity(intent);
										} else {
											Utils.showToast(RegisterVerifyActivity.this, "网络连接失败，请检查网络设置");
										}
									}
								}, 3000);
							
							} else {
								// Only codes 200, 201, 202 and 214 get a message; any other save
								// error is silent.
								switch (error.getCode()) {
								case 200:
									Utils.showToast(RegisterVerifyActivity.this, "用户名为空");
									break;
								case 201:
									Utils.showToast(RegisterVerifyActivity.this, "密码为空");
									break;
								case 202:
									Utils.showToast(RegisterVerifyActivity.this, "用户名已经被占用");
									break;
								case 214:
									Utils.showToast(RegisterVerifyActivity.this, "该手机已经被注册");
									break;
								
								default:
									break;
								}
							}
						}
					});
				}
			});
			break;
			
		case R.id.ll_eyes:
			// Example: the first tap makes eyesNum 1 and shows plain text, and the second makes it
			// 2 and masks again. In both branches the cursor is put back at the end of the text
			// after the input type changes.
			eyesNum ++;
			if(eyesNum % 2 == 1){
				mTvPasswordDec.setText(R.string.password_hidden);
				mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
				Editable pwd = mPasswordEdit.getText();
				Selection.setSelection(pwd, pwd.length());
			} else {
				mTvPasswordDec.setText(R.string.password_show);
				mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				Editable pwd = mPasswordEdit.getText();
				Selection.setSelection(pwd, pwd.length());
			}
			break;			
			
		case R.id.refetch_verify_code:
			
			// The countdown starts with the request; a failed send ends it at once, so the user
			// can try again, and says so.
			timer.start();
			AVOSCloud.requestSMSCodeInBackground(mRegisterPhone, new RequestMobileCodeCallback() {
				
				@Override
				public void done(AVException error) {
					if (error==null) {
						Utils.showToast(RegisterVerifyActivity.this, "短信已发送");
					} else {
						// cancel() does not call onFinish, so it is called by hand to make the
						// button clickable again and restore its label.
						timer.cancel();
						timer.onFinish();
						Utils.showToast(RegisterVerifyActivity.this, "发送短信失败");
					}
				}

			});
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the ticks so they no longer write to the button after the activity is destroyed.
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Runs 60000 ms in total, ticking every 1000 ms. Integer division shows whole seconds, so a
	 * tick at 59400 ms displays 59. The button becomes clickable again only in onFinish.
	 */
	private CountDownTimer timer = new CountDownTimer(60000,1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			mfetchVerifyCodeButton.setText(millisUntilFinished / 1000 + "秒后重发");
			mfetchVerifyCodeButton.setClickable(false);
		}
		@Override
		public void onFinish() {
			mfetchVerifyCodeButton.setClickable(true);
			mfetchVerifyCodeButton.setText(R.string.resend_button);
		}
	};
	
	@Override
	public void afterTextChanged(Editable s) {
		
		// This watcher is attached only to mPasswordEdit, so this runs on password edits; the code
		// field is read here but changing it alone does not trigger this.
		String password = mPasswordEdit.getText().toString();
		String verifyCode = mVerifyCodeEdit.getText().toString();
		
		if (!TextUtils.isEmpty(password)) {
			password = password.trim();
			mLlEyes.setVisibility(View.VISIBLE);
			// The eye toggle gets its click listener only once the password is non-empty. The
			// label is reset from eyesNum, so it stays consistent when the toggle reappears.
			mLlEyes.setOnClickListener(this);
			mTvPasswordDec.setText(eyesNum % 2 == 1 ? R.string.password_hidden : R.string.password_show);
		} else {
			mLlEyes.setVisibility(View.GONE);
		}
		
		if (!TextUtils.isEmpty(verifyCode)) {
			verifyCode = verifyCode.trim();
		}
		
		// Both values must be non-empty after trimming; a code of "   " trims to "" and counts as
		// empty. setOnClickListener also makes the button clickable again, while
		// setClickable(false) disables it.
		if (!TextUtils.isEmpty(verifyCode) && !TextUtils.isEmpty(password)) {
			mRegisterButton.setBackgroundResource(R.drawable.frame_solid_shape);
			mRegisterButton.setOnClickListener(this);
		} else {
			mRegisterButton.setBackgroundResource(R.drawable.frame_solid_normal_shape);
			mRegisterButton.setClickable(false);
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) { }
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) { }
	
}
