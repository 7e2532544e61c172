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

/**
 * Description: A custom Alert Dialog
 */
public class YLWDialog extends Dialog implements DialogInterface {
	/**
	 * Dialog whose layout comes from getLayoutId(). Every button and text setter null-checks its
	 * view, so layouts without a title, body or either button still work.
	 */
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
	/**
	 * In milliseconds. It is read each time the dialog is shown, so a change made before show()
	 * applies to that show.
	 */
	private int mDuration = DEFAULT_ANIMATION_DURATION;

	/**
	 * Custom layout dialog.
	 * 
	 * @param context
	 *            context
	 * @param themeResId
	 *            themeResId
	 */
	public YLWDialog(Context context, int themeResId) {
		super(context, themeResId);
		this.mContext = context;
		// init() runs inside the constructor. A subclass override of getLayoutId() is therefore
		// called before the subclass's own fields are assigned, and must not depend on them.
		init();
	}

	/**
	 * Default constructor custom theme.
	 * 
	 * @param context
	 *            context
	 */
	public YLWDialog(Context context) {
		this(context, R.style.EffectDialog);
	}

	/**
	 * Get dialog layout resource id.
	 * 
	 * @return inflate layout
	 */
	protected int getLayoutId() {
		// The layout must contain a RelativeLayout with id rl_body and a LinearLayout with id
		// ll_footer, or init() throws.
		return R.layout.widget_layout_dialog;
	}

	/**
	 * Dialog init.
	 */
	protected void init() {
		int layoutResId = getLayoutId();
		// Zero or negative ids are rejected before inflation is attempted.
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
		// The title and body may be absent from the layout. In that case they stay null and their
		// setters do nothing.
		mTvBodyText = (TextView) mRlBodyLayout.findViewById(R.id.tv_body);

		// init footer
		mLlFooterLayout = (LinearLayout) mLlContainerLayout
				.findViewById(R.id.ll_footer);
		if (mLlFooterLayout == null) {
			throw new InflateException(
					"dialog must include LinearLayout with id #ll_footer#!");
		}
		mTvConfirmBtn = (TextView) mLlFooterLayout
				.findViewById(R.id.tv_confirm_btn);
		// Either button may be missing. The back-key handler and the button setters all check for
		// null.
		mTvCancelBtn = (TextView) mLlFooterLayout
				.findViewById(R.id.tv_cancel_btn);

		// add main layout to container
		this.setContentView(mLlContainerLayout);

		// set show listener, register on show effect
		this.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				// The effect plays on every show. With no effect type set, the dialog appears
				// without animation.
				startAnimation(mEffectType);
			}
		});

		this.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent arg2) {
				// Back is routed through the cancel button, so it runs the same listener as a
				// cancel tap.
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (mTvCancelBtn != null)
						&& (!mDisableBackPress) && (arg2.getAction() == KeyEvent.ACTION_UP)) {
					mTvCancelBtn.performClick();
				}
				// Returning true consumes every key. Back therefore never dismisses the dialog by
				// itself, and does nothing while back press is disabled or there is no cancel
				// button.
				return true;
			}
		});
	}

	@Override
	public void show() {
		try {
			// An exception from showing is logged and not rethrown, so the caller cannot tell that
			// the dialog did not appear.
			super.show();
		} catch (Exception e) {
			Logger.e(e.getMessage());
		}
	}

	@Override
	public void dismiss() {
		try {
			// As with show(), a failed dismiss is only logged.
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
	public YLWDialog setCustomTitleText(CharSequence title) {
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
	public YLWDialog setCustomContentView(View customView) {
		if (mRlBodyLayout != null) {
			// Removes the default title and body views too.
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
	public YLWDialog setCustomContentText(CharSequence content) {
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
	 * set custom layout for footer LinearLayout
	 * 
	 * @param customView
	 *            customView
	 * @return this
	 */
	public YLWDialog setFooterView(View customView) {
		if (mLlFooterLayout != null) {
			// The old buttons are removed, but the fields still point to them until
			// setCustomContentText() looks them up again.
			mLlFooterLayout.removeAllViews();
			mLlFooterLayout.addView(customView);
		}
		return this;
	}

	/**
	 * Set confirm btn text
	 * 
	 * @param text
	 *            text
	 * @return this
	 */
	public YLWDialog setConfirmBtnText(CharSequence text) {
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
	public YLWDialog setCancelBtnText(CharSequence text) {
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
	public YLWDialog setConfirmBtnClickListener(View.OnClickListener clickListener) {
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
	public YLWDialog setCancelBtnClickListener(View.OnClickListener clickListener) {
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
	public YLWDialog setOnClickListener(View.OnClickListener clickListener) {
		// Both buttons share one listener, which must tell them apart by view id.
		if (mTvCancelBtn != null) {
			mTvCancelBtn.setOnClickListener(clickListener);
		}
		if (mTvConfirmBtn != null) {
			mTvConfirmBtn.setOnClickListener(clickListener);
		}
		return this;
	}

	public YLWDialog hideCancelBtn() {
		if (mTvCancelBtn != null) {
			mTvCancelBtn.setVisibility(View.GONE);
		}
		return this;
	}

	public YLWDialog hideConfirmBtn() {
		if (mTvConfirmBtn != null) {
			mTvConfirmBtn.setVisibility(View.GONE);
		}
		return this;
	}

	public YLWDialog hideBody() {
		if (mTvBodyText != null) {
			mTvBodyText.setVisibility(View.GONE);
		}
		return this;
	}

	public YLWDialog disableBackPress(boolean disable) {
		this.mDisableBackPress = disable;
		return this;
	}

	/**
	 * Set the show effect.
	 * 
	 * @param effectType
	 *            effectType
	 */
	public YLWDialog setEffectType(EffectType effectType) {
		this.mEffectType = effectType;
		return this;
	}

	/**
	 * Set animation duration.
	 * 
	 * @param duration
	 *            Unit of duration is "ms"
	 */
	public YLWDialog setAnimationDuration(int duration) {
		this.mDuration = duration;
		return this;
	}

	private void startAnimation(EffectType type) {
		if (type != null) {
			BaseEffect animator = type.getAnimator();
			// The duration is applied before each start, so setAnimationDuration() affects the
			// next show.
			animator.setDuration(mDuration);
			animator.start(mLlContainerLayout);
		}
	}
}
