package com.renlarex.ip;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.avos.avoscloud.AVUser;
import com.renlarex.ip.activity.ChangeEmailInputActivity;
import com.renlarex.ip.activity.ChangeGenderActivity;
import com.renlarex.ip.activity.ChangeInputPasswordActivity;
import com.renlarex.ip.activity.ChangeNicknameActivity;
import com.renlarex.ip.event.UserStatusChangedEvent;
import com.renlarex.ip.network.NetworkListener;
import com.renlarex.ip.network.NetworkManager;
import com.renlarex.ip.uiwidget.dialog.YLW_Dialog;
import com.renlarex.ip.user.CurrentUserEntity;
import com.renlarex.ip.util.GetUserIcon;
import com.renlarex.ip.util.ImageUtils;
import com.renlarex.ip.util.UriHelper;
import com.renlarex.ip.util.Utils;
import com.renlarex.ip.view.MyDialog;
import com.renlarex.ip.view.RoundImageView;
import com.renlarex.ip.view.UIManager;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * Profile of the logged-in user, opened from the side panel (UIManager.personalData). It shows
 * the avatar, nickname, gender, bound phone and email of AppEngine's current user. Each row opens
 * its editor, and the edit comes back through onActivityResult as in RegisterPersonalDataActivity.
 * A new avatar is uploaded here and then shown in the side panel.
 */
