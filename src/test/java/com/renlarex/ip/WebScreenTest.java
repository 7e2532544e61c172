/*
 * Drives the in-app web screens. An ad row on the home list opens one, and pages talk back through
 * IpDetailTest.prompt with JSON actions. sendAll needs a login and records a probation request;
 * openUrl opens another web screen. The tests also check which pages a screen answers, by sending
 * the same action from another site's URL. They check that UIManager's launchers start the right
 * screen with a title and a full URL built from a relative path. After each test the main activity
 * kept by the base class is paused, stopped and destroyed.
 */
package com.renlarex.ip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.renlarex.ip.bean.IPBean;
import com.renlarex.ip.notice.UserNoticeActivity;
import com.renlarex.ip.view.UIManager;

import org.junit.After;
import org.junit.Test;

/** The web screens: an ad row, the page's sendAll and openUrl, UIManager's launchers (job H11). */
public class WebScreenTest extends AppTestBase {
    @After
    public void closeApp() {
        mMain.pause().stop().destroy();
    }

    private static String title(android.app.Activity screen) {
        return text(screen, R.id.center_title);
    }

    private static String loaded(android.app.Activity screen) {
        // Reads Robolectric's record of the last URL the screen's WebView was asked to load.
        return shadowOf((WebView) screen.findViewById(R.id.ylw_webview)).getLastLoadedUrl();
    }

    /** H11: the ad row opens its page; its sendAll asks for a login, then sends the probation request; openUrl opens another. */
    @Test
    public void adRowOpensItsPageWhoseSendAllSendsTheProbationRequest() {
        MainActivity main = startApp();
        ListView list = HomeSteps.waitForIps(main);
        int ad = -1;
        // The loop stops at the first item whose mType is 1, and that position is kept for the
        // click.
        for (int i = 0; i < list.getAdapter().getCount() && ad < 0; i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof IPBean && ((IPBean) item).mType == 1) {
                ad = i;
            }
        }
        list.performItemClick(HomeSteps.row(list, ad), ad, list.getAdapter().getItemId(ad));
        YLWWebViewActivity web = next(main, YLWWebViewActivity.class);
        assertEquals("版权市场春季征集", title(web));
        assertEquals("http://www.ipmarket.example/activity/spring", loaded(web));
        WebView page = (WebView) web.findViewById(R.id.ylw_webview);

        String sendAll = "{\"action\":\"sendAll\",\"args\":{\"mail\":\"reader@example.com\",\"ip\":\"ip-02\"}}";
        // The first sendAll comes while logged out and opens the login screen from the web screen.
        // The same message is sent again after logging in. Its mail and ip then arrive as email
        // and ipId, beside the user's id and name.
        IpDetailTest.prompt(page, sendAll);
        logInOn(next(web, LoginActivity.class), "13800000004");
        IpDetailTest.prompt(page, sendAll);
        awaitToast("发送成功");
        String sent = sBackend.records("probation");
        assertTrue(sent, sent.contains("\"userId\":\"buyer-chenmo\"") && sent.contains("\"username\":\"陈默\"")
                && sent.contains("\"email\":\"reader@example.com\"") && sent.contains("\"ipId\":\"ip-02\""));

        // The relative url is resolved against the studio site, not the ad page's own host.
        IpDetailTest.prompt(page, "{\"action\":\"openUrl\",\"args\":{\"data\":{\"url\":\"/activity/rules\"}}}");
        YLWWebViewActivity rules = next(main, YLWWebViewActivity.class);
        assertEquals("示例影视", title(rules));
        assertEquals("http://www.studio.example/activity/rules", loaded(rules));
    }

    /** H11: a page of another site, reached by a link, gets no answer from a web screen; the opened site's pages do. */
    @Test
    public void webScreensAnswerOnlyPagesOfTheSiteTheyOpened() {
        MainActivity main = startApp();
        String sendAll = "{\"action\":\"sendAll\",\"args\":{\"mail\":\"reader@example.com\",\"ip\":\"ip-01\"}}";
        UIManager.getInstance().showTryToRead("/read/ip-01", "ip-01");
        TryToReadActivity read = next(main, TryToReadActivity.class);
        WebView page = (WebView) read.findViewById(R.id.ylw_webview);
        // prompt's result tells whether the page was answered. From another host nothing is
        // started. A different path and query on the reading page's own host is answered and,
        // while logged out, leads to login.
        assertFalse(IpDetailTest.prompt(page, "http://www.elsewhere.example/", sendAll));
        assertEquals(null, shadowOf(read).getNextStartedActivity());
        assertTrue(IpDetailTest.prompt(page, "http://www.webhost.example/read/ip-01?p=2", sendAll));
        next(read, LoginActivity.class);   // logged out: the login screen

        UIManager.getInstance().showWebViewActivity("/activity/rules", "示例影视");
        page = (WebView) next(main, YLWWebViewActivity.class).findViewById(R.id.ylw_webview);
        String openUrl = "{\"action\":\"openUrl\",\"args\":{\"data\":{\"url\":\"/activity/spring\"}}}";
        // The same rule holds for a screen opened with a relative path: only pages on the studio
        // site, the site that path was resolved against, are answered.
        assertFalse(IpDetailTest.prompt(page, "http://www.elsewhere.example/", openUrl));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertTrue(IpDetailTest.prompt(page, "http://www.studio.example/activity/list", openUrl));
        next(main, YLWWebViewActivity.class);
    }

    /** H11: UIManager's launchers open the try-to-read, secrecy agreement and notice screens. */
    @Test
    public void uiManagerOpensTryToReadSecrecyAgreementAndUserNotice() {
        MainActivity main = startApp();
        // Relative paths given to the launchers are prefixed with the web host, as the loaded URLs
        // show.
        UIManager.getInstance().showTryToRead("/read/ip-01", "ip-01");
        TryToReadActivity read = next(main, TryToReadActivity.class);
        assertEquals("试读", title(read));
        assertEquals("http://www.webhost.example/read/ip-01", loaded(read));

        UIManager.getInstance().showSecrecyAgreement("/agreement/ip-01", "ip-01");
        SecrecyAgreementActivity agreement = next(main, SecrecyAgreementActivity.class);
        assertEquals("保密协议", title(agreement));
        assertEquals("http://www.webhost.example/agreement/ip-01", loaded(agreement));

        UIManager.getInstance().showUserNotice();
        UserNoticeActivity notice = next(main, UserNoticeActivity.class);
        assertEquals("通知中心", title(notice));
        assertTrue(texts(notice.findViewById(R.id.notice_type_indicator)).containsAll(
                java.util.Arrays.asList("全部通知", "好友消息", "交易消息")));
    }
}
