/*
 * Shows one of two web pages chosen by the "type" extra. "service_agreement" and "platform_rule"
 * each set their own title string and address. Any other value, or no extra, leaves the title
 * unset and the WebView empty. The back icon only finishes the screen.
 */
package com.renlarex.ip.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlarex.ip.R;

public class YLWServiceAgreement extends Activity implements OnClickListener {
	private ImageView mLeftIcon;
	private TextView mCenterTitle;
	private WebView mServiceAgreement;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ylw_service_agreement);
		setupView();
	}

	private void setupView() {

		mLeftIcon = (ImageView) findViewById(R.id.left_icon);
		mLeftIcon.setOnClickListener(this);
		mCenterTitle = (TextView) findViewById(R.id.center_title);
		mServiceAgreement = (WebView) findViewById(R.id.wv_service_agreement);
		String type = getIntent().getStringExtra("type");
		// The literal comes first in equals, so a missing extra (null) falls through both branches
		// without an exception.
		if ("service_agreement".equals(type)) {
			mCenterTitle.setText(getResources().getString(R.string.login_agreement2));
			mServiceAgreement.loadUrl("http://www.service-site.example/mobile/protocol");
		} else if ("platform_rule".equals(type)) {
			mCenterTitle.setText(getResources().getString(R.string.login_agreement4));
			mServiceAgreement.loadUrl("http://www.service-site.example/mobile/rule");
		}
		// Loading each clicked URL in this same view and returning true keeps link navigation
		// inside the WebView. It is not handed to another app.
		mServiceAgreement.setWebViewClient(new WebViewClient(){ 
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
				finish();
				break;
			default:
				break;
		}
	}
}
