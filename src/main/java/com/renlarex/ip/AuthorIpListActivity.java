/*
 * Shows one author's profile and a paged list of their IPs, with a menu for viewing the author's
 * authentication info or reporting them, and controls to follow the author or favorite an IP. On
 * start and on each pull-to-refresh, the author's data is requested first. A parse that gets past
 * the code and data checks goes on to request the IP list from offset 0. Each page reaches
 * onProcessData, which points every item at the one shared authorBean and either replaces the
 * adapter data or appends to it. Two counters carry paging between calls: mCurrentIndex is the
 * offset for load-more, and mIpListSize decides whether a page replaces or appends. Follow results
 * change authorBean.mIsFavorite through modifyFollowState, and the adapter is then redrawn.
 */
package com.renlarex.ip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.android.volley.VolleyError;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.renlarex.ip.authentication.AgencyAuth.AuthenticationAllAgencyActivity;
import com.renlarex.ip.authentication.PersonalAuth.AuthenticationAllPersonalActivity;
import com.renlarex.ip.bean.AuthorBean;
import com.renlarex.ip.bean.IPBean;
import com.renlarex.ip.bean.UserDataBean;
import com.renlarex.ip.network.NetworkListener;
import com.renlarex.ip.network.NetworkManager;
import com.renlarex.ip.uiwidget.PopupWindowUtil;
import com.renlarex.ip.util.NetworkUtil;
import com.renlarex.ip.util.ResourceGroupManager;
import com.renlarex.ip.util.UIUtil;
import com.renlarex.ip.util.Utils;
import com.renlarex.ip.view.RefreshListEmptyView;
import com.renlarex.ip.view.UIManager;
import com.renlarex.ip.view.pulltorefresh.PullToRefreshAndLoadMoreListView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 *
 * 博主IP页
 * 
 */
public class AuthorIpListActivity extends Activity implements View.OnClickListener {


	private String mUserName;
	/**
	 * Number of real IP items loaded so far, leaving out the placeholder row; load-more sends it
	 * as the next offset.
	 */
	private int mCurrentIndex;
	public int mPublicCount;
	public int mDealCount;
	private Boolean mIsFavorite;// 当前用户有没有关注

	private LayoutInflater mInflater;
	private UserCenterListener mUserCenterListener;

	private AuthorIpListAdapter mAuthorIPListAdapter;
	private PullToRefreshAndLoadMoreListView mUserIPList;

	private ImageView mLeftIcon;
	private TextView mCenterTitle;
	private ImageView mRightIcon;
	private LinearLayout mLayout;
	private PopupWindow mPopupWindow;
	private TextView mShare;
	private TextView mReport;

	private CircleImageView mUserIcon;
	private TextView mUserNameTextview;
	private TextView mUserDesc;
	private String mCurrentUserId;
	public String desc;
	/**
	 * Number of adapter entries including the placeholder; zero means the next page replaces the
	 * list instead of appending to it.
	 */
	private int mIpListSize = 0;




	/**
	 * Every loaded IPBean.mAuthor refers to this one object, so filling it in the parser or
	 * changing its follow state shows on every row after notifyDataSetChanged.
	 */
	private AuthorBean authorBean = new AuthorBean();

