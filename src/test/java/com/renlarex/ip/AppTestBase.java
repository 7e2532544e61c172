package com.renlarex.ip;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ipbackend.Backend;

/**
 * Starts the backend replacement once per test JVM (unless -Dip.server points elsewhere) and gives the tests
 * the app's start and a way to wait for the server's answers to reach the main thread.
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

    /** Starts the app as the launcher does: CApplication is already up, then MainActivity. */
    protected MainActivity startApp() {
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        return mMain.get();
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
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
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
}
