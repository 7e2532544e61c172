/*
 * Exercises the home screen against the local test backend. Every test starts the main activity,
 * then drives it with clicks, finger drags and list scrolls. It runs the main looper or waits on
 * polling conditions, then checks views, toasts, started intents, a saved file and the backend's
 * state. The @After hook ends mMain, the activity held by AppTestBase, and restart does the same
 * before relaunching. Local helpers collect every text under a view, click a list cell by its
 * text, find a row's heart and read the next started intent.
 */
package com.renlarex.ip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.renlarex.ip.bean.CategoryBean;
import com.renlarex.ip.favorite.MyFavoriteActivity;
import com.renlarex.ip.offer.OfferConversationPagerActivity;
import com.renlarex.ip.setting.SettingActivity;
import com.renlarex.ip.user.UserCenterActivity;
import com.renlarex.ip.view.HomeView;
import com.renlarex.ip.view.pulltorefresh.PullToRefreshAndLoadMoreListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import ipbackend.Backend;

/** The home screen: start, the two sliding menus, categories, the IP list and its hearts (jobs H1 to H5). */
public class HomeTest extends AppTestBase {
    @After
    public void closeApp() {
        // Running the activity lifecycle to its end after each test keeps one test's main screen
        // from lingering into the next.
        mMain.pause().stop().destroy();
    }

    /** H1: the session outlives the app; the login screen shows the last number, in the same run and after a restart. */
    @Test
    public void userStaysLoggedInAcrossRestartsAndLoginPrefillsTheLastNumber() {
        MainActivity main = startApp();
        logIn(main, "13800000005");
        main.onBackPressed();   // closes the panel
        assertEquals("赵小新", text(main, R.id.user_icon));
        // After logout the user icon leads to the login screen, whose phone field must still hold
        // the last number.
        logOut(main);
        main.findViewById(R.id.user_icon).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        assertEquals("13800000005", text(login, R.id.user_phone));
        // Logging back in sets up a saved session for the restart to read.
        logInOn(login, "13800000005");

        // The name shows right after restart with no login step, so the session came from what was
        // saved.
        main = restart();
        assertEquals("赵小新", text(main, R.id.user_icon));
        logOut(main);

        // After logout and restart the icon shows the logged-out text. Yet the login screen still
        // prefills the number, so logout keeps the last number.
        main = restart();
        assertEquals("请登录", text(main, R.id.user_icon));
        main.findViewById(R.id.user_icon).performClick();
        login = next(main, LoginActivity.class);
        assertEquals("13800000005", text(login, R.id.user_phone));
    }

    /** The app closed and started again: the process start (CApplication) reads what was saved, then the launcher. */
    private MainActivity restart() {
        // The old activity is destroyed before the relaunch so that only one main screen runs at a
        // time.
        mMain.pause().stop().destroy();
        RuntimeEnvironment.getApplication().onCreate();
        return startApp();
    }