	/**
	 * Reports the count of real items, without the placeholder added in onProcessData.
	 */
	public int getIPCount() {
		return mCurrentIndex;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_content_view);
		setupViews();
		// Must follow setupViews, because that is where mCurrentUserId is read from the intent.
		requestAuthorUserInfo(mCurrentUserId);
	}

	private void setupViews() {

		mLeftIcon = (ImageView) findViewById(R.id.left_icon);
		mLeftIcon.setOnClickListener(this);

		mCenterTitle = (TextView) findViewById(R.id.center_title);
		mCenterTitle.setText("个人主页");

		mRightIcon = (ImageView) findViewById(R.id.right_icon);
		mRightIcon.setVisibility(View.VISIBLE);
		mRightIcon.setOnClickListener(this);

		mInflater = LayoutInflater.from(this);

		mUserCenterListener = new UserCenterListener();
		// The rest of the screen uses this id for its requests, and for the report and
		// authentication screens.
		mCurrentUserId = getIntent().getStringExtra("user_id");
		mUserName = getIntent().getStringExtra("ip_user_name");
		mIsFavorite = getIntent().getBooleanExtra("is_favorite", false);
		mPublicCount = getIntent().getIntExtra("public_count", 0);
		mDealCount = getIntent().getIntExtra("deal_count", 0);

		// 加载列表
		mUserIPList = (PullToRefreshAndLoadMoreListView) findViewById(R.id.user_ip_list);
		mAuthorIPListAdapter = new AuthorIpListAdapter(this,this);
		mUserIPList.setAdapter(mAuthorIPListAdapter);
		mUserIPList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only rows of the IP view type open details; a tap on any other row does nothing.
				if (parent.getAdapter().getItemViewType(position) == AuthorIpListAdapter.TYPE_IP) {
					IPBean bean = (IPBean) parent.getAdapter().getItem(position);
					if (bean != null) {

						// The item's index within the adapter data chooses the theme name passed
						// to the detail screen.
						int themePosition = mAuthorIPListAdapter.indexOfChild(bean);
						UIManager.getInstance().showIPDetail(bean, ResourceGroupManager.getThemeName(themePosition));

					}
				}
			}
		});

		final int dividerHeight = getResources().getDimensionPixelSize(R.dimen.ip_item_vertical_space);
		ListView list = mUserIPList.getRefreshableView();
		list.setSelector(getResources().getDrawable(R.drawable.transparent));
		list.setDivider(null);

		// 设置header头
		View top = new View(this);
		// The top spacer is half the item spacing; with 24px spacing it adds a 12px gap above the
		// first row.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dividerHeight / 2);
		top.setLayoutParams(lp);
		list.addHeaderView(top);

		list.setSelector(R.drawable.transparent);
		list.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		// 在这里加载底部正在加载的View
		View footView = mInflater.inflate(R.layout.list_foot_load_more, null);
		mUserIPList.setLoadMoreView(footView);

		mUserIPList.setOnLoadListener(new IPLoadListenerAdapter());

		RefreshListEmptyView emptyView = (RefreshListEmptyView)mInflater.inflate(R.layout.refresh_list_empty_view,null);
		// Retry puts the list back into its refreshing state.
		emptyView.setOnRetryListener(new RefreshListEmptyView.OnRetryListener() {
			@Override
			public void onRetryClick() {
				mUserIPList.setRefreshing();
			}
		});
		mUserIPList.getRefreshableView().setEmptyView(emptyView);
	}



	/**
	 * How a page is merged into the list. After a reset (mIpListSize 0), a first page of 10 items
	 * sets mCurrentIndex to 10, inserts a placeholder at 0 and sets mIpListSize to 11. A following
	 * page of 5 makes them 15 and 16 and is appended.
	 */
	private void onProcessData(UserDataBean data) {
		//若是刷新了,并且用户界面没有数据,那么就返回一个空数据给
		//View显示出来
		boolean needAppendEmptyView = false;

		if(data == null) return;

		// Checked before any counter changes, so it is true only for the first page after a reset.
		if(mCurrentIndex == 0 && mIpListSize == 0){
			needAppendEmptyView = true;
		}
		//处理authorInfo
		if(authorBean == null) return;
		if (mIpListSize == 0) {
			mAuthorIPListAdapter.clearData();
			// Taken before the placeholder is inserted, so the paging offset counts only real
			// items.
			mCurrentIndex = data.mIPList.size();
			// 首位占位项，对应作者信息
			IPBean ip = new IPBean();
			// Inserts into the response's own list, so that list must accept additions.
			data.mIPList.add(0, ip);
			for (int i = 0; i < data.mIPList.size(); i++) {
				data.mIPList.get(i).mAuthor = authorBean;
			}
			mIpListSize = data.mIPList.size();
			mAuthorIPListAdapter.setData(data.mIPList);
		} else {
			for (int i = 0; i < data.mIPList.size(); i++) {
				data.mIPList.get(i).mAuthor = authorBean;
			}
			mCurrentIndex += data.mIPList.size();
			mIpListSize += data.mIPList.size();
			mAuthorIPListAdapter.appendData(data.mIPList);
		}
		//没有数据时添加空View
		if(mCurrentIndex ==0 && needAppendEmptyView){
			List<IPBean> listEmptyHolder = new ArrayList<IPBean>();
			listEmptyHolder.add(0, new IPBean());
			mAuthorIPListAdapter.appendData(listEmptyHolder);
		}
		mAuthorIPListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// One handler serves the title-bar icons and the popup items, since showPopupWindow
		// registers this activity on both items.
		switch (v.getId()) {
		case R.id.left_icon:
			// 实现返回
			onBackPressed();
			break;
		case R.id.right_icon:
			showPopupWindow(mRightIcon);
			break;
		case R.id.tv_share:
			PopupWindowUtil.closePopupWindow(mPopupWindow);
			if (NetworkUtil.isNetworkAvailable(this)) {
				// 展示用户的认证信息
				getUserType();
			} else {
				Utils.toast("网络连接失败，请检查网络设置");
			}
			break;
		case R.id.tv_report:
			// Without a logged-in user, login is started and the popup stays open.
			AVUser currentUser = AppEngine.getInstance().getCurrentUser();
			// 判断用户是否登陆
			if (currentUser == null) {
				UIManager.getInstance().doLogin();
			} else {
				PopupWindowUtil.closePopupWindow(mPopupWindow);

				Intent intent = new Intent(this, ReportUserActivity.class);
				intent.putExtra("report_ip_id", mCurrentUserId);
				startActivity(intent);
			}
			break;
		}

	}

	/**
	 * Each call inflates a new layout and popup, replacing the references held in mLayout, mShare,
	 * mReport and mPopupWindow.
	 */
	public void showPopupWindow(View view) {

		// 一个自定义的布局，作为显示的内容
		mLayout = (LinearLayout) LayoutInflater.from(AuthorIpListActivity.this).inflate(R.layout.ip_details_page_share, null);

		mShare = (TextView) mLayout.findViewById(R.id.tv_share);
		UIUtil.setTextViewDrawable(this, R.drawable.auth, mShare, "认证信息");
		mShare.setOnClickListener(this);

		mReport = (TextView) mLayout.findViewById(R.id.tv_report);
		UIUtil.setTextViewDrawable(this, R.drawable.report, mReport, "举报");
		mReport.setOnClickListener(this);

		mPopupWindow = new PopupWindow(mLayout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// 设置背景
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(null, ""));

		PopupWindowUtil.preparePopupWindow(mPopupWindow, view);
		int loc[] = new int[2];
		view.getLocationOnScreen(loc);
		int right = this.getResources().getDimensionPixelOffset(R.dimen.ip_item_horizontal_space);
		// The popup's top edge sits just under the anchor; an anchor at screen y 50 and 48px tall
		// gives a top of 98, inset from the right by the horizontal item spacing.
		int top = loc[1] + view.getHeight();
		mPopupWindow.showAtLocation(view, Gravity.RIGHT | Gravity.TOP, right, top);
	}

	/**
	 * Looks up the author's user record in the background; the callback then opens the
	 * authentication screen that matches its type.
	 */
	private void getUserType() {
		AVQuery<AVUser> query = AVUser.getQuery();
		query.whereEqualTo("objectId", mCurrentUserId); // 查找指定user
		query.findInBackground(new FindCallback<AVUser>() {

			@Override
			public void done(List<AVUser> list, AVException error) {
				if (error == null) {
					if (list.size() > 0) {
						// Type 1 opens personal authentication and type 2 opens agency
						// authentication; any other type, no type, or no matching user, does nothing.
						int type = list.get(0).getInt("type");
						// 若是个人,跳转至个人认证界面
						if (type == 1) {
							Intent intentPersonal = new Intent(AuthorIpListActivity.this, AuthenticationAllPersonalActivity.class);
							intentPersonal.putExtra("report_ip_id", mCurrentUserId);
							startActivity(intentPersonal);
						} else if (type == 2) { // 若为机构
							Intent intentAgency = new Intent(AuthorIpListActivity.this, AuthenticationAllAgencyActivity.class);
							intentAgency.putExtra("report_ip_id", mCurrentUserId);
							startActivity(intentAgency);
						}
					}

				} else {
					// A failed query shows the error text in a long toast and prints its stack
					// trace.
					Toast.makeText(AuthorIpListActivity.this, "error = " + error, Toast.LENGTH_LONG).show();

					error.printStackTrace();
				}
			}

		});
	}

	//-----------------------内部监听类------------------------------
	private class IPLoadListenerAdapter implements PullToRefreshAndLoadMoreListView.OnLoadListener {

		@Override
		public void onPullToRefresh() {
			// 刷新时重置分页位置
			mCurrentIndex = 0;
			mIpListSize = 0;
			requestAuthorUserInfo(mCurrentUserId);
		}

		@Override
		public void onLoadMore() {
			// Requests the next page from the count of real items already loaded.
			NetworkManager.getInstance().requestOtherUserIPList(mCurrentUserId, mCurrentIndex, mUserCenterListener);
		}
	}

	//----------------------数据处理---------------------------

	private void requestAuthorUserInfo(String authorId) {
		NetworkManager.getInstance().requestOtherUserData(authorId, new NetworkListener<JSONObject>() {
			@Override
			public void onNetworkReceived(JSONObject received) {
				if (received != null) {
					// The org.json response is turned into a fastjson object by re-parsing its
					// string form.
					parserAuthorUserInfoData(JSON.parseObject(received.toString()));
				}
			}
			@Override
			public void onNetworkError(VolleyError error) {
				Utils.toast("网络连接失败，请检查网络设置");
				Log.e("AuthorIpListActivity","网络错误： " + error.getLocalizedMessage());
				onAuthorDataFailed();
			}

		});
	}

	private void parserAuthorUserInfoData(com.alibaba.fastjson.JSONObject object){
		try {
			// getIntValue gives 0 for an absent key, so a reply with no code counts as success.
			int code = object.getIntValue("code");
			// A nonzero code or missing data returns here without requesting the IP list, ending
			// the list's indicators with its error view.
			if(code != 0){
				Utils.toast("网络连接失败，请检查网络设置");
				onAuthorDataFailed();
				return;
			}
			com.alibaba.fastjson.JSONObject data = object.getJSONObject("data");
			if(data == null){
				Utils.toast("网络连接失败，请检查网络设置");
				onAuthorDataFailed();
				return;
			} else {
				com.alibaba.fastjson.JSONObject authData = data.getJSONObject("authData");
				// Type 2 takes the company from authData and every other type takes desc; with no
				// authData the tag stays empty.
				int type = data.getIntValue("type");
				String tag= "";
				if(authData!=null){
					if(type==2){
						tag = authData.getString("company");
					} else{
						tag = authData.getString("desc");
					}
				}
				authorBean.mObjectId = data.getString("objectId");
				authorBean.mName = data.getString("username");
				authorBean.mTag = tag;
				// followState holds one of the values 0 to 3 that addFavoritePerson and
				// modifyFollowState handle.
				authorBean.mIsFavorite = data.getIntValue("followState");
				authorBean.mPublishCount = data.getIntValue("publishCount");
				authorBean.mDealCount = data.getIntValue("dealCount");
			}
		} catch (JSONException e) {
			// A parse error is only logged; authorBean keeps whatever fields were set before it,
			// and the IP list is still requested below.
			Log.e("AuthorIpListActivity", "parserAuthorUserInfoData(), parse JSON error");
		}
		// Always starts at offset 0, because this point is reached only after a new author
		// request.
		NetworkManager.getInstance().requestOtherUserIPList(mCurrentUserId, 0, mUserCenterListener);

	}

	/** Shows the list's error view (its retry refreshes) and ends both indicators. */
	private void onAuthorDataFailed() {
		// The cast relies on setupViews having set a RefreshListEmptyView as the list's empty
		// view.
		RefreshListEmptyView emptyView = (RefreshListEmptyView) mUserIPList.getRefreshableView().getEmptyView();
		if (emptyView != null) emptyView.showError();
		mUserIPList.onRefreshComplete();
		mUserIPList.onLoadMoreComplete(true);
	}

	private class UserCenterListener implements NetworkListener<UserDataBean> {
		@Override
		public void onNetworkReceived(UserDataBean received) {
			// The refresh and load-more indicators end even when the response is null and no data
			// is processed.
			if(received != null) {
				onProcessData(received);
			}
			mUserIPList.onRefreshComplete();
			mUserIPList.onLoadMoreComplete(true);
		}

		@Override
		public void onNetworkError(VolleyError error) {
			//加载空界面
			UserDataBean bean =  new UserDataBean();
			bean.mIPList = new ArrayList<IPBean>();
			onProcessData(bean);
			mUserIPList.onRefreshComplete();
			mUserIPList.onLoadMoreComplete(true);
		}
	}

	/**
	 * Same network check and lookup as the popup's authentication item, but with no popup to
	 * close.
	 */
	public void showAuthorAuthData(){
		if (NetworkUtil.isNetworkAvailable(this)) {
			// 展示用户的认证信息
			getUserType();
		} else {
			Utils.toast("网络连接失败，请检查网络设置");
		}
	}

	/**
	 * Chooses remove or add from the bean's current flag. A non-null reply is the new subscriber
	 * count, stored along with the flipped flag; a null reply or an error leaves the bean as it
	 * was.
	 */
	public void getFavorite(final IPBean bean) {
		if (bean.mIsFavorite) {
			NetworkManager.getInstance().removeFavoriteIP(bean.mObjectId, new NetworkListener<Integer>() {

				@Override
				public void onNetworkReceived(Integer received) {
					if (received != null) {
						Utils.showToastForFavorite(AuthorIpListActivity.this, "取消关注", "-1");
						bean.mIsFavorite = false;
						bean.mSubscribeCount = received;
						mAuthorIPListAdapter.notifyDataSetChanged();
					}
				}
				@Override
				public void onNetworkError(VolleyError error) {
					Utils.toast("网络错误：" + error.getLocalizedMessage());
				}
			});
		} else {
			NetworkManager.getInstance().addFavoriteIP(this, bean.mObjectId, new NetworkListener<Integer>() {

				@Override
				public void onNetworkReceived(Integer received) {
					if (received != null) {
						Utils.showToastForFavorite(AuthorIpListActivity.this, "关注成功", "+1");
						bean.mIsFavorite = true;
						bean.mSubscribeCount = received;
						mAuthorIPListAdapter.notifyDataSetChanged();
					}
				}
				@Override
				public void onNetworkError(VolleyError error) {
					Utils.toast("网络错误：" + error.getLocalizedMessage());
				}
			});
		}
	}

	/**
	 * States 0 and 2 lead to follow, 1 and 3 lead to unfollow, and any other value does nothing.
	 */
	public void addFavoritePerson(final String objectId, int isFavorite) {
		switch (isFavorite) {
			case 0:
			case 2:
				followPerson(objectId);
				break;
			case 1:
			case 3:
				// 点击事件进入取消关注用户
				unfollowPerson(objectId);
				break;
		}
	}

	/**
	 * Moves the author's state only within its pair: 0 and 1, or 2 and 3. For example, 2 with a
	 * follow becomes 3, and 3 with an unfollow becomes 2. A request that matches the current
	 * state, such as a follow at 1, or any value outside 0 to 3, leaves it unchanged; the adapter
	 * is redrawn either way.
	 */
	private void modifyFollowState(boolean isFollow) {
		int state = authorBean.mIsFavorite;
		if (state == 0) {
			if (isFollow) {
				authorBean.mIsFavorite = 1;
			}
		} else if (state == 1) {
			if (!isFollow) {
				authorBean.mIsFavorite = 0;
			}
		} else if (state == 2) {
			if (isFollow) {
				authorBean.mIsFavorite = 3;
			}
		} else if (state == 3) {
			if (!isFollow) {
				authorBean.mIsFavorite = 2;
			}
		}
		mAuthorIPListAdapter.notifyDataSetChanged();
	}

	public void followPerson(String objectId) {
		NetworkManager.getInstance().followUser(objectId, new NetworkListener<Integer>() {
				@Override
				public void onNetworkReceived(Integer result) {
					// Only a result of 0 changes the state. A result of 104002 is reported as
					// already followed and leaves the state as it is.
					if (result != null && result == 0) {
						Utils.toast("关注成功");
						modifyFollowState(true);
				    } else if (result != null && result == 104002) {
						Utils.toast("已经关注");
					} else {
						Utils.toast("关注失败");
					}
				}

				@Override
				public void onNetworkError(VolleyError error) {
					Utils.toast("关注失败：" + error.getLocalizedMessage());
				}
			});
	}

	public void unfollowPerson(String objectId) {
		NetworkManager.getInstance().unfollowUser(objectId, new NetworkListener<Integer>() {
				@Override
				public void onNetworkReceived(Integer result) {
					// Only a result of 0 changes the state. A result of 104006 is reported as
					// already unfollowed, and any other result is shown as a failure.
					if (result != null && result == 0) {
						Utils.toast("取消关注成功");
						modifyFollowState(false);
					} else if (result != null && result == 104006) {
						Utils.toast("已经取消关注");
					} else {
						Utils.toast("取消关注失败");
					}
				}

				@Override
				public void onNetworkError(VolleyError error) {
					Utils.toast("取消关注失败：" + error.getLocalizedMessage());
				}
			});
	}
}
