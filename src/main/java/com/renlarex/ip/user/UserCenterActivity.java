/*
 * Shows one author's profile as a single pull-to-refresh list: the first row is the author header
 * and the other rows are that author's IP items, loaded page by page. Loading runs as a chain:
 * setupViews calls getOtherAuthData, parserInitAuthData fills the shared authorBean and requests
 * the first page, and UserCenterListener hands each page to onProcessData, which attaches
 * authorBean to the page's items and either replaces or appends the adapter's data. Two counters
 * hold the paging state: mCurrentIndex counts real items and is the next request's offset, and
 * mIpListSize counts adapter data, where zero marks a first page. Pull-to-refresh resets both
 * counters and restarts the chain. UserCenterListAdapter draws three row types from that data and
 * sends badge taps back to the activity's authentication helpers, which read the signed-in user's
 * state.
 */
package com.renlarex.ip.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.android.volley.VolleyError;
import com.avos.avoscloud.AVUser;
import com.renlarex.ip.AppConstants;
import com.renlarex.ip.AppEngine;
import com.renlarex.ip.R;
import com.renlarex.ip.authentication.AuthHelpActivity;
import com.renlarex.ip.bean.AuthorBean;
import com.renlarex.ip.bean.IPBean;
import com.renlarex.ip.bean.UserDataBean;
import com.renlarex.ip.network.NetworkListener;
import com.renlarex.ip.network.NetworkManager;
import com.renlarex.ip.uiwidget.dialog.YLW_Dialog;
import com.renlarex.ip.util.ApiCompatibilityUtils;
import com.renlarex.ip.util.GetUserIcon;
import com.renlarex.ip.util.ResourceGroup;
import com.renlarex.ip.util.ResourceGroupManager;
import com.renlarex.ip.util.StringUtil;
import com.renlarex.ip.util.Utils;
import com.renlarex.ip.view.AppendDataAdapter;
import com.renlarex.ip.view.RefreshListEmptyView;
import com.renlarex.ip.view.UIManager;
import com.renlarex.ip.view.pulltorefresh.PullToRefreshAndLoadMoreListView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The author id comes from the "author_id" extra. Whether it matches the signed-in user decides
 * the title, the upload button and the empty-state text.
 */
