package com.renlarex.ip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.renlarex.ip.offer.OfferConversationPagerActivity;
import com.renlarex.ip.wxapi.ShareActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The IP detail screen: its page and bridge, reporting the IP and sharing it (jobs H6, H8, H10). */
public class IpDetailTest extends AppTestBase {
    @After
    public void closeApp() {
        mMain.pause().stop().destroy();
    }

    /** Taps the IP's row on the home screen and gives the detail screen it opens. */
    private IPDetailPageActivity openDetail(MainActivity main, String title) {
        HomeSteps.tapIp(HomeSteps.waitForIps(main), title);
        return next(main, IPDetailPageActivity.class);
    }

    /** The page calling the app: prompt(JSON) as the detail page's script sends it. */
    static void prompt(WebView web, String message) {
        assertTrue(prompt(web, shadowOf(web).getLastLoadedUrl(), message));
    }

    /** The page at url calling the app; answers whether the app took the message. */
    static boolean prompt(WebView web, String url, String message) {
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            public void onJsResultComplete(JsResult r) {
            }
        });
        return shadowOf(web).getWebChromeClient().onJsPrompt(web, url, message, "", result);
    }

    /** H6: a row opens the IP's detail page; the page's subscribe, unsubscribe, openUrl and openPage work. */
    @Test
    public void detailPageShowsTheIpAndItsBridgeWorks() {
        MainActivity main = startApp();
        logIn(main, "13800000005");
        main.onBackPressed();   // closes the panel
        ListView list = HomeSteps.waitForIps(main);
        IPDetailPageActivity detail = openDetail(main, "雾港");
        assertEquals("周屿·作品", text(detail, R.id.center_title));
        WebView web = (WebView) detail.findViewById(R.id.wv_ip_details);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.contains("/mobile/detail?ip=ip-06&theme=") && page.contains("&uid=user-zhaoxin"));

        prompt(web, "{\"action\":\"subscribe\",\"callback\":\"onSubscribe\",\"args\":{\"data\":{\"ip_id\":\"ip-06\"}}}");
        awaitToast("关注成功 +1");
        assertEquals("javascript:onSubscribe(true)", shadowOf(web).getLastLoadedUrl());
        assertTrue(get("/api/ip/ip-06/subscribers").contains("user-zhaoxin"));
        View row = HomeSteps.row(list, HomeSteps.positionOf(list, "雾港"));
        assertEquals("2", text(row, R.id.subscribe_count));

        assertTrue(prompt(web, page, "{\"action\":\"unsubscribe\",\"callback\":\"onUnsubscribe\",\"args\":{\"data\":{\"ip_id\":\"ip-06\"}}}"));
        awaitToast("取消关注 -1");
        assertEquals("javascript:onUnsubscribe(true)", shadowOf(web).getLastLoadedUrl());
        assertFalse(get("/api/ip/ip-06/subscribers").contains("user-zhaoxin"));

        assertTrue(prompt(web, page, "{\"action\":\"openUrl\",\"args\":{\"data\":{\"url\":\"http://www.ipmarket.example/read/ip-06\",\"title\":\"\"}}}"));
        YLWWebViewActivity read = next(main, YLWWebViewActivity.class);
        assertEquals("试读", text(read, R.id.center_title));
        assertEquals("http://www.ipmarket.example/read/ip-06",
                shadowOf((WebView) read.findViewById(R.id.ylw_webview)).getLastLoadedUrl());

        assertTrue(prompt(web, page, "{\"action\":\"openPage\",\"args\":{\"id\":\"yaoyue\"}}"));
        assertEquals(OfferConversationPagerActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prompt(web, page, "{\"action\":\"openPage\",\"args\":{\"id\":\"show_author_info\"}}"));
        Intent author = shadowOf(main).getNextStartedActivity();
        assertEquals(AuthorIpListActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("author-zhouyu", author.getStringExtra("user_id"));

        // a page of another site, reached by a link on the detail page, gets no answer
        assertFalse(prompt(web, "http://www.elsewhere.example/", "{\"action\":\"openPage\",\"args\":{\"id\":\"yaoyue\"}}"));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    /** H8: reporting an IP asks for a login first; the reason and text reach the server. Empty text: no sending. */
    @Test
    public void reportingAnIpSendsTheReasonAndText() {
        MainActivity main = startApp();
        IPDetailPageActivity detail = openDetail(main, "月光便利店");
        popup(detail, R.id.tv_report);
        logInOn(next(main, LoginActivity.class), "13800000004");

        popup(detail, R.id.tv_report);
        IpDetailPageReportActivity report = next(detail, IpDetailPageReportActivity.class);
        EditText text = (EditText) report.findViewById(R.id.et_teport_dec);
        View send = report.findViewById(R.id.bt_saved);
        report.findViewById(R.id.iv_tort_white).performClick();
        text.setText("抄袭");
        text.setText("  ");
        HomeSteps.touch(send);
        assertFalse(report.isFinishing());

        text.setText("抄袭了已出版的小说");
        HomeSteps.touch(send);
        assertTrue(report.isFinishing());
        awaitToast("举报成功");
        String sent = sBackend.records("ipcomplaint");
        assertTrue(sent, sent.contains("\"user\":\"buyer-chenmo\"") && sent.contains("\"ip\":\"ip-03\"")
                && sent.contains("\"reason\":\"侵权举报\"") && sent.contains("\"content\":\"抄袭了已出版的小说\""));
    }

    /** H10: each share target goes through the share service and its outcome is toasted. */
    @Test
    public void sharingAnIpToastsEachTargetsOutcome() {
        MainActivity main = startApp();
        IPDetailPageActivity detail = openDetail(main, "第七颗卫星");
        for (int target : new int[]{R.id.iv_logo_wx, R.id.iv_logo_friend, R.id.iv_logo_wb, R.id.iv_logo_qq, R.id.iv_logo_dx}) {
            ShadowToast.reset();
            popup(detail, R.id.tv_share);
            ShareActivity share = next(detail, ShareActivity.class);
            share.findViewById(target).performClick();
            assertTrue(share.isFinishing());
            awaitToast("分享成功");
        }
    }
}
