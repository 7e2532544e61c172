/*
 * Shows the page named by the "url_secrecy_agreement" extra in a WebView under a fixed title, with
 * the left icon acting as back.
 */
package com.renlarex.ip;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

public class SecrecyAgreementActivity extends Activity implements View.OnClickListener {

	private ImageView mLeftIcon;
	private TextView mCenterTitle;
	private WebView mWebView;
	private String mUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUrl = getIntent().getStringExtra("url_secrecy_agreement");
		setContentView(R.layout.common_web_view);
		setupView();
	}

	private void setupView() {
		mLeftIcon = (ImageView) findViewById(R.id.left_icon);
		mLeftIcon.setOnClickListener(this);
		
		mCenterTitle = (TextView) findViewById(R.id.center_title);
		mCenterTitle.setText(getResources().getString(R.string.secrecy_agreement));
		
		mWebView = (WebView) findViewById(R.id.ylw_webview);
		mWebView.loadUrl(mUrl);
		
		//Load as a normal web page
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_icon:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
