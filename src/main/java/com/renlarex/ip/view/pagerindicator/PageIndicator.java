/*
 * Contract for a pager indicator that listens to ViewPager page changes and can be bound to a
 * pager, refreshed and moved to an item.
 */
package com.renlarex.ip.view.pagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

	void setViewPager(ViewPager view);

	void setViewPager(ViewPager view, int initialPosition);

	void notifyDataSetChanged();

	void setCurrentItem(int item);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
