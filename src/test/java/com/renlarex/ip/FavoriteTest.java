/*
 * Runs the favourites and subscriber screens against the test backend, starting from a cold app
 * start. Each test logs in through a right-panel row and picks up the screen the app starts next.
 * It then taps hearts or tabs and waits for list rows to appear or vanish. After each change it
 * checks the backend over HTTP. The static helpers find a row by any text beneath it and build
 * polling conditions that re-lay out the list on each poll. They also locate a pager page by the
 * position the pager stored for it.
 */
package com.renlarex.ip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.renlarex.ip.favorite.MyFavoriteActivity;
import com.renlarex.ip.favorite.SubscriberListActivity;
import com.renlarex.ip.user.UserCenterActivity;
import com.renlarex.ip.view.pagerindicator.TabPageIndicator;
import com.renlarex.ip.view.pulltorefresh.PullToRefreshAndLoadMoreListView;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;

/** F1 My favourites and F2 the subscribers of an IP, from the app's start. */
public class FavoriteTest extends AppTestBase {

    /** Logs in through the panel row the user taps first, then opens that row again. */
    private MainActivity loginFromPanel(int row, String phone) {
        // logIn is given the same row id the later click uses. The second click on that row is
        // what starts the row's own screen, which callers then pick up with next(...).
        MainActivity main = startApp();
        logIn(main, row, phone);
        main.findViewById(row).performClick();
        return main;
    }

