/*
 * Exercises the Settings screen reached from the side panel. Each test starts the app, usually
 * logs in one seeded phone number, opens Settings through settings(), and then goes into password
 * change, help, feedback or About. Checks read view visibility and clickability, dialog and toast
 * texts, and the extras of started screens. For feedback they also read the backend's recorded
 * entries through feedbackOf. The password-change test relies on its order: the change is
 * confirmed, the user logs out through the confirm dialog, and only then are the old and new
 * passwords tried on a fresh login screen.
 */
package com.renlarex.ip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlarex.ip.serach.SearchActivity;
import com.renlarex.ip.setting.SettingAboutActivity;
import com.renlarex.ip.setting.SettingActivity;
import com.renlarex.ip.setting.SettingAddviceActivity;
import com.renlarex.ip.setting.SettingAddviceSuccessActivity;
import com.renlarex.ip.setting.SettingChangePwdActivity;

import org.junit.Test;

/** A8 changing the password, A9 the help dot and logging out, A10 feedback, A11 About. */
public class SettingsTest extends AccountTestBase {

    /** The panel's Settings row. */
    private static SettingActivity settings(MainActivity main) {
        // The view panelName returns is dropped here. The call is made before the panel's Settings
        // row is clicked, as the tests also do before reading other panel widgets.
        panelName(main);
        main.findViewById(R.id.my_setting_group).performClick();
        return next(main, SettingActivity.class);
    }

