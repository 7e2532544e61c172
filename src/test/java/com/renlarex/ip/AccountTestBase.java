package com.renlarex.ip;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The account screens' shared steps: the side panel, typing, tapping, results, logging in, the server's view. */
public abstract class AccountTestBase extends AppTestBase {

    /** Opens the right panel with the title bar's right button and answers the panel's name row. */
    protected static TextView panelName(MainActivity main) {
        main.findViewById(R.id.right_button).performClick();
        return (TextView) main.findViewById(R.id.user_icon);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A finger's tap: a view that is not clickable (a greyed button) does nothing. */
    protected static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view.isClickable()) {
            view.performClick();
        }
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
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

    protected static Dialog awaitDialog() {
        waitFor("a dialog", new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    protected static void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    /** From the panel's name row (logged out) through the login screen; answers once the panel shows the user. */
    protected LoginActivity login(MainActivity main, String phone, String password) {
        panelName(main).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        type(login, R.id.user_phone, phone);
        type(login, R.id.password, password);
        tap(login, R.id.login_button);
        awaitFinish(login);
        return login;
    }

    /** The sign-in service's record of the user with that phone (null when none). */
    protected static JSONObject account(String phone) throws Exception {
        String where = URLEncoder.encode("{\"mobilePhoneNumber\":\"" + phone + "\"}", "UTF-8");
        JSONObject answer = get("/1.1/users?where=" + where);
        return answer.getJSONArray("results").isEmpty() ? null : answer.getJSONArray("results").getJSONObject(0);
    }

    /** The sign-in service takes this phone and password. */
    protected static boolean signsIn(String phone, String password) throws Exception {
        JSONObject body = new JSONObject();
        body.put("mobilePhoneNumber", phone);
        body.put("password", password);
        return !send("POST", "/1.1/login", body).containsKey("code");
    }

    protected static JSONObject get(String path) throws Exception {
        return send("GET", path, null);
    }

    private static JSONObject send(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(sBackend.url() + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.toJSONString().getBytes("UTF-8"));
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return JSON.parseObject(out.toString("UTF-8"));
    }

    protected static Intent startedFrom(Activity activity) {
        return shadowOf(activity).peekNextStartedActivity();
    }
}
