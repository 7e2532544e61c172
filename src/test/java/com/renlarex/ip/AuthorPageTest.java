/*
 * Robolectric tests of the author page, opened from the author icon in a home list row. Each test
 * starts the app through startApp, which sets mMain, and closeApp shuts that activity down after
 * the test. The tests check the header and paging against the list, and follow and unfollow
 * against the backend's following list. They also check the popup's 认证信息 entry and the report
 * flow, whose complaints the backend keeps as records. Server answers come back on other threads,
 * so each check that depends on one waits through waitFor or awaitToast before asserting.
 */
package com.renlarex.ip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;

import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.renlarex.ip.authentication.PersonalAuth.AuthenticationAllPersonalActivity;
import com.renlarex.ip.view.pulltorefresh.PullToRefreshAndLoadMoreListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** The author page: header, the author's IPs, follow, its popup, reporting the author (jobs H7, H9). */
public class AuthorPageTest extends AppTestBase {
    @After
    public void closeApp() {
        // Runs MainActivity through pause, stop and destroy in lifecycle order; every test here
        // calls startApp first, so mMain is set.
        mMain.pause().stop().destroy();
    }

    /** Taps the author's icon in the home row of one of the author's IPs; gives the author page when loaded. */
    private AuthorIpListActivity openAuthor(MainActivity main, String ipTitle) {
        ListView home = HomeSteps.waitForIps(main);
        HomeSteps.row(home, HomeSteps.positionOf(home, ipTitle)).findViewById(R.id.author_icon).performClick();
        final AuthorIpListActivity author = next(main, AuthorIpListActivity.class);
        // The author's IPs come from the server after setup, so the page is returned only once its
        // list shows at least one title.
        waitFor("the author's IPs", new Callable<Boolean>() {
            public Boolean call() {
                return !HomeSteps.titles(list(author)).isEmpty();
            }
        });
        return author;
    }

    private static ListView list(AuthorIpListActivity author) {
        return ((PullToRefreshAndLoadMoreListView) author.findViewById(R.id.user_ip_list)).getRefreshableView();
    }

    private static String label(AuthorIpListActivity author) {
        return text(author, R.id.favorite_status);
    }

