/*
 * Builds the home screen as a sliding menu with the category page in the middle, a category list
 * on the left and the user's account panel on the right. Categories arrive through onLoad, which
 * is posted to the Handler created in the constructor, split into rows of three and drawn by
 * CategoryAdapter; tapping a cell hands that category to the IPPageView and closes the menu.
 * Login, logout, profile, new-message and network events from EventBus, plus a periodic
 * TimerManager tick, redraw the right panel and its authentication badges. onFinishInflate makes
 * these registrations and onDestroy removes the EventBus and TimerManager ones, so both must run.
 * Many views and all authentication states sit in static fields that every instance shares.
 */
package com.renlarex.ip.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.avos.avoscloud.AVUser;
import com.renlarex.ip.AppConstants;
import com.renlarex.ip.AppEngine;
import com.renlarex.ip.LoginActivity;
import com.renlarex.ip.R;
import com.renlarex.ip.SelectPhotoFromActivity;
import com.renlarex.ip.TimerManager;
import com.renlarex.ip.bean.CategoryBean;
import com.renlarex.ip.bean.DataManager;
import com.renlarex.ip.bean.OnDataLoadListener;
import com.renlarex.ip.event.LoginEvent;
import com.renlarex.ip.event.NetworkStateChangedEvent;
import com.renlarex.ip.event.UserStatusChangedEvent;
import com.renlarex.ip.network.NetworkListener;
import com.renlarex.ip.network.NetworkManager;
import com.renlarex.ip.user.CurrentUserEntity;
import com.renlarex.ip.util.GetUserIcon;
import com.renlarex.ip.util.PrefUtils;
import com.renlarex.ip.util.Utils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Built from XML through the two-argument constructor, so child lookups and registrations wait for
 * onFinishInflate, where the content and both menus are inflated.
 */
public class HomeView extends SlidingMenu implements OnDataLoadListener<List<CategoryBean>>, View.OnClickListener, TimerManager.RefreshListener {
    private ImageView mCategoryButton;
    private ImageView mPersonalCenterButton;
    private TextView mRightSlidingMenuTitle;
    private TextView mCenterTitle;
    private LayoutInflater mLayoutInflater;
    private ListView mCategoryListView;
    /**
     * Static and reassigned on every inflation, so it always points at the dot of the most
     * recently inflated HomeView.
     */
    public static ImageView mSettingDec;//设置项提醒标记

    public void onStart(){}
    public void onStop(){}

    public void onResume(){}
    public void onPause(){}

    /**
     * Removes the EventBus and TimerManager registrations made at the end of onFinishInflate;
     * without this both would keep calling into a view that is gone.
     */
    public void onDestroy(){
        EventBus.getDefault().unregister(this);
        TimerManager.getInstance().unregisterRefreshListener(this);
    }

    private IPPageView mIPPageView;
    private CategoryAdapter mCategoryAdapter;
    /**
     * Each entry is one list row of at most three beans. Index 0 is the default row that onLoad
     * puts first, and the adapter shows entry n at list position n + 1, after the header.
     */
    private List<ArrayList<CategoryBean>> mCategoryList = new ArrayList<ArrayList<CategoryBean>>();
    private boolean mIsNeedRefresh;
    public static RoundImageView mHead;
    public static Context mMyContext;
    /**
     * 5 * 60 * 1000 = 300000, the period passed to TimerManager, which then calls onUpdate on each
     * tick.
     */
    private static final int OFFER_PERIOD=5*60*1000;//五分钟检测一次未读消息
    /**
     * Used only for post() in onLoad; a Handler built with no arguments runs posted work on the
     * looper of the thread that constructed it.
     */
    private UIEventHandler mUIEventHandler;


    private View mMyOffer;
    private View mMyFavorite;
    private View mMyIps;
    private View mSettings;
    private View mMyOfferUpdate;

