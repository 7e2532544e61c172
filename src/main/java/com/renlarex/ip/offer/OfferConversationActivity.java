/*
 * Runs the buyer–seller offer thread for one IP. It loads the conversation from NetworkManager,
 * merges each reply's messages into OfferConversationAdapter, keeps them sorted oldest first, and
 * marks where the newest negotiation roll begins with a synthetic separator row. The bottom
 * buttons and the more popup are relabelled from the conversation status and from which side sent
 * the newest user message. Pressing them either posts a JSON action body (send, query, accept,
 * confirm, terminate) or opens SendOfferActivity, whose result is posted in onActivityResult.
 * Every request shares OfferConversationNetworkAdapter, so action replies come back through
 * onProcessData and refresh the list and buttons. Newer messages are polled by TimerManager
 * between onResume and onPause and by load-more; older ones are fetched by pull-to-refresh, using
 * the timestamps of the oldest and newest loaded messages.
 */
package com.renlarex.ip.offer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.avos.avoscloud.AVUser;
import com.renlarex.ip.AppEngine;
import com.renlarex.ip.R;
import com.renlarex.ip.TimerManager;
import com.renlarex.ip.TimerManager.RefreshListener;
import com.renlarex.ip.bean.IPBean;
import com.renlarex.ip.bean.OfferConversationBean;
import com.renlarex.ip.bean.OfferConversationMessageBean;
import com.renlarex.ip.bean.OfferType.OfferIdentity;
import com.renlarex.ip.bean.UserInfoBean;
import com.renlarex.ip.network.NetworkListener;
import com.renlarex.ip.network.NetworkManager;
import com.renlarex.ip.uiwidget.PopupWindowUtil;
import com.renlarex.ip.uiwidget.dialog.YLWProgressDialog;
import com.renlarex.ip.uiwidget.dialog.YLW_Dialog;
import com.renlarex.ip.uiwidget.dialog.YLW_Dialog2;
import com.renlarex.ip.util.Constant;
import com.renlarex.ip.util.GetUserIcon;
import com.renlarex.ip.util.StringUtil;
import com.renlarex.ip.util.Utils;
import com.renlarex.ip.view.AppendDataAdapter;
import com.renlarex.ip.view.RefreshListEmptyView;
import com.renlarex.ip.view.RefreshListEmptyView.OnRetryListener;
import com.renlarex.ip.view.UIManager;
import com.renlarex.ip.view.pulltorefresh.PullToRefreshAndLoadMoreListView;
import com.renlarex.ip.view.pulltorefresh.PullToRefreshAndLoadMoreListView.OnLoadListener;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the title icons, the popup items and both bottom
 * buttons. It is also the RefreshListener that TimerManager calls back through onUpdate while the
 * activity is resumed.
 */
public class OfferConversationActivity extends FragmentActivity implements OnClickListener, RefreshListener {

    /**
     * Passed to TimerManager in onResume as the refresh period for onUpdate polling.
     */
    public static final int PERIOD = 30 * 1000;
    
    /**
     * These four values are returned from getItemViewType. The list framework requires view types
     * to lie between 0 and getViewTypeCount() - 1, so they must stay contiguous from 0 and match
     * the length of VIEW_TYPES.
     */
    public static final int VIEW_TYPE_COMMON_MESSAGE = 3;
    public static final int VIEW_TYPE_QUERY_MESSAGE = 2;
    public static final int VIEW_TYPE_SEND_MESSAGE = 1;
    public static final int VIEW_TYPE_SEPERATOR = 0;
    
    /**
     * Only the length of this array is used: getViewTypeCount returns it, giving four row layouts.
     */
    public static final int[] VIEW_TYPES = new int[] {
            VIEW_TYPE_SEPERATOR,
            VIEW_TYPE_SEND_MESSAGE,
            VIEW_TYPE_QUERY_MESSAGE,
            VIEW_TYPE_COMMON_MESSAGE
    };
    
    public static final int TYPE_SYSTEM_TIMEOUT = 101;
    public static final int TYPE_SYSTEM_CONTRACT = 102;
    
    public static final int ACTION_QUERY = 2;
    
    /**
     * Creation time of the oldest loaded message, sent as the "before" stamp when pull-to-refresh
     * loads history. It starts at the current time and is replaced by refreshMessageStamp once a
     * reply adds new messages.
     */
    private long mLastMessageStamp = System.currentTimeMillis();
    /**
     * Creation time of the newest loaded message, passed as the third request argument when
     * onUpdate polls for newer messages.
     */
    private long mLatestMessageStamp = 0;
    
    /**
     * Highest roll seen so far. It only ever grows, through currentRollIncreased, and each
     * increase triggers a fresh history separator.
     */
    private int mCurrentRoll = 0;
    
    // history message cursor.
    private int mMessageIndex = 0;
    
    /**
     * Conversation reference from the intent. When it is null, loadOfferConversation sends
     * nothing.
     */
    private String mConversationRef;
    private String mIpId;
    
    /**
     * The IP and both users arrive as parcelable extras. Their titles, names and ids are read when
     * rows, dialogs and JSON bodies are built, so they must be present in the launching intent.
     */
    private IPBean mConversationIp;
    private UserInfoBean mFromUser;
    private UserInfoBean mToUser;
    /**
     * Ids from the intent extras offer_from_id and offer_to_id. Every sendOffer call passes them
     * in sender, receiver order for the side that acts.
     */
    private String mBuyerId;
    private String mSellerId;
    
    private ListView mListView;
    private PullToRefreshAndLoadMoreListView mRefreshListView;
    
    private OfferConversationAdapter mConversationAdapter;
    
    /**
     * A single listener instance is shared by every request in this activity, so replies to
     * actions and to loads are handled the same way.
     */
    private OfferConversationNetworkAdapter mNetworkListenerAdapter =
            new OfferConversationNetworkAdapter();
    
    /**
     * Set in setupViews from the intent extra offer_identity: 0 means Buyer, any other value means
     * Seller.
     */
    private OfferIdentity mCurrentIdentity;
    // this is the identity of the condition of last message.
    // if the state of a offer is bid, then last message can be from buyer or seller.
    // this variable is used for update view. 
    private OfferIdentity mLastMessageIdentity;
    
    /**
     * Parts of the bottom area that updateBuyerViews and updateSellerViews show, hide or relabel
     * from mConversationStatus and mLastMessageIdentity.
     */
    private View mButtonPane;
    private View mFuncPane;
    private TextView mMainHint;
    private TextView mSecondaryHint;
    private TextView mLeftButton;
    private TextView mRightButton;
    private TextView mCenterTitle;
    private ImageView mLeftIcon;
    private View mMoreIcon;
    private View mBottomPanel;
    private View mBackIcon;
    
    /**
     * Rebuilt on every tap of the more icon, and closed before either of its items is handled in
     * onClick.
     */
    private PopupWindow mPopupWindow;
    private TextView mOfferTerminal;
    private TextView mShowUserDetail;
    
