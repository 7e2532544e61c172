/*
 * A tab item inflated from XML whose text and update-flag children are looked up after inflation.
 * setText records the text's pixel width for IndicatorLayout, and setSelected animates the text
 * between two colors.
 */
package com.renlarex.ip.view.pagerindicator;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlarex.ip.R;

public class TabView extends RelativeLayout {

	private ImageView mUpdateFlag;

	private TextView mTabText;

	private int mIndex;

	private int mTextLength;

	private int mTextColorSelected = Color.argb(255, 0, 204, 255);

	private int mTextColorUnselected = Color.DKGRAY;

	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		// Both children stay null until inflation finishes, so the setters below check them and do
		// nothing before then.
		mTabText = (TextView) findViewById(R.id.tab_text);

		mUpdateFlag = (ImageView) findViewById(R.id.update_flag);
	}

	public void setText(CharSequence text) {
		if (mTabText != null) {

			mTabText.setText(text);

			Rect bounds = new Rect();
			TextPaint paint = mTabText.getPaint();
			// Padding with an "a" on each side makes the measured ink width include a letter's
			// width of margin and any spaces at the edges.
			String str = "a" + text.toString() + "a";
			paint.getTextBounds(str, 0, str.length(), bounds);
			mTextLength = bounds.width();
		}
	}

	public void setUpdateFlag(boolean visible) {
		if (mUpdateFlag != null) {
			if (visible) {
				mUpdateFlag.setVisibility(View.VISIBLE);
			} else {
				// GONE rather than INVISIBLE frees the flag's space in the layout.
				mUpdateFlag.setVisibility(View.GONE);
			}
		}
	}

	public int getIndex() {
		return mIndex;
	}

	public void setIndex(int index) {
		mIndex = index;
	}

	public int getTextLength() {
		return mTextLength;
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if (mTabText != null) {
			// The animation always starts from the opposite color, so reselecting an already
			// selected tab replays the fade. It runs for ValueAnimator's default duration.
			Integer colorFrom = selected ? mTextColorUnselected : mTextColorSelected;
			Integer colorTo = selected ? mTextColorSelected : mTextColorUnselected;
			ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
			colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animator) {
					mTabText.setTextColor((Integer) animator.getAnimatedValue());
				}
			});
			colorAnimation.start();
		}
	}

	public void setTextColor(int color) {
		if (mTabText != null) {
			mTabText.setTextColor(color);
		}
	}
}
