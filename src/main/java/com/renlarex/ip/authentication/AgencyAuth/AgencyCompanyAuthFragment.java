/*
 * Collects a company's name, short name, work email, licence number and two photos for agency
 * authentication, then submits them in two chained requests. A submit tap validates the form and
 * saves the short name and email onto the current AVUser. Only after that save succeeds does it
 * build a JSON payload with both images as Base64 and post it through NetworkManager as step 1.
 * setInitData fills the form from a stored entity and, depending on review status, either locks it
 * or leaves it editable with the reject reason shown. The views must exist first, so setInitData
 * works only after onCreateView, and authType must be set through setArguments before a submit.
 */
package com.renlarex.ip.authentication.AgencyAuth;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.renlarex.ip.AppConstants;
import com.renlarex.ip.AppEngine;
import com.renlarex.ip.R;
import com.renlarex.ip.authentication.AuthFragmentBase;
import com.renlarex.ip.authentication.IInputEnabled;
import com.renlarex.ip.authentication.entity.AgencyCompanyAuthEntity;
import com.renlarex.ip.event.UserStatusChangedEvent;
import com.renlarex.ip.network.NetworkListener;
import com.renlarex.ip.network.NetworkManager;
import com.renlarex.ip.uiwidget.CustomImageSelector;
import com.renlarex.ip.uiwidget.InfoInputTextView;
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

