/*
 * Registers new accounts through the phone, SMS code and password screens, then checks the profile
 * screen that follows. toVerify reaches the verify screen for a chosen authentication kind, and
 * verify completes it, reading the SMS code from sBackend and building the profile activity from
 * the intent the verify screen started. The saved account type, 1 for personal and 2 for agency,
 * decides the profile's labels. Each test registers its own phone number, 13912340001 to
 * 13912340004, so their accounts are distinct.
 */
package com.renlarex.ip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.renlarex.ip.activity.ChangeInputPasswordActivity;
import com.renlarex.ip.activity.ChangePhonenumMsgActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A2: registering through the SMS code, as a personal and as an agency user. */
public class RegisterTest extends AccountTestBase {

    /** Code and password in; answers the profile screen that opens once the account is saved. */
    private ActivityController<RegisterPersonalDataActivity> verify(RegisterVerifyActivity verify, String phone) {
        // secret7 passes the length check that refuses 12345 in the checks test below.
        type(verify, R.id.verify_code, sBackend.smsCode(phone));
        type(verify, R.id.password, "secret7");
        tap(verify, R.id.register_button);
        // The ProgressDialog appearing marks the save as started; later(3000) then runs on until
        // the verify screen has started the profile screen.
        waitFor("the account saved (loading dialog)", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        later(3000);
        // The started intent is read rather than followed, and the profile activity is built from
        // it with setup so it gets the same extras.
        Intent intent = shadowOf(verify).getNextStartedActivity();
        assertEquals(RegisterPersonalDataActivity.class.getName(), intent.getComponent().getClassName());
        // The controller is returned so a caller can take the activity through pause, stop and
        // destroy.
        return Robolectric.buildActivity(RegisterPersonalDataActivity.class, intent).setup();
    }

    @Test
    public void personalUserRegistersAndArrivesHomeLoggedIn() throws Exception {
        MainActivity main = startApp();
        String phone = "13912340001";

        ActivityController<RegisterPersonalDataActivity> profile = verify(toVerify(main, R.id.rl_authentication_personal, phone), phone);
        RegisterPersonalDataActivity data = profile.get();
        // The success toast was shown before the profile screen was built, so lastToast reads it
        // without waiting.
        assertEquals("注册成功", lastToast());
        assertEquals("139****0001", text(data, R.id.tv_phone_number));
        assertEquals("个人认证", text(data, R.id.tv_authentication));
        // The personal profile's name row reads 常用名; the agency one reads 公司简称, as checked in the
        // next test.
        assertEquals("常用名", text(data, R.id.tv_nickname_title));

        // right_jump_icon starts MainActivity; the intent is checked, not launched.
        data.findViewById(R.id.right_jump_icon).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(data).getNextStartedActivity().getComponent().getClassName());
        profile.pause().stop().destroy();   // the home screen (singleTask) comes back on top
        // main is the instance started at the top of the test, and its panel now shows the new
        // account's masked number.
        assertEquals("139****0001", panelName(main).getText().toString());
        // Type 1 marks a personal account.
        assertEquals(1, account(phone).getIntValue("type"));
        assertTrue(signsIn(phone, "secret7"));
    }

    @Test
    public void agencyUserRegistersWithTypeTwo() throws Exception {
        MainActivity main = startApp();
        String phone = "13912340002";

        RegisterPersonalDataActivity data = verify(toVerify(main, R.id.rl_authentication_agency, phone), phone).get();

        assertEquals("机构认证", text(data, R.id.tv_authentication));
        assertEquals("公司简称", text(data, R.id.tv_nickname_title));
        // The agency type is polled on the backend rather than read once.
        waitFor("type 2 saved", () -> account(phone).getIntValue("type") == 2);
    }

    /** The profile screen after registration: its phone row changes the new account's number and shows it. */
    @Test
    public void profileScreenAfterRegistrationChangesThePhone() throws Exception {
        MainActivity main = startApp();
        String phone = "13912340004";
        RegisterPersonalDataActivity data = verify(toVerify(main, R.id.rl_authentication_personal, phone), phone).get();

        data.findViewById(R.id.rl_binding_phonenumber).performClick();
        awaitDialog().findViewById(R.id.tv_confirm_btn).performClick();
        ChangeInputPasswordActivity password = next(data, ChangeInputPasswordActivity.class);
        // The new account's password secret7 passes the check, then the number changes to
        // 13912340044.
        ChangePhonenumMsgActivity code = changePhone(password, "secret7", "13912340044");
        AlertDialog done = (AlertDialog) awaitDialog();
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        later(0);

        assertEquals("139****0044", text(data, R.id.tv_phone_number));
        // The account found under the new number keeps the old phone as its username, so the same
        // record moved.
        assertEquals(phone, account("13912340044").getString("username"));
    }

    /** A2's checks: empty and malformed phone, a registered phone, a short password, a wrong code. */
    @Test
    public void registrationChecksShowTheCodesToasts() throws Exception {
        MainActivity main = startApp();
        panelName(main).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        login.findViewById(R.id.register_button).performClick();
        SelectAuthenticationActivity select = next(login, SelectAuthenticationActivity.class);
        select.findViewById(R.id.rl_authentication_personal).performClick();
        RegisterPhoneInputActivity input = next(select, RegisterPhoneInputActivity.class);

        // Empty phone: checked on the device, so lastToast is read at once.
        tap(input, R.id.fetch_verify_code);
        assertEquals("请输入手机号", lastToast());
        type(input, R.id.user_phone, "12912345678");
        tap(input, R.id.fetch_verify_code);
        assertEquals("手机格式不正确", lastToast());
        // An already registered phone gets the server's refusal, hence awaitToast.
        type(input, R.id.user_phone, "13800000001");
        tap(input, R.id.fetch_verify_code);
        awaitToast("该手机号已经被注册");

        String phone = "13912340003";
        type(input, R.id.user_phone, phone);
        tap(input, R.id.fetch_verify_code);
        RegisterVerifyActivity verify = awaitNext(input, RegisterVerifyActivity.class);
        type(verify, R.id.verify_code, sBackend.smsCode(phone));
        // Five characters, refused on the device before anything is sent.
        type(verify, R.id.password, "12345");
        tap(verify, R.id.register_button);
        assertEquals("请输入大于6位的密码", lastToast());
        // The prefixed code can't match; after the server refuses it, no account exists under the
        // phone.
        type(verify, R.id.verify_code, "x" + sBackend.smsCode(phone));
        type(verify, R.id.password, "123456");
        tap(verify, R.id.register_button);
        awaitToast("无效的短信验证码，请重新发送");
        assertEquals(null, account(phone));
    }
}
