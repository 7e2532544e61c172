/*
 * Lets the user replace the account email: the typed address is checked against a pattern, set on
 * the current AVUser and saved in the background, and the save callback reports the outcome as a
 * toast. A text watcher switches the Save button's look between its enabled and disabled styles as
 * the field fills or empties. The caller reads the saved address back through the result code and
 * extra declared here, and the back arrow closes the screen without saving.
 */
package com.renlarex.ip.activity;

import android.annotation.SuppressLint;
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

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.renlarex.ip.AppEngine;
import com.renlarex.ip.R;
import com.renlarex.ip.util.NetworkUtil;
import com.renlarex.ip.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangeEmailInputActivity extends Activity implements
		OnClickListener, TextWatcher {

	private EditText mEmail;
	private Button mSaved;
	private ImageView mLeftIcon;
	private TextView mCenterTitle;

	/**
	 * Extra key under which the saved address is returned. EMAIL_RESULT_CODE is the result code
	 * sent with it, and both are set only after a successful save.
	 */
	public static final String EMAIL = "email";
	public static final int EMAIL_RESULT_CODE = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_email);

		setUpView();
	}

	@SuppressLint("CutPasteId")
	private void setUpView() {
		mCenterTitle = (TextView) findViewById(R.id.center_title);
		mCenterTitle.setText(getString(R.string.my_email));
		mLeftIcon = (ImageView) findViewById(R.id.left_icon);
		mLeftIcon.setClickable(true);
		mLeftIcon.setOnClickListener(this);
		mSaved = (Button) findViewById(R.id.bt_saved);
		mSaved.setOnClickListener(this);
		mEmail = (EditText) findViewById(R.id.et_email_changed);
		mEmail.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bt_saved:
			// Input that fails the pattern never reaches the server. The field is read again
			// inside the callback, after the save has finished, to fill the returned extra.
			if (isEmail(mEmail.getText().toString())) {
				final AVUser user = AppEngine.getInstance().getCurrentUser();
				user.setEmail(mEmail.getText().toString());
				// The save runs in the background. Once the server answers, this callback shows a
				// toast; only a success updates the cached user, hands the caller
				// EMAIL_RESULT_CODE with the saved address and closes the screen.
				user.saveInBackground(new SaveCallback() {
					@Override
					public void done(AVException e) {
						// Network state is checked when the answer arrives, not before sending.
						// With no network, a server error is not shown; only the connection toast
						// appears.
						if (NetworkUtil.isNetworkAvailable(ChangeEmailInputActivity.this)) {
							if (e == null) {
								Utils.toast("修改成功");
								AppEngine.getInstance().setCurrentUser(user);
								Intent data = new Intent();
								data.putExtra(EMAIL, mEmail.getText().toString());
								setResult(EMAIL_RESULT_CODE, data);
								finish();
							} else {
								// Codes 125 and 203 each get their own toast, and any other code
								// gets the generic failure toast.
								switch (e.getCode()) {
								case 125:
									Utils.toast("请输入正确的邮箱地址");
									break;
								case 203:
									Utils.toast("您的工作邮箱已经认证过了，您可以换个邮箱帐号");
									break;

								default:
									Utils.toast("设置邮箱失败");
									break;
								}
							}
						}else{
							Utils.toast("网络连接失败，请检查网络设置");
						}
					}
				});
			} else {
				Utils.toast("邮箱格式不正确");
			}

			break;
		// 后退箭头
		case R.id.left_icon:
			finish();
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
		// Whitespace-only text counts as empty. Setting the listener again also makes the button
		// clickable, which undoes setClickable(false) from an earlier empty state. For example,
		// typing, clearing, then typing again enables, disables and re-enables Save.
		if (!TextUtils.isEmpty(mEmail.getText().toString().trim())) {
			mSaved.setBackgroundResource(R.drawable.frame_solid_shape);
			mSaved.setOnClickListener(this);
		} else {
			mSaved.setBackgroundResource(R.drawable.frame_solid_normal_shape);
			mSaved.setClickable(false);
		}
	}

	/**
	 * 判断邮箱的合法性
	 */
	public boolean isEmail(String email) {
		String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return m.matches();
	}

}
