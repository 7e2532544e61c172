/*
 * Shows three lists, one per FavoriteCategory (FavoriteIp, FavoritePerson, Fans), as pages of a
 * ViewPager with a tab indicator. FavoritePagerAdapter builds each page the first time it is
 * instantiated and keeps it in a FavoriteTypeHolder in mFavoriteHolderMap; the holder carries the
 * page's list view, adapter, empty view, paging offset and network listener. Loads go through
 * NetworkManager.requestFavorite with the holder's mCurrentIndex as offset, and a per-category
 * listener appends the rows and ends the refresh or load-more state. Follow and unfollow taps are
 * handled by EventListenerAdapter, which edits the loaded data after the server answers and shifts
 * mCurrentIndex so later pages stay aligned.
 */
package com.renlarex.ip.favorite;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renlarex.ip.R;
import com.renlarex.ip.bean.AuthorBean;
import com.renlarex.ip.bean.FavoritePersonBean;
import com.renlarex.ip.bean.FavoritePersonListBean;
import com.renlarex.ip.bean.FavoriteType;
import com.renlarex.ip.bean.IPBean;
import com.renlarex.ip.network.NetworkListener;
import com.renlarex.ip.network.NetworkManager;
import com.renlarex.ip.util.ResourceGroupManager;
import com.renlarex.ip.util.Utils;
import com.renlarex.ip.view.AppendDataAdapter;
import com.renlarex.ip.view.IPListAdapter;
import com.renlarex.ip.view.PageChangeListenerAdapter;
import com.renlarex.ip.view.RefreshListEmptyView;
import com.renlarex.ip.view.UIManager;
import com.renlarex.ip.view.pagerindicator.TabPageIndicator;
import com.renlarex.ip.view.pulltorefresh.PullToRefreshAndLoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity's own click handling covers only the title bar's back icon; taps inside the lists
 * go to EventListenerAdapter instances.
 */
public class MyFavoriteActivity extends Activity implements View.OnClickListener {

