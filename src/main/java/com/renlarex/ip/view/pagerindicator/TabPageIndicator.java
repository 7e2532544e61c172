package com.renlarex.ip.view.pagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.renlarex.ip.R;

/**
 * Row of tabs above a ViewPager, one TabView per page titled with the adapter's page title,
 * in equal slots with a sliding underline (IndicatorLayout). Tapping a tab shows its page; the
 * underline follows the pager while it scrolls. The indicator is the pager's page-change
 * listener, and passes every event on to the listener given to setOnPageChangeListener.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

	private IndicatorLayout mTabLayout;

	private ViewPager mViewPager;

	private ViewPager.OnPageChangeListener mListener;

	private int mSelectedTabIndex;

	private final OnClickListener mTabClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			TabView tabView = (TabView) view;
			mViewPager.setCurrentItem(tabView.getIndex());
		}
	};

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// The tabs share the indicator's full width.
		setFillViewport(true);
	}

	@Override
	public void setViewPager(ViewPager view) {
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			mViewPager.setOnPageChangeListener(null);
		}
		mViewPager = view;
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	/**
	 * Rebuilds the tabs from the pager's adapter.
	 */
	@Override
	public void notifyDataSetChanged() {
		// IndicatorLayout counts only the tabs added to it, so the tabs go into a new one.
		removeAllViews();
		mTabLayout = new IndicatorLayout(getContext(), 0);
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		PagerAdapter adapter = mViewPager.getAdapter();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			TabView tabView = (TabView) inflater.inflate(R.layout.pager_indicator_tab, mTabLayout, false);
			tabView.setIndex(i);
			tabView.setText(title == null ? "" : title);
			// Unselected colour; IndicatorLayout.setCurrentTab then marks the current tab.
			tabView.setTextColor(Color.DKGRAY);
			tabView.setOnClickListener(mTabClickListener);
			mTabLayout.addTab(tabView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		if (mSelectedTabIndex >= count) {
			mSelectedTabIndex = count - 1;
		}
		if (mSelectedTabIndex < 0) {
			mSelectedTabIndex = 0;
		}
		setCurrentItem(mSelectedTabIndex);
		requestLayout();
	}

	@Override
	public void setCurrentItem(int item) {
		mSelectedTabIndex = item;
		mViewPager.setCurrentItem(item);
		mTabLayout.setCurrentTab(item);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	/**
	 * The tab of the given page, or null when there is no such page.
	 */
	public TabView getTabView(int index) {
		if (mTabLayout == null || index < 0 || index >= mTabLayout.getChildCount()) {
			return null;
		}
		return (TabView) mTabLayout.getChildAt(index);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed && mTabLayout != null) {
			// The tab slots are known only once measured: place the underline under the tab.
			mTabLayout.setCurrentTab(mSelectedTabIndex);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mTabLayout.scroll(position, positionOffset);
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mSelectedTabIndex = position;
		mTabLayout.setCurrentTab(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
