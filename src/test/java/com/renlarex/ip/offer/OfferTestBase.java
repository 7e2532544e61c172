package com.renlarex.ip.offer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renlarex.ip.AppTestBase;
import com.renlarex.ip.IPDetailPageActivity;
import com.renlarex.ip.MainActivity;
import com.renlarex.ip.R;
import com.renlarex.ip.bean.IPBean;
import com.renlarex.ip.bean.OfferConversationListBean;
import com.renlarex.ip.view.pagerindicator.TabPageIndicator;
import com.renlarex.ip.view.pulltorefresh.PullToRefreshAndLoadMoreListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The user's steps the offer jobs share: switch users, open My offers and the conversations, tap list rows. */
abstract class OfferTestBase extends AppTestBase {
    /** The screens opened through open(), left (paused, stopped, destroyed) by leaveScreens(). */
    private final List<ActivityController<?>> mScreens = new ArrayList<ActivityController<?>>();

    static final String LINWAN = "13800000001";   // author of ip-01..04
    static final String ZHOUYU = "13800000002";   // author of ip-05..07
    static final String XINGHE = "13800000003";   // agency, author of ip-08..10
    static final String CHENMO = "13800000004";   // verified buyer
    static final String ZHAOXIN = "13800000005";  // not verified

    /** The app from its start, logged in as phone through the right panel's My offers row and the login screen. */
    protected MainActivity startLoggedIn(String phone) {
        MainActivity main = startApp();
        logIn(main, R.id.my_offer_group, phone);
        waitForTags(main);
        return main;
    }

    /** Taps the IP with this title on the home list. */
    protected IPDetailPageActivity openDetail(MainActivity main, final String title) {
        tapRow((PullToRefreshAndLoadMoreListView) main.findViewById(R.id.ip_list),
                item -> item instanceof IPBean && title.equals(((IPBean) item).mTitle));
        return open(main, IPDetailPageActivity.class);
    }

    /** A logged-in verified buyer's offer from the IP's detail page: the copyright at index, years, price in 万. */
    protected void sendFirstOffer(MainActivity main, String title, int copyright, int years, int price) {
        IPDetailPageActivity detail = openDetail(main, title);
        detail.findViewById(R.id.send_offer).performClick();
        SendOfferActivity form = open(detail, SendOfferActivity.class);
        LinearLayout boxes = (LinearLayout) form.findViewById(R.id.ll_copyright);
        ((LinearLayout) boxes.getChildAt(copyright / 3)).getChildAt(copyright % 3).performClick();
        type(form, R.id.et_duration, String.valueOf(years));
        type(form, R.id.et_price, String.valueOf(price));
        form.findViewById(R.id.bt_send_offer).performClick();
        returnResult(detail, form);
        waitFor("the success dialog", () -> latestDialog() != null && latestDialog().isShowing()
                && latestDialog().findViewById(R.id.tv_cancel_btn) != null);
        latestDialog().findViewById(R.id.tv_cancel_btn).performClick();
        detail.finish();
    }

    /** Logs out through Settings and logs in as phone through the panel's My offers row. */
    protected void switchUser(MainActivity main, String phone) {
        leaveScreens();
        logOut(main);
        logIn(main, R.id.my_offer_group, phone);
        waitForTags(main);
    }

    /** My offers from the right panel. */
    protected OfferConversationPagerActivity openMyOffers(MainActivity main) {
        main.findViewById(R.id.right_button).performClick();
        main.findViewById(R.id.my_offer_group).performClick();
        return open(main, OfferConversationPagerActivity.class);
    }

    /** Taps My offers' tab (0 received, 1 sent) and waits for its page to load; gives the page's list. */
    protected static PullToRefreshAndLoadMoreListView tab(OfferConversationPagerActivity offers, final int index) {
        final ViewPager pager = (ViewPager) offers.findViewById(R.id.message_list_pager);
        ((TabPageIndicator) offers.findViewById(R.id.message_list_type_indicator)).getTabView(index).performClick();
        waitFor("tab " + index + " loaded", () -> pager.getCurrentItem() == index && pager.getChildCount() > index
                && !texts(pager.getChildAt(index)).isEmpty() && !texts(pager.getChildAt(index)).contains("正在加载…"));
        return (PullToRefreshAndLoadMoreListView) pager.getChildAt(index);
    }

    /** The buyer's conversation for the IP: My offers → sent tab → its row. */
    protected OfferConversationActivity openAsBuyer(MainActivity main, final String ipTitle) {
        OfferConversationPagerActivity offers = openMyOffers(main);
        tapRow(tab(offers, 1), item -> ipTitle.equals(((OfferConversationListBean) item).mConversationIP.mTitle));
        return loaded(open(main, OfferConversationActivity.class));
    }

    /** The seller's conversation with the buyer: My offers → received tab → the IP → the buyer's row. */
    protected OfferConversationActivity openAsSeller(MainActivity main, final String ipTitle, final String buyer) {
        OfferConversationPagerActivity offers = openMyOffers(main);
        tapRow(tab(offers, 0), item -> ipTitle.equals(((OfferConversationListBean) item).mConversationIP.mTitle));
        OfferConversationListActivity list = open(main, OfferConversationListActivity.class);
        tapRow((PullToRefreshAndLoadMoreListView) list.findViewById(R.id.offer_conversation_ip_list),
                item -> buyer.equals(((OfferConversationListBean) item).mFromUser.mUserName));
        return loaded(open(main, OfferConversationActivity.class));
    }

    private static OfferConversationActivity loaded(final OfferConversationActivity conversation) {
        waitFor("the conversation", () -> conversation.findViewById(R.id.offer_function_pane).getVisibility() == View.VISIBLE);
        return conversation;
    }

    /** The texts of every row of the conversation, as the user sees them scrolling through it. */
    protected static List<String> messages(OfferConversationActivity conversation) {
        ListView lv = ((PullToRefreshAndLoadMoreListView) conversation.findViewById(R.id.offer_conversation_list))
                .getRefreshableView();
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (lv.getAdapter().getItem(i) != null) {
                out.addAll(texts(lv.getAdapter().getView(i, null, lv)));
            }
        }
        return out;
    }

    /** The bottom bar's hint and button texts. */
    protected static List<String> bottom(OfferConversationActivity conversation) {
        return texts(conversation.findViewById(R.id.offer_view_bottom_layout));
    }

    /** Like next(): the screen from started, set up; kept so that leaveScreens() can close it. */
    protected <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        mScreens.add(screen);
        return screen.get();
    }

    /** Backs out of every screen opened so far, newest first, to the home screen. */
    protected void leaveScreens() {
        for (int i = mScreens.size() - 1; i >= 0; i--) {
            mScreens.get(i).pause().stop().destroy();
        }
        mScreens.clear();
    }

    /** Waits for a row whose item matches, then taps it. */
    protected static void tapRow(PullToRefreshAndLoadMoreListView list, final RowMatcher matcher) {
        final ListView lv = list.getRefreshableView();
        final int[] at = {-1};
        waitFor("a matching row", () -> {
            ListAdapter adapter = lv.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (item != null && matcher.matches(item)) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        ListAdapter adapter = lv.getAdapter();
        lv.performItemClick(adapter.getView(at[0], null, lv), at[0], adapter.getItemId(at[0]));
    }

    interface RowMatcher {
        boolean matches(Object item);
    }
}
