// Stand-in for the sliding-menu UI library (com.jeremyfeinstein.slidingmenu.lib): a FrameLayout holding a left
// menu and a right (secondary) menu behind the content. Showing a menu makes it visible and moves the content
// aside so that only the behind offset of it stays on screen; showing the content hides both menus. No sliding
// by touch and no animation; a tap on the visible strip of the content while a menu shows brings the content back.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT_RIGHT = 2;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private static final int SHOWING_CONTENT = 0;
    private static final int SHOWING_MENU = 1;
    private static final int SHOWING_SECONDARY_MENU = 2;

    private View mContent;
    private View mMenu;
    private View mSecondaryMenu;
    private int mBehindOffset;
    private int mShowing = SHOWING_CONTENT;

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Both menus are used whenever they are set, so the mode changes nothing here. */
    public void setMode(int mode) {
    }

    /** Menus are not dragged open here, so the touch mode changes nothing. */
    public void setTouchModeAbove(int touchMode) {
    }

    /** Width of the content left visible beside an open menu. */
    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        if (mMenu != null) {
            mMenu.setLayoutParams(menuParams(true));
        }
        if (mSecondaryMenu != null) {
            mSecondaryMenu.setLayoutParams(menuParams(false));
        }
        applyShowing();
    }

    /** Without sliding there is nothing to fade. */
    public void setFadeDegree(float degree) {
    }

    /** Without sliding the menus do not scroll. */
    public void setBehindScrollScale(float scale) {
    }

    public void setContent(int layoutResId) {
        if (mContent != null) {
            removeView(mContent);
        }
        mContent = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        applyShowing();
    }

    public void setMenu(int layoutResId) {
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
        addView(mMenu, 0, menuParams(true));
        applyShowing();
    }

    public void setSecondaryMenu(int layoutResId) {
        if (mSecondaryMenu != null) {
            removeView(mSecondaryMenu);
        }
        mSecondaryMenu = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
        addView(mSecondaryMenu, 0, menuParams(false));
        applyShowing();
    }

    public void showMenu() {
        mShowing = SHOWING_MENU;
        applyShowing();
    }

    public void showSecondaryMenu() {
        mShowing = SHOWING_SECONDARY_MENU;
        applyShowing();
    }

    public void showContent() {
        mShowing = SHOWING_CONTENT;
        applyShowing();
    }

    /** Closes an open menu, or opens the left one. */
    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    /** True while either menu shows. */
    public boolean isMenuShowing() {
        return mShowing != SHOWING_CONTENT;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isMenuShowing() && mContent != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            float x = ev.getX();
            float left = mContent.getLeft() + mContent.getTranslationX();
            if (x >= left && x < left + mContent.getWidth()) {
                showContent();
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tap that closed a menu is used up here.
        return isMenuShowing() || super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The content's shift depends on the width, known only now.
        applyShowing();
    }

    private LayoutParams menuParams(boolean left) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (left) {
            params.rightMargin = mBehindOffset;
        } else {
            params.leftMargin = mBehindOffset;
        }
        return params;
    }

    private void applyShowing() {
        if (mMenu != null) {
            mMenu.setVisibility(mShowing == SHOWING_MENU ? VISIBLE : GONE);
        }
        if (mSecondaryMenu != null) {
            mSecondaryMenu.setVisibility(mShowing == SHOWING_SECONDARY_MENU ? VISIBLE : GONE);
        }
        if (mContent != null) {
            int shift = Math.max(0, getWidth() - mBehindOffset);
            if (mShowing == SHOWING_MENU) {
                mContent.setTranslationX(shift);
            } else if (mShowing == SHOWING_SECONDARY_MENU) {
                mContent.setTranslationX(-shift);
            } else {
                mContent.setTranslationX(0);
            }
        }
    }
}
