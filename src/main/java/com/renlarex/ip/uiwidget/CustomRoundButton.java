/*
 * Round indicator button for the authentication screen; its label background reflects a
 * GroupStatus.
 */
package com.renlarex.ip.uiwidget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renlarex.ip.R;

/**
 * 认证界面圆形Button，下部Indictor
 */
public class CustomRoundButton extends FrameLayout {
	private IOnClickedListener callback;
	private Context mContext;
	private TextView tv;
	private GroupStatus mStatus = GroupStatus.NORMAL;

	public CustomRoundButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initViews();
	}

	private void initViews() {
		inflate(mContext, R.layout.custom_round_btn, this);
		tv = (TextView) findViewById(R.id.tv_my_name);
	}

	public void setText(String txt) {
		tv.setText(txt);
	}

	/**
	 * 设置文本状态
	 * 
	 * @param status
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setStatus(GroupStatus status) {
		// The API-level check picks setBackground on API 16 and later and setBackgroundDrawable
		// before that. Both branches map NORMAL to the normal drawable and give PRESSED and
		// FINISHED the same gray one, so those two look identical.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			switch (status) {
			case NORMAL:
				tv.setBackground(getResources().getDrawable(R.drawable.bg_auth_indictor_normal));
				break;
			case PRESSED:
				tv.setBackground(getResources().getDrawable(R.drawable.bg_auth_indictor_gray));
				break;
			case FINISHED:
				tv.setBackground(getResources().getDrawable(R.drawable.bg_auth_indictor_gray));
				break;
			default:
				break;
			}
		} else {
			switch (status) {
			case NORMAL:
				tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_auth_indictor_normal));
				break;
			case PRESSED:
				tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_auth_indictor_gray));
				break;
			case FINISHED:
				tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_auth_indictor_gray));
				break;
			default:
				break;
			}
		}
	}
}
