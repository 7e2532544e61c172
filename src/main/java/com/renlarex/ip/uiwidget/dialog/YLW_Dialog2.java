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

public class YLW_Dialog2 extends Dialog implements DialogInterface {

    private static final String TAG = "YLWDialog";
    private static final int DEFAULT_ANIMATION_DURATION = 300;
    /**
     * Chosen effect; when null, showing the dialog plays no animation.
     */
    private EffectType mEffectType;
    /**
     * Duration in milliseconds handed to the effect; it is read when the dialog is shown, so it
     * may change any time before show().
     */
    private int mDuration = DEFAULT_ANIMATION_DURATION;
    // 标题的内容
    protected TextView mTvTitleText;
    // 其他的内容
    protected TextView mTvBodyText;
    // 确定按钮
    protected RelativeLayout mTvConfirmBtn;
    // 取消按钮
    protected RelativeLayout mTvCancelBtn;
    /**
     * Footer view looked up under a separate id from mTvCancelBtn; only setCancelBtnClickListener
     * and setOnClickListener attach to it, and no hide method touches it.
     */
    protected RelativeLayout mTvCancel;
    /**
     * 1[作品名字]
     * */
    private TextView mProducerName;
    /**
     * 1[作品名字的]
     * */
    private TextView mWorkName;
    /**
     * 2[版权归谁]
     * */
    private TextView mCopyRight;
    /**
     * 3[购买时间]
     * */
    private TextView mBuyTime;
    /**
     * 4[实际支出金额]
     * */
    private TextView mBuyPrice;
    /**
     * 查看资料
     * */
    private TextView mLookText;
    /**
     * 5[确定]
     * */
    private TextView mReceiveText;

    protected Context mContext;
    /**
     * When true, the key listener still swallows back presses but no longer forwards them to the
     * cancel button, so back does nothing.
     */
    private boolean mDisableBackPress;
    // 总的dialog背景容器
    protected LinearLayout mLlContainerLayout;

    /**
     * Body container; the constructor throws if the layout lacks it, and setCustomContentView
     * replaces all of its children.
     */
    protected RelativeLayout mRlBodyLayout;
    // 底部按钮容器
    protected LinearLayout mLlFooterLayout;

    public YLW_Dialog2(Context context) {
        // Falls back to the EffectDialog style.
        this(context, R.style.EffectDialog);
    }

    public YLW_Dialog2(Context context, int theme) {
        super(context, theme);
        mContext = context;
        // init() runs inside the constructor, so an overriding getLayoutId or init executes before
        // any subclass field initializers; overrides must not depend on subclass state.
        init();
    }

    /**
     * Subclasses can override this to inflate a different layout; it needs the ids looked up in
     * init, or the related setters do nothing.
     */
    protected int getLayoutId() {
        return R.layout.dialog_hight_prices;
    }

