/*
 * Effect choices; getAnimator builds a new effect on each call, and both constants produce an
 * AntiClockFlipV.
 */
package com.renlarex.ip.uiwidget.dialog.effect;

/**
 * 动画枚举
 */
public enum EffectType {
	flip_v, anti_clock_flip_v;

	public BaseEffect getAnimator() {
		BaseEffect effect;
		switch (this) {
		case anti_clock_flip_v:
		default:
			effect = new AntiClockFlipV();
			break;
		}
		return effect;
	}
}
