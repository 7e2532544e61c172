package com.renlarex.ip.offer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlarex.ip.MainActivity;
import com.renlarex.ip.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** O4: the conversation through counter-offer, accept, confirm and terminate, seen from both sides. */
public class OfferConversationTest extends OfferTestBase {

    private static void tap(OfferConversationActivity conversation, int button) {
        conversation.findViewById(button).performClick();
    }

    private static void waitForMessage(final OfferConversationActivity conversation, final String text) {
        waitFor(text, () -> String.join("\n", messages(conversation)).contains(text));
    }

    @Test
    public void bothSidesNegotiateToAConfirmedDeal() {
        MainActivity main = startLoggedIn(LINWAN);                       // the seller counters
        OfferConversationActivity seller = openAsSeller(main, "长安雪落", "陈默");
        assertTrue(messages(seller).contains("陈默 发出的邀约"));
        assertEquals(java.util.Arrays.asList("议价", "接受邀约"), bottom(seller));
        tap(seller, R.id.offer_conversation_left_button);
        SendOfferActivity form = next(seller, SendOfferActivity.class);
        assertEquals("重新报价", ((TextView) form.findViewById(R.id.center_title)).getText().toString());
        ((LinearLayout) ((LinearLayout) form.findViewById(R.id.ll_copyright)).getChildAt(0)).getChildAt(0).performClick();
        ((EditText) form.findViewById(R.id.et_duration)).setText("5");
        ((EditText) form.findViewById(R.id.et_price)).setText("100");
        form.findViewById(R.id.bt_send_offer).performClick();
        deliverResult(seller, form);
        waitForMessage(seller, "商讨邀约");
        assertEquals(java.util.Arrays.asList("询问", "再次议价"), bottom(seller));

        switchUser(main, CHENMO);                                        // the buyer accepts the counter
        OfferConversationActivity buyer = openAsBuyer(main, "长安雪落");
        assertTrue(messages(buyer).contains("林晚 商讨邀约"));
        assertTrue(messages(buyer).contains("100万"));
        tap(buyer, R.id.offer_conversation_right_button);                // 接受报价
        assertEquals("100万", ((TextView) latestDialog().findViewById(R.id.tv_buy_price_dec)).getText().toString());
        latestDialog().findViewById(R.id.tv_confirm_btn).performClick();
        waitForMessage(buyer, "接受当前报价");
        assertEquals(java.util.Arrays.asList("询问", "修改报价"), bottom(buyer));

        switchUser(main, LINWAN);                                        // the seller accepts despite a higher bid
        seller = openAsSeller(main, "长安雪落", "陈默");
        tap(seller, R.id.offer_conversation_right_button);               // 接受邀约
        latestDialog().findViewById(R.id.tv_confirm_btn).performClick();
        waitFor("the higher bid", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("星河影业 刚刚给出更高的出价！", ((TextView) ShadowAlertDialog.getLatestAlertDialog()
                .findViewById(R.id.higher_offer_title)).getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.accept_current_offer).performClick();
        waitForMessage(seller, "您接受了陈默的购买邀约\n请尽快联系并签署合同\n联系方式：📞13800000004");
        assertEquals(java.util.Arrays.asList("对方已接受，请确认交易结果", "请在线下完成交易后确认结果", "交易失败", "交易成功"),
                bottom(seller));

        switchUser(main, CHENMO);                                        // the buyer sees the seller's phone
        buyer = openAsBuyer(main, "长安雪落");
        String accepted = "林晚接受了您的购买邀约\n请尽快联系并签署合同\n联系方式：📞13800000001";
        assertTrue(messages(buyer).contains(accepted));
        assertEquals(java.util.Arrays.asList("已接受，等待对方确认交易"), bottom(buyer));
        TextView shown = findText(buyer, accepted);
        ((Spanned) shown.getText()).getSpans(0, accepted.length(), ClickableSpan.class)[0].onClick(shown);
        waitFor("the call prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("13800000001", shadowMessage());

        switchUser(main, LINWAN);                                        // the seller confirms the deal
        seller = openAsSeller(main, "长安雪落", "陈默");
        tap(seller, R.id.offer_conversation_right_button);               // 交易成功
        waitForMessage(seller, "您和陈默已签署合同，邀约完成!");
        assertEquals(java.util.Arrays.asList("交易已确认"), bottom(seller));
    }

    private static String shadowMessage() {
        return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The shown row whose text is this. */
    private static TextView findText(OfferConversationActivity conversation, String text) {
        android.widget.ListView lv = ((com.renlarex.ip.view.pulltorefresh.PullToRefreshAndLoadMoreListView)
                conversation.findViewById(R.id.offer_conversation_list)).getRefreshableView();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (lv.getAdapter().getItem(i) != null) {
                TextView view = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.system_message);
                if (view != null && text.equals(view.getText().toString())) {
                    return view;
                }
            }
        }
        throw new AssertionError("no row " + text);
    }
}
