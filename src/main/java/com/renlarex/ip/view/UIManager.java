/*
 * Opens the app's screens from one host MainActivity and routes send-offer results back to whoever
 * asked for them. Each launch method builds an explicit Intent, copies fields of the given beans
 * into string-keyed extras, and starts the screen from the host activity. The same instance serves
 * the whole process, so initialize must run before any launch method, and onActivityDestroy drops
 * the host again. Send-offer results arrive through onActivityResult and go to the listener whose
 * caller key the result Intent names.
 */
package com.renlarex.ip.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.renlarex.ip.AuthorIpListActivity;
import com.renlarex.ip.IPDetailPageActivity;
import com.renlarex.ip.LoginActivity;
import com.renlarex.ip.MainActivity;
import com.renlarex.ip.PersonalDataActivity;
import com.renlarex.ip.R;
import com.renlarex.ip.SecrecyAgreementActivity;
import com.renlarex.ip.TryToReadActivity;
import com.renlarex.ip.YLWWebViewActivity;
import com.renlarex.ip.authentication.AgencyAuth.AuthAgencyActivity;
import com.renlarex.ip.authentication.AgencyAuth.AuthenticationAllAgencyActivity;
import com.renlarex.ip.authentication.AgencyAuth.MyAgencyAuthActivity;
import com.renlarex.ip.authentication.PersonalAuth.AuthPersonalActivity;
import com.renlarex.ip.authentication.PersonalAuth.AuthenticationAllPersonalActivity;
import com.renlarex.ip.authentication.PersonalAuth.MyPersonalAuthActivity;
import com.renlarex.ip.bean.FavoritePersonBean;
import com.renlarex.ip.bean.IPBean;
import com.renlarex.ip.bean.OfferConversationListBean;
import com.renlarex.ip.bean.OfferType;
import com.renlarex.ip.bean.UserInfoBean;
import com.renlarex.ip.favorite.MyFavoriteActivity;
import com.renlarex.ip.favorite.SubscriberListActivity;
import com.renlarex.ip.notice.UserNoticeActivity;
import com.renlarex.ip.offer.OfferConversationActivity;
import com.renlarex.ip.offer.OfferConversationListActivity;
import com.renlarex.ip.offer.OfferConversationPagerActivity;
import com.renlarex.ip.offer.SendOfferActivity;
import com.renlarex.ip.setting.SettingActivity;
import com.renlarex.ip.user.UserCenterActivity;
import com.renlarex.ip.util.Constant;

import java.util.HashMap;

public class UIManager {

    /**
     * Created lazily by getInstance and kept for the life of the process, so it outlives any
     * single MainActivity.
     */
    private static UIManager sInstance;
    /**
     * Built from the host in initialize and used only by showIPListView; it is null before
     * initialize and after onActivityDestroy.
     */
    private LayoutInflater mLayoutInflate;
    /**
     * Context and launcher for every Intent below; calls that reach startActivity while this is
     * null throw NullPointerException.
     */
    private MainActivity mMainActivity;
    /**
     * Inflated once and then reused; onActivityDestroy does not reset it.
     */
    private IPPageView mIPPageView;
    /**
     * Keyed by caller string; HashMap.put replaces an earlier listener under the same key, and a
     * null key is allowed.
     */
    private HashMap<String, OnSendOfferListener> mOnSendOfferListenerMap = new HashMap<>();

    private UIManager() {
    }

    /**
     * Synchronized so that two threads making the first call together still get one shared
     * instance.
     */
    public static synchronized UIManager getInstance() {
        if (sInstance == null) {
            sInstance = new UIManager();
        }
        return sInstance;
    }

    /**
     * Calling this again with a new activity replaces both the context and the inflater.
     */
    public void initialize(MainActivity activity) {
        mMainActivity = activity;
        mLayoutInflate = LayoutInflater.from(mMainActivity);
    }

    /**
     * Releases the static references to the activity, but leaves registered listeners and the
     * cached page view in place.
     */
    public void onActivityDestroy() {
        mLayoutInflate = null;
        mMainActivity = null;
    }

