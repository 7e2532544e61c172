/*
 * Selectable text box with a check icon that can join a CustomBtnGroup. setStatus maps NORMAL and
 * PRESSED onto icon visibility, text colour and background. onClickedStatus is what the group
 * calls on each click, and a registered IOnClickedListener hears only the presses.
 */
package com.renlarex.ip.uiwidget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlarex.ip.R;

/**
 * CheckBox自定义，该组件可以进行分组，即选择多个时，多个框分别会选中或不选中
 */
public class CustomCheckBox extends RelativeLayout implements ICustomGroup {
	private Context mContext;
	private ImageView imageIcon;
	private TextView ckBox;
	/**
	 * Holds the last status passed to setStatus and is public, so outside code can read it
	 * directly.
	 */
	public GroupStatus mStatus = GroupStatus.NORMAL;// 初始为NORMAL，表示未被选中
	public String mId = null;// 当前CheckBox的Id

	private IOnClickedListener callback;

	public CustomCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initViews();
	}

	public void setCheckBoxText(String text) {
		ckBox.setText(text);

	}

	public void setCheckBoxTextSize(float size) {
		ckBox.setTextSize(size);
	}

	public void setCheckBoxTextColor(int color) {
		ckBox.setTextColor(color);
	}

	public void setCheckBoxVisable() {
		ckBox.setVisibility(View.VISIBLE);
	}

	public void setCheckBoxInvisable() {
		ckBox.setVisibility(View.INVISIBLE);
	}
	  @SuppressLint("NewApi")
	public void setCheckBoxBackgroundColor() {
		ckBox.setBackground(getResources().getDrawable(R.drawable.send_offer_shape_copyright));
	}
	  @SuppressLint("NewApi")
	  public void setCheckBoxBackgroundColorNotClick() {
		  ckBox.setBackground(getResources().getDrawable(R.drawable.send_offer_shape_not_click));
	  }
	private void initViews() {
		inflate(mContext, R.layout.custom_check_box, this);
		imageIcon = (ImageView) findViewById(R.id.custom_ck_icon);
		ckBox = (TextView) findViewById(R.id.custom_ck);
	}

	/**
	 * 被按压时的状态
	 */
	@Override
	public void onClickedStatus(boolean isClicked) {
		// Only the pressed transition fires the callback; boxes that the group releases stay
		// silent.
		if (isClicked) {
			setStatus(GroupStatus.PRESSED);
			if (callback != null) {
				callback.onClicked();
			}
		} else {
			setStatus(GroupStatus.NORMAL);
		}
	}

	/**
	 * 设置文本状态
	 * 
	 * @param status
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setStatus(GroupStatus status) {
		mStatus = status;
		// FINISHED matches no case, so it only updates mStatus and leaves the look unchanged. Each
		// handled case replaces any background set earlier by the setCheckBoxBackgroundColor
		// methods.
		switch (status) {
		case NORMAL:
			imageIcon.setVisibility(View.INVISIBLE);
			ckBox.setTextColor(getResources().getColor(R.color.custom_box_txt_normal));
			// setBackground exists from API 16 on; older devices get the same drawable through
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				ckBox.setBackground(getResources().getDrawable(R.drawable.send_offer_shape));
			else
				ckBox.setBackgroundDrawable(getResources().getDrawable(R.drawable.send_offer_shape));
			break;
		case PRESSED:
			imageIcon.setVisibility(View.VISIBLE);
			ckBox.setTextColor(getResources().getColor(R.color.custom_box_txt_selected));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				ckBox.setBackground(getResources().getDrawable(R.drawable.send_offer_shape_selected));
			else
				ckBox.setBackgroundDrawable(getResources().getDrawable(R.drawable.send_offer_shape_selected));
			break;
		}
	}

	@Override
	public void setMyOnClickListener(View.OnClickListener l) {
		// The group's listener becomes this layout's own click listener, so the View passed to
		// onClick is this box, and the group's equals check matches it.
		this.setOnClickListener(l);
	}

	public void setClickCallback(IOnClickedListener callback) {
		this.callback = callback;
	}
}