    /**
     * The context is kept in a static field because static members such as setSettingDec, the
     * login intents and GetUserIcon need it.
     */
    public HomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMyContext=context;
        mUIEventHandler = new UIEventHandler();
    }

    /**
     * setContent, setMenu and setSecondaryMenu must run before the findViewById calls below,
     * because every id looked up here lives in those three layouts.
     */
    protected void onFinishInflate() {
        //设置为双侧菜单滑动
        setMode(SlidingMenu.LEFT_RIGHT);

        //设置全屏触摸滑动
        setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

        //设置菜单从content view的偏移量
        setBehindOffsetRes(R.dimen.sliding_behind_offset);

        //设置菜单渐入渐出效果
        setFadeDegree(0.35f);

        //设置菜单的滑动放大率
        setBehindScrollScale(1.0f);

        //设置当前设置为主界面的view
        setContent(R.layout.ip_page_view);
        //设置左边菜单对应view
        setMenu(R.layout.left_sliding_view);
        //设置右边菜单对应view
        setSecondaryMenu(R.layout.right_sliding_view);

        // Kept for CategoryAdapter, which inflates its rows with it.
        mLayoutInflater = LayoutInflater.from(getContext());
        mCategoryButton = (ImageView) findViewById(R.id.left_button);
        mCategoryButton.setOnClickListener(this);
        mCenterTitle = (TextView) findViewById(R.id.title);
        mCenterTitle.setText(getResources().getString(R.string.center_title));
        mPersonalCenterButton = (ImageView) findViewById(R.id.right_button);
        mPersonalCenterButton.setOnClickListener(this);
        mIPPageView = (IPPageView) findViewById(R.id.ip_page_view);
        mCategoryAdapter = new CategoryAdapter();
        mCategoryListView = (ListView) findViewById(R.id.category_list);
        // The adapter is attached while mCategoryList is still empty, so the list first shows only
        // the header row until onLoad fills it.
        mCategoryListView.setAdapter(mCategoryAdapter);

        mRightSlidingMenuTitle = (TextView) findViewById(R.id.personal_data_title);
        mRightSlidingMenuTitle.setText(getResources().getString(R.string.personal_data_title));
        mHead = (RoundImageView) findViewById(R.id.iv_head);
        mHead.setOnClickListener(this);
        mUserPhotoAuth = (ImageView) findViewById(R.id.iv_head_auth);
        mUserIcon = (TextView) findViewById(R.id.user_icon);
        mUserIcon.setOnClickListener(this);
        mAuthenticationNo = (TextView) findViewById(R.id.tv_authentication_no);
        mAuthenticationNo.setOnClickListener(this);
        mAuthenticationName = (TextView) findViewById(R.id.tv_authentication_name);
        mAuthenticationName.setOnClickListener(this);
        mAuthenticationIndustry = (TextView) findViewById(R.id.tv_authentication_industry);
        mAuthenticationIndustry.setOnClickListener(this);
        mAuthenticationWork = (TextView) findViewById(R.id.tv_authentication_work);
        mAuthenticationWork.setOnClickListener(this);

        // The right panel is filled only when the user entity reports a login and the AVUser
        // exists; the same four steps are repeated on login success and on network change.
        AVUser user = AppEngine.getInstance().getCurrentUser();
        if (CurrentUserEntity.getInstance().isLogin && user != null) {
            if (user != null) {
                setUserName();
                GetUserIcon.getInstance().getUserIcon(user.getObjectId(), mMyContext, mHead);
                showAuthenticationIcon();
                checkNewMessage();
            }
        }else{
            // Logged out: all badges and the avatar mark are hidden, and the unverified label is
            // hidden too, since hiddenAuthenticationIcon leaves that label alone.
            hiddenAuthenticationIcon();
            mAuthenticationNo.setVisibility(View.GONE);
        }


        // The dot beside the offers entry; the GOT_NEW_MESSAGE handler shows or hides it from
        // CurrentUserEntity.hasNewMessage.
        mMyOfferUpdate= findViewById(R.id.iv_offer_dot);

        mMyOffer=findViewById(R.id.my_offer_group);
        mMyOffer.setOnClickListener(this);

        mMyFavorite=findViewById(R.id.my_favorite_group);
        mMyFavorite.setOnClickListener(this);

        mMyIps=findViewById(R.id.my_ip_group);
        mMyIps.setOnClickListener(this);

        mSettings=findViewById(R.id.my_setting_group);
        mSettings.setOnClickListener(this);

        mSettingDec =(ImageView) findViewById(R.id.iv_settings_dot);
        // Must follow the lookup above, since setSettingDec writes straight to mSettingDec.
        setSettingDec();

        // Subscribes the three onEventMainThread methods; EventBus calls them on the main thread
        // whatever thread posts.
        EventBus.getDefault().register(this);

        // From now on onUpdate re-checks new messages once per OFFER_PERIOD.
        TimerManager.getInstance().registerRefreshListener(this,OFFER_PERIOD);

        // DataManager reports the category list through onLoad, possibly off the UI thread, which
        // is why onLoad posts to the handler.
        DataManager.getInstance().registerDataLoadListener(DataManager.CategoryType, this);
    }

    /**
     * Timer tick: only refreshes the new-message flag, whose result comes back through the
     * GOT_NEW_MESSAGE event.
     */
    @Override
    public void onUpdate() {
        checkNewMessage();
    }

    /**
     * Assigned in onFinishInflate; the static setUserIcon and setUserName write to mUserIcon, so
     * they may only run after a HomeView has been inflated.
     */
    private static TextView mUserIcon;//昵称
    public static TextView mAuthenticationNo;//认证状态
    private static TextView mAuthenticationName;
    private static TextView mAuthenticationIndustry;
    private static TextView mAuthenticationWork;
    private static ImageView mUserPhotoAuth;

    /**
     * Shows the three badges first, then lets the matching parser restyle or hide them once the
     * server replies. With no current user, or a type other than 1 or 2, no request is sent and
     * the badges keep whatever text and background they already had.
     */
    public void showAuthenticationIcon(){
        mAuthenticationName.setVisibility(View.VISIBLE);
        mAuthenticationIndustry.setVisibility(View.VISIBLE);
        mAuthenticationWork.setVisibility(View.VISIBLE);
        AVUser currentUser = AppEngine.getInstance().getCurrentUser();
        //判断当前用户的认证方式
        if (currentUser != null) {
            // Also stored for onClick, which routes the badge taps by this value.
            type = currentUser.getInt("type");
            if (type == 1) {
                getAllPersonalAuthenticationDec();
            } else if (type == 2) {
                getAllAgencyAuthenticationDec();
            }
        }
    }
    /**
     * The unverified label mAuthenticationNo is left as it is; each caller sets it separately.
     */
    public void hiddenAuthenticationIcon(){
        mAuthenticationName.setVisibility(View.GONE);
        mAuthenticationIndustry.setVisibility(View.GONE);
        mAuthenticationWork.setVisibility(View.GONE);
        mUserPhotoAuth.setVisibility(View.GONE);
    }

    /**
     * 设置项提醒标记
     */
    private void setSettingDec(){
        // Defaults to true, so the dot shows until something writes false to "show_help"; only
        // then does the "not_up_date" flag in the "sp_name" preferences decide, with false hiding
        // the dot.
        boolean isShowHelp = PrefUtils.getBoolean(mMyContext,"show_help",true);
        if(isShowHelp){
            mSettingDec.setVisibility(View.VISIBLE);
        }else{
            SharedPreferences sp = mMyContext.getSharedPreferences("sp_name", Context.MODE_PRIVATE);
            Boolean show_dec = sp.getBoolean("not_up_date", false);
            if(show_dec){
                mSettingDec.setVisibility(View.VISIBLE);
            }else{
                mSettingDec.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * userName must be non-null. A name of eleven digits that starts with 1 and whose second digit
     * is 3, 4, 5, 7 or 8 is masked: "13812345678" keeps substring(0,3) = "138" and substring(7,11)
     * = "5678" and shows "138****5678". Anything else, such as the logout placeholder, is shown as
     * it is.
     */
    public static void setUserIcon(String userName){
        if(userName.matches("[1][34578]\\d{9}")){
            mUserIcon.setText(userName.substring(0,3)+"****"+userName.substring(7,11));
        }else{
            mUserIcon.setText(userName);
        }

    }

    /**
     * Asynchronous: the result is stored in CurrentUserEntity and announced as GOT_NEW_MESSAGE,
     * which this view's own handler turns into the offers dot, so the dot is never set here
     * directly.
     */
    private void checkNewMessage(){
        NetworkManager.getInstance().checkNewMessage(new NetworkListener<Boolean>() {
            @Override
            public void onNetworkReceived(Boolean dataSource) {
                CurrentUserEntity.getInstance().hasNewMessage = dataSource;
                EventBus.getDefault().post(new UserStatusChangedEvent(getClass(), UserStatusChangedEvent.GOT_NEW_MESSAGE));
            }

            @Override
            public void onNetworkError(VolleyError error) {
                Utils.toast(getResources().getString(R.string.network_error));
            }
        });
    }

    public void onEventMainThread(LoginEvent event){
        switch (event.mEventType){
            case LoginEvent.LOGIN_SUCCESS:
                // Both login and logout reload the current category page first, since its content
                // depends on who is logged in.
                mIPPageView.refreshCurrentCategory();
                AVUser user = AppEngine.getInstance().getCurrentUser();
                if (user != null) {
                    setUserName();
                    GetUserIcon.getInstance().getUserIcon(user.getObjectId(), mMyContext, mHead);
                    showAuthenticationIcon();
                    checkNewMessage();
                }
                break;
            case LoginEvent.LOGOUT_SUCCESS:
                mIPPageView.refreshCurrentCategory();
                // Goes through setUserIcon, which shows a non-phone string unmasked.
                setUserIcon("请登录");
                mHead.setImageResource(R.drawable.author_icon_default);
                hiddenAuthenticationIcon();
                mAuthenticationNo.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Profile edits made elsewhere come back here; a null or empty nickname is ignored so the
     * previous name stays.
     */
    public void onEventMainThread(UserStatusChangedEvent event){
        switch (event.mEventType){
            case UserStatusChangedEvent.HEAD_IMG_CHANGED:
                mHead.setImageURI(CurrentUserEntity.getInstance().headImgUri);
                break;
            case UserStatusChangedEvent.NICK_CHANGED:
                String currentUserName = CurrentUserEntity.getInstance().userName;
                if(currentUserName != null && !currentUserName.equals("")){
                    setUserIcon(currentUserName);
                }
                break;
            case UserStatusChangedEvent.GOT_NEW_MESSAGE:
                // INVISIBLE rather than GONE, so the offers row keeps its layout whether or not
                // the dot shows.
                mMyOfferUpdate.setVisibility(CurrentUserEntity.getInstance().hasNewMessage ? View.VISIBLE:View.INVISIBLE);
                break;
        }
    }
    /**
     * After a connectivity change the panel is rebuilt the same way as after login, but only when
     * a user is logged in.
     */
    public void onEventMainThread(NetworkStateChangedEvent event){
        switch (event.mEventType){
            case NetworkStateChangedEvent.NETWORK_STATE_CHANGED:
                AVUser user = AppEngine.getInstance().getCurrentUser();
                if (user != null) {
                    setUserName();
                    GetUserIcon.getInstance().getUserIcon(user.getObjectId(), mMyContext, mHead);
                    showAuthenticationIcon();
                    checkNewMessage();
                }
                break;
        }
    }

    /**
     * Defaults to 0 until showAuthenticationIcon reads it; with 0 every type-based branch in
     * onClick does nothing.
     */
    private int type;//当前用户类型，1为个人，2为机构

    /**
     * Each side button opens its menu only when no menu is showing, so a tap while a menu is open
     * is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_button:
                if(!isMenuShowing()){
                    showMenu();
                }
                break;
            case R.id.right_button:
                if(!isMenuShowing()){
                    showSecondaryMenu();
                }
                break;
            case R.id.iv_head:
                // Passes mHead to SelectPhotoFromActivity before anything else, so a photo chosen
                // there can land in this avatar view; without a user the login screen opens
                // instead.
                SelectPhotoFromActivity.setImageView(mHead);
                AVUser currentUser = AppEngine.getInstance().getCurrentUser();
                if(currentUser != null){
                    UIManager.getInstance().personalData();
                }else{
                    Intent loginActivity = new Intent(mMyContext, LoginActivity.class);
                    loginActivity.putExtra("is_from_pleace_login", true);
                    mMyContext.startActivity(loginActivity);
                }
                break;
            case R.id.user_icon:
                AVUser currentUser1 = AppEngine.getInstance().getCurrentUser();
                if(currentUser1 != null){
                    UIManager.getInstance().personalData();
                }else{
                    Intent loginActivity = new Intent(mMyContext, LoginActivity.class);
                    loginActivity.putExtra("is_from_pleace_login", true);
                    mMyContext.startActivity(loginActivity);
                }
                break;
            // The unverified label opens the first input step while the code the parser stored is
            // AUTH_EMPTY, and the authentication overview otherwise; personal accounts go by the
            // name code and agencies by the main-business code.
            case R.id.tv_authentication_no:
                if (type == 1) {
                    //进入个人认证
                    if (CurrentUserEntity.getInstance().personalNameAuthCode == AppConstants.AUTH_EMPTY) {
                        //跳转到个人名字认证
                        UIManager.getInstance().inputNameAuthentication();
                    } else {
                        UIManager.getInstance().personalAuthentication();
                    }
                } else if (type == 2) {
                    if (CurrentUserEntity.getInstance().IndustryMainAuthCode == AppConstants.AUTH_EMPTY) {
                        //跳转到机构主营业务认证
                        UIManager.getInstance().inputAgencyIndustryAuthentication();
                    } else {
                        UIManager.getInstance().agencyAuthentication();
                    }
                }
                break;
            case R.id.tv_authentication_name:
                // Uses the static personState from the last personal parse, whatever the account
                // type; agencies never see this badge because their parser hides it.
                if (getPersonState()) {
                    UIManager.getInstance().personalAuthentication();
                } else {
                    UIManager.getInstance().inputNameAuthentication();
                }
                break;
            case R.id.tv_authentication_industry:
                // For personal accounts the industry and work badges are also routed by the name
                // state: with the name passed but work not, tapping work still opens
                // personalAuthentication. Agencies are routed by businessState.
                if (type == 1) {
                    //进入个人认证
                    if (getPersonState()) {
                        UIManager.getInstance().personalAuthentication();
                    } else {
                        UIManager.getInstance().inputNameAuthentication();
                    }
                } else if (type == 2) {
                    if(getBusinessState()){
                        UIManager.getInstance().agencyAuthentication();
                    }else{
                        UIManager.getInstance().inputAgencyIndustryAuthentication();
                    }
                }
                break;
            case R.id.tv_authentication_work:
                if (type == 1) {
                    //进入个人认证
                    if (getPersonState()) {
                        UIManager.getInstance().personalAuthentication();
                    } else {
                        UIManager.getInstance().inputNameAuthentication();
                    }
                } else if (type == 2) {
                    if (getBusinessState()) {
                        UIManager.getInstance().agencyAuthentication();
                    }else{
                        UIManager.getInstance().inputAgencyIndustryAuthentication();
                    }
                }
                break;
            case R.id.my_offer_group:
                AVUser user= AppEngine.getInstance().getCurrentUser();
                if(user!=null){
                    // The dot is cleared only on screen; the next checkNewMessage can show it
                    // again.
                    mMyOfferUpdate.setVisibility(View.INVISIBLE);
                    UIManager.getInstance().showOfferList();
                }else {
                    UIManager.getInstance().doLogin();
                }
                break;
            case R.id.my_favorite_group:
                AVUser user1=AppEngine.getInstance().getCurrentUser();
                if(user1!=null){
                    UIManager.getInstance().showMyFavorite();
                }else {
                    UIManager.getInstance().doLogin();
                }
                break;
            case R.id.my_ip_group:
                AVUser user2=AppEngine.getInstance().getCurrentUser();
                if(user2!=null){
                    UIManager.getInstance().showUserIp(user2.getObjectId());
                }else {
                    UIManager.getInstance().doLogin();
                }
                break;
            case R.id.my_setting_group:
                // The settings dot is hidden on screen only and returns on the next inflation if
                // setSettingDec still finds a flag set; settings open without a login check.
                mSettingDec.setVisibility(View.INVISIBLE);
                UIManager.getInstance().showSetting();
                break;
        }
    }

    /**
     * Position 0 is a header and position n shows row n - 1 of mCategoryList as three cells; the
     * adapter is also the click listener of every cell.
     */
    private class CategoryAdapter extends BaseAdapter implements View.OnClickListener {

        final int TYPE_CATEGORY = 0;
        final int TYPE_TITLE = 1;

        @Override
        public int getCount() {
            // mCategoryList is never reassigned in this class, so the count is the row count plus
            // one for the header, at least 1.
            if(mCategoryList != null){
                return mCategoryList.size() + 1;
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns a whole row list, not a single bean; the header position and positions past
            // the end give null.
            if(position != 0 && position < mCategoryList.size() + 1 && mCategoryList != null){
                return mCategoryList.get(position - 1);
            }
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 gets type 1 (TYPE_TITLE, the header) and every other position gets type 0
            // (TYPE_CATEGORY, a category row).
            return position == 0 ? TYPE_TITLE : TYPE_CATEGORY;
        }

        /**
         * Two types keep recycled header and category views apart, so the ViewHolder casts in
         * getView always meet the holder type they expect.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The highlight follows the bean's mSelected flag: selected state, focusability and text
         * color change together.
         */
        private void setSelected(boolean isSelected, TextView textView){
            if(textView != null){
                if(isSelected){
                    textView.setSelected(true);
                    textView.setFocusable(true);
                    textView.setTextColor(getResources().getColor(R.color.left_silding_menu_press_text_color));
                }else{
                    textView.setSelected(false);
                    textView.setFocusable(false);
                    textView.setTextColor(getResources().getColor(R.color.left_silding_menu_text_color));
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            switch (type){
                case TYPE_CATEGORY:
                    // Position n reads row n - 1; slots past the row's size stay null, which
                    // happens only in a shorter row.
                    ArrayList<CategoryBean>  listCategoryBean = mCategoryList.get(position - 1);
                    CategoryBean bean0 = null, bean1 = null, bean2 = null;
                    if(listCategoryBean.size() > 0){
                        bean0 = listCategoryBean.get(0);
                    }
                    if(listCategoryBean.size() > 1){
                        bean1 = listCategoryBean.get(1);
                    }
                    if(listCategoryBean.size() > 2){
                        bean2 = listCategoryBean.get(2);
                    }
                    ViewHolder holder = null;
                    if (convertView == null) {
                        // Each TextView carries its bean (null in an empty slot) as its tag. The
                        // adapter's onClick reads the tag back to learn which category was picked.
                        // All three are held, as the row may be reused for a row of another size.
                        convertView = mLayoutInflater.inflate(R.layout.category_item_view, null);
                        holder = new ViewHolder();
                        holder.firstTextView = (TextView) convertView.findViewById(R.id.tv_first);
                        holder.firstTextView.setTag(bean0);
                        holder.firstTextView.setOnClickListener(this);
                        holder.secondTextView = (TextView) convertView.findViewById(R.id.tv_second);
                        holder.secondTextView.setTag(bean1);
                        holder.secondTextView.setOnClickListener(this);
                        holder.thirdTextView = (TextView) convertView.findViewById(R.id.tv_third);
                        holder.thirdTextView.setTag(bean2);
                        holder.thirdTextView.setOnClickListener(this);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    if(bean0 != null){
                        holder.firstTextView.setTag(bean0);
                        holder.firstTextView.setText(bean0.mCategoryTitle);
                        holder.firstTextView.setCompoundDrawablesWithIntrinsicBounds(0, bean0.mCategoryDrawableId, 0, 0);
                        setSelected(bean0.mSelected, holder.firstTextView);
                    }
                    // An empty second or third slot is cleared of tag, text and icon, so a
                    // recycled cell shows nothing from its old row and a tap on it is ignored in
                    // onClick.
                    if(bean1 != null){
                        holder.secondTextView.setTag(bean1);
                        holder.secondTextView.setText(bean1.mCategoryTitle);
                        holder.secondTextView.setCompoundDrawablesWithIntrinsicBounds(0, bean1.mCategoryDrawableId, 0, 0);
                        setSelected(bean1.mSelected, holder.secondTextView);
                    } else {
                        holder.secondTextView.setTag(null);
                        holder.secondTextView.setText(null);
                        holder.secondTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                    if(bean2 != null){
                        holder.thirdTextView.setTag(bean2);
                        holder.thirdTextView.setText(bean2.mCategoryTitle);
                        holder.thirdTextView.setCompoundDrawablesWithIntrinsicBounds(0, bean2.mCategoryDrawableId, 0, 0);
                        setSelected(bean2.mSelected, holder.thirdTextView);
                    } else {
                        holder.thirdTextView.setTag(null);
                        holder.thirdTextView.setText(null);
                        holder.thirdTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                    break;
                case TYPE_TITLE:
                    ViewHolderTitle holderTitle = null;
                    if (convertView == null) {
                        convertView = mLayoutInflater.inflate(R.layout.category_item_view1, null);
                        holderTitle = new ViewHolderTitle();
                        holderTitle.titleTextView = (TextView) convertView.findViewById(R.id.category_title);
                        convertView.setTag(holderTitle);
                    } else {
                        holderTitle = (ViewHolderTitle) convertView.getTag();
                    }
                    // Re-applied on every bind, and the header is made non-clickable.
                    holderTitle.titleTextView.setText(getResources().getText(R.string.left_sliding_menu_category));
                    holderTitle.titleTextView.setTextSize(18);
                    holderTitle.titleTextView.setClickable(false);
                    break;
                default:
                    break;
            }
            return convertView;
        }

        @Override
        public void onClick(View view) {
            // View.findViewById returns the view itself when the id matches, so this is the tapped
            // cell.
            TextView textView = (TextView) view.findViewById(view.getId());
            if(textView != null){
                CategoryBean bean = (CategoryBean) textView.getTag();
                if(bean != null){
                    // The center title becomes the base title, the separator string and the
                    // trimmed cell text.
                    mCenterTitle.setText(getResources().getString(R.string.center_title) + getResources().getString(R.string.point) + textView.getText().toString().trim());
                    mIPPageView.setCurrentCategory(bean);
                    // Redraws all rows so each cell's highlight is re-read from its bean's
                    // mSelected, then toggle closes the open menu.
                    notifyDataSetChanged();
                    toggle();
                }
            }
        }

        /**
         * The three cells of one category row, kept on the row view as its tag.
         */
        private class ViewHolder {
            public TextView firstTextView, secondTextView, thirdTextView;
        }

        private class ViewHolderTitle {
            public TextView titleTextView;
        }
    }

    /**
     * A null or empty list is ignored and the old rows stay. data must really be an ArrayList, or
     * the cast passed to splitData throws ClassCastException.
     */
    @Override
    public void onLoad(final List<CategoryBean> data) {
        Log.d("HomeView", "load category finished " + data);
        if(data != null && data.size() > 0){
            // All changes to mCategoryList and the views happen inside the posted Runnable, on the
            // handler's looper, so the adapter never sees a half-built list.
            mUIEventHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("HomeView", "load category finished ui thread" + String.valueOf(data));
                    mCategoryList.clear();
                    // The default row always comes first, so it shows at list position 1, right
                    // under the header.
                    mCategoryList.add(CategoryBean.getDefaultArrayList());
                    mCategoryList.addAll(splitData((ArrayList<CategoryBean>) data, MAX_COLUMN));
                    // Requires the default row to hold at least one bean; its first bean becomes
                    // the shown category and the title goes back to the default text.
                    mIPPageView.setCurrentCategory(mCategoryList.get(0).get(0));
                    mCenterTitle.setText(getResources().getString(R.string.center_title_default));
                    mCategoryAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Matches the three cells in each category row layout.
     */
    final static int MAX_COLUMN = 3;

    /**
     * Full rows of maxColumn come first and the remainder forms a shorter last row. For 7 beans
     * and maxColumn 3: pre = 2, last = 1, giving [0,1,2], [3,4,5] and [6]. For 6 beans last = 0,
     * so there is no tail row. Null data or maxColumn 0 returns null.
     */
    public List<ArrayList<CategoryBean>> splitData(ArrayList<CategoryBean> data, int maxColumn){
        List<ArrayList<CategoryBean>> ret = null;
        if(data != null && maxColumn != 0){
            ret = new ArrayList<ArrayList<CategoryBean>>();
            final int size = data.size();
            int pre, last;
            // With size up to maxColumn, including an empty list, the single row is the passed
            // list object itself, not a new list.
            if(size > maxColumn){
                pre = size / maxColumn;
                last = size % maxColumn;
                ArrayList<CategoryBean> itemList;
                for(int i = 0; i < pre; i ++){
                    itemList = new ArrayList<CategoryBean>();
                    for(int j = 0; j < maxColumn; j ++) {
                        itemList.add(data.get(i * maxColumn + j));
                    }
                    ret.add(itemList);
                }
                if(last > 0){
                    itemList = new ArrayList<CategoryBean>();
                    for(int i = 0; i < last; i ++){
                        itemList.add(data.get(pre * maxColumn + i));
                    }
                    ret.add(itemList);
                }
            }else{
                ret.add(data);
            }
        }
        return ret;
    }


    /**
     * Sends "personauth" with "step=0"; the reply is re-parsed from its text into a fastjson
     * object because the parser uses that type.
     */
    public void getAllPersonalAuthenticationDec(){
        NetworkManager.getInstance().requestAuthData("personauth", "step=0", new NetworkListener<JSONObject>() {
            @Override
            public void onNetworkReceived(JSONObject dataSource) {
                Log.e("HomeView", "getAllPersonalAuthenticationDec onNetworkReceived: " + dataSource.toString());
                com.alibaba.fastjson.JSONObject jres = JSON.parseObject(dataSource.toString());
                parserInitAuthData(jres);
            }

            @Override
            public void onNetworkError(VolleyError error) {
                Log.e("HomeView", "getAllPersonalAuthenticationDec onNetworkReceived: " + error.getLocalizedMessage());
                Utils.toast("网络连接失败，请检查网络设置");
            }
        });

    }
    /**
     * Static, so they are shared by every instance and the static getters; they keep the last
     * parsed values until the next reply, including across logout.
     */
    private static int personState;
    private static int businessState;
    private static int workState;
    /**
     * A reply without a "data" object changes nothing. Each of the three keys must be present, as
     * a missing one makes getInteger return null and unboxing it throws.
     */
    private void parserInitAuthData(com.alibaba.fastjson.JSONObject jsonObject){
        com.alibaba.fastjson.JSONObject data = (com.alibaba.fastjson.JSONObject) jsonObject.get("data");
        if(data != null){
            personState = data.getInteger("personState");//姓名认证状态
            businessState = data.getInteger("businessState");//行业认证状态
            workState = data.getInteger("workState");//工作认证状态

            CurrentUserEntity.getInstance().personalNameAuthCode = personState;
            CurrentUserEntity.getInstance().personalIndustryAuthCode = businessState;
            CurrentUserEntity.getInstance().personalWorkAuthCode = workState;
            //更新当前登陆用户的动态信息
            CurrentUserEntity.getInstance().personalAuth = true;
            // A previous agency login in this process must not decide the offer gate.
            CurrentUserEntity.getInstance().IndustryAuth = false;

            // Each boolean on the user entity mirrors whether its code equals AUTH_PASSED.
            if(personState == AppConstants.AUTH_PASSED){
                CurrentUserEntity.getInstance().personalNameAuth = true;
            }else{
                CurrentUserEntity.getInstance().personalNameAuth = false;
            }
            if(businessState == AppConstants.AUTH_PASSED){
                CurrentUserEntity.getInstance().personalIndustryAuth = true;
            }else{
                CurrentUserEntity.getInstance().personalIndustryAuth = false;
            }
            if(workState == AppConstants.AUTH_PASSED){
                CurrentUserEntity.getInstance().personalWorkAuth = true;
            }else{
                CurrentUserEntity.getInstance().personalWorkAuth = false;
            }
            //判断姓名认证
            if (personState == AppConstants.AUTH_PASSED) {
                // Name passed: the unverified label goes away, the avatar mark shows and the name
                // badge takes the verified background, text and 30 px left padding.
                mAuthenticationNo.setVisibility(View.GONE);
                mUserPhotoAuth.setVisibility(View.VISIBLE);
                mAuthenticationName.setBackgroundResource(R.drawable.authentication_yes);
                mAuthenticationName.setText(getResources().getString(R.string.authentication_name_yes));
                mAuthenticationName.setPadding(30,0,0,0);
            } else {
                // Name not passed: every badge and the avatar mark are hidden and only the
                // unverified label shows.
                hiddenAuthenticationIcon();
                mUserPhotoAuth.setVisibility(View.GONE);
                mAuthenticationNo.setVisibility(View.VISIBLE);
            }
            // Industry and work badges get the "not verified" style only when the name passed,
            // since otherwise they are already hidden. With name and work passed but industry not:
            // name yes, industry no, work yes.
            if (businessState == AppConstants.AUTH_PASSED) {
                mAuthenticationIndustry.setBackgroundResource(R.drawable.authentication_yes);
                mAuthenticationIndustry.setText(getResources().getString(R.string.authentication_industry_yes));
                mAuthenticationIndustry.setPadding(30,0,0,0);
            } else if (personState == AppConstants.AUTH_PASSED) {
                mAuthenticationIndustry.setBackgroundResource(R.drawable.authentication_no);
                mAuthenticationIndustry.setText(getResources().getString(R.string.authentication_industry_no));
            }
            if (workState == AppConstants.AUTH_PASSED) {
                mAuthenticationWork.setBackgroundResource(R.drawable.authentication_yes);
                mAuthenticationWork.setText(getResources().getString(R.string.authentication_work_yes));
                mAuthenticationWork.setPadding(30,0,0,0);

            } else if (personState == AppConstants.AUTH_PASSED) {
                mAuthenticationWork.setBackgroundResource(R.drawable.authentication_no);
                mAuthenticationWork.setText(getResources().getString(R.string.authentication_work_no));
            }
        }

    }
    /**
     * Same flow as the personal request but with "agencyauth", and the reply text goes to the
     * agency parser.
     */
    private void getAllAgencyAuthenticationDec() {

        NetworkManager.getInstance().requestAuthData("agencyauth", "step=0", new NetworkListener<JSONObject>() {
            @Override
            public void onNetworkReceived(JSONObject dataSource) {
                parserInitAuthAgencyData(dataSource.toString());
            }

            @Override
            public void onNetworkError(VolleyError error) {
                Log.e("HomeView", "getAllAgencyAuthenticationDec(), onNetworkError" + error.getLocalizedMessage());
                Utils.toast("网络连接失败，请检查网络设置");
            }
        });

    }
    /**
     * 解析机构认证初始化信息
     */
    private void parserInitAuthAgencyData(String jsonData) {
        // Agency replies carry only the business and work states; personState keeps its earlier
        // value, and the name badge is hidden below.
        com.alibaba.fastjson.JSONObject jobject = JSON.parseObject(jsonData);
        com.alibaba.fastjson.JSONObject data = jobject.getJSONObject("data");
        if (data != null) {
            businessState = data.getInteger("businessState");//1,保存主营业务认证状态
            workState = data.getInteger("workState");//2.保存工作认证状态
            CurrentUserEntity.getInstance().IndustryMainAuthCode = businessState;
            CurrentUserEntity.getInstance().IndustryWorkAuthCode = workState;
            //更新当前用户的静态信息
            CurrentUserEntity.getInstance().IndustryAuth = true;
            // A previous personal login in this process must not decide the offer gate.
            CurrentUserEntity.getInstance().personalAuth = false;

            if(businessState == AppConstants.AUTH_PASSED){
                CurrentUserEntity.getInstance().IndustryMainAuth = true;
            }else{
                CurrentUserEntity.getInstance().IndustryMainAuth = false;
            }
            if(workState == AppConstants.AUTH_PASSED){
                CurrentUserEntity.getInstance().IndustryWorkAuth = true;
            }else{
                CurrentUserEntity.getInstance().IndustryWorkAuth = false;
            }
            //设置姓名认证不可见
            mAuthenticationName.setVisibility(View.GONE);
            //判断主营业务认证
            if (businessState == AppConstants.AUTH_PASSED) {
                // For agencies the main-business state plays the part the name state plays for
                // persons: it decides the unverified label and the avatar mark.
                mAuthenticationNo.setVisibility(View.GONE);
                mUserPhotoAuth.setVisibility(View.VISIBLE);
                mAuthenticationIndustry.setBackgroundResource(R.drawable.authentication_yes);
                mAuthenticationIndustry.setText(getResources().getString(R.string.authentication_industry_yes));
                mAuthenticationIndustry.setPadding(30,0,0,0);
            } else {
                // hiddenAuthenticationIcon also hides the avatar mark, so the GONE call two lines
                // down changes nothing more.
                hiddenAuthenticationIcon();
                mAuthenticationNo.setVisibility(View.VISIBLE);
                mUserPhotoAuth.setVisibility(View.GONE);
            }

            // The work badge gets the "not verified" style only when the main business passed,
            // since otherwise it is already hidden.
            if (workState == AppConstants.AUTH_PASSED) {
                mAuthenticationWork.setBackgroundResource(R.drawable.authentication_yes);
                mAuthenticationWork.setText(getResources().getString(R.string.authentication_work_yes));
                mAuthenticationWork.setPadding(30,0,0,0);
            } else if (businessState == AppConstants.AUTH_PASSED) {
                mAuthenticationWork.setBackgroundResource(R.drawable.authentication_no);
                mAuthenticationWork.setText(getResources().getString(R.string.authentication_work_no));
            }
        }
    }

    /**
     * Each getter compares its stored state with AUTH_PASSED and returns a boxed Boolean; they
     * report the last parsed reply, which may come from an earlier account.
     */
    public static Boolean getPersonState(){
        if(personState == AppConstants.AUTH_PASSED){
            return true;
        }
        return false;
    }

    public static Boolean getBusinessState(){
        if(businessState == AppConstants.AUTH_PASSED){
            return true;
        }
        return false;
    }

    public Boolean getWorkState(){
        if(workState == AppConstants.AUTH_PASSED){
            return true;
        }
        return false;
    }
    /**
     * Requires a current user, since getUsername is called on it; every caller here checks for
     * null first.
     */
    public static void setUserName(){
        AVUser user = AppEngine.getInstance().getCurrentUser();
        // Wider than setUserIcon's pattern: any eleven digits starting with 1 are masked, so
        // "12012345678" shows as "120****5678" here but is shown whole by setUserIcon.
        if(user.getUsername().matches("^[1]\\d{10}")){
            mUserIcon.setText(user.getUsername().substring(0,3) + "****" + user.getUsername().substring(7,11));
        }else{
            mUserIcon.setText(user.getUsername());
        }
    }

    /**
     * handleMessage does nothing; only Runnables posted by onLoad run through this handler.
     */
    private class UIEventHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        }
    }
}