    protected void init() {
        int layoutResId = getLayoutId();
        // Resource ids are positive, so zero or a negative value ends in the InflateException in
        // the else branch.
        if (layoutResId > 0) {

            // Inflated without a parent; the root must be a LinearLayout or the cast fails.
            mLlContainerLayout = (LinearLayout) View.inflate(mContext, layoutResId, null);

            mRlBodyLayout = (RelativeLayout) mLlContainerLayout.findViewById(R.id.rl_body);

            if (mRlBodyLayout == null)
                throw new InflateException("dialog must include RelativeLayout with id #rd_body#!");

            // Detail views are searched only inside the body container; findViewById gives null
            // for absent ids, which the setters tolerate.
            mProducerName = (TextView) mRlBodyLayout.findViewById(R.id.tv_producer_name);
            mWorkName = (TextView) mRlBodyLayout.findViewById(R.id.tv_work_name_dec);
            mCopyRight = (TextView) mRlBodyLayout.findViewById(R.id.tv_buy_copyright_dec);
            mBuyTime = (TextView) mRlBodyLayout.findViewById(R.id.tv_buy_time_dec);
            mBuyPrice = (TextView) mRlBodyLayout.findViewById(R.id.tv_buy_price_dec);

            mTvTitleText = (TextView) mRlBodyLayout.findViewById(R.id.tv_title);
            mTvBodyText = (TextView) mRlBodyLayout.findViewById(R.id.tv_body);
            mLlFooterLayout = (LinearLayout) mLlContainerLayout.findViewById(R.id.ll_footer);
            // The footer is required just like the body, but its individual buttons below may
            // still be null.
            if (mLlFooterLayout == null)
                throw new InflateException("dialog must include LinearLayout with id #ll_footer#!");

            mTvConfirmBtn = (RelativeLayout) mLlFooterLayout.findViewById(R.id.tv_confirm_btn);
            mTvCancelBtn = (RelativeLayout) mLlFooterLayout.findViewById(R.id.tv_cancel_btn);
            mTvCancel = (RelativeLayout) mLlFooterLayout.findViewById(R.id.tv_cancle);
            mLookText = (TextView) mLlFooterLayout.findViewById(R.id.tv_look_dec);
            mReceiveText = (TextView) mLlFooterLayout.findViewById(R.id.tv_receive_dec);

            setContentView(mLlContainerLayout);

            setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // mEffectType is read at each show, so setEffectType can be called any time
                    // before show().
                    startAnimation(mEffectType);
                }
            });

            this.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Acting only on ACTION_UP means one press clicks the cancel button once
                        // rather than once for the down event and again for the up event.
                        if (mTvCancelBtn != null && !mDisableBackPress && event.getAction() == KeyEvent.ACTION_UP) {
                            mTvCancelBtn.performClick();
                        }
                        // Every key event is consumed because both branches return true, so the
                        // dialog's default back-to-cancel handling never runs.
                        return true;
                    }
                    return true;
                }
            });
        } else {
            throw new InflateException("invalid layout resource id");
        }
    }

    @Override
    public void show() {
        // Exceptions from showing are logged and swallowed, so callers get no signal that the
        // dialog failed to appear.
        try {
            super.show();
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    @Override
    public void dismiss() {
        try {
            // Same handling as show(): a failure to dismiss is only logged.
            super.dismiss();
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    public YLW_Dialog2 setCustomTitleText(CharSequence pStr) {
        if (mTvTitleText != null) {
            mTvTitleText.setText(pStr);
        }
        return this;
    }

    /**
     * 1[作品名字]
     * */
    public YLW_Dialog2 setProducerName(CharSequence pStr) {
        if (mProducerName != null) {
            mProducerName.setText(pStr);
        }
        return this;
    }

    /**
     * 1==>1  文章名字
     * */
    public YLW_Dialog2 setWorkName(String pStr) {
        if (mWorkName != null) {
            mWorkName.setText(pStr);
        }
        return this;
    }

    /**
     * 1==>2  版权归谁
     * */
    public YLW_Dialog2 setCopyRight(String pStr) {
        if (mCopyRight != null) {
            mCopyRight.setText(pStr);
        }
        return this;
    }

    /**
     * 1==>3  购买时间
     * */
    public YLW_Dialog2 setBuyTime(String pStr) {
        if (mBuyTime != null) {
            mBuyTime.setText(pStr);
        }
        return this;
    }
    /**
     * 1==>4  实际支出金额
     * */
    public YLW_Dialog2 setBuyPrice(String pStr) {
        if (mBuyPrice != null) {
            mBuyPrice.setText(pStr);
        }
        return this;
    }
    /**
     * 1==>5  是否查看
     * */
    public YLW_Dialog2 setLookText(String pStr) {
        if (mLookText != null) {
            mLookText.setText(pStr);
        }
        return this;
    }
    /**
     * 确定按钮文字
     * */
    public YLW_Dialog2 setReceiveText(String pStr) {
        if (mReceiveText != null) {
            mReceiveText.setText(pStr);
        }
        return this;
    }

    public YLW_Dialog2 setCustomContentView(View pView) {
        if (mRlBodyLayout != null) {
            mRlBodyLayout.removeAllViews();
            mRlBodyLayout.addView(pView);
        }
        // After the swap, title and body are looked up in the new content and become null if pView
        // lacks them, so later text setters skip them.
        mTvTitleText = (TextView) mRlBodyLayout.findViewById(R.id.tv_title);
        mTvBodyText = (TextView) mRlBodyLayout.findViewById(R.id.tv_body);
        // The footer is looked up again from the container because it is not part of the swapped
        // body.
        mLlFooterLayout = (LinearLayout) mLlContainerLayout.findViewById(R.id.ll_footer);

        /** 作品名 */
        mWorkName = (TextView) findViewById(R.id.tv_work_name_dec);
        /** 版权归属*/
        mCopyRight = (TextView) findViewById(R.id.tv_buy_copyright_dec);
        /** 购买时间*/
        mBuyTime = (TextView) findViewById(R.id.tv_buy_time_dec);
        /** 支付价格*/
        mBuyPrice = (TextView) findViewById(R.id.tv_buy_price_dec);
        return this;
    }

    public YLW_Dialog2 setCustomContentText(CharSequence pStr) {
        if (mTvBodyText != null) {
            mTvBodyText.setText(pStr);
        }
        // Besides setting text, this re-resolves the confirm and cancel buttons from the current
        // footer, so after setFooterView it has to run before listeners are attached or buttons
        // hidden.
        mTvConfirmBtn = (RelativeLayout) mLlFooterLayout.findViewById(R.id.tv_confirm_btn);
        mTvCancelBtn = (RelativeLayout) mLlFooterLayout.findViewById(R.id.tv_cancel_btn);
        return this;
    }

    public YLW_Dialog2 setFooterView(View pView) {
        if (mLlFooterLayout != null) {
            // Replaces every footer child, but the cached button fields keep the old views until
            // setCustomContentText re-resolves two of them.
            mLlFooterLayout.removeAllViews();
            mLlFooterLayout.addView(pView);
        }
        return this;
    }

    /**
     * The look listener goes on the confirm container.
     */
    public YLW_Dialog2 setLookBtnClickListener(View.OnClickListener pListener) {
        if (mTvConfirmBtn != null) {
            mTvConfirmBtn.setOnClickListener(pListener);
        }
        return this;
    }
    public YLW_Dialog2 setCancelBtnClickListener(View.OnClickListener pListener) {
        if (mTvCancel != null) {
            mTvCancel.setOnClickListener(pListener);
        }
        return this;
    }
    /**
     * The receive listener goes on mTvCancelBtn, the same view the back key clicks, so it also
     * handles back presses unless they are disabled.
     */
    public YLW_Dialog2 setReceiveBtnClickListener(View.OnClickListener pListener) {
        if (mTvCancelBtn != null) {
            mTvCancelBtn.setOnClickListener(pListener);
        }
        return this;
    }
    /**
     * One listener serves all three footer buttons and can tell them apart by the clicked view's
     * id.
     */
    public YLW_Dialog2 setOnClickListener(View.OnClickListener pListener) {
        if (mTvCancelBtn != null) {
            mTvCancelBtn.setOnClickListener(pListener);
        }
        if (mTvConfirmBtn != null) {
            mTvConfirmBtn.setOnClickListener(pListener);
        }
        if (mTvCancel != null) {
            mTvCancel.setOnClickListener(pListener);
        }
        return this;
    }

    public YLW_Dialog2 hideCancelBtn() {
        if (mTvCancelBtn != null) {
            // GONE also frees the button's space in the footer layout.
            mTvCancelBtn.setVisibility(View.GONE);
        }
        return this;
    }

    public YLW_Dialog2 hideConfirmBtn() {
        if (mTvConfirmBtn != null) {
            mTvConfirmBtn.setVisibility(View.GONE);
        }
        return this;
    }

    public YLW_Dialog2 hideBody() {
        if (mTvBodyText != null) {
            mTvBodyText.setVisibility(View.GONE);
        }
        return this;
    }

    public YLW_Dialog2 disableBackPress(boolean pDisable) {
        mDisableBackPress = pDisable;
        return this;
    }

    public YLW_Dialog2 setEffectType(EffectType pEffectType) {
        mEffectType = pEffectType;
        return this;
    }

    public YLW_Dialog2 setAnimationDuration(int pDuration) {
        mDuration = pDuration;
        return this;
    }

    private void startAnimation(EffectType pType) {
        // A null type skips animation; otherwise each show gets a new effect from getAnimator, so
        // no animator state carries over between shows.
        if (pType != null) {
            BaseEffect animator = pType.getAnimator();
            // The duration has to be set before start because the subclass reads it while building
            // its ObjectAnimator.
            animator.setDuration(mDuration);
            animator.start(mLlContainerLayout);
        }
    }

}
