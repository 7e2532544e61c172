/*
 * Checks the per-IP offer list a seller reaches from My offers' received tab. A third buyer sends
 * an offer first, so the list holds three. The test reads the header count, the row titles in the
 * default order and after each sort chosen from the popup, checks that clicking the rows above the
 * offers starts nothing, then opens one offer's conversation.
 */
package com.renlarex.ip.offer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.renlarex.ip.MainActivity;
import com.renlarex.ip.R;
import com.renlarex.ip.bean.OfferConversationListBean;
import com.renlarex.ip.view.pulltorefresh.PullToRefreshAndLoadMoreListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** O3: the offers received for one IP, with their counts and the two sort orders. */
public class OfferListTest extends OfferTestBase {

    /** The titles of the list's rows as drawn, top to bottom. */
    private static List<String> rowTitles(ListView lv) {
        // Only rows backed by OfferConversationListBean count, which skips null-item rows above
        // the offers; each row's first drawn text is taken as its title.
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (lv.getAdapter().getItem(i) instanceof OfferConversationListBean) {
                titles.add(texts(lv.getAdapter().getView(i, null, lv)).get(0));
            }
        }
        return titles;
    }

    @Test
    public void offersForOneIpShowCountsAndSortByTimeAndPrice() {
        MainActivity main = startLoggedIn(ZHOUYU);                    // a third buyer bids lowest, last
        sendFirstOffer(main, "长安雪落", 0, 2, 10);
        switchUser(main, LINWAN);
        tapRow(tab(openMyOffers(main), 0), item -> "长安雪落".equals(((OfferConversationListBean) item).mConversationIP.mTitle));

        final OfferConversationListActivity list = open(main, OfferConversationListActivity.class);
        final ListView lv = ((PullToRefreshAndLoadMoreListView) list.findViewById(R.id.offer_conversation_ip_list)).getRefreshableView();
        // The list loads after the screen opens, so the titles are polled until there are three.
        waitFor("the offers", () -> rowTitles(lv).size() == 3);
        assertEquals("长安雪落", text(list, R.id.center_title));
        List<String> header = texts(list.findViewById(R.id.tv_offer_dec1).getRootView());
        // The header is split across several views; joining the texts from 共收到 through the one
        // after 个正在进行 rebuilds the sentence however it is split.
        assertEquals("共收到3个邀约，其中3个正在进行", String.join("", header.subList(header.indexOf("共收到"), header.indexOf("个正在进行") + 1)));
        assertEquals(asList("来自周屿的邀约", "来自星河影业的邀约", "来自陈默的邀约"), rowTitles(lv));

        // Highest price first moves the 10万 bid from first to last; choosing time again restores
        // the original order.
        popup(list, R.id.ll_show_as_price);
        assertEquals(asList("来自星河影业的邀约", "来自陈默的邀约", "来自周屿的邀约"), rowTitles(lv));
        popup(list, R.id.ll_show_as_time);
        assertEquals(asList("来自周屿的邀约", "来自星河影业的邀约", "来自陈默的邀约"), rowTitles(lv));

        // Loops only over leading rows whose item is null; a click there that started an activity
        // would be picked up by open() below instead of the conversation and fail it.
        for (int i = 0; lv.getAdapter().getItem(i) == null; i++) {      // the gap above the rows does nothing
            lv.performItemClick(null, i, i);
        }
        tapRow((PullToRefreshAndLoadMoreListView) list.findViewById(R.id.offer_conversation_ip_list),
                item -> "周屿".equals(((OfferConversationListBean) item).mFromUser.mUserName));
        OfferConversationActivity conversation = open(main, OfferConversationActivity.class);
        // The conversation loads asynchronously, so the offer's first message is awaited among the
        // window's texts.
        waitFor("the offer", () -> texts(conversation.getWindow().getDecorView()).contains("周屿 发出的邀约"));
    }
}
