/*
 * Placeholder for a list with no items, holding three child panels: loading, empty hints and
 * error. Each show method makes exactly one of them visible. The owner sets an EmptyType once,
 * then calls showEmptyLoading, showEmpty or showError as results arrive. showEmpty fills in the
 * image and two text lines for that type, and a tap on the error panel is forwarded to the
 * registered OnRetryListener.
 */
package com.renlarex.ip.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlarex.ip.R;

public class RefreshListEmptyView extends FrameLayout implements View.OnClickListener{
	
	/**
	 * Callback for a tap on the error panel.
	 */
	public static interface OnRetryListener {
		public void onRetryClick();
	}

	/**
	 * Chooses which image and hint texts showEmpty displays.
	 */
	public static enum EmptyType {
		empty_ip,
		empty_favorite,
		empty_fans,
		empty_fr_conversation,
		empty_to_conversation,
		empty_probation,
		empty_category,
		empty_subscriber,
		empty_error,
		empty_search
	}

	
	private OnRetryListener mOnRetryListener;

	
	private View mErrorView;
	
	private View mEmptyView;

	private View mEmptyLoading;

	private ImageView mImageHint;

	private TextView mTextHint,mTextHintEx;

	private float mDensity;

	private EmptyType mEmptyType;

	public RefreshListEmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Child panels are looked up after inflation, so the layout must contain all six ids. Only the
	 * error panel gets this view as its click listener.
	 */
	@Override
	protected void onFinishInflate() {
		mEmptyLoading = findViewById(R.id.empty_loading);
		mEmptyView = findViewById(R.id.empty_hint);
		mErrorView = findViewById(R.id.error_hint);
		mErrorView.setOnClickListener(this);
		mImageHint = (ImageView)findViewById(R.id.empty_hint_image);
		mTextHint = (TextView)findViewById(R.id.empty_hint_text);
		mTextHintEx=(TextView)findViewById(R.id.empty_hint_text2);
	}
	
	public void setEmptyType(EmptyType type) {
		mEmptyType = type;
	}
	
	public void showEmptyLoading() {
		mEmptyLoading.setVisibility(VISIBLE);
		mEmptyView.setVisibility(GONE);
		mErrorView.setVisibility(GONE);
	}

	public void showError() {
		mEmptyLoading.setVisibility(GONE);
		mEmptyView.setVisibility(GONE);
		mErrorView.setVisibility(VISIBLE);
	}

	/**
	 * setEmptyType must be called first, because a null type makes the switch in smartEmpty throw
	 * NullPointerException.
	 */
	public void showEmpty() {
		mEmptyLoading.setVisibility(GONE);
		mEmptyView.setVisibility(VISIBLE);
		mErrorView.setVisibility(GONE);
		smartEmpty(mEmptyType);
	}

	/**
	 * Each type sets one image and two strings, and several types share an image; for example,
	 * empty_favorite and empty_fans both use empty_view_favorite. empty_error and default leave
	 * the previous hints in place.
	 */
	private void smartEmpty(EmptyType type) {
		switch (type) {
		case empty_ip:
				mImageHint.setImageResource(R.drawable.empty_view_ip);
				mTextHint.setText(R.string.empty_ip_hint);
				mTextHintEx.setText(R.string.empty_ip_hint_ex);
			break;
		case empty_favorite:
				mImageHint.setImageResource(R.drawable.empty_view_favorite);
				mTextHint.setText(R.string.empty_favorite_person_hint);
				mTextHintEx.setText(R.string.empty_favorite_person_hint_ex);
				break;
	
		case empty_fans:
				mImageHint.setImageResource(R.drawable.empty_view_favorite);
				mTextHint.setText(R.string.empty_fans_hint);
				mTextHintEx.setText(R.string.empty_fans_hint_ex);
			break;
		case empty_fr_conversation:
				mImageHint.setImageResource(R.drawable.empty_view_conversation);
				mTextHint.setText(R.string.empty_fr_conversation_hint);
				mTextHintEx.setText(R.string.empty_fr_conversation_hint_ex);
			break;
		case empty_to_conversation:
				mImageHint.setImageResource(R.drawable.empty_view_conversation);
				mTextHint.setText(R.string.empty_to_conversation_hint);
				mTextHintEx.setText(R.string.empty_to_conversation_hint_ex);
			break;
		case empty_category:
			mImageHint.setImageResource(R.drawable.empty_view_category);
			mTextHint.setText(R.string.empty_category_hint);
			mTextHintEx.setText(R.string.empty_category_hint_ex);
			break;
		case empty_error:
			break;
		case empty_subscriber:
			mImageHint.setImageResource(R.drawable.empty_view_ip);
			mTextHint.setText(R.string.empty_subscriber_hint);
			mTextHintEx.setText(R.string.empty_subscriber_hint_ex);
			break;
		case empty_search:
			mImageHint.setImageResource(R.drawable.empty_view_conversation);
			mTextHint.setText(R.string.empty_search_hint_hint);
			mTextHintEx.setText(R.string.empty_search_hint_hint_ex);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);		
	}

	public void setRetry() {
		
	}
	

	@Override
	public void onClick(View v) {
		// Only the error panel is registered, so this fires for retry taps, and it does nothing if
		// no listener is set.
		if (mOnRetryListener != null) {
			mOnRetryListener.onRetryClick();
		}
	}

	
	public OnRetryListener getOnRetryListener() {
		return mOnRetryListener;
	}

	public void setOnRetryListener(OnRetryListener onRetryListener) {
		this.mOnRetryListener = onRetryListener;
	}
}
