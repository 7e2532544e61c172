/*
 * Checks the personal data screen and its editors for nickname, gender, email and phone by logging
 * in, opening the screen from the panel's avatar and driving each editor until it saves or
 * refuses. A saved value is confirmed on the screen the editor returns to (handed back through
 * returnResult) and in the backend's account record read with account(phone). The avatar test
 * answers the gallery and crop requests itself with red PNG files, and NATIVE graphics mode lets
 * the shown bitmap's centre pixel be read back as red. A successful phone change moves the account
 * to the new number, so later lookups must use that number.
 */
package com.renlarex.ip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.renlarex.ip.activity.ChangeEmailInputActivity;
import com.renlarex.ip.activity.ChangeGenderActivity;
import com.renlarex.ip.activity.ChangeInputPasswordActivity;
import com.renlarex.ip.activity.ChangeNicknameActivity;
import com.renlarex.ip.activity.ChangePhonenumMsgActivity;
import com.renlarex.ip.activity.ChangePhonenumberActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** A4 the personal data screen, A5 the nickname, gender and email editors, A6 changing the phone. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalDataTest extends AccountTestBase {

    /** Logs in and opens the personal data screen from the panel's avatar. */
    private PersonalDataActivity personalData(MainActivity main, String phone) {
        logIn(main, phone);
        panelName(main);
        // iv_head is the panel's avatar; tapping it opens the personal data screen that next
        // checks for.
        main.findViewById(R.id.iv_head).performClick();
        return next(main, PersonalDataActivity.class);
    }

    /** A4: the profile's rows, an editor opened from each, and a new avatar picked, cropped, uploaded and shown. */
    @Test
    public void personalDataShowsTheProfileAndANewAvatar() throws Exception {
        MainActivity main = startApp();
        PersonalDataActivity data = personalData(main, "13800000001");

        assertEquals("林晚", text(data, R.id.tv_nickname));
        assertEquals("女", text(data, R.id.tv_gender));
        // The phone is shown masked, the middle four digits replaced: 13800000001 becomes
        // 138****0001.
        assertEquals("138****0001", text(data, R.id.tv_phone_number));
        assertEquals("linwan@example.com", text(data, R.id.tv_work_email));
        assertEquals("个人认证", text(data, R.id.tv_authentication));
        data.findViewById(R.id.rl_nickname).performClick();
        next(data, ChangeNicknameActivity.class);
        data.findViewById(R.id.rl_gender).performClick();
        // The gender editor opens with the woman mark visible, matching the 女 shown on the profile
        // row above.
        assertEquals(View.VISIBLE, next(data, ChangeGenderActivity.class).findViewById(R.id.iv_woman).getVisibility());
        data.findViewById(R.id.rl_binding_email).performClick();
        next(data, ChangeEmailInputActivity.class);

        // The old icon URL is kept so the upload can be proved by the URL changing.
        String oldIcon = getJson("/api/user/author-linwan/icon").getJSONObject("data").getString("url");
        // installGallery is called before the photo tap, so the picker's gallery request has
        // somewhere to go.
        installGallery();
        data.findViewById(R.id.iv_user_photo).performClick();
        SelectPhotoFromActivity picker = next(data, SelectPhotoFromActivity.class);
        picker.findViewById(R.id.select_photo).performClick();
        // The gallery intent the picker started; the test answers it with the URI of a picked
        // file, as a gallery would.
        Intent gallery = shadowOf(picker).getNextStartedActivity();
        // picked.png is the 40×40 red picture, written under the picker's cache folder.
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(redPicture(new File(
                picker.getCacheDir(), "picked.png")))));
        // Answering the gallery makes the picker start a crop; its EXTRA_OUTPUT URI names the file
        // where the cropped image is expected.
        Intent crop = shadowOf(picker).getNextStartedActivity();
        // The test writes the crop's output itself, at the path the crop intent named, before
        // answering it with RESULT_OK and no data.
        redPicture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(picker).receiveResult(crop, Activity.RESULT_OK, null);
        // The picker's result is handed to the personal data screen, which then uploads the
        // avatar.
        returnResult(data, picker);

        awaitToast("修改成功");
        assertNotEquals(oldIcon, getJson("/api/user/author-linwan/icon").getJSONObject("data").getString("url"));
        // The centre pixel of the panel's avatar must be red, so the new picture shows on the home
        // screen too.
        assertEquals(Color.RED, centre((ImageView) main.findViewById(R.id.iv_head)));
    }

    /** A5: nickname, gender and email saved to the user service and shown on return (and the name in the panel). */
    @Test
    public void editorsSaveNicknameGenderAndEmail() throws Exception {
        MainActivity main = startApp();
        PersonalDataActivity data = personalData(main, "13800000005");

        data.findViewById(R.id.rl_nickname).performClick();
        ChangeNicknameActivity nickname = next(data, ChangeNicknameActivity.class);
        type(nickname, R.id.et_nickname_changed, "小新同学");
        tap(nickname, R.id.bt_saved);
        awaitFinish(nickname);
        // Passing the finished editor's result to the personal data screen is what updates the
        // nickname row checked next.
        returnResult(data, nickname);
        assertEquals("小新同学", text(data, R.id.tv_nickname));

        data.findViewById(R.id.rl_gender).performClick();
        ChangeGenderActivity gender = next(data, ChangeGenderActivity.class);
        gender.findViewById(R.id.rl_woman).performClick();
        tap(gender, R.id.bt_saved);
        awaitFinish(gender);
        returnResult(data, gender);
        assertEquals("女", text(data, R.id.tv_gender));

        data.findViewById(R.id.rl_binding_email).performClick();
        ChangeEmailInputActivity email = next(data, ChangeEmailInputActivity.class);
        type(email, R.id.et_email_changed, "xin@example.com");
        tap(email, R.id.bt_saved);
        awaitFinish(email);
        returnResult(data, email);
        assertEquals("xin@example.com", text(data, R.id.tv_work_email));

        // The email save is polled on the backend; once it has arrived, the earlier nickname and
        // gender saves are checked with plain reads.
        waitFor("the email saved", () -> "xin@example.com".equals(account("13800000005").getString("email")));
        assertEquals("小新同学", account("13800000005").getString("username"));
        assertEquals("女", account("13800000005").getString("sex"));
        // The panel's name follows the new nickname.
        assertEquals("小新同学", panelName(main).getText().toString());
    }

    /** A5's checks: a blank nickname can't be saved, a malformed email stays on the screen with the code's toast. */
    @Test
    public void editorsRefuseBlankNicknameAndMalformedEmail() throws Exception {
        MainActivity main = startApp();
        PersonalDataActivity data = personalData(main, "13800000002");

        data.findViewById(R.id.rl_nickname).performClick();
        ChangeNicknameActivity nickname = next(data, ChangeNicknameActivity.class);
        // The first tap is with an empty box, the next with blanks; neither one finishes the
        // editor.
        tap(nickname, R.id.bt_saved);
        type(nickname, R.id.et_nickname_changed, "  ");
        tap(nickname, R.id.bt_saved);
        assertFalse(nickname.isFinishing());

        data.findViewById(R.id.rl_binding_email).performClick();
        ChangeEmailInputActivity email = next(data, ChangeEmailInputActivity.class);
        // No dot after the domain: refused on the device with the format toast, read without
        // waiting.
        type(email, R.id.et_email_changed, "zhouyu@example");
        tap(email, R.id.bt_saved);
        assertEquals("邮箱格式不正确", lastToast());
        assertFalse(email.isFinishing());
        // The account's name on the server is unchanged, so the refused nickname was not saved.
        assertEquals("周屿", account("13800000002").getString("username"));
    }

    /** A5, A6: a taken nickname or email, or a malformed new phone, keeps its editor open with the refusal. */
    @Test
    public void editorsStayOpenWhenTheServerRefuses() throws Exception {
        MainActivity main = startApp();
        PersonalDataActivity data = personalData(main, "13800000006");

        data.findViewById(R.id.rl_nickname).performClick();
        ChangeNicknameActivity nickname = next(data, ChangeNicknameActivity.class);
        // A nickname already held by another account; the server refuses it and the editor stays
        // open.
        type(nickname, R.id.et_nickname_changed, "周屿");
        tap(nickname, R.id.bt_saved);
        awaitToast("用户名已被占用");
        assertFalse(nickname.isFinishing());

        data.findViewById(R.id.rl_binding_email).performClick();
        ChangeEmailInputActivity email = next(data, ChangeEmailInputActivity.class);
        // An email already used by another account gets the server's refusal.
        type(email, R.id.et_email_changed, "linwan@example.com");
        tap(email, R.id.bt_saved);
        awaitToast("您的工作邮箱已经认证过了，您可以换个邮箱帐号");
        assertFalse(email.isFinishing());

        data.findViewById(R.id.rl_binding_phonenumber).performClick();
        // The phone row first shows a confirm dialog; its confirm button leads to the password
        // check.
        awaitDialog().findViewById(R.id.tv_confirm_btn).performClick();
        ChangeInputPasswordActivity password = next(data, ChangeInputPasswordActivity.class);
        type(password, R.id.et_input_password, "123456");
        tap(password, R.id.bt_saved);
        // The right password moves on to the new-number screen once the server answers, hence
        // awaitNext.
        ChangePhonenumberActivity phone = awaitNext(password, ChangePhonenumberActivity.class);
        // Seven digits; the toast is polled and matched with contains, on the part that calls the
        // number invalid.
        type(phone, R.id.et_phonenumber_changed, "1391234");
        tap(phone, R.id.bt_saved);
        waitFor("the refused number's toast", () -> String.valueOf(lastToast()).contains("无效的手机号码"));
        assertFalse(phone.isFinishing());
        // None of the three refusals changed the account's name or email.
        assertEquals("苏青", account("13800000006").getString("username"));
        assertEquals("suqing@example.com", account("13800000006").getString("email"));
    }

    /** A6: password check (a wrong one first), new number, SMS code; saved, shown masked, and the login screen's number. */
    @Test
    public void phoneNumberChangesThroughPasswordAndSmsCode() throws Exception {
        MainActivity main = startApp();
        PersonalDataActivity data = personalData(main, "13800000004");

        data.findViewById(R.id.rl_binding_phonenumber).performClick();
        Dialog dialog = awaitDialog();
        dialog.findViewById(R.id.tv_confirm_btn).performClick();
        ChangeInputPasswordActivity password = next(data, ChangeInputPasswordActivity.class);
        // 654321 is the wrong password; its toast may carry the code 210 or the words, so either
        // is accepted.
        type(password, R.id.et_input_password, "654321");
        tap(password, R.id.bt_saved);
        waitFor("the wrong password's toast", () -> String.valueOf(lastToast()).contains("210") || String.valueOf(lastToast()).contains("密码错误"));
        // changePhone then goes through with the right password and the new number, leaving the
        // SMS code screen.
        ChangePhonenumMsgActivity code = changePhone(password, "123456", "13912345004");
        // Polled through ShadowAlert, which reports only an AlertDialog that is still showing.
        waitFor("the success dialog", () -> ShadowAlert.latest() != null);
        ShadowAlert.latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        later(0);

        // The new number masked: 13912345004 becomes 139****5004.
        assertEquals("139****5004", text(data, R.id.tv_phone_number));
        assertTrue(code.isFinishing());
        assertEquals("陈默", account("13912345004").getString("username"));
        // The old number finds no account any more, since the record moved to the new number.
        assertEquals(null, account("13800000004"));

        logOut(main);
        panelName(main).performClick();
        // After logging out, the login screen fills in the changed number.
        assertEquals("13912345004", text(next(main, LoginActivity.class), R.id.user_phone));
    }

    /**
     * Writes a 40×40 all-red ARGB PNG at full quality, creating missing parent folders first, and
     * gives the file back so it can be wrapped in a URI.
     */
    private static File redPicture(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * Reads the middle pixel, (20, 20) for a 40×40 bitmap; the cast fails if the view shows
     * anything but a BitmapDrawable.
     */
    private static int centre(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Gives the latest dialog only while it is an AlertDialog that is showing, else null, so a
     * wait on it passes over dismissed or other dialogs.
     */
    private static final class ShadowAlert {
        static AlertDialog latest() {
            Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
        }
    }
}
