/*
 * Toolbar of three text tabs (personal, messages and IP list), each routed on click to a UIManager
 * navigation call. The tabs are looked up and wired once the layout finishes inflating.
 */
package com.renlarex.ip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlarex.ip.R;

public class ToolbarView extends LinearLayout implements View.OnClickListener {

	private TextView mIPList;
	private TextView mMessageCenter;
	private TextView mPersonalCenter;

	public ToolbarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		mPersonalCenter = (TextView) findViewById(R.id.tool_personal);
		mPersonalCenter.setOnClickListener(this);
		mMessageCenter = (TextView) findViewById(R.id.tool_message);
		mMessageCenter.setOnClickListener(this);
		mIPList = (TextView) findViewById(R.id.tool_IP);
		mIPList.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The personal tab calls doLogin rather than opening a page directly. Clicks from any
		// other view id are ignored.
		switch (v.getId()) {
		case R.id.tool_personal:
			UIManager.getInstance().doLogin();
			break;
		case R.id.tool_message:
			UIManager.getInstance().showOfferList();
			break;
		case R.id.tool_IP:
			UIManager.getInstance().showIPListView();
			break;
		default:
			break;
		}
	}
}
