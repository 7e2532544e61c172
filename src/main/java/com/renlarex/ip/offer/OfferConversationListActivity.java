/*
 * Shows the seller-side offer conversations for one IP in a pull-to-refresh, load-more list, with
 * header counters for total and open offers. setupViews reads the IP id and title from the
 * launching intent, wires up the list and its empty view, and sends the first page request.
 * Pull-to-refresh resets the offset to 0 and reloads, while load-more requests from the current
 * offset. OfferConversationNetworkAdapter handles both responses: at offset 0 it clears the
 * adapter before appending, then advances the offset by the page size and refreshes the counters.
 * A popup opened from the right title icon re-sorts the loaded items by update time or by latest
 * price.
 */
package com.renlarex.ip.offer;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renlarex.ip.R;
import com.renlarex.ip.bean.OfferConversationListBean;
import com.renlarex.ip.bean.OfferType;
import com.renlarex.ip.network.NetworkListener;
import com.renlarex.ip.network.NetworkManager;
import com.renlarex.ip.uiwidget.PopupWindowUtil;
import com.renlarex.ip.view.RefreshListEmptyView;
import com.renlarex.ip.view.UIManager;
import com.renlarex.ip.view.pulltorefresh.PullToRefreshAndLoadMoreListView;

import java.util.Comparator;

