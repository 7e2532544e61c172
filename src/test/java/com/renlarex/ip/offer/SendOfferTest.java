package com.renlarex.ip.offer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlarex.ip.IPDetailPageActivity;
import com.renlarex.ip.LoginActivity;
import com.renlarex.ip.MainActivity;
import com.renlarex.ip.R;

import org.junit.Test;

import java.util.List;

/** O1: a first offer from an IP's detail page. */
public class SendOfferTest extends OfferTestBase {

    @Test
    public void firstOfferFromDetailPageOpensTheConversation() {
        MainActivity main = startApp();
        IPDetailPageActivity detail = openDetail(main, "第七颗卫星");
        detail.findViewById(R.id.send_offer).performClick();           // logged out: the login screen
        logInOn(open(detail, LoginActivity.class), CHENMO);
        waitForTags(main);
        // Now logged in, the same button opens the offer form instead of the login screen.
        detail.findViewById(R.id.send_offer).performClick();

        SendOfferActivity form = open(detail, SendOfferActivity.class);
        // The form shows the IP's current state before anything is chosen: a top bid of 30万 from
        // one earlier bidder.
        assertEquals("当前最高出价：30万", text(form, R.id.tv_high_price));
        assertEquals("已有1人出价", text(form, R.id.tv_offer_count));
        LinearLayout firstRow = (LinearLayout) ((LinearLayout) form.findViewById(R.id.ll_copyright)).getChildAt(0);
        firstRow.getChildAt(0).performClick();                            // 电影改编权
        type(form, R.id.et_duration, "5");
        type(form, R.id.et_price, "60");
        type(form, R.id.send_offer_attch, "想拍成电影");
        form.findViewById(R.id.bt_send_offer).performClick();
        // A complete form finishes itself on send, and returnResult then passes its result back to
        // the detail page.
        assertTrue(form.isFinishing());
        returnResult(detail, form);

        awaitDialog();
        latestDialog().findViewById(R.id.tv_confirm_btn).performClick();
        final OfferConversationActivity conversation = open(main, OfferConversationActivity.class);
        // The conversation fills in later, so the test polls for the sent-offer label before
        // reading every text in the window.
        waitFor("the offer in the conversation", () -> texts(conversation.getWindow().getDecorView()).contains("我发出的邀约"));
        List<String> shown = texts(conversation.getWindow().getDecorView());
        // The 60 and 5 typed into the form come back with their units, as 60万 and 5年.
        assertTrue(shown.contains("60万"));
        assertTrue(shown.contains("电影改编权"));
        assertTrue(shown.contains("5年"));
        assertTrue(shown.contains("想拍成电影"));
    }

    @Test
    public void gatesAndFormChecksKeepTheOfferBack() {
        MainActivity main = startApp();
        IPDetailPageActivity detail = openDetail(main, "月光便利店");
        detail.findViewById(R.id.send_offer).performClick();
        logInOn(open(detail, LoginActivity.class), ZHAOXIN);
        waitForTags(main);
        detail.findViewById(R.id.send_offer).performClick();             // not verified
        assertEquals("通过行业认证或作品认证后，您才可以购买版权",
                ((TextView) latestDialog().findViewById(R.id.tv_title)).getText().toString());
        latestDialog().findViewById(R.id.tv_cancel_btn).performClick();
        // Logging out makes the next case begin from the login screen again.
        logOut(main);

        detail = openDetail(main, "剑雨江南");
        detail.findViewById(R.id.send_offer).performClick();
        logInOn(open(detail, LoginActivity.class), XINGHE);               // a verified agency
        waitForTags(main);
        detail.findViewById(R.id.send_offer).performClick();             // own IP
        assertEquals("您不能向自己的作品发送邀约", lastToast());
        logOut(main);

        detail = openDetail(main, "迟到的春天");                           // every copyright sold
        assertEquals("暂无可售版权", text(detail, R.id.send_offer));
        detail.findViewById(R.id.send_offer).performClick();
        logInOn(open(detail, LoginActivity.class), CHENMO);
        waitForTags(main);
        detail.findViewById(R.id.send_offer).performClick();
        SendOfferActivity form = open(detail, SendOfferActivity.class);
        form.findViewById(R.id.bt_send_offer).performClick();
        assertEquals("该作品暂无可交易的版权", lastToast());

        detail = openDetail(main, "月光便利店");
        // Still logged in, this tap goes straight to the form with no login step.
        detail.findViewById(R.id.send_offer).performClick();
        form = open(detail, SendOfferActivity.class);
        form.findViewById(R.id.bt_send_offer).performClick();
        assertEquals("请选择版权类型", lastToast());
        ((LinearLayout) ((LinearLayout) form.findViewById(R.id.ll_copyright)).getChildAt(0)).getChildAt(1).performClick();
        form.findViewById(R.id.bt_send_offer).performClick();
        assertEquals("请输入授权年限", lastToast());
        type(form, R.id.et_duration, "3");
        form.findViewById(R.id.bt_send_offer).performClick();
        assertEquals("请输入价格", lastToast());
        // No rejected send closes the form.
        assertFalse(form.isFinishing());
    }
}
