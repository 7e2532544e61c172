package com.renlarex.ip.offer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renlarex.ip.MainActivity;
import com.renlarex.ip.R;
import com.renlarex.ip.bean.OfferConversationBean;
import com.renlarex.ip.bean.OfferConversationMessageBean;
import com.renlarex.ip.view.pulltorefresh.PullToRefreshAndLoadMoreListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** O4: the conversation through counter-offer, accept, confirm and terminate, seen from both sides. */
@Config(qualifiers = "w360dp-h2400dp")   // tall enough to show a whole conversation (see scrollToLast)
public class OfferConversationTest extends OfferTestBase {

    /**
     * Joining with newlines lets an expected text containing line breaks match a single view whose
     * text has those breaks, as the accepted-offer messages below do.
     */
    private static void waitForMessage(final OfferConversationActivity conversation, final String text) {
        waitFor(text, () -> String.join("\n", messages(conversation)).contains(text));
    }

    /** Waits for an alert dialog showing the view (not the progress dialog shown while a request runs). */
    private static void waitForAlert(final int view) {
        // Checking for the given view id tells the awaited dialog apart from any other alert,
        // since the latest dialog can change between polls.
        waitFor("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(view) != null);
    }

    /** The system message row showing exactly this text. */
    private static TextView systemMessage(OfferConversationActivity conversation, String text) {
        // Each row's view is built fresh with no convertView, so every row is inspected whether or
        // not it is on screen.
        ListView lv = ((PullToRefreshAndLoadMoreListView) conversation.findViewById(R.id.offer_conversation_list))
                .getRefreshableView();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Rows whose item is null are skipped, as in messages().
            if (lv.getAdapter().getItem(i) != null) {
                TextView view = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.system_message);
                if (view != null && text.equals(view.getText().toString())) {
                    return view;
                }
            }
        }
        // Throwing instead of returning null makes a missing message fail with its text rather
        // than a bare NullPointerException later.
        throw new AssertionError("no message " + text);
    }

    @Test
    public void bothSidesNegotiateToAConfirmedDeal() {
        MainActivity main = startLoggedIn(LINWAN);                       // the seller counters
        OfferConversationActivity seller = openAsSeller(main, "长安雪落", "陈默");
        assertTrue(messages(seller).contains("陈默 发出的邀约"));
        assertEquals(asList("议价", "接受邀约"), bottom(seller));
        // The left button is the counter-offer button just asserted; it starts the offer form,
        // which open() then requires to be SendOfferActivity.
        tap(seller, R.id.offer_conversation_left_button);
        SendOfferActivity form = open(seller, SendOfferActivity.class);
        assertEquals("重新报价", text(form, R.id.center_title));
        ((LinearLayout) ((LinearLayout) form.findViewById(R.id.ll_copyright)).getChildAt(0)).getChildAt(0).performClick();
        type(form, R.id.et_duration, "5");
        type(form, R.id.et_price, "100");
        form.findViewById(R.id.bt_send_offer).performClick();
        // The form's result is delivered to the conversation before waiting, because the
        // counter-offer message only appears once the conversation has handled it.
        returnResult(seller, form);
        waitForMessage(seller, "商讨邀约");
        // After countering, the seller's bar offers ask and counter again instead of counter and
        // accept.
        assertEquals(asList("询问", "再次议价"), bottom(seller));

        switchUser(main, CHENMO);                                        // the buyer accepts the counter
        OfferConversationActivity buyer = openAsBuyer(main, "长安雪落");
        assertTrue(messages(buyer).contains("林晚 商讨邀约"));
        assertTrue(messages(buyer).contains("100万"));
        tap(buyer, R.id.offer_conversation_right_button);                // 接受报价
        // The confirm dialog repeats the counter price, so 100 typed in the form shows as 100万
        // here.
        assertEquals("100万", ((TextView) latestDialog().findViewById(R.id.tv_buy_price_dec)).getText().toString());
        latestDialog().findViewById(R.id.tv_confirm_btn).performClick();
        waitForMessage(buyer, "接受当前报价");
        assertEquals(asList("询问", "修改报价"), bottom(buyer));

        switchUser(main, LINWAN);                                        // the seller accepts despite a higher bid
        seller = openAsSeller(main, "长安雪落", "陈默");
        tap(seller, R.id.offer_conversation_right_button);               // 接受邀约
        latestDialog().findViewById(R.id.tv_confirm_btn).performClick();
        // Another buyer in the fixture has bid higher, so confirming raises a second alert that
        // must be answered with accept_current_offer before the accepted message appears.
        waitForAlert(R.id.higher_offer_title);
        assertEquals("星河影业 刚刚给出更高的出价！", ((TextView) ShadowAlertDialog.getLatestAlertDialog()
                .findViewById(R.id.higher_offer_title)).getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.accept_current_offer).performClick();
        // The seller's message ends with the buyer's login phone, the CHENMO constant.
        waitForMessage(seller, "您接受了陈默的购买邀约\n请尽快联系并签署合同\n联系方式：📞13800000004");
        // In this status the bar has two hints and two buttons; left is the deal-failed button and
        // right is the deal-succeeded one, used as such below.
        assertEquals(asList("对方已接受，请确认交易结果", "请在线下完成交易后确认结果", "交易失败", "交易成功"), bottom(seller));

        switchUser(main, CHENMO);                                        // the buyer sees and calls the seller's phone
        buyer = openAsBuyer(main, "长安雪落");
        String accepted = "林晚接受了您的购买邀约\n请尽快联系并签署合同\n联系方式：📞13800000001";
        assertEquals(asList("已接受，等待对方确认交易"), bottom(buyer));
        // The seller's phone in the buyer's message carries a ClickableSpan; clicking the first
        // span opens an alert whose message is the number alone.
        TextView shown = systemMessage(buyer, accepted);
        ((Spanned) shown.getText()).getSpans(0, accepted.length(), ClickableSpan.class)[0].onClick(shown);
        waitForAlert(android.R.id.message);
        assertEquals("13800000001", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        switchUser(main, LINWAN);                                        // the seller confirms the deal
        seller = openAsSeller(main, "长安雪落", "陈默");
        // The right button is now the deal-succeeded button, so one tap confirms without a dialog.
        tap(seller, R.id.offer_conversation_right_button);               // 交易成功
        waitForMessage(seller, "您和陈默已签署合同，邀约完成!");
        assertEquals(asList("交易已确认"), bottom(seller));
    }

    @Test
    public void terminateAndAcceptFollowTheStatusAndSide() {
        MainActivity main = startLoggedIn(CHENMO);                       // a second bid for the same copyright
        sendFirstOffer(main, "第七颗卫星", 3, 3, 20);                      // 游戏改编权
        switchUser(main, ZHOUYU);
        OfferConversationActivity seller = openAsSeller(main, "第七颗卫星", "星河影业");
        tap(seller, R.id.offer_conversation_right_button);               // 接受邀约
        latestDialog().findViewById(R.id.tv_confirm_btn).performClick();
        waitForMessage(seller, "您接受了星河影业的购买邀约");
        // Closes the first conversation and its list so the next path through My offers starts
        // clean.
        leaveScreens();

        seller = openAsSeller(main, "第七颗卫星", "陈默");
        tap(seller, R.id.offer_conversation_right_button);               // the copyright is taken now
        latestDialog().findViewById(R.id.tv_confirm_btn).performClick();
        awaitToast("所选版权已不可购买");
        // right_icon opens the menu popup; its terminate entry is enabled while the offer is still
        // open.
        tap(seller, R.id.right_icon);
        assertTrue(latestPopup().findViewById(R.id.offer_terminal).isEnabled());
        latestPopup().findViewById(R.id.offer_terminal).performClick();
        waitForMessage(seller, "您拒绝了本次邀约");
        assertEquals(asList("邀约已结束"), bottom(seller));
        tap(seller, R.id.right_icon);
        // Once the conversation has ended, the same entry is disabled.
        assertFalse(latestPopup().findViewById(R.id.offer_terminal).isEnabled());

        switchUser(main, XINGHE);                                        // accepted: only the seller may end it
        OfferConversationActivity buyer = openAsBuyer(main, "第七颗卫星");
        assertEquals(asList("已接受，等待对方确认交易"), bottom(buyer));
        tap(buyer, R.id.right_icon);
        // After acceptance the buyer cannot terminate either; only the seller's deal-failed button
        // can end it.
        assertFalse(latestPopup().findViewById(R.id.offer_terminal).isEnabled());

        switchUser(main, ZHOUYU);                                        // the seller's 交易失败 ends it
        seller = openAsSeller(main, "第七颗卫星", "星河影业");
        // In the accepted status the left button is deal-failed, which ends the conversation with
        // the same refusal message as terminate.
        tap(seller, R.id.offer_conversation_left_button);
        waitForMessage(seller, "您拒绝了本次邀约");
        assertEquals(asList("邀约已结束"), bottom(seller));
    }

    @Test
    public void aConversationWithoutMessagesParses() throws Exception {
        // A response with no messages field must still give an empty, non-null list.
        assertTrue(OfferConversationBean.loadFromJSON(new JSONObject("{\"code\":0,\"status\":1}"))
                .mOfferConversationMessages.isEmpty());
    }

    @Test
    public void aSystemMessageWithoutIpParses() throws Exception {
        // A type 102 message whose content has only attach and no ip must still parse, keeping
        // attach in mAttach.
        assertEquals("合同", OfferConversationMessageBean.loadFromJSON(
                new JSONObject("{\"type\":102,\"content\":{\"attach\":\"合同\"}}")).mAttach);
    }
}
