/*
 * Collects a company name, short name, role and a proof photo for an authentication step, checks
 * them, and sends them to the server as the "step=2" request through NetworkManager. onCreateView
 * inflates the layout and calls initViews, which binds and configures the widgets; setInitData
 * must run after that, because it fills those widgets from a server CompanyAuthEntity and locks or
 * unlocks them by status. A save click runs checkDataValidate, then createCompanyAuthObj, then the
 * network call, and a success tells the host AuthPersonalActivity to move on. Edits to locked
 * fields are routed through the two IInputEnabled callbacks, one unlocking saving directly and one
 * asking for confirmation first.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.renlarex.ip.AppConstants;
import com.renlarex.ip.R;
import com.renlarex.ip.authentication.AuthFragmentBase;
import com.renlarex.ip.authentication.IInputEnabled;
import com.renlarex.ip.authentication.entity.CompanyAuthEntity;
import com.renlarex.ip.network.NetworkListener;
import com.renlarex.ip.network.NetworkManager;
import com.renlarex.ip.uiwidget.CustomImageSelector;
import com.renlarex.ip.uiwidget.InfoInputTextView;
import com.renlarex.ip.uiwidget.dialog.YLW_Dialog;
import com.renlarex.ip.user.CurrentUserEntity;
import com.renlarex.ip.util.DeviceUtils;
import com.renlarex.ip.util.ImageUtils;
import com.renlarex.ip.util.UriHelper;
import com.renlarex.ip.util.Utils;
import com.renlarex.ip.view.MyDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.json.JSONException;

public class CompanyAuthFragment extends AuthFragmentBase implements View.OnClickListener{
	private View mView;
	private Button btnSaved;

	/**
	 * Set through setArguments(String) and passed as the first argument of sendAuthData, so it
	 * must be set before the user can submit.
	 */
	private String authType;

	public void setArguments(String authType) {
		this.authType = authType;
	}

	private CustomImageSelector imgCompanyProve;
	private CustomImageSelector imgCompanyId;

	private InfoInputTextView tvCompanyName;
	private InfoInputTextView tvCompanyShortName;
	private InfoInputTextView tvCompanyRole;
	private TextView authIntroduction;

	private RelativeLayout rootView;
	private AuthPersonalActivity mAuthPersonalActivity;
	private YLW_Dialog mDialog;

	/**
	 * Becomes true whenever editing is unlocked, either by enableCallback or by the dialog's
	 * confirm button.
	 */
	private boolean isModified = false;

	/**
	 * 启用保存按钮的回调函数
	 */
	private IInputEnabled enableCallback = new IInputEnabled() {
		@Override
		public void onEnabled() {
			// Handed to the widgets in the rejected state and after a confirmed re-auth dialog, so
			// the first edit turns the button into an enabled green "submit and next step" button.
			isModified = true;
			btnSaved.setEnabled(true);
			btnSaved.setText("提交并下一步");
			btnSaved.setTextColor(getResources().getColor(R.color.ip_green_color));
		}
	};

	/**
	 * 已认证状态下尝试编辑时弹出重新认证确认框
	 */
	private IInputEnabled enableCallbackdesc = new IInputEnabled() {
		@Override
		public void onEnabled() {
			// Used in the passed state: an edit opens the re-auth dialog instead of unlocking, and
			// the dialog's buttons decide which callback the widgets get next.
			showMyDialog(R.layout.dialog_need_to_auth_again);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.auth_fg_company, container, false);
		// The host must be an AuthPersonalActivity; it is the dialog's context and receives the
		// navigation calls after a successful submit.
		mAuthPersonalActivity = (AuthPersonalActivity) getActivity();
		initViews();
		return mView;
	}

	public void initViews() {
		rootView = (RelativeLayout) mView.findViewById(R.id.auth_step_rootview);
		authIntroduction = (TextView) mView.findViewById(R.id.auth_introduction);

		imgCompanyProve = (CustomImageSelector) mView
				.findViewById(R.id.img_company_prove);

		tvCompanyRole = (InfoInputTextView) mView.findViewById(R.id.company_degree);
		tvCompanyName = (InfoInputTextView) mView.findViewById(R.id.company_name);
		tvCompanyShortName = (InfoInputTextView) mView.findViewById(R.id.company_short_name);

		tvCompanyName.initInputTextView(true, "公司名称：", "与营业执照保持一致", InputType.TYPE_CLASS_TEXT);
		tvCompanyShortName.initInputTextView(true, "公司简称：", "请输入10字内的业界熟知的公司简称", InputType.TYPE_CLASS_TEXT);
		// Short name and role are capped at 10 characters, matching the short-name hint; the full
		// name has no cap.
		tvCompanyShortName.setEdMaxLength(10);
		tvCompanyRole.initInputTextView(true, "职务：", "导演、制片人、投资人、责编等", InputType.TYPE_CLASS_TEXT);
		tvCompanyRole.setEdMaxLength(10);

		btnSaved = (Button) mView.findViewById(R.id.btn_saved);
		btnSaved.setOnClickListener(this);
		// Clicks on the background reach onClick so a tap outside the fields hides the keyboard.
		rootView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_saved:
			sendAuthDataToServer();
			break;
		case R.id.auth_step_rootview:
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		default:
			break;
		}

	}


	@Override
	public void sendAuthDataToServer() {
		// On failure nothing is sent; checkDataValidate has already shown the matching toast.
		if (checkDataValidate()) {
			JSONObject jsonEntity = createCompanyAuthObj();
			// The entity is wrapped as {"content": {...}} and re-parsed from its string form
			// because sendAuthData takes an org.json object, not a fastjson one.
			JSONObject jo2 = new JSONObject();
			jo2.put("content", jsonEntity);
			org.json.JSONObject jo3 = null;
			try {
				jo3 = new org.json.JSONObject(jo2.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.e("jo3", "jo3" + jo3.toString());

			// Shown before the request and closed first thing in both the success and error
			// callbacks.
			MyDialog.showLoadingDialog(getActivity(), "处理中", false);
			NetworkManager.getInstance().sendAuthData(authType, jo3, "step=2", new NetworkListener<org.json.JSONObject>() {

				@Override
				public void onNetworkReceived(org.json.JSONObject received) {
					MyDialog.closeLoadingDialog();
					// Starts at -1 so a reply without an integer "code" falls through to the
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
					// On code 0 the activity is marked as submitted and moved on, and the cached
					// user status becomes AUTH_RESUBMITTED so other screens see it as under
					// review.
					mAuthPersonalActivity.setHasSubmited();
					mAuthPersonalActivity.jumpNextPage(1);
					mAuthPersonalActivity.showPublicData(2);
					CurrentUserEntity.getInstance().personalIndustryAuthCode=AppConstants.AUTH_RESUBMITTED;//认证状态
					break;
				// This code only shows a re-login message; the page stays where it is.
				case 104402:
					Utils.toast("用户名失效，请重新登录");
					break;
                default:
                	Utils.toast("认证提交失败");
					Log.e("CompanyAuthFragment","CompanyAuthFragment:"+code);
					Log.e("devlog", "devlog:"+code);
						break;
					}
				}

				@Override
				public void onNetworkError(VolleyError error) {
					MyDialog.closeLoadingDialog();
					Utils.toast( "网络出错，提交失败！");
					error.printStackTrace();
				}
			});
		}
	}

	/**
	 * 服务器返回的公司认证资料和状态
	 *
	 * @param companyEntity
	 * @param status
	 * @param rejectReason
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setInitData(CompanyAuthEntity companyEntity, int status, String rejectReason) {
		authIntroduction = (TextView) mView.findViewById(R.id.auth_introduction);
		tvCompanyShortName.setText(companyEntity.getShortname());
		tvCompanyName.setText(companyEntity.getCompany());
		tvCompanyRole.setText(companyEntity.getRole());

		String businessPhotoUrl = companyEntity.getBusinessphoto();
		// A null or empty photo URL skips loading and leaves the selector without a tag.
		if (businessPhotoUrl != null && !businessPhotoUrl.isEmpty()) {
			final ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.loadImage(companyEntity.getBusinessphoto(),
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);

							imgCompanyProve.mImage.setImageBitmap(loadedImage);
							imgCompanyProve.mImage.setTag(Uri.parse("file://"
									+ imageLoader.getDiskCache().get(imageUri).getPath()));
						}
					});
		}

		// Submitted and resubmitted lock every field with no callback and disable the button;
		// rejected lets edits unlock saving and shows the reason; passed routes edits to the
		// re-auth dialog; any other status keeps the state set up in initViews.
		switch (status) {
		case AppConstants.AUTH_SUBMITTED:
		case AppConstants.AUTH_RESUBMITTED:
			tvCompanyShortName.setDiasbleAbility(null);
			tvCompanyName.setDiasbleAbility(null);
			tvCompanyRole.setDiasbleAbility(null);
			imgCompanyProve.setDiasbleAbility(null);
			btnSaved.setText("审核中");
			btnSaved.setBackgroundResource(R.drawable.personal_data_red_not_click_shape);
			btnSaved.setTextColor(getResources().getColor(R.color.editview_text_black_color));
			btnSaved.setEnabled(false);
			break;
		 case AppConstants.AUTH_REJECTED:
			 tvCompanyShortName.setDiasbleAbility(enableCallback);
			 tvCompanyName.setDiasbleAbility(enableCallback);
			 tvCompanyRole.setDiasbleAbility(enableCallback);
			 imgCompanyProve.setDiasbleAbility(enableCallback);
			 // The introduction text becomes a reject banner whose text starts with the reject
			 // label and is followed by rejectReason.
			 authIntroduction.setTextColor(getResources().getColor(R.color.auth_01_02_03_color));

			 authIntroduction.setBackground(getResources().getDrawable(R.drawable.bg_auth_reject_info));
			 authIntroduction.setText("驳回原因:\n"+rejectReason);

			 authIntroduction.setGravity(Gravity.LEFT);
			 // 19 and 12 are given in dip and converted to pixels for the current screen density
			 // before use as padding.
			 Rect rect = DeviceUtils.dip2px(getActivity(), new Rect(19, 12, 19, 12));
			 authIntroduction.setPadding(rect.left, rect.top, rect.right, rect.bottom);
			 btnSaved.setTextColor(getResources().getColor(R.color.button_text_color));
			 btnSaved.setText("被驳回");
			 break;
		 case AppConstants.AUTH_PASSED:
			 tvCompanyShortName.setDiasbleAbility(enableCallbackdesc);
			 tvCompanyName.setDiasbleAbility(enableCallbackdesc);
			 tvCompanyRole.setDiasbleAbility(enableCallbackdesc);
			 imgCompanyProve.setDiasbleAbility(enableCallbackdesc);
			 btnSaved.setEnabled(false);
			btnSaved.setText("已认证");
			btnSaved.setBackgroundResource(R.drawable.personal_data_red_not_click_shape);
			btnSaved.setTextColor(getResources().getColor(R.color.editview_text_black_color));
			 break;
		default:
			break;
		}
	}

	/**
	 * 检验用户数据合法性
	 *
	 * @return
	 */
	private boolean checkDataValidate() {
		// Checks run in order and only the first failure is reported, e.g. a filled name with an
		// empty short name shows the short-name toast and returns false; the photo check passes if
		// either selector's image carries a tag.
		boolean  ret = false;
		if (TextUtils.isEmpty(tvCompanyName.getText())) {
			Utils.toast("请输入公司名称");
		} else if (TextUtils.isEmpty(tvCompanyShortName.getText())) {
			Utils.toast("请输入公司简称");
		}else if (TextUtils.isEmpty(tvCompanyRole.getText())) {
			Utils.toast("请输入职务");
		} else if ((imgCompanyProve.mImage != null && imgCompanyProve.mImage.getTag() != null)
				|| (imgCompanyId != null && imgCompanyId.mImage != null && imgCompanyId.mImage.getTag() != null)) {
			ret = true;
		}else {
			Utils.toast("请上传认证所需照片！");
		}
		return ret;
	}


	private JSONObject createCompanyAuthObj() {
		// The tag must be a Uri, put there by the selector or by setInitData; its MIME type and
		// the Base64 text of the decoded bitmap go into the entity.
		Uri uriNeg = (android.net.Uri) imgCompanyProve.mImage.getTag();
		String mimeTypeNeg = UriHelper.getMimeType(uriNeg);
		String strIdCardNeg = ImageUtils.Bitmap2StrByBase64(ImageUtils
				.decodeUriAsBitmap(getActivity(), uriNeg));

		CompanyAuthEntity entity = new CompanyAuthEntity(tvCompanyName.getText().toString(),
				tvCompanyShortName.getText().toString(),tvCompanyRole.getText().toString(),
				mimeTypeNeg, strIdCardNeg);
		// fastjson turns the entity's properties into JSON keys, so the request field names come
		// from CompanyAuthEntity.
		JSONObject obj = (JSONObject) JSON.toJSON(entity);
		return obj;
	}

	private void showMyDialog(int view) {
		// An existing dialog is reused, but its listener is set again on every call.
		if (mDialog == null) {
			mDialog = new YLW_Dialog(mAuthPersonalActivity, view);
		}
		mDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_cancel_btn:
					// Cancel sets the fields back to not editable and arms the confirmation
					// callback again, so the next edit asks again.
					tvCompanyShortName.setEdNotEdit();
					tvCompanyName.setEdNotEdit();
					tvCompanyRole.setEdNotEdit();
					tvCompanyShortName.setDiasbleAbility(enableCallbackdesc);
					tvCompanyName.setDiasbleAbility(enableCallbackdesc);
					tvCompanyRole.setDiasbleAbility(enableCallbackdesc);
					imgCompanyProve.setDiasbleAbility(enableCallbackdesc);
					break;
				case R.id.tv_confirm_btn:
					// Confirm does what enableCallback does and also swaps every widget to
					// enableCallback, so later edits no longer open the dialog.
					isModified = true;
					btnSaved.setEnabled(true);
					btnSaved.setText("提交并下一步");
					btnSaved.setTextColor(getResources().getColor(R.color.ip_green_color));
					tvCompanyShortName.setDiasbleAbility(enableCallback);
					tvCompanyName.setDiasbleAbility(enableCallback);
					tvCompanyRole.setDiasbleAbility(enableCallback);
					imgCompanyProve.setDiasbleAbility(enableCallback);
					break;
				default:
					break;
				}
				mDialog.dismiss();
				// Clearing the reference makes the next showMyDialog build a new dialog with the
				// layout it is given.
				mDialog = null;
			}
		}).show();
	}
}
