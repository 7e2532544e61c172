/*
 * Offers a choice between personal and agency registration. Either choice opens
 * RegisterPhoneInputActivity with "authentication" set to "personal" or "agency", the two values
 * RegisterVerifyActivity maps to type 1 and 2.
 */
package com.renlarex.ip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SelectAuthenticationActivity extends Activity implements View.OnClickListener {

	private TextView mCenterTitle;
	private ImageView mLeftIcon;
	private RelativeLayout mAuthenticationPersonal;
	private RelativeLayout mAuthenticationAgency;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentication_select);
		
		setupView();
		
	}

	private void setupView() {
		mLeftIcon = (ImageView) findViewById(R.id.left_icon);
		mLeftIcon.setOnClickListener(this);
		
		mCenterTitle = (TextView) findViewById(R.id.center_title);
		// The title text comes from a string resource. Both option rows share this activity as
		// their listener, and onClick tells them apart by view id.
		mCenterTitle.setText(getResources().getString(R.string.authentication_title_dec));
		
		mAuthenticationPersonal = (RelativeLayout) findViewById(R.id.rl_authentication_personal);
		mAuthenticationPersonal.setOnClickListener(this);
		
		mAuthenticationAgency = (RelativeLayout) findViewById(R.id.rl_authentication_agency);
		mAuthenticationAgency.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		
		case R.id.left_icon:
			onBackPressed();
			break;
		case R.id.rl_authentication_personal:
			Intent intent1 = new Intent(SelectAuthenticationActivity.this, RegisterPhoneInputActivity.class);
			intent1.putExtra("authentication", "personal");
			// This activity is not finished, so backing out of phone input returns here, where the
			// other option can be chosen.
			startActivity(intent1);
			break;
			
		case R.id.rl_authentication_agency:
			Intent intent2 = new Intent(SelectAuthenticationActivity.this, RegisterPhoneInputActivity.class);
			intent2.putExtra("authentication", "agency");
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

}
