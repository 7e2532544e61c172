/*
 * Launches the app, waits for either home-list content or the error view, prints every text in the
 * window and saves a 480 x 800 PNG of it as target/start.png. The one assertion, that the error
 * view is not shown, is made only when OWN_SERVER is set.
 */
package com.renlarex.ip;

import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.renlarex.ip.view.pulltorefresh.PullToRefreshAndLoadMoreListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** The README's start command: the app from its launcher against the server, its texts printed and pictured. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StartAppTest extends AppTestBase {
    @Test
    public void homeScreenShowsTheServersIpList() throws Exception {
        final MainActivity main = startApp();
        final ListView list = ((PullToRefreshAndLoadMoreListView) main.findViewById(R.id.ip_list)).getRefreshableView();
        final View error = main.findViewById(R.id.error_hint);
        waitFor("the IP list or the error view", new Callable<Boolean>() {
            public Boolean call() {
                // Headers, footers and one more row are subtracted. With one header and one
                // footer, for example, the count must reach four before the list counts as loaded.
                return list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount() + 1
                        || error.isShown();
            }
        });
        View root = main.getWindow().getDecorView();
        for (String text : texts(root)) {
            System.out.println(text);
        }
        // The decor view is measured and laid out at exactly the bitmap's size, matching the
        // w480dp-h800dp qualifiers, before it is drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        FileOutputStream out = new FileOutputStream("target/start.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        if (OWN_SERVER) {
            assertFalse("the IP list shows the server's IPs", error.isShown());
        }
    }
}
