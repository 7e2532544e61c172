/*
 * Draws a tab underline bar and a one-pixel grey separator in extra space added below a row of
 * TabView children. onMeasure splits the width evenly among the children. setCurrentTab snaps the
 * bar to one tab and insets it to that tab's text width, while scroll slides the bar during
 * paging. Both store mLeft and invalidate, so onDraw repaints from the shared fields.
 */
package com.renlarex.ip.view.pagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

public class IndicatorLayout extends IcsLinearLayout {

	private int mLeft;
	private int mTop;

	private int mTotalWidth;

	private int mWidth;

	private int mHeight = 5;

	private int mWidthMargin;

	private int mChildCount;

	private int mCurrentIndex = 0;

	private Paint mPaint;
	private int mColor;

	private int mColorBottomSeperator;

	public IndicatorLayout(Context context, int resid) {
		super(context, resid);
		// A background, even a transparent one, lets this ViewGroup's onDraw run, and onDraw is
		// where the bar is painted.
		this.setBackgroundColor(Color.TRANSPARENT);

		mColor = Color.argb(255, 0, 204, 255);
		mColorBottomSeperator = Color.argb(255, 201, 201, 201);

		mPaint = new Paint();

		mPaint.setAntiAlias(true);

	}

	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();
		mChildCount = this.getChildCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		mTop = this.getMeasuredHeight();
		int windowWidth = this.getMeasuredWidth();
		// mTop is the children's own height; the view is made mHeight plus one pixel taller, to
		// hold the bar and the separator.
		int windowHeight = mTop + mHeight + 1;

		if (mChildCount == 0) {
			mWidth = 0;
		} else {
			// Each tab slot gets an equal share: 720 px over 4 children gives 180 px. With zero
			// children the bar has no width.
			mWidth = windowWidth / mChildCount;
		}

		mTotalWidth = windowWidth;

		setMeasuredDimension(windowWidth, windowHeight);

	}

	public void scroll(int position, float positionOffset) {

		// With 180 px slots, page 1 at offset 0.5 puts the bar at 270 px, halfway between tabs 1
		// and 2.
		mLeft = (int) ((position + positionOffset) * mWidth);

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		Rect rect = new Rect(mLeft + mWidthMargin, mTop, mLeft + mWidth - mWidthMargin, mTop + mHeight);
		mPaint.setColor(mColor);
		canvas.drawRect(rect, mPaint);

		Rect rectSeperator = new Rect(0, mTop + mHeight, mTotalWidth, mTop + mHeight + 1);
		mPaint.setColor(mColorBottomSeperator);
		canvas.drawRect(rectSeperator, mPaint);

		super.onDraw(canvas);
	}

	public void addTab(View view, LinearLayout.LayoutParams params) {
		super.addView(view, params);
		mChildCount += 1;
	}

	public void setCurrentTab(int index) {

		if (index < mChildCount) {

			mLeft = mWidth * index;

			TabView view = ((TabView) this.getChildAt(index));
			if (view != null) {
				// Centers the bar under the text: a 180 px slot with 100 px of text gives a 40 px
				// inset on each side.
				mWidthMargin = (mWidth - view.getTextLength()) / 2;
			} else {
				mWidthMargin = 10;
			}
			if (mWidthMargin < 0) {
				mWidthMargin = 10;
			}
			// The casts require every child to be a TabView; only the previous and the new tab
			// change selection.
			if (mCurrentIndex != index) {
				((TabView) (this.getChildAt(mCurrentIndex))).setSelected(false);

				((TabView) (this.getChildAt(index))).setSelected(true);

				mCurrentIndex = index;
			} else {
				((TabView) (this.getChildAt(index))).setSelected(true);
			}
			invalidate();
		}
	}

}