public class AgencyCompanyAuthFragment extends AuthFragmentBase implements
		View.OnClickListener {

	private View mView;
	private RelativeLayout rootView;
	/**
	 * Each selector's mImage tag holds the Uri of its picture; a null tag counts as no photo,
	 * which validation rejects.
	 */
	private CustomImageSelector imgCompanyId, imgCompanyProve;
	private TextView authIntroduction;
	private InfoInputTextView tvCompanyName, tvCompanyNickName, tvCompanyEmail,
			tvCompanyIdNum;
	private Button btnSaved;
	private AuthAgencyActivity mAuthAgencyActivity;
	private boolean isModified = false;
	private int mStatus;
	/**
	 * Auth type handed to NetworkManager.sendAuthData; null until setArguments(String) is called.
	 */
	private String authType;

	/**
	 * An overload taking a String, separate from Fragment.setArguments(Bundle); it stores no
	 * Bundle, so the value is lost if the fragment is re-created.
	 */
	public void setArguments(String type) {
		authType = type;
	}

	/**
	 * Given to every field in the rejected state; when a field calls onEnabled, the submit button
	 * becomes active again with its submit-and-next label, undoing the disabled state set for
	 * rejections.
	 */
	private IInputEnabled enableCallback = new IInputEnabled() {
		@Override
		public void onEnabled() {
			isModified = true;
			btnSaved.setEnabled(true);
			btnSaved.setText("提交并下一步");
			btnSaved.setTextColor(getResources().getColor(
					R.color.ip_green_color));
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.auth_fg_agency_company, container,
				false);
		// The cast ties this fragment to AuthAgencyActivity, and any other host throws
		// ClassCastException here. The activity is later used for the network check and to move to
		// the next step.
		mAuthAgencyActivity = (AuthAgencyActivity) getActivity();

		initViews();

		return mView;
	}

	public void initViews() {
		rootView = (RelativeLayout) mView.findViewById(R.id.auth_step_rootview);
		authIntroduction = (TextView) mView
				.findViewById(R.id.auth_introduction);
		imgCompanyId = (CustomImageSelector) mView
				.findViewById(R.id.img_company_id);
		imgCompanyProve = (CustomImageSelector) mView
				.findViewById(R.id.img_company_prove);
		tvCompanyName = (InfoInputTextView) mView
				.findViewById(R.id.company_name);
		tvCompanyNickName = (InfoInputTextView) mView
				.findViewById(R.id.company_nickname);
		tvCompanyEmail = (InfoInputTextView) mView
				.findViewById(R.id.company_email);
		tvCompanyIdNum = (InfoInputTextView) mView
				.findViewById(R.id.company_id_number);
		tvCompanyName.initInputTextView(true, "公司名称：", "请输入您的公司全称", InputType.TYPE_CLASS_TEXT);
		tvCompanyNickName.initInputTextView(true, "公司简称：",
				"请输入10字内的业界熟知的公司简称", InputType.TYPE_CLASS_TEXT);
		// Caps the short name at 10 characters, matching its hint.
		tvCompanyNickName.setEdMaxLength(10);
		tvCompanyEmail.initInputTextView(true, "工作邮箱：", "用于接收作品相关通知", InputType.TYPE_CLASS_TEXT);
		tvCompanyEmail.setTooLength();
		tvCompanyEmail.setSingleLine();
		tvCompanyIdNum.initInputTextView(true, "营业执照号码：", "与营业执照保持一致", InputType.TYPE_CLASS_TEXT);
		btnSaved = (Button) mView.findViewById(R.id.btn_saved);
		btnSaved.setOnClickListener(this);
		// Taps on the background reach onClick, which hides the soft keyboard.
		rootView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_saved:
			sendDataToServer();
			break;
		case R.id.auth_step_rootview:
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		default:
			break;
		}
	}

	/**
	 * First of two chained requests: the user save must finish before the auth data is sent. The
	 * loading dialog opened here stays up until the second request answers or the save fails.
	 */
	private void sendDataToServer() {
		if (checkDataValidate()) {
			if (NetworkUtil.isNetworkAvailable(mAuthAgencyActivity)) {

				AVUser user = AppEngine.getInstance().getCurrentUser();
				// The short name becomes the account's username, so a name already in use comes
				// back as error 202 below.
				user.put("username", tvCompanyNickName.getText().toString()
						.trim());
				user.put("email", tvCompanyEmail.getText().toString().trim());
				MyDialog.showLoadingDialog(getActivity(), "处理中", false);
				user.saveInBackground(new SaveCallback() {
					@Override
					public void done(AVException error) {
						if (error == null) {
							// The local profile copy and event listeners are updated only after
							// the server accepts the save.
							CurrentUserEntity.getInstance().userName = tvCompanyNickName
									.getText().toString().trim();
							CurrentUserEntity.getInstance().useremail = tvCompanyEmail
									.getText().toString().trim();
							EventBus.getDefault().post(
									new UserStatusChangedEvent(getClass(), UserStatusChangedEvent.NICK_CHANGED));
							sendAuthDataToServer();
						} else {
							MyDialog.closeLoadingDialog();
							// Codes 202 to 205 each get their own message; any other code gets a
							// generic failure toast and is logged with its number.
							switch (error.getCode()) {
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
										"PersonalAuthGragment:" + error.getCode());
								break;
							}
						}
					}
				});
			} else {
				Utils.showToast(mAuthAgencyActivity, "网络连接失败，请检查网络设置");
			}
		}
	}

	/**
	 * Validates again, since as a public override it can be called without going through
	 * sendDataToServer. It wraps the entity as {"content": entity} and re-parses that text into
	 * org.json, the type sendAuthData takes.
	 */
	@Override
	public void sendAuthDataToServer() {
		if (checkDataValidate()) {
			JSONObject jsonEntity = createCompanyAuthObj();
			JSONObject jo2 = new JSONObject();
			jo2.put("content", jsonEntity);
			// If the re-parse throws, jo3 stays null and is passed on as it is.
			org.json.JSONObject jo3 = null;
			try {
				jo3 = new org.json.JSONObject(jo2.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			NetworkManager.getInstance().sendAuthData(authType, jo3, "step=1",
					new NetworkListener<org.json.JSONObject>() {
						@Override
						public void onNetworkReceived(org.json.JSONObject received) {
							MyDialog.closeLoadingDialog();
							// Stays -1 when the reply has no int code, which lands in the default
							// failure branch.
							int code = -1;
							try {
								code = received.getInt("code");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							switch (code) {
							case 0:
								Utils.toast("提交成功！");
								// On success, the local status becomes resubmitted, the activity
								// advances a page, and the first help icon is hidden and made
								// unclickable.
								CurrentUserEntity.getInstance().IndustryMainAuthCode = AppConstants.AUTH_RESUBMITTED;

								mAuthAgencyActivity.jumpNextPage(0);
								mAuthAgencyActivity.setHasSubmited();
								mAuthAgencyActivity.mHelp1
										.setVisibility(View.INVISIBLE);
								mAuthAgencyActivity.mHelp1.setClickable(false);
								mAuthAgencyActivity.csWorks
										.setBackgroundResource(R.drawable.auth_circle_selected_02);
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
	}

	/**
	 * TargetApi(16) covers View.setBackground, used in the rejected branch, which needs API 16.
	 */
	@TargetApi(16)
	public void setInitData(AgencyCompanyAuthEntity companyEntity, int status,
			String rejectReason) {

		mStatus = status;
		// Reads mView, so this method must run after onCreateView; called earlier, the view
		// accesses below fail.
		authIntroduction = (TextView) mView
				.findViewById(R.id.auth_introduction);
		tvCompanyName.setText(companyEntity.getCompany());
		tvCompanyNickName.setText(companyEntity.getNickname());
		String emailStr = companyEntity.getEmail();
		tvCompanyEmail.setText(emailStr);
		tvCompanyIdNum.setText(companyEntity.getBusinessid());

		final ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.loadImage(companyEntity.getBusinesslic(),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						imgCompanyId.mImage.setImageBitmap(loadedImage);
						imgCompanyId.mImage.setTag(Uri.parse("file://"
								+ imageLoader.getDiskCache().get(imageUri)
										.getPath()));
					}
				});

		imageLoader.loadImage(companyEntity.getCompanycert(),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						imgCompanyProve.mImage.setImageBitmap(loadedImage);
						imgCompanyProve.mImage.setTag(Uri.parse("file://"
								+ imageLoader.getDiskCache().get(imageUri)
										.getPath()));
					}
				});

		// Passed and under-review states lock every field with a null callback and disable the
		// button. The rejected state hands each field enableCallback and shows the reason. A
		// status of -1 or any unknown value leaves the form as it is.
		switch (status) {
		case AppConstants.AUTH_PASSED:// 已认证
			tvCompanyName.setDiasbleAbility(null);
			tvCompanyNickName.setDiasbleAbility(null);
			tvCompanyEmail.setDiasbleAbility(null);
			tvCompanyIdNum.setDiasbleAbility(null);
			imgCompanyId.setDiasbleAbility(null);
			imgCompanyProve.setDiasbleAbility(null);
			btnSaved.setEnabled(false);
			btnSaved.setText("已认证");
			btnSaved.setTextColor(getResources().getColor(
					R.color.editview_text_black_color));
			btnSaved.setBackgroundResource(R.drawable.personal_data_red_not_click_shape);
			break;
		case AppConstants.AUTH_REJECTED:// 驳回
			tvCompanyName.setDiasbleAbility(enableCallback);
			tvCompanyNickName.setDiasbleAbility(enableCallback);
			tvCompanyEmail.setDiasbleAbility(enableCallback);
			tvCompanyIdNum.setDiasbleAbility(enableCallback);
			imgCompanyId.setDiasbleAbility(enableCallback);
			imgCompanyProve.setDiasbleAbility(enableCallback);

			authIntroduction.setTextColor(getResources().getColor(
					R.color.auth_01_02_03_color));
			authIntroduction.setBackground(getResources().getDrawable(
					R.drawable.bg_auth_reject_info));
			authIntroduction.setText("驳回原因:\n" + rejectReason);
			authIntroduction.setGravity(Gravity.LEFT);
			// Rect takes left, top, right, bottom, so this is 19 horizontally and 12 vertically
			// before dip2px converts it for the padding.
			Rect rect = new Rect(19, 12, 19, 12);
			rect = DeviceUtils.dip2px(getActivity(), rect);
			authIntroduction.setPadding(rect.left, rect.top, rect.right,
					rect.bottom);

			btnSaved.setTextColor(getResources().getColor(
					R.color.button_text_color));
			btnSaved.setText("被驳回");
			// Stays disabled until a field reports a change through enableCallback.
			btnSaved.setEnabled(false);
			break;
		case AppConstants.AUTH_RESUBMITTED:
		case AppConstants.AUTH_SUBMITTED:
			tvCompanyName.setDiasbleAbility(null);
			tvCompanyNickName.setDiasbleAbility(null);
			tvCompanyEmail.setDiasbleAbility(null);
			tvCompanyIdNum.setDiasbleAbility(null);
			imgCompanyId.setDiasbleAbility(null);
			imgCompanyProve.setDiasbleAbility(null);
			btnSaved.setText("审核中");
			btnSaved.setTextColor(getResources().getColor(
					R.color.editview_text_black_color));
			btnSaved.setBackgroundResource(R.drawable.personal_data_red_not_click_shape);
			btnSaved.setEnabled(false);
			break;
		case -1:
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in form order and stop at the first failure, so only one toast shows per tap; an
	 * empty name together with a bad email reports only the name.
	 */
	private boolean checkDataValidate() {
		boolean isDataValide = false;
		if (TextUtils.isEmpty(tvCompanyName.getText())) {
			Utils.toast("请输入公司名称");
		} else if (TextUtils.isEmpty(tvCompanyNickName.getText())) {
			Utils.toast("请输入公司简称");
		} else if (TextUtils.isEmpty(tvCompanyEmail.getText())) {
			Utils.toast("请输入您的工作邮箱");
		} else if (!isEmail(tvCompanyEmail.getText().toString().trim())) {
			Utils.toast("邮箱格式错误，请重新输入");
		} else if (TextUtils.isEmpty(tvCompanyIdNum.getText())) {
			Utils.toast("请输入营业执照号码");
		} else if (imgCompanyId.mImage == null
				|| null == imgCompanyId.mImage.getTag()) {
			Utils.toast("请上传营业执照照片");
		} else if (imgCompanyProve.mImage == null
				|| null == imgCompanyProve.mImage.getTag()) {
			Utils.toast("请上传单位证明照片");
		} else {
			isDataValide = true;
		}
		return isDataValide;
	}

	/**
	 * Relies on checkDataValidate having passed. Both tags are cast to Uri, decoded into bitmaps
	 * and Base64-encoded, each paired with its MIME type from UriHelper, and fastjson then turns
	 * the entity into a JSONObject.
	 */
	private JSONObject createCompanyAuthObj() {

		Uri uriPos = (Uri) imgCompanyId.mImage.getTag();
		String mimeTypePos = UriHelper.getMimeType(uriPos);
		String strIdCardPos = ImageUtils.Bitmap2StrByBase64(ImageUtils
				.decodeUriAsBitmap(getActivity(), uriPos));

		Uri uriNeg = (Uri) imgCompanyProve.mImage.getTag();
		String mimeTypeNeg = UriHelper.getMimeType(uriNeg);
		String strIdCardNeg = ImageUtils.Bitmap2StrByBase64(ImageUtils
				.decodeUriAsBitmap(getActivity(), uriNeg));
		AgencyCompanyAuthEntity entity = new AgencyCompanyAuthEntity(
				tvCompanyName.getText().toString().trim(), tvCompanyNickName
						.getText().toString().trim(), tvCompanyEmail.getText()
						.toString().trim(), tvCompanyIdNum.getText()
						.toString().trim(), mimeTypePos, strIdCardPos,
				mimeTypeNeg, strIdCardNeg);
		JSONObject obj = (JSONObject) JSON.toJSON(entity);
		return obj;
	}

	public boolean isEmail(String email) {
		String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return m.matches();
	}
}
