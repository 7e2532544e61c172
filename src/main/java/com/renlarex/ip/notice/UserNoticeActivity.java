/*
 * Builds a notification screen with one pager page per notice category, three in all, switched by
 * a tab indicator. setupView first builds the NoticeType list, because the pager adapter takes its
 * page count and tab titles from it, then attaches the adapter to the ViewPager and binds the
 * indicator starting at page 0. A page-change listener on the indicator records the selected type
 * in mCurrentType. NoticeTypeHolder groups the per-tab state for one category: its list view,
 * paging offset, empty view, network listener and data adapter.
 */
package com.renlarex.ip.notice;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlarex.ip.R;
import com.renlarex.ip.network.NetworkListener;
import com.renlarex.ip.view.AppendDataAdapter;
import com.renlarex.ip.view.PageChangeListenerAdapter;
import com.renlarex.ip.view.RefreshListEmptyView;
import com.renlarex.ip.view.pagerindicator.TabPageIndicator;
import com.renlarex.ip.view.pulltorefresh.PullToRefreshAndLoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserNoticeActivity extends Activity implements View.OnClickListener{

	private ImageView mLeftIcon;
	private TextView mCenterTitle;
	
	private ListView mNoticeList;
	private LayoutInflater mInflater;
	private HashMap<NoticeType, NoticeTypeHolder> mNoticeHoldMap;
	/**
	 * Set only by the page-change listener, which is registered after the indicator is bound, so
	 * it stays null until a page is selected.
	 */
	private NoticeType mCurrentType;
	
	
	private TabPageIndicator mTabPageIndicator;
	private ViewPager mViewPager;
	private NoticePageAdapter mNoticePageAdapter;
	private List<NoticeType> mNoticeType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_notice);
		setupView();
	}
	
	
	private void setupView(){
		mLeftIcon = (ImageView) findViewById(R.id.left_icon);
		mLeftIcon.setOnClickListener(this);
		mCenterTitle = (TextView) findViewById(R.id.center_title);
		mCenterTitle.setText("通知中心");
		
		mInflater = LayoutInflater.from(this);
		// Must come before the adapter is attached, since getCount and getPageTitle read this
		// list.
		mNoticeType = createType();

		mNoticePageAdapter = new NoticePageAdapter();
		mViewPager = (ViewPager)findViewById(R.id.notice_list_pager);
		mViewPager.setAdapter(mNoticePageAdapter);
		mTabPageIndicator = (TabPageIndicator)findViewById(R.id.notice_type_indicator);
		// Binds the indicator to the pager with the first tab selected.
		mTabPageIndicator.setViewPager(mViewPager,0);
		
		mTabPageIndicator.setOnPageChangeListener(new PageChangeListenerAdapter(){
			@Override
			public void onPageSelected(int position) {
				// Positions index mNoticeType in the same order the tabs are shown.
				mCurrentType = mNoticeType.get(position);
			}
		});
	}
	
	/**
	 * The order added here is the tab order: all notices, friends, deals.
	 */
	private List<NoticeType> createType(){
		List<NoticeType> types = new ArrayList<NoticeType>();
		NoticeType type1 = new NoticeType(NoticeType.NoticeCategory.NoticeFromAll, "全部通知");
		types.add(type1);
		NoticeType type2 = new NoticeType(NoticeType.NoticeCategory.NoticeFromFriends, "好友消息");
		types.add(type2);
		NoticeType type3 = new NoticeType(NoticeType.NoticeCategory.NoticeFromDeals, "交易消息");
		types.add(type3);
		
		return types;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_icon:
			// The back icon behaves like the system back button.
			onBackPressed();
			break;

		default:
			break;
		}
	}
	
	private class NoticePageAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			// Reports zero pages while the type list has not been built.
			return mNoticeType != null ? mNoticeType.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is keyed by its own view, so the key and the view must be the same object.
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Relies on the page key being the view that was added to the container.
			container.removeView((View)object);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// Out-of-range positions get no title instead of throwing.
			return mNoticeType != null && position < mNoticeType.size() ? mNoticeType.get(position).mTitle : null;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			NoticeType type = mNoticeType.get(position);
			NoticeTypeHolder typeHolder = null;
			if(typeHolder == null){
				typeHolder = new NoticeTypeHolder();
			}
			return null;
		}
	}
	
	/**
	 * Per-tab state for one category; mCurrentIndex starts at 0, the offset for that tab's first
	 * page.
	 */
	public static class NoticeTypeHolder{
		NoticeType mNoticeType;
		PullToRefreshAndLoadMoreListView mRefreshList;
		int mCurrentIndex = 0;
		RefreshListEmptyView mEmptyView;
		NetworkListener<?> mNetworkListener ;
		AppendDataAdapter<?> mNoticeAppend;
	}
	
}
