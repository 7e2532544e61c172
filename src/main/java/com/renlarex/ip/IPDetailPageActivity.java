/*
 * Shows one IP work's detail page in a ProgressWebView and connects that page to native screens.
 * setupView reads the work and its ids from the launching Intent, builds the detail URL with the
 * user id and an encoded offer summary, and loads it. onCreate then sets the title and fetches the
 * author's icon URL for sharing. The page calls back through JavaScript prompts, which onJsPrompt
 * answers only for same-origin pages: it opens web or native pages, or subscribes and unsubscribes
 * and reports the outcome to a named JS callback. The send-offer button checks login and
 * authentication, launches SendOfferActivity for a result, and onActivityResult posts the offer
 * and shows a result dialog.
 */
package com.renlarex.ip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.avos.avoscloud.AVUser;
import com.renlarex.ip.bean.DataManager;
import com.renlarex.ip.bean.IPBean;
import com.renlarex.ip.bean.OfferConversationBean;
import com.renlarex.ip.bean.OfferConversationMessageBean;
import com.renlarex.ip.bean.OfferType;
import com.renlarex.ip.network.NetworkListener;
import com.renlarex.ip.network.NetworkManager;
import com.renlarex.ip.offer.OfferUtil;
import com.renlarex.ip.offer.SendOfferActivity;
import com.renlarex.ip.uiwidget.PopupWindowUtil;
import com.renlarex.ip.uiwidget.dialog.YLW_Dialog;
import com.renlarex.ip.user.CurrentUserEntity;
import com.renlarex.ip.util.Constant;
import com.renlarex.ip.util.Utils;
import com.renlarex.ip.view.IPListAdapter;
import com.renlarex.ip.view.ProgressWebView;
import com.renlarex.ip.view.UIManager;
import com.renlarex.ip.wxapi.ShareActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IPDetailPageActivity extends Activity implements View.OnClickListener, ProgressWebView.MyWebViewListener {

	/**
	 * Values of the prompt message's "action" field that onJsPrompt compares against.
	 */
	private static final String ACTION_OPEN_URL = "openUrl";
	private static final String ACTION_GET_INFO = "getInfo";
	private static final String ACTION_OPEN_PAGE = "openPage";
	private static final String ACTION_ALERT = "alert";
	private static final String ACTION_CONFIRM = "confirm";

	private static final String ACTION_SUBSCRIBE_IP = "subscribe";
	private static final String ACTION_UNSUBSCRIBE_IP = "unsubscribe";

	/**
	 * Values of the "id" field in an openPage request: ID_OFFER opens the offer list and
	 * ID_SHOW_AUTHOR_INFO opens the author's IP list.
	 */
	private static final String ID_OFFER = "yaoyue";
	private static final String ID_FOLLOW = "follow";
	private static final String ID_UNFOLLOW = "unfollow";

	private static final String ID_SEND_OFFER = "send_offer";
	private static final String ID_SHOW_AUTHOR_INFO = "show_author_info";

	/**
	 * Matches only a dotted chain of JavaScript identifiers, such as "page.onSub" or "$cb". Text
	 * like "f()" or "a;b" fails because parentheses and semicolons are outside the character
	 * classes, so a name pasted into a javascript: URL can only be a reference path followed by
	 * the call this class adds.
	 */
	private static final Pattern JS_CALLBACK_NAME = Pattern.compile("^[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*$");

	private ImageView mLeftIcon;
	private TextView mCenterTitle;
	private ImageView mRightIcon;
	private ProgressWebView mIpDetails;
	private WebView mWebView;
	/**
	 * Author's id from the "author_id" extra; it is used for the icon request and passed on to
	 * ShareActivity.
	 */
	private String ObjectId;
	private String mTitle;

	private PopupWindow mPopupWindow;
	private TextView mShare, mReport;
	private LinearLayout mLayout;

	private TextView mSendOffer;
	private IPBean mCurrentIp;

	private YLW_Dialog mDialog;

	private String IpUserName, IpTitle, IpDec;
	private String UserIconUrl;
	private String ipId, theme;

	/**
	 * The exact URL loaded into the web view; onJsPrompt uses it for the origin check and the
	 * share action sends it on. It stays null until getDataFromServer runs.
	 */
	private String mIpDetailsUrl;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ip_details_page);
		setupView();
		// A non-empty mRealAuthor wins only when the author type is not 1; otherwise the Intent's
		// user name is used. Example: type 2 with mRealAuthor "X" gives "X" plus the fixed suffix.
		// mCurrentIp and its mAuthor must be non-null here.
		if (mCurrentIp.mAuthor.mType != 1) {
			if (mCurrentIp.mRealAuthor != null && !mCurrentIp.mRealAuthor.isEmpty()) {
				mTitle = mCurrentIp.mRealAuthor + "·" + "作品";
			} else {
				mTitle = IpUserName + "·" + "作品";
			}
		} else {
			mTitle = IpUserName + "·" + "作品";
		}
		mCenterTitle.setText(mTitle);
		// The icon URL arrives asynchronously, so a share started before the response carries a
		// null author_icon_url.
		getUserIconStringUrl(ObjectId);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupView() {
		// mCurrentIp must come with the Intent, because it is dereferenced below and in onCreate
		// without a null check.
		mCurrentIp = getIntent().getParcelableExtra("ipbean_object");

		IpUserName = getIntent().getStringExtra("ip_user_name");
		IpTitle = getIntent().getStringExtra("ip_title");
		IpDec = getIntent().getStringExtra("ip_dec");
		ObjectId = getIntent().getStringExtra("author_id");
		ipId = getIntent().getStringExtra("ip_id");
		theme = getIntent().getStringExtra("theme");

		mLeftIcon = (ImageView) findViewById(R.id.left_icon);
		mLeftIcon.setOnClickListener(this);
		mCenterTitle = (TextView) findViewById(R.id.center_title);

		mRightIcon = (ImageView) findViewById(R.id.right_icon);
		mRightIcon.setVisibility(View.VISIBLE);
		mRightIcon.setOnClickListener(this);

		mIpDetails = (ProgressWebView) findViewById(R.id.wv_ip_details);

		mSendOffer = (TextView) findViewById(R.id.send_offer);
		mSendOffer.setOnClickListener(this);
		if (mCurrentIp.mCopyrightAvailable == null || mCurrentIp.mCopyrightAvailable.length == 0) {
			mSendOffer.setText(getResources().getString(R.string.no_copyright_to_sell_button));
		}

		mIpDetails.setWebViewClient(new PrivateWebViewClient());
		mIpDetails.setMyWebViewListener(this);
		// Runs last so that ipId, theme and mCurrentIp, read above, are already set when the URL
		// is built.
		getDataFromServer();
	}

	private void getDataFromServer() {
		StringBuilder builder = new StringBuilder();

		builder.append("http://www.portal.example/mobile/detail?");
		// ip and theme are appended as given; only offer_param below is URL-encoded.
		builder.append("ip").append("=").append(ipId);
		builder.append("&").append("theme").append("=").append(theme);

		AVUser user = AppEngine.getInstance().getCurrentUser();
		// uid is added only for a logged-in user, so the page can tell anonymous visitors apart.
		if (user != null) {
			builder.append("&").append("uid").append("=").append(user.getObjectId());
		}

		String offerParamUriEncode = null;
		if (mCurrentIp != null) {
			try {
				JSONObject jsonObject = new JSONObject();

				JSONArray array = new JSONArray();
				for (int i = 0; mCurrentIp.mCopyrightAvailable != null && i < mCurrentIp.mCopyrightAvailable.length; i++) {
					array.put(mCurrentIp.mCopyrightAvailable[i]);
				}
				jsonObject.put("copyright", array);
				jsonObject.put("high_price", mCurrentIp.mOpenDealCost);
				jsonObject.put("offer_count", mCurrentIp.mOpenDealCount);

				offerParamUriEncode = URLEncoder.encode(jsonObject.toString(), "utf-8");
			} catch (UnsupportedEncodingException e) {
			} catch (JSONException e) {
			}
			// If building or encoding the JSON fails, offerParamUriEncode stays null and the
			// parameter is left off.
			if (!TextUtils.isEmpty(offerParamUriEncode)) {
				builder.append("&").append("offer_param").append("=").append(offerParamUriEncode);
			}
		}

		mIpDetails.loadUrl(builder.toString());
		// The stored string is the same one just loaded, so the same-origin check compares against
		// the real page.
		mIpDetailsUrl = builder.toString();
	}

	/**
	 * The handled actions are:<br/>
	 * "openUrl" : Opens the very web url with title.<br/>
	 * "openPage" : Opens the very native page with id.<br/>
	 * "subscribe" : Subscribes the IP.<br/>
	 * "unsubscribe" : Unsubscribes the IP.<br/>
	 * Only pages of the detail page's site are answered.
	 */
	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		// The page sending the prompt must share its origin with the loaded detail URL; otherwise
		// false is returned and the prompt is not answered here.
		if (!YLWWebViewActivity.sameOrigin(url, mIpDetailsUrl)) {
			return false;
		}
		try {
			// The message must be a JSON object with "action" and an optional "args" object. A
			// parse failure returns false, while an unknown action is still confirmed and returns
			// true.
			JSONObject messageJSObjece = new JSONObject(message);
			JSONObject argsJSONObject = messageJSObjece.optJSONObject("args");

			String action = messageJSObjece.optString("action");

			if (ACTION_OPEN_URL.equals(action)) {
				onJSOpenUrl(argsJSONObject);
			} else if (ACTION_OPEN_PAGE.equals(action)) {
				onJSOpenPage(argsJSONObject);
			} else if (ACTION_SUBSCRIBE_IP.equals(action)) {
				// Subscribe handlers receive the whole message because they also need its
				// top-level "callback" field.
				onJSSubscribeIP(messageJSObjece);
			} else if (ACTION_UNSUBSCRIBE_IP.equals(action)) {
				onJSUnsubscribeIP(messageJSObjece);
			}
			// Answers the prompt at once with no value; the outcome of a subscribe call reaches
			// the page later through its callback.
			result.confirm();
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * The method is called when its action is called "openUrl".
	 */
	private void onJSOpenUrl(JSONObject jsonObject) {
		// Expects args.data.url and args.data.title, so both args and data must be present.
		JSONObject dataJSONObject = jsonObject.optJSONObject("data");
		String url = dataJSONObject.optString("url");
		String mtitle = dataJSONObject.optString("title");
		// optString returns "" for a missing key, so a missing or empty title falls back to the
		// try_to_read string.
		if (mtitle == null || "".equals(mtitle)) {
			mtitle = getResources().getString(R.string.try_to_read);
		}

		UIManager.getInstance().showWebViewActivity(url, mtitle);
	}

	private void onJSGetInfo() {

	}

	private void onJSAlert() {

	}

	private void onJSConfirm() {

	}

	private class PrivateWebViewClient extends WebViewClient {

		/**
		 * Both hooks set window alpha to fully opaque at the start and end of every page load.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 1f;
			getWindow().setAttributes(lp);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 1f;
			getWindow().setAttributes(lp);
		}

	}

	@Override
	public void onClick(View v) {
		// The back icon closes the screen; the right icon opens the share/report menu, whose items
		// route back here.
		switch (v.getId()) {
		case R.id.left_icon:
			finish();
			break;
		case R.id.right_icon:
			showPopupWindow(mRightIcon);
			break;
		case R.id.tv_share:
			// The popup is closed first so it does not stay over the share screen.
			PopupWindowUtil.closePopupWindow(mPopupWindow);
			Intent shareWebPageIntent = new Intent(this, ShareActivity.class);
			shareWebPageIntent.putExtra("ip_detials_url", mIpDetailsUrl);
			shareWebPageIntent.putExtra("ip_user_name", IpUserName);
			shareWebPageIntent.putExtra("ip_title", IpTitle);
			shareWebPageIntent.putExtra("ip_dec", IpDec);
			shareWebPageIntent.putExtra("author_id", ObjectId);
			shareWebPageIntent.putExtra("author_icon_url", UserIconUrl);
			startActivity(shareWebPageIntent);
			break;
		case R.id.tv_report:
			AVUser currentUser = AppEngine.getInstance().getCurrentUser();
			// A logged-out user gets the login flow, and the popup is left open.
			if (currentUser == null) {
				UIManager.getInstance().doLogin();
				break;
			}
			PopupWindowUtil.closePopupWindow(mPopupWindow);
			Intent intent = new Intent(this, IpDetailPageReportActivity.class);
			intent.putExtra("report_ip_id", ipId);
			startActivity(intent);
			break;
		case R.id.send_offer:
			sendOffer();
			break;
		default:
			break;
		}
	}

	public void showPopupWindow(View v) {
		// The popup and its views are inflated anew on every tap, and the previous mPopupWindow
		// reference is replaced.
		mLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.ip_details_page_share, null);
		mShare = (TextView) mLayout.findViewById(R.id.tv_share);
		mShare.setOnClickListener(this);
		mReport = (TextView) mLayout.findViewById(R.id.tv_report);
		mReport.setOnClickListener(this);

		mPopupWindow = new PopupWindow(mLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(null, ""));

		PopupWindowUtil.preparePopupWindow(mPopupWindow, v);
		// Gravity RIGHT|TOP makes x an inset from the screen's right edge and puts y just below
		// the anchor. Example: anchor top at 75px and height 48px gives yOffset 123.
		int viewLocation[] = new int[2];
		v.getLocationOnScreen(viewLocation);
		int xOffset = getResources().getDimensionPixelOffset(R.dimen.ip_item_horizontal_space);
		int yOffset = viewLocation[1] + v.getHeight();
		mPopupWindow.showAtLocation(v, Gravity.RIGHT | Gravity.TOP, xOffset, yOffset);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the send-offer request is handled; on success data must be non-null and carry
		// offer_data and both user ids.
		switch (requestCode) {
		case Constant.ACTIVITY_REQUEST_SEND_OFFER:
			if (resultCode == Constant.ACTIVITY_RESULT_SEND_OFFER_SUCC) {

				String offerData = data.getStringExtra("offer_data");

				String offerFromId = data.getStringExtra("offer_from_id");
				String offerToId = data.getStringExtra("offer_to_id");

				try {
					// offer_data comes back as a JSON string; if it fails to parse, nothing is
					// sent and no message is shown.
					JSONObject jsonObjectData = new JSONObject(offerData);
					NetworkManager.getInstance().sendOffer(offerFromId, offerToId, jsonObjectData, new NetworkListener<OfferConversationBean>() {

						@Override
						public void onNetworkReceived(OfferConversationBean result) {
							if (result != null) {
								// Code 0 means the offer was accepted; any other code goes to
								// OfferUtil for a readable error toast.
								if (result.mCode == 0) {
									showSendOfferResultDialog(R.layout.dialog_send_offer_success, result);
								} else {
									OfferUtil.showReadableErrorToast(result);
								}
							} else {
								Utils.toast(getResources().getString(R.string.server_error));
							}
						}

						@Override
						public void onNetworkError(VolleyError error) {
							Utils.toast(getResources().getString(R.string.network_error));
							error.printStackTrace();
						}

					});
				} catch (JSONException e) {
				}

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Logged-out users are sent to LoginActivity. personalAuth is checked first, so an account
	 * with both flags follows the personal path: it needs industry or work auth, or else gets
	 * dialog type 1. An agency needs IndustryMainAuth, or else gets dialog type 2.
	 */
	private void sendOffer() {
		AVUser user = AppEngine.getInstance().getCurrentUser();
		if (user == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			if (CurrentUserEntity.getInstance().personalAuth) {
				if (CurrentUserEntity.getInstance().personalIndustryAuth || CurrentUserEntity.getInstance().personalWorkAuth) {
					showSendOfferActivity();
				} else {
					showGoToAuthDialog(R.layout.dialog_go_to_auth, 1);
				}
			} else if (CurrentUserEntity.getInstance().IndustryAuth) {
				if (CurrentUserEntity.getInstance().IndustryMainAuth) {
					showSendOfferActivity();
				} else {
					showGoToAuthDialog(R.layout.dialog_go_to_auth, 2);
				}
			} else {
				Utils.showToast(this, "认证有问题，请联系示例平台客服");
			}
		}

	}

	/**
	 * The method is called when its action is called "openPage".
	 */
	private void onJSOpenPage(JSONObject jsonObject) {
		// Here jsonObject is the args object itself, and "id" is read from it directly, not from a
		// nested "data" as openUrl does.
		String id = jsonObject.optString("id");

		if (ID_OFFER.equals(id)) {
			UIManager.getInstance().showOfferList();
		} else if (ID_SHOW_AUTHOR_INFO.equals(id)) {
			UIManager.getInstance().showAuthorIPlist(mCurrentIp);
		}

	}

	/**
	 * ip_id from args.data only selects which cached list item to update; the server call itself
	 * uses mCurrentIp.mObjectId.
	 */
	private void onJSSubscribeIP(JSONObject messageJSObjece) {
		JSONObject argsJSONObject = messageJSObjece.optJSONObject("args");
		JSONObject dataJSONObject = argsJSONObject.optJSONObject("data");
		final String ipId = dataJSONObject.optString("ip_id");
		final String callback = messageJSObjece.optString("callback");

		NetworkListener<Integer> listener = new NetworkListener<Integer>() {
			@Override
			public void onNetworkReceived(Integer result) {
				// The Integer result is the new subscriber count and is written into the cached
				// bean; a null result counts as failure.
				if (result != null) {
					Utils.showToastForFavorite(IPDetailPageActivity.this, "关注成功", "+1");
					invokeJSCallback(callback, true);
					updateIPList(ipId, true, result);
				} else {
					invokeJSCallback(callback, false);
				}
			}

			@Override
			public void onNetworkError(VolleyError error) {
				invokeJSCallback(callback, false);
			}

		};
		// Unlike removeFavoriteIP below, addFavoriteIP also takes the activity.
		NetworkManager.getInstance().addFavoriteIP(this, mCurrentIp.mObjectId, listener);
	}

	private void onJSUnsubscribeIP(JSONObject messageJSObjece) {
		JSONObject argsJSONObject = messageJSObjece.optJSONObject("args");
		JSONObject dataJSONObject = argsJSONObject.optJSONObject("data");
		final String ipId = dataJSONObject.optString("ip_id");
		final String callback = messageJSObjece.optString("callback");

		NetworkListener<Integer> listener = new NetworkListener<Integer>() {

			@Override
			public void onNetworkReceived(Integer result) {
				if (result != null) {
					Utils.showToastForFavorite(IPDetailPageActivity.this, "取消关注", "-1");
					invokeJSCallback(callback, true);
					updateIPList(ipId, false, result);
				} else {
					invokeJSCallback(callback, false);
				}
			}

			@Override
			public void onNetworkError(VolleyError error) {
				invokeJSCallback(callback, false);
			}

		};

		NetworkManager.getInstance().removeFavoriteIP(mCurrentIp.mObjectId, listener);
	}

	private void invokeJSCallback(String callback, boolean value) {
		// A missing callback reads as "", which fails the pattern because at least one character
		// is required, so nothing runs. Example: "page.onSub" with true loads
		// javascript:page.onSub(true).
		if (callback != null && JS_CALLBACK_NAME.matcher(callback).matches()) {
			mIpDetails.loadUrl("javascript:" + callback + "(" + value + ")");
		}
	}

	private void updateIPList(String IPId, boolean isSubscribed, int counts) {
		// Updates the cached IP list so it shows the new state when the user returns to it;
		// nothing happens if no adapter is cached or the id is not in it.
		IPListAdapter adapter = (IPListAdapter) DataManager.getInstance().getCacheAdapter(DataManager.ListEnum.IPList);
		if (adapter != null) {
			IPBean ipbean = adapter.findBeanById(IPId);
			if (ipbean != null) {
				ipbean.mIsFavorite = isSubscribed;
				ipbean.mSubscribeCount = counts;
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void showSendOfferActivity() {
		String ipId = mCurrentIp.mObjectId;
		// getCurrentUser is non-null here because sendOffer checked it before reaching this
		// method.
		String offerFromUserId = AppEngine.getInstance().getCurrentUser().getObjectId();
		String offerToUserId = mCurrentIp.mAuthor.mObjectId;
		// Offers to one's own work are blocked by comparing the user ids.
		if (offerFromUserId.equals(offerToUserId)) {
			Utils.showToast(this, "您不能向自己的作品发送邀约");
		} else {
			Bundle data = new Bundle();
			data.putString("ip_id", ipId);
			data.putString("offer_from_id", offerFromUserId);
			data.putString("offer_to_id", offerToUserId);
			data.putString("send_offer_caller", "IPDetailPageActivity");
			data.putInt("offer_high_price", mCurrentIp.mOpenDealCost);
			data.putInt("offer_count", mCurrentIp.mOpenDealCount);
			data.putStringArray("offer_copyright", mCurrentIp.mCopyrightAvailable);

			Intent sendOfferIntent = new Intent(this, SendOfferActivity.class);
			sendOfferIntent.putExtras(data);
			// The result returns to onActivityResult under ACTIVITY_REQUEST_SEND_OFFER.
			startActivityForResult(sendOfferIntent, Constant.ACTIVITY_REQUEST_SEND_OFFER);
		}
	}

	private void showSendOfferResultDialog(int resId, final OfferConversationBean bean) {
		// mDialog is shared with showGoToAuthDialog. If one already exists it is reused and resId
		// is ignored; each click clears it, so the next call builds a new one.
		if (mDialog == null) {
			mDialog = new YLW_Dialog(this, resId);

		}
		mDialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_confirm_btn:
					AVUser user = AppEngine.getInstance().getCurrentUser();
					if (user == null) {
						Utils.toast("当前用户未登录");
					} else {
						// The first message supplies the ref and user ids that open the
						// conversation with this user as buyer.
						if (!bean.mOfferConversationMessages.isEmpty()) {
							OfferConversationMessageBean tmpBean = bean.mOfferConversationMessages.get(0);
							UIManager.getInstance().showOfferConversation(OfferType.OfferIdentity.Buyer, tmpBean.mRef, mCurrentIp, tmpBean.mFromUserId, tmpBean.mToUserId);
						} else {
							Utils.toast("发送邀约失败");
						}
					}
					break;
				default:
					break;
				}
				mDialog.dismiss();
				mDialog = null;
			}
		}).show();
	}

	private void getUserIconStringUrl(String userId) {
		NetworkListener<JSONObject> listener = new NetworkListener<JSONObject>() {

			@Override
			public void onNetworkReceived(JSONObject result) {
				if (result != null) {
					Log.e("IPDetailPageActivity", "getUserIconStringUrl()--onNetworkReceived(): " + result.toString());
					try {
						// Expects {"data":{"url":...}}. A missing key throws JSONException, which
						// is caught here, and UserIconUrl stays null.
						JSONObject getJsonObject = (JSONObject) result.get("data");
						UserIconUrl = getJsonObject.getString("url");
						Log.e("IPDetailPageActivity", "getUserIconStringUrl()--onNetworkReceived(): get user icon: " + UserIconUrl);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			// Network errors are ignored, which leaves UserIconUrl null.
			@Override
			public void onNetworkError(VolleyError error) {

			}
		};

		NetworkManager.getInstance().requestUserIcon(userId, listener);
	}

	private void showGoToAuthDialog(int resId, final int type) {
		if (mDialog == null) {
			mDialog = new YLW_Dialog(this, resId);

		}
		// The title is set whether the dialog was just built or reused.
		mDialog.setCustomTitleText("通过行业认证或作品认证后，您才可以购买版权");

		mDialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_confirm_btn:
					// Type 1 comes from the personal path and type 2 from the agency path in
					// sendOffer. A code equal to AUTH_EMPTY opens the input screen; otherwise the
					// other authentication screen opens.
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
					} else {
						Utils.showToast(IPDetailPageActivity.this, "认证有问题，请联系示例平台客服");
					}
					break;
				default:
					break;
				}
				mDialog.dismiss();
				mDialog = null;
			}
		}).show();
	}

}
