/*
 * Takes a new phone number, asks the AVOSCloud backend to send an SMS code to it, and on success
 * passes the number to ChangePhonenumMsgActivity under the "new_phone" extra, then closes. The
 * save button's background and clickability follow the text field through afterTextChanged. The
 * back icon only finishes the screen. The number is sent exactly as typed.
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
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.renlarex.ip.R;

/**
 * The activity is both the text watcher and the click listener, so onClick tells the back icon and
 * the save button apart by view id.
 */
public class ChangePhonenumberActivity extends Activity implements TextWatcher, OnClickListener {

	private TextView mCenterTitle;
	private ImageView mLeftIcon;
	private EditText mPhoneNumber;
	private Button mSaved;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phonenumber);
		setUpView();
	}
	/**
	 * Must run after setContentView so findViewById finds these ids. Every later callback uses the
	 * fields bound here.
	 */
	private void setUpView() {
		mCenterTitle = (TextView) findViewById(R.id.center_title);
		mCenterTitle.setText(getString(R.string.change_phonenumber));
		mLeftIcon = (ImageView) findViewById(R.id.left_icon);
		mLeftIcon.setClickable(true);
		mLeftIcon.setOnClickListener(this);
		mPhoneNumber = (EditText) findViewById(R.id.et_phonenumber_changed);
		mPhoneNumber.addTextChangedListener(this);
		mSaved = (Button) findViewById(R.id.bt_saved);
		mSaved.setOnClickListener(this);
	}
	
	/**
	 * Runs after each edit. Non-blank text, checked after trimming, gets the active background and
	 * has the listener set again. In Android, setting a click listener also makes the view
	 * clickable again. Blank input such as "   " gets the normal background and clicking is turned
	 * off.
	 */
	@Override
	public void afterTextChanged(Editable arg0) {
		if (!TextUtils.isEmpty(mPhoneNumber.getText().toString().trim())) {
			mSaved.setBackgroundResource(R.drawable.frame_solid_shape);
			mSaved.setOnClickListener(this);
		} else {
			mSaved.setBackgroundResource(R.drawable.frame_solid_normal_shape);
			mSaved.setClickable(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_icon:
			finish();
			break;
		case R.id.bt_saved:
			// Declared final so the async callback can capture it for the next screen's extra. It
			// is not trimmed.
			final String phoneNumber = mPhoneNumber.getText().toString();
			// The request runs in the background and reports its result once through done.
			AVOSCloud.requestSMSCodeInBackground(phoneNumber, new RequestMobileCodeCallback() {
				
				@Override
				public void done(AVException exception) {
					// This runs once the request completes. Only the success path opens the next
					// screen and closes this one; a failure keeps it open to correct the number.
					if (exception == null) {
						Intent nextIntent = new Intent(ChangePhonenumberActivity.this, ChangePhonenumMsgActivity.class);
						nextIntent.putExtra("new_phone", phoneNumber);
						startActivity(nextIntent);
						finish();
					} else {
						Toast.makeText(ChangePhonenumberActivity.this, "error = " + exception, Toast.LENGTH_LONG).show();
						exception.printStackTrace();
					}
					
				}
			});
		
			break;
		default:
			break;
		}
		
	}

}