    /**
     * The key must be the same string that the sending screen puts back under "send_offer_caller"
     * in its result.
     */
    public void registerSendOfferListener(String caller, OnSendOfferListener listener) {
        mOnSendOfferListenerMap.put(caller, listener);
    }

    /**
     * An unknown key is a no-op.
     */
    public void unregisterSendOfferListener(String caller) {
        if (mOnSendOfferListenerMap.containsKey(caller)) {
            mOnSendOfferListenerMap.remove(caller);
        }
    }

    /**
     * Only request code 3 is handled. The result Intent carries the key the listener was
     * registered under in "send_offer_caller", and the whole extras Bundle is passed on. If no
     * listener is registered for that key, or the screen was left without a result Intent, the
     * result is dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code, such as login, are ignored here.
        switch (requestCode) {
            case Constant.ACTIVITY_REQUEST_SEND_OFFER:
                if (data == null) {
                    break;
                }
                // If the extra is missing this is null, and get(null) returns a listener only if
                // one was registered under a null key.
                final String caller = data.getStringExtra("send_offer_caller");
                OnSendOfferListener listener = mOnSendOfferListenerMap.get(caller);
                if (listener != null) {
                    // resultCode is passed on unchanged, for example RESULT_OK or RESULT_CANCELED.
                    listener.onSendOfferResult(resultCode, data.getExtras());
                }
                break;
        }
    }

    public void personalData() {
        Intent intent = new Intent(mMainActivity, PersonalDataActivity.class);
        mMainActivity.startActivityForResult(intent, 4);
    }

    public void doLogin() {
        Intent intent = new Intent(mMainActivity, LoginActivity.class);
        // Started for result so the host receives the login outcome under
        // Constant.ACTIVITY_REQUEST_LOGIN.
        mMainActivity.startActivityForResult(intent, Constant.ACTIVITY_REQUEST_LOGIN);
    }

    public void showOfferList() {
        Intent intent = new Intent(mMainActivity, OfferConversationPagerActivity.class);
        mMainActivity.startActivity(intent);
    }

    public void showSubscriber(String ipId) {
        // A null or empty id returns without opening anything.
        if (ipId == null || ipId.isEmpty()) {
            return;
        }
        Intent intent = new Intent(mMainActivity, SubscriberListActivity.class);
        intent.putExtra("ip_id", ipId);
        mMainActivity.startActivity(intent);
    }

    public void showMyFavorite() {
        Intent intent = new Intent(mMainActivity, MyFavoriteActivity.class);
        mMainActivity.startActivity(intent);
    }

    public void showSetting() {
        Intent intent = new Intent(mMainActivity, SettingActivity.class);
        mMainActivity.startActivity(intent);
    }

    public void showUserIp(String userId) {
        if (userId == null || userId.isEmpty()) {
            return;
        }
        Intent intent = new Intent(mMainActivity, UserCenterActivity.class);
        intent.putExtra("author_id", userId);
        mMainActivity.startActivity(intent);
    }

    public void showUserNotice() {
        Intent intent = new Intent(mMainActivity, UserNoticeActivity.class);
        mMainActivity.startActivity(intent);
    }

    /**
     * Unpacks a list entry into the full overload; a null entry is ignored.
     */
    public void showOfferConversation(OfferType.OfferIdentity identity, OfferConversationListBean bean) {
        if (bean == null) {
            return;
        }
        showOfferConversation(identity, bean.mObjectId, bean.mConversationIP, bean.mFromUser, bean.mToUser);
    }

