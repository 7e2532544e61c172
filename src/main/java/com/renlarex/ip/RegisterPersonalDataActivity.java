/*
 * Shows the profile screen reached right after phone registration. It is pre-filled from the
 * "register_phone" and "authentication" intent extras, and the phone number is shown as its first
 * three digits, four asterisks and its last four. Tapping a row starts an editing activity. The
 * nickname, gender, email and phone-change password screens are all started with request code
 * REQUSET1, so onActivityResult tells their answers apart only by result code. The avatar view and
 * phone-number text view are published through static fields so other screens can update them
 * directly, and onDestroy clears those fields only when they still belong to this instance.
 */
package com.renlarex.ip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlarex.ip.activity.ChangeEmailInputActivity;
import com.renlarex.ip.activity.ChangeGenderActivity;
import com.renlarex.ip.activity.ChangeInputPasswordActivity;
import com.renlarex.ip.activity.ChangeNicknameActivity;
import com.renlarex.ip.event.LoginEvent;
import com.renlarex.ip.uiwidget.dialog.YLW_Dialog;
import com.renlarex.ip.util.Utils;
import com.renlarex.ip.view.RoundImageView;
import com.renlarex.ip.view.UIManager;

import de.greenrobot.event.EventBus;

public class RegisterPersonalDataActivity extends Activity implements
		View.OnClickListener {

	private RelativeLayout mHeadPhoto;
	private RelativeLayout mNickname;
	private RelativeLayout mGender;
	private RelativeLayout mAttest;
	private RelativeLayout mBindingPhoneNumber;
	private RelativeLayout mBindingEmail;

	private int mGender_tag = 0;

	private TextView mCencalTitle;
	private TextView mRightTextView;
	private TextView mGenderDec;
	private TextView mNicknameTitle;
	/**
	 * Static so getTextView and getImageVeiw can hand these views to other classes. They hold the
	 * views of the most recently created instance, and null once that one is destroyed.
	 */
	private static TextView mPhoneNumberDec;
	private TextView mNicknameDec;
	private TextView mAuthenticationDec;
	private TextView mWorkEmailDec;
	/**
	 * Request code shared by every child screen this activity starts for a result.
	 */
	public static final int REQUSET1 = 1;
	public static final int REQUSET2 = 2;
	private String mFinalNickName;
	private String mAuthentication;
	private String registPhoneNum;
	private static RoundImageView mUserPhoto;
	private ImageView mLeftIcon;
	private Button mSaved;
	private Button bt;
	private YLW_Dialog mDialog;
	private TextView mJumpIcon;

	/**
	 * Counts taps on the gender row. While it is zero, the gender screen opens with no preset;
	 * after that, it receives the current user's saved "sex" value.
	 */
	private int firstTime = 0 ;
	private int emailFirstTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_data);
		// setUpView reads the intent extras and binds the views, so it must run first:
		// setAuthenticationDec writes into mAuthenticationDec and mNicknameTitle, which are looked
		// up there.
		setUpView();
		setAuthenticationDec();
		Utils.toast("注册成功");
	}

	@Override
	protected void onDestroy() {
		// Compares the static field with this instance's own view, so a newer instance that has
		// already replaced the statics keeps its views.
		if (mPhoneNumberDec == findViewById(R.id.tv_phone_number)) {
			mPhoneNumberDec = null;
			mUserPhoto = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Posted on every pause, including when this screen launches a child activity, so
		// subscribers can receive LOGIN_SUCCESS more than once.
		EventBus.getDefault().post(new LoginEvent(getClass(), LoginEvent.LOGIN_SUCCESS));
	}

	private void setUpView() {

		Intent intent = getIntent();
		// registPhoneNum must be non-null and at least 11 characters long, because both masked
		// texts below slice it up to index 11.
		registPhoneNum = intent.getStringExtra("register_phone");
		mAuthentication = intent.getStringExtra("authentication");

		mAuthenticationDec = (TextView) findViewById(R.id.tv_authentication);
		mLeftIcon = (ImageView) findViewById(R.id.left_icon);
		mLeftIcon.setVisibility(View.INVISIBLE);
		mCencalTitle = (TextView) findViewById(R.id.center_title);
		mCencalTitle.setText(getString(R.string.personal_data));

		mRightTextView = (TextView) findViewById(R.id.right_jump_icon);
		mRightTextView.setVisibility(View.VISIBLE);
		mRightTextView.setOnClickListener(this);

		// user mUserPhoto change
		mUserPhoto = (RoundImageView) findViewById(R.id.iv_user_photo);
		mUserPhoto.setOnClickListener(this);

		// modify mNickname
		mNickname = (RelativeLayout) findViewById(R.id.rl_nickname);
		mNickname.setOnClickListener(this);

		// modify mGender
		mGender = (RelativeLayout) findViewById(R.id.rl_gender);
		mGender.setOnClickListener(this);

		// binding mBindingPhoneNumber
		mBindingPhoneNumber = (RelativeLayout) findViewById(R.id.rl_binding_phonenumber);
		mBindingPhoneNumber.setOnClickListener(this);

		// modify attest
		mAttest = (RelativeLayout) findViewById(R.id.rl_attest);
		mAttest.setOnClickListener(this);

		//gender
		mGenderDec = (TextView) findViewById(R.id.tv_gender);


		// nickname
		mNicknameTitle = (TextView) findViewById(R.id.tv_nickname_title);
		mNicknameDec = (TextView) findViewById(R.id.tv_nickname);
		// Keeps characters 0–2 and 7–10 and replaces 3–6. For example, "13812345678" becomes
		// "138****5678". A shorter string throws StringIndexOutOfBoundsException.
		mNicknameDec.setText(registPhoneNum.substring(0, 3) + "****"
				+ registPhoneNum.substring(7, 11));

		//binding phone number
		mPhoneNumberDec = (TextView) findViewById(R.id.tv_phone_number);
		mPhoneNumberDec.setText(registPhoneNum.substring(0, 3)
				+ "****" + registPhoneNum.substring(7, 11));

		//binding work email
		mBindingEmail = (RelativeLayout) findViewById(R.id.rl_binding_email);
		mBindingEmail.setOnClickListener(this);
		mWorkEmailDec = (TextView) findViewById(R.id.tv_work_email);

	}

	//设置增证显示
	private void setAuthenticationDec(){
		// Only the exact strings "personal" and "agency" change the texts. Any other value,
		// including null, leaves the layout's defaults.
		if ("personal".equals(mAuthentication)) {
			mAuthenticationDec
					.setText(R.string.authentication_personal);
			mNicknameTitle.setText("常用名");
		} else if ("agency".equals(mAuthentication)) {
			mAuthenticationDec
					.setText(R.string.authentication_agency);
			mNicknameTitle.setText("公司简称");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every child uses REQUSET1, so the result code alone picks the branch: RESULT_OK carries
		// the nickname, 1 carries the gender, and ChangeEmailInputActivity.EMAIL_RESULT_CODE
		// carries the email.
		if (requestCode == REQUSET1 && resultCode == RESULT_OK) {
			mFinalNickName = data.getStringExtra("NICKNAME");
			mNicknameDec.setText(mFinalNickName);
		}

		if(requestCode == REQUSET1 && resultCode == 1){
			mGenderDec.setText(data.getStringExtra("gender"));
		}

		if(requestCode == REQUSET1 && resultCode == ChangeEmailInputActivity.EMAIL_RESULT_CODE){
			mWorkEmailDec.setText(data.getStringExtra("email"));
		}


	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.right_jump_icon:
			// Skips the rest of the profile by opening the main screen and finishing this one, so
			// pressing back does not return here.
			Intent intent = new Intent(RegisterPersonalDataActivity.this,
					MainActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.rl_binding_phonenumber:
			showMyDialogPhoneNumber(R.layout.dialog_change_message);
			break;
		case R.id.iv_user_photo:
			// Hands the avatar view to the photo picker before starting it. The picker is not
			// started for a result, so this is how it can reach the view.
			SelectPhotoFromActivity.setImageView(mUserPhoto);

			Intent intent1 = new Intent(RegisterPersonalDataActivity.this,
					SelectPhotoFromActivity.class);
			startActivity(intent1);
			break;
		case R.id.rl_nickname:
			Intent intentNickName = new Intent(
					RegisterPersonalDataActivity.this,
					ChangeNicknameActivity.class);
			startActivityForResult(intentNickName, REQUSET1);
			break;

		case R.id.rl_gender:

			if(firstTime == 0) {
				Intent intentFirst = new Intent(RegisterPersonalDataActivity.this, ChangeGenderActivity.class);
				startActivityForResult(intentFirst, REQUSET1);
				firstTime++;
			}else{
				// Reads the saved "sex" field of the current user so the gender screen receives
				// the present value.
				String changeGender = AppEngine.getInstance().getCurrentUser().getString("sex");
				Intent intentSecond = new Intent(RegisterPersonalDataActivity.this, ChangeGenderActivity.class);
				intentSecond.putExtra("personal_data_gender", changeGender);
				startActivityForResult(intentSecond, REQUSET1);
			}
			break;
		case R.id.rl_binding_email:
			Intent intentFirst = new Intent(RegisterPersonalDataActivity.this, ChangeEmailInputActivity.class);
			startActivityForResult(intentFirst, REQUSET1);
			break;
		case R.id.rl_attest:
            // Type 1 opens inputNameAuthentication and type 2 opens
            // inputAgencyIndustryAuthentication. Any other value opens nothing.
            int type = AppEngine.getInstance().getCurrentUser().getInt("type");
            Log.e("type", "type" + type);
            if(type == 1){
                UIManager.getInstance().inputNameAuthentication();
            }else if (type == 2){
                UIManager.getInstance().inputAgencyIndustryAuthentication();
            }
		default:
			break;
		}
	}

	public static RoundImageView getImageVeiw() {
		return mUserPhoto;
	}

	public static TextView getTextView(){
		return mPhoneNumberDec;
	}

	private void showMyDialogPhoneNumber(int layoutId) {

		// The dialog is reused only while it is still referenced. The click listener below nulls
		// it, so the next tap builds a fresh one with the given layout.
		if (mDialog == null) {
			mDialog = new YLW_Dialog(this, layoutId);
		}
		// The title is built from two string resources placed around the full, unmasked
		// registPhoneNum.
		mDialog.setCustomTitleText(getString(R.string.change_phonenum1)
				+ registPhoneNum + getString(R.string.change_phonenum2));
		mDialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_confirm_btn:
					Intent intent = new Intent(
							RegisterPersonalDataActivity.this,
							ChangeInputPasswordActivity.class);
					startActivityForResult(intent, REQUSET1);
					break;
				default:
					break;
				}
				// Any click reaching this listener dismisses the dialog; only the confirm button
				// also opens the password screen.
				mDialog.dismiss();
				mDialog = null;
			}
		}).show();

	}





}
