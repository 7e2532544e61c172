/*
 * Lets a signed-in user change their password through the AVOS cloud backend, using the current
 * AVUser from AppEngine. afterTextChanged runs after every edit of either field and re-derives,
 * from the two texts, whether each eye toggle is visible and how the save button looks. onClick
 * handles four things: going back, saving, and the two eye toggles. eyesNum1 and eyesNum2 are
 * click counters whose parity decides whether each field shows plain text, and afterTextChanged
 * reads the same parity so each toggle label stays in step after edits.
 */
package com.renlarex.ip.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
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
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.UpdatePasswordCallback;
import com.renlarex.ip.AppEngine;
import com.renlarex.ip.R;
import com.renlarex.ip.util.NetworkUtil;
import com.renlarex.ip.util.Utils;

/**
 * 修改密码界面
 */
public class SettingChangePwdActivity extends Activity implements View.OnClickListener, TextWatcher {
	private ImageView mLeftIcon;
	private TextView mCenterTitle;
	private Button mSureButton;
	private EditText mPasswordEdit1, mPasswordEdit2;
	private LinearLayout mLlEyes1, mLlEyes2;
	private TextView mTvPasswordDec1, mTvPasswordDec2;

	/**
	 * Click counters for the two eye toggles. An odd count means the field shows plain text and an
	 * even count means it is masked; the counters only grow, so only their parity matters.
	 */
	private int eyesNum1 = 0;
	private int eyesNum2 = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_password);

		initView();
	}

	private void initView() {
		mLeftIcon = (ImageView) findViewById(R.id.left_icon);
		mLeftIcon.setOnClickListener(this);
		mCenterTitle = (TextView) findViewById(R.id.center_title);
		mCenterTitle.setText(getResources().getString(R.string.setting_change_pwd));
		mPasswordEdit1 = (EditText) findViewById(R.id.et_input_old_password);
		mPasswordEdit1.addTextChangedListener(this);
		mPasswordEdit2 = (EditText) findViewById(R.id.et_input_new_password);
		mPasswordEdit2.addTextChangedListener(this);
		mLlEyes1 = (LinearLayout) findViewById(R.id.ll_eyes1);
		mTvPasswordDec1 = (TextView) findViewById(R.id.tv_password_dec1);
		mLlEyes2 = (LinearLayout) findViewById(R.id.ll_eyes2);
		mTvPasswordDec2 = (TextView) findViewById(R.id.tv_password_dec2);
		mSureButton = (Button) findViewById(R.id.bt_saved);
		mSureButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_icon:
			SettingChangePwdActivity.this.finish();
			break;
		case R.id.bt_saved:
			// Both values are trimmed before the checks, so a field holding only spaces counts as
			// empty. Validation stops at the first failing rule with a toast.
			String psw1 = mPasswordEdit1.getText().toString().trim();
			String psw2 = mPasswordEdit2.getText().toString().trim();
			if (TextUtils.isEmpty(psw1)) {
				Utils.toast("请输入原密码");
				return;
			} else if (TextUtils.isEmpty(psw2)) {
				Utils.toast("请输入新密码");
				return;
			} else if (psw2.length() < 6) {
				Utils.toast("请输入6-16个字符的新密码");
				return;
			}
			psw1 = psw1.trim();
			psw2 = psw2.trim();
			// The trimmed strings are compared, so "abc123" and " abc123 " count as the same
			// password.
			if (psw2.equals(psw1)) {
				Utils.toast("原密码和新密码一致");
				return;
			}
			/** 判断网络状态 */
			if (NetworkUtil.isNetworkAvailable(SettingChangePwdActivity.this)) {
				AVUser currentUser = AppEngine.getInstance().getCurrentUser();
				// The old password is sent along with the new one and the server answers
				// asynchronously; the callback treats a null exception as success.
				currentUser.updatePasswordInBackground(psw1, psw2, new UpdatePasswordCallback() {
					@Override
					public void done(AVException e) {
						if (e == null) {
							AlertDialog.Builder builder = new AlertDialog.Builder(SettingChangePwdActivity.this);
							builder.setMessage("恭喜密码修改成功！");
							builder.setTitle("提示");
							// The screen closes only once the user acknowledges the dialog, not as
							// soon as the update succeeds.
							builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									SettingChangePwdActivity.this.finish();
								}
							});
							builder.create().show();
						} else {
							Utils.toast("修改密码失败！");
						}
					}
				});
			} else {
				Utils.toast("网络连接失败，请检查网络设置！");

			}
			break;
		case R.id.ll_eyes1:
			eyesNum1++;
			// Odd count: switch to plain TYPE_CLASS_TEXT so the password is readable. Resetting
			// the selection keeps the cursor at the end of the text after the input type changes.
			if (eyesNum1 % 2 == 1) {
				mTvPasswordDec1.setText(R.string.password_hidden);
				mPasswordEdit1.setInputType(InputType.TYPE_CLASS_TEXT);
				Editable inputPassword1 = mPasswordEdit1.getText();
				Selection.setSelection(inputPassword1, inputPassword1.length());
			} else {
				mTvPasswordDec1.setText(R.string.password_show);
				// Even count: restore the password variation so the text is masked again, with the
				// cursor moved back to the end.
				mPasswordEdit1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				Editable inputPassword1 = mPasswordEdit1.getText();
				Selection.setSelection(inputPassword1, inputPassword1.length());
			}
			break;
		case R.id.ll_eyes2:
			eyesNum2++;
			if (eyesNum2 % 2 == 1) {
				mTvPasswordDec2.setText(R.string.password_hidden);
				mPasswordEdit2.setInputType(InputType.TYPE_CLASS_TEXT);
				Editable inputPassword2 = mPasswordEdit2.getText();
				Selection.setSelection(inputPassword2, inputPassword2.length());
			} else {
				mTvPasswordDec2.setText(R.string.password_show);
				mPasswordEdit2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				Editable inputPassword2 = mPasswordEdit2.getText();
				Selection.setSelection(inputPassword2, inputPassword2.length());
			}
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		String editText1 = mPasswordEdit1.getText().toString();
		String editText2 = mPasswordEdit2.getText().toString();
		// An eye toggle appears only while its field has text, and it only gets its click listener
		// here, so it cannot be clicked before the first edit. Its label is rebuilt from the
		// counter parity.
		if (!TextUtils.isEmpty(editText1)) {
			editText1 = editText1.trim();
			mLlEyes1.setVisibility(View.VISIBLE);
			mLlEyes1.setOnClickListener(this);
			mTvPasswordDec1.setText(eyesNum1 % 2 == 1 ? R.string.password_hidden : R.string.password_show);
		} else {
			mLlEyes1.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(editText2)) {
			editText2 = editText2.trim();
			mLlEyes2.setVisibility(View.VISIBLE);
			mLlEyes2.setOnClickListener(this);
			mTvPasswordDec2.setText(eyesNum2 % 2 == 1 ? R.string.password_hidden : R.string.password_show);
		} else {
			mLlEyes2.setVisibility(View.GONE);
		}

		// setOnClickListener also marks the button clickable again, which undoes the
		// setClickable(false) left by an earlier pass when a field was empty.
		if (!TextUtils.isEmpty(editText1) && !TextUtils.isEmpty(editText2)) {
			mSureButton.setBackgroundResource(R.drawable.frame_solid_shape);
			mSureButton.setOnClickListener(this);
		} else {
			mSureButton.setBackgroundResource(R.drawable.frame_solid_normal_shape);
			mSureButton.setClickable(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