    public void showOfferConversation(
            OfferType.OfferIdentity identity, String ref, IPBean ipBean, UserInfoBean from, UserInfoBean to) {
        // Only the beans are checked; ref may be null and is stored as it is.
        if (ipBean == null || from == null || to == null) {
            return;
        }
        Intent intent = new Intent(mMainActivity, OfferConversationActivity.class);
        // putExtra takes these beans only if they are Serializable or Parcelable, so their types
        // must stay that way.
        intent.putExtra("ipbean_object", ipBean);
        intent.putExtra("userinfobean_object_from", from);
        intent.putExtra("userinfobean_object_to", to);
        intent.putExtra("conversation_ref", ref);
        // The ids are also sent as plain strings next to the full objects, so the target can read
        // either form.
        intent.putExtra("ip_id", ipBean.mObjectId);
        intent.putExtra("offer_from_id", from.mObjectId);
        intent.putExtra("offer_to_id", to.mObjectId);
        // Seller maps to 1 and Buyer to 0. Any other constant adds no "offer_identity" extra, and
        // a null identity throws NullPointerException at the switch.
        switch (identity) {
            case Seller:
                intent.putExtra("offer_identity", 1);
                break;
            case Buyer:
                intent.putExtra("offer_identity", 0);
                break;
        }
        mMainActivity.startActivity(intent);
    }

    public void showOfferConversationList(String ipId, String ipTitle) {
        Intent intent = new Intent(mMainActivity, OfferConversationListActivity.class);
        intent.putExtra("ip_id", ipId);
        intent.putExtra("ip_title", ipTitle);
        mMainActivity.startActivity(intent);
    }

    public void showTryToRead(String url, String ipId) {
        Intent intent = new Intent(mMainActivity, TryToReadActivity.class);
        // url is a relative path appended to a fixed site prefix, so "/a/b" becomes prefix plus
        // "/a/b". A null url becomes the text "null".
        String trueUrl = "http://www.webhost.example" + url;
        intent.putExtra("url_try_to_read", trueUrl);
        intent.putExtra("ip_id", ipId);
        mMainActivity.startActivity(intent);
    }

    public void showSecrecyAgreement(String url, String ipId) {
        Intent intent = new Intent(mMainActivity, SecrecyAgreementActivity.class);
        // Builds the address the same way as showTryToRead, under its own extra key.
        String trueUrl = "http://www.webhost.example" + url;
        intent.putExtra("url_secrecy_agreement", trueUrl);
        intent.putExtra("ip_id", ipId);
        mMainActivity.startActivity(intent);
    }

    /**
     * Inflates only on the first call, with no parent, and only stores the view; nothing here
     * attaches it to a layout.
     */
    public void showIPListView() {
        if (mIPPageView == null) {
            mIPPageView = (IPPageView)mLayoutInflate.inflate(R.layout.ip_page_view, null);
        }
    }

    public void showIPDetail(IPBean ipBean, String theme) {
        // The author is required because both its name and its id are read below.
        if (ipBean == null || ipBean.mAuthor == null) {
            return;
        }
        Intent intent = new Intent(mMainActivity, IPDetailPageActivity.class);
        intent.putExtra("ipbean_object", ipBean);
        intent.putExtra("ip_user_name", ipBean.mAuthor.mName);
        intent.putExtra("ip_title", ipBean.mTitle);
        intent.putExtra("ip_dec", ipBean.mDescrip);
        intent.putExtra("offer_param", ipBean.mCopyrightAvailable);
        intent.putExtra("ip_id", ipBean.mObjectId);
        intent.putExtra("author_id", ipBean.mAuthor.mObjectId);
        intent.putExtra("theme", theme);
        mMainActivity.startActivity(intent);
    }

    /**
     * Author statistics are read from the IPBean's author, so that author must be present.
     */
    public void showAuthorIPlist(IPBean ipBean) {
        if (ipBean == null || ipBean.mAuthor == null) {
            return;
        }

        Intent intent = new Intent(mMainActivity, AuthorIpListActivity.class);
        intent.putExtra("user_id", ipBean.mAuthor.mObjectId);
        intent.putExtra("ip_user_name", ipBean.mAuthor.mName);
        intent.putExtra("is_favorite", ipBean.mIsFavorite);
        intent.putExtra("public_count", ipBean.mAuthor.mPublishCount);
        intent.putExtra("deal_count", ipBean.mAuthor.mDealCount);
        mMainActivity.startActivity(intent);
    }