    /** A8 (and A9's log out): the new password logs in, the old one doesn't. */
    @Test
    public void changedPasswordLogsInAndTheOldOneDoesNot() {
        MainActivity main = startApp();
        logIn(main, "13800000001");
        SettingActivity settings = settings(main);
        settings.findViewById(R.id.rl_change_pwd).performClick();
        SettingChangePwdActivity change = next(settings, SettingChangePwdActivity.class);
        // The old password is the seeded account's original one, the same one the later login
        // attempt expects to be refused once it has changed.
        type(change, R.id.et_input_old_password, "123456");
        type(change, R.id.et_input_new_password, "abc12345");
        tap(change, R.id.bt_saved);
        AlertDialog done = (AlertDialog) awaitDialog();
        assertEquals("恭喜密码修改成功！", shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        later(0);
        assertTrue(change.isFinishing());

        // Logging out takes two taps: the button, then the custom dialog's tv_confirm_btn.
        // Afterwards Settings closes and the panel falls back to its log-in prompt.
        settings.findViewById(R.id.bt_login_out).performClick();
        awaitDialog().findViewById(R.id.tv_confirm_btn).performClick();
        assertTrue(settings.isFinishing());
        assertEquals("请登录", panelName(main).getText().toString());

        panelName(main).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        type(login, R.id.user_phone, "13800000001");
        type(login, R.id.password, "123456");
        tap(login, R.id.login_button);
        // The old password's refusal is awaited because it comes back as a toast. The same login
        // screen is then reused with the new password, after which the panel shows the account's
        // name again.
        awaitToast("用户名或者密码不正确");
        logInOn(login, "13800000001", "abc12345");
        assertEquals("林晚", panelName(main).getText().toString());
    }

    /** A8's checks: no old password (Save greyed), a short new one, the same one, a wrong old one. */
    @Test
    public void passwordChangeChecksShowTheCodesToasts() throws Exception {
        MainActivity main = startApp();
        logIn(main, "13800000005");
        SettingActivity settings = settings(main);
        settings.findViewById(R.id.rl_change_pwd).performClick();
        SettingChangePwdActivity change = next(settings, SettingChangePwdActivity.class);

        // With the old password still empty, a valid new password alone leaves Save unclickable.
        type(change, R.id.et_input_new_password, "abc12345");
        assertFalse(change.findViewById(R.id.bt_saved).isClickable());
        type(change, R.id.et_input_old_password, "123456");
        // Five characters is one under the six-to-sixteen range the toast names. This toast and
        // the same-password toast are read with lastToast straight after the tap, with no wait.
        type(change, R.id.et_input_new_password, "abc12");
        tap(change, R.id.bt_saved);
        assertEquals("请输入6-16个字符的新密码", lastToast());
        type(change, R.id.et_input_new_password, "123456");
        tap(change, R.id.bt_saved);
        assertEquals("原密码和新密码一致", lastToast());
        // Only a wrong old password gets past those checks, so its failure toast is awaited. The
        // final signsIn shows the password stayed 123456.
        type(change, R.id.et_input_old_password, "1234567");
        type(change, R.id.et_input_new_password, "abc12345");
        tap(change, R.id.bt_saved);
        awaitToast("修改密码失败！");
        assertTrue(signsIn("13800000005", "123456"));
    }

    /** A9: the help dot shows on the panel and in Settings until help is opened, and stays gone after a restart. */
    @Test
    public void helpDotGoesOnceHelpIsOpened() {
        MainActivity main = startApp();
        panelName(main);
        // Nobody is logged in here, so the dot is checked on a fresh start, and Settings hides the
        // log-out block.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_settings_dot).getVisibility());
        SettingActivity settings = settings(main);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.iv_help).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.ll_login_out).getVisibility());

        settings.findViewById(R.id.rl_help).performClick();
        assertEquals(View.GONE, settings.findViewById(R.id.iv_help).getVisibility());
        YLWWebViewActivity help = next(main, YLWWebViewActivity.class);
        assertEquals("/mobile/usehelp", help.getIntent().getStringExtra("web_url"));

        MainActivity again = startApp();
        // After a second start the panel dot is INVISIBLE rather than GONE, so the opened-help
        // state outlives the first activity.
        assertEquals(View.INVISIBLE, again.findViewById(R.id.iv_settings_dot).getVisibility());
    }

    /** A10: text and contact reach the server, then the success screen. */
    @Test
    public void feedbackReachesTheServer() {
        MainActivity main = startApp();
        logIn(main, "13800000004");
        SettingActivity settings = settings(main);
        settings.findViewById(R.id.rl_addvice).performClick();
        SettingAddviceActivity advice = next(settings, SettingAddviceActivity.class);
        type(advice, R.id.send_offer_attch, "希望搜索支持按作者筛选");
        type(advice, R.id.et_email, "chenmo@example.com");
        tap(advice, R.id.bt_saved);

        // awaitNext is used instead of next because the success screen follows the submission's
        // round trip to the server.
        SettingAddviceSuccessActivity done = awaitNext(advice, SettingAddviceSuccessActivity.class);
        assertTrue(texts(done.getWindow().getDecorView()).contains("提交成功"));
        assertEquals("意见反馈", text(done, R.id.center_title));
        // buyer-chenmo is the user id this account's feedback is recorded under. The entry's body
        // holds the content and contact fields.
        JSONObject sent = feedbackOf("buyer-chenmo");
        assertEquals("希望搜索支持按作者筛选", sent.getJSONObject("body").getString("content"));
        assertEquals("chenmo@example.com", sent.getJSONObject("body").getString("contact"));
    }

    /** A10's checks: under five characters can't be sent; the contact must be given and be an email. */
    @Test
    public void feedbackChecksShowTheCodesToasts() {
        MainActivity main = startApp();
        logIn(main, "13800000003");
        SettingActivity settings = settings(main);
        settings.findViewById(R.id.rl_addvice).performClick();
        SettingAddviceActivity advice = next(settings, SettingAddviceActivity.class);

        type(advice, R.id.send_offer_attch, "好用");
        assertFalse(advice.findViewById(R.id.bt_saved).isClickable());
        type(advice, R.id.send_offer_attch, "希望增加夜间模式");
        tap(advice, R.id.bt_saved);
        assertEquals("请输入邮箱", lastToast());
        // An address with no @ passes the missing-email check but fails the format check, and
        // neither refused attempt leaves a record for this account.
        type(advice, R.id.et_email, "xinghe.example.com");
        tap(advice, R.id.bt_saved);
        assertEquals("邮箱格式不正确", lastToast());
        assertEquals(null, feedbackOf("agency-xinghe"));
    }

    /**
     * Parses the backend's feedback records as a JSON array and returns the first entry whose user
     * field equals the given id, or null when none matches. Entries with no user field never
     * match, because user is the receiver of equals.
     */
    private static JSONObject feedbackOf(String user) {
        JSONArray all = JSON.parseArray(sBackend.records("feedback"));
        for (int i = 0; i < all.size(); i++) {
            if (user.equals(all.getJSONObject(i).getString("user"))) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /** A11: About shows the handles; the Weibo handle opens Search. */
    @Test
    public void aboutWeiboHandleOpensSearch() {
        MainActivity main = startApp();
        SettingActivity settings = settings(main);
        settings.findViewById(R.id.rl_about).performClick();
        SettingAboutActivity about = next(settings, SettingAboutActivity.class);
        assertEquals("关于", text(about, R.id.center_title));
        assertEquals("@示例工作室", text(about, R.id.tv_wb));

        about.findViewById(R.id.tv_wb).performClick();
        next(about, SearchActivity.class);
    }
}
