/*
 * Template for dialog entrance effects: start() centres the pivot, lets the subclass add animators
 * to the AnimatorSet, then plays it; set the duration first.
 */
package com.renlarex.ip.uiwidget.dialog.effect;

import android.animation.AnimatorSet;
import android.view.View;

/**
 * 动画基类,由子类实现具体动画
 */
public abstract class BaseEffect {
	protected AnimatorSet mAnimatorSet = new AnimatorSet();
	protected int mDuration;
	protected static final int DEFAULT_DURAION = 300;

	public BaseEffect() {

	}

	public void start(View view) {
		reset(view);
		setViewAnimation(view);
		mAnimatorSet.start();
	}

	protected abstract void setViewAnimation(View view);

	public void cancel() {
		mAnimatorSet.cancel();
	}

	public void reset(View view) {
		// A 600 by 400 view gets the pivot (300, 200), its centre.
		view.setPivotX(view.getMeasuredWidth() / 2.0f);
		view.setPivotY(view.getMeasuredHeight() / 2.0f);
	}

	public void setDuration(int duration) {
		this.mDuration = duration;
	}
}