public class PersonalDataActivity extends Activity implements
		View.OnClickListener {

	private RelativeLayout mNickname;
	private RelativeLayout mGender;
	private RelativeLayout mAttest;
	private RelativeLayout mBindingPhoneNumber;
	private RelativeLayout mBindingEmail;

	private TextView mCencalTitle;
	private TextView mRightTextView;
	private TextView mGenderDec;
	private TextView mNicknameTitle;
	/**
	 * Static so getTextView can hand it to ChangePhonenumMsgActivity, which writes the new masked
	 * number. It holds the view of the most recently created instance, and null once that one is
	 * destroyed (the phone change then writes to the profile screen after registration).
	 */
	private static TextView mPhoneNumberDec;
	private TextView mNicknameDec;
	private TextView mAuthenticationDec;
	private TextView mWorkEmailDec;
	/** Editors are all started with REQUSET1 and told apart by their result code. */
	public static final int REQUSET1 = 1;
	/** SelectPhotoFromActivity, which returns RESULT_OK with "cropImageUri". */
	public static final int REQUSET2 = 2;
	private RoundImageView mUserPhoto;
	private ImageView mLeftIcon;
	private YLW_Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_data);
		setUpView();
		setUserData();
	}

	@Override
	protected void onDestroy() {
		if (mPhoneNumberDec == findViewById(R.id.tv_phone_number)) {
			mPhoneNumberDec = null;
		}
		super.onDestroy();
	}

	private void setUpView() {

		mAuthenticationDec = (TextView) findViewById(R.id.tv_authentication);
		mLeftIcon = (ImageView) findViewById(R.id.left_icon);
		mLeftIcon.setVisibility(View.VISIBLE);
		mLeftIcon.setOnClickListener(this);
		mCencalTitle = (TextView) findViewById(R.id.center_title);
		mCencalTitle.setText(getString(R.string.personal_data));

		// No skip here: the user is already registered.
		mRightTextView = (TextView) findViewById(R.id.right_jump_icon);
		mRightTextView.setVisibility(View.GONE);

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

		//binding phone number
		mPhoneNumberDec = (TextView) findViewById(R.id.tv_phone_number);

		//binding work email
		mBindingEmail = (RelativeLayout) findViewById(R.id.rl_binding_email);
		mBindingEmail.setOnClickListener(this);
		mWorkEmailDec = (TextView) findViewById(R.id.tv_work_email);
	}

	/**
	 * Fills the rows from the current user. A phone number used as the nickname, and the bound
	 * number, are masked as 123****8901, the same rule as HomeView.setUserName.
	 */
	private void setUserData() {
		AVUser user = AppEngine.getInstance().getCurrentUser();

		GetUserIcon.getInstance().getUserIcon(user.getObjectId(), this, mUserPhoto);

		mNicknameDec.setText(maskPhoneNumber(user.getUsername()));
		mGenderDec.setText(user.getString("sex"));
		mPhoneNumberDec.setText(maskPhoneNumber(user.getMobilePhoneNumber()));
		mWorkEmailDec.setText(user.getEmail());

		// Only types 1 (personal) and 2 (agency) change the texts, as at registration.
		int type = user.getInt("type");
		if (type == 1) {
			mAuthenticationDec.setText(R.string.authentication_personal);
			mNicknameTitle.setText("常用名");
		} else if (type == 2) {
			mAuthenticationDec.setText(R.string.authentication_agency);
			mNicknameTitle.setText("公司简称");
		}
	}

	private String maskPhoneNumber(String text) {
		if (text != null && text.matches("^[1]\\d{10}")) {
			return text.substring(0, 3) + "****" + text.substring(7, 11);
		}
		return text;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every editor is started with REQUSET1, so the result code tells them apart: RESULT_OK
		// carries a nickname, 1 a gender and 4 an email. Any other code is ignored.
		if (requestCode == REQUSET1 && resultCode == RESULT_OK) {
			mNicknameDec.setText(data.getStringExtra(ChangeNicknameActivity.NICKNAME));
		}

		if (requestCode == REQUSET1 && resultCode == 1) {
			mGenderDec.setText(data.getStringExtra(ChangeGenderActivity.GENDER));
		}

		if (requestCode == REQUSET1 && resultCode == ChangeEmailInputActivity.EMAIL_RESULT_CODE) {
			mWorkEmailDec.setText(data.getStringExtra(ChangeEmailInputActivity.EMAIL));
		}

		// The picker has already shown the cropped photo in mUserPhoto.
		if (requestCode == REQUSET2 && resultCode == RESULT_OK) {
			String cropImageUri = data.getStringExtra("cropImageUri");
			if (cropImageUri != null) {
				sendUserIcon(Uri.parse(cropImageUri));
			}
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_icon:
			finish();
			break;
		case R.id.rl_binding_phonenumber:
			showMyDialogPhoneNumber(R.layout.dialog_change_message);
			break;
		case R.id.iv_user_photo:
			// The picker shows the crop in mUserPhoto and returns its Uri for the upload.
			SelectPhotoFromActivity.setImageView(mUserPhoto);

			Intent intentPhoto = new Intent(PersonalDataActivity.this,
					SelectPhotoFromActivity.class);
			startActivityForResult(intentPhoto, REQUSET2);
			break;
		case R.id.rl_nickname:
			Intent intentNickName = new Intent(PersonalDataActivity.this,
					ChangeNicknameActivity.class);
			startActivityForResult(intentNickName, REQUSET1);
			break;
		case R.id.rl_gender:
			String changeGender = AppEngine.getInstance().getCurrentUser().getString("sex");
			Intent intentGender = new Intent(PersonalDataActivity.this, ChangeGenderActivity.class);
			intentGender.putExtra("personal_data_gender", changeGender);
			startActivityForResult(intentGender, REQUSET1);
			break;
		case R.id.rl_binding_email:
			Intent intentEmail = new Intent(PersonalDataActivity.this, ChangeEmailInputActivity.class);
			startActivityForResult(intentEmail, REQUSET1);
			break;
		case R.id.rl_attest:
			// The same routing as the side panel's authentication tag: a code of 10 goes straight
			// to the first input screen, any other code to the overview.
			int type = AppEngine.getInstance().getCurrentUser().getInt("type");
			if (type == 1) {
				if (CurrentUserEntity.getInstance().personalNameAuthCode == AppConstants.AUTH_EMPTY) {
					UIManager.getInstance().inputNameAuthentication();
				} else {
					UIManager.getInstance().personalAuthentication();
				}
			} else if (type == 2) {
				if (CurrentUserEntity.getInstance().IndustryMainAuthCode == AppConstants.AUTH_EMPTY) {
					UIManager.getInstance().inputAgencyIndustryAuthentication();
				} else {
					UIManager.getInstance().agencyAuthentication();
				}
			}
			break;
		default:
			break;
		}
	}

	public static TextView getTextView() {
		return mPhoneNumberDec;
	}

	/**
	 * Sends the cropped photo as a string with its MIME type, the same way the authentication
	 * forms send their photos. On success the cached icon URL is dropped and reloaded, and the
	 * side panel shows the photo through CurrentUserEntity.headImgUri.
	 */
	private void sendUserIcon(final Uri uri) {
		JSONObject content = new JSONObject();
		try {
			content.put("icontype", UriHelper.getMimeType(uri));
			content.put("icon", ImageUtils.Bitmap2StrByBase64(ImageUtils
					.decodeUriAsBitmap(this, uri)));
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		MyDialog.showLoadingDialog(this, "上传中", false);
		NetworkManager.getInstance().sendUserIcon(content, new NetworkListener<JSONObject>() {
			@Override
			public void onNetworkReceived(JSONObject response) {
				MyDialog.closeLoadingDialog();
				if (response != null && response.optInt("code", -1) == 0) {
					Utils.toast("修改成功");
					AVUser user = AppEngine.getInstance().getCurrentUser();
					GetUserIcon.getInstance().updateUserIcon(user.getObjectId(),
							PersonalDataActivity.this, mUserPhoto);
					CurrentUserEntity.getInstance().headImgUri = uri;
					EventBus.getDefault().post(new UserStatusChangedEvent(getClass(),
							UserStatusChangedEvent.HEAD_IMG_CHANGED));
				} else {
					Utils.toast("头像上传失败");
				}
			}

			@Override
			public void onNetworkError(VolleyError error) {
				MyDialog.closeLoadingDialog();
				Utils.toast(getResources().getString(R.string.network_error));
			}
		});
	}

	private void showMyDialogPhoneNumber(int layoutId) {

		// The dialog is rebuilt after each dismissal because the click handler sets mDialog to
		// null. The title shows the full, unmasked number.
		if (mDialog == null) {
			mDialog = new YLW_Dialog(this, layoutId);
		}
		mDialog.setCustomTitleText(getString(R.string.change_phonenum1)
				+ AppEngine.getInstance().getCurrentUser().getMobilePhoneNumber()
				+ getString(R.string.change_phonenum2));
		mDialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_confirm_btn:
					Intent intent = new Intent(PersonalDataActivity.this,
							ChangeInputPasswordActivity.class);
					startActivityForResult(intent, REQUSET1);
					break;
				default:
					break;
				}
				// Any click on the dialog closes it, whether or not it was the confirm button.
				mDialog.dismiss();
				mDialog = null;
			}
		}).show();

	}
}
