/*
 * Shows a pull-to-refresh, load-more list of IP entries and ad entries for one selected category,
 * and handles taps on items, author icons and favorite buttons. Selecting a category or pulling
 * down requests from offset zero, while reaching the list end requests from mCurrentIPIndex, the
 * count of IP entries received so far. Each request gets an IPNetworkListenerAdapter bound to the
 * category it was made for. That listener drops replies for a category that is no longer current,
 * filters repeated ads, advances the offset and appends the rest to the adapter. The empty view
 * starts in a loading state and switches to empty or error from those replies.
 */
package com.renlarex.ip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.avos.avoscloud.AVUser;
import com.renlarex.ip.AppEngine;
import com.renlarex.ip.R;
import com.renlarex.ip.bean.CategoryBean;
import com.renlarex.ip.bean.DataManager;
import com.renlarex.ip.bean.IPBean;
import com.renlarex.ip.network.NetworkListener;
import com.renlarex.ip.network.NetworkManager;
import com.renlarex.ip.offer.SendOfferActivity;
import com.renlarex.ip.util.ResourceGroupManager;
import com.renlarex.ip.util.Utils;
import com.renlarex.ip.view.pulltorefresh.PullToRefreshAndLoadMoreListView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class IPPageView extends LinearLayout implements View.OnClickListener {

	private static final String TAG = "IPPageView";

	private PullToRefreshAndLoadMoreListView mIPList;
	private IPListAdapter mIPListAdapter;
	private RefreshListEmptyView mEmptyView;
	private CategoryBean mCurrentCategory;
	private LayoutInflater mInflater;
	/**
	 * Paging offset sent with the next request. It counts only TYPE_IP entries, so ads never move
	 * it, and a value of 0 means the next reply is treated as a first page.
	 */
	private int mCurrentIPIndex;
	private Context mContext;
	/**
	 * Keys of ads already placed in the current list (title + photo URL + webview URL), ordered by
	 * String.compareTo. The set is cleared whenever a first page arrives, so duplicate checks
	 * restart for each fresh list.
	 */
	private Set<String> mAdvSets = new TreeSet<String>(new Comparator<String>() {
		@Override
		public int compare(String cslhs, String csrhs) {
			return cslhs.compareTo(csrhs);
		}
	});

	public IPPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Removes in place every entry that addAdvIPBean rejects. Rejected items are collected first
	 * because removing from beans while iterating over it would throw
	 * ConcurrentModificationException.
	 */
	private void filter(List<IPBean> beans) {
		List<IPBean> removable = new ArrayList<IPBean>();
		for (IPBean bean : beans) {
			if (!addAdvIPBean(bean)) {
				removable.add(bean);
			}
		}
		beans.removeAll(removable);
	}

	/**
	 * Returns true to keep an entry. Nulls and IP entries always pass; an ad passes only if its
	 * device type is not iOS and its key is new, and the key is recorded then. Example: two ads
	 * with the same title, photo and URL, in one page or in successive pages, keep only the first.
	 */
	private boolean addAdvIPBean(IPBean bean) {
		boolean add = false;
		if (bean == null || bean.mType == IPBean.TYPE_IP) {
			add = true;
		} else {
			if (bean.mDevType != IPBean.DEVICE_TYPE_IOS) {
				String ads = bean.mWebviewTitle + bean.mPhotoUrl
						+ bean.mWebviewUrl;
				if (!mAdvSets.contains(ads)) {
					mAdvSets.add(ads);
					add = true;
				}
			}
		}
		return add;
	}

	private void clearAdvSets() {
		mAdvSets.clear();
	}

	/**
	 * Runs after the XML children exist, so findViewById can find the list. It then builds the
	 * adapter, item clicks, header spacer, load-more footer and empty view in that order.
	 */
	@Override
	protected void onFinishInflate() {
		mInflater = LayoutInflater.from(getContext());
		mIPList = (PullToRefreshAndLoadMoreListView) findViewById(R.id.ip_list);
		mIPListAdapter = new IPListAdapter(getContext());
		DataManager.getInstance().cacheAdapter(DataManager.ListEnum.IPList,
				mIPListAdapter);
		mIPListAdapter.setOnClickListener(this);
		/** 为listview添加adapter **/
		mIPList.setAdapter(mIPListAdapter);
		/** 为ip listview 添加点击监听事件 **/
		mIPList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is looked up through the clicked view's adapter, matching the position
				// it reports. A null item is only logged.
				IPBean bean = (IPBean) parent.getAdapter().getItem(position);
				if (bean == null) {
					Log.e(TAG, "Found emtpy IPBean at position: "
							+ String.valueOf(position));
				} else if (bean.mType == IPBean.TYPE_IP) {
					int findex = mIPListAdapter.indexOfChild(bean);
					// The entry's index in mIPListAdapter picks the theme name passed to the
					// detail screen.
					UIManager.getInstance().showIPDetail(bean,ResourceGroupManager.getThemeName(findex));
					/**将IP的主人的ID值赋给需要发送offer页面**/
					SendOfferActivity.sUserId=bean.mAuthor.mObjectId;
				} else if (bean.mType == IPBean.TYPE_ADV) {
					UIManager.getInstance().showWebViewActivity(
							bean.mWebviewUrl, bean.mWebviewTitle);
				}
			}
		});

		// The header spacer is half of ip_item_vertical_space tall, rounded down by integer
		// division; for example, 17 px gives an 8 px blank row above the first item.
		int categorySpacing = getResources().getDimensionPixelSize(
				R.dimen.ip_item_vertical_space);
		ListView lv = mIPList.getRefreshableView();
		/** 设置listview 动画背景为透明，分割符为null  **/
		lv.setSelector(getResources().getDrawable(R.drawable.transparent));
		lv.setDivider(null);
		/** 添加顶部空视图 **/
		View space = new View(getContext());
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				categorySpacing / 2);
		space.setLayoutParams(params);
		lv.addHeaderView(space);
		/** 将listview选择微件的背景设置为透明 **/
		lv.setSelector(R.drawable.transparent);
		lv.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);

		/** 获取加载微件控件**/
		View loadMoreView = mInflater.inflate(R.layout.list_foot_load_more,
				null);
		// The footer is shown while more items load, and the load listener maps pull-down and
		// reaching the end to the two request paths.
		mIPList.setLoadMoreView(loadMoreView);
		mIPList.setOnLoadListener(new IPLoadListenerAdapter());

		mEmptyView = (RefreshListEmptyView) mInflater.inflate(
				R.layout.refresh_list_empty_view, null);
		// The category type makes showEmpty fill in the category hints. The view stays in its
		// loading state until the first reply or error.
		mEmptyView.setEmptyType(RefreshListEmptyView.EmptyType.empty_category);
		mEmptyView.showEmptyLoading();
		mEmptyView.setOnRetryListener(new RefreshListEmptyView.OnRetryListener() {
			@Override
			public void onRetryClick() {
				// A tap on the error panel puts the list back into its refreshing state.
				mIPList.setRefreshing();
			}
		});
		// Attached to the inner ListView, which shows it only while the adapter has no items.
		mIPList.getRefreshableView().setEmptyView(mEmptyView);
	}

	/**
	 * Ignores null and the already-current category, compared with equals. Otherwise it moves the
	 * selected flag from the old category to the new one and reloads from the first page.
	 */
	public void setCurrentCategory(CategoryBean category) {
		if (category != null && !category.equals(mCurrentCategory)) {
			if (mCurrentCategory != null) {
				mCurrentCategory.mSelected = false;
			}
			mCurrentCategory = category;
			/** 设置当前分类点击状态 **/
			mCurrentCategory.mSelected = true;
			refreshCurrentCategory();
		}
	}

	/**
	 * Resets the offset and clears the shown items before requesting, so the reply is handled as a
	 * first page.
	 */
	public void refreshCurrentCategory() {
		mCurrentIPIndex = 0;
		mIPListAdapter.clearData();
		NetworkManager.getInstance().requestIPList(mCurrentCategory, 0,
				new IPNetworkListenerAdapter(mCurrentCategory));
	}

	/**
	 * Continues from the offset reached so far for the current category.
	 */
	private void loadMoreIP() {
		NetworkManager.getInstance().requestIPList(mCurrentCategory,
				mCurrentIPIndex, new IPNetworkListenerAdapter(mCurrentCategory));
	}

	/**
	 * Listener for one request, holding the category it was made for so that late replies can be
	 * matched against the current one.
	 */
	private class IPNetworkListenerAdapter implements
			NetworkListener<List<IPBean>> {
		private CategoryBean mCategory;

		IPNetworkListenerAdapter(CategoryBean category) {
			mCategory = category;
		}

		/**
		 * Counts the non-null IP entries in a page, which is the amount the paging offset advances
		 * by; for example, 10 items with 3 ads gives 7.
		 */
		private int getCurrentIpIndex(List<IPBean> beans) {
			int index = 0;
			for (IPBean bean : beans) {
				if (bean != null && bean.mType == IPBean.TYPE_IP) {
					index++;
				}
			}
			return index;
		}

		@Override
		public void onNetworkReceived(List<IPBean> beans) {
			// Null replies, and replies for a category that is no longer current, are ignored
			// entirely.
			if ((beans != null) && (mCategory.equals(mCurrentCategory))) {
				// An offset of 0 marks a first page. Old items and ad keys are cleared, and an
				// empty page switches the empty view to its empty hints.
				if (mCurrentIPIndex == 0) {
					if (beans.isEmpty()) {
						mEmptyView.showEmpty();
					}
					mIPListAdapter.clearData();
					clearAdvSets();
				}
				/** 过滤广告 */
				filter(beans);
				// Filtering only removes ads, so counting after it gives the same offset as
				// counting before.
				mCurrentIPIndex += getCurrentIpIndex(beans);
				mIPListAdapter.appendData(beans);
				// Ends both the pull-down and load-more indicators, whichever one started the
				// request, and records this time for the last-updated label.
				mIPList.onRefreshComplete();
				mIPList.onLoadMoreComplete(true);
				DataManager.getInstance().setRefreshTime(DataManager.ListEnum.IPList,
						System.currentTimeMillis());
			}
		}

		@Override
		public void onNetworkError(VolleyError error) {
			// A failure stops both indicators and switches the empty view to its error panel,
			// which is visible only while the list has no items. It also shows a network-failure
			// toast.
			mIPList.onRefreshComplete();
			mIPList.onLoadMoreComplete(true);
			mEmptyView.showError();
			Utils.toast("网络连接失败，请检查您的网络");
			Log.d(TAG, "onNetworkError: " + error.getLocalizedMessage());
			error.printStackTrace();
		}
	}

	private class IPLoadListenerAdapter implements PullToRefreshAndLoadMoreListView.OnLoadListener {

		/**
		 * 下拉刷新触发事件
		 */
		@Override
		public void onPullToRefresh() {
			// The last-updated time is shown only once a successful reply has stored one, that is,
			// when the time is above 0.
			long refreshTime = DataManager.getInstance().getRefreshTime(
					DataManager.ListEnum.IPList);
			if (refreshTime > 0) {
				mIPList.getLoadingLayoutProxy().setLastUpdatedLabel(
						"最后更新于：" + Utils.getDateString(refreshTime));
			}

			/** 从头开始读取数据 **/
			mCurrentIPIndex = 0;
			// The offset resets to 0 without clearing the adapter, so the current items stay
			// visible until the reply replaces them.
			NetworkManager.getInstance().requestIPList(mCurrentCategory,
					mCurrentIPIndex,
					new IPNetworkListenerAdapter(mCurrentCategory));
		}

		/**
		 * 加载更多触发事件
		 */
		@Override
		public void onLoadMore() {
			loadMoreIP();
		}

	}

	@Override
	public void onClick(View v) {

		// Both buttons carry their IPBean in the view tag.
		switch (v.getId()) {
		case R.id.author_icon:
			IPBean bean = (IPBean) v.getTag();
			AVUser user = AppEngine.getInstance().getCurrentUser();
			// Opens the author's list unless a user is signed in and is the author. In that case
			// the user's own IP page opens.
			if (user == null || bean.mAuthor == null
					|| !bean.mAuthor.mObjectId.equals(user.getObjectId())) {
				UIManager.getInstance().showAuthorIPlist(bean);
			} else {
				UIManager.getInstance().showUserIp(user.getObjectId());
			}
			break;
		case R.id.add_favorite:
			/**
			 * 获取IP Bean
			 */
			final IPBean ipbean = (IPBean) v.getTag();
			/**
			 * 如果IP已经被关注，再次点击时会取消对此IP的关注
			 */
			if (ipbean.mIsFavorite) {
				// Tapping an entry already in favorites removes it. On success, the flag and the
				// count returned by the server update the bean and the list redraws; a null count
				// is handled like a network failure.
				NetworkManager.getInstance().removeFavoriteIP(
						ipbean.mObjectId, new NetworkListener<Integer>() {

							@Override
							public void onNetworkReceived(Integer value) {
								if(value != null) {
									Utils.showToastForFavorite(
											mContext, "取消关注",
											"-1");
									ipbean.mIsFavorite = false;
									ipbean.mSubscribeCount = value;
									mIPListAdapter.notifyDataSetChanged();
								} else {
									Utils.toast("网络连接失败，请检查您的网络");
								}
							}

							@Override
							public void onNetworkError(VolleyError error) {
								Utils.toast("网络连接失败，请检查您的网络");
							}
						});
			} else {
				/**
				 * 添加关注
				 */
				NetworkManager.getInstance().addFavoriteIP(
						mContext,
						ipbean.mObjectId,
						new NetworkListener<Integer>() {

							// Adding mirrors removal: the flag becomes true and the returned count
							// replaces mSubscribeCount.
							@Override
							public void onNetworkReceived(Integer value) {
								if(value != null) {
									Utils.showToastForFavorite(
											mContext, "关注成功","+1");
									ipbean.mIsFavorite = true;
									ipbean.mSubscribeCount = value;
									mIPListAdapter.notifyDataSetChanged();
								} else {
									Utils.toast("网络连接失败，请检查您的网络");
								}
							}

							@Override
							public void onNetworkError(VolleyError error) {
								Utils.toast("网络连接失败，请检查您的网络");
							}
						});
			}
			break;
		}
	}
}