public class OfferConversationListActivity
extends Activity
implements View.OnClickListener{
	private LayoutInflater mInflater;
	private AbstractOfferConversationAdapter mOfferConversationListAdapter;
	private PullToRefreshAndLoadMoreListView mConversationIPListView;
	private String mIpTitle;
	private String mIpId;
	/**
	 * Offset for the next page request, equal to the number of items loaded so far; 0 means the
	 * next response replaces the list instead of appending to it.
	 */
	private int mCurrentIPIndex;
	private TextView mCenterTitle;
	private ImageView mLeftIcon;
	private ImageView mRightIcon;
	private TextView mOfferDec1;
	private TextView mOfferDec2;
	private TextView mOfferDec3;
	private TextView mOfferDec4;
	private TextView mOfferDec5;
	/**
	 * Shown in mOfferDec2 and mOfferDec4; both read 0 until a response overwrites them.
	 */
	private int mTotalCount = 0;
	private int mOpenCount = 0;
	private LinearLayout mLayout;
	private LinearLayout mShowAsPrice;
	private ImageView mPriceSelected;
	private ImageView mTimeSelected;
	/**
	 * True when the last chosen sort was by price, and it decides which check mark the popup shows
	 * the next time it opens. It starts false, so the time option is marked before any choice is
	 * made.
	 */
	private boolean mShowPriceDuiGo;
	private LinearLayout mShowAsTime;
	private TextView mTimeSortText;
	private TextView mPriceSortText;
	private PopupWindow mPopupWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offer_conversation_list_view);
		setupViews();		
	}
	
	private void setupViews(){
		// Both values come from the launching intent, and mIpId goes into every list request.
		mIpId = getIntent().getStringExtra("ip_id");
		mIpTitle = getIntent().getStringExtra("ip_title");
		
		mLeftIcon = (ImageView) findViewById(R.id.left_icon);
		mLeftIcon.setOnClickListener(this);
		mCenterTitle = (TextView) findViewById(R.id.center_title);
		mCenterTitle.setText(mIpTitle);
		mRightIcon = (ImageView) findViewById(R.id.right_icon);
		mRightIcon.setVisibility(View.VISIBLE);
		mRightIcon.setOnClickListener(this);
		
		mOfferDec1 = (TextView) findViewById(R.id.tv_offer_dec1);
		mOfferDec1.setText(getResources().getString(R.string.my_offer_dec1));
		mOfferDec2 = (TextView) findViewById(R.id.tv_offer_dec2);
		mOfferDec2.setText(mTotalCount + "");
		mOfferDec3 = (TextView) findViewById(R.id.tv_offer_dec3);
		mOfferDec3.setText(getResources().getString(R.string.my_offer_dec3));
		mOfferDec4 = (TextView) findViewById(R.id.tv_offer_dec4);
		mOfferDec4.setText(mOpenCount + "");
		mOfferDec5 = (TextView) findViewById(R.id.tv_offer_dec5);
		mOfferDec5.setText(getResources().getString(R.string.my_offer_dec5));
		
		mInflater = getLayoutInflater();
		mConversationIPListView = (PullToRefreshAndLoadMoreListView) findViewById(R.id.offer_conversation_ip_list);	
		// Built with the Seller identity, so rows show the sender's name and hide the IP name
		// line.
		mOfferConversationListAdapter = new OfferConversationListAdapter(this, OfferType.OfferIdentity.Seller);
		mConversationIPListView.setAdapter(mOfferConversationListAdapter);
		mConversationIPListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is read through the list's own adapter, which wraps this one and shifts
				// positions by the header view added below.
				OfferConversationListBean bean = (OfferConversationListBean) parent.getAdapter().getItem(position);
				// The header spacer has no item.
				if (bean == null) {
					return;
				}
				// Clearing the flag and notifying the adapter hides the row's update mark before
				// the conversation opens.
				bean.mHasNew = false;
				mOfferConversationListAdapter.notifyDataSetChanged();
				UIManager.getInstance().showOfferConversation(OfferType.OfferIdentity.Seller, bean);
			}	
		});
		
		// The header is a blank spacer half the item spacing tall; integer division drops the
		// remainder, so 17px of spacing gives an 8px header.
		int dividerHeight = getResources().getDimensionPixelSize(R.dimen.ip_item_vertical_space);
		ListView list = mConversationIPListView.getRefreshableView();
		list.setSelector(getResources().getDrawable(R.drawable.transparent));
		list.setDivider(null);
		View header = new View(this);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight / 2);
		header.setLayoutParams(lp);
		list.addHeaderView(header);
		list.setSelector(R.drawable.transparent);
		list.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		
		View footView = mInflater.inflate(R.layout.list_foot_load_more, null);
		mConversationIPListView.setLoadMoreView(footView);
		
		mConversationIPListView.setOnLoadListener(new PullToRefreshAndLoadMoreListView.OnLoadListener() {
			@Override
			public void onPullToRefresh() {
				// Resetting the offset lets loadMessageConversationIfNeeded send its request and
				// makes the response replace the list.
				mCurrentIPIndex = 0;
				loadMessageConversationIfNeeded();
			}
			@Override
			public void onLoadMore() {
				// Asks for the page that starts at the current offset; once the offset is above 0,
				// the response is appended to the loaded items.
				NetworkManager.getInstance().requestOfferConversationList(
						"to", mIpId, mCurrentIPIndex, new OfferConversationNetworkAdapter());
			}

			});		
		// provide empty view
		RefreshListEmptyView emtpyView = (RefreshListEmptyView) mInflater.inflate(R.layout.refresh_list_empty_view, null);
		// Retry puts the list back into its refreshing state.
		emtpyView.setOnRetryListener(new RefreshListEmptyView.OnRetryListener() {

			@Override
			public void onRetryClick() {
				mConversationIPListView.setRefreshing();
			}
		});
		emtpyView.setEmptyType(RefreshListEmptyView.EmptyType.empty_to_conversation);
		mConversationIPListView.getRefreshableView().setEmptyView(emtpyView);
		
		// The offset is still 0 on this first pass, so this call sends the first page request.
		loadMessageConversationIfNeeded();
	}
	
	/**
	 * Sends a request only when the offset is 0, that is for a first or refreshed page; load-more
	 * calls NetworkManager directly.
	 */
	private void loadMessageConversationIfNeeded(){							   
		if (mCurrentIPIndex == 0) {
			NetworkManager.getInstance().requestOfferConversationList(
					"to", mIpId, mCurrentIPIndex, new OfferConversationNetworkAdapter());
		}
	}

	private class OfferConversationNetworkAdapter
	implements NetworkListener<OfferConversationListWrapper<OfferConversationListBean>> {

		@Override
		public void onNetworkReceived(
				OfferConversationListWrapper<OfferConversationListBean> conversationList) {
			// A null wrapper or null list leaves the list, offset and counts unchanged, and only
			// ends the refresh and load-more spinners.
			if (conversationList == null || conversationList.list == null) {
				mConversationIPListView.onRefreshComplete();
				mConversationIPListView.onLoadMoreComplete(true);
				return;
			}
			// Offset 0 marks a first or refreshed page, so the old items are cleared, and an empty
			// page switches the empty view to its empty state.
			if (mCurrentIPIndex == 0) {
				if (conversationList.list.isEmpty()) {
					RefreshListEmptyView emptyView = (RefreshListEmptyView) 
							mConversationIPListView.getRefreshableView().getEmptyView();
					emptyView.showEmpty();
				}
				mOfferConversationListAdapter.clearData();
			}
			
			// The offset grows by the page size: after a refresh, 0 plus a 20-item page gives 20,
			// which is where the next load-more request starts.
			mCurrentIPIndex = mCurrentIPIndex + conversationList.list.size();
			mOfferConversationListAdapter.appendData(conversationList.list);	
			mConversationIPListView.onRefreshComplete();
			mConversationIPListView.onLoadMoreComplete(true);
			// Every response overwrites the counters, so a load-more page also replaces the totals
			// with its own values.
			mTotalCount = conversationList.totalCount;
			mOpenCount = conversationList.openCount;
			mOfferDec2.setText(mTotalCount + "");
			mOfferDec4.setText(mOpenCount + "");	
		}

		@Override
		public void onNetworkError(VolleyError error) {
			// A failure leaves the items and the offset as they were; only the empty view switches
			// to its error state before the spinners stop.
			RefreshListEmptyView emptyView = (RefreshListEmptyView) 
					mConversationIPListView.getRefreshableView().getEmptyView();
			emptyView.showError();
			mConversationIPListView.onRefreshComplete();
			mConversationIPListView.onLoadMoreComplete(true);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_icon:
			finish();
			break;
		case R.id.right_icon:
			showPopupWindow(mRightIcon);
			break;
		case R.id.ll_show_as_time:
			// The choice is stored first so the popup shows the right check mark when reopened;
			// then the popup closes and the items are re-sorted.
			mShowPriceDuiGo = false;
			PopupWindowUtil.closePopupWindow(mPopupWindow);
			mOfferConversationListAdapter.sort(new Comparator<OfferConversationListBean>() {

				@Override
				public int compare(OfferConversationListBean lhs,
						OfferConversationListBean rhs) {
					// Newest update first: if lhs is 200 and rhs is 100, the result is -1, so lhs
					// comes before rhs; equal times compare as 0.
					return lhs.mUpdatedAt > rhs.mUpdatedAt ? -1 : (lhs.mUpdatedAt < rhs.mUpdatedAt ? 1 : 0);
				}
			});
			break;
		case R.id.ll_show_as_price:
			// Mirrors the time case, but it marks price as the current sort.
			mShowPriceDuiGo = true;
			PopupWindowUtil.closePopupWindow(mPopupWindow);
			mOfferConversationListAdapter.sort(new Comparator<OfferConversationListBean>() {

				@Override
				public int compare(OfferConversationListBean lhs,
						OfferConversationListBean rhs) {
					// Highest latest price first: if lhs is 500 and rhs is 300, the result is -1,
					// so lhs is placed earlier; equal prices compare as 0.
					return lhs.mLatestPrice > rhs.mLatestPrice ? -1 : (lhs.mLatestPrice < rhs.mLatestPrice ? 1 : 0);
				}			
			});	
			break;
		default:
			break;
		}		
	}
	
	public void showPopupWindow(View parent) {
		// The popup content is inflated again on every open, so its click listeners and check
		// marks are rebuilt each time from mShowPriceDuiGo.
		mLayout = (LinearLayout) LayoutInflater.from(this).inflate(
						R.layout.popup_offer, null);
		mShowAsTime = (LinearLayout) mLayout.findViewById(R.id.ll_show_as_time);
		mShowAsTime.setOnClickListener(this);
		mShowAsPrice = (LinearLayout) mLayout.findViewById(R.id.ll_show_as_price);
		mShowAsPrice.setOnClickListener(this);
		mTimeSelected = (ImageView) mLayout.findViewById(R.id.iv_time_selected);
		mPriceSelected = (ImageView) mLayout.findViewById(R.id.iv_price_selected);
		// Only one check mark is made visible here; the other keeps whatever visibility the layout
		// gives it.
		if (mShowPriceDuiGo) {
			mPriceSelected.setVisibility(View.VISIBLE);
		} else {
			mTimeSelected.setVisibility(View.VISIBLE);
		}
		mTimeSortText = (TextView) mLayout.findViewById(R.id.tv_share);
		mTimeSortText.setText("时间排序");
		mPriceSortText = (TextView) mLayout.findViewById(R.id.tv_report);
		mPriceSortText.setText("价格排序");
		
		mPopupWindow = new PopupWindow(mLayout,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(null, ""));
		PopupWindowUtil.preparePopupWindow(mPopupWindow, parent);
		// The popup is anchored at the screen's top-right, moved inward by the horizontal item
		// spacing, and placed just under the icon: an icon at screen y 50 with height 48 gives y =
		// 98.
		int[] array = new int[2];
		parent.getLocationOnScreen(array);
		int off_x = getResources().getDimensionPixelOffset(R.dimen.ip_item_horizontal_space);
		int off_y = array[1] + parent.getHeight();

		mPopupWindow.showAtLocation(parent, Gravity.TOP | Gravity.RIGHT, off_x,
				off_y);
	}

}
