/*
 * Walks the update flow from Settings. The upgrade dialog is polled for and declined, then
 * reopened and accepted. The test then waits for the install intent on the application and checks
 * the downloaded file's location and size. Declining must leave both update reminders showing; the
 * accepted download must clear the one in Settings.
 */
package com.renlarex.ip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.renlarex.ip.setting.SettingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * A9's update check: the server offers version 2; declining leaves the reminder, accepting downloads the
 * package into the app's folder, checks its md5 and asks the system to install it. (A class of its own: the
 * updater is a process-wide singleton holding the context of the test that first made it.)
 */
public class UpgradeTest extends AccountTestBase {

    @Test
    public void newerVersionIsDownloadedCheckedAndInstalled() {
        // Set before startApp, so the storage state holds for the whole run.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = startApp();
        panelName(main);
        main.findViewById(R.id.my_setting_group).performClick();
        final SettingActivity settings = next(main, SettingActivity.class);

        // rl_update is clicked again on every poll until a dialog is showing, since one click may
        // come before the version answer is in.
        waitFor("the upgrade dialog", () -> {
            settings.findViewById(R.id.rl_update).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("发现新版本1.1.0"));
        dialog.findViewById(R.id.tv_cancel_btn).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_update_dec).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_settings_dot).getVisibility());

        installOutsideApp(Intent.ACTION_VIEW, "application/vnd.android.package-archive");
        settings.findViewById(R.id.rl_update).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_btn).performClick();
        final Application app = RuntimeEnvironment.getApplication();
        // The install intent is looked for on the application, not on main or settings, and it is
        // waited for rather than read at once.
        waitFor("the install intent", () -> shadowOf(app).peekNextStartedActivity() != null);

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(new File(DefaultConfig.APP_APK_DOWNLOAD_DIR, "ipmarket-1.1.0.apk"), apk);
        // The file must be complete at 65536 bytes and named after the offered version.
        assertEquals(65536, apk.length());
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.tv_update_dec).getVisibility());
    }
}
