/*
 * Drives the search screen reached from Settings and About, waiting on its three lists: hot terms
 * with history, live suggestions, and results. openSearch starts the app and logs in when given a
 * phone; list unwraps the pull-to-refresh wrapper where there is one; listShows joins them into a
 * Callable for waitFor that holds once the list exists and shows a text. Hot terms, suggestions
 * and results come from the test server, so checks on them poll with waitFor before any plain
 * assertion. Row lookups come from FavoriteTest's row and shows helpers.
 */
package com.renlarex.ip;

import static com.renlarex.ip.FavoriteTest.row;
import static com.renlarex.ip.FavoriteTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renlarex.ip.bean.SearchBean;
import com.renlarex.ip.serach.SearchActivity;
import com.renlarex.ip.setting.SettingAboutActivity;
import com.renlarex.ip.setting.SettingActivity;
import com.renlarex.ip.view.pulltorefresh.PullToRefreshAndLoadMoreListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** F3 Search, started from the About page's Weibo handle. */
public class SearchTest extends AppTestBase {

    /** Panel → (login through the user row when a phone is given) → Settings → About → Weibo handle. */
    private SearchActivity openSearch(String phone) {
        MainActivity main = startApp();
        // right_button opens the panel, which holds the user row and the settings group used next.
        main.findViewById(R.id.right_button).performClick();
        // With a null phone the search runs logged out.
        if (phone != null) {
            logIn(main, phone);
        }
        main.findViewById(R.id.my_setting_group).performClick();
        SettingActivity settings = next(main, SettingActivity.class);
        settings.findViewById(R.id.rl_about).performClick();
        SettingAboutActivity about = next(settings, SettingAboutActivity.class);
        about.findViewById(R.id.tv_wb).performClick();
        return next(about, SearchActivity.class);
    }

    /**
     * Returns the inner ListView when the id names a PullToRefreshAndLoadMoreListView, else casts
     * the view itself; any other view type fails the cast.
     */
    private static ListView list(SearchActivity search, int id) {
        View view = search.findViewById(id);
        return view instanceof PullToRefreshAndLoadMoreListView
                ? ((PullToRefreshAndLoadMoreListView) view).getRefreshableView() : (ListView) view;
    }

    private static Callable<Boolean> listShows(final SearchActivity search, final int id, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The null check lets the Callable answer false while the list is not there yet,
                // instead of throwing inside waitFor.
                return search.findViewById(id) != null && shows(list(search, id), text, true).call();
            }
        };
    }

    @Test
    public void searchHotSuggestResultsHeartAndHistory() throws Exception {
        // 赵小新 subscribes to nothing
        final SearchActivity search = openSearch("13800000005");
        waitFor("hot terms", listShows(search, R.id.listView_search_hot, "科幻"));
        // Once hot terms have loaded, the section title row 热门搜索 is among the list's texts.
        assertTrue(texts(list(search, R.id.listView_search_hot)).contains("热门搜索"));

        EditText box = (EditText) search.findViewById(R.id.ed_search);
        box.setText("卫星");
        waitFor("a suggestion", listShows(search, R.id.listView_search_suggest, "第七颗卫星"));

        search.findViewById(R.id.text_search).performClick();
        waitFor("the results", listShows(search, R.id.list_search_result, "第七颗卫星"));
        View result = row(list(search, R.id.list_search_result), "第七颗卫星");
        // Before the tap the IP has 2 subscribers; subscribing makes it 3.
        assertEquals("2", text(result, R.id.subscribe_count));
        result.findViewById(R.id.add_favorite).performClick();
        awaitToast("关注成功 +1");
        assertTrue(get("/api/user/user-zhaoxin/subscribed").contains("ip-05"));
        // The count is polled, finding the row again on each try, so a row view replaced by a
        // reload is not read stale.
        waitFor("the count", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                shows(list(search, R.id.list_search_result), "第七颗卫星", true).call();
                View row = row(list(search, R.id.list_search_result), "第七颗卫星");
                return "3".equals(text(row, R.id.subscribe_count));
            }
        });

        // Emptying the box brings back the hot list, which now holds the searched term under
        // history.
        box.setText("");
        waitFor("the history", listShows(search, R.id.listView_search_hot, "卫星"));
        ListView hot = list(search, R.id.listView_search_hot);
        View history = row(hot, "历史纪录");
        // The history title row's right text clears the history; the hot terms stay.
        history.findViewById(R.id.search_hot_right_text).performClick();
        waitFor("the history cleared", shows(hot, "历史纪录", false));
        assertTrue(row(hot, "科幻") != null);
    }

    @Test
    public void emptyInputGivesTheToast() throws Exception {
        SearchActivity search = openSearch(null);
        EditText box = (EditText) search.findViewById(R.id.ed_search);
        // Blanks count as empty input and give the toast.
        box.setText("  ");
        search.findViewById(R.id.text_search).performClick();
        assertEquals("请输入要搜索的内容", lastToast());
        box.setText("长安");
        waitFor("a suggestion", listShows(search, R.id.listView_search_suggest, "长安雪落"));
        // The suggestion wait proves the box reacts to text before it is emptied again.
        box.setText("");   // the box emptied: the button reads 取消 and leaves the screen
        waitFor("hot terms", listShows(search, R.id.listView_search_hot, "科幻"));
        assertEquals("取消", text(search, R.id.text_search));
        ShadowToast.reset();
        search.findViewById(R.id.text_search).performClick();
        // After the reset no toast appears: the button now leaves the screen instead of searching.
        assertEquals(null, lastToast());
        assertTrue(search.isFinishing());
    }

    /** A new batch with one more hot term keeps the 热门搜索 and 历史纪录 titles on the first row of each kind. */
    @Test
    public void newBatchKeepsTheSectionTitlesOnTheirRows() throws Exception {
        final SearchActivity search = openSearch(null);
        waitFor("hot terms", listShows(search, R.id.listView_search_hot, "科幻"));
        EditText box = (EditText) search.findViewById(R.id.ed_search);
        box.setText("雾港");
        search.findViewById(R.id.text_search).performClick();
        waitFor("the results", listShows(search, R.id.list_search_result, "雾港"));
        box.setText("");
        waitFor("the history", listShows(search, R.id.listView_search_hot, "历史纪录"));

        get("/ip/search?kw=" + java.net.URLEncoder.encode("镜中城", "UTF-8"));   // another reader's search
        ListView hot = list(search, R.id.listView_search_hot);
        row(hot, "热门搜索").findViewById(R.id.search_hot_right_text).performClick();   // 换一批
        waitFor("the new batch", shows(hot, "镜中城", true));
        View history = row(hot, "历史纪录");
        // After the new batch the history title row still carries type 0, and the hot title stays
        // at position 0.
        assertEquals(0, ((SearchBean) hot.getItemAtPosition(hot.getPositionForView(history))).getType());
        assertEquals(0, hot.getPositionForView(row(hot, "热门搜索")));
    }
}
