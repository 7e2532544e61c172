/*
 * Lets the user change the account's username, shown here as nickname: the typed text is set on
 * the current AVUser and saved in the background. The Save button gets its click listener only
 * through afterTextChanged, so it does nothing until something is typed. On success the new name
 * goes to HomeView, to the cached user and to the caller.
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
import com.renlarex.ip.view.HomeView;

public class ChangeNicknameActivity extends Activity implements OnClickListener,TextWatcher {

	private EditText mNickname;
	private Button mSaved;
	private ImageView mLeftIcon;
	private TextView mCenterTitle;

	/**
	 * Extra key for the saved name in the RESULT_OK intent.
	 */
	public static final String NICKNAME = "NICKNAME";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_nickname);

		setUpView();
	}

	@SuppressLint("CutPasteId")
	private void setUpView() {
		mCenterTitle = (TextView) findViewById(R.id.center_title);
		mCenterTitle.setText(getString(R.string.nickname));
		mLeftIcon = (ImageView) findViewById(R.id.left_icon);
		mLeftIcon.setClickable(true);
		mLeftIcon.setOnClickListener(this);
		// Save gets its listener from afterTextChanged once a name is typed.
		mSaved = (Button) findViewById(R.id.bt_saved);
		mNickname = (EditText) findViewById(R.id.et_nickname_changed);
		mNickname.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bt_saved:
			final AVUser user = AppEngine.getInstance().getCurrentUser();
			// The text is not checked again here. Clearing the field makes Save unclickable
			// through the watcher, so only non-blank text is submitted.
			user.setUsername(mNickname.getText().toString());

			// The save runs in the background. Only its success updates HomeView and the cached user,
			// hands the caller RESULT_OK with the saved name under NICKNAME and closes the screen; a
			// refused save or no network keeps it open with a toast.
			user.saveInBackground(new SaveCallback() {
				public void done(AVException e) {
					if (NetworkUtil.isNetworkAvailable(ChangeNicknameActivity.this)) {
						if (e == null) {
							Utils.toast("修改成功");
							HomeView.setUserIcon(mNickname.getText().toString());
							AppEngine.getInstance().setCurrentUser(user);
							Intent data = new Intent();
							data.putExtra(NICKNAME, mNickname.getText().toString());
							setResult(RESULT_OK, data);
							finish();
						} else {
							// Code 202 gets its own toast, and any other failure code gets the
							// generic one.
							Utils.toast(e.getCode() == 202 ? "用户名已被占用" : "修改失败");
						}
					}else{
						Utils.toast("网络连接失败，请检查网络设置");
					}

				}
			});
			break;
		case R.id.left_icon:
			finish();
			break;
		}

	}

	/**
	 * Ignores str and returns the field's current text.
	 */
	private String getNickname(String str) {
		return mNickname.getText().toString();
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
		// Whitespace-only text counts as empty. The first non-blank edit attaches the listener,
		// which also re-enables clicks after an earlier setClickable(false).
		if(!TextUtils.isEmpty(mNickname.getText().toString().trim())){
			mSaved.setBackgroundResource(R.drawable.frame_solid_shape);
			mSaved.setOnClickListener(this);	
		} else {
			mSaved.setBackgroundResource(R.drawable.frame_solid_normal_shape);
			mSaved.setClickable(false);
		}
	}

}
