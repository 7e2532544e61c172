/*
 * Shows a trial-reading page in a WebView, with its URL taken from the launching intent and a back
 * button in the title bar. The page talks to the app by calling prompt() with a JSON message,
 * which the chrome client parses and dispatches. openUrl opens another web screen. sendAll posts
 * the current user's name, id, a mail address and an ip value to the server through
 * NetworkManager, sending the user to the login screen first when nobody is signed in.
 */
package com.renlarex.ip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.avos.avoscloud.AVUser;
import com.renlarex.ip.network.NetworkListener;
import com.renlarex.ip.network.NetworkManager;
import com.renlarex.ip.util.Utils;
import com.renlarex.ip.view.UIManager;

import org.json.JSONException;
import org.json.JSONObject;

public class TryToReadActivity extends Activity implements View.OnClickListener {

	private ImageView mLeftIcon;
	private TextView mCenterTitle;
	private WebView mTryToRead;
	private String mUrl;
	private String mIpId;

	private static final String ACTION_SEND_ALL = "sendAll";
	private static final String ACTION_OPEN_URL = "openUrl";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_web_view);
		mUrl = getIntent().getStringExtra("url_try_to_read");
		mIpId = getIntent().getStringExtra("ip_id");
		setupView();

	}

	private void setupView() {
		mLeftIcon = (ImageView) findViewById(R.id.left_icon);
		mLeftIcon.setOnClickListener(this);
		mCenterTitle = (TextView) findViewById(R.id.center_title);
		mCenterTitle.setText(getResources().getString(R.string.try_to_read));
		mTryToRead = (WebView) findViewById(R.id.ylw_webview);
		mTryToRead.loadUrl(mUrl);
		mTryToRead.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded in this same WebView; returning true keeps the system from
				// handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		mTryToRead.setWebChromeClient(new webChromeClient());
		WebSettings settings = mTryToRead.getSettings();
		// JavaScript must be on for the page's prompt() calls to reach onJsPrompt.
		settings.setJavaScriptEnabled(true);
	}

	// The page calls into the app through prompt() with a JSON message {action, args}; only pages of
	// the site the screen opened are answered.
	private class webChromeClient extends WebChromeClient {

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			JSONObject object;
			boolean handled = false;
			// Prompts from any other site return false, which leaves them to the WebView's default
			// prompt handling.
			if (!YLWWebViewActivity.sameOrigin(url, mUrl)) {
				return false;
			}
			try {
				object = new JSONObject(message);
				JSONObject args = object.optJSONObject("args");
				String action = object.optString("action");
				if (ACTION_OPEN_URL.equals(action)) {
					onJSOpenUrl(args);
				} else if (ACTION_SEND_ALL.equals(action)) {
					onJSSendAll(args);
				}
				// Any well-formed JSON message is confirmed, even one with an unknown action. A
				// parse failure leaves handled false, so the default dialog handles it.
				result.confirm();
				handled = true;
			} catch (JSONException e) {
			}
			return handled;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_icon:
			onBackPressed();
			break;

		default:
			break;
		}

	}

	/**
	 * Expects args shaped {data: {url}}; the new screen always gets the secrecy agreement string
	 * as its title.
	 */
	private void onJSOpenUrl(JSONObject args) {
		JSONObject data = args.optJSONObject("data");
		String url = data.optString("url");
		UIManager.getInstance().showWebViewActivity(url,
				getResources().getString(R.string.secrecy_agreement));
	}

	private void onJSSendAll(JSONObject args) {
		AVUser user = AppEngine.getInstance().getCurrentUser();
		Intent intent;
		// Without a signed-in user the request is dropped, not queued, so the page has to call
		// sendAll again after login.
		if (user == null) {
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			return;
		} 
		final String email = args.optString("mail");
		final String ip = args.optString("ip");
		final String name = user.getUsername();
		final String userId = user.getObjectId();
		
		// optString yields an empty string for a missing key, so a message without mail or ip
		// sends nothing and shows no toast.
		if (email.isEmpty() || ip.isEmpty()) {
			return;
		}
		JSONObject body = getSendBody(userId, name, ip, email);
		if (body == null) {
			return;
		}
		NetworkManager.getInstance().sendProbationRequest(this, body,
				new NetworkListener<Boolean>() {

					@Override
					public void onNetworkReceived(Boolean response) {
						// A null response counts as failure, the same as a network error.
						if (response != null && response) {
							Utils.toast("发送成功");
						} else {
							Utils.toast("发送失败");

						}
					}

					@Override
					public void onNetworkError(VolleyError err) {
						Utils.toast("发送失败");
					}
				});
	}

	/**
	 * Returns null only if a put throws; the caller then sends nothing.
	 */
	private JSONObject getSendBody(String userId, String userName, String ipId,
			String mail) {
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("userId", userId);
			object.put("username", userName);
			object.put("email", mail);
			object.put("ipId", ipId);
		} catch (JSONException e) {
			object = null;
			e.printStackTrace();
		}
		return object;
	}

}