public class UserCenterActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "UserCenterActivity";
    /**
     * Author object id from the launching intent, used for the profile request, every IP page
     * request and the owner comparison in onCreate.
     */
    private String mCurrentUserId;
    private ImageView mLeftIcon;
    /**
     * Count of real IP items loaded so far, not counting the header placeholder or the empty-state
     * row. It is sent as the offset of the next page request and read by the adapter through
     * getIPCount. Example: pages of 3 and then 2 items leave it at 5.
     */
    private int mCurrentIndex = 0;
    /**
     * Count of items handed to the adapter as data, including the header placeholder. Zero means
     * the next result is treated as a first page and replaces the list; refresh resets it to zero.
     */
    public int mIpListSize =0;
    private TextView mCenterTitle;
    private TextView mUpoladIp;
    private UserCenterListener mUserCenterListener;
    private PullToRefreshAndLoadMoreListView mUserIPList;
    private UserCenterListAdapter mUserIPListAdapter;
    private LayoutInflater mInflater;
    /**
     * One instance shared by every loaded item, placeholder included, so the header row and each
     * IP row read the same author fields. parserInitAuthData overwrites its fields in place on
     * every refresh.
     */
    private AuthorBean authorBean = new AuthorBean();
    /**
     * True only when a user is signed in and the intent's id equals that user's object id; false
     * otherwise.
     */
    private boolean mIsCurrentUser = false;
    /**
     * Held while shown so a repeated showMyDialog call reuses it; cleared after any click inside
     * it.
     */
    private YLW_Dialog mDialog;
    /**
     * Returns the real item count, not the adapter size. The adapter uses it to tell whether row 1
     * is the empty-state row.
     */
    public int getIPCount() {
        return mCurrentIndex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id must be read before setupViews, because setupViews starts the profile request
        // with it and its title and button depend on mIsCurrentUser.
        Intent intent = getIntent();
        mCurrentUserId = intent.getStringExtra("author_id");

        AVUser currentUser = AppEngine.getInstance().getCurrentUser();
        if (currentUser != null) {
           // mCurrentUserId must be non-null here, since equals is called on it.
           mIsCurrentUser = (mCurrentUserId.equals(currentUser.getObjectId()));
        }
        setContentView(R.layout.user_center_content_view);
        setupViews();
    }

    /**
     * Builds the title bar and the list, wires item clicks, the spacer header, the load-more
     * footer, the load listener and the empty view, then fires the profile request that starts the
     * load chain.
     */
    private void setupViews() {
        mLeftIcon = (ImageView) findViewById(R.id.left_icon);
        mLeftIcon.setOnClickListener(UserCenterActivity.this);
        mCenterTitle = (TextView) findViewById(R.id.center_title);
        mCenterTitle.setText(mIsCurrentUser ? "我的作品" : "个人主页");
        mUpoladIp = (TextView) findViewById(R.id.right_jump_icon);
        // Only the owner sees the upload entry. For others it is GONE and takes no space.
        if (mIsCurrentUser) {
            mUpoladIp.setVisibility(View.VISIBLE);
            mUpoladIp.setText("+上传作品");
            mUpoladIp.setOnClickListener(UserCenterActivity.this);
        } else {
            mUpoladIp.setVisibility(View.GONE);
        }
        mInflater = LayoutInflater.from(this);
        mUserCenterListener = new UserCenterListener();
        mUserIPList = (PullToRefreshAndLoadMoreListView) findViewById(R.id.user_ip_list);
        // The activity is passed twice: as the Context for the base adapter and as the target of
        // badge callbacks and getIPCount.
        mUserIPListAdapter = new UserCenterListAdapter(this, this);
        mUserIPList.setAdapter(mUserIPListAdapter);
        mUserIPList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // parent.getAdapter() is the list's own adapter, which accounts for the header
                // views added to the ListView, so the raw position is looked up there rather than
                // on mUserIPListAdapter. Only IP rows open a detail; header and empty rows do
                // nothing.
                if (parent.getAdapter().getItemViewType(position) == UserCenterListAdapter.TYPE_IP) {
                    IPBean recommendIP = (IPBean)parent.getAdapter().getItem(position);
                    if (recommendIP != null) {
                        // The item's index in the adapter data is passed to getThemeName to pick
                        // the detail screen's theme.
                        int themePosition = mUserIPListAdapter.indexOfChild(recommendIP);

                        UIManager.getInstance().showIPDetail(recommendIP, ResourceGroupManager.getThemeName(themePosition));
                    }
                }
            }
        });

        // spacer header above the first item
        int mVerticalSpaceSingle = UserCenterActivity.this.getResources().getDimensionPixelSize(R.dimen.ip_item_vertical_space);
        ListView listView = mUserIPList.getRefreshableView();

        listView.setSelector(UserCenterActivity.this.getResources().getDrawable(R.drawable.transparent));
        listView.setDivider(null);
        View emptyView = new View(this);
        // The spacer is half the per-item vertical spacing. For example, a 20px dimen gives a 10px
        // header.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, mVerticalSpaceSingle / 2);
        emptyView.setLayoutParams(layoutParams);
        listView.addHeaderView(emptyView);
        listView.setSelector(R.drawable.transparent);
        listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);

        View listFootLoadMore = mInflater.inflate(R.layout.list_foot_load_more, null);
        mUserIPList.setLoadMoreView(listFootLoadMore);
        // Pull-to-refresh maps to a full reload starting with the profile, and load-more maps to
        // the next page from mCurrentIndex.
        mUserIPList.setOnLoadListener(new IPLoadListenerAdapter());

        // This view shows only while the adapter has no items, which means before the first page.
        // Once onProcessData inserts the placeholder the adapter is not empty again, because
        // clearData is followed by setData in the same call.
        RefreshListEmptyView refreshListEmptyView = (RefreshListEmptyView) mInflater.inflate(R.layout.refresh_list_empty_view, null);
        refreshListEmptyView.setOnRetryListener(new RefreshListEmptyView.OnRetryListener() {
            @Override
            public void onRetryClick() {
                mUserIPList.setRefreshing();
            }
        });
        mUserIPList.getRefreshableView().setEmptyView(refreshListEmptyView);
        // Starts the chain: the profile first, then the first IP page from inside
        // parserInitAuthData.
        getOtherAuthData(mCurrentUserId);
    }

    /**
     * Merges one page of IP items into the adapter. A first page (mIpListSize 0) clears the
     * adapter, puts a blank item at index 0 for the header row and stores the page; later pages
     * are appended. Example: a first page of 3 gives mCurrentIndex 3, mIpListSize 4 and data
     * [header, ip, ip, ip]; a second page of 2 gives 5 and 6. A null userData changes nothing.
     */
    private void onProcessData(UserDataBean userData) {
        boolean needAppendEmptyView = false;
        if (userData != null) {
            // Captured before the counters change, so only a page arriving with both counters at
            // zero can get the empty-state row.
            if (mCurrentIndex == 0 && mIpListSize == 0) {
                needAppendEmptyView = true;
            }

            if (authorBean != null) {
                if (mIpListSize == 0) {
                    mUserIPListAdapter.clearData();
                    // Set to the page size before the placeholder is inserted, so the placeholder
                    // is not counted in the paging offset.
                    mCurrentIndex = userData.mIPList.size();
                    // placeholder item for the user header row
                    IPBean item0 = new IPBean();
                    // Index 0 must hold this item, because getItemViewType treats position 0 as
                    // the header and getView reads the author from whatever item sits there.
                    userData.mIPList.add(0,item0);
                    // The author is attached to the placeholder too, since the header row reads
                    // all its fields from its mAuthor.
                    for (int i = 0;i < userData.mIPList.size();i++) {
                        userData.mIPList.get(i).mAuthor = authorBean;
                    }
                    // One more than mCurrentIndex because of the placeholder.
                    mIpListSize = userData.mIPList.size();
                    mUserIPListAdapter.setData(userData.mIPList);

                } else {
                    for (int i = 0;i < userData.mIPList.size();i++) {
                        userData.mIPList.get(i).mAuthor = authorBean;
                    }
                    // Both counters grow by the page size. An empty page, which is also what a
                    // failed load-more produces, leaves the counters and the list unchanged.
                    mCurrentIndex +=  userData.mIPList.size();
                    mIpListSize += userData.mIPList.size();
                    mUserIPListAdapter.appendData(userData.mIPList);
                }

            // Reached only for a first page with no items. The adapter then holds [header, blank],
            // and getItemViewType marks position 1 as TYPE_EMPTY because getIPCount() is 0.
            // mIpListSize stays 1, since the blank is appended without counting.
            if (mCurrentIndex == 0 && needAppendEmptyView) {
                    List<IPBean> listEmptyHolder = new ArrayList<IPBean>();
                    listEmptyHolder.add(0, new IPBean());
                    mUserIPListAdapter.appendData(listEmptyHolder);
                }
                mUserIPListAdapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * The back arrow pops this screen. The right-hand text opens AuthHelpActivity with extra value
     * 3, the same intent getUploadIp sends once verification has passed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_icon:
                onBackPressed();
                break;

            case R.id.right_jump_icon:
                // Opens the screen directly, without the verification check that getUploadIp
                // performs.
                Intent intent = new Intent(this, AuthHelpActivity.class);
                intent.putExtra("/mobile/usehelp", 3);
                startActivity(intent);
                break;
        }
    }

    /**
     * The org.json reply is turned into a fastjson object by reparsing its text, so
     * parserInitAuthData can use fastjson's typed getters. On a network error no list request is
     * made; only the empty view's error state and retry remain.
     */
    private void getOtherAuthData(String currentUserId) {
        NetworkManager.getInstance().requestOtherUserData(currentUserId, new NetworkListener<JSONObject>() {
            @Override
            public void onNetworkReceived(JSONObject other) {
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(other.toString());
                Log.e(TAG,"onNetworkReceived: "+other.toString());
                parserInitAuthData(jsonObject);
            }

            @Override
            public void onNetworkError(VolleyError error) {
                Utils.toast("网络连接失败，请检查网络设置");
                onAuthorDataFailed();
            }
        });
    }

    /**
     * Fills authorBean from the user-data response, then asks for the first IP page. A non-zero
     * code or missing data returns before that request, so no IP list is requested; the list then
     * shows its error view and ends its indicators. A parse error is only logged, and the list
     * request still goes out with whatever fields were set.
     */
    private void parserInitAuthData(com.alibaba.fastjson.JSONObject jsonObject) {
        try {
            // fastjson's getIntValue gives 0 for a missing key, so a reply without "code" counts
            // as success.
            int code = jsonObject.getIntValue("code");
            if (code != 0) {
                Utils.toast("网络连接失败，请检查网络设置");
                onAuthorDataFailed();
                return;
            }
            com.alibaba.fastjson.JSONObject data = jsonObject.getJSONObject("data");
            if (data == null){
                Utils.toast("网络连接失败，请检查网络设置");
                onAuthorDataFailed();
                return;
            }

            // authData may be absent. Then the tag stays "", both states stay AUTH_EMPTY and the
            // author's follow flag keeps its previous value.
            com.alibaba.fastjson.JSONObject authData = data.getJSONObject("authData");

            int type = data.getIntValue("type");
            String tagDesc = "";
            int businessState = AppConstants.AUTH_EMPTY;
            int workState = AppConstants.AUTH_EMPTY;
            if (authData != null) {
                // Type 2 takes its tag from "company". Any other type takes "desc" and also a
                // personal verification state. Business and work states are read the same way in
                // both branches.
                if (type == 2) {
                    tagDesc = authData.getString("company");
                    businessState = authData.getIntValue("businessState");
                    workState = authData.getIntValue("workState");
                } else {
                    tagDesc = authData.getString("desc");
                    int personState = authData.getIntValue("personState");
                    businessState = authData.getIntValue("businessState");
                    workState = authData.getIntValue("workState");
                    // Written only for non-type-2 authors. A type-2 author keeps the previous
                    // personal state, which the header row does not read for type 2.
                    authorBean.mPersonalState = personState;
                }
            }
            // Written into the shared authorBean in place, so rows already in the adapter show the
            // new values the next time they are bound.
            authorBean.mObjectId = data.getString("objectId");
            authorBean.mType = type;
            authorBean.mName = data.getString("username");
            authorBean.mTag = tagDesc;
            if (authData != null) {
                authorBean.mIsFavorite = authData.getIntValue("followState");
            }

            authorBean.mBusinessState = businessState;
            authorBean.mWorkState = workState;
            // These two counts fill author_state_template on every IP row.
            authorBean.mPublishCount = data.getIntValue("publishCount");
            authorBean.mDealCount = data.getIntValue("dealCount");

        } catch (JSONException e) {
            // Fields set before the exception stay set, and execution falls through to the list
            // request.
            Log.e(TAG, "parserInitAuthData(), parse JSON error");
        }
        // Reached after success or a parse error. Both callers of getOtherAuthData have
        // mCurrentIndex at 0 at that point, so this asks for the first page.
        NetworkManager.getInstance().requestOtherUserIPList(mCurrentUserId, mCurrentIndex, mUserCenterListener);

    }

    /**
     * Shows the list's error view and ends both indicators. The empty view is visible only while
     * the adapter has no items, which means before the first page arrives. Its error state offers
     * retry, which starts a refresh.
     */
    private void onAuthorDataFailed() {
        RefreshListEmptyView refreshListEmptyView = (RefreshListEmptyView) mUserIPList.getRefreshableView().getEmptyView();
        if (refreshListEmptyView != null) {
            refreshListEmptyView.showError();
        }
        // Both indicators are ended because this can follow either the first load or a
        // pull-to-refresh.
        mUserIPList.onRefreshComplete();
        mUserIPList.onLoadMoreComplete(true);
    }

    /**
     * Handles a tap on the "not verified" badge using the signed-in user's CurrentUserEntity
     * codes, not the shown author's. Type 1 with no name-verification record goes to the name
     * input screen, and otherwise to personal verification. Type 2 does the same with the industry
     * code and the agency screens. Other types do nothing.
     */
    public void getAuthNot(int userType) {
        if (userType == 1) {
            if (CurrentUserEntity.getInstance().personalNameAuthCode == AppConstants.AUTH_EMPTY) {
                UIManager.getInstance().inputNameAuthentication();
            } else {
                UIManager.getInstance().personalAuthentication();
            }
        } else if (userType == 2) {
            if (CurrentUserEntity.getInstance().IndustryMainAuthCode == AppConstants.AUTH_EMPTY) {
                UIManager.getInstance().inputAgencyIndustryAuthentication();
            } else {
                UIManager.getInstance().agencyAuthentication();
            }
        }
    }
    /**
     * Reached from the personal badge, which only type 1 headers show.
     */
    public void getAuthName() {
        UIManager.getInstance().personalAuthentication();
    }
    /**
     * Type 1 goes to personal verification and type 2 to agency verification. Any other value does
     * nothing, including the adapter's initial 0 before the header is bound.
     */
    public void getAuthIndustry(int userType) {
        if (userType == 1) {
        UIManager.getInstance().personalAuthentication();
        } else if (userType == 2) {
            UIManager.getInstance().agencyAuthentication();
        }
    }

    /**
     * Same routing as getAuthIndustry, reached from the work badge instead.
     */
    public void getAuthWork(int userType) {
        if (userType == 1) {
            UIManager.getInstance().personalAuthentication();
        } else if (userType == 2) {
            UIManager.getInstance().agencyAuthentication();
        }
    }

    /**
     * For type 1 or 2 with authCode AUTH_PASSED, opens the same AuthHelpActivity screen as the
     * upload button. Otherwise shows a prompt whose title names the missing verification. Other
     * types do nothing.
     */
    public void getUploadIp(int userType, int authCode) {
        if (userType == 1) {
            if (authCode == AppConstants.AUTH_PASSED) {
                Intent intent = new Intent(this, AuthHelpActivity.class);
                intent.putExtra("/mobile/usehelp", 3);
                startActivity(intent);
            } else {
                showMyDialog(R.layout.dialog_go_to_auth, getResources().getString(R.string.dialog_auth_name_title_text));
            }
        } else if (userType == 2) {
            if (authCode == AppConstants.AUTH_PASSED) {
                Intent intent = new Intent(this, AuthHelpActivity.class);
                intent.putExtra("/mobile/usehelp", 3);
                startActivity(intent);
            } else {
                showMyDialog(R.layout.dialog_go_to_auth, getResources().getString(R.string.dialog_indu_name_title_text));
            }
        }
    }

    /**
     * The dialog is created only if none is held, so the layout argument is used only on creation.
     * The title and click handler are replaced on every call.
     */
    private void showMyDialog (int layout, CharSequence text) {
        if (mDialog == null) {
            mDialog = new YLW_Dialog(this, layout);
        }
        mDialog.setCustomTitleText(text);
        mDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    // Confirm leads to the name input screen whichever title was shown, and every
                    // click dismisses the dialog.
                    case R.id.tv_confirm_btn:
                        UIManager.getInstance().inputNameAuthentication();
                        break;
                }
                mDialog.dismiss();
                // Cleared so the next call builds a fresh dialog with its own layout.
                mDialog = null;
            }
        }).show();
    }
    /**
     * Both outcomes go through onProcessData first and then end the refresh and load-more
     * indicators, so the indicators stop only after the data is applied.
     */
    private class UserCenterListener implements NetworkListener<UserDataBean> {

        @Override
        public void onNetworkReceived(UserDataBean userData) {
            UserCenterActivity.this.onProcessData(userData);
            mUserIPList.onRefreshComplete();
            mUserIPList.onLoadMoreComplete(true);
        }

        @Override
        public void onNetworkError(VolleyError error) {
            // A failure is treated as an empty page. On a first page this yields the header plus
            // the empty-state row. On later pages nothing changes and the offset stays put, so the
            // next load-more asks for the same offset again.
            UserDataBean userDataBean = new UserDataBean();
            userDataBean.mIPList =new ArrayList<IPBean>();
            UserCenterActivity.this.onProcessData(userDataBean);
            mUserIPList.onRefreshComplete();
            mUserIPList.onLoadMoreComplete(true);
        }
    }

    private class IPLoadListenerAdapter implements PullToRefreshAndLoadMoreListView.OnLoadListener {

        @Override
        public void onPullToRefresh() {
            // Zeroing both counters makes onProcessData treat the next page as a first page and
            // replace the list instead of appending to it.
            mCurrentIndex = 0;
            mIpListSize = 0;
            // Reloads the profile first; parserInitAuthData then requests the list from offset 0.
            UserCenterActivity.this.getOtherAuthData(mCurrentUserId);
        }

        @Override
        public void onLoadMore() {
            // Asks for the page that starts after the items already counted, without reloading the
            // profile.
            NetworkManager.getInstance().requestOtherUserIPList(mCurrentUserId, mCurrentIndex, mUserCenterListener);
        }
    }

    /**
     * Draws the activity's item list with three row types. It keeps the last header's verification
     * states in fields for its click handler, and reads the activity's mInflater and
     * mIsCurrentUser directly.
     */
    public class UserCenterListAdapter extends AppendDataAdapter<IPBean> implements View.OnClickListener {

        /**
         * Values must stay within 0 to getViewTypeCount()-1, as ListView requires.
         */
        private static final int TYPE_USER = 0;
        private static final int TYPE_IP = 1;
        private static final int TYPE_EMPTY = 2;

        /**
         * Copied from the header item each time row 0 is bound. userType is later passed to the
         * activity when a badge is tapped.
         */
        private int businessState;
        private int workState;
        private int personalState;
        private int userType;

        /**
         * Supplies per-position drawables, so IP rows get their colors by position.
         */
        private ResourceGroupManager mResourceGroupManager;
        private UserCenterActivity mUserCenterActivity;
        private String mAuthorStateTemplate;

        public UserCenterListAdapter(Context context, UserCenterActivity userCenterActivity) {
            super(context);
            this.mUserCenterActivity = userCenterActivity;
            this.mResourceGroupManager = new ResourceGroupManager();
            // Format string filled with the author's publish and deal counts on each IP row.
            mAuthorStateTemplate = context.getResources().getString(R.string.author_state_template);
        }

        @Override
        public int getViewTypeCount() {
            // One count per row type. ListView recycles views per type, so a convertView always
            // comes from the same type and the holder casts in getView match.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Position is the adapter's own data index; the ListView's header views are handled
            // outside this adapter.
            if (position == 0) {
                return TYPE_USER;
            }

            // Row 1 is the empty-state item only while no real items are loaded. With any items
            // loaded it is an IP row.
            if (mUserCenterActivity.getIPCount() == 0 && position == 1) {
                return TYPE_EMPTY;
            }

            return TYPE_IP;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            UserViewHolder viewHolder = null;
            IPViewHolder ipViewHolder = null;
            EmptyViewHolder emptyViewHolder = null;
            int type = getItemViewType(position);
            // For the header row this is the placeholder whose mAuthor is the shared author. For
            // the empty row it is the blank item and is not read.
            IPBean ipBean = getItem(position);

            switch (type) {
                case TYPE_USER:
                    // Click listeners are attached once on inflation and stay with the view when
                    // it is recycled.
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.userself_center_no_ip_view, null);
                        viewHolder = new UserViewHolder();
                        viewHolder.mAuthorIcon = (CircleImageView) convertView.findViewById(R.id.author_icon);
                        viewHolder.mAuthorName = (TextView) convertView.findViewById(R.id.author_name);
                        viewHolder.mAuthorTag = (TextView) convertView.findViewById(R.id.author_tag);
                        viewHolder.mAuthStatusNo = (TextView) convertView.findViewById(R.id.tv_authentication_no);
                        viewHolder.mAuthStatusNo.setOnClickListener(this);
                        viewHolder.mPersonalStatus = (TextView) convertView.findViewById(R.id.tv_authentication_name);
                        viewHolder.mPersonalStatus.setOnClickListener(this);
                        viewHolder.mBusinessStatus = (TextView) convertView.findViewById(R.id.tv_authentication_industry);
                        viewHolder.mBusinessStatus.setOnClickListener(this);
                        viewHolder.mWorklStatus = (TextView) convertView.findViewById(R.id.tv_authentication_work);
                        viewHolder.mWorklStatus.setOnClickListener(this);
                        convertView.setTag(viewHolder);
                    } else {
                        viewHolder = (UserViewHolder) convertView.getTag();
                    }

                    // Stored in the adapter field so a later badge click knows which verification
                    // flow to open.
                    userType = ipBean.mAuthor.mType;

                    // Type 1: the personal badge gates the others. If personal has not passed, all
                    // three badges are hidden and only "not verified" shows. If it has passed,
                    // personal shows "yes", and business and work each show "yes" when passed and
                    // "no" otherwise. Example: personal passed, business not, work passed gives
                    // personal yes, business no, work yes.
                    if (userType == 1) {
                        personalState = ipBean.mAuthor.mPersonalState;
                        businessState = ipBean.mAuthor.mBusinessState;
                        workState = ipBean.mAuthor.mWorkState;
                        if (personalState == AppConstants.AUTH_PASSED) {
                            viewHolder.mAuthStatusNo.setVisibility(View.GONE);
                            viewHolder.mPersonalStatus.setBackgroundResource(R.drawable.authentication_yes);
                            viewHolder.mPersonalStatus.setText(mUserCenterActivity.getResources().getString(R.string.authentication_name_yes));
                            // Each "yes" badge gets a left padding of 30 pixels; "no" badges keep
                            // their existing padding.
                            viewHolder.mPersonalStatus.setPadding(30, 0, 0, 0);

                        } else {
                            viewHolder.mPersonalStatus.setVisibility(View.GONE);
                            viewHolder.mBusinessStatus.setVisibility(View.GONE);
                            viewHolder.mWorklStatus.setVisibility(View.GONE);
                            viewHolder.mAuthStatusNo.setVisibility(View.VISIBLE);
                        }
                        if (businessState == AppConstants.AUTH_PASSED) {
                            viewHolder.mBusinessStatus.setBackgroundResource(R.drawable.authentication_yes);
                            viewHolder.mBusinessStatus.setText(mUserCenterActivity.getResources().getString(R.string.authentication_industry_yes));
                            viewHolder.mBusinessStatus.setPadding(30, 0, 0, 0);

                        } else {
                            if (personalState == AppConstants.AUTH_PASSED) {
                                viewHolder.mBusinessStatus.setBackgroundResource(R.drawable.authentication_no);
                                viewHolder.mBusinessStatus.setText(mUserCenterActivity.getResources().getString(R.string.authentication_industry_no));

                            }
                        }
                        if (workState == AppConstants.AUTH_PASSED) {
                            viewHolder.mWorklStatus.setBackgroundResource(R.drawable.authentication_yes);
                            viewHolder.mWorklStatus.setText(mUserCenterActivity.getResources().getString(R.string.authentication_work_yes));
                            viewHolder.mWorklStatus.setPadding(30, 0, 0, 0);

                        } else if (personalState == AppConstants.AUTH_PASSED) {
                            viewHolder.mWorklStatus.setBackgroundResource(R.drawable.authentication_no);
                            viewHolder.mWorklStatus.setText(mUserCenterActivity.getResources().getString(R.string.authentication_work_no));

                        }
                    } else if (userType == 2) {

                        // Type 2 never shows the personal badge. The business badge plays the
                        // gating role, and work shows "no" only when business has passed.
                        businessState = ipBean.mAuthor.mBusinessState;
                        workState = ipBean.mAuthor.mWorkState;
                        viewHolder.mPersonalStatus.setVisibility(View.GONE);

                        if (businessState == AppConstants.AUTH_PASSED) {
                            viewHolder.mAuthStatusNo.setVisibility(View.GONE);
                            viewHolder.mBusinessStatus.setBackgroundResource(R.drawable.authentication_yes);
                            viewHolder.mBusinessStatus.setText(mUserCenterActivity.getResources().getString(R.string.authentication_industry_yes));
                            viewHolder.mBusinessStatus.setPadding(30, 0, 0, 0);

                        } else {
                            viewHolder.mPersonalStatus.setVisibility(View.GONE);
                            viewHolder.mBusinessStatus.setVisibility(View.GONE);
                            viewHolder.mWorklStatus.setVisibility(View.GONE);
                            viewHolder.mAuthStatusNo.setVisibility(View.VISIBLE);
                        }
                        if (workState == AppConstants.AUTH_PASSED) {
                            viewHolder.mWorklStatus.setBackgroundResource(R.drawable.authentication_yes);
                            viewHolder.mWorklStatus.setText(mUserCenterActivity.getResources().getString(R.string.authentication_work_yes));
                            viewHolder.mWorklStatus.setPadding(30, 0, 0, 0);

                        } else if (businessState == AppConstants.AUTH_PASSED) {
                            viewHolder.mWorklStatus.setBackgroundResource(R.drawable.authentication_no);
                            viewHolder.mWorklStatus.setText(mUserCenterActivity.getResources().getString(R.string.authentication_work_no));

                        }
                    }
                    // The icon is requested only for a non-empty object id. Otherwise the view
                    // keeps whatever image it already had.
                    if (!ipBean.mAuthor.mObjectId.isEmpty()) {
                        GetUserIcon.getInstance().getUserIcon(ipBean.mAuthor.mObjectId, parent.getContext(), viewHolder.mAuthorIcon);
                    }
                    viewHolder.mAuthorName.setText(ipBean.mAuthor.mName);
                    viewHolder.mAuthorTag.setText(ipBean.mAuthor.mTag);

                    break;

                // Binds an IP row: colors from the position's resource group, the author summary,
                // price, subscriber count and text. Finally the item is stored as the tag of both
                // clickable views.
                case TYPE_IP:
                    if (convertView == null) {
                        ipViewHolder = new IPViewHolder();
                        convertView = mInflater.inflate(R.layout.ip_item_view, null);
                        ipViewHolder.mLeftSideMoudingView = convertView.findViewById(R.id.left_side_moulding);
                        ipViewHolder.mAuthorIconView = (ImageView)convertView.findViewById(R.id.author_icon);
                        ipViewHolder.mAuthorNameView = (TextView)convertView.findViewById(R.id.author_name);
                        ipViewHolder.mAuthorStateView = (TextView)convertView.findViewById(R.id.author_state);
                        ipViewHolder.mIpNameView = (TextView)convertView.findViewById(R.id.ip_name);
                        ipViewHolder.mIpDescView = (TextView)convertView.findViewById(R.id.ip_desc);
                        ipViewHolder.mLeftAuthorGroup = convertView.findViewById(R.id.left_author_group);
                        ipViewHolder.mIpViewSeperate = convertView.findViewById(R.id.ip_view_seperate);
                        ipViewHolder.mIpOpenDealCostView = (TextView)convertView.findViewById(R.id.ip_open_deal_cost);
                        ipViewHolder.mIpOpenDealCostUnitView = (TextView)convertView.findViewById(R.id.ip_open_deal_cost_unit);
                        ipViewHolder.mIpOpenDealCostTitleView = (TextView)convertView.findViewById(R.id.ip_open_deal_cost_title);
                        ipViewHolder.mIpSubscribeView = (TextView)convertView.findViewById(R.id.subscribe_count);
                        ipViewHolder.mIpSubscribeTitleView = (TextView)convertView.findViewById(R.id.subscribe_count_title);
                        ipViewHolder.mIpCreateTimeView = (TextView)convertView.findViewById(R.id.ip_create_time);
                        ipViewHolder.mAddFavoriteView = (ImageView)convertView.findViewById(R.id.add_favorite);
                        ipViewHolder.mAddFavoriteView.setOnClickListener(this);
                        ipViewHolder.mSubscribeContainer = convertView.findViewById(R.id.subscribe_container);
                        ipViewHolder.mSubscribeContainer.setOnClickListener(this);
                        convertView.setTag(ipViewHolder);
                    } else {
                        ipViewHolder = (IPViewHolder) convertView.getTag();
                    }

                    // The group depends on the row position, not on the item.
                    ResourceGroup resourceGroup = mResourceGroupManager.getResourceGroup(position);
                    // A followed item uses the group's heart drawable; any other item gets the
                    // plain white heart.
                    if (ipBean.mIsFavorite) {
                        ipViewHolder.mAddFavoriteView.setImageDrawable(resourceGroup.mFavoriteDrawable);
                    } else {
                        ipViewHolder.mAddFavoriteView.setImageResource(R.drawable.heart_white);
                    }
                    ApiCompatibilityUtils.setBackgroundForView(ipViewHolder.mLeftSideMoudingView, resourceGroup.mLeftSideMoudingDrawable);

                    if (ipBean.mAuthor != null) {
                        ipViewHolder.mAuthorStateView.setText(String.format(mAuthorStateTemplate,
                                ipBean.mAuthor.mPublishCount, ipBean.mAuthor.mDealCount));
                        ipViewHolder.mAuthorNameView.setText(ipBean.mAuthor.mName);
                        if (!ipBean.mAuthor.mObjectId.isEmpty()) {
                            GetUserIcon.getInstance().getUserIcon(ipBean.mAuthor.mObjectId, parent.getContext(), ipViewHolder.mAuthorIconView);
                        }
                    }

                    ipViewHolder.mIpCreateTimeView.setText(StringUtil.getPublishTimeString(ipBean.mCreateTime));
                    // A cost of 0 hides the title, number and unit as INVISIBLE, which keeps their
                    // space. Otherwise readablePrice holds the number at index 0 and the unit at
                    // index 1.
                    if (ipBean.mOpenDealCost != 0) {
                        ipViewHolder.mIpOpenDealCostTitleView.setVisibility(View.VISIBLE);
                        ipViewHolder.mIpOpenDealCostView.setVisibility(View.VISIBLE);
                        ipViewHolder.mIpOpenDealCostUnitView.setVisibility(View.VISIBLE);
                        ArrayList<String> readablePrice = StringUtil.getReadablePriceString(ipBean.mOpenDealCost);
                        ipViewHolder.mIpOpenDealCostView.setText(readablePrice.get(0));
                        ipViewHolder.mIpOpenDealCostUnitView.setText(readablePrice.get(1));
                    } else {
                        ipViewHolder.mIpOpenDealCostTitleView.setVisibility(View.INVISIBLE);
                        ipViewHolder.mIpOpenDealCostView.setVisibility(View.INVISIBLE);
                        ipViewHolder.mIpOpenDealCostUnitView.setVisibility(View.INVISIBLE);
                    }

                    // The subscriber count is always shown, formatted by
                    // getReadableSubscribeCount.
                    ipViewHolder.mIpSubscribeTitleView.setVisibility(View.VISIBLE);
                    ipViewHolder.mIpSubscribeView.setVisibility(View.VISIBLE);
                    ipViewHolder.mIpSubscribeView.setText(StringUtil.getReadableSubscribeCount(ipBean.mSubscribeCount));

                    ApiCompatibilityUtils.setBackgroundForView(ipViewHolder.mLeftSideMoudingView, resourceGroup.mLeftSideMoudingDrawable);
                    ipViewHolder.mAuthorIconView.setImageDrawable(resourceGroup.mDefaultAuthorDrawable);
                    if (ipBean.mAuthor != null) {
                        ipViewHolder.mAuthorNameView.setText(ipBean.mAuthor.mName);
                    }
                    ipViewHolder.mIpDescView.setText(ipBean.mDescrip);
                    ipViewHolder.mIpNameView.setText(ipBean.mTitle);
                    // Both clickable views share the adapter's single listener, which finds the
                    // item through these tags. The tags are reset on every bind because views are
                    // recycled.
                    ipViewHolder.mAddFavoriteView.setTag(ipBean);
                    ipViewHolder.mSubscribeContainer.setTag(ipBean);
                    break;
                // Inflates the same layout as the list's empty view but shows only its empty hint,
                // with texts chosen by whether the viewer owns the page.
                case TYPE_EMPTY:
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.refresh_list_empty_view, null);
                        emptyViewHolder = new EmptyViewHolder();
                        emptyViewHolder.mEmptyLoading = convertView.findViewById(R.id.empty_loading);
                        emptyViewHolder.mEmptyView = convertView.findViewById(R.id.empty_hint);
                        emptyViewHolder.mErrorView = convertView.findViewById(R.id.error_hint);

                        emptyViewHolder.mImageHint = (ImageView) convertView.findViewById(R.id.empty_hint_image);
                        emptyViewHolder.mTextHint = (TextView) convertView.findViewById(R.id.empty_hint_text);
                        emptyViewHolder.mTextHintEx =(TextView)convertView.findViewById(R.id.empty_hint_text2);
                        convertView.setTag(emptyViewHolder);
                    } else {
                        emptyViewHolder = (EmptyViewHolder)convertView.getTag();
                    }

                    // Loading and error parts are hidden on every bind, so this row only shows the
                    // empty hint.
                    emptyViewHolder.mEmptyLoading.setVisibility(View.GONE);
                    emptyViewHolder.mErrorView.setVisibility(View.GONE);
                    emptyViewHolder.mEmptyView.setVisibility(View.VISIBLE);
                    emptyViewHolder.mImageHint.setImageResource(R.drawable.empty_view_ip);
                    if (mIsCurrentUser) {
                        emptyViewHolder.mTextHint.setText(R.string.empty_myself_ip_hint);
                        emptyViewHolder.mTextHintEx.setText(R.string.empty_myself_ip_hint_ex);
                    } else {
                        emptyViewHolder.mTextHint.setText(R.string.empty_author_ip_hint);
                        emptyViewHolder.mTextHintEx.setText(R.string.empty_author_ip_hint_ex);
                    }
                    break;
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Shared by every header and IP row. Badge ids route to the activity with userType
            // from the last bound header, and item ids read the item from the view's tag.
            switch (v.getId()) {
                case R.id.tv_authentication_name:
                    mUserCenterActivity.getAuthName();
                    break;
                case R.id.tv_authentication_work:
                    mUserCenterActivity.getAuthWork(userType);
                    break;
                case R.id.tv_authentication_industry:
                    mUserCenterActivity.getAuthIndustry(userType);
                    break;
                // The tag is set in getView; subscribeIP ignores a null item.
                case R.id.add_favorite:
                    IPBean tag = (IPBean)v.getTag();
                    subscribeIP(tag);
                    break;
                // Opens the subscriber list for the tagged item's object id.
                case R.id.subscribe_container:
                    IPBean bean = (IPBean)v.getTag();
                    if (bean != null) {
                        UIManager.getInstance().showSubscriber(bean.mObjectId);
                    }
                    break;
                case R.id.tv_authentication_no:
                    mUserCenterActivity.getAuthNot(userType);
                    break;
                default:
                    break;
            }
        }

        /**
         * Toggles following of one item, with the current flag choosing remove or add. On a
         * non-null Integer reply, the reply becomes the new subscriber count, the flag flips and
         * the list redraws. A null reply or a network error only shows a toast and leaves the item
         * unchanged.
         */
        private void subscribeIP(final IPBean ipBean) {
            if (ipBean != null) {
                if (ipBean.mIsFavorite) {
                    NetworkManager.getInstance().removeFavoriteIP(ipBean.mObjectId, new NetworkListener<Integer>() {
                        @Override
                        public void onNetworkReceived(Integer result) {
                            if (result != null) {
                                Utils.showToastForFavorite(mContext, "取消关注", "-1");

                                ipBean.mIsFavorite = false;
                                // The server's count replaces the local one rather than adjusting
                                // it by one.
                                ipBean.mSubscribeCount = result;
                                UserCenterListAdapter.this.notifyDataSetChanged();
                            } else {
                                Utils.toast("网络连接失败，请检查您的网络");
                            }
                        }

                        @Override
                        public void onNetworkError(VolleyError error) {
                            Utils.toast("网络连接失败，请检查您的网络");
                            Log.e(TAG, "addFavoriteIP():" + error.getLocalizedMessage());
                        }
                    });
                } else {
                    NetworkManager.getInstance().addFavoriteIP(mContext, ipBean.mObjectId, new NetworkListener<Integer>() {
                        @Override
                        public void onNetworkReceived(Integer result) {
                            if (result != null) {
                                Utils.showToastForFavorite(mContext, "关注成功", "+1");
                                ipBean.mIsFavorite = true;
                                ipBean.mSubscribeCount = result;
                                UserCenterListAdapter.this.notifyDataSetChanged();
                            } else {
                                Utils.toast("网络连接失败，请检查您的网络");
                            }
                        }

                        @Override
                        public void onNetworkError(VolleyError error) {
                            Utils.toast("网络连接失败，请检查您的网络");
                            Log.e(TAG, "addFavoriteIP():" + error.getLocalizedMessage());
                        }
                    });
                }
            }
        }

        /**
         * Cached header-row views, stored as the tag of the inflated view.
         */
        private class UserViewHolder {
            public CircleImageView mAuthorIcon;
            public TextView mAuthorName;
            public TextView mAuthorTag;
            public TextView mAuthStatusNo;
            public TextView mPersonalStatus;
            public TextView mBusinessStatus;
            public TextView mWorklStatus;
        }


        /**
         * Cached IP-row views, stored as the tag of the inflated view.
         */
        private class IPViewHolder {
            public View mLeftSideMoudingView;
            public ImageView mAuthorIconView;
            public TextView mAuthorNameView;
            public TextView mAuthorStateView;
            public TextView mIpNameView;
            public TextView mIpDescView;
            public View mLeftAuthorGroup;
            public View mIpViewSeperate;
            public TextView mIpSubscribeView;
            public TextView mIpSubscribeTitleView;
            public TextView mIpOpenDealCostView;
            public TextView mIpOpenDealCostUnitView;
            public TextView mIpOpenDealCostTitleView;
            public TextView mIpCreateTimeView;
            public ImageView mAddFavoriteView;
            public View mSubscribeContainer;
        }

        /**
         * Cached parts of the empty-state row, stored as the tag of the inflated view.
         */
        private class EmptyViewHolder {
            View mEmptyLoading;
            View mEmptyView;
            View mErrorView;
            ImageView mImageHint;
            TextView mTextHint;
            TextView mTextHintEx;
        }

    }
}
