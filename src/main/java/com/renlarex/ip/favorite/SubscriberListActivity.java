/*
 * Shows a paged list of the people subscribed to the item whose id arrives as the "ip_id" intent
 * extra, and lets the user follow or unfollow each one. onCreate reads the id, then setupViews
 * wires the pull-to-refresh list, its adapter, a spacer header, a load-more footer and an empty
 * view, and sends the first request. Every page response goes to one shared
 * SubscriberLoadListener, which uses mCurrentIndex as the offset: at zero it replaces the rows,
 * otherwise it appends, then it advances by the number returned. Follow-button clicks reach
 * onClick with the row's bean in the view tag, and modifyFavorite picks follow or unfollow from
 * the bean's current flag.
 */
package com.renlarex.ip.favorite;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renlarex.ip.R;
import com.renlarex.ip.bean.FavoritePersonBean;
import com.renlarex.ip.network.NetworkListener;
import com.renlarex.ip.network.NetworkManager;
import com.renlarex.ip.util.Utils;
import com.renlarex.ip.view.RefreshListEmptyView;
import com.renlarex.ip.view.UIManager;
import com.renlarex.ip.view.pulltorefresh.PullToRefreshAndLoadMoreListView;

import java.util.List;

public class SubscriberListActivity extends Activity implements View.OnClickListener{

	private LayoutInflater mInflater;
	/**
	 * Item id sent with every subscriber request.
	 */
	private String mIpId;
	private FavoritePersonListAdapter mSubscriberListAdapter;
	private PullToRefreshAndLoadMoreListView mSubscriberListView;
	private SubscriberLoadListener mSubscriberLoadListener;
	/**
	 * Number of people loaded so far, used as the offset of the next request; 0 means the next
	 * response replaces the list instead of extending it.
	 */
	private int mCurrentIndex;
	
