/*
 * Fragment that shows search results for one keyword in a pull-to-refresh, load-more list of
 * IPBean rows. The keyword arrives in the arguments bundle set by getInstance, and a first request
 * is sent as soon as the view is built. mCurrentIPIndex counts the TYPE_IP rows received and is
 * sent as the page value for the next load-more; a refresh resets it to 0 and clears the adapter.
 * Every request answers into an IPNetworkListenerAdapter, which appends rows, ends the list's
 * refresh and load-more states and records the refresh time. Row clicks open an IP detail or an ad
 * page; the author icon and favorite buttons inside a row come back through onClick.
 */
package com.renlarex.ip.serach;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.avos.avoscloud.AVUser;
import com.renlarex.ip.AppEngine;
import com.renlarex.ip.R;
import com.renlarex.ip.bean.DataManager;
import com.renlarex.ip.bean.IPBean;
import com.renlarex.ip.network.NetworkListener;
import com.renlarex.ip.network.NetworkManager;
import com.renlarex.ip.offer.SendOfferActivity;
import com.renlarex.ip.util.LogUtil;
import com.renlarex.ip.util.ResourceGroupManager;
import com.renlarex.ip.util.Utils;
import com.renlarex.ip.view.IPListAdapter;
import com.renlarex.ip.view.RefreshListEmptyView;
import com.renlarex.ip.view.UIManager;
import com.renlarex.ip.view.pulltorefresh.PullToRefreshAndLoadMoreListView;

import java.util.List;

public class SearchResultFg extends Fragment implements View.OnClickListener {
	private PullToRefreshAndLoadMoreListView list_search_result;
	private RefreshListEmptyView mEmptyView;
	private IPListAdapter mIPListAdapter;
	private String search_text;
	/**
	 * The keyword goes into the arguments bundle, not a field, so it is still there when the
	 * framework recreates the fragment.
	 */
	public static SearchResultFg getInstance(String search_text){
		SearchResultFg searchResultFg = new SearchResultFg();
		Bundle bundle = new Bundle();
		bundle.putString("search_text", search_text);
		searchResultFg.setArguments(bundle);
		return searchResultFg;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments, search_text stays null and is sent as the keyword that way.
		if(getArguments() != null){
			search_text = getArguments().getString("search_text");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_result_fg, container, false);
		setupView(view);
		requestSearch(search_text, 0);
		return view;
	}

