/*
 * Second step of password recovery. It shows the number received under "find_password_phone" and
 * takes the SMS code and a new password. It then calls resetPasswordBySmsCodeInBackground; on
 * success a dialog confirms it, and the dialog's button closes the screen. A 60-second
 * CountDownTimer, started in onCreate because a code was just sent, keeps the resend button
 * disabled while it runs. onDestroy cancels the timer so ticks stop writing to the button. The
 * eyes row switches the password field between masked and plain.
 */
package com.renlarex.ip.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.avos.avoscloud.UpdatePasswordCallback;
import com.renlarex.ip.R;
import com.renlarex.ip.util.NetworkUtil;
import com.renlarex.ip.util.Utils;

public class FindPasswordInputVerifyActivity extends Activity implements
		View.OnClickListener {
	private EditText mVerifyCodeEdit;
	private Button mfetchVerifyCodeButton;
	private String mRegisterPhone;
	private ImageView mLeftIcon;
	private TextView mCencalTitle;
	private EditText mPasswordEdit;
	/**
	 * Counts taps on the eyes row. Only its parity matters: odd shows the password, even masks it.
	 */
	private int eyesNum = 0;
	private TextView mTvPasswordDec;
	private LinearLayout mLlEyes;
	private Button mRegisterButton;
	private String phoneNumber;
	private TextView mPhoneNumer;
	private TextView mAgreeTreaty;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_phone_verify_view);
		setupViews();
		// Started only after setupViews, because onTick writes to mfetchVerifyCodeButton, which
		// must already be bound.
		timer.start();
		setPhoneNumber();
	}

	private void setupViews() {
		mLeftIcon = (ImageView) findViewById(R.id.left_icon);
		mLeftIcon.setOnClickListener(this);
		mCencalTitle = (TextView) findViewById(R.id.center_title);
		mCencalTitle.setText(R.string.message_test);
		// mRegisterPhone and phoneNumber are both read from this same extra. mRegisterPhone is the
		// one used when resending the code.
		mRegisterPhone = getIntent().getStringExtra("find_password_phone");
		mPhoneNumer = (TextView) findViewById(R.id.tv_phone_number);
		mVerifyCodeEdit = (EditText) findViewById(R.id.verify_code);
		mPasswordEdit = (EditText) findViewById(R.id.password);
		mfetchVerifyCodeButton = (Button) findViewById(R.id.refetch_verify_code);
		mfetchVerifyCodeButton.setOnClickListener(this);
		mLlEyes = (LinearLayout) findViewById(R.id.ll_eyes);
		mLlEyes.setOnClickListener(this);
		mTvPasswordDec = (TextView) findViewById(R.id.tv_password_dec);
		mTvPasswordDec.setText(R.string.password_show);
		mRegisterButton = (Button) findViewById(R.id.register_button);
		mRegisterButton.setOnClickListener(this);
	}

	private void setPhoneNumber() {
		phoneNumber = getIntent().getStringExtra("find_password_phone");
		mPhoneNumer.setText(phoneNumber);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_icon:
				finish();
				break;
			case R.id.refetch_verify_code:
				// Restarting the countdown blocks another resend for 60 seconds. A failed request
				// ends it at once, so the user can try again, and shows the error.
				timer.start();
				AVUser.requestPasswordResetBySmsCodeInBackground(mRegisterPhone, new RequestMobileCodeCallback() {
					
					@Override
					public void done(AVException exception) {
						 if (exception == null) {
						     Toast.makeText(FindPasswordInputVerifyActivity.this, "短信已发送", Toast.LENGTH_LONG).show();
						  } else {
						     timer.cancel();
						     // cancel stops further ticks but does not call onFinish. Calling
						     // onFinish directly restores the resend text and makes the button
						     // clickable at once.
						     timer.onFinish();
						     Toast.makeText(FindPasswordInputVerifyActivity.this, "error = " + exception, Toast.LENGTH_LONG).show();
						  }
					}
				});
		
				break;
			case R.id.register_button:
				// Both inputs are trimmed. The reset call takes only the code and the new
				// password, not the phone number.
				String verifyCodeString = mVerifyCodeEdit.getText().toString().trim();
				String passwordString = mPasswordEdit.getText().toString().trim();
				// The network check guards only this reset action; resend requests go out without
				// it.
				if (!NetworkUtil.isNetworkAvailable(this)) {
					Utils.toast("网络连接失败，请检查网络设置");
					return;
				}
				AVUser.resetPasswordBySmsCodeInBackground(verifyCodeString, passwordString, new UpdatePasswordCallback() {
					
					@Override
					public void done(AVException exception) {
						if (exception == null) {
							AlertDialog.Builder builder = new AlertDialog.Builder(FindPasswordInputVerifyActivity.this);
							builder.setMessage("恭喜您找回密码，请牢记密码");
							builder.setTitle("提示");
							builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
							
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Dismissing and then finishing returns to whatever screen
									// lies beneath. The first step already finished itself.
									dialog.dismiss();
									finish();
								}
						    });
							builder.create().show();
						} else {
							Toast.makeText(FindPasswordInputVerifyActivity.this, "error = " + exception, Toast.LENGTH_LONG).show();
							exception.printStackTrace();
						}
						
					}
				});
				break;
			case R.id.ll_eyes:
				eyesNum++;
				// First tap: eyesNum becomes 1, so the text shows as plain and the label switches
				// to password_hidden. Second tap: it becomes 2 and the field is masked again.
				if ((eyesNum % 2) == 1) {
					mTvPasswordDec.setText(R.string.password_hidden);
					mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
				} else {
					mTvPasswordDec.setText(R.string.password_show);
					// The password variation takes effect only when combined with TYPE_CLASS_TEXT.
					mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelled before super.onDestroy so no later tick touches the button of a destroyed
		// screen.
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Runs 60000 ms in total with a tick every 1000 ms. As a field initializer it already exists
	 * when onCreate starts it.
	 */
	private CountDownTimer timer = new CountDownTimer(60000,1000) {
		
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates: 45300 ms left shows 45 before the resend suffix. Each
			// tick also sets the button unclickable again.
			mfetchVerifyCodeButton.setText(millisUntilFinished/1000 + "秒后重发");
			mfetchVerifyCodeButton.setClickable(false);
		}//millisUntilFinished 表示剩余的时间
		//表示计时完成后会调用的方法
		@Override
		public void onFinish() {
			mfetchVerifyCodeButton.setClickable(true);
			mfetchVerifyCodeButton.setText(R.string.resend_button);
		}
	};
}
