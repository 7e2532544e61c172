/*
 * Full-width chooser that gets an image from the gallery or the camera, passes it through
 * ImageUtils cropping, and puts the cropped image into an ImageView supplied by the caller.
 * Callers register that view with the static setImageView before launching, because the crop
 * result is written straight into it; finish clears the reference. The crop URI is also returned
 * to the launching activity as the "cropImageUri" extra with RESULT_OK.
 */
package com.renlarex.ip;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.renlarex.ip.util.ImageUtils;

public class SelectPhotoFromActivity extends Activity implements
		View.OnClickListener {

	private Button mSelectPhotoButton;
	private Button mTakePhotoButton;
	private Button mCancelButton;
	/**
	 * Static, so the value is shared across instances and set from outside through setImageView
	 * before this screen starts.
	 */
	private static ImageView mImage = null;
	private static ImageView mUserImage = null;
	
	private Uri mImageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_photo_from);

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// Stretches the window to the full display width, as in ReportUserActivity.
		p.width = (int) (d.getWidth() * 1.0);
		getWindow().setAttributes(p);

		setUpView();
	}

	private void setUpView() {

		mSelectPhotoButton = (Button) findViewById(R.id.select_photo);
		mSelectPhotoButton.setOnClickListener(this);

		mTakePhotoButton = (Button) findViewById(R.id.take_photo);
		mTakePhotoButton.setOnClickListener(this);

		mCancelButton = (Button) findViewById(R.id.cancel);
		mCancelButton.setOnClickListener(this);

	}

	public static void setImageView(ImageView image) {
		mImage = image;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.select_photo:
			ImageUtils.openLocalImage(this);
			break;
		case R.id.take_photo:
			ImageUtils.openCameraImage(this);
			break;
		case R.id.cancel:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		// Dropping the static reference stops the screen from holding on to the caller's view
		// after it closes. This applies to every exit, including cancel and a completed crop.
		mImage = null;
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// A cancel at any step (camera, gallery or crop) returns without a result, and this
		// chooser stays open.
		if (resultCode == RESULT_CANCELED)
			return;

		switch (requestCode) {
		// Camera and gallery results both lead into cropImage, and the cropped image comes back
		// later under REQUEST_CODE_CROP. The camera path reads its URI from
		// ImageUtils.imageUriFromCamera rather than from the returned intent.
		case ImageUtils.REQUEST_CODE_CAMERA:
			if (ImageUtils.imageUriFromCamera != null) {
				ImageUtils.cropImage(this, ImageUtils.imageUriFromCamera);
				mImageUrl = ImageUtils.imageUriFromCamera;
			}
			break;
		case ImageUtils.REQUEST_CODE_GALLERY:
			if (data != null && data.getData() != null) {
				ImageUtils.cropImage(this, data.getData());
				
				mImageUrl = data.getData();
			}
			break;
		case ImageUtils.REQUEST_CODE_CROP:
			if (ImageUtils.cropImageUri != null) {
				// The URI is also stored as the view's tag, so the caller can read the chosen
				// image back from the view itself.
				mImage.setImageURI(ImageUtils.cropImageUri);
				mImage.setTag(ImageUtils.cropImageUri);
				
				if (ImageUtils.cropImageUri != null) {
					Intent intent = new Intent();
					intent.putExtra("cropImageUri", ImageUtils.cropImageUri.toString());
					setResult(RESULT_OK, intent);
				}
				finish();
			}
			break;
		default:
			break;
		}
	}
}
