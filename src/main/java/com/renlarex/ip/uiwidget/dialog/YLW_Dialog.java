/*
 * Shows a themed dialog whose content comes from a layout resource the caller supplies. The
 * constructor runs init, which inflates the layout, finds the body and footer containers and their
 * optional title, body and button views, and installs show and key listeners. Chained setters then
 * fill in text, listeners and visibility, and each setter skips views the layout does not contain.
 * On each show, the chosen effect animates the root container for mDuration milliseconds. The back
 * key is turned into a click on the cancel button, so the cancel listener decides what closing
 * does.
 */
package com.renlarex.ip.uiwidget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlarex.ip.R;
import com.renlarex.ip.uiwidget.dialog.effect.BaseEffect;
import com.renlarex.ip.uiwidget.dialog.effect.EffectType;
import com.renlarex.ip.util.Logger;

public class YLW_Dialog extends Dialog implements DialogInterface {
	private static final String TAG = "YLWDialog";
	private static final int DEFAULT_ANIMATION_DURATION = 300;

	protected TextView mTvTitleText;
	protected TextView mTvBodyText;
	protected TextView mTvConfirmBtn;
	protected TextView mTvCancelBtn;

	protected LinearLayout mLlContainerLayout;
	protected RelativeLayout mRlBodyLayout;
	protected LinearLayout mLlFooterLayout;

	protected Context mContext;

	private boolean mDisableBackPress;
	private EffectType mEffectType;
	private int mDuration = DEFAULT_ANIMATION_DURATION;

	/**
	 * init runs before the constructor returns, so every view field is resolved before any setter
	 * is called.
	 */
	public YLW_Dialog(Context context, int themeResId, int layoutId) {
		super(context, themeResId);
		this.mContext = context;
		init(layoutId);
	}

	/**
	 * Applies the EffectDialog theme.
	 */
	public YLW_Dialog(Context context, int layoutId) {
		this(context, R.style.EffectDialog, layoutId);
		init(layoutId);
	}

