/*
 * Opens My IPs from the side panel for a logged-in account and reads the page's rows. The first
 * adapter row is the author header; the rest are IPs or an empty hint. list() waits until enough
 * rows are loaded and lays the ListView out on a tall 480 x 2400 area, so the rows exist as child
 * views. row() turns a row number into a child index. A page built straight from an intent with an
 * unknown author id checks the error path.
 */
package com.renlarex.ip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.renlarex.ip.authentication.AuthHelpActivity;
import com.renlarex.ip.favorite.SubscriberListActivity;
import com.renlarex.ip.user.UserCenterActivity;
import com.renlarex.ip.view.pulltorefresh.PullToRefreshAndLoadMoreListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** A12: My IPs, the logged-in user's own page. */
public class UserCenterTest extends AccountTestBase {

    private UserCenterActivity myIps(MainActivity main, String phone) {
        logIn(main, phone);
        panelName(main);
        main.findViewById(R.id.my_ip_group).performClick();
        return next(main, UserCenterActivity.class);
    }

    /** The list's rows as laid out on a 480 x 2400 screen: the author header first, then the IPs. */
    private static ListView list(UserCenterActivity page, int rows) {
        // Layout is forced because a ListView only creates child views for rows while it is laid
        // out. 2400 pixels gives room for every row read here.
        ListView list = ((PullToRefreshAndLoadMoreListView) page.findViewById(R.id.user_ip_list)).getRefreshableView();
        waitFor(rows + " rows", () -> list.getAdapter().getCount() - list.getHeaderViewsCount()
                - list.getFooterViewsCount() >= rows);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2400);
        return list;
    }

    private static View row(ListView list, int row) {
        // Row 0 is the first adapter item after the ListView's own headers. With one header and
        // nothing scrolled, row 2 is child 3.
        return list.getChildAt(list.getHeaderViewsCount() + row - list.getFirstVisiblePosition());
    }

    @Test
    public void ownPageListsTheIpsWithHeartSubscribersTagsAndUpload() throws Exception {
        MainActivity main = startApp();
        UserCenterActivity page = myIps(main, "13800000001");
        assertEquals("我的作品", text(page, R.id.center_title));
        ListView list = list(page, 5);

        List<String> header = texts(row(list, 0));
        assertTrue(header.toString(), header.containsAll(java.util.Arrays.asList("林晚", "实名已认证", "行业已认证", "作品已认证")));
        assertTrue(texts(row(list, 1)).contains("月光便利店"));
        assertTrue(texts(row(list, 2)).contains("长安雪落"));
        assertEquals(5, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        row(list, 1).findViewById(R.id.add_favorite).performClick();
        awaitToast("关注成功 +1");
        // list() is called again after subscribing, so the new count is read from freshly laid-out
        // rows.
        list = list(page, 5);
        assertEquals("1", text(row(list, 1), R.id.subscribe_count));
        // Row 1 is ip-03, and the server's subscriber list for it now names this account's user.
        assertTrue(get("/api/ip/ip-03/subscribers").contains("author-linwan"));

        row(list, 2).findViewById(R.id.subscribe_container).performClick();
        assertEquals("ip-01", next(main, SubscriberListActivity.class).getIntent().getStringExtra("ip_id"));

        page.findViewById(R.id.right_jump_icon).performClick();
        next(page, AuthHelpActivity.class);
    }

    /** A user with no IPs and no verification: the empty hint and the "not verified" tag. */
    @Test
    public void ownPageWithoutIpsShowsTheEmptyHintAndNotVerified() {
        MainActivity main = startApp();
        UserCenterActivity page = myIps(main, "13800000005");
        // Two rows are expected: the author header and the empty-hint row.
        ListView list = list(page, 2);

        List<String> header = texts(row(list, 0));
        assertTrue(header.toString(), header.contains("未认证，去认证"));
        assertTrue(texts(row(list, 1)).contains("您还没有上传作品"));
    }

    /** A page whose user the server doesn't know ends its loading with the error view (retry). */
    @Test
    public void pageOfAnUnknownUserShowsTheErrorView() {
        startApp();
        // author_id is the only extra given. setup() takes the activity through create, start and
        // resume.
        UserCenterActivity page = Robolectric.buildActivity(UserCenterActivity.class,
                new Intent().putExtra("author_id", "user-gone")).setup().get();
        View empty = ((PullToRefreshAndLoadMoreListView) page.findViewById(R.id.user_ip_list)).getRefreshableView().getEmptyView();
        waitFor("the error view", () -> empty.findViewById(R.id.error_hint).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.empty_loading).getVisibility());
    }
}
