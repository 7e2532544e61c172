package com.renlarex.ip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlarex.ip.setting.SettingActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ipbackend.Backend;

/**
 * Starts the backend replacement once per test JVM (unless -Dip.server points elsewhere) and gives the tests
 * the app's start, a way to wait for the server's answers to reach the main thread, and the steps every area
 * shares: logging in and out, typing and tapping, waiting for a screen, toast or dialog, reading the server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** False when -Dip.server points the app at a server started elsewhere (or at none). */
    protected static final boolean OWN_SERVER;
    /** The backend replacement this JVM started (null when OWN_SERVER is false): SMS codes, reviews, records. */
    protected static Backend sBackend;

    static {
        if (System.getProperty("ip.server") == null) {
            sBackend = Backend.start(0);
            System.setProperty("ip.server", sBackend.url());
            System.setProperty("ip.server.own", "true");
        }
        OWN_SERVER = Boolean.getBoolean("ip.server.own");
    }

    protected ActivityController<MainActivity> mMain;

    /** Starts the app as the launcher does: CApplication is already up, then MainActivity. Like a phone, it
     *  refuses to start an activity that the manifest doesn't declare. */
    protected MainActivity startApp() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        return mMain.get();
    }

    /** Installs an outside app that a phone has (gallery, camera, dialer, installer), answering the action for
     *  the MIME type: with the manifest checked, an intent that nothing answers can't start. */
    protected static void installOutsideApp(String action, String type) {
        ComponentName app = new ComponentName("outside." + action, "Handler");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(app);
        IntentFilter filter = IntentFilter.create(action, type);
        filter.addCategory(Intent.CATEGORY_DEFAULT);   // what startActivity asks of an outside app
        pm.addIntentFilterForActivity(app, filter);
    }

    /** The gallery and its crop screen, which the photo pickers start. */
    protected static void installGallery() {
        installOutsideApp(Intent.ACTION_GET_CONTENT, "image/*");
        installOutsideApp("com.android.camera.action.CROP", "image/*");
    }

    /** Runs the main looper until the condition holds (answers from the server arrive on other threads). */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The screen's next activity as started through startActivity. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Opens the right panel with the title bar's right button and answers the panel's name row. */
    protected static TextView panelName(MainActivity main) {
        main.findViewById(R.id.right_button).performClick();
        return (TextView) main.findViewById(R.id.user_icon);
    }

    /** Logs in through the right panel's name row (logged out, it opens the login screen); the panel stays open. */
    protected static void logIn(MainActivity main, String phone) {
        logIn(main, R.id.user_icon, phone);
    }

    /** Opens the right panel, taps the row (logged out, each opens the login screen) and logs in there. */
    protected static void logIn(MainActivity main, int row, String phone) {
        panelName(main);
        main.findViewById(row).performClick();
        logInOn(next(main, LoginActivity.class), phone);
    }

    /** Types the phone and the seed password on a login screen already open and waits until it closes. */
    protected static void logInOn(LoginActivity login, String phone) {
        logInOn(login, phone, "123456");
    }

    protected static void logInOn(LoginActivity login, String phone, String password) {
        type(login, R.id.user_phone, phone);
        type(login, R.id.password, password);
        tap(login, R.id.login_button);
        awaitFinish(login);
    }

    /** The login has filled the right panel's verification tags from the server. */
    protected static void waitForTags(final MainActivity main) {
        waitFor("the panel's verification tags", new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.tv_authentication_no).getVisibility() == View.VISIBLE
                        || main.findViewById(R.id.iv_head_auth).getVisibility() == View.VISIBLE;
            }
        });
    }

    /** Panel, 设置, 退出登录, confirm: the panel shows 请登录. */
    protected static void logOut(MainActivity main) {
        panelName(main);
        main.findViewById(R.id.my_setting_group).performClick();
        SettingActivity settings = next(main, SettingActivity.class);
        settings.findViewById(R.id.bt_login_out).performClick();
        latestDialog().findViewById(R.id.tv_confirm_btn).performClick();
        assertEquals("请登录", text(main, R.id.user_icon));
    }

    /** Types into an EditText, or into the edit area of an InfoInputTextView. */
    protected static void type(View root, int id, String text) {
        View view = root.findViewById(id);
        EditText edit = view instanceof EditText ? (EditText) view : (EditText) view.findViewById(R.id.et_edit_area);
        edit.setText(text);
    }

    protected static void type(Activity screen, int id, String text) {
        type(screen.getWindow().getDecorView(), id, text);
    }

    /** A finger's tap: a view that is not clickable (a greyed button) does nothing. */
    protected static void tap(Activity screen, int id) {
        View view = screen.findViewById(id);
        if (view.isClickable()) {
            view.performClick();
        }
    }

    /** The text of a TextView, or of an InfoInputTextView's edit area. */
    protected static String text(View root, int id) {
        View view = root.findViewById(id);
        TextView tv = view instanceof TextView ? (TextView) view : (TextView) view.findViewById(R.id.et_edit_area);
        return tv.getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Hands the finished child's result to the screen that started it, as the system does. */
    protected static void returnResult(Activity parent, Activity child) {
        assertTrue(child.getClass().getSimpleName() + " finished", child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    /** Waits until the screen starts another one (after a server answer) and sets that one up. */
    protected static <T extends Activity> T awaitNext(final Activity from, Class<T> type) {
        waitFor(type.getSimpleName() + " to start", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return next(from, type);
    }

    protected static void awaitToast(final String text) {
        waitFor("toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(lastToast());
            }
        });
    }

    protected static void awaitFinish(final Activity activity) {
        waitFor(activity.getClass().getSimpleName() + " to finish", new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static Dialog awaitDialog() {
        waitFor("a dialog", new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = latestDialog();
                return d != null && d.isShowing();
            }
        });
        return latestDialog();
    }

    /** Lets the main looper's posted delays of the next millis run (0: what is due now). */
    protected static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The content of the popup menu shown last. */
    protected static View latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps an entry of the title bar's popup (右上角). */
    protected static void popup(Activity screen, int entry) {
        screen.findViewById(R.id.right_icon).performClick();
        latestPopup().findViewById(entry).performClick();
    }

    /** The backend's answer to a GET (path under its root), as text. */
    protected static String get(String path) {
        return send("GET", path, null);
    }

    protected static JSONObject getJson(String path) {
        return JSON.parseObject(get(path));
    }

    /** Sends a request to the backend as another client would, and gives its answer as text. */
    protected static String send(String method, String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(sBackend.url() + path).openConnection();
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                OutputStream out = c.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            InputStream in = c.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                text.write(buf, 0, n);
            }
            in.close();
            return text.toString("UTF-8");
        } catch (Exception e) {
            throw new AssertionError(method + " " + path, e);
        }
    }

    /** From the panel to the SMS code screen, for the row picked on the authentication screen. */
    protected static RegisterVerifyActivity toVerify(MainActivity main, int row, String phone) {
        panelName(main).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        login.findViewById(R.id.register_button).performClick();
        SelectAuthenticationActivity select = next(login, SelectAuthenticationActivity.class);
        select.findViewById(row).performClick();
        RegisterPhoneInputActivity input = next(select, RegisterPhoneInputActivity.class);
        type(input, R.id.user_phone, phone);
        tap(input, R.id.fetch_verify_code);
        return awaitNext(input, RegisterVerifyActivity.class);
    }
}
