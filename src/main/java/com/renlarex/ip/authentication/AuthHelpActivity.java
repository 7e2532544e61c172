/*
 * Shows a help page in a WebView, chosen by an int extra, and closes when the left title icon is
 * tapped.
 */
package com.renlarex.ip.authentication;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlarex.ip.R;

public class AuthHelpActivity extends Activity implements View.OnClickListener {

	private ImageView mLeftIcon;
	private TextView mCenterTitle;
	private WebView mServiceAgreement;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		setupView();
		
	}

	private void setupView() {
		// The extra's key is a path-like string; a missing extra gives 0, which matches no case,
		// so no page loads.
		int help = getIntent().getIntExtra("/mobile/usehelp", 0);
		mLeftIcon = (ImageView) findViewById(R.id.left_icon);
		mLeftIcon.setOnClickListener(this);
		mCenterTitle = (TextView) findViewById(R.id.center_title);
		mCenterTitle.setText("帮助");
		mServiceAgreement = (WebView) findViewById(R.id.wv_service_agreement);
		
		// Values 3 and 4 share one page. Case 5 has no break and runs into default, which does
		// nothing more.
		switch (help) {
		case 1:
			mServiceAgreement.loadUrl("http://www.helpsite.example/mobile/help");
			break;
		case 2:
			mServiceAgreement.loadUrl("http://www.helpsite.example/mobile/helpperson");
			break;
		case 3:
		case 4:
			mServiceAgreement.loadUrl("http://www.helpsite.example/mobile/helpupload");
			break;
		case 5:
			mServiceAgreement.loadUrl("http://www.helpsite.example/mobile/helpcp");

		default:
			break;
		}
		

		mServiceAgreement.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);// 此处自己处理，否则加载非跳转网址会调用系统软件
				return true;// 当点击链接时,系统响应回调,点击的链接在此类中处理.
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_icon:
			finish();
			break;

		default:
			break;
		}

	}

}
