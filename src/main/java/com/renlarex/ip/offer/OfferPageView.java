/*
 * Shows offers in two swipeable tabs, received offers for the seller side and sent offers for the
 * buyer side, each a pull-to-refresh list that pages through conversations fetched from the
 * network. The pager adapter builds one holder per tab on first use and keeps it in a map, so the
 * list, its adapter, its empty view and its paging offset survive when the pager removes the page
 * view. Loads start from page creation, tab selection, pull, retry or load-more. Results come back
 * through a network listener that appends rows, advances the offset and refreshes the tab's update
 * marker.
 */
package com.renlarex.ip.offer;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.renlarex.ip.R;
import com.renlarex.ip.bean.OfferConversationListBean;
import com.renlarex.ip.bean.OfferType;
import com.renlarex.ip.bean.OfferType.OfferIdentity;
import com.renlarex.ip.network.NetworkListener;
import com.renlarex.ip.network.NetworkManager;
import com.renlarex.ip.view.PageChangeListenerAdapter;
import com.renlarex.ip.view.RefreshListEmptyView;
import com.renlarex.ip.view.RefreshListEmptyView.EmptyType;
import com.renlarex.ip.view.UIManager;
import com.renlarex.ip.view.pagerindicator.TabPageIndicator;
import com.renlarex.ip.view.pagerindicator.TabView;
import com.renlarex.ip.view.pulltorefresh.PullToRefreshAndLoadMoreListView;
import com.renlarex.ip.view.pulltorefresh.PullToRefreshAndLoadMoreListView.OnLoadListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OfferPageView extends LinearLayout implements OnItemClickListener {
	private OfferConversationListPagerAdapter mOfferConversationPagerAdapter;
	private TabPageIndicator mPageIndicator;
	private ViewPager mOfferConversationViewPager;
	private List<OfferType> mOfferPageTypes;
	private LayoutInflater mInflater;
	/**
	 * Holders are created on first instantiation and never removed, so a page rebuilt after being
	 * destroyed reuses its list and does not reload.
	 */
	private HashMap<OfferType, OfferConversationListHolder> mOfferHolderMap;

	public OfferPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		// This runs after the child views exist, which the findViewById calls below need. The map
		// and type list are built before the adapter is attached, since the adapter's count and
		// page creation read them.
		mInflater = LayoutInflater.from(getContext());
		mOfferHolderMap = new HashMap<OfferType, OfferConversationListHolder>();
		mOfferPageTypes = createTypes();
		mOfferConversationPagerAdapter = new OfferConversationListPagerAdapter();

		mOfferConversationViewPager = (ViewPager) findViewById(R.id.message_list_pager);
		mOfferConversationViewPager.setAdapter(mOfferConversationPagerAdapter);

		mPageIndicator = (TabPageIndicator) findViewById(R.id.message_list_type_indicator);
		// The pager starts on position 0, the received-offer tab, and that first page loads from
		// instantiateItem rather than from the page-change callback.
		mPageIndicator.setViewPager(mOfferConversationViewPager, 0);
		mPageIndicator.setOnPageChangeListener(new PageChangeListenerAdapter() {
			public void onPageSelected(int position) {
				// Selecting a tab that already has data does nothing, because the load only fires
				// while that tab's offset is still zero.
				loadMessageConversationIfNeeded(mOfferPageTypes.get(position));
			}
		});
	}

	private List<OfferType> createTypes() {
		List<OfferType> types = new ArrayList<OfferType>();
		types.add(new OfferType(R.string.received_offer,
				OfferIdentity.Seller));
		types.add(new OfferType(R.string.sended_offer,
				OfferIdentity.Buyer));
		return types;
	}

	/**
	 * Sets the tab's update marker if any loaded item still has its new flag, stopping the scan at
	 * the first one found. Returns without change when the holder's type is not in the tab list or
	 * the indicator has no tab view for it.
	 */
	private void checkUpdate(OfferConversationListHolder holder) {
		boolean hasUpdate = false;
		OfferConversationListBean bean;
		for (int i = 0; i < holder.mConversationAdapter.getCount(); i++) {
			bean = holder.mConversationAdapter.getItem(i);
			if (bean.mHasNew) {
				hasUpdate = true;
				break;
			}
		}
		int index = mOfferPageTypes.indexOf(holder.mOfferType);
		if (index < 0 || index > mPageIndicator.getChildCount())
			return;
		TabView tabView = mPageIndicator.getTabView(index);
		if (tabView == null) {
			return;
		}
		tabView.setUpdateFlag(hasUpdate);
	}

	/**
	 * Seller tabs get an IP-based list adapter and buyer tabs a conversation adapter for the buyer
	 * identity; any other identity yields null.
	 */
	private AbstractOfferConversationAdapter createAdapterByType(
			OfferType type) {
		AbstractOfferConversationAdapter adapter = null;
		switch (type.mType) {
		case Seller:
			adapter = new OfferConversationIPListAdapter(getContext());
			break;
		case Buyer:
			adapter = new OfferConversationListAdapter(getContext(),
					OfferIdentity.Buyer);
			break;
		}
		return adapter;
	}

	/**
	 * Requests the first page only, at offset zero, and only while no first-page request is
	 * outstanding; either network callback clears the loading flag. The holder must already be in
	 * the map.
	 */
	private void loadMessageConversationIfNeeded(OfferType type) {
		if (type == null)
			return;
		OfferConversationListHolder holder = mOfferHolderMap.get(type);
		if (holder.mCurrentIPIndex == 0 && !holder.mLoading) {
			holder.mLoading = true;
			holder.mEmptyView.showEmptyLoading();
			NetworkManager.getInstance().requestOfferConversationList(
					type.mType.getOp(), holder.mCurrentIPIndex,
					new OfferConversationNetworkAdapter(holder));
		}
	}

	/**
	 * Per-tab state shared by the pager adapter, the load listener and the network listener.
	 */
	private static class OfferConversationListHolder {
		AbstractOfferConversationAdapter mConversationAdapter;
		OfferType mOfferType;
		/**
		 * Offset of the next item to request, equal to the rows loaded so far; zero also marks
		 * that the first page is still needed.
		 */
		int mCurrentIPIndex = 0;
		/**
		 * Set while the first page is requested, so a second request for it does not go out.
		 */
		boolean mLoading;
		PullToRefreshAndLoadMoreListView mRefreshList;
		RefreshListEmptyView mEmptyView;
	}

	private class OfferConversationListPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mOfferPageTypes != null ? mOfferPageTypes.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object item) {
			return view == item;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mOfferPageTypes != null
					&& position < mOfferPageTypes.size() ? mOfferPageTypes
					.get(position).mTitle : null;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only the view is detached; its holder stays in the map.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// For a type seen before, the block below is skipped and the stored list view is added
			// back as is.
			OfferType currentType = mOfferPageTypes.get(position);
			OfferConversationListHolder offerConversationListHolder = mOfferHolderMap
					.get(currentType);
			if (offerConversationListHolder == null) {
				offerConversationListHolder = new OfferConversationListHolder();
				offerConversationListHolder.mOfferType = currentType;
				mOfferHolderMap.put(currentType, offerConversationListHolder);
				final PullToRefreshAndLoadMoreListView refreshList = new PullToRefreshAndLoadMoreListView(
						getContext());
				final AbstractOfferConversationAdapter adapter = createAdapterByType(currentType);
				refreshList.setAdapter(adapter);
				ListView listView = refreshList.getRefreshableView();
				listView.setSelector(getResources().getDrawable(
						R.drawable.transparent));
				listView.setDivider(null);
				listView.setSelector(R.drawable.transparent);
				listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
				// Row clicks go to the outer view, which finds the tab from the pager's current
				// item.
				listView.setOnItemClickListener(OfferPageView.this);

				View footView = mInflater.inflate(
						R.layout.list_foot_load_more, null);
				refreshList.setLoadMoreView(footView);
				// Pull and load-more events on this list page through this tab's holder.
				refreshList
						.setOnLoadListener(new OfferConversationLoadListenerAdapter(
								offerConversationListHolder));
				final RefreshListEmptyView emptyView = (RefreshListEmptyView) mInflater
						.inflate(R.layout.refresh_list_empty_view, null);
				
				// Retry puts the list into its refreshing state instead of calling the network
				// directly.
				emptyView
						.setOnRetryListener(new RefreshListEmptyView.OnRetryListener() {
							@Override
							public void onRetryClick() {
								refreshList.setRefreshing();
							}
						});
				if(currentType.mType == OfferIdentity.Buyer){
					emptyView.setEmptyType(EmptyType.empty_fr_conversation);
				}else if(currentType.mType == OfferIdentity.Seller){
					emptyView.setEmptyType(EmptyType.empty_to_conversation);
				}
				// The list view shows this view whenever its adapter is empty, so it serves the
				// loading, empty and error states.
				refreshList.getRefreshableView().setEmptyView(emptyView);

				offerConversationListHolder.mConversationAdapter = adapter;
				offerConversationListHolder.mRefreshList = refreshList;
				offerConversationListHolder.mEmptyView = emptyView;
				// The first-page load starts once every holder field the callbacks use has been
				// set.
				loadMessageConversationIfNeeded(currentType);
			}
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			container.addView(offerConversationListHolder.mRefreshList, params);
			return offerConversationListHolder.mRefreshList;
		}
	}

	private class OfferConversationLoadListenerAdapter implements
			OnLoadListener {
		private OfferConversationListHolder mHolder;

		OfferConversationLoadListenerAdapter(OfferConversationListHolder holder) {
			mHolder = holder;
		}

		public void onPullToRefresh() {
			// Resetting the offset makes the next response clear old rows before appending; if a
			// first-page request is still running, no new request goes out.
			mHolder.mCurrentIPIndex = 0;
			loadMessageConversationIfNeeded(mHolder.mOfferType);
		}

		public void onLoadMore() {
			// Requests from the current offset, e.g. after 20 rows the next request starts at 20;
			// this path neither checks nor sets the loading flag.
			NetworkManager.getInstance().requestOfferConversationList(
					mHolder.mOfferType.mType.getOp(),
					mHolder.mCurrentIPIndex,
					new OfferConversationNetworkAdapter(mHolder));
		}
	}


	private class OfferConversationNetworkAdapter implements
			NetworkListener<OfferConversationListWrapper<OfferConversationListBean>> {
		private OfferConversationListHolder mHolder;

		OfferConversationNetworkAdapter(OfferConversationListHolder holder) {
			mHolder = holder;
		}

		@Override
		public void onNetworkReceived(
				OfferConversationListWrapper<OfferConversationListBean> conversationList) {
			mHolder.mLoading = false;
			// Offset zero marks a first-page response: old rows are cleared, and a missing or
			// empty list shows the empty state.
			if (mHolder.mCurrentIPIndex == 0) {
				if (conversationList == null || conversationList.list == null
						|| conversationList.list.isEmpty()) {
					mHolder.mEmptyView.showEmpty();
				}
				mHolder.mConversationAdapter.clearData();
			}
			if (conversationList != null && conversationList.list != null) {
				// The offset grows by the rows received, e.g. 0 plus 15 gives 15, then a load-more
				// of 10 gives 25.
				mHolder.mCurrentIPIndex += conversationList.list.size();
				mHolder.mConversationAdapter.appendData(conversationList.list);
			}
			// Both the refresh and load-more indicators are closed, whichever request this
			// answered.
			mHolder.mRefreshList.onRefreshComplete();
			mHolder.mRefreshList.onLoadMoreComplete(true);
			checkUpdate(mHolder);
		}

		@Override
		public void onNetworkError(VolleyError error) {
			mHolder.mLoading = false;
			// Offset and loaded rows stay as they were; the error state is visible only while the
			// adapter is empty.
			mHolder.mEmptyView.showError();
			mHolder.mRefreshList.onRefreshComplete();
			mHolder.mRefreshList.onLoadMoreComplete(true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position,
			long id) {
		// The clicked list belongs to the page currently shown, so its tab comes from the pager's
		// current item.
		int index = mOfferConversationViewPager.getCurrentItem();
		OfferType currentType = mOfferPageTypes.get(index);
		OfferConversationListBean bean = (OfferConversationListBean) adapter
				.getAdapter().getItem(position);
		// Buyer rows open that single conversation; seller rows open the conversation list for the
		// row's IP object.
		switch(currentType.mType){
		case Buyer:
			bean.mHasNew = false;
			UIManager.getInstance()
			.showOfferConversation(currentType.mType, bean);
			break;
		case Seller:
			bean.mHasNew = false;
			UIManager.getInstance().showOfferConversationList(bean.mConversationIP.mObjectId,
					bean.mConversationIP.mTitle);
			break;
		}
		OfferConversationListHolder holder = mOfferHolderMap
				.get(currentType);
		// Once the new flag is cleared, the tab marker is recomputed and the rows are redrawn.
		if (holder != null) {
			checkUpdate(mOfferHolderMap.get(currentType));
			holder.mConversationAdapter.notifyDataSetChanged();
		}
	}

}
