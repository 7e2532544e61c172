/*
 * Lets the user pick one of two gender values and save it to the current AVUser under the key
 * "sex". The boolean mGender holds the pick (true for 男, false for 女); setGenderDec seeds it from
 * the intent, and the two rows flip it. On Save, the pick becomes a string that setGender writes
 * in the background. On success the caller gets that string under GENDER with result code 1, and
 * the cached user is replaced.
 */
package com.renlarex.ip.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.renlarex.ip.AppEngine;
import com.renlarex.ip.R;
import com.renlarex.ip.uiwidget.dialog.YLWDialog;
import com.renlarex.ip.util.NetworkUtil;
import com.renlarex.ip.util.Utils;

public class ChangeGenderActivity extends Activity implements OnClickListener {
	private RelativeLayout mWoman, mMan;
	private Button mSaved;
	private ImageView mImageWoman, mImageMan, mLeftIcon;
	/**
	 * Starts true, so when the intent brings no recognised value, Save stores 男.
	 */
	private Boolean mGender = true;// 性别
	private YLWDialog mMyDialog;
	private String gender, showGender;
	private TextView mCenterTitle;

	public static final String GENDER = "gender";
	public static final int GENDER_REQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_gender);

		setUpView();
		setGenderDec();

	}

	@SuppressLint("ShowToast")
	private void setUpView() {
		// 性别
		mImageWoman = (ImageView) findViewById(R.id.iv_woman);

		mImageMan = (ImageView) findViewById(R.id.iv_man);
		mLeftIcon = (ImageView) findViewById(R.id.left_icon);
		mLeftIcon.setOnClickListener(this);
		mCenterTitle = (TextView) findViewById(R.id.center_title);
		mCenterTitle.setText(this.getResources().getString(R.string.gender));
		mMan = (RelativeLayout) findViewById(R.id.rl_man);
		mMan.setOnClickListener(this);
		mWoman = (RelativeLayout) findViewById(R.id.rl_woman);
		mWoman.setOnClickListener(this);
		mSaved = (Button) findViewById(R.id.bt_saved);
		mSaved.setOnClickListener(this);

	}

	private void setGenderDec() {
		Intent intent = getIntent();
		// Only the exact strings 男 and 女 change the state. A missing or different value keeps the
		// default and leaves the check marks as the layout sets them.
		String genderString = intent.getStringExtra("personal_data_gender");
		if (genderString != null) {
			if (genderString.equals("男")) {
				mGender = true;
				mImageMan.setVisibility(View.VISIBLE);
				mImageWoman.setVisibility(View.INVISIBLE);
			} else if (genderString.equals("女")) {
				mGender = false;
				mImageMan.setVisibility(View.INVISIBLE);
				mImageWoman.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bt_saved:
			// gender is what is written to the server and showGender is what goes back to the
			// caller; both always receive the same string.
			if (mGender) {
				gender = "男";
				showGender = "男";
			} else {
				gender = "女";
				showGender = "女";
			}
			setGender(gender);
			break;
		case R.id.rl_man:
			// Tapping a row only updates local state and the check marks; nothing is saved until
			// Save is pressed.
			if (!mGender) {
				mGender = true;
			}
			mImageMan.setVisibility(View.VISIBLE);
			mImageWoman.setVisibility(View.INVISIBLE);

			break;
		case R.id.rl_woman:
			if (mGender) {
				mGender = false;
			}
			mImageMan.setVisibility(View.INVISIBLE);
			mImageWoman.setVisibility(View.VISIBLE);
			break;
		// 后退箭头
		case R.id.left_icon:
			finish();
			break;
		}

	}

	private void setGender(String gender) {
		final AVUser user = AppEngine.getInstance().getCurrentUser();
		user.put("sex", gender);
		// The screen closes only when the save succeeds while the network is up. If the save fails
		// with the network up, the screen stays open with a toast.
		user.saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException e) {
				if (NetworkUtil.isNetworkAvailable(ChangeGenderActivity.this)) {
					if (e == null) {
						Utils.toast("修改成功");
						AppEngine.getInstance().setCurrentUser(user);
						// The caller receives result code 1 together with the data intent, since
						// the later setResult call replaces this one.
						setResult(1);

						Intent data = new Intent();
						data.putExtra(GENDER, showGender);
						setResult(1, data);
						finish();
					} else {
						Utils.toast("修改失败");
					}
				}else{
					Utils.toast("网络连接失败，请检查网络设置");
				}

			}
		});

	}
}