	/**
	 * The layout root must be a LinearLayout, or the cast throws, and it must contain an rl_body
	 * RelativeLayout and an ll_footer LinearLayout. The title, body and button views are optional
	 * and may stay null.
	 */
	protected void init(int layoutResId) {
		if (layoutResId <= 0) {
			throw new InflateException("invalid layout resource id");
		}
		// inflate main layout
		mLlContainerLayout = (LinearLayout) View.inflate(mContext,
				layoutResId, null);

		// init body layout
		mRlBodyLayout = (RelativeLayout) mLlContainerLayout
				.findViewById(R.id.rl_body);
		if (mRlBodyLayout == null) {
			throw new InflateException(
					"dialog must include RelativeLayout with id #rd_body#!");
		}

		// init title and content text
		mTvTitleText = (TextView) mRlBodyLayout.findViewById(R.id.tv_title);
		// Only the body container is searched here, so a tv_body placed in the footer would not be
		// found.
		mTvBodyText = (TextView) mRlBodyLayout.findViewById(R.id.tv_body);

		// init footer
		mLlFooterLayout = (LinearLayout) mLlContainerLayout
				.findViewById(R.id.ll_footer);
		if (mLlFooterLayout == null) {
			throw new InflateException(
					"dialog must include LinearLayout with id #ll_footer#!");
		}
		// Both buttons are looked up only inside the footer.
		mTvConfirmBtn = (TextView) mLlFooterLayout
				.findViewById(R.id.tv_confirm_btn);
		mTvCancelBtn = (TextView) mLlFooterLayout
				.findViewById(R.id.tv_cancel_btn);

		// add main layout to container
		this.setContentView(mLlContainerLayout);

		// set show listener, register on show effect
		this.setOnShowListener(new DialogInterface.OnShowListener() {
			// Reads mEffectType at each show, so a type set after the first show takes effect the
			// next time the dialog is shown.
			@Override
			public void onShow(DialogInterface dialogInterface) {
				startAnimation(mEffectType);
			}
		});

		this.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent arg2) {
				// Reacting only to ACTION_UP gives one cancel click per back press rather than one
				// for the down event and one for the up event.
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (mTvCancelBtn != null)
						&& (!mDisableBackPress) && (arg2.getAction() == KeyEvent.ACTION_UP)) {
					mTvCancelBtn.performClick();
				}
				// Returning true for every key consumes it, so the platform's own back handling
				// never closes the dialog. If back press is disabled or there is no cancel button,
				// back does nothing.
				return true;
			}
		});
	}

	@Override
	public void show() {
		// Any exception from showing, such as the host window being gone, is logged and swallowed,
		// and the dialog stays hidden.
		try {
			super.show();
		} catch (Exception e) {
			Logger.e(e.getMessage());
		}
	}

	@Override
	public void dismiss() {
		// Failures while dismissing are logged in the same way and do not reach the caller.
		try {
			super.dismiss();
		} catch (Exception e) {
			Logger.e(e.getMessage());
		}
	}

	/**
	 * Set dialog title
	 * 
	 * @param title
	 *            title
	 * @return this
	 */
	public YLW_Dialog setCustomTitleText(CharSequence title) {
		if (mTvTitleText != null) {
			mTvTitleText.setText(title);
		}
		return this;
	}

	/**
	 * Set dialog body content view
	 * 
	 * @param customView
	 *            customView
	 * @return this
	 */
	public YLW_Dialog setCustomContentView(View customView) {
		// After the body's children are replaced, the title and body fields are looked up again
		// inside the new view; if it lacks those ids they become null and the text setters do
		// nothing. init has already made mRlBodyLayout non-null.
		if (mRlBodyLayout != null) {
			mRlBodyLayout.removeAllViews();
			mRlBodyLayout.addView(customView);
		}
		// init title and content text;
		mTvTitleText = (TextView) mRlBodyLayout.findViewById(R.id.tv_title);
		mTvBodyText = (TextView) mRlBodyLayout.findViewById(R.id.tv_body);
		// init footer
		mLlFooterLayout = (LinearLayout) mLlContainerLayout
				.findViewById(R.id.ll_footer);
		return this;
	}

	/**
	 * Set dialog body content text
	 * 
	 * @param content
	 *            content
	 * @return this
	 */
	public YLW_Dialog setCustomContentText(CharSequence content) {
		if (mTvBodyText != null) {
			mTvBodyText.setText(content);
		}
		// init footer
		mTvConfirmBtn = (TextView) mLlFooterLayout
				.findViewById(R.id.tv_confirm_btn);
		mTvCancelBtn = (TextView) mLlFooterLayout
				.findViewById(R.id.tv_cancel_btn);
		return this;
	}

	/**
	 * Set confirm btn text
	 * 
	 * @param text
	 *            text
	 * @return this
	 */
	public YLW_Dialog setConfirmBtnText(CharSequence text) {
		if (mTvConfirmBtn != null) {
			mTvConfirmBtn.setText(text);
		}
		return this;
	}

	/**
	 * Set cancel btn text
	 * 
	 * @param text
	 *            text
	 * @return this
	 */
	public YLW_Dialog setCancelBtnText(CharSequence text) {
		if (mTvCancelBtn != null) {
			mTvCancelBtn.setText(text);
		}
		return this;
	}

	/**
	 * Set confirm btn click listener
	 * 
	 * @param clickListener
	 *            clickListener
	 * @return this
	 */
	public YLW_Dialog setConfirmBtnClickListener(View.OnClickListener clickListener) {
		if (mTvConfirmBtn != null) {
			mTvConfirmBtn.setOnClickListener(clickListener);
		}
		return this;
	}

	/**
	 * Set cancel btn click listener
	 * 
	 * @param clickListener
	 *            clickListener
	 * @return this
	 */
	public YLW_Dialog setCancelBtnClickListener(View.OnClickListener clickListener) {
		if (mTvCancelBtn != null) {
			mTvCancelBtn.setOnClickListener(clickListener);
		}
		return this;
	}

	/**
	 * Set confirm and cancel click listener
	 * 
	 * @param clickListener
	 *            clickListener
	 * @return this
	 */
	public YLW_Dialog setOnClickListener(View.OnClickListener clickListener) {
		// Both buttons share one listener, which can tell them apart by v.getId().
		if (mTvCancelBtn != null) {
			mTvCancelBtn.setOnClickListener(clickListener);
		}
		if (mTvConfirmBtn != null) {
			mTvConfirmBtn.setOnClickListener(clickListener);
		}
		return this;
	}

	/**
	 * GONE also removes the button's space from the footer layout.
	 */
	public YLW_Dialog hideCancelBtn() {
		if (mTvCancelBtn != null) {
			mTvCancelBtn.setVisibility(View.GONE);
		}
		return this;
	}

	public YLW_Dialog hideConfirmBtn() {
		if (mTvConfirmBtn != null) {
			mTvConfirmBtn.setVisibility(View.GONE);
		}
		return this;
	}

	public YLW_Dialog hideBody() {
		if (mTvBodyText != null) {
			mTvBodyText.setVisibility(View.GONE);
		}
		return this;
	}

	/**
	 * This flag only affects the key listener; the back key stays consumed either way.
	 */
	public YLW_Dialog disableBackPress(boolean disable) {
		this.mDisableBackPress = disable;
		return this;
	}

	/**
	 * Set the show effect.
	 * 
	 * @param effectType
	 *            effectType
	 */
	public YLW_Dialog setEffectType(EffectType effectType) {
		this.mEffectType = effectType;
		return this;
	}

	/**
	 * Set animation duration.
	 * 
	 * @param duration
	 *            Unit of duration is "ms"
	 */
	public YLW_Dialog setAnimationDuration(int duration) {
		// The duration is in milliseconds, defaults to 300, and is applied each time the dialog is
		// shown.
		this.mDuration = duration;
		return this;
	}

	/**
	 * A null type shows the dialog without animation; otherwise the effect's animator runs on the
	 * whole container.
	 */
	private void startAnimation(EffectType type) {
		if (type != null) {
			BaseEffect animator = type.getAnimator();
			animator.setDuration(mDuration);
			animator.start(mLlContainerLayout);
		}
	}
}