    /** H2: the left menu's categories (the bundled ones, the server's saved for the next start); a tap loads one. */
    @Test
    public void leftMenuListsTheCategoriesAndATapLoadsOne() throws Exception {
        final MainActivity main = startApp();
        final ListView list = HomeSteps.waitForIps(main);
        // The left button opens the category menu, which the assertion then confirms.
        main.findViewById(R.id.left_button).performClick();
        HomeView home = (HomeView) main.findViewById(R.id.home_view);
        assertTrue(home.isMenuShowing());
        final ListView categories = (ListView) main.findViewById(R.id.category_list);
        // Idling the main looper lets the menu lay out its rows before their texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The first ten texts are the header and the bundled categories, in order, before the
        // server's list replaces anything.
        assertEquals(Arrays.asList("分类", "推荐", "最热", "最新", "爱情", "喜剧", "青春", "剧情", "悬疑", "惊悚"),
                texts(categories).subList(0, 10));
        // The server's categories are written to category.json in the app's files dir. The wait
        // polls until that file exists.
        final File saved = new File(main.getFilesDir(), "category.json");
        waitFor("the server's categories saved", new Callable<Boolean>() {
            public Boolean call() {
                return saved.exists();
            }
        });
        String text = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
        // The saved file holds a server-only category and lacks a bundled-only one, so it is the
        // server's list and not a copy of the bundled one.
        assertTrue(text, text.contains("战争") && !text.contains("剧情"));

        // Each 40-pixel step is followed by a looper idle so that new rows bind. After twenty
        // steps the last rows are laid-out children that clickText can find.
        for (int i = 0; i < 20; i++) {   // the finger scrolls the menu to its last row
            categories.scrollListBy(40);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A category tap sets the title, closes the menu and reloads the IP list with that
        // category's three IPs.
        clickText(categories, "历史");
        assertEquals("IP市场·历史", text(main, R.id.title));
        assertFalse(home.isMenuShowing());
        waitFor("the 历史 IPs", new Callable<Boolean>() {
            public Boolean call() {
                return HomeSteps.titles(list).equals(Arrays.asList("长安雪落", "剑雨江南", "北方以北"));
            }
        });
    }

    /** H3: pulling down refreshes and shows the last update; pulling up appends the next page of 20. */
    @Test
    public void pullDownRefreshesAndPullUpLoadsTheNextTwenty() {
        sBackend.addIps("agency-xinghe", 20);   // 32 published IPs
        final MainActivity main = startApp();
        final ListView list = HomeSteps.waitForIps(main);
        // The first load gives a single page of 20.
        assertEquals(20, HomeSteps.titles(list).size());
        final PullToRefreshAndLoadMoreListView pull = (PullToRefreshAndLoadMoreListView) main.findViewById(R.id.ip_list);

        // The last-update label is read right after the drag, while the header is still pulled
        // out.
        HomeSteps.drag(pull, 600);
        assertTrue(allTexts(pull).toString(), allTexts(pull).toString().contains("最后更新于："));
        // RESET is the pull widget's idle state, reached when the refresh ends. After it, the list
        // still holds one page of 20.
        waitFor("the refreshed list", new Callable<Boolean>() {
            public Boolean call() {
                return pull.getState() == State.RESET;
            }
        });
        assertEquals(20, HomeSteps.titles(list).size());

        // A drag is tried only while the widget is idle and the count is still 20, at most eight
        // times. This keeps the loop from stacking drags onto a load that is already running.
        for (int i = 0; i < 8 && pull.getState() == State.RESET && HomeSteps.titles(list).size() == 20; i++) {
            HomeSteps.drag(pull, -300);   // swipes up to the end of the list, then on
        }
        waitFor("the second page", new Callable<Boolean>() {
            public Boolean call() {
                return HomeSteps.titles(list).size() == 32;
            }
        });
        // 32 distinct titles means the 12 appended items repeat none of the first 20. The 32nd
        // title is then checked by name.
        assertEquals(32, new java.util.HashSet<String>(HomeSteps.titles(list)).size());
        assertEquals("旧作20", HomeSteps.titles(list).get(31));
    }

    /** H3: an empty category shows its hint; with the server down the error view and toast show, and retry reloads. */
    @Test
    public void emptyCategoryHintAndServerDownErrorWithRetry() {
        // The port is kept so the new backend can come up on the same address the app already
        // uses.
        int port = sBackend.port();
        sBackend.stop();
        final MainActivity main = startApp();
        final View error = main.findViewById(R.id.error_hint);
        waitFor("the error view", new Callable<Boolean>() {
            public Boolean call() {
                return error.isShown();
            }
        });
        // With the backend stopped, the first load fails, showing the error view and the
        // connection-failure toast.
        assertEquals("网络连接失败，请检查您的网络", lastToast());

        // Backend.start gives a new instance, which replaces sBackend so the rest of this test
        // talks to the live backend.
        sBackend = Backend.start(port);
        // Tapping the error view is the retry. It must reload the list and hide itself.
        error.performClick();
        final ListView list = HomeSteps.ipList(main);
        waitFor("the reloaded list", new Callable<Boolean>() {
            public Boolean call() {
                return !HomeSteps.titles(list).isEmpty();
            }
        });
        assertEquals("长安雪落", HomeSteps.titles(list).get(0));
        assertFalse(error.isShown());

        main.findViewById(R.id.left_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickText((ListView) main.findViewById(R.id.category_list), "剧情");   // bundled, no IPs on the server
        final View hint = main.findViewById(R.id.empty_hint);
        waitFor("the empty hint", new Callable<Boolean>() {
            public Boolean call() {
                return hint.isShown();
            }
        });
        // The empty hint's text views must include the empty-category message.
        assertTrue(texts(hint).contains("该分类下还没有作品"));
    }

    /** H2: a category list whose last row is short: the menu scrolls down and back, each row shows its own. */
    @Test
    public void categoryMenuWithAShortLastRowShowsAndPicksItsOwnCategories() {
        final MainActivity main = startApp();
        HomeSteps.waitForIps(main);
        HomeView home = (HomeView) main.findViewById(R.id.home_view);
        List<CategoryBean> list = new java.util.ArrayList<CategoryBean>();
        for (String name : new String[]{"爱情", "喜剧", "青春", "剧情", "悬疑", "惊悚", "古装", "奇幻", "科幻", "动作",
                "犯罪", "冒险", "家庭", "励志", "儿童", "武侠"}) {   // 16: the last row holds 武侠 alone
            // Id and title are the same name, and getDrawableId picks the icon by that name.
            CategoryBean bean = new CategoryBean();
            bean.mCategoryId = name;
            bean.mCategoryTitle = name;
            bean.mCategoryDrawableId = CategoryBean.getDrawableId(name);
            list.add(bean);
        }
        home.onLoad(list);   // as the data manager hands over a saved category list
        main.findViewById(R.id.left_button).performClick();
        ListView categories = (ListView) main.findViewById(R.id.category_list);
        // Looper-idled steps scroll to the bottom. The last child's texts must then be exactly the
        // lone final category, so that row's unused cells show no other category.
        for (int i = 0; i < 20; i++) {
            categories.scrollListBy(40);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View last = categories.getChildAt(categories.getChildCount() - 1);
        assertEquals(Arrays.asList("武侠"), texts(last));
        // Scrolling back up and tapping an early category checks that the rows rebound after
        // scrolling still pick their own category, as the title shows.
        for (int i = 0; i < 20; i++) {
            categories.scrollListBy(-40);
            shadowOf(Looper.getMainLooper()).idle();
        }
        clickText(categories, "喜剧");
        assertEquals("IP市场·喜剧", text(main, R.id.title));
    }

    /** Every TextView's text under the view, shown or not (the pull header shows only while pulled). */
    private static List<String> allTexts(View view) {
        // Depth first: a view's own text comes before its children's, and visibility is never
        // checked.
        List<String> out = new java.util.ArrayList<String>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        // The loop condition doubles as the type check, so a plain View ends the recursion.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(allTexts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /**
     * Searches one level down in each laid-out row for a TextView with exactly that text. It
     * clicks the cell and idles the looper so the click's work runs, which means callers must
     * scroll the wanted row into view first.
     */
    private static void clickText(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            for (int j = 0; row instanceof ViewGroup && j < ((ViewGroup) row).getChildCount(); j++) {
                View cell = ((ViewGroup) row).getChildAt(j);
                if (cell instanceof TextView && text.equals(((TextView) cell).getText().toString())) {
                    cell.performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        // Fails when no laid-out cell carries that text.
        throw new AssertionError(text + " not shown");
    }

    /** H4: the heart: logged out it asks for the login; logged in it subscribes and unsubscribes. */
    @Test
    public void heartSubscribesFromTheList() {
        final MainActivity main = startApp();
        final ListView list = HomeSteps.waitForIps(main);
        // Logged out, the heart leads to the login screen instead of subscribing.
        heart(list, "月光便利店").performClick();
        logInOn(next(main, LoginActivity.class), "13800000004");
        // After login the list reloads for the user, so the row is looked up again rather than
        // reused.
        waitFor("the list reloaded for the user", new Callable<Boolean>() {
            public Boolean call() {
                return !HomeSteps.titles(list).isEmpty();
            }
        });
        // HomeSteps.row scrolls to the position and idles the looper, so the child it returns is
        // that item's row.
        final View row = HomeSteps.row(list, HomeSteps.positionOf(list, "月光便利店"));
        assertEquals("0", text(row, R.id.subscribe_count));

        row.findViewById(R.id.add_favorite).performClick();
        // The looper idle after the toast lets the list redraw before the row is fetched again
        // with the new count.
        awaitToast("关注成功 +1");
        shadowOf(Looper.getMainLooper()).idle();
        View shown = HomeSteps.row(list, HomeSteps.positionOf(list, "月光便利店"));
        assertEquals("1", text(shown, R.id.subscribe_count));
        ImageView heart = (ImageView) shown.findViewById(R.id.add_favorite);
        // A subscribed heart carries a colour filter on its drawable; after unsubscribing the
        // filter is null.
        assertTrue(heart.getDrawable().getColorFilter() != null);   // the row's colour
        assertTrue(get("/api/ip/ip-03/subscribers").contains("buyer-chenmo"));

        // A second tap on the same heart unsubscribes. The count returns to 0 and the backend no
        // longer lists the user.
        heart.performClick();
        awaitToast("取消关注 -1");
        shown = HomeSteps.row(list, HomeSteps.positionOf(list, "月光便利店"));
        assertEquals("0", text(shown, R.id.subscribe_count));
        assertEquals(null, ((ImageView) shown.findViewById(R.id.add_favorite)).getDrawable().getColorFilter());
        assertFalse(get("/api/ip/ip-03/subscribers").contains("buyer-chenmo"));
    }

    private static View heart(ListView list, String title) {
        return HomeSteps.row(list, HomeSteps.positionOf(list, title)).findViewById(R.id.add_favorite);
    }

    /** H5: the right panel: login rows, the user's name, avatar and tags, its rows' screens, the unread-offer dot. */
    @Test
    public void rightPanelShowsTheUserItsRowsAndTheUnreadOfferDot() {
        final MainActivity main = startApp();
        main.findViewById(R.id.right_button).performClick();
        assertEquals("请登录", text(main, R.id.user_icon));
        // Logged out, a panel row starts the login screen instead of its own screen.
        main.findViewById(R.id.my_offer_group).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.onBackPressed();

        final ImageView head = (ImageView) main.findViewById(R.id.iv_head);
        // The default avatar drawable is kept so the wait below can tell when the user's avatar
        // has replaced it.
        final Object defaultHead = head.getDrawable();
        logIn(main, "13800000004");
        main.onBackPressed();   // closes the panel
        main.findViewById(R.id.right_button).performClick();
        // Texts are gathered from the root of the panel's window, so any text shown there counts.
        final View panel = main.findViewById(R.id.personal_data_title).getRootView();
        waitFor("the tags", new Callable<Boolean>() {
            public Boolean call() {
                return texts(panel).contains("行业已认证");
            }
        });
        // The name and all three verification tags must show once the tags have loaded.
        List<String> shown = texts(panel);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("陈默", "实名已认证", "行业已认证", "作品未认证")));
        assertTrue(main.findViewById(R.id.iv_head_auth).isShown());
        waitFor("the avatar", new Callable<Boolean>() {
            public Boolean call() {
                return head.getDrawable() != defaultHead;
            }
        });

        // The dot starts INVISIBLE, not GONE.
        final View dot = main.findViewById(R.id.iv_offer_dot);
        assertEquals(View.INVISIBLE, dot.getVisibility());
        // 林晚 answers 陈默's offer for 长安雪落; the panel's poll (every 5 minutes, first after 10 s) sees it
        send("POST", "/api/conversation/author-linwan/to/buyer-chenmo",
                "{\"ip\":\"ip-01\",\"action\":\"send\",\"content\":{\"copyright\":[\"电影改编权\"],\"duration\":5,\"cost\":900000}}");
        // Advancing the clock 11 seconds passes the first poll, so the answered offer is seen
        // without waiting out the longer period.
        later(11000);
        waitFor("the unread-offer dot", new Callable<Boolean>() {
            public Boolean call() {
                return dot.getVisibility() == View.VISIBLE;
            }
        });

        // Opening the offers hides the dot at once.
        main.findViewById(R.id.my_offer_group).performClick();
        assertEquals(View.INVISIBLE, dot.getVisibility());
        // started reads the next intent the activity launched, so each row's target screen is
        // checked without running it.
        assertEquals(OfferConversationPagerActivity.class.getName(), started(main).getComponent().getClassName());
        main.findViewById(R.id.my_favorite_group).performClick();
        assertEquals(MyFavoriteActivity.class.getName(), started(main).getComponent().getClassName());
        main.findViewById(R.id.my_ip_group).performClick();
        Intent ips = started(main);
        assertEquals(UserCenterActivity.class.getName(), ips.getComponent().getClassName());
        // The IP row passes the logged-in user's id as author_id.
        assertEquals("buyer-chenmo", ips.getStringExtra("author_id"));
        main.findViewById(R.id.my_setting_group).performClick();
        assertEquals(SettingActivity.class.getName(), started(main).getComponent().getClassName());
    }

    private static Intent started(MainActivity main) {
        return shadowOf(main).getNextStartedActivity();
    }
}
