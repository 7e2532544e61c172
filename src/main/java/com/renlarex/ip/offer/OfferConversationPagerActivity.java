/*
 * Shows the offer conversation pager layout with its title bar set: the center title comes from
 * the my_offer_title string, and the left icon finishes the activity. setupView runs after
 * setContentView because its lookups need the inflated layout.
 */
package com.renlarex.ip.offer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlarex.ip.R;

public class OfferConversationPagerActivity
extends Activity
implements View.OnClickListener{
	
	private TextView mCenterTitle;
	private ImageView mLeftIcon;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offer_conversation_list_pager_view);
		setupView();
	}

	private void setupView(){
		mLeftIcon = (ImageView) findViewById(R.id.left_icon);
		mLeftIcon.setOnClickListener(this);
		mCenterTitle = (TextView) findViewById(R.id.center_title);
		mCenterTitle.setText(getResources().getString(R.string.my_offer_title));
	}

	@Override
	public void onClick(View v) {
		// Only the left icon registers this listener, so no other id is handled.
		switch (v.getId()) {
		case R.id.left_icon:
			finish();
			break;
		}
	}
}
