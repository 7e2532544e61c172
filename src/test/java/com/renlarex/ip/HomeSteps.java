package com.renlarex.ip;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renlarex.ip.bean.IPBean;
import com.renlarex.ip.view.pulltorefresh.PullToRefreshAndLoadMoreListView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What a user does on the home screen (and a look at the server), shared by the browse tests. */
final class HomeSteps {
    private HomeSteps() {
    }

    /** Opens the right panel, taps 请登录 and logs in on LoginActivity with the seed password. */
    static void logIn(MainActivity main, String phone) {
        main.findViewById(R.id.right_button).performClick();
        main.findViewById(R.id.user_icon).performClick();
        logInOn(AppTestBase.next(main, LoginActivity.class), phone);
        main.onBackPressed();   // closes the panel
    }

    /** Types the phone and the seed password on a login screen already open and waits until it closes. */
    static void logInOn(final LoginActivity login, String phone) {
        ((EditText) login.findViewById(R.id.user_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.login_button).performClick();
        AppTestBase.waitFor("the login", new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
    }

    static ListView ipList(MainActivity main) {
        return ((PullToRefreshAndLoadMoreListView) main.findViewById(R.id.ip_list)).getRefreshableView();
    }

    /** Waits until the IP list shows IPs and gives the list. */
    static ListView waitForIps(MainActivity main) {
        final ListView list = ipList(main);
        AppTestBase.waitFor("the IP list", new Callable<Boolean>() {
            public Boolean call() {
                return !titles(list).isEmpty();
            }
        });
        return list;
    }

    /** The titles of the IP rows in the list, in order (not the author page's header and empty rows). */
    static List<String> titles(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof IPBean && ((IPBean) item).mType == 0 && ((IPBean) item).mObjectId != null) {
                out.add(((IPBean) item).mTitle);
            }
        }
        return out;
    }

    /** The list position of the IP with that title. */
    static int positionOf(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof IPBean && title.equals(((IPBean) item).mTitle)) {
                return i;
            }
        }
        throw new AssertionError(title + " is not in the list");
    }

    /** The row of that position, scrolled into view. */
    static View row(ListView list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps the row of that IP, as a user taps a list item. */
    static void tapIp(ListView list, String title) {
        int position = positionOf(list, title);
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
    }

    /** A finger drag over the view by dy pixels (positive: down), then the animations it starts. */
    static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** A tap by touch: a view that is not clickable ignores it. */
    static void touch(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The backend's answer to a GET (path under its root), as text. */
    static String get(String path) {
        return call("GET", path, null);
    }

    /** Sends a request to the backend as another client would, and gives its answer as text. */
    static String call(String method, String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppTestBase.sBackend.url() + path).openConnection();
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
}