	private ImageView mLeftIcon;
	private TextView mCenterTitle;
	/**
	 * Keyed by the FavoriteType instances held in mFavoriteType, and every lookup passes those
	 * same objects, so a holder is found by the exact key it was stored under.
	 */
	private HashMap<FavoriteType, FavoriteTypeHolder> mFavoriteHolderMap;
	/**
	 * Set only when the user changes page, so it stays null while the first page is still the one
	 * shown.
	 */
	private FavoriteType mCurrentType;
	private LayoutInflater mInflater;
	private List<FavoriteType> mFavoriteType;
	private FavoritePagerAdapter mFavoritePagerAdapter;
	private TabPageIndicator mPageIndicator;
	private ViewPager mFavoriteViewPager;
	/**
	 * Raw state for the FavoritePerson tab: people followed and people recommended, from which
	 * mFavoriteList is rebuilt by updateFavoritePerson.
	 */
	private FavoritePersonListBean mFavoritePersonListBean;
	/**
	 * Display list handed to the FavoritePerson adapter; it is rebuilt in place with clear and
	 * addAll and never reassigned, so the list object given to the adapter stays the one being
	 * updated.
	 */
	private List<FavoritePersonBean> mFavoriteList = new ArrayList<FavoritePersonBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_favorite_view);
		setupView();
	}

	private void setupView() {
		mLeftIcon = (ImageView) findViewById(R.id.left_icon);
		mLeftIcon.setOnClickListener(this);
		mCenterTitle = (TextView) findViewById(R.id.center_title);
		mCenterTitle.setText(getResources().getString(R.string.my_favorite_title));
		/* 数据与关联设置 */
		mFavoriteHolderMap = new HashMap<FavoriteType, MyFavoriteActivity.FavoriteTypeHolder>();
		mInflater = LayoutInflater.from(this);
		mFavoriteType = createTypes();
		mFavoritePersonListBean = new FavoritePersonListBean();
		// Both inner lists start empty rather than null because updateFavoritePerson calls addAll
		// on the followed list, and addAll throws on a null argument before any response has
		// arrived.
		mFavoritePersonListBean.mRecommandList = new ArrayList<FavoritePersonBean>();
		mFavoritePersonListBean.mFavoriteList = new ArrayList<FavoritePersonBean>();
		mFavoritePagerAdapter = new FavoritePagerAdapter();
		mFavoriteViewPager = (ViewPager) findViewById(R.id.favorite_list_pager);
		mFavoriteViewPager.setAdapter(mFavoritePagerAdapter);

		/* pager indicator */
		mPageIndicator = (TabPageIndicator) findViewById(R.id.favorite_type_indicator);
		// The indicator starts at page 0, whose data is requested directly by
		// FavoritePagerAdapter.instantiateItem.
		mPageIndicator.setViewPager(mFavoriteViewPager, 0);
		mPageIndicator.setOnPageChangeListener(new PageChangeListenerAdapter() {
			@Override
			public void onPageSelected(int position) {
				// loadFavoriteIfNeeded sends a request only if this page already has a holder with
				// nothing loaded, so going back to a loaded tab sends nothing.
				mCurrentType = mFavoriteType.get(position);
				loadFavoriteIfNeeded(mCurrentType);
			}
		});
	}

	/**
	 * With recommendations, the result is separator, recommendations, separator, followed people,
	 * built back to front because each insert goes to index 0. Example with r1, r2 recommended and
	 * f1, f2, f3 followed: f1 f2 f3, then sep2 f1 f2 f3, then r1 r2 sep2 f1 f2 f3, then sep1 r1 r2
	 * sep2 f1 f2 f3, seven rows. Without recommendations only the followed people appear, with no
	 * separators.
	 */
	private void updateFavoritePerson() {
		mFavoriteList.clear();
		mFavoriteList.addAll(mFavoritePersonListBean.mFavoriteList);
		if (mFavoritePersonListBean.mRecommandList != null
				&& mFavoritePersonListBean.mRecommandList.size() > 0) {
			// Separator rows are ordinary FavoritePersonBean objects marked TYPE_SEPERATE,
			// carrying the header text as both author name and tag.
			FavoritePersonBean seperate2 = new FavoritePersonBean();
			seperate2.mAuthor = new AuthorBean();
			seperate2.mAuthor.mName = "正在关注";
			seperate2.mAuthor.mTag = "正在关注";
			seperate2.mType = FavoritePersonBean.TYPE_SEPERATE;
			mFavoriteList.add(0, seperate2);
			mFavoriteList.addAll(0, mFavoritePersonListBean.mRecommandList);

			FavoritePersonBean seperate1 = new FavoritePersonBean();
			seperate1.mAuthor = new AuthorBean();
			seperate1.mAuthor.mName = "推荐关注";
			seperate1.mAuthor.mTag = "推荐关注";
			seperate1.mType = FavoritePersonBean.TYPE_SEPERATE;
			mFavoriteList.add(0, seperate1);
		}
	}

	/**
	 * Per-page state. mCurrentIndex counts rows received from the server and is the offset sent
	 * for the next page; while it is 0 the next response replaces the list instead of appending to
	 * it.
	 */
	private static class FavoriteTypeHolder {
		AppendDataAdapter<?> mFavoriteAdapter;
		PullToRefreshAndLoadMoreListView mRefreshList;
		int mCurrentIndex = 0;
		NetworkListener<?> mNetworkListener;
		FavoriteType mFavoriteType;
		RefreshListEmptyView mEmptyView;
	}

	/**
	 * Routes one page's pull-to-refresh and load-more gestures to requests for that page's holder.
	 */
	private class FavoriteLoadListenerAdapter implements
			PullToRefreshAndLoadMoreListView.OnLoadListener {

		private FavoriteTypeHolder mHolder;

		FavoriteLoadListenerAdapter(FavoriteTypeHolder holder) {
			mHolder = holder;
		}

		@Override
		public void onPullToRefresh() {
			// Resetting to 0 lets loadFavoriteIfNeeded pass its nothing-loaded check and makes the
			// load listener clear the old rows when the answer arrives.
			mHolder.mCurrentIndex = 0;
			loadFavoriteIfNeeded(mHolder.mFavoriteType);
		}

		@Override
		public void onLoadMore() {
			// Asks for the next page from the current offset, bypassing the zero check, so the
			// rows are appended after those already shown.
			NetworkManager.getInstance().requestFavorite(
					mHolder.mFavoriteType.mFavoriteCategory,
					mHolder.mCurrentIndex, mHolder.mNetworkListener);
		}
	}

	/**
	 * One instance per tab, holding that tab's FavoriteType, so a single set of handlers branches
	 * on the category both for row taps and for buttons inside rows; button handlers read the
	 * row's bean from the view's tag.
	 */
	private class EventListenerAdapter implements View.OnClickListener,
			android.widget.AdapterView.OnItemClickListener {

		private FavoriteType mType;

		EventListenerAdapter(FavoriteType favoriteType) {
			mType = favoriteType;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (mType.mFavoriteCategory) {
			case FavoriteIp: {
				// 点击进入frm详情
				IPBean bean = (IPBean) parent.getAdapter().getItem(position);
				// The adapter's row id is narrowed to int and passed to
				// ResourceGroupManager.getThemeName, whose result goes to the detail screen with
				// the bean.
				UIManager.getInstance().showIPDetail(bean, ResourceGroupManager.getThemeName((int) id));
			}
				break;
			case FavoritePerson:
			case Fans: {
				FavoritePersonBean bean = (FavoritePersonBean) parent
						.getAdapter().getItem(position);
				UIManager.getInstance().showUserIpList(bean);
			}
				break;
			}
		}

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			switch (mType.mFavoriteCategory) {
			case FavoriteIp: {
				if (viewId == R.id.add_favorite) {
					final IPBean bean = (IPBean) v.getTag();
					// Only unfollowing is handled for works; tapping the button of a work not
					// marked favorite sends no request.
					if (bean.mIsFavorite) {
						NetworkManager.getInstance().removeFavoriteIP(
								bean.mObjectId,
								new NetworkListener<Integer>() {

									@Override
									public void onNetworkReceived(Integer received) {
										// Any non-null answer counts as success here, unlike the
										// person branches, which also require the answer to be 0.
										if (received != null) {
											// Example: with 20 rows loaded, removing one leaves
											// the offset at 19, so the next load-more does not
											// skip the row that moved up on the server.
											FavoriteTypeHolder val = mFavoriteHolderMap.get(mType);
											((IPListAdapter)val.mFavoriteAdapter).remove(bean);
											val.mCurrentIndex--;   // the server's list lost one row
										}
									}

									@Override
									public void onNetworkError(
											VolleyError error) {
										Utils.toast("取消关注失败");
									}
								});
					}
				} else if (viewId == R.id.author_icon) {
					IPBean bean = (IPBean) v.getTag();
					UIManager.getInstance().showAuthorIPlist(bean);
				}
			}
				break;
			case FavoritePerson:
				if (viewId == R.id.add_favorite) {
					final FavoritePersonBean bean = (FavoritePersonBean) v
							.getTag();
					if (bean.mIsFavorite) {
						NetworkManager.getInstance().unfollowUser(
								bean.mAuthor.mObjectId,
								new NetworkListener<Integer>() {

									@Override
									public void onNetworkReceived(Integer received) {
										// Success is an answer of 0; the person leaves the raw
										// followed list, and mFavoriteList is rebuilt before the
										// adapter redraws.
										if (received != null && received == 0) {
											mFavoritePersonListBean.mFavoriteList
													.remove(bean);
											updateFavoritePerson();
											FavoriteTypeHolder val = mFavoriteHolderMap
													.get(mType);
											val.mCurrentIndex--;   // the server's list lost one row
											val.mFavoriteAdapter
													.notifyDataSetChanged();
										}
									}

									@Override
									public void onNetworkError(
											VolleyError error) {
										Utils.toast("取消关注失败：" + error.getLocalizedMessage());
									}
								});
					} else {
						NetworkManager.getInstance().followUser(
								bean.mAuthor.mObjectId,
								new NetworkListener<Integer>() {

									@Override
									public void onNetworkReceived(Integer received) {
										// The followed person moves from the recommendations to
										// the front of the followed list, marked favorite, so the
										// rebuilt list shows them after the second separator. With
										// 10 followed rows loaded the offset becomes 11, so
										// load-more does not repeat the row pushed down.
										if (received != null && received == 0) {
											mFavoritePersonListBean.mRecommandList
													.remove(bean);
											bean.mIsFavorite = true;
											mFavoritePersonListBean.mFavoriteList
													.add(0, bean);
											updateFavoritePerson();
											FavoriteTypeHolder val = mFavoriteHolderMap
													.get(mType);
											val.mCurrentIndex++;   // the server's list gained one at its front
											val.mFavoriteAdapter.notifyDataSetChanged();
										}
									}

									@Override
									public void onNetworkError(
											VolleyError error) {
										Utils.toast("关注失败："+error.getLocalizedMessage());
									}
								});
					}
				}
				break;
			case Fans:
				if (viewId == R.id.add_favorite) {
					final FavoritePersonBean bean = (FavoritePersonBean) v
							.getTag();
					if (bean.mIsFavorite) {
						NetworkManager.getInstance().unfollowUser(
								bean.mAuthor.mObjectId,
								new NetworkListener<Integer>() {

									@Override
									public void onNetworkReceived(Integer received) {
										// Fans rows stay where they are; only the bean's follow
										// flags change, so the offset is left alone and a redraw
										// is enough.
										if (received != null && received == 0) {
											bean.mIsDualFollow = false;
											bean.mIsFavorite = false;
											FavoriteTypeHolder val = mFavoriteHolderMap
													.get(mType);
											val.mFavoriteAdapter.notifyDataSetChanged();
										}
									}

									@Override
									public void onNetworkError(
											VolleyError error) {
										Utils.toast("取消关注失败");
									}
								});
					} else {
						NetworkManager.getInstance().followUser(
								bean.mAuthor.mObjectId,
								new NetworkListener<Integer>() {

									@Override
									public void onNetworkReceived(Integer received) {
										if (received != null && received == 0) {
											bean.mIsDualFollow = true;
											bean.mIsFavorite = true;
											FavoriteTypeHolder val = mFavoriteHolderMap
													.get(mType);
											val.mFavoriteAdapter.notifyDataSetChanged();
										}
									}

									@Override
									public void onNetworkError(
											VolleyError error) {
										Utils.toast("关注失败");
									}
								});
					}
				}
				break;
			}
		}
	}

	/**
	 * Pages follow the order of mFavoriteType; each page's view is the holder's list itself, so
	 * isViewFromObject compares by identity.
	 */
	private class FavoritePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mFavoriteType != null ? mFavoriteType.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object item) {
			return view == item;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mFavoriteType != null && position < mFavoriteType.size() ? mFavoriteType
					.get(position).mTitle : null;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; the holder keeps it with its loaded rows, so the page comes
			// back intact when instantiated again.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			FavoriteType currentType = mFavoriteType.get(position);
			FavoriteTypeHolder favoriteListHolder = mFavoriteHolderMap
					.get(currentType);
			// The holder goes into the map before createNetworkListener runs, because that method
			// looks the holder up by type and would otherwise bind the listener to null.
			if (favoriteListHolder == null) {
				favoriteListHolder = new FavoriteTypeHolder();
				favoriteListHolder.mFavoriteType = currentType;
				mFavoriteHolderMap.put(currentType, favoriteListHolder);

				final PullToRefreshAndLoadMoreListView refreshList = new PullToRefreshAndLoadMoreListView(
						MyFavoriteActivity.this);

				EventListenerAdapter listener = new EventListenerAdapter(
						currentType);
				AppendDataAdapter<?> adapter = createAdapterByType(currentType, listener);
				refreshList.setAdapter(adapter);
				ListView list = refreshList.getRefreshableView();
				list.setSelector(getResources().getDrawable(R.drawable.transparent));
				list.setDivider(null);
				list.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
				list.setOnItemClickListener(listener);
				// Footer shown by the list while a load-more is in progress.
				View footView = mInflater.inflate(R.layout.list_foot_load_more, null);
				refreshList.setLoadMoreView(footView);
				refreshList.setOnLoadListener(new FavoriteLoadListenerAdapter(favoriteListHolder));

				RefreshListEmptyView emptyView = (RefreshListEmptyView) mInflater.inflate(R.layout.refresh_list_empty_view, null);
				emptyView.setOnRetryListener(new RefreshListEmptyView.OnRetryListener() {

					@Override
					public void onRetryClick() {
						// Retry from the empty view puts the list back into its refreshing state.
						refreshList.setRefreshing();
					}
				});
				// ListView shows the empty view only while the adapter has no rows, so the empty
				// or error state appears by itself when a page is empty.
				refreshList.getRefreshableView().setEmptyView(emptyView);
				
				favoriteListHolder.mFavoriteAdapter = adapter;
				favoriteListHolder.mRefreshList = refreshList;
				favoriteListHolder.mEmptyView = emptyView;
				favoriteListHolder.mNetworkListener = createNetworkListener(currentType);

				// Only the first page loads here, because it is shown without a page selection;
				// other pages load from onPageSelected.
				if (position == 0) {
					// 装载数据
					loadFavoriteIfNeeded(currentType);
				}
			}
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			container.addView(favoriteListHolder.mRefreshList, params);
			return favoriteListHolder.mRefreshList;
		}
	}

	/**
	 * Returns null for a null type or an unmatched category. The FavoritePerson adapter is given
	 * mFavoriteList, which other methods rebuild; the FavoriteIp and Fans adapters get their rows
	 * through appendData from their load listeners.
	 */
	private AppendDataAdapter<?> createAdapterByType(FavoriteType favoriteType, EventListenerAdapter listener) {
		if (favoriteType == null) {
			return null;
		}
		AppendDataAdapter<?> adapter = null;
		switch (favoriteType.mFavoriteCategory) {
		case FavoriteIp: {
			IPListAdapter ipAdapter = new IPListAdapter(this);
			adapter  = ipAdapter;
			ipAdapter.setOnClickListener(listener);
		}
		break;
		case FavoritePerson: {
			FavoritePersonListAdapter personAdapter = new FavoritePersonListAdapter(this);
			adapter = personAdapter;
			personAdapter.setData(mFavoriteList);
			personAdapter.setOnClickListener(listener);
		}
			break;
		case Fans: {
			FavoritePersonListAdapter personAdapter = new FavoritePersonListAdapter(this);
			adapter = personAdapter;
			personAdapter.setOnClickListener(listener);
		}
			break;
		}
		return adapter;
	}

	/**
	 * Pairs each category with the listener whose received type matches that tab's rows; it reads
	 * the holder from the map, so it must run after the holder has been stored.
	 */
	private NetworkListener<?> createNetworkListener(FavoriteType type) {
		if (type == null) {
			return null;
		}
		final FavoriteTypeHolder holder = mFavoriteHolderMap.get(type);
		switch (type.mFavoriteCategory) {
		case FavoriteIp:
			return new FavoriteIPLoadListener(holder);
		case FavoritePerson:
			return new FavoritePersonLoadListener(holder);
		case Fans: {
			return new FansLoadListener(holder);
		}
		}
		return null;
	}

	private class FavoriteIPLoadListener implements
			NetworkListener<List<IPBean>> {

		private FavoriteTypeHolder mHolder;

		FavoriteIPLoadListener(FavoriteTypeHolder holder) {
			mHolder = holder;
		}

		/**
		 * On offset 0 the old rows are cleared before the page is appended, and the empty view's
		 * type is set from the row count before this answer. The offset then grows by the page
		 * size, for example from 0 to 20 after a 20-row page.
		 */
		@Override
		public void onNetworkReceived(List<IPBean> received) {
			if (mHolder.mCurrentIndex == 0) {
				if (mHolder.mFavoriteAdapter.getCount() == 0) {
					mHolder.mEmptyView.setEmptyType(RefreshListEmptyView.EmptyType.empty_ip);
					mHolder.mEmptyView.showEmpty();
				}
				mHolder.mFavoriteAdapter.getData().clear();
			}
			mHolder.mCurrentIndex += received.size();
			((IPListAdapter)mHolder.mFavoriteAdapter).appendData(received);
			mHolder.mRefreshList.onRefreshComplete();
			mHolder.mRefreshList.onLoadMoreComplete(true);
		}

		/**
		 * The error view is shown only when no rows exist, so a failed load-more keeps the rows
		 * already shown; the refresh and load-more states end either way.
		 */
		@Override
		public void onNetworkError(VolleyError error) {
			mHolder.mRefreshList.onRefreshComplete();
			mHolder.mRefreshList.onLoadMoreComplete(true);
			if (mHolder.mFavoriteAdapter.getCount() == 0) {
				mHolder.mEmptyView.showError();
			}
			Utils.toast(getResources().getString(R.string.network_error));
		}
	}

	private class FansLoadListener implements
			NetworkListener<List<FavoritePersonBean>> {

		private FavoriteTypeHolder mHolder;

		FansLoadListener(FavoriteTypeHolder holder) {
			mHolder = holder;
		}

		@Override
		public void onNetworkReceived(List<FavoritePersonBean> received) {
			// Same paging rules as the works list, with the fans empty type and an explicit redraw
			// after appending.
			if (mHolder.mCurrentIndex == 0) {
				if (mHolder.mFavoriteAdapter.getCount() == 0) {
					mHolder.mEmptyView.setEmptyType(RefreshListEmptyView.EmptyType.empty_fans);
					mHolder.mEmptyView.showEmpty();
				}
				mHolder.mFavoriteAdapter.getData().clear();
			}
			mHolder.mCurrentIndex += received.size();
			((FavoritePersonListAdapter)mHolder.mFavoriteAdapter).appendData(received);
			mHolder.mFavoriteAdapter.notifyDataSetChanged();
			mHolder.mRefreshList.onRefreshComplete();
			mHolder.mRefreshList.onLoadMoreComplete(true);
		}

		@Override
		public void onNetworkError(VolleyError error) {
			mHolder.mRefreshList.onRefreshComplete();
			mHolder.mRefreshList.onLoadMoreComplete(true);
			Utils.toast(getResources().getString(R.string.network_error));
			if (mHolder.mFavoriteAdapter.getCount() == 0) {
				mHolder.mEmptyView.showError();
			}
		}
	}

	private class FavoritePersonLoadListener implements
			NetworkListener<FavoritePersonListBean> {

		private FavoriteTypeHolder mHolder;

		FavoritePersonLoadListener(FavoriteTypeHolder holder) {
			mHolder = holder;
		}

		/**
		 * A null part of the answer leaves its stored counterpart unchanged. On offset 0 the
		 * received followed list replaces the stored one and the offset becomes its size;
		 * otherwise the rows are appended and the offset grows by their count. Recommendations are
		 * replaced whole, never paged, and then mFavoriteList is rebuilt and redrawn.
		 */
		@Override
		public void onNetworkReceived(FavoritePersonListBean received) {
			if (received.mFavoriteList != null) {
				if (mHolder.mCurrentIndex == 0) {
					if (mHolder.mFavoriteAdapter.getCount() == 0) {
						mHolder.mEmptyView.setEmptyType(RefreshListEmptyView.EmptyType.empty_favorite);
						mHolder.mEmptyView.showEmpty();
					}
					mHolder.mFavoriteAdapter.getData().clear();
					mHolder.mRefreshList.onRefreshComplete();
					mFavoritePersonListBean.mFavoriteList = received.mFavoriteList;
					mHolder.mCurrentIndex = received.mFavoriteList.size();
				} else {
					mHolder.mCurrentIndex += received.mFavoriteList.size();
					mFavoritePersonListBean.mFavoriteList
							.addAll(received.mFavoriteList);
				}
			}
			if (received.mRecommandList != null) {
				mFavoritePersonListBean.mRecommandList = received.mRecommandList;
			}
			updateFavoritePerson();
			mHolder.mFavoriteAdapter
					.notifyDataSetChanged();
			mHolder.mRefreshList.onRefreshComplete();
			mHolder.mRefreshList.onLoadMoreComplete(true);
		}

		@Override
		public void onNetworkError(VolleyError error) {
			mHolder.mRefreshList.onRefreshComplete();
			mHolder.mRefreshList.onLoadMoreComplete(true);
			Utils.toast(getResources().getString(R.string.network_error));
			if (mHolder.mFavoriteAdapter.getCount() == 0) {
				mHolder.mEmptyView.showError();
			}
			Log.e("MyFavoriteActivity", "FavoritePersonLoadListener, onNetworkError: " + error.getLocalizedMessage());
		}
	}

	/**
	 * This order sets tab order and the positions used by instantiateItem and onPageSelected.
	 */
	private List<FavoriteType> createTypes() {
		List<FavoriteType> type = new ArrayList<FavoriteType>();
		type.add(new FavoriteType(FavoriteType.FavoriteCategory.FavoriteIp,
				"我关注的作品"));
		type.add(new FavoriteType(FavoriteType.FavoriteCategory.FavoritePerson,
				"我关注的人"));
		type.add(new FavoriteType(FavoriteType.FavoriteCategory.Fans, "关注我的人"));
		return type;
	}

	/**
	 * Sends a first-page request only when the type's page has been built and has loaded nothing;
	 * a null type or a missing holder returns without a request. Because mCurrentIndex must be 0
	 * to get past the check, the request always asks from offset 0.
	 */
	private void loadFavoriteIfNeeded(FavoriteType favoriteType) {
		if (favoriteType == null) {
			return;
		}
		FavoriteTypeHolder favoriteListHolder = mFavoriteHolderMap
				.get(favoriteType);
		if (favoriteListHolder == null) {
			return;
		}
		if (favoriteListHolder.mCurrentIndex != 0) {
			return;
		}
		NetworkManager.getInstance().requestFavorite(
				favoriteType.mFavoriteCategory,
				favoriteListHolder.mCurrentIndex,
				favoriteListHolder.mNetworkListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_icon:
			finish();
			break;
		}
	}
}