	private ImageView mLeftIcon;
	private ImageView mRightIcon;
	private TextView mCenterTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscriber_list_view);
		mIpId = getIntent().getStringExtra("ip_id");
		setupViews();
	}
	
	private void setupViews(){
		mLeftIcon = (ImageView) findViewById(R.id.left_icon);
		mLeftIcon.setOnClickListener(this);
		mCenterTitle = (TextView) findViewById(R.id.center_title);
		mCenterTitle.setText("关注此作品的人");
		mRightIcon = (ImageView) findViewById(R.id.right_icon);
		mRightIcon.setVisibility(View.GONE);
		
		
		mInflater = getLayoutInflater();
		mSubscriberLoadListener = new SubscriberLoadListener();
		mSubscriberListView = (PullToRefreshAndLoadMoreListView) findViewById(R.id.favorite_list);
		mSubscriberListAdapter = new FavoritePersonListAdapter(SubscriberListActivity.this);
		mSubscriberListAdapter.setOnClickListener(this);
		mSubscriberListView.setAdapter(mSubscriberListAdapter);
		mSubscriberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Using the parent's adapter rather than mSubscriberListAdapter keeps positions
				// correct, because the ListView wraps the adapter to account for the header view
				// added below.
				FavoritePersonBean personBean = (FavoritePersonBean) parent.getAdapter().getItem(position);
				UIManager.getInstance().showUserIpList(personBean);
			}
		});
		
		
		//初始化分隔线
		int space = getResources().getDimensionPixelSize(R.dimen.ip_item_vertical_space);
		ListView listView = mSubscriberListView.getRefreshableView();
		listView.setSelector(getResources().getDrawable(R.drawable.transparent));
		// Dividers are removed; spacing comes from item layout and the blank header instead.
		listView.setDivider(null);
		
		View topDiv = new View(this);
		// The header is half the item spacing, e.g. a 20px dimension gives a 10px strip above the
		// first row.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, space/2);
		topDiv.setLayoutParams(params);
		listView.addHeaderView(topDiv);
		
		
		listView.setSelector(R.drawable.transparent);
		listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		
		
		View loadMoreView = mInflater.inflate(R.layout.list_foot_load_more,null);
		// Footer shown by the list while a load-more request is pending.
		mSubscriberListView.setLoadMoreView(loadMoreView);
		mSubscriberListView.setOnLoadListener(new PullToRefreshAndLoadMoreListView.OnLoadListener() {
			
			@Override
			public void onPullToRefresh() {
				// Resetting the offset lets loadFavoriteIfNeeded pass its check and makes the
				// response clear the old rows.
				mCurrentIndex = 0;
				loadFavoriteIfNeeded();
			}
			
			@Override
			public void onLoadMore() {
				// Unlike refresh this is unconditional, asking for the page that starts after the
				// rows already loaded.
				NetworkManager.getInstance().requestSubscriber(mIpId, mCurrentIndex, mSubscriberLoadListener);
			}
		});
		
		
		RefreshListEmptyView emptyView = (RefreshListEmptyView) mInflater.inflate(
				R.layout.refresh_list_empty_view, null);
		emptyView.setOnRetryListener(new RefreshListEmptyView.OnRetryListener() {
			
			@Override
			public void onRetryClick() {
				// Retry does not request directly; it puts the list into its refreshing state.
				mSubscriberListView.setRefreshing();
			}
		});
		emptyView.setEmptyType(RefreshListEmptyView.EmptyType.empty_subscriber);;
		// Attached to the inner ListView, so it appears whenever the adapter has no rows.
		mSubscriberListView.getRefreshableView().setEmptyView(emptyView);
		
		// mCurrentIndex is still 0 here, so this sends the first page request.
		loadFavoriteIfNeeded();
	}
	
	/**
	 * Requests only when the offset is 0, meaning first load or right after a pull-to-refresh
	 * reset.
	 */
	private void loadFavoriteIfNeeded(){
		//只有在第一次加载的时候去请求网络
		if(mCurrentIndex == 0 ){
			NetworkManager.getInstance().requestSubscriber(mIpId, mCurrentIndex, mSubscriberLoadListener);
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_icon:
			finish();
			break;
		case R.id.add_favorite:{
			// The clicked view's tag is expected to hold the row's bean.
			FavoritePersonBean bean = (FavoritePersonBean) v.getTag();
			modifyFavorite(bean);			
		}break;
		default:
			break;
		}
	}
	
	private void modifyFavorite(FavoritePersonBean bean){
		// Both requests need the author's object id, so clicks without a bean or author are
		// ignored.
		if(bean == null || bean.mAuthor == null){
			return;
		}
		if(bean.mIsFavorite){
			unfollowPerson(bean);
		}else{
			followPerson(bean);
		}
	}
	
	private void followPerson(final FavoritePersonBean bean){

		NetworkManager.getInstance().followUser(bean.mAuthor.mObjectId, new NetworkListener<Integer>() {
			@Override
			public void onNetworkReceived(Integer result) {
				// Result code 0 is success; a null result counts as failure. The bean is changed
				// in place and the adapter redrawn so the button reflects the new state.
				if(result != null && result == 0){
					Utils.toast("关注成功");
					bean.mIsFavorite = true;
					mSubscriberListAdapter.notifyDataSetChanged();
				}else if(result != null && result == 104002){//已经关注
					Utils.toast("已经关注");
					bean.mIsFavorite = true;
					mSubscriberListAdapter.notifyDataSetChanged();
				}else{
					Utils.toast("关注失败");
				}
			}

			@Override
			public void onNetworkError(VolleyError error) {
				// Failure leaves mIsFavorite unchanged, so the user can tap again.
				Utils.toast("关注失败："+error.getLocalizedMessage());
			}
		});
	}
	
	private void unfollowPerson(final FavoritePersonBean bean){

		NetworkManager.getInstance().unfollowUser(bean.mAuthor.mObjectId, new NetworkListener<Integer>() {
			@Override
			public void onNetworkReceived(Integer result) {
				if(result != null && result == 0){
					Utils.toast("取消关注成功");
					bean.mIsFavorite = false;
					mSubscriberListAdapter.notifyDataSetChanged();
				}else if(result != null && result == 104006){//已经取消关注
					Utils.toast("已经取消关注");
					bean.mIsFavorite = false;
					mSubscriberListAdapter.notifyDataSetChanged();
				}else{
					Utils.toast("取消关注失败");
				}
			}

			@Override
			public void onNetworkError(VolleyError error) {
				Utils.toast("取消关注失败："+error.getLocalizedMessage());
			}
		});
	}
	
	/**
	 * Shared by the first load, pull-to-refresh and load-more, so it tells them apart only by
	 * mCurrentIndex.
	 */
	private class SubscriberLoadListener implements NetworkListener<List<FavoritePersonBean>>{

		@Override
		public void onNetworkReceived(List<FavoritePersonBean> result) {
			if(result != null){
				// Offset 0 means this is a fresh first page: old rows are cleared, and an empty
				// result switches the empty view to its empty state.
				if(mCurrentIndex == 0){
					if(result.isEmpty()){
						RefreshListEmptyView emptyView = (RefreshListEmptyView) mSubscriberListView.getRefreshableView().getEmptyView();
						if(emptyView != null){
							emptyView.showEmpty();
						}
					}
					mSubscriberListAdapter.getData().clear();
				}
				// E.g. offset 20 with 10 people returned becomes 30, and the next load-more asks
				// from 30; an empty later page leaves the offset unchanged.
				mCurrentIndex += result.size();
				mSubscriberListAdapter.appendData(result);
				mSubscriberListAdapter.notifyDataSetChanged();
				
				
				// Both indicators are stopped whichever request produced the response.
				mSubscriberListView.onRefreshComplete();
				mSubscriberListView.onLoadMoreComplete(true);
			}
		}

		@Override
		public void onNetworkError(VolleyError error) {
			// Rows and offset stay as they were, so a later load-more retries the same offset.
			mSubscriberListView.onRefreshComplete();
			mSubscriberListView.onLoadMoreComplete(true);
			Utils.toast("网络连接失败，请检查网络设置");
			Log.e("SubscriberListActivity", "SubscriberLoadListener, onNetworkError: "+error.getLocalizedMessage());
		}
		
	}
	
	
}
