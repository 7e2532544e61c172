package com.renlarex.ip.view;

import android.support.v4.view.ViewPager;

/**
 * ViewPager.OnPageChangeListener that does nothing; subclasses override only what they need.
 */
public class PageChangeListenerAdapter implements ViewPager.OnPageChangeListener {

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
