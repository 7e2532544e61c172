/*
 * Entrance effect that swings the view about its horizontal axis from a 90 degree tilt back to
 * flat over the set duration.
 */
package com.renlarex.ip.uiwidget.dialog.effect;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 翻转动画效果
 */
public class AntiClockFlipV extends BaseEffect {

	@Override
	protected void setViewAnimation(View view) {
		mAnimatorSet.playTogether(ObjectAnimator.ofFloat(view, "rotationX",
				new float[] { 90, 0 }).setDuration(mDuration));
	}
}