    /** The shown row of a list whose texts hold the given text (null if none). */
    static View row(ListView list, String text) {
        // Only rows currently laid out as children are searched, so an item outside the laid-out
        // area counts as absent. The first row whose collected texts contain the target wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * A polling condition for waitFor. The same helper waits either for a row to appear (shown
     * true) or for it to disappear after an unsubscribe or unfollow (shown false).
     */
    static Callable<Boolean> shows(final ListView list, final String text, final boolean shown) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // An exact 480 by 1600 measure and layout on every poll makes the list bind rows
                // for adapter data that arrived since the last poll. Without it, getChildAt would
                // see the old set of children.
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 1600);
                // True when the row's presence matches the wanted state. For example, shown false
                // with the row still present gives false, so waitFor keeps polling.
                return (row(list, text) != null) == shown;
            }
        };
    }

    /** The list of the pager's page at that position (ViewPager keeps it in the child's layout params). */
    private static ListView page(MyFavoriteActivity favorite, int position) throws Exception {
        ViewPager pager = (ViewPager) favorite.findViewById(R.id.favorite_list_pager);
        // A child's index in the pager need not equal its page position. So the private position
        // field of each child's layout params is read by reflection to match the page.
        java.lang.reflect.Field at = ViewPager.LayoutParams.class.getDeclaredField("position");
        at.setAccessible(true);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // Only the pull-to-refresh wrappers count as pages here. The rows live in the inner
            // ListView they wrap, which is what gets returned.
            if (child instanceof PullToRefreshAndLoadMoreListView && at.getInt(child.getLayoutParams()) == position) {
                return ((PullToRefreshAndLoadMoreListView) child).getRefreshableView();
            }
        }
        // Fails the test when no created child of the pager has that position.
        throw new AssertionError("no page " + position);
    }

    @Test
    public void myFavouritesListsUnsubscribesAndUnfollows() throws Exception {
        // 陈默 subscribes to 长安雪落 and 第七颗卫星, follows 林晚, who follows back
        MainActivity main = loginFromPanel(R.id.my_favorite_group, "13800000004");
        MyFavoriteActivity favorite = next(main, MyFavoriteActivity.class);
        TabPageIndicator tabs = (TabPageIndicator) favorite.findViewById(R.id.favorite_type_indicator);

        // Page 0 holds the subscribed IPs. The first wait also covers the network load of that
        // page.
        final ListView ips = page(favorite, 0);
        waitFor("subscribed IPs", shows(ips, "第七颗卫星", true));
        assertTrue(row(ips, "长安雪落") != null);
        // The heart on a subscribed row unsubscribes. The row must leave the list while the other
        // subscription stays, and the backend's subscribed list must drop the IP id.
        row(ips, "第七颗卫星").findViewById(R.id.add_favorite).performClick();
        waitFor("the IP row gone", shows(ips, "第七颗卫星", false));
        assertTrue(row(ips, "长安雪落") != null);
        assertFalse(get("/api/user/buyer-chenmo/subscribed").contains("ip-05"));

        // The click comes before page(...) so that the pager has the people page built when it is
        // searched.
        tabs.getTabView(1).performClick();
        final ListView people = page(favorite, 1);
        waitFor("people followed", shows(people, "林晚", true));
        waitFor("recommended people", shows(people, "周屿", true));   // a request of its own
        List<String> shown = texts(people);
        // The three comparisons fix the on-screen order: recommendation header, a recommended
        // person, following header, then a followed person.
        assertTrue(shown.toString(), shown.indexOf("推荐关注") < shown.indexOf("周屿"));
        assertTrue(shown.toString(), shown.indexOf("周屿") < shown.indexOf("正在关注"));
        assertTrue(shown.toString(), shown.indexOf("正在关注") < shown.indexOf("林晚"));
        // Unfollowing must remove the person from the list and the author id from the backend's
        // following list.
        row(people, "林晚").findViewById(R.id.add_favorite).performClick();
        waitFor("林晚 unfollowed", shows(people, "林晚", false));
        assertFalse(get("/api/user/buyer-chenmo/following").contains("author-linwan"));
        assertTrue(row(people, "推荐关注") != null && row(people, "周屿") != null);   // none followed: recommendations stay

        // The fans tab, page 2, still lists the person just unfollowed. The unfollow on the people
        // tab does not remove them as a fan.
        tabs.getTabView(2).performClick();
        ListView fans = page(favorite, 2);
        waitFor("fans", shows(fans, "林晚", true));
    }

    @Test
    public void myFavouritesLoadTheNextPageOfSubscribedIps() throws Exception {
        // Each IP the author has is then subscribed to through the HTTP API, so the user's
        // subscriptions exceed the first page of 20.
        sBackend.addIps("author-zhouyu", 20);   // 赵小新 subscribes to all 23 of 周屿's IPs
        com.alibaba.fastjson.JSONArray all = getJson("/api/ips/user/author-zhouyu/ips?rn=50").getJSONArray("data");
        for (int i = 0; i < all.size(); i++) {
            send("POST", "/api/ip/" + all.getJSONObject(i).getString("objectId") + "/subscribe/user-zhaoxin", "{}");
        }
        MainActivity main = loginFromPanel(R.id.my_favorite_group, "13800000005");
        MyFavoriteActivity favorite = next(main, MyFavoriteActivity.class);
        final ListView ips = page(favorite, 0);
        // HomeSteps.titles counts only real IP items, so exactly 20 means one full page has
        // loaded.
        waitFor("the first page", () -> HomeSteps.titles(ips).size() == 20);
        View pull = ips;
        // drag must reach the pull-to-refresh wrapper that handles the touches. The walk climbs
        // parents from the inner list until it meets that type.
        while (!(pull instanceof PullToRefreshAndLoadMoreListView)) {
            pull = (View) pull.getParent();
        }
        // At most ten upward drags, and the loop ends as soon as the count leaves 20. That way,
        // once loading has worked, no further drags are sent.
        for (int i = 0; i < 10 && HomeSteps.titles(ips).size() == 20; i++) {
            HomeSteps.drag(pull, -300);   // swipes up to the end of the list, then on
        }
        waitFor("the second page", () -> HomeSteps.titles(ips).size() == 23);
        // A set of 23 distinct titles shows that the second page added only the three remaining
        // IPs and repeated none of the first page.
        assertEquals(23, new java.util.HashSet<String>(HomeSteps.titles(ips)).size());
    }

    @Test
    public void subscribersOfAnIpFromTheUserPage() {
        // 林晚's 长安雪落 has three subscribers: 陈默, 星河影业, 周屿
        MainActivity main = loginFromPanel(R.id.my_ip_group, "13800000001");
        // From the IP row of the panel the app opens the user centre for the logged-in author.
        UserCenterActivity user = next(main, UserCenterActivity.class);
        final ListView ips = ((PullToRefreshAndLoadMoreListView) user.findViewById(R.id.user_ip_list)).getRefreshableView();
        waitFor("the user's IPs", shows(ips, "长安雪落", true));
        // Tapping a row's subscribe area opens that IP's subscriber list, as the next started
        // screen confirms.
        row(ips, "长安雪落").findViewById(R.id.subscribe_container).performClick();
        SubscriberListActivity subscribers = next(main, SubscriberListActivity.class);
        final ListView list = ((PullToRefreshAndLoadMoreListView) subscribers.findViewById(R.id.favorite_list))
                .getRefreshableView();
        waitFor("the subscribers", shows(list, "周屿", true));
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.contains("陈默") && shown.contains("星河影业"));
        // The adapter count includes the list's header and footer views. Subtracting them leaves
        // only the subscriber items, which must be the three expected.
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }
}
