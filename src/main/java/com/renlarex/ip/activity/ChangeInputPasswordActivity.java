/*
 * Asks the user to re-enter the account password before the phone number can be changed. The typed
 * password is checked by logging in with the current user's mobile number, and only a successful
 * login opens ChangePhonenumberActivity and closes this screen. A click counter toggles whether
 * the password is shown in plain text, and the text watcher styles the Save button.
 */
package com.renlarex.ip.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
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
import com.avos.avoscloud.LogInCallback;
import com.renlarex.ip.AppEngine;
import com.renlarex.ip.R;

public class ChangeInputPasswordActivity extends Activity implements OnClickListener, TextWatcher {

	private EditText mPassword;
	private ImageView mLeftIcon;
	private TextView mCenterTitle, mTvPasswordDec;
	private Button mSaved;
	private LinearLayout mShowPassword;
	/**
	 * Counts clicks on the eye toggle. An odd count means the password is shown and an even count
	 * means it is hidden, so it starts hidden.
	 */
	private int eyesNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_password);
		
		setUpView();
	}

	private void setUpView() {
		mCenterTitle = (TextView) findViewById(R.id.center_title);	
		mCenterTitle.setText(getString(R.string.input_password1));
		mLeftIcon = (ImageView) findViewById(R.id.left_icon);
		mLeftIcon.setClickable(true);
		mLeftIcon.setOnClickListener(this);
		mPassword = (EditText) findViewById(R.id.et_input_password);
		mPassword.addTextChangedListener(this);
		mShowPassword = (LinearLayout) findViewById(R.id.ll_eyes);
		mShowPassword.setOnClickListener(this);
		mTvPasswordDec = (TextView) findViewById(R.id.tv_password_dec);
		mTvPasswordDec.setText(R.string.password_show);
		mSaved = (Button) findViewById(R.id.bt_saved);
		mSaved.setOnClickListener(this);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Whitespace-only input counts as empty. setOnClickListener also makes the button
		// clickable again after an earlier setClickable(false).
		if(!TextUtils.isEmpty(mPassword.getText().toString().trim())){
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
				final AVUser user = AppEngine.getInstance().getCurrentUser();
				// The login uses the stored mobile number of the current user, so the check passes
				// only with this account's password.
				String phoneNumber = user.getMobilePhoneNumber();
				// 手机号登录接口
				AVUser.loginByMobilePhoneNumberInBackground(phoneNumber, mPassword.getText().toString(), new LogInCallback<AVUser>(){
					@Override
					public void done(AVUser user, AVException e) {
						// The callback's user parameter hides the outer one, and neither is read
						// here. On failure the error is toasted and the screen stays open for
						// another try.
						if(e==null){
							Intent intent = new Intent(ChangeInputPasswordActivity.this, ChangePhonenumberActivity.class);
							startActivity(intent);
							finish();
						} else {
							Toast.makeText(ChangeInputPasswordActivity.this, "error = " + e
									, Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}}});
					
							
			break;
		case R.id.ll_eyes:
			eyesNum ++;
			// For example, the first click makes eyesNum 1 and shows plain text, and the second
			// makes it 2 and hides it again. TYPE_NULL adds no flags, so only the text class
			// remains.
			if (eyesNum % 2 == 1) {// 明文
				mTvPasswordDec.setText(R.string.password_hidden);
				mPassword.setInputType(InputType.TYPE_NULL | InputType.TYPE_CLASS_TEXT);
			} else {// 密文
				mTvPasswordDec.setText(R.string.password_show);
				mPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
			}
			break;
		case R.id.left_icon:
			finish();
			break;
		}
		
	}

}