	/**
	 * Number of TYPE_IP rows loaded so far, used as the offset for load-more. A first page of 10
	 * IP rows and 2 ads sets it to 10, so the next load-more sends 10.
	 */
	private int mCurrentIPIndex = 0;
	private void setupView(View view) {
		list_search_result = (PullToRefreshAndLoadMoreListView) view.findViewById(R.id.list_search_result);
		mIPListAdapter = new IPListAdapter(getActivity());
		// Registers this adapter under the IPList slot; the same key also stores the refresh time
		// read in onPullToRefresh.
		DataManager.getInstance().cacheAdapter(DataManager.ListEnum.IPList, mIPListAdapter);
		mIPListAdapter.setOnClickListener(this);
		list_search_result.setAdapter(mIPListAdapter);
		View footView = LayoutInflater.from(getActivity()).inflate(
				R.layout.list_foot_load_more, null);
		list_search_result.setLoadMoreView(footView);
		list_search_result.setOnLoadListener(new IPLoadListenerAdapter());
		mEmptyView = (RefreshListEmptyView) LayoutInflater.from(
				getActivity())
				.inflate(R.layout.refresh_list_empty_view, null);
		mEmptyView.setEmptyType(RefreshListEmptyView.EmptyType.empty_search);
		// Shows loading until the first answer switches it to empty or error.
		mEmptyView.showEmptyLoading();
		mEmptyView.setOnRetryListener(new RefreshListEmptyView.OnRetryListener() {
			@Override
			public void onRetryClick() {
				list_search_result.setRefreshing();
			}
		});
		list_search_result.getRefreshableView().setEmptyView(mEmptyView);

		list_search_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Adapter adapter = parent.getAdapter();
				IPBean ip = (IPBean) adapter.getItem(position);
				// Null rows are logged and skipped, and rows that are neither TYPE_IP nor TYPE_ADV
				// do nothing.
				if (ip == null) {
					Log.e("IPPageView",
							"Found emtpy IPBean at position: "
									+ String.valueOf(position));
				} else if (ip.mType == IPBean.TYPE_IP) {
					// The theme name comes from the row's index among the adapter's children, and
					// the author id is left in the static SendOfferActivity.sUserId.
					int themePosition = mIPListAdapter.indexOfChild(ip);
					UIManager.getInstance().showIPDetail(ip, ResourceGroupManager.getThemeName(themePosition));
					SendOfferActivity.sUserId = ip.mAuthor.mObjectId;
				} else if (ip.mType == IPBean.TYPE_ADV) {
					UIManager.getInstance().showWebViewActivity(ip.mWebviewUrl, ip.mWebviewTitle);
				}
			}
		});
	}


	private class IPLoadListenerAdapter implements PullToRefreshAndLoadMoreListView.OnLoadListener {
		@Override
		public void onPullToRefresh() {
			// The label shows the last time the IPList slot was stamped, only once a stamp exists.
			long timeMillis = DataManager.getInstance().getRefreshTime(DataManager.ListEnum.IPList);
			if(timeMillis > 0) {
				list_search_result.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新于："+Utils.getDateString(timeMillis));
			}
			mCurrentIPIndex = 0;
			requestSearch(search_text, 0);
		}

		@Override
		public void onLoadMore() {
			loadMoreIP(search_text);
		}
	}

	private void requestSearch(String kw,int page){
		mCurrentIPIndex = 0;
		// Clears straight away, so the list empties while the new request is in flight.
		mIPListAdapter.clearData();
		NetworkManager.getInstance().requestSearch(kw,page, new IPNetworkListenerAdapter());
	}
	
	private void loadMoreIP(String kw) {
		NetworkManager.getInstance().requestSearch(kw,mCurrentIPIndex,
				new IPNetworkListenerAdapter());
	}

	private class IPNetworkListenerAdapter implements
			NetworkListener<List<IPBean>> {
		
		/**
		 * Counts only non-null TYPE_IP entries; ad rows do not move the offset.
		 */
		private int getCurrentIpIndex(List<IPBean> received) {
			int totalCount = 0;
			for (IPBean ip : received) {
				if (ip != null) {
					if (ip.mType == IPBean.TYPE_IP) {
						++totalCount;
						LogUtil.e(ip.toString());
					}
				}
			}
			return totalCount;
		}

		@Override
		public void onNetworkReceived(List<IPBean> received) {
			if (received != null) {
				// An index of 0 means a first page, so old rows are cleared again and an empty
				// answer shows the empty view.
				if(mCurrentIPIndex == 0) {
					if(received.isEmpty()) {
						mEmptyView.showEmpty();
					}
					mIPListAdapter.clearData();
				}
				mCurrentIPIndex += getCurrentIpIndex(received);
				mIPListAdapter.appendData(received);
				list_search_result.onRefreshComplete();
				// Both states are ended whatever kind of request answered.
				list_search_result.onLoadMoreComplete(true);
				DataManager.getInstance().setRefreshTime(DataManager.ListEnum.IPList,System.currentTimeMillis());
			}
		}

		@Override
		public void onNetworkError(VolleyError error) {
			list_search_result.onRefreshComplete();
			list_search_result.onLoadMoreComplete(true);
			// Switches the empty view to its error state, whose retry starts the list's refresh.
			mEmptyView.showError();
			Utils.toast("网络连接失败，请检查您的网络");
			Log.d("IPPageView", "onNetworkError: "
					+ error.getLocalizedMessage());
			error.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.author_icon:
			IPBean ip = (IPBean) v.getTag();
			AVUser author = AppEngine.getInstance().getCurrentUser();
			// Your own IPs open your user page; anyone else's, or a row with no author, opens that
			// author's IP list.
			if (author != null &&
					ip.mAuthor != null && ip.mAuthor.mObjectId.equals(author.getObjectId())) {
				UIManager.getInstance().showUserIp(author.getObjectId());
			} else {
				UIManager.getInstance().showAuthorIPlist(ip);
			}
			break;

		case R.id.add_favorite:
			final IPBean ipBean = (IPBean) v.getTag();
			// Toggles the favorite. The answer is the new subscribe count, and the local bean
			// changes only on a non-null answer, after which the list redraws; a null answer gets
			// the same toast as a network error.
			if (ipBean.mIsFavorite) {
				NetworkManager.getInstance().removeFavoriteIP(ipBean.mObjectId,
						new NetworkListener<Integer>() {

							@Override
							public void onNetworkReceived(Integer received) {
								if (received != null) {
									Utils.showToastForFavorite(
											getActivity(), "取消关注", "-1");
									ipBean.mIsFavorite = false;
									ipBean.mSubscribeCount = received;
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
				NetworkManager.getInstance().addFavoriteIP(getActivity(),
						ipBean.mObjectId, new NetworkListener<Integer>() {

							@Override
							public void onNetworkReceived(Integer received) {
								if (received != null) {
									Utils.showToastForFavorite(
											getActivity(), "关注成功", "+1");
									ipBean.mIsFavorite = true;
									ipBean.mSubscribeCount = received;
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