    public void showUserIpList(FavoritePersonBean bean) {
        if (bean == null) {
            return;
        }

        // Sends the same keys as showAuthorIPlist, so AuthorIpListActivity gets identical extras
        // from a favorite entry or from an IP.
        Intent intent = new Intent(mMainActivity, AuthorIpListActivity.class);
        intent.putExtra("user_id", bean.mAuthor.mObjectId);
        intent.putExtra("ip_user_name", bean.mAuthor.mName);
        intent.putExtra("is_favorite", bean.mIsFavorite);
        intent.putExtra("public_count", bean.mAuthor.mPublishCount);
        intent.putExtra("deal_count", bean.mAuthor.mDealCount);
        mMainActivity.startActivity(intent);
    }

    /**
     * Opens the overview of all personal authentications; AuthenticationAgency is the agency
     * counterpart.
     */
    public void Authentication() {
        Intent intent = new Intent(mMainActivity, AuthenticationAllPersonalActivity.class);
        mMainActivity.startActivity(intent);
    }

    public void AuthenticationAgency() {
        Intent intent = new Intent(mMainActivity, AuthenticationAllAgencyActivity.class);
        mMainActivity.startActivity(intent);
    }

    public void personalAuthentication() { // 个人身份认证
        Intent intentAuth = new Intent(mMainActivity, MyPersonalAuthActivity.class);
        mMainActivity.startActivity(intentAuth);
    }

    public void agencyAuthentication() { // 机构身份认证
        Intent intentAuth = new Intent(mMainActivity, MyAgencyAuthActivity.class);
        mMainActivity.startActivity(intentAuth);
    }

    public void inputNameAuthentication() { // 输入名字
        // jumpID picks the step of the personal flow: 0 for name, 1 for industry, 2 for work.
        Intent intent = new Intent(mMainActivity, AuthPersonalActivity.class);
        intent.putExtra("jumpID", 0);
        mMainActivity.startActivity(intent);
    }

    public void inputIndustryAuthentication() { // 输入行业
        Intent intent = new Intent(mMainActivity, AuthPersonalActivity.class);
        intent.putExtra("jumpID", 1);
        mMainActivity.startActivity(intent);
    }

    public void inputWorkAuthentication() { // 输入工作
        Intent intent = new Intent(mMainActivity, AuthPersonalActivity.class);
        intent.putExtra("jumpID", 2);
        mMainActivity.startActivity(intent);
    }

    public void inputAgencyIndustryAuthentication() { // 输入机构行业
        // In the agency flow jumpID 0 is industry and 1 is work, which differs from the personal
        // numbering.
        Intent intent = new Intent(mMainActivity, AuthAgencyActivity.class);
        intent.putExtra("jumpID", 0);
        mMainActivity.startActivity(intent);
    }

    public void inputAgencyWorkAuthentication() { // 输入机构工作
        Intent intent = new Intent(mMainActivity, AuthAgencyActivity.class);
        intent.putExtra("jumpID", 1);
        mMainActivity.startActivity(intent);
    }

    public void showOfferActivity() {
        // Started without a request code, so its outcome never reaches onActivityResult and no
        // registered listener is called.
        Intent intent = new Intent(mMainActivity, SendOfferActivity.class);
        mMainActivity.startActivity(intent);
    }

    public void showWebViewActivity(String url, String title) {
        Intent intent = new Intent(mMainActivity, YLWWebViewActivity.class);
        intent.putExtra("web_url", url);
        intent.putExtra("web_title", title);
        mMainActivity.startActivity(intent);
    }

    public void goCall(String tel) {
        // ACTION_CALL places the call directly instead of opening the dialer, which Android allows
        // only with the CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + tel));
        // If no installed app handles the call, the method returns without doing anything.
        if (intent.resolveActivity(mMainActivity.getPackageManager()) != null) {
            mMainActivity.startActivity(intent);
        }
    }

    public void goWeb(String url) {
        // The url needs a scheme that some installed app handles; if none does, startActivity
        // throws ActivityNotFoundException, because this method does not check first as goCall
        // does.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        mMainActivity.startActivity(intent);
    }

    /**
     * Receives the resultCode of the send-offer screen together with its whole extras Bundle,
     * which includes the caller key.
     */
    public interface OnSendOfferListener {
        void onSendOfferResult(int resultCode, Bundle bundle);
    }
}
