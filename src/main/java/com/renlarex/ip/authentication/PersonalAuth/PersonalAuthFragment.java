/*
 * Runs the first step of personal identity verification, in which the user enters a nickname, real
 * name, ID number, three ID photos, a work email and a short description. setInitData fills the
 * form from a PersonAuthEntity and locks or unlocks the fields according to the review status. The
 * submit button validates the form first. It then saves the nickname and email on the current
 * AVUser, and only if that save succeeds does it post the verification payload through
 * NetworkManager. Each photo selector keeps its local file Uri in its image view's tag, and both
 * validation and payload building read that tag. The host activity must be an
 * AuthPersonalActivity.
 */
package com.renlarex.ip.authentication.PersonalAuth;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.renlarex.ip.AppConstants;
import com.renlarex.ip.R;
import com.renlarex.ip.authentication.AuthFragmentBase;
import com.renlarex.ip.authentication.IInputEnabled;
import com.renlarex.ip.authentication.entity.PersonAuthEntity;
import com.renlarex.ip.event.UserStatusChangedEvent;
import com.renlarex.ip.network.NetworkListener;
import com.renlarex.ip.network.NetworkManager;
import com.renlarex.ip.uiwidget.CustomImageSelector;
import com.renlarex.ip.uiwidget.InfoInputTextView;
import com.renlarex.ip.uiwidget.dialog.YLW_Dialog;
import com.renlarex.ip.user.CurrentUserEntity;
import com.renlarex.ip.util.DeviceUtils;
import com.renlarex.ip.util.ImageUtils;
import com.renlarex.ip.util.NetworkUtil;
import com.renlarex.ip.util.UriHelper;
import com.renlarex.ip.util.Utils;
import com.renlarex.ip.view.MyDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * 个人认证 fragment
 */
public class PersonalAuthFragment extends AuthFragmentBase implements View.OnClickListener {

	/**
	 * Created on first use in showMyDialog and set back to null after any button click, so the
	 * next call builds a new dialog.
	 */
	private YLW_Dialog mDialog;
	/**
	 * Sent as the first argument of sendAuthData; it stays null unless setArguments(String) is
	 * called before the user submits.
	 */
	private String authType;
	private String handintype;
	private String idcardnegtype;
	private String idcardpostype;
	private RelativeLayout rootView;
	/* 常用名 */
	private InfoInputTextView nickName;
	/* 真实姓名 */
	private InfoInputTextView idName;
	/* 身份证 */
	private InfoInputTextView idnumber;
	/* 身份证正面 */
	private CustomImageSelector idcardpos;
	/* 身份证反面 */
	private CustomImageSelector idcardneg;
	/* 手持身份证照片 */
	private CustomImageSelector handin;

	/**
	 * Set to true whenever the user unlocks a locked field, whether through enableCallback or by
	 * confirming the re-verification dialog.
	 */
	private boolean isModified = false;
	private String strIdCardPos;

	/* 工作邮箱 */
	private InfoInputTextView email;
	/* 个人介绍 */
	private InfoInputTextView desc;
	/* 个人介绍layout */
	private LinearLayout personalDesc;
	/* 保存\提交并下一步按钮 */
	private Button btnSaved;
	/* 父布局 */
	private View mView;
	/* 状态 */
	private int mStatus;
	/**
	 * Assigned in onCreateView by casting getActivity(), so hosting this fragment in any other
	 * activity throws ClassCastException.
	 */
	private AuthPersonalActivity mAuthPersonalActivity;
	/* 驳回文字提示 */
	private TextView authIntroduction;
	/**
	 * 可编辑状态回调
	 */
	private IInputEnabled enableCallback = new IInputEnabled() {

		@Override
		public void onEnabled() {
			// Given to every field when the status is rejected; unlocking any field turns the
			// button into an enabled "提交并下一步" submit button.
			isModified = true;
			btnSaved.setEnabled(true);
			btnSaved.setText("提交并下一步");
			btnSaved.setTextColor(getResources().getColor(
					R.color.ip_green_color));
		}
	};
	/**
	 * Used for the description in the passed state and after a cancelled dialog; instead of
	 * unlocking the field, it asks through a dialog because editing means verifying again.
	 */
	private IInputEnabled enableCallbackdesc = new IInputEnabled() {

		@Override
		public void onEnabled() {
			showMyDialog(R.layout.dialog_need_to_auth_again);
		}
	};

