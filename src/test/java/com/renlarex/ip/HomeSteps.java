package com.renlarex.ip;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.renlarex.ip.bean.IPBean;
import com.renlarex.ip.view.pulltorefresh.PullToRefreshAndLoadMoreListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What a user does on the home screen, shared by the browse tests. */
final class HomeSteps {
    private HomeSteps() {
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
        AppTestBase.later(1000);
    }

    /** A tap by touch: a view that is not clickable ignores it. */
    static void touch(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