    /**
     * Status from the latest processed reply. It selects the bottom-panel layout, what the bottom
     * buttons send, and whether the popup's terminate item is enabled.
     */
    private int mConversationStatus;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offer_conversation_view);
        // setupViews reads the intent extras and binds the views before it starts the first load,
        // because the reply handler relies on both.
        setupViews();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the progress dialog window does not outlive the activity; elsewhere it
        // is only hidden.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from SendOfferActivity, started by sendOffer, are handled here.
        switch (requestCode) {
            case Constant.ACTIVITY_REQUEST_SEND_OFFER:
                if (resultCode == Constant.ACTIVITY_RESULT_SEND_OFFER_SUCC) {
                    // SendOfferActivity returns the offer as a JSON string plus the sender and
                    // receiver ids. They are posted as-is, and the reply refreshes the list
                    // through the shared listener.
                    String offerString = data.getStringExtra("offer_data");
                    String fromUser = data.getStringExtra("offer_from_id");
                    String toUser = data.getStringExtra("offer_to_id");
                    try {
                        JSONObject offer = new JSONObject(offerString);
                        // The progress dialog is shown only after the JSON parses. If parsing
                        // fails, nothing is sent and no dialog is shown.
                        showProgressDialog();
                        NetworkManager.getInstance().sendOffer(
                                fromUser, toUser, offer, mNetworkListenerAdapter);
                    } catch (JSONException e) {
                    }
                } else {
                    Log.e("OfferConversationActivity", "send offer failed for ip "
                            + mConversationIp.mTitle 
                            + " because of " + String.valueOf(resultCode));
                }
                break;
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Polling is registered only while the activity is in the foreground; onPause removes it.
        TimerManager.getInstance().registerRefreshListener(this, PERIOD);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        TimerManager.getInstance().unregisterRefreshListener(this);
    }
    
    private void setupViews() {
        mCenterTitle = (TextView) findViewById(R.id.center_title);
        mCenterTitle.setText("沟通邀约");
        // Any value other than 0 selects Seller.
        int identityValue = getIntent().getIntExtra("offer_identity", 0);
        mCurrentIdentity = identityValue == 0 ? OfferIdentity.Buyer : OfferIdentity.Seller;
        mConversationRef = getIntent().getStringExtra("conversation_ref");
        mIpId = getIntent().getStringExtra("ip_id");
        mBuyerId = getIntent().getStringExtra("offer_from_id");
        mSellerId = getIntent().getStringExtra("offer_to_id");
        // The three parcelables are required: titles, names and ids are read from them
        // unconditionally when rows, dialogs and bodies are built.
        mConversationIp = getIntent().getParcelableExtra("ipbean_object");
        mFromUser = getIntent().getParcelableExtra("userinfobean_object_from");
        mToUser = getIntent().getParcelableExtra("userinfobean_object_to");
        
        mRefreshListView = (PullToRefreshAndLoadMoreListView) findViewById(R.id.offer_conversation_list);
        mConversationAdapter = new OfferConversationAdapter(this);
        // The adapter is attached before any data arrives. onProcessData then adds to its data
        // list and re-sorts it.
        mRefreshListView.setAdapter(mConversationAdapter);
        
        mListView = mRefreshListView.getRefreshableView();
        mListView.setSelector(getResources().getDrawable(R.drawable.transparent));
        mListView.setDivider(null);
        // The selector is set twice, first from a drawable and then from the same resource id; the
        // second call is the one that takes effect.
        mListView.setSelector(R.drawable.transparent);
        mListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // The load-more footer and the pull gesture both use OfferLoadListenerAdapter: pulling
        // fetches older history, and load-more polls for newer messages like the timer does.
        View footView = getLayoutInflater().inflate(R.layout.list_foot_load_more, null);
        mRefreshListView.setLoadMoreView(footView);
        mRefreshListView.setOnLoadListener(new OfferLoadListenerAdapter());
        
        RefreshListEmptyView emptyView = (RefreshListEmptyView) getLayoutInflater()
                .inflate(R.layout.refresh_list_empty_view, null);
        // Retry from the empty view only puts the list back into its refreshing state; the request
        // itself comes from the list's load listener.
        emptyView.setOnRetryListener(new OnRetryListener() {
            @Override
            public void onRetryClick() {
                mRefreshListView.setRefreshing();
            }
        });
        // The empty view is shown by the list only while the adapter has no rows.
        mRefreshListView.getRefreshableView().setEmptyView(emptyView);
            
        mBottomPanel = findViewById(R.id.offer_view_bottom_layout);
        mButtonPane = findViewById(R.id.offer_conversation_button_pane);
        mFuncPane = findViewById(R.id.offer_function_pane);
        
        mMainHint = (TextView) findViewById(R.id.offer_main_hint);
        mSecondaryHint = (TextView) findViewById(R.id.offer_secondary_hint);

        mBackIcon = findViewById(R.id.left_icon);
        mBackIcon.setOnClickListener(this);
        
        mMoreIcon = findViewById(R.id.right_icon);
        // The more icon is hidden by default in the shared title bar, so it is made visible here.
        mMoreIcon.setVisibility(View.VISIBLE);
        mMoreIcon.setOnClickListener(this);
        
        mLeftButton = (TextView) findViewById(R.id.offer_conversation_left_button);
        mLeftButton.setOnClickListener(this);
        mRightButton = (TextView) findViewById(R.id.offer_conversation_right_button);
        mRightButton.setOnClickListener(this);
        
        // Both query templates are loaded before the first request, because getQueryBody and the
        // query rows in getView format them.
        mBuyerQueryMessageTemplate = getResources().getString(R.string.buyer_query_message);
        mSellerQueryMessageTemplate = getResources().getString(R.string.seller_query_message);
        loadOfferConversation();
    }

    /**
     * Walks the list in its given order, skips system messages, and keeps the largest mRolls value
     * seen. It stops at the first user message whose roll drops below that maximum. For rolls [1,
     * 2, 2, 1, 3] it returns 2 and stops at the second 1. An empty list, or one holding only
     * system messages, gives 0.
     */
    private int getCurrentRoll(List<OfferConversationMessageBean> dataList) {
        int roll = 0;
        for (OfferConversationMessageBean messageBean: dataList) {
            // we should ignore system messages.
            if (OfferConversationMessageBean.isSystemMessage(messageBean)) {
                continue;
            }
            if (messageBean.mRolls > roll) {
                roll = messageBean.mRolls;
            } else if (messageBean.mRolls < roll) {
                break;
            }
        }
        return roll;
    }

    /**
     * Moves mCurrentRoll up only, never down. Example: with mCurrentRoll 0, a batch with rolls [1,
     * 1] sets it to 1 and returns true; a later batch whose roll is 1 returns false, and one whose
     * roll is 2 returns true again.
     */
    private boolean currentRollIncreased(List<OfferConversationMessageBean> dataList) {
        boolean result = false;
        int currentRoll = getCurrentRoll(dataList);
        if (mCurrentRoll < currentRoll) {
            mCurrentRoll = currentRoll;
            result = true;
        }
        
        return result;
    }
    
    /**
     * Expects the list sorted oldest first, which onProcessData ensures by sorting just before the
     * call. The first element's time becomes the history cursor and the last element's time
     * becomes the polling cursor. An empty list leaves both stamps unchanged.
     */
    private void refreshMessageStamp(List<OfferConversationMessageBean> dataList) {
        if (!dataList.isEmpty()) {
            OfferConversationMessageBean firstBean = dataList.get(0);
            mLastMessageStamp = firstBean.mCreatedAt;
            OfferConversationMessageBean lastBean = dataList.get(dataList.size() - 1);
            mLatestMessageStamp = lastBean.mCreatedAt;
        }
    }
    
    private void insertHistorySeperator(List<OfferConversationMessageBean> dataList, boolean firstTime) {        
        // On later calls, earlier separator rows are removed first so that only one separator is
        // present after each insertion.
        if (!firstTime) {
            ArrayList<OfferConversationMessageBean> toRemoved =
                    new ArrayList<OfferConversationMessageBean>();
            for (OfferConversationMessageBean messageBean: dataList) {
                if (messageBean.mType == OfferConversationMessageBean.ACTION_INSERT_SEPERATOR) {
                    toRemoved.add(messageBean);
                }
            }
            dataList.removeAll(toRemoved);
        }
        
        // The adapter data is put newest first for the scan below and put back oldest first at the
        // end of the method.
        mConversationAdapter.sort(mDateComparatorReverse);
        
        int index = 0;
        int insertIndex = -1;
        long timestamp = 0;
        int latestRolls = 0;
        boolean first = true;
        // The first element sets the newest roll. The first later element with a lower roll is the
        // newest message of an earlier round, and the separator goes in front of it. Unlike
        // getCurrentRoll, system messages are not skipped here. If every message shares one roll,
        // nothing is inserted.
        for (OfferConversationMessageBean messageBean: dataList) {
            if (first) {
                latestRolls = messageBean.mRolls;
                first = false;
            } else if (messageBean.mRolls < latestRolls) {
                insertIndex = index;
                // One unit after the older message, so after the oldest-first sort the separator
                // falls right after it. Example: times 100 (roll 1), 200 and 300 (roll 2) scan as
                // 300, 200, 100; insertIndex becomes 2 and the timestamp 101, and the final order
                // is 100, separator, 200, 300.
                timestamp = messageBean.mCreatedAt + 1;
                break;
            }
            index++;
        }
        
        if (insertIndex != -1) {
            // A synthetic row with no sender or content. Only its type and timestamps are set, and
            // getView renders it as the history hint.
            OfferConversationMessageBean seperatorBean = new OfferConversationMessageBean();
            seperatorBean.mType = 10000;
            seperatorBean.mCreatedAt = timestamp;
            seperatorBean.mUpdatedAt = timestamp;
            dataList.add(insertIndex, seperatorBean);
        }
        
        mConversationAdapter.sort(mDateComparator);
    }
    
    private void onProcessData(OfferConversationBean received) {
        hideProgressDialog();
        // A null reply or an empty message list changes nothing. The conversation status and the
        // buttons are then left as they were.
        if (received != null && received.mOfferConversationMessages.size() > 0) {
            // A higher-price reply is not merged into the list. It only opens a dialog built from
            // its first message.
            if (!received.mHigherPrice) {
                boolean firstTime = false;
                if (mMessageIndex == 0) {
                    firstTime = true;
                }
                // Counts all received messages, including ones already shown. The count is only
                // compared with 0, so it records whether a first page has arrived.
                mMessageIndex += received.mOfferConversationMessages.size();
                mRefreshListView.onRefreshComplete();
                mRefreshListView.onLoadMoreComplete(true);
                boolean needRefresh = false;
                List<OfferConversationMessageBean> dataList = mConversationAdapter.getData(); 
                // Deduplication uses List.contains, so a message counts as already present
                // according to the bean's equals.
                for (OfferConversationMessageBean messageBean: received.mOfferConversationMessages) {
                    if (!dataList.contains(messageBean)) {
                        dataList.add(messageBean);
                        needRefresh = true;
                    }
                }
                if (firstTime || received.mOfferConversationMessages.size() > 0) {
                    // check if there is any roll increased.
                    if (currentRollIncreased(received.mOfferConversationMessages)) {
                        insertHistorySeperator(dataList, firstTime);
                    }
                }
                
                // Re-sorting, resetting the stamps and scrolling happen only when a message was
                // actually added, so repeated polls that return known messages leave the list
                // where it is.
                if (needRefresh) {
                    mConversationAdapter.sort(mDateComparator);
                    refreshMessageStamp(mConversationAdapter.getData());
                    scrollToLast();
                }
                
                // Taken from the newest non-system message in the adapter, so system notices do
                // not change which side is treated as having acted last.
                mLastMessageIdentity = getMessageIdentity(getLastUserMessage());
                mConversationStatus = received.mStatus;
                switch (mCurrentIdentity) {
                    case Seller:
                        updateSellerViews();
                        break;
                    case Buyer:
                        updateBuyerViews();
                        break;
                }
            } else {
                showHigherPriceDialog(received);
            }
        }
    }
    
    private void showHigherPriceDialog(OfferConversationBean data) {
        // The first message of a higher-price reply carries the competing bid: its sender, terms
        // and conversation ref.
        final OfferConversationMessageBean conversationBean = data.mOfferConversationMessages.get(0);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        // show() comes before setContentView because AlertDialog installs its own layout when it
        // is first shown, which would replace content set earlier.
        dialog.show();
        dialog.getWindow().setContentView(R.layout.higher_offer_dialog_view);
        TextView title = (TextView) dialog.getWindow().findViewById(R.id.higher_offer_title);
        TextView ipName = (TextView) dialog.getWindow().findViewById(R.id.conversation_ip_name);
        TextView copyright = (TextView) dialog.getWindow().findViewById(R.id.conversation_copyright);
        TextView copyrightLimit = (TextView) dialog.getWindow().findViewById(R.id.conversation_copyright_limit);
        TextView price = (TextView) dialog.getWindow().findViewById(R.id.conversation_price);
        
        StringBuilder builder = new StringBuilder();
        // The title puts the competing bidder's name in red, followed by the text "just made a
        // higher bid".
        builder.append("<font color=\"#ff0000\">")
                .append(conversationBean.mFromUserId.mUserName) 
                .append("</font> 刚刚给出更高的出价！");
        title.setText(Html.fromHtml(builder.toString()));
        
        ipName.setText(mConversationIp.mTitle);
        String copyrightDisplayText = Utils.copyrightToString(conversationBean.mCopyright);
        if (!TextUtils.isEmpty(copyrightDisplayText)) {
            copyright.setText(copyrightDisplayText);
        }
        price.setText(StringUtil.getReadablePriceStringEx(conversationBean.mPrice));
        copyrightLimit.setText(conversationBean.mDuration + "年");
        
        builder.setLength(0);
        builder.append("查看<font color=\"#ffff00\">")
                .append(conversationBean.mFromUserId.mUserName)
                .append("</font> 的邀约");
        TextView viewHigherPrice = (TextView) dialog.getWindow().findViewById(R.id.view_higher_price);
        viewHigherPrice.setText(Html.fromHtml(builder.toString()));
        viewHigherPrice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the competing bid's own conversation, with that bidder as the from user
                // and the current receiver kept.
                UIManager.getInstance().showOfferConversation(
                        mCurrentIdentity,
                        conversationBean.mRef,
                        mConversationIp,
                        conversationBean.mFromUserId,
                        mToUser);
                dialog.dismiss();
            }
        });
        
        builder.setLength(0);
        builder.append("接受 <font color=\"#ffff00\">")
                .append(mFromUser.mUserName)
                .append("</font> 的邀约");
        TextView acceptCurrent = (TextView) dialog.getWindow().findViewById(R.id.accept_current_offer);
        acceptCurrent.setText(Html.fromHtml(builder.toString()));
        acceptCurrent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting the current offer anyway sends an accept from seller to buyer with
                // ignoreHigher true. No progress dialog is shown, but the reply still goes through
                // onProcessData.
                NetworkManager.getInstance().sendOffer(
                        mSellerId, mBuyerId, getAcceptBody(true),
                        mNetworkListenerAdapter);
                dialog.dismiss();
            }
        });
        
        TextView cancel = (TextView) dialog.getWindow().findViewById(R.id.high_price_cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    
    private void showAcceptComfirmDialog(){
        OfferConversationMessageBean bean = getLastUserMessage(OfferIdentity.Buyer);
        final YLW_Dialog2 mDialog2 = new YLW_Dialog2(this);
        mDialog2.setWorkName(mConversationIp.mTitle);
        mDialog2.setCopyRight(Utils.copyrightToString(bean.mCopyright));
        mDialog2.setBuyTime(bean.mDuration + "年");
        mDialog2.setBuyPrice(StringUtil.getAccurateReadablePriceString(bean.mPrice));
        mDialog2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the confirm button sends the accept, with ignoreHigher false. Every button,
                // confirm included, closes the dialog.
                switch (v.getId()) {
                    case R.id.tv_confirm_btn:
                        NetworkManager.getInstance().sendOffer(
                                mSellerId, mBuyerId, getAcceptBody(false),
                                mNetworkListenerAdapter);
                        showProgressDialog();
                        break;
                    default:
                        break;
                }
                mDialog2.dismiss();
            }
        }).show();
    }
    
    private OfferConversationMessageBean getLastUserMessage() {
        return getLastUserMessage(null);
    }
    
    /**
     * The adapter is kept oldest first, so scanning from the end finds the newest matching
     * message. Null rows and system messages are skipped. A null identity matches any user
     * message, and null is returned when nothing matches.
     */
    private OfferConversationMessageBean getLastUserMessage(OfferIdentity identity) {
        OfferConversationMessageBean message;
        for (int i = mConversationAdapter.getCount() - 1; i >= 0; --i) {
            message = mConversationAdapter.getItem(i);
            if (message == null || OfferConversationMessageBean.isSystemMessage(message)) {
                continue;
            }
            // we should return the message that identity specified.
            if (identity == null || identity == getMessageIdentity(message)) {
                return message;
            }
        }
        return null;
    }
    
    /**
     * Like getLastUserMessage for the seller, but it also requires the send action type, so seller
     * queries and accepts are passed over. Returns null when the seller has sent no offer.
     */
    private OfferConversationMessageBean getLastSellerDiscussMessage() {
        OfferConversationMessageBean message;
        for (int i = mConversationAdapter.getCount() - 1; i >= 0; --i) {
            message = mConversationAdapter.getItem(i);
            // ignore system messages
            if (message == null || OfferConversationMessageBean.isSystemMessage(message)) {
                continue;
            }
            if (OfferIdentity.Seller == getMessageIdentity(message)
                    && message.mType == OfferConversationMessageBean.ACTION_TYPE_SEND) {
                return message;
            }
        }
        
        return null;
    }
    
    /**
     * Identity is worked out from the current user's point of view. If the current user sent the
     * message, it is mCurrentIdentity; if the current user received it, it is the opposite side.
     * It is null for a null or system message, or when the current user is neither sender nor
     * receiver.
     */
    private OfferIdentity getMessageIdentity(OfferConversationMessageBean message) {
        OfferIdentity identity = null;
        if (message != null
                && !OfferConversationMessageBean.isSystemMessage(message)) {
            AVUser user = AppEngine.getInstance().getCurrentUser();
            if (user.getObjectId().equals(message.mFromUserId.mObjectId)) {
                identity = mCurrentIdentity;            
            } else if (user.getObjectId().equals(message.mToUserId.mObjectId)) {
                // the identity is from different side.
                identity = mCurrentIdentity == OfferIdentity.Seller ? 
                        OfferIdentity.Buyer : OfferIdentity.Seller;
            }
        }
        
        return identity;
    }
    
    /**
     * Picks a title from the message's side and whether the current user sent it. Any identity
     * other than Buyer, null included, uses the second block. Send messages become "my offer",
     * "<buyer> sent an offer", "discuss offer" or "<seller> discusses offer"; queries are "ask
     * progress" in every block; any other type shows its number.
     */
    private String getMessageTitle(OfferConversationMessageBean message) {
        String title = "";
        OfferIdentity identity = getMessageIdentity(message);
        AVUser user = AppEngine.getInstance().getCurrentUser();
        boolean fromCurrentUser = user.getObjectId().
                equals(message.mFromUserId.mObjectId);
        if (identity == OfferIdentity.Buyer) {
            if (fromCurrentUser) {
                switch (message.mType) {
                    case OfferConversationMessageBean.ACTION_TYPE_SEND:
                        title = "我发出的邀约";
                        break;
                    case OfferConversationMessageBean.ACTION_TYPE_QUERY:
                        title = "询问进度";
                        break;
                    default:
                        title = String.valueOf(message.mType);
                        break;
                }
            } else {
                switch (message.mType) {
                    case OfferConversationMessageBean.ACTION_TYPE_SEND:
                        title = mFromUser.mUserName + " 发出的邀约";
                        break;
                    case OfferConversationMessageBean.ACTION_TYPE_QUERY:
                        title = "询问进度";
                        break;
                    default:
                        title = String.valueOf(message.mType);
                        break;
                }
            }
        } else {
            if (fromCurrentUser) {
                switch (message.mType) {
                    case OfferConversationMessageBean.ACTION_TYPE_SEND:
                        title = "商讨邀约";
                        break;
                    case OfferConversationMessageBean.ACTION_TYPE_QUERY:
                        title = "询问进度";
                        break;
                    default:
                        title = String.valueOf(message.mType);
                        break;
                }
            } else {
                switch (message.mType) {
                    case OfferConversationMessageBean.ACTION_TYPE_SEND:
                        title = mToUser.mUserName + " 商讨邀约";
                        break;
                    case OfferConversationMessageBean.ACTION_TYPE_QUERY:
                        title = "询问进度";
                        break;
                    default:
                        title = String.valueOf(message.mType);
                        break;
                }
            }
        }
        
        return title;
    }
    
    /**
     * Builds the text for common rows, which are every type other than send, query and separator.
     * System messages have no identity and no sender, so they fall through to the last block,
     * which shows the server's mAttach text or the contract template. Unknown types show their
     * number.
     */
    private SpannableStringBuilder getMessageContent(OfferConversationMessageBean message) {
        SpannableStringBuilder spannableStringBuilder = null;
        String content = "";
        
        OfferIdentity identity = getMessageIdentity(message);
        AVUser user = AppEngine.getInstance().getCurrentUser();
        boolean fromCurrentUser = false;
        // System messages can have no sender, so fromCurrentUser stays false for them instead of
        // reading a null sender.
        if (message.mFromUserId != null) {
            fromCurrentUser = user.getObjectId().
                    equals(message.mFromUserId.mObjectId);
        }
        if (identity == OfferIdentity.Buyer) {
            if (fromCurrentUser) {
                switch (message.mType) {
                    case OfferConversationMessageBean.ACTION_TYPE_ACCEPTED:
                        content = "您接受了" + mFromUser.mUserName + "的购买邀约\n"
                                    + "请尽快联系并签署合同\n"
                                    + "联系方式：📞" + String.valueOf(message.mBuyerPhoneNumber);
                        spannableStringBuilder = new SpannableStringBuilder(content);
                        // TextSpan spans the whole accepted notice with the phone number and
                        // Constant.TEXT_CALL. getView sets LinkMovementMethod so the span reacts
                        // to taps.
                        spannableStringBuilder.setSpan(new TextSpan(
                                OfferConversationActivity.this,
                                String.valueOf(message.mBuyerPhoneNumber),
                                Constant.TEXT_CALL),
                                0, content.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        // The offset 4 is the length of the leading text 您接受了 ("you accepted"), so
                        // the span covers the buyer's name. Example: for a name of length 2 it
                        // covers characters 4 to 6.
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#f15353")),
                                4, mFromUser.mUserName.length() + 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        // Highlights the last 11 characters, which cover the phone number when it
                        // is 11 characters long.
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#f15353")),
                                content.length() - 11, content.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        break;
                    case OfferConversationMessageBean.ACTION_TYPE_TERMINATED:
                        content = "您取消了本次邀约";
                        spannableStringBuilder = new SpannableStringBuilder(content);
                        break;
                    default:
                        content = String.valueOf(message.mType);
                        spannableStringBuilder = new SpannableStringBuilder(content);
                        break;
                }
            } else {
                switch (message.mType) {
                    case OfferConversationMessageBean.ACTION_TYPE_ACCEPTED:
                        content = mToUser.mUserName + "接受了您的购买邀约\n"
                                    + "请尽快联系并签署合同\n"
                                    + "联系方式：📞" + String.valueOf(message.mSellerPhoneNumber);
                        spannableStringBuilder = new SpannableStringBuilder(content);
                        spannableStringBuilder.setSpan(new TextSpan(
                                OfferConversationActivity.this,
                                String.valueOf(message.mSellerPhoneNumber),
                                Constant.TEXT_CALL),
                                0, content.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#f15353")),
                                0, mToUser.mUserName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#f15353")),
                                content.length() - 11, content.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        break;
                    case OfferConversationMessageBean.ACTION_TYPE_TERMINATED:
                        content = mFromUser.mUserName + "取消了本次邀约";
                        spannableStringBuilder = new SpannableStringBuilder(content);
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#f15353")),
                                0, mFromUser.mUserName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        break;
                    // Types 101 and 103 to 105 display the server-supplied mAttach text unchanged.
                    case OfferConversationMessageBean.SYSTEM_MESSAGE_TIMEOUT:
                    case OfferConversationMessageBean.SYSTEM_MESSAGE_SOLDOUT:
                    case OfferConversationMessageBean.SYSTEM_MESSAGE_AUTOCONFIRM:
                    case OfferConversationMessageBean.SYSTEM_MESSAGE_IP_STATUS_CHANGE:
                        content = message.mAttach;
                        spannableStringBuilder = new SpannableStringBuilder(content);
                        break;
                    case OfferConversationMessageBean.SYSTEM_MESSAGE_CONTRACT:
                        // The contract notice ends with mAttach. The web TextSpan and the red span
                        // both start at content.length() - mAttach.length(), so only the appended
                        // text is styled.
                        content = "恭喜，邀约已达成，请继续推动合作。"
                                + "云莱坞为您提供了合同模板，请参考: \n"
                                + message.mAttach;
                        spannableStringBuilder = new SpannableStringBuilder(content);
                        spannableStringBuilder.setSpan(new TextSpan(
                                OfferConversationActivity.this,
                                message.mAttach,
                                Constant.TEXT_WEB),
                                content.length() - message.mAttach.length(),
                                content.length(),
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#f15353")),
                                content.length() - message.mAttach.length(),
                                content.length(),
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        break;
                    default:
                        content = String.valueOf(message.mType);
                        spannableStringBuilder = new SpannableStringBuilder(content);
                        break;
                }
            }
        } else {
            if (fromCurrentUser) {
                switch (message.mType) {
                    case OfferConversationMessageBean.ACTION_TYPE_ACCEPTED:
                        content = "您接受了" + mFromUser.mUserName + "的购买邀约\n"
                                    + "请尽快联系并签署合同\n"
                                    + "联系方式：📞" + String.valueOf(message.mBuyerPhoneNumber);
                        spannableStringBuilder = new SpannableStringBuilder(content);
                        spannableStringBuilder.setSpan(new TextSpan(
                                OfferConversationActivity.this,
                                String.valueOf(message.mBuyerPhoneNumber),
                                Constant.TEXT_CALL),
                                0, content.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#f15353")),
                                4, mFromUser.mUserName.length() + 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#f15353")),
                                content.length() - 11, content.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        break;
                    case OfferConversationMessageBean.ACTION_TYPE_CONFIRM:
                        // The offset 2 is the length of the leading text 您和 ("you and"), so the
                        // red span covers exactly the other party's name.
                        content = "您和" + mFromUser.mUserName + "已签署合同，邀约完成!\n感谢您使用云莱坞";
                        spannableStringBuilder = new SpannableStringBuilder(content);
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#f15353")),
                                2, mFromUser.mUserName.length() + 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        break;
                    case OfferConversationMessageBean.ACTION_TYPE_TERMINATED:
                        content = "您拒绝了本次邀约";
                        spannableStringBuilder = new SpannableStringBuilder(content);
                        break;
                    default:
                        content = String.valueOf(message.mType);
                        spannableStringBuilder = new SpannableStringBuilder(content);
                        break;
                }
            } else {
                switch (message.mType) {
                    case OfferConversationMessageBean.ACTION_TYPE_ACCEPTED:
                        content = mToUser.mUserName + "接受了您的购买邀约\n"
                                    + "请尽快联系并签署合同\n"
                                    + "联系方式：📞" + String.valueOf(message.mSellerPhoneNumber);
                        spannableStringBuilder = new SpannableStringBuilder(content);
                        spannableStringBuilder.setSpan(new TextSpan(
                                OfferConversationActivity.this,
                                String.valueOf(message.mSellerPhoneNumber),
                                Constant.TEXT_CALL),
                                0, content.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#f15353")),
                                0, mToUser.mUserName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#f15353")),
                                content.length() - 11, content.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        break;
                    case OfferConversationMessageBean.ACTION_TYPE_CONFIRM:
                        content = "您和" + mToUser.mUserName + "已签署合同，邀约完成!\n感谢您使用云莱坞";
                        spannableStringBuilder = new SpannableStringBuilder(content);
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#f15353")),
                                2, mToUser.mUserName.length() + 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        break;
                    case OfferConversationMessageBean.ACTION_TYPE_TERMINATED:
                        content = mToUser.mUserName + "拒绝了本次邀约";
                        spannableStringBuilder = new SpannableStringBuilder(content);
                        break;
                    case OfferConversationMessageBean.SYSTEM_MESSAGE_CONTRACT:
                        content = "恭喜，邀约已达成，请继续推动合作。"
                                + "云莱坞为您提供了合同模板，请参考: \n"
                                + message.mAttach;
                        spannableStringBuilder = new SpannableStringBuilder(content);
                        spannableStringBuilder.setSpan(new TextSpan(
                                OfferConversationActivity.this,
                                message.mAttach,
                                Constant.TEXT_WEB),
                                content.length() - message.mAttach.length(),
                                content.length(),
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#f15353")),
                                content.length() - message.mAttach.length(),
                                content.length(),
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        break;
                    case OfferConversationMessageBean.SYSTEM_MESSAGE_TIMEOUT:
                    case OfferConversationMessageBean.SYSTEM_MESSAGE_SOLDOUT:
                    case OfferConversationMessageBean.SYSTEM_MESSAGE_AUTOCONFIRM:
                    case OfferConversationMessageBean.SYSTEM_MESSAGE_IP_STATUS_CHANGE:
                        content = message.mAttach;
                        spannableStringBuilder = new SpannableStringBuilder(content);
                        break;
                    default:
                        content = String.valueOf(message.mType);
                        spannableStringBuilder = new SpannableStringBuilder(content);
                        break;
                }
            }
        }
        
        return spannableStringBuilder;
    }
    
    /**
     * Always shows the function pane, then lays out the bottom area from the status. Open uses a
     * fully transparent grey panel (alpha 0). Accepted, confirmed and terminated use an opaque
     * grey panel with a hint in place of the buttons. Any other status changes only the function
     * pane.
     */
    private void updateBuyerViews() {
        mFuncPane.setVisibility(View.VISIBLE);
        switch (mConversationStatus) {
            case OfferConversationBean.CONVERSATION_STATUS_OPEN:
                mBottomPanel.setBackgroundColor(Color.argb(00, 93, 93, 93));
                mButtonPane.setVisibility(View.VISIBLE);
                mMainHint.setVisibility(View.GONE);
                mSecondaryHint.setVisibility(View.GONE);
                // In open status the labels follow whose turn it is. After a seller message the
                // buyer can discuss or accept; after the buyer's own message the buyer can query
                // or update. onLeftButtonClickStatusOpen and onRightButtonClickStatusOpen use the
                // same split.
                switch (mLastMessageIdentity) {
                    case Seller:
                        mLeftButton.setText(R.string.offer_discuss);
                        mRightButton.setText(R.string.offer_discuss_accept);
                        break;
                    case Buyer:
                        mLeftButton.setText(R.string.offer_query);
                        mRightButton.setText(R.string.offer_update);
                        break;
                }
                break;
            case OfferConversationBean.CONVERSATION_STATUS_ACCEPTED:
                mBottomPanel.setBackgroundColor(Color.argb(255, 93, 93, 93));
                mButtonPane.setVisibility(View.GONE);
                mSecondaryHint.setVisibility(View.GONE);
                mMainHint.setVisibility(View.VISIBLE);
                mMainHint.setText(R.string.offer_buyer_wait_confirm);
                break;
            case OfferConversationBean.CONVERSATION_STATUS_CONFIRMED:
                mBottomPanel.setBackgroundColor(Color.argb(255, 93, 93, 93));
                mButtonPane.setVisibility(View.GONE);
                mMainHint.setVisibility(View.VISIBLE);
                mMainHint.setText(R.string.offer_confirmed);
                break;
            case OfferConversationBean.CONVERSATION_STATUS_TERMINATED:
                mBottomPanel.setBackgroundColor(Color.argb(255, 93, 93, 93));
                mButtonPane.setVisibility(View.GONE);
                mMainHint.setVisibility(View.VISIBLE);
                mMainHint.setText(R.string.offer_finished);
                mSecondaryHint.setVisibility(View.GONE);
                break;
        }
    }
    
    /**
     * Unlike updateBuyerViews, the panel background is never set here. In accepted status the
     * button pane's visibility is left as it was and only the labels change.
     */
    private void updateSellerViews() {
        mFuncPane.setVisibility(View.VISIBLE);
        switch (mConversationStatus) {
            case OfferConversationBean.CONVERSATION_STATUS_OPEN:
                mButtonPane.setVisibility(View.VISIBLE);
                mMainHint.setVisibility(View.GONE);
                mSecondaryHint.setVisibility(View.GONE);
                // After the seller's own message the seller can query or discuss again; after a
                // buyer message the seller can discuss or accept.
                switch (mLastMessageIdentity) {
                    case Seller:
                        mLeftButton.setText(R.string.offer_query);
                        mRightButton.setText(R.string.offer_discuss_again);
                        break;
                    case Buyer:
                        mLeftButton.setText(R.string.offer_discuss);
                        mRightButton.setText(R.string.offer_accept);
                        break;
                }
                break;
            // In status 2 the seller gets fail/success labels: the right button sends confirm, and
            // the left button ends the offer as terminate does.
            case OfferConversationBean.CONVERSATION_STATUS_ACCEPTED:
                mMainHint.setVisibility(View.VISIBLE);
                mMainHint.setText(R.string.offer_saller_wait_confirm);
                mSecondaryHint.setVisibility(View.VISIBLE);
                mSecondaryHint.setText(R.string.offer_saller_secondary_hint);
                mLeftButton.setText(R.string.offer_trade_failed);
                mRightButton.setText(R.string.offer_trade_success);
                break;
            case OfferConversationBean.CONVERSATION_STATUS_CONFIRMED:
                mButtonPane.setVisibility(View.GONE);
                mMainHint.setVisibility(View.VISIBLE);
                mMainHint.setText(R.string.offer_confirmed);
                mSecondaryHint.setVisibility(View.GONE);
                break;
            case OfferConversationBean.CONVERSATION_STATUS_TERMINATED:
                mButtonPane.setVisibility(View.GONE);
                mMainHint.setVisibility(View.VISIBLE);
                mMainHint.setText(R.string.offer_finished);
                mSecondaryHint.setVisibility(View.GONE);
                break;
        }
    }
    
    // build terminate post body
    private JSONObject getTerminalBody() {
        // Produces {"action":"terminate","ip":<IP object id>,"content":{"attach":""}}. The sender
        // and receiver are chosen by the caller.
        JSONObject body = null;
        try {
            JSONObject content = new JSONObject();
            content.put("attach", "");
            
            body = new JSONObject();
            body.put("action", "terminate");
            body.put("ip", mConversationIp.mObjectId);
            body.put("content", content);
        } catch (JSONException e) {
            body = null;
        }
        
        return body;
    }
    
    // build offer post body
    private JSONObject getOfferBody(OfferConversationMessageBean message) {
        try {
            JSONObject content = new JSONObject();
            if (message.mCopyright != null) {
                JSONArray copyrightArray = new JSONArray();
                for (int i = 0; i < message.mCopyright.length; ++i) {
                    copyrightArray.put(message.mCopyright[i]);
                }
                
                content.put("copyright", copyrightArray);
            }
            content.put("duration", message.mDuration);
            content.put("cost", message.mPrice);
            content.put("attach", message.mAttach);
            
            JSONObject body = new JSONObject();
            body.put("ip", mConversationIp.mObjectId);
            body.put("action", "send");
            body.put("content", content);
            return body;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    // build accept offer post body
    private JSONObject getAcceptOfferBody(OfferConversationMessageBean message, String attach) {
        // Same shape as getOfferBody, but the attach text is supplied by the caller.
        // showAcceptDialog uses it so the buyer accepts by re-sending the seller's own terms with
        // an acceptance note.
        try {
            JSONObject content = new JSONObject();
            if (message.mCopyright != null) {
                JSONArray copyrightArray = new JSONArray();
                for (int i = 0; i < message.mCopyright.length; ++i) {
                    copyrightArray.put(message.mCopyright[i]);
                }
                
                content.put("copyright", copyrightArray);
            }
            content.put("duration", message.mDuration);
            content.put("cost", message.mPrice);
            content.put("attach", attach);
            
            JSONObject body = new JSONObject();
            body.put("ip", mConversationIp.mObjectId);
            body.put("action", "send");
            body.put("content", content);
            return body;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * Each side's template is formatted with two arguments in a different order. The buyer passes
     * its own user name and then the IP title; the seller passes the IP title and then the other
     * user's name.
     */
    private JSONObject getQueryBody() {
        JSONObject body = null;
        try {
            JSONObject content = new JSONObject();
            String title = new String("");
            if (mCurrentIdentity == OfferIdentity.Buyer) {
                title = String.format(
                        mBuyerQueryMessageTemplate,
                        mFromUser.mUserName,
                        mConversationIp.mTitle);
            } else {
                title = String.format(
                        mSellerQueryMessageTemplate,
                        mConversationIp.mTitle,
                        mToUser.mUserName);
            }
            content.put("attach", title);
            
            body = new JSONObject();
            body.put("action", "query");
            body.put("ip", mConversationIp.mObjectId);
            body.put("content", content);
        } catch (JSONException e) {
            body = null;
        }
        
        return body;
    }
    
    /**
     * ignoreHigher is true when the seller accepts from the higher-price dialog and false from the
     * normal accept confirmation.
     */
    private JSONObject getAcceptBody(boolean ignoreHigher) {
        JSONObject body = null;
        
        try {
            JSONObject content = new JSONObject();
            content.put("attach", "");
            content.put("ignoreHigher", ignoreHigher);
            
            body = new JSONObject();
            body.put("action", "accept");
            body.put("ip", mConversationIp.mObjectId);
            body.put("content", content);
        } catch (JSONException e) {
            body = null;
        }
        
        return body;
    }
    
    /**
     * Sent by the seller's success button in accepted status to close the deal. It has the same
     * shape as the terminate and accept bodies.
     */
    private JSONObject getConfirmBody() {
        JSONObject body = null;
        
        try {
            JSONObject content = new JSONObject();
            content.put("attach", "");
            
            body = new JSONObject();
            body.put("action", "confirm");
            body.put("ip", mConversationIp.mObjectId);
            body.put("content", content);
        } catch (JSONException e) {
            body = null;
        }
        
        return body;
    }
        
    /**
     * The left button acts in status 1, and in status 2 (the seller's trade failed) it sends
     * terminate, seller→buyer. In other statuses a click does nothing.
     */
    private void onLeftButtonClick() {
        switch (mConversationStatus) {
        case OfferConversationBean.CONVERSATION_STATUS_OPEN:
            onLeftButtonClickStatusOpen();
            break;
        case OfferConversationBean.CONVERSATION_STATUS_ACCEPTED:
            // Always sent from seller to buyer. In accepted status only the seller's view keeps
            // the button pane, where this button reads as trade failed.
            NetworkManager.getInstance().sendOffer(mSellerId, mBuyerId,
                    getTerminalBody(), mNetworkListenerAdapter);
            showProgressDialog();
            break;
        }
    }
    
    private void onLeftButtonClickStatusOpen() {
        // Mirrors the left labels set in the update methods. When the same side sent last, the
        // left button posts a query at once. When the other side sent last, it opens
        // SendOfferActivity for a counter offer whose result is posted in onActivityResult.
        switch (mCurrentIdentity) {
            case Seller:
                switch (mLastMessageIdentity) {
                    case Seller:
                        // The seller's query goes from seller to buyer, and the progress dialog
                        // stays up until the shared listener gets the reply.
                        JSONObject postBody = getQueryBody();
                        NetworkManager.getInstance().sendOffer(
                                mSellerId, mBuyerId, postBody,
                                mNetworkListenerAdapter);
                        showProgressDialog();
                        break;
                    case Buyer:
                        // Discussion with buyer.
                        Bundle data = new Bundle();
                        data.putString("ip_id", mIpId);
                        data.putString("offer_from_id", mSellerId);
                        data.putString("offer_to_id", mBuyerId);
                        // This flag tells SendOfferActivity that the seller is the one proposing;
                        // the buyer's path below passes a caller tag instead.
                        data.putBoolean("offer_from_seller", true);
                        sendOffer(data);
                        break;
                }
                break;
            case Buyer:
                switch (mLastMessageIdentity) {
                    case Seller:
                        // Discussion with seller.
                        Bundle data = new Bundle();
                        data.putString("ip_id", mIpId);
                        data.putString("offer_from_id", mBuyerId);
                        data.putString("offer_to_id", mSellerId);
                        data.putString("send_offer_caller",
                                "OfferConversationActivity");
                        sendOffer(data);
                        break;
                    case Buyer:
                        JSONObject postBody = getQueryBody();
                        NetworkManager.getInstance().sendOffer(
                                mBuyerId, mSellerId, postBody,
                                mNetworkListenerAdapter);
                        showProgressDialog();
                        break;
                }
                break;
        }
    }
    
    private void onRightButtonClick() {
        switch (mConversationStatus) {
        case OfferConversationBean.CONVERSATION_STATUS_OPEN:
            onRightButtonClickStatusOpen();
            break;
        case OfferConversationBean.CONVERSATION_STATUS_ACCEPTED:
            // We should send confirm action.
            NetworkManager.getInstance().sendOffer(mSellerId, mBuyerId,
                    getConfirmBody(), mNetworkListenerAdapter);
            showProgressDialog();
            break;
        }
    }
    
    private void sendOffer(Bundle data) {
        // set max price.
        data.putInt("offer_high_price", mConversationIp.mOpenDealCost);
        data.putInt("offer_count", mConversationIp.mOpenDealCount);
        // set copyright.
        data.putStringArray("offer_copyright", mConversationIp.mCopyrightAvailable);
        // stash data.
        Intent intent = new Intent(this, SendOfferActivity.class);
        intent.putExtras(data);
        startActivityForResult(intent, Constant.ACTIVITY_REQUEST_SEND_OFFER);
    }
    
    private void onRightButtonClickStatusOpen() {
        // Mirrors the right labels. The seller re-opens SendOfferActivity after its own message,
        // or confirms acceptance after a buyer message. The buyer accepts the seller's terms after
        // a seller message, or updates its own offer after its own message.
        switch (mCurrentIdentity) {
            case Seller:
                switch (mLastMessageIdentity) {
                    case Seller:
                        // renew the offer.
                        Bundle data = new Bundle();
                        data.putString("ip_id", mIpId);
                        data.putString("offer_from_id", mSellerId);
                        data.putString("offer_to_id", mBuyerId);
                        data.putBoolean("offer_from_seller", true);
                        sendOffer(data);
                        break;
                    case Buyer:
                        // show accept confirm dialog
                        showAcceptComfirmDialog();
                        break;
                }
                
                break;
            case Buyer:
                switch (mLastMessageIdentity) {
                    case Seller:
                        // showAcceptDialog
                        showAcceptDialog();
                        break;
                    case Buyer:
                        // Update the offer
                        Bundle data = new Bundle();
                        data.putString("ip_id", mIpId);
                        data.putString("offer_from_id", mBuyerId);
                        data.putString("offer_to_id", mSellerId);
                        data.putString("send_offer_caller",
                                "OfferConversationActivity");
                        sendOffer(data);
                        break;
                }
                break;
        }
    }
    
    /**
     * Built lazily and cleared after any button click, so the next showAcceptDialog inflates a
     * fresh dialog.
     */
    private YLW_Dialog mDialog;
    private void showAcceptDialog() {
        if (mDialog == null) {
            mDialog = new YLW_Dialog(this, R.layout.dialog_accept_offer);
        }
        
        // The seller's newest send message supplies the terms. If the seller has sent none, the
        // identity check below fails and no dialog is shown.
        final OfferConversationMessageBean message = getLastSellerDiscussMessage();
        if (getMessageIdentity(message) == OfferIdentity.Seller) {
            TextView title = (TextView) mDialog.findViewById(R.id.tv_work_name_dec);
            title.setText(mConversationIp.mTitle);
            String copyrightDisplay = Utils.copyrightToString(message.mCopyright);
            if (copyrightDisplay != null) {
                TextView copyright = (TextView) mDialog.findViewById(R.id.tv_buy_copyright_dec);
                copyright.setText(copyrightDisplay);
            }
            TextView time = (TextView) mDialog.findViewById(R.id.tv_buy_time_dec);
            time.setText(StringUtil.getReadableDurationString(message.mDuration));
            TextView price = (TextView) mDialog.findViewById(R.id.tv_buy_price_dec);
            // The price is shown divided by 10000 with the suffix 万 ("ten thousand"); the confirm
            // dialog for the seller uses StringUtil formatting instead.
            price.setText(String.valueOf(message.mPrice / 10000) + "万");
            mDialog.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                            // Only confirm sends the buyer's acceptance, from buyer to seller,
                            // carrying the seller's terms and the accept-current-offer text. Any
                            // click dismisses the dialog and drops the cached instance.
                            case R.id.tv_confirm_btn:
                                String attach = getResources().getString(R.string.offer_accept_current_offer);
                                NetworkManager.getInstance().sendOffer(mBuyerId, mSellerId,
                                        getAcceptOfferBody(message, attach),
                                        mNetworkListenerAdapter);
                                showProgressDialog();
                                break;
                    }
                    mDialog.dismiss();
                    mDialog = null;
                }
            }).show();
        }
    }
    
    private void loadOfferConversation() {
        // Loads only the first page, with both stamps at 0, and only before anything has been
        // loaded. Later loads go through onLoadHistoryMessage and onUpdate.
        if (mConversationRef != null && mMessageIndex == 0) {
            NetworkManager.getInstance().requestOfferConversation(
                    mConversationRef, 0, 0, mNetworkListenerAdapter);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_icon:
                onBackPressed();
                break;
            case R.id.right_icon:
                showMorePopupWindow(mMoreIcon);
                break;
            case R.id.offer_terminal:
                PopupWindowUtil.closePopupWindow(mPopupWindow);
                showProgressDialog();
                JSONObject postBody = getTerminalBody();
                // Terminate is sent from whichever side the current user is on toward the other
                // side. The progress dialog is shown before the request starts.
                if (mCurrentIdentity == OfferIdentity.Buyer) {
                    NetworkManager.getInstance().sendOffer(mBuyerId, 
                            mSellerId, postBody, mNetworkListenerAdapter);
                } else {
                    NetworkManager.getInstance().sendOffer(mSellerId,
                            mBuyerId, postBody, mNetworkListenerAdapter);
                }
                break;
            case R.id.show_user_detail:
                PopupWindowUtil.closePopupWindow(mPopupWindow);
                // show the user profile.
                if (mCurrentIdentity == OfferIdentity.Buyer) {
                    UIManager.getInstance().showUserIp(mSellerId);
                } else {
                    UIManager.getInstance().showUserIp(mBuyerId);
                }
                break;
            case R.id.offer_conversation_left_button:
                onLeftButtonClick();
                break;
            case R.id.offer_conversation_right_button:
                onRightButtonClick();
                break;
        }
    }
    
    private void showMorePopupWindow(View parent){
        // A new popup layout is inflated on every tap. The user detail item always works, while
        // the terminate item is wired by status.
        LinearLayout mLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.offer_conversation_more, null);
        mOfferTerminal = (TextView) mLayout.findViewById(R.id.offer_terminal);
        mShowUserDetail = (TextView) mLayout.findViewById(R.id.show_user_detail);
        mShowUserDetail.setOnClickListener(this);
        
        // The default case covers open status and any unlisted status, where terminate is
        // clickable. Terminated and confirmed grey the item out and attach no listener. In
        // accepted status only the seller may still terminate.
        switch (mConversationStatus) {
        default:
            mOfferTerminal.setOnClickListener(this);
            mOfferTerminal.setTextColor(Color.BLACK);
            break;
        case OfferConversationBean.CONVERSATION_STATUS_TERMINATED:
        case OfferConversationBean.CONVERSATION_STATUS_CONFIRMED:
            mOfferTerminal.setEnabled(false);
            mOfferTerminal.setTextColor(Color.parseColor("#cccccc"));
            break;
        case OfferConversationBean.CONVERSATION_STATUS_ACCEPTED:
            switch (mCurrentIdentity) {
            case Seller:
                mOfferTerminal.setOnClickListener(this);
                mOfferTerminal.setTextColor(Color.BLACK);
                break;
            case Buyer:
                mOfferTerminal.setEnabled(false);
                mOfferTerminal.setTextColor(Color.parseColor("#cccccc"));
            }
        }
        
          mPopupWindow = new PopupWindow(mLayout , LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT); 
          // The popup gets a background drawable because on older platform versions a popup
          // without one does not react to outside touches or the back key.
          mPopupWindow.setBackgroundDrawable(new BitmapDrawable(null,""));
          PopupWindowUtil.preparePopupWindow(mPopupWindow, parent);
          
          int[] loc = new int[2];
          parent.getLocationOnScreen(loc);
          int x = getResources().getDimensionPixelOffset(R.dimen.ip_item_horizontal_space);
          // The popup is anchored to the top-right corner, inset from the right by a dimension
          // resource and placed just below the icon. Example: an icon whose top is at screen y 50
          // with height 100 gives y 150.
          int y = loc[1] + parent.getHeight();
          mPopupWindow.showAtLocation(parent, Gravity.RIGHT|Gravity.TOP, x , y);
    }
    
    private void onLoadHistoryMessage() {
        // After the first page, asks for messages older than the oldest loaded one by passing
        // mLastMessageStamp as the second argument. Until then it reloads the first page.
        if (mMessageIndex > 0) {
            NetworkManager.getInstance().requestOfferConversation(mConversationRef, mLastMessageStamp, 
                    0, mNetworkListenerAdapter);
        } else {
            // reload first page.
            NetworkManager.getInstance().requestOfferConversation(mConversationRef, 0, 0, 
                    mNetworkListenerAdapter);
        }
    }
    
    @Override
    public void onUpdate() {
        // do not check any updates when there is no local data.
        if (mMessageIndex > 0) {
            NetworkManager.getInstance().requestOfferConversation(mConversationRef, 
                    0, mLatestMessageStamp, mNetworkListenerAdapter);
        } else {
            // reload first page.
            NetworkManager.getInstance().requestOfferConversation(mConversationRef, 
                    0, 0, mNetworkListenerAdapter);
        }
    }
    
    private YLWProgressDialog mProgressDialog;
    /**
     * One dialog is created lazily and reused. hideProgressDialog only hides it, so the same
     * window is shown again later, and onDestroy dismisses it.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new YLWProgressDialog(this);
        }
        mProgressDialog.show();
    }
    private void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.hide();
        }
    }
    
    /**
     * Orders messages oldest first by mCreatedAt. The adapter is kept in this order, and
     * getLastUserMessage and refreshMessageStamp depend on that.
     */
    private Comparator<OfferConversationMessageBean> mDateComparator = new Comparator<OfferConversationMessageBean>() {
        @Override
        public int compare(OfferConversationMessageBean lhs, OfferConversationMessageBean rhs) {
            return lhs.mCreatedAt < rhs.mCreatedAt ? -1 : 1; 
        }
    };
    
    /**
     * Newest first. It is used only by insertHistorySeperator to scan for the first roll drop.
     */
    private Comparator<OfferConversationMessageBean> mDateComparatorReverse = new Comparator<OfferConversationMessageBean>() {
        @Override
        public int compare(OfferConversationMessageBean lhs, OfferConversationMessageBean rhs) {
            return lhs.mCreatedAt < rhs.mCreatedAt ? 1 : -1; 
        }
    };
    
    /**
     * Caches the child views of a send-offer row in the row's tag, so recycled rows skip
     * findViewById.
     */
    private static class ViewHolder {
        ImageView mDialogueIcon;
        ImageView mSenderIcon;
        TextView mConversationMsgTitle;
        TextView mConversationMsgTime;
        TextView mConversationIpName;
        TextView mConversationPrice;
        TextView mConversationAttach;
        TextView mConversationCopyright;
        TextView mConversationCopyrightTime;
        View mMessageTopBar;
    }
    
    private static class SeperatorHolder {
        TextView mSeperatorHint;
    }
    
    private static class SystemMessageHolder {
        TextView mSystemText;
    }
    
    /**
     * Caches the child views of a query row, which shows a message body and an expiry note instead
     * of offer terms.
     */
    private static class QueryViewHolder {
        ImageView mDialogueIcon;
        ImageView mSenderIcon;
        TextView mConversationMsgTitle;
        TextView mConversationMsgTime;
        TextView mConversationQueryMsgBody;
        TextView mConversationExpiresTime;
        View mMessageTopBar;
    }
    
    /**
     * Each row's layout is chosen by message type, and all text comes from the activity's helpers,
     * so rows depend on the activity's identity and user fields.
     */
    private class OfferConversationAdapter extends AppendDataAdapter<OfferConversationMessageBean> {
        
        public OfferConversationAdapter(Context context) {
            super(context);
        }

        @Override
        public int getViewTypeCount() {
            // Four layouts: separator, send, query and the common text row.
            return VIEW_TYPES.length;
        }
        
        @Override
        public int getItemViewType(int position) {
            OfferConversationMessageBean bean =
                    getItem(position);
            int item = 0;
            // Send and query actions have their own rows and separators get the history row. Every
            // other type, including accepted, terminated, confirm and system messages, uses the
            // common text row filled by getMessageContent.
            switch (bean.mType) {
                case OfferConversationMessageBean.ACTION_TYPE_SEND:
                    item = VIEW_TYPE_SEND_MESSAGE;
                    break;
                case OfferConversationMessageBean.ACTION_TYPE_QUERY:
                    item = VIEW_TYPE_QUERY_MESSAGE;
                    break;
                case OfferConversationMessageBean.ACTION_INSERT_SEPERATOR:
                    item = VIEW_TYPE_SEPERATOR;
                    break;
                default:
                    item = VIEW_TYPE_COMMON_MESSAGE;
                    break;
            }
            return item;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            QueryViewHolder queryHolder = null;
            SeperatorHolder seperatorHolder = null;
            SystemMessageHolder systemMessageHolder = null;
            OfferConversationMessageBean conversationBean =
                    getItem(position);
            int type = getItemViewType(position);
            // First pass: inflate a layout and holder for a new row, or take the holder from a
            // recycled row. The framework recycles rows only within the same view type, so the
            // tag's holder class matches the type.
            switch (type) {
                case VIEW_TYPE_SEND_MESSAGE:
                    if (convertView == null) {
                        convertView = mInflater.inflate(
                                R.layout.offer_conversation_item_message_view,
                                null);
                        holder = new ViewHolder();
                        holder.mDialogueIcon = (ImageView) convertView
                                .findViewById(R.id.dialogue_icon);
                        holder.mSenderIcon = (ImageView) convertView
                                .findViewById(R.id.sender_icon);
                        holder.mConversationMsgTitle = (TextView) convertView
                                .findViewById(R.id.conversation_title);
                        holder.mConversationMsgTime = (TextView) convertView
                                .findViewById(R.id.conversation_time);
                        holder.mConversationIpName = (TextView) convertView
                                .findViewById(R.id.conversation_ip_name);
                        holder.mConversationPrice = (TextView) convertView
                                .findViewById(R.id.conversation_price);
                        holder.mConversationAttach = (TextView) convertView
                                .findViewById(R.id.conversation_attach);
                        holder.mConversationCopyright = (TextView) convertView
                                .findViewById(R.id.conversation_copyright);
                        holder.mConversationCopyrightTime = (TextView) convertView
                                .findViewById(R.id.conversation_copyright_limit);
                        holder.mMessageTopBar = convertView
                                .findViewById(R.id.conversation_message_top_bar);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    break;
                case VIEW_TYPE_COMMON_MESSAGE:
                    if (convertView == null) {
                        convertView = mInflater.inflate(
                                R.layout.offer_conversation_item_common_message_view,
                                null);
                        systemMessageHolder = new SystemMessageHolder();
                        systemMessageHolder.mSystemText = (TextView)
                                convertView.findViewById(R.id.system_message);
                        convertView.setTag(systemMessageHolder);
                    } else {
                        systemMessageHolder = (SystemMessageHolder) convertView.getTag();
                    }
                    break;
                case VIEW_TYPE_SEPERATOR:
                    if (convertView == null) {
                        convertView = mInflater.inflate(
                                R.layout.offer_conversation_item_history_seperator_view,
                                null);
                        seperatorHolder = new SeperatorHolder();
                        seperatorHolder.mSeperatorHint = (TextView)
                                convertView.findViewById(R.id.common_hint_message);
                        convertView.setTag(seperatorHolder);
                    } else {
                        seperatorHolder = (SeperatorHolder) convertView.getTag();
                    }
                    break;
                case VIEW_TYPE_QUERY_MESSAGE:
                    if (convertView == null) {
                        convertView = mInflater.inflate(
                                R.layout.offer_conversation_item_query_message_view,
                                null);
                        queryHolder = new QueryViewHolder();
                        queryHolder.mDialogueIcon = (ImageView) convertView
                                .findViewById(R.id.dialogue_icon);
                        queryHolder.mSenderIcon = (ImageView) convertView
                                .findViewById(R.id.sender_icon);
                        queryHolder.mConversationMsgTitle = (TextView) convertView
                                .findViewById(R.id.conversation_title);
                        queryHolder.mConversationMsgTime = (TextView) convertView
                                .findViewById(R.id.conversation_time);
                        queryHolder.mConversationQueryMsgBody = (TextView) convertView
                                .findViewById(R.id.query_message);
                        queryHolder.mConversationExpiresTime = (TextView) convertView
                                .findViewById(R.id.expires_time);
                        queryHolder.mMessageTopBar = convertView
                                .findViewById(R.id.conversation_message_top_bar);
                        convertView.setTag(queryHolder);
                    } else {
                        queryHolder = (QueryViewHolder) convertView.getTag();
                    }
                    break;
            }
            // Second pass: bind the message data to whichever holder the first pass prepared for
            // this type.
            switch (type) {
                case VIEW_TYPE_SEND_MESSAGE:
                    AVUser user =  AppEngine.getInstance().getCurrentUser();
                    OfferIdentity messageIdentity = getMessageIdentity(conversationBean);
                    // Messages from the current user's side sit on the right with the sender icon
                    // showing; the other side's messages sit on the left with the dialogue icon
                    // showing. Both start with the default avatar.
                    if (mCurrentIdentity == messageIdentity) {
                        // Set conversation views.
                        holder.mMessageTopBar.setBackgroundResource(R.drawable.message_right_top);
                        holder.mDialogueIcon.setVisibility(View.INVISIBLE);
                        holder.mSenderIcon.setVisibility(View.VISIBLE);
                        holder.mSenderIcon.setImageResource(R.drawable.author_icon_default);
                    } else {
                        // Set conversation views.
                        holder.mMessageTopBar.setBackgroundResource(R.drawable.message_left_top);
                        holder.mDialogueIcon.setVisibility(View.VISIBLE);
                        holder.mSenderIcon.setVisibility(View.INVISIBLE);
                        holder.mDialogueIcon.setImageResource(R.drawable.author_icon_default);
                    }
                    String title = getMessageTitle(conversationBean);
                    // GetUserIcon loads the current user's avatar into the sender icon and the
                    // message sender's avatar into the dialogue icon. Only the icon made visible
                    // above is seen.
                    if (!user.getObjectId().isEmpty()) {
                        GetUserIcon.getInstance().getUserIcon(user.getObjectId(), parent.getContext(), holder.mSenderIcon);
                    }
                    if (!TextUtils.isEmpty(conversationBean.mFromUserId.mObjectId)) {
                        GetUserIcon.getInstance().getUserIcon(
                                conversationBean.mFromUserId.mObjectId,
                                parent.getContext(),
                                holder.mDialogueIcon);
                    }
                    holder.mConversationMsgTitle.setText(title);
                    holder.mConversationMsgTime.setText(Utils
                            .getDateString(conversationBean.mCreatedAt));
                    holder.mConversationIpName.setText(mConversationIp.mTitle);
                    holder.mConversationAttach.setText(conversationBean.mAttach);
                    String copyrightDisplayText = Utils.copyrightToString(conversationBean.mCopyright);
                    if (!TextUtils.isEmpty(copyrightDisplayText)) {
                        holder.mConversationCopyright.setText(copyrightDisplayText);
                    }
                    holder.mConversationPrice.setText(StringUtil.getAccurateReadablePriceString(conversationBean.mPrice));
                    holder.mConversationCopyrightTime.setText(StringUtil.getReadableDurationString(conversationBean.mDuration));
                    break;
                case VIEW_TYPE_COMMON_MESSAGE:
                    systemMessageHolder.mSystemText.setText(
                            getMessageContent(conversationBean));
                    // LinkMovementMethod is what lets the TextSpan phone and contract links in
                    // this text react to taps.
                    systemMessageHolder.mSystemText.setMovementMethod(
                            LinkMovementMethod.getInstance());
                    break;
                    
                case VIEW_TYPE_SEPERATOR:
                    // The separator row always shows 以上为历史消息 ("the messages above are history").
                    seperatorHolder.mSeperatorHint.setText("以上为历史消息");
                    break;
                    
                case VIEW_TYPE_QUERY_MESSAGE:
                    OfferIdentity identity = getMessageIdentity(conversationBean);
                    if (mCurrentIdentity == identity) {
                        // Set conversation views.
                        queryHolder.mMessageTopBar.setBackgroundResource(R.drawable.message_right_top);
                        queryHolder.mDialogueIcon.setVisibility(View.INVISIBLE);
                        queryHolder.mSenderIcon.setVisibility(View.VISIBLE);
                        queryHolder.mSenderIcon.setImageResource(R.drawable.author_icon_default);
                    } else {
                        // Set conversation views.
                        queryHolder.mMessageTopBar.setBackgroundResource(R.drawable.message_left_top);
                        queryHolder.mDialogueIcon.setVisibility(View.VISIBLE);
                        queryHolder.mSenderIcon.setVisibility(View.INVISIBLE);
                        queryHolder.mDialogueIcon.setImageResource(R.drawable.author_icon_default);
                    }
                    title = getMessageTitle(conversationBean);
                    queryHolder.mConversationMsgTitle.setText(title);
                    queryHolder.mConversationMsgTime.setText(Utils.getDateString(conversationBean.mCreatedAt));
                    
                    user = AppEngine.getInstance().getCurrentUser();
                    if (!user.getObjectId().isEmpty()) {
                        GetUserIcon.getInstance().getUserIcon(
                                user.getObjectId(),
                                parent.getContext(),
                                queryHolder.mSenderIcon);
                    }
                    if (conversationBean.mFromUserId.mObjectId.length() > 0) {
                        GetUserIcon.getInstance().getUserIcon(
                                conversationBean.mFromUserId.mObjectId,
                                parent.getContext(),
                                queryHolder.mDialogueIcon);
                    }
                    // apply templates here!
                    if (!conversationBean.mAttach.isEmpty()) {
                        queryHolder.mConversationQueryMsgBody.setText(conversationBean.mAttach);
                    } else {
                        if (conversationBean.mFromUserId.mObjectId.equals(mFromUser.mObjectId)) {
                            queryHolder.mConversationQueryMsgBody.setText(String.format(
                                    mBuyerQueryMessageTemplate,
                                    mFromUser.mUserName,
                                    mConversationIp.mTitle));
                        } else {
                            queryHolder.mConversationQueryMsgBody.setText(String.format(
                                    mSellerQueryMessageTemplate,
                                    mConversationIp.mTitle,
                                    mToUser.mUserName));
                        }
                    }
                    
                    String expString = null;
                    // A positive mQueryExpires shows that many days in red. Example: 3 reads as
                    // expiring after 3 days. Zero or less shows "within 1 day".
                    if (conversationBean.mQueryExpires > 0) {
                        expString = "* 本次邀约将于<font color='red'>"
                                + String.valueOf(conversationBean.mQueryExpires) + "</font>天后过期";
                    } else {
                        expString = "* 本次邀约将于<font color='red'>1天内</font>过期";
                    }
                    queryHolder.mConversationExpiresTime.setText(Html.fromHtml(expString));
                    break;
            }
            
            return convertView;
        }
    }
    
    private class OfferConversationNetworkAdapter implements
            NetworkListener<OfferConversationBean> {
        /**
         * Every request in this activity reports here. Code 0 goes to onProcessData, other codes
         * show OfferUtil's error toast, and a null reply shows the server-error toast. The refresh
         * and load-more indicators are reset in every case.
         */
        @Override
        public void onNetworkReceived(OfferConversationBean received) {
            hideProgressDialog();
            if (received != null) {
                if (received.mCode == 0) {
                    onProcessData(received);
                } else {
                    OfferUtil.showReadableErrorToast(received);
                }
            } else {
                Utils.toast(getResources().getString(R.string.server_error));
            }
            mRefreshListView.onRefreshComplete();
            mRefreshListView.onLoadMoreComplete(true);
        }

        @Override
        public void onNetworkError(VolleyError error) {
            // A transport failure resets both list indicators, hides the progress dialog and shows
            // the network-error toast. List data and buttons are left unchanged.
            mRefreshListView.onRefreshComplete();
            mRefreshListView.onLoadMoreComplete(true);
            hideProgressDialog();
            Utils.toast(getResources().getString(R.string.network_error));
        }
    }
    
    /**
     * The list's pull gesture fetches older history through onLoadHistoryMessage, and its
     * load-more fetches newer messages through onUpdate, the same path the timer uses.
     */
    private class OfferLoadListenerAdapter implements OnLoadListener {

        @Override
        public void onPullToRefresh() {
            onLoadHistoryMessage();
        }

        @Override
        public void onLoadMore() {
            OfferConversationActivity.this.onUpdate();
        }
        
    }
    
    private void scrollToLast() {
        // Scrolls to the last row, the newest message, because the adapter is sorted oldest first.
        mListView.smoothScrollToPosition(mListView.getCount() - 1);
    }
    
    /**
     * Resource format strings read in setupViews. Each is formatted with two arguments, whose
     * order differs between the buyer and seller templates.
     */
    private String mBuyerQueryMessageTemplate;
    private String mSellerQueryMessageTemplate;
}