	/**
	 * Takes a String and only stores the auth type; it is a separate overload from
	 * Fragment.setArguments(Bundle).
	 */
	public void setArguments(String authType) {
		this.authType = authType;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout must contain every id that initViews looks up.
		mView = inflater.inflate(R.layout.auth_personal_fg_name, container,
				false);
		mAuthPersonalActivity = (AuthPersonalActivity) getActivity();
		initViews();
		return mView;
	}

	public void initViews() {
		rootView = (RelativeLayout) mView
				.findViewById(R.id.auth_person_rootview);
		authIntroduction = (TextView) mView.findViewById(R.id.auth_introduction);
		personalDesc = (LinearLayout) mView.findViewById(R.id.ll_personal_desc);
		nickName = (InfoInputTextView) mView.findViewById(R.id.nick_name);
		idName = (InfoInputTextView) mView.findViewById(R.id.id_name);
		idnumber = (InfoInputTextView) mView.findViewById(R.id.id_number);
		idcardpos = (CustomImageSelector) mView.findViewById(R.id.id_card_pos);
		idcardneg = (CustomImageSelector) mView.findViewById(R.id.id_card_neg);
		handin = (CustomImageSelector) mView.findViewById(R.id.id_card_hand_in);
		email = (InfoInputTextView) mView.findViewById(R.id.email);
		email.setTooLength();
		email.setSingleLine();
		desc = (InfoInputTextView) mView.findViewById(R.id.desc);
		btnSaved = (Button) mView.findViewById(R.id.btn_saved);
		nickName.initInputTextView(true, "常用名：", "笔名或行业通用称谓，认证后不可修改",
				InputType.TYPE_CLASS_TEXT);
		// The input limits are 10 for the nickname, 18 for the ID number (the longest shape
		// isTrueIDNumber accepts) and 15 for the description, which matches its hint.
		nickName.setEdMaxLength(10);
		idName.initInputTextView(true, "身份证姓名：", "请输入您的真实姓名",
				InputType.TYPE_CLASS_TEXT);
		idnumber.initInputTextView(true, "身份证号：", "请与身份证照片保持一致",
				InputType.TYPE_CLASS_TEXT);
		idnumber.setEdMaxLength(18);
		email.initInputTextView(true, "工作邮箱：", "用于接收作品等相关信息",
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		desc.initInputTextView(true, "个人介绍：", "请输入15字以内的个人介绍",
				InputType.TYPE_CLASS_TEXT);
		desc.setEdMaxLength(15);
		btnSaved.setOnClickListener(this);
		// Makes a tap on empty space reach onClick, which then hides the soft keyboard.
		rootView.setOnClickListener(this);
		mAuthPersonalActivity.showHideJumpBtn(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_saved:
			sendDataToServer();
			break;
		case R.id.auth_person_rootview:
			// 关闭软键盘
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Uses the tapped root view's window token, so taps outside the input fields close the
			// keyboard.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		default:
			break;
		}

	}

	/**
	 * The API level is needed for View.setBackground(Drawable), which the rejected branch calls.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setInitData(PersonAuthEntity personEntity, int status,
			String rejectReason) {
		mStatus = status;
		nickName.setText(personEntity.getNickname());
		idName.setText(personEntity.getName());
		idnumber.setText(personEntity.getIdnumber());
		// Each loadImage call runs asynchronously. Its callback shows the bitmap and stores the
		// file Uri of the disk-cached copy as the tag. Because of this, prefilled photos pass
		// validation and can be re-encoded, but only after the load completes.
		final ImageLoader imageLoader = ImageLoader.getInstance();

		imageLoader.loadImage(personEntity.getIdcardpos(),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						Log.e("imageUri", "imageUri" + imageUri);
						super.onLoadingComplete(imageUri, view, loadedImage);
						idcardpos.mImage.setImageBitmap(loadedImage);
						idcardpos.mImage.setTag(Uri.parse("file://"
								+ imageLoader.getDiskCache().get(imageUri)
										.getPath()));

					}
				});

		imageLoader.loadImage(personEntity.getHandin(),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						handin.mImage.setImageBitmap(loadedImage);
						handin.mImage.setTag(Uri.parse("file://"
								+ imageLoader.getDiskCache().get(imageUri)
										.getPath()));

					}
				});
		imageLoader.loadImage(personEntity.getIdcardneg(),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						idcardneg.mImage.setImageBitmap(loadedImage);
						idcardneg.mImage.setTag(Uri.parse("file://"
								+ imageLoader.getDiskCache().get(imageUri)
										.getPath()));

					}
				});
		String emailStr = personEntity.getEmail();
		email.setText(emailStr);
		desc.setText(personEntity.getDesc());

		// In the submitted and resubmitted states, every field and the button are locked. In the
		// passed state, everything is locked except the description, which is gated by a dialog.
		// In the rejected state, any field can be unlocked and the reason is shown. Other statuses
		// leave the form as initViews set it.
		switch (status) {
		// 审核中
		case AppConstants.AUTH_SUBMITTED:
		case AppConstants.AUTH_RESUBMITTED:

			btnSaved.setText("审核中");
			btnSaved.setEnabled(false);
			email.setDiasbleAbility(null);
			desc.setDiasbleAbility(null);
			idName.setDiasbleAbility(null);
			idnumber.setDiasbleAbility(null);
			nickName.setDiasbleAbility(null);
			idcardpos.setDiasbleAbility(null);
			idcardneg.setDiasbleAbility(null);
			handin.setDiasbleAbility(null);
			btnSaved.setTextColor(getResources().getColor(
					R.color.editview_text_black_color));
			btnSaved.setBackgroundResource(R.drawable.personal_data_red_not_click_shape);
			break;
		// 已认证
		case AppConstants.AUTH_PASSED:
			nickName.setDiasbleAbility(null);
			idName.setDiasbleAbility(null);
			idnumber.setDiasbleAbility(null);
			idcardpos.setDiasbleAbility(null);
			idcardneg.setDiasbleAbility(null);
			handin.setDiasbleAbility(null);
			email.setDiasbleAbility(null);
			desc.setDiasbleAbility( enableCallbackdesc);

			btnSaved.setText("已认证");
			btnSaved.setTextColor(getResources().getColor(
					R.color.editview_text_black_color));
			btnSaved.setBackgroundResource(R.drawable.personal_data_red_not_click_shape );
			btnSaved.setEnabled(false);
			break;
		// 被驳回
		case AppConstants.AUTH_REJECTED:

			nickName.setDiasbleAbility(enableCallback);
			idName.setDiasbleAbility(enableCallback);
			idnumber.setDiasbleAbility(enableCallback);
			idcardpos.setDiasbleAbility(enableCallback);
			idcardneg.setDiasbleAbility(enableCallback);
			handin.setDiasbleAbility(enableCallback);
			email.setDiasbleAbility(enableCallback);
			desc.setDiasbleAbility(enableCallback);
			authIntroduction.setTextColor(getResources().getColor(R.color.auth_01_02_03_color));
			authIntroduction.setBackground(getResources().getDrawable(R.drawable.bg_auth_reject_info));
			authIntroduction.setText("驳回原因:\n"+rejectReason);
			authIntroduction.setGravity(Gravity.LEFT);
			// Converts the 19/12 dp insets into pixels for the current screen density before they
			// are used as padding.
			Rect rect = DeviceUtils.dip2px(getActivity(), new Rect(19,12,19,12));
			authIntroduction.setPadding(rect.left, rect.top, rect.right, rect.bottom);
			btnSaved.setTextColor(getResources().getColor(
					R.color.button_text_color));
			btnSaved.setText("被驳回");
			break;
		default:
			break;
		}
	}

	/**
	 * 校验数据是否合法
	 * 
	 * @return
	 */
	private boolean checkDataValidate() {
		// Checks run in on-screen order, and only the first failing check shows its toast, so each
		// tap gives the user one message.
		boolean valid = false;

		if (TextUtils.isEmpty(nickName.getText())) {
			Utils.toast("请输入常用名");
		} else if (TextUtils.isEmpty(idName.getText())) {
			Utils.toast("请输入身份证姓名");

		} else if (TextUtils.isEmpty(idnumber.getText())) {
			Utils.toast("请输入身份证号");
		} else {
			// The ID number is trimmed for the format check, but createPersonAuthObj sends the
			// untrimmed text.
			boolean isTrue = isTrueIDNumber(idnumber.getText().toString()
					.trim());
			if (!isTrue) {
				Utils.toast("身份证格式错误，请重新输入");
			} else if (idcardpos.mImage == null
					|| idcardpos.mImage.getTag() == null) {
				// A null tag means no photo was chosen, or the prefill load has not completed yet.
				Utils.toast("请上传身份证正面照片");

			} else if (idcardneg.mImage == null
					|| idcardneg.mImage.getTag() == null) {
				Utils.toast("请上传身份证反面照片");

			} else if (handin.mImage == null || handin.mImage.getTag() == null) {
				Utils.toast("请上传手持身份证照片");

			} else if (TextUtils.isEmpty(email.getText())) {
				Utils.toast("请输入您的工作邮箱");

			} else if (!isEmail(email.getText().toString().trim())) {
				Utils.toast("邮箱格式错误，请重新输入");
			} else if (TextUtils.isEmpty(desc.getText())) {
				Utils.toast("请输入个人介绍");
			} else {
				valid = true;
			}
		}
		return valid;
	}

	/**
	 * 创建个人认证个体对象
	 */
	private JSONObject createPersonAuthObj() {
		// 本地地址文件，返回 file:///mnt/sdcard/myPictures/birds.jpg
		Uri uriPos = (Uri) idcardpos.mImage.getTag();
		// Decodes each tagged Uri into a bitmap, Base64-encodes it, and takes the MIME type from
		// the Uri. This relies on checkDataValidate having confirmed that all three tags are set.
		String strIdCardPos = ImageUtils.Bitmap2StrByBase64(ImageUtils
				.decodeUriAsBitmap(getActivity(), uriPos));
		String mimeTypePos = UriHelper.getMimeType(uriPos);

		// 本地地址文件，返回 file:///mnt/sdcard/myPictures/birds.jpg
		Uri uriNeg = (Uri) idcardneg.mImage.getTag();
		String strIdCardNeg = ImageUtils.Bitmap2StrByBase64(ImageUtils
				.decodeUriAsBitmap(getActivity(), uriNeg));
		String mimeTypeNeg = UriHelper.getMimeType(uriNeg);

		// 本地地址文件，返回 file:///mnt/sdcard/myPictures/birds.jpg
		Uri uriHandIn = (Uri) handin.mImage.getTag();
		String strIdCarduriHandIn = ImageUtils.Bitmap2StrByBase64(ImageUtils
				.decodeUriAsBitmap(getActivity(), uriHandIn));
		String mimeTypeHandin = UriHelper.getMimeType(uriHandIn);
		// Falls back to an empty string when the description is blank, even though validation
		// already requires it.
		String strDesc = "";
		if (!TextUtils.isEmpty(desc.getText())) {
			strDesc = desc.getText().toString().trim();
		}

		// The constructor arguments are name, nickname and ID number, then a MIME/data pair for
		// the front, back and hand-held photos, then email and description.
		PersonAuthEntity entity = new PersonAuthEntity(idName.getText()
				.toString(), nickName.getText().toString(), idnumber.getText()
				.toString(), mimeTypePos, strIdCardPos,
				mimeTypeNeg, strIdCardNeg, mimeTypeHandin, strIdCarduriHandIn,
				email.getText().toString(), strDesc);
		// fastjson turns the entity's bean properties into a JSONObject.
		JSONObject obj = (JSONObject) JSON.toJSON(entity);
		return obj;
	}

	/**
	 * 验证数据并发送数据到服务器
	 */
	private void sendDataToServer() {
		// Nothing is sent unless every field passes validation.
		boolean canSend = checkDataValidate();
		if (canSend) {
			if (NetworkUtil.isNetworkAvailable(mAuthPersonalActivity)) {
				// 先保存用户名和邮箱，此操作成功后再上传认证
				final AVUser user = AVUser.getCurrentUser();
				// The trimmed nickname is used as the account username, and it must be saved
				// before the verification request is sent.
				user.put("username", nickName.getText().toString().trim());
				user.put("email", email.getText().toString().trim());

				// The loading dialog is closed in every error branch below and in both callbacks
				// of sendAuthDataToServer, so on success it stays open across both requests.
				MyDialog.showLoadingDialog(getActivity(), "处理中", false);
				user.saveInBackground(new SaveCallback() {

					@Override
					public void done(AVException error) {
						if (error == null) {

							// 更新本地对象
							CurrentUserEntity.getInstance().userName = nickName
									.getText().toString().trim();
							// The local user cache is updated only after the server accepts the
							// save, and the event that follows lets other screens refresh the
							// nickname.
							CurrentUserEntity.getInstance().useremail = email
									.getText().toString().trim();
							EventBus.getDefault().post(
									new UserStatusChangedEvent(getClass(), UserStatusChangedEvent.NICK_CHANGED));
							sendAuthDataToServer();
						} else {
							// 提交数据失败
							MyDialog.closeLoadingDialog();
							// Each listed code maps to a fixed toast; any other code gets a
							// generic failure toast and is logged with its code.
							switch (error.getCode()) {
							case 125:
								Utils.toast("邮箱地址无效！");
								break;
							case 202:
								Utils.toast("用户名已被占用！");
								break;
							case 203:
								Utils.toast("邮箱地址已被占用！");
								break;
							case 204:
								Utils.toast("没有提供邮箱地址！");
								break;
							case 205:
								Utils.toast("找不到邮箱地址对应的用户！");
								break;
							default:
								Utils.toast("认证信息提交失败！");
								Log.e("PersonalAuthGragment",
										"PersonalAuthGragment:"
												+ error.getCode());
								break;
							}
						}
					}
				});
			} else {
				Utils.showToast(mAuthPersonalActivity, "网络连接失败，请检查网络设置");
			}
		}
	}

	@Override
	public void sendAuthDataToServer() {
		JSONObject jsonEntity = createPersonAuthObj();

		// Wraps the entity so that the request body has the shape {"content": {...}}.
		JSONObject contentObj = new JSONObject();
		contentObj.put("content", jsonEntity);

		org.json.JSONObject authJson = null;
		try {
			// The fastjson object is serialized and parsed again because sendAuthData takes an
			// org.json object. If parsing fails, authJson stays null and is still sent.
			authJson = new org.json.JSONObject(contentObj.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// "step=1" marks this as the first page of the verification flow.
		NetworkManager.getInstance().sendAuthData(authType, authJson,
				"step=1", new NetworkListener<org.json.JSONObject>() {
					@Override
					public void onNetworkReceived(org.json.JSONObject received) {
						MyDialog.closeLoadingDialog();
						// Starts at -1 so that a missing or unreadable "code" falls through to the
						// generic failure toast.
						int code = -1;
						try {
							code = received.getInt("code");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						switch (code) {
						case 0:
							Utils.toast("提交成功！");
							// On success, the activity is marked as submitted and moves on, and
							// the local auth status becomes AUTH_RESUBMITTED so that other screens
							// show it as under review.
							mAuthPersonalActivity.setHasSubmited();
							mAuthPersonalActivity.jumpNextPage(0);
							mAuthPersonalActivity
									.showPublicData(1);
							CurrentUserEntity.getInstance().personalNameAuthCode = AppConstants.AUTH_RESUBMITTED;
							CurrentUserEntity.getInstance().personalNameAuth = false;
							EventBus.getDefault().post(
									new UserStatusChangedEvent(getClass(), UserStatusChangedEvent.NICK_CHANGED));
							break;

						case 104402:
							Utils.toast("用户名失效，请重新登录");
							break;
						default:
							Utils.toast("提交失败");
							break;
						}
					}

					@Override
					public void onNetworkError(VolleyError error) {
						MyDialog.closeLoadingDialog();
						Utils.toast("网络出错，提交失败！");
						error.printStackTrace();
					}
				});
	}

	/**
	 * 判断邮箱合法性
	 * 
	 * @param email
	 * @return
	 */
	public boolean isEmail(String email) {
		String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return m.matches();
	}

	/**
	 * 显示需要重新认证的dialog
	 * 
	 * @param layoutId
	 */
	private void showMyDialog(int layoutId) {
		// An existing dialog is reused, but its click listener is replaced on every call.
		if (mDialog == null)
			mDialog = new YLW_Dialog(mAuthPersonalActivity, layoutId);
		mDialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_cancel_btn:
					// On cancel, the description is locked again and gets the dialog callback
					// back, so the next edit attempt asks again.
					desc.setEdNotEdit();
					desc.setDiasbleAbility( enableCallbackdesc);
					break;
				case R.id.tv_confirm_btn:
					isModified = true;
					btnSaved.setEnabled(true);
					btnSaved.setText("提交并下一步");
					btnSaved.setTextColor(getResources().getColor(
							R.color.ip_green_color));
					// On confirm, the description is switched to enableCallback, so later unlocks
					// no longer show the dialog.
					desc.setDiasbleAbility( enableCallback);
					break;

				default:
					break;
				}
				mDialog.dismiss();
				// Clearing the field makes the next showMyDialog create a new dialog from
				// layoutId.
				mDialog = null;
			}
		}).show();
	}

	/**
	 * 验证身份证
	 * 
	 * @param IdNumber
	 * @return
	 */
	public boolean isTrueIDNumber(String IdNumber) {
		// Checks only the shape: 14 or 17 digits followed by a digit or x/X, so 15 or 18
		// characters. For example, 17 digits plus "X" matches, while a 16-character value fails.
		String str = "^(\\d{14}|\\d{17})(\\d|[xX])$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(IdNumber);
		return m.matches();
	}
}
