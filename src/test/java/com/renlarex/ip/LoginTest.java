/*
 * Drives the login, password-reset and agreement screens end to end against the test backend that
 * sBackend, getJson and account read from. Each test starts the app, walks from the panel's name
 * through next(...) into the screen under test, types into fields and taps buttons, then checks
 * toasts, the panel's text or the backend's account records. The reset tests read the SMS code
 * from sBackend.resetCode, so the code must have been issued (the verify screen reached) before it
 * is read. Local format checks are read at once with lastToast, while refusals that come back from
 * the server are waited for with awaitToast.
 */
package com.renlarex.ip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.renlarex.ip.activity.FindPasswordActivity;
import com.renlarex.ip.activity.FindPasswordInputVerifyActivity;
import com.renlarex.ip.activity.YLWServiceAgreement;

import org.junit.Test;

/** A1 log in, A3 the agreement pages. */
public class LoginTest extends AccountTestBase {

    /** A1: a first login (preinstall 1) shows the user in the panel and publishes the user's waiting IPs. */
    @Test
    public void loginShowsTheUserAndRunsTheFirstLoginPublish() throws Exception {
        MainActivity main = startApp();
        // The user starts with 2 IPs listed by the server; the count is checked again after login,
        // so this baseline shows that the login itself did the publishing.
        assertEquals(2, getJson("/api/ips/user/author-suqing/ips").getJSONArray("data").size());

        logIn(main, "13800000006");

        assertEquals("苏青", panelName(main).getText().toString());
        // The preinstall flag is polled with waitFor rather than read once; its change from 1 to 2
        // marks the first-login step as done.
        waitFor("preinstall saved as 2", () -> account("13800000006").getIntValue("preinstall") == 2);
        // Read only after the flag has changed, so the two waiting IPs are published by now: 2 + 2
        // = 4.
        assertEquals(4, getJson("/api/ips/user/author-suqing/ips").getJSONArray("data").size());
    }

    /** A1's checks: the phone's format, an unknown phone (211), a wrong password (210). */
    @Test
    public void loginErrorsShowTheCodesToasts() {
        MainActivity main = startApp();
        // While logged out, tapping the panel's name opens the login screen.
        panelName(main).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        // The password is set once and kept for the first two attempts, so only the phone differs
        // between them.
        type(login, R.id.password, "123456");

        // Ten digits fail the format check on the device, so the toast is already there and
        // lastToast is read without waiting.
        type(login, R.id.user_phone, "1380000000");
        tap(login, R.id.login_button);
        assertEquals("手机格式不正确", lastToast());

        // Well formed but unregistered: this phone goes to the server, whose refusal (211) arrives
        // later, hence awaitToast.
        type(login, R.id.user_phone, "13899999999");
        tap(login, R.id.login_button);
        awaitToast("您还未注册，请先注册");

        // A registered phone with the wrong password gets the 210 refusal; afterwards the panel
        // still reads as logged out.
        type(login, R.id.user_phone, "13800000001");
        type(login, R.id.password, "654321");
        tap(login, R.id.login_button);
        awaitToast("用户名或者密码不正确");
        assertEquals("请登录", panelName(main).getText().toString());
    }

    /** A7: phone, the reset code, a new password; then the new password logs in. */
    @Test
    public void lostPasswordIsResetBySmsCode() {
        MainActivity main = startApp();
        panelName(main).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        login.findViewById(R.id.forget_password_button).performClick();
        FindPasswordActivity find = next(login, FindPasswordActivity.class);
        type(find, R.id.user_phone, "13800000002");
        // The screen moves on only when the server accepts the phone, so awaitNext waits for the
        // verify screen.
        tap(find, R.id.fetch_verify_code);
        FindPasswordInputVerifyActivity verify = awaitNext(find, FindPasswordInputVerifyActivity.class);
        assertEquals("13800000002", text(verify, R.id.tv_phone_number));
        // The reset code is taken from the backend, as a user would take it from the SMS.
        type(verify, R.id.verify_code, sBackend.resetCode("13800000002"));
        type(verify, R.id.password, "newpass8");
        tap(verify, R.id.register_button);
        // The success dialog; its positive button closes the verify screen, which is checked after
        // later(0).
        AlertDialog done = (AlertDialog) awaitDialog();
        assertEquals("恭喜您找回密码，请牢记密码", shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        later(0);
        assertTrue(verify.isFinishing());

        // Logging in again on the same login screen with the new password shows that the reset
        // reached the account.
        logInOn(login, "13800000002", "newpass8");
        assertEquals("周屿", panelName(main).getText().toString());
    }

    /** A7's checks: the phone's format; after the countdown, "resend" sends a new reset code that works. */
    @Test
    public void lostPasswordChecksAndResend() throws Exception {
        MainActivity main = startApp();
        panelName(main).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        login.findViewById(R.id.forget_password_button).performClick();
        FindPasswordActivity find = next(login, FindPasswordActivity.class);
        type(find, R.id.user_phone, "1380000000");
        // The same ten-digit format check as on the login screen, here on the reset screen.
        tap(find, R.id.fetch_verify_code);
        assertEquals("手机格式不正确", lastToast());
        type(find, R.id.user_phone, "13800000003");
        tap(find, R.id.fetch_verify_code);
        FindPasswordInputVerifyActivity verify = awaitNext(find, FindPasswordInputVerifyActivity.class);
        // The first code is kept so the resend can be shown to issue a different one.
        String first = sBackend.resetCode("13800000003");

        // later(60000) takes the test past the resend countdown before refetch is tapped.
        later(60000);
        tap(verify, R.id.refetch_verify_code);
        awaitToast("短信已发送");
        String second = sBackend.resetCode("13800000003");
        assertNotEquals(first, second);
        type(verify, R.id.verify_code, second);
        type(verify, R.id.password, "newpass9");
        tap(verify, R.id.register_button);
        awaitDialog();
        // The new password is checked with signsIn once the success dialog shows, without leaving
        // through its button.
        assertTrue(signsIn("13800000003", "newpass9"));
    }

    /** A3: both agreement links open their page, from the login screen and from the registration phone screen. */
    @Test
    public void agreementPagesOpenFromLoginAndRegistration() {
        MainActivity main = startApp();
        panelName(main).performClick();
        LoginActivity login = next(main, LoginActivity.class);

        // login_agreement2 opens the service agreement; both the page's title and its loaded URL
        // are checked.
        login.findViewById(R.id.login_agreement2).performClick();
        YLWServiceAgreement page = next(login, YLWServiceAgreement.class);
        assertEquals("服务协议", text(page, R.id.center_title));
        assertEquals("http://www.service-site.example/mobile/protocol",
                shadowOf((WebView) page.findViewById(R.id.wv_service_agreement)).getLastLoadedUrl());

        // The login screen is still live, so its register button starts the registration path
        // right after the agreement page.
        login.findViewById(R.id.register_button).performClick();
        SelectAuthenticationActivity select = next(login, SelectAuthenticationActivity.class);
        select.findViewById(R.id.rl_authentication_personal).performClick();
        RegisterPhoneInputActivity phone = next(select, RegisterPhoneInputActivity.class);
        // login_agreement4 opens the rules page in the same YLWServiceAgreement activity, told
        // apart from the agreement only by title and URL.
        phone.findViewById(R.id.login_agreement4).performClick();
        page = next(phone, YLWServiceAgreement.class);
        assertEquals("平台规则", text(page, R.id.center_title));
        assertEquals("http://www.service-site.example/mobile/rule",
                shadowOf((WebView) page.findViewById(R.id.wv_service_agreement)).getLastLoadedUrl());
    }
}
