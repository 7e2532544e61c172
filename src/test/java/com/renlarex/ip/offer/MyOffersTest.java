/*
 * Drives the My offers screen through the helpers in OfferTestBase: each test logs in a fixture
 * account, opens the pager and reads each tab as the texts its page draws. The first test checks
 * both tabs from the seller's side and then the buyer's, including the received tab's new-offer
 * flag. It then checks that a refresh still pending across two tab switches leaves one row per
 * conversation. The second test sets up server state with raw requests before logging in, then
 * reuses one row's view for another, as a ListView does when scrolling, to check the count badge.
 */
package com.renlarex.ip.offer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.renlarex.ip.MainActivity;
import com.renlarex.ip.R;
import com.renlarex.ip.bean.OfferConversationListBean;
import com.renlarex.ip.view.pagerindicator.TabPageIndicator;
import com.renlarex.ip.view.pulltorefresh.PullToRefreshAndLoadMoreListView;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

/** O2: My offers with its received and sent tabs. */
public class MyOffersTest extends OfferTestBase {

    /**
     * tab() waits until the page has texts and no loading text, so the returned list is that
     * page's settled content rather than a placeholder.
     */
    private static List<String> page(OfferConversationPagerActivity offers, int index) {
        return texts(tab(offers, index));
    }

    @Test
    public void receivedAndSentTabsListTheConversations() throws Exception {
        MainActivity main = startLoggedIn(LINWAN);
        OfferConversationPagerActivity offers = openMyOffers(main);
        List<String> received = page(offers, 0);
        assertTrue(received.contains("长安雪落"));
        assertTrue(received.contains("2"));
        assertTrue(received.contains("个邀约进行中"));
        // Tab 0 is the received tab; its update_flag child is the marker checked here, and the
        // seller account has new offers in the fixture.
        View receivedTab = ((TabPageIndicator) offers.findViewById(R.id.message_list_type_indicator)).getTabView(0);
        assertEquals(View.VISIBLE, receivedTab.findViewById(R.id.update_flag).getVisibility());   // new offers
        List<String> sent = page(offers, 1);
        assertTrue(sent.contains("还没有发出邀约"));

        // switchUser closes every screen opened so far, so My offers has to be opened again for
        // the second account.
        switchUser(main, CHENMO);
        offers = openMyOffers(main);
        assertTrue(page(offers, 0).contains("还没有收到邀约"));
        sent = page(offers, 1);
        assertTrue(sent.contains("与林晚的邀约"));
        assertTrue(sent.contains("进行中"));
        assertTrue(sent.contains("长安雪落"));
        assertTrue(sent.contains("80.00万"));
        assertTrue(sent.contains("很喜欢这部作品，希望合作。"));

        // 我发出的 pulled to refresh, then 我收到的 and back before the answer: asked once, listed once
        final PullToRefreshAndLoadMoreListView sentList = tab(offers, 1);
        // The refresh is only started, not awaited, so the two tab clicks below happen while its
        // request is still out.
        sentList.setRefreshing();
        TabPageIndicator tabs = (TabPageIndicator) offers.findViewById(R.id.message_list_type_indicator);
        // Leaving the sent tab and coming back while the refresh runs is the case that could ask
        // again and append the same conversations a second time.
        tabs.getTabView(0).performClick();
        tabs.getTabView(1).performClick();
        waitFor("the refresh", () -> !sentList.isRefreshing());
        Thread.sleep(300);                                               // time for a second answer
        // Counting happens after the refresh ends and a further pause, so a duplicate answer, had
        // one been requested, would already appear as a second row.
        later(0);
        assertEquals(1, Collections.frequency(texts(sentList), "长安雪落"));
    }

    @Test
    public void aRowReusedFromAnEndedIpShowsTheNextCount() {
        // Ending the ip-05 conversation leaves a row with count 0, and the new ip-07 offer gives a
        // row with a positive count, so the received tab holds one row of each kind.
        send("POST", "/api/conversation/author-zhouyu/to/agency-xinghe", "{\"ip\":\"ip-05\",\"action\":\"terminate\"}");
        send("POST", "/api/conversation/agency-xinghe/to/author-zhouyu",
                "{\"ip\":\"ip-07\",\"action\":\"send\",\"content\":{\"copyright\":[\"电影改编权\"],\"duration\":3,\"cost\":200000}}");
        MainActivity main = startLoggedIn(ZHOUYU);
        ListView lv = tab(openMyOffers(main), 0).getRefreshableView();
        // Both stay -1 unless such a row exists; when several rows match, the last index wins.
        int open = -1, ended = -1;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (lv.getAdapter().getItem(i) instanceof OfferConversationListBean) {
                if (((OfferConversationListBean) lv.getAdapter().getItem(i)).mCount > 0) open = i; else ended = i;
            }
        }
        // The ended row's view is built first and passed as convertView for the open row, so any
        // badge state left hidden by the ended row must be reset by getView.
        View row = lv.getAdapter().getView(open, lv.getAdapter().getView(ended, null, lv), lv);   // scrolled back
        assertEquals(View.VISIBLE, row.findViewById(R.id.conversation_count).getVisibility());
        assertEquals("1", text(row, R.id.conversation_count));
    }
}