    /** H7: header, the IPs paged by 20, follow and unfollow with the label, the popup's authentication info. */
    @Test
    public void authorPageShowsTheAuthorPagesItsIpsAndFollows() {
        // The 20 added IPs plus the author's own make 23, so the first page holds 20 rows and the
        // second page adds the last 3.
        sBackend.addIps("author-zhouyu", 20);   // 23 IPs
        MainActivity main = startApp();
        logIn(main, "13800000005");
        main.onBackPressed();   // closes the panel
        final AuthorIpListActivity author = openAuthor(main, "第七颗卫星");
        assertEquals("个人主页", text(author, R.id.center_title));
        assertEquals("周屿", text(author, R.id.author_name));
        assertEquals("科幻与悬疑作者", text(author, R.id.author_tag));
        assertEquals("+关注", label(author));
        final ListView ips = list(author);
        assertEquals(20, HomeSteps.titles(ips).size());
        assertEquals("零号档案", HomeSteps.titles(ips).get(0));

        PullToRefreshAndLoadMoreListView pull = (PullToRefreshAndLoadMoreListView) author.findViewById(R.id.user_ip_list);
        // Drags up at most 10 times and stops as soon as the pull view leaves RESET (a load has
        // begun) or the list has grown past 20.
        for (int i = 0; i < 10 && pull.getState() == State.RESET && HomeSteps.titles(ips).size() == 20; i++) {
            HomeSteps.drag(pull, -300);   // swipes up to the end of the list, then on
        }
        waitFor("the second page", new Callable<Boolean>() {
            public Boolean call() {
                return HomeSteps.titles(ips).size() == 23;
            }
        });
        assertEquals("旧作20", HomeSteps.titles(ips).get(22));

        // Brings the list back to its first row and lets the main looper run what that posted
        // before the follow label is tapped.
        ips.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        author.findViewById(R.id.favorite_status).performClick();
        waitFor("已关注", new Callable<Boolean>() {
            public Boolean call() {
                return "已关注".equals(label(author));
            }
        });
        assertEquals("关注成功", lastToast());
        // Reads the following list straight from the backend, so the label change is matched by a
        // change on the server, not only on screen.
        assertTrue(get("/api/user/user-zhaoxin/following").contains("author-zhouyu"));
        author.findViewById(R.id.favorite_status).performClick();
        waitFor("+关注", new Callable<Boolean>() {
            public Boolean call() {
                return "+关注".equals(label(author));
            }
        });
        assertEquals("取消关注成功", lastToast());
        assertTrue(!get("/api/user/user-zhaoxin/following").contains("author-zhouyu"));

        popup(author, R.id.tv_share);   // 认证信息
        // A one-element array lets the anonymous Callable hand the started intent back, since a
        // captured local must be effectively final.
        final Intent[] started = new Intent[1];
        waitFor("the authentication info", new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(author).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(AuthenticationAllPersonalActivity.class.getName(), started[0].getComponent().getClassName());
        // The authentication screen receives the author's id under the extra key report_ip_id.
        assertEquals("author-zhouyu", started[0].getStringExtra("report_ip_id"));
    }

    /** H9: reporting the author from the popup: login first, then the reason and text reach the server. */
    @Test
    public void reportingAUserSendsTheReasonAndText() {
        MainActivity main = startApp();
        AuthorIpListActivity author = openAuthor(main, "剑雨江南");
        // Logged out, the first report tap leads to the login screen; only the second tap, after
        // logging in, opens ReportUserActivity.
        popup(author, R.id.tv_report);
        logInOn(next(main, LoginActivity.class), "13800000004");

        popup(author, R.id.tv_report);
        ReportUserActivity report = next(author, ReportUserActivity.class);
        report.findViewById(R.id.iv_political_sensitivity_white).performClick();   // 交易欺诈
        type(report, R.id.et_teport_dec, "收了定金不签合同");
        HomeSteps.touch(report.findViewById(R.id.bt_saved));
        assertTrue(report.isFinishing());
        awaitToast("举报成功");
        String sent = sBackend.records("usercomplaint");
        // The record must name the reporter, the reported author, the chosen reason and the typed
        // text.
        assertTrue(sent, sent.contains("\"user\":\"buyer-chenmo\"") && sent.contains("\"uid\":\"agency-xinghe\"")
                && sent.contains("\"reason\":\"交易欺诈\"") && sent.contains("\"content\":\"收了定金不签合同\""));
    }

    /** H9: the commit button waits for text; a reason tapped on and off again is not sent. */
    @Test
    public void reportSendsNothingBeforeTextAndNoReasonTakenBack() {
        MainActivity main = startApp();
        logIn(main, "13800000004");
        main.onBackPressed();   // closes the panel
        AuthorIpListActivity author = openAuthor(main, "剑雨江南");
        popup(author, R.id.tv_report);
        ReportUserActivity report = next(author, ReportUserActivity.class);
        // With no text typed, the commit does nothing and the report screen stays open.
        HomeSteps.touch(report.findViewById(R.id.bt_saved));
        assertFalse(report.isFinishing());

        report.findViewById(R.id.iv_political_sensitivity_white).performClick();   // 交易欺诈
        // The second tap deselects the reason, so the sent body must carry no reason key at all.
        report.findViewById(R.id.iv_political_sensitivity_white).performClick();   // and off again
        type(report, R.id.et_teport_dec, "主页资料与本人不符");
        HomeSteps.touch(report.findViewById(R.id.bt_saved));
        assertTrue(report.isFinishing());
        awaitToast("举报成功");
        com.alibaba.fastjson.JSONArray sent = com.alibaba.fastjson.JSON.parseArray(sBackend.records("usercomplaint"));
        // The newest record is the one just sent; its body field holds the request as text.
        String body = sent.getJSONObject(sent.size() - 1).getString("body");
        assertTrue(body, body.contains("\"content\":\"主页资料与本人不符\"") && !body.contains("reason"));
    }

    /** H7: 认证信息 of a user whose record has no type opens nothing. */
    @Test
    public void authenticationInfoOfAUserWithoutTypeOpensNothing() {
        MainActivity main = startApp();
        logIn(main, "13800000006");   // 苏青, whose record then loses its type
        AVUser user = AppEngine.getInstance().getCurrentUser();
        // Clears the type on the server through a background save; the callback runs later, hence
        // the wait for saved[0].
        user.put("type", org.json.JSONObject.NULL);
        final boolean[] saved = new boolean[1];
        user.saveInBackground(new SaveCallback() {
            public void done(AVException e) {
                saved[0] = e == null;
            }
        });
        waitFor("the record saved", () -> saved[0]);
        AuthorIpListActivity author = Robolectric.buildActivity(AuthorIpListActivity.class,
                new Intent().putExtra("user_id", "author-suqing")).setup().get();
        popup(author, R.id.tv_share);   // 认证信息
        // Nothing is expected to start, so there is no condition to wait for: the main looper runs
        // for two seconds, then the test checks that no activity started.
        final long end = System.currentTimeMillis() + 2000;
        waitFor("the user's record read", () -> System.currentTimeMillis() > end);
        assertEquals(null, shadowOf(author).getNextStartedActivity());
    }
}
