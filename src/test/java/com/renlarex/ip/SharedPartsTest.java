package com.renlarex.ip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.renlarex.ip.bean.IPBean;
import com.renlarex.ip.network.NetworkListener;
import com.renlarex.ip.network.NetworkManager;
import com.renlarex.ip.setting.SettingActivity;
import com.renlarex.ip.uiwidget.dialog.YLW_Dialog2;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

/** The shared parts that no screen's test covers alone: beans between screens, dialogs, offer queries. */
public class SharedPartsTest extends AppTestBase {

    /** An intent as the system hands it to the next screen: written to a parcel and read back. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        copy.setExtrasClassLoader(IPBean.class.getClassLoader());
        return copy;
    }

    /** The Back key pressed once: a down and an up event. */
    private static void pressBack(Dialog dialog) {
        View decor = dialog.getWindow().getDecorView();
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The home list's authed author and its advertisement keep all their fields on the way to another screen. */
    @Test
    public void authedAuthorAndAdvertisementKeepTheirFieldsThroughAnIntent() {
        MainActivity main = startApp();
        ListView list = HomeSteps.waitForIps(main);
        IPBean ad = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof IPBean && ((IPBean) item).mType == IPBean.TYPE_ADV) {
                ad = (IPBean) item;
            }
        }
        IPBean ip = (IPBean) list.getAdapter().getItem(HomeSteps.positionOf(list, "长安雪落"));
        assertTrue(ip.mAuthor.mAuthed);
        HomeSteps.tapIp(list, "长安雪落");

        IPBean shown = parcelled(shadowOf(main).getNextStartedActivity()).getParcelableExtra("ipbean_object");
        assertTrue(shown.mAuthor.mAuthed);
        assertEquals(ip.mPublishTime, shown.mPublishTime);
        IPBean adCopy = parcelled(new Intent().putExtra("ipbean_object", ad)).getParcelableExtra("ipbean_object");
        assertEquals(1, adCopy.mDevType);
        assertEquals("http://www.ipmarket.example/activity/spring", adCopy.mWebviewUrl);
        assertEquals("版权市场春季征集", adCopy.mWebviewTitle);
        assertEquals(ad.mPhotoUrl, adCopy.mPhotoUrl);
        assertNotNull(adCopy.mPhotoUrl);
    }

    /** Back on the log-out prompt cancels it once: the prompt closes and the user stays logged in. */
    @Test
    public void backOnTheLogOutPromptCancelsItOnce() {
        MainActivity main = startApp();
        logIn(main, "13800000004");
        main.findViewById(R.id.my_setting_group).performClick();
        SettingActivity settings = next(main, SettingActivity.class);
        settings.findViewById(R.id.bt_login_out).performClick();
        Dialog prompt = latestDialog();

        pressBack(prompt);
        assertFalse(prompt.isShowing());
        assertFalse(settings.isFinishing());
        assertNotNull(AppEngine.getInstance().getCurrentUser());
    }

    /** Back on the two-part confirm dialog (the seller's accept) clicks its cancel button once. */
    @Test
    public void backOnTheConfirmDialogClicksCancelOnce() {
        MainActivity main = startApp();
        final YLW_Dialog2 dialog = new YLW_Dialog2(main);
        final AtomicInteger cancels = new AtomicInteger();
        dialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.tv_cancel_btn) {
                    cancels.incrementAndGet();
                }
                dialog.dismiss();
            }
        });
        dialog.show();

        pressBack(dialog);
        assertEquals(1, cancels.get());
        assertFalse(dialog.isShowing());
    }

    /** An offer query the server answers with success reaches the listener as that, with no error after it. */
    @Test
    public void answeredOfferQueryIsNoError() throws Exception {
        startApp();
        final AtomicInteger received = new AtomicInteger(), errors = new AtomicInteger();
        JSONObject query = new JSONObject().put("ip", "ip-01").put("action", "query")
                .put("content", new JSONObject().put("attach", "还在考虑吗？"));
        NetworkManager.getInstance().queryOffer("buyer-chenmo", "author-linwan", query, new NetworkListener<Object>() {
            public void onNetworkReceived(Object result) {
                received.incrementAndGet();
            }

            public void onNetworkError(VolleyError error) {
                errors.incrementAndGet();
            }
        });
        waitFor("the query's answer", () -> received.get() + errors.get() > 0);
        later(0);
        assertEquals(1, received.get());
        assertEquals(0, errors.get());
    }
}
