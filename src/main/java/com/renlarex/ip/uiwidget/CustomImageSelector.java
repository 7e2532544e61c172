/*
 * Clickable image slot that opens SelectPhotoFromActivity to pick a picture. It can also be locked
 * behind a mask that re-enables it when tapped.
 */
package com.renlarex.ip.uiwidget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renlarex.ip.R;
import com.renlarex.ip.SelectPhotoFromActivity;
import com.renlarex.ip.authentication.IInputEnabled;

/**
 * 图片选择的自定义Widget
 */
public class CustomImageSelector extends FrameLayout {
	private Context mContext;
	public ImageView mImage;
	private View disableMask;

	public CustomImageSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initViews();
	}

	private void initViews() {
		inflate(mContext, R.layout.custom_image_selector, this);
		mImage = (ImageView) findViewById(R.id.photo_taken);
		disableMask = findViewById(R.id.mask_photo_taken);
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The target ImageView is handed over through a static setter before the activity
				// starts, because the Intent carries no reference to it.
				SelectPhotoFromActivity.setImageView(mImage);
				// 打开选择照片的界面
				Intent intent = new Intent(mContext, SelectPhotoFromActivity.class);
				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * 设置是否有点击能力
	 * 
	 * @param enableCallback
	 */
	public void setDiasbleAbility(final IInputEnabled enableCallback) {
		// With a null callback the mask is shown with no listener, so this method on its own
		// leaves the selector disabled.
		this.setEnabled(false);
		disableMask.setVisibility(VISIBLE);
		if (enableCallback != null) {
			disableMask.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					disableMask.setVisibility(GONE);
					CustomImageSelector.this.setEnabled(true);
					enableCallback.onEnabled();
				}
			});
		}

	}
}
