package com.renlarex.ip.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.renlarex.ip.AppTestBase;
import com.renlarex.ip.MainActivity;
import com.renlarex.ip.R;
import com.renlarex.ip.RegisterPersonalDataActivity;
import com.renlarex.ip.RegisterVerifyActivity;
import com.renlarex.ip.SelectPhotoFromActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The user's ways into the verification screens (registration, the panel's tags) and the pickers they answer. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AuthTestBase extends AppTestBase {

    /** Taps a view and waits for the toast it leads to. */
    protected static void clickForToast(View view, String text) {
        ShadowToast.reset();
        view.performClick();
        awaitToast(text);
    }

    /** Right panel → a verification tag → the overview, loaded. */
    protected static <T extends Activity> T openOverview(MainActivity main, int tag, Class<T> type) {
        tap(main, R.id.right_button);
        tap(main, tag);
        final T overview = next(main, type);
        waitFor("the overview's states", new Callable<Boolean>() {
            public Boolean call() {
                return overview.findViewById(R.id.loading_view).getVisibility() == View.GONE;
            }
        });
        return overview;
    }

    /**
     * From the home screen as a new user: login → register → personal or agency → phone → SMS code and
     * password → profile screen, whose "authentication" row opens the first verification step.
     */
    protected <T extends Activity> T registerAndOpenVerification(String phone, boolean agency, Class<T> step) {
        final MainActivity main = startApp();
        final RegisterVerifyActivity verify =
                toVerify(main, agency ? R.id.rl_authentication_agency : R.id.rl_authentication_personal, phone);
        type(verify, R.id.verify_code, sBackend.smsCode(phone));
        type(verify, R.id.password, "123456");
        tap(verify, R.id.register_button);
        waitFor("the profile screen", new Callable<Boolean>() {
            public Boolean call() {
                later(500);
                return shadowOf(verify).peekNextStartedActivity() != null;
            }
        });
        Intent profileIntent = shadowOf(verify).getNextStartedActivity();
        assertEquals(RegisterPersonalDataActivity.class.getName(), profileIntent.getComponent().getClassName());
        ActivityController<RegisterPersonalDataActivity> profile =
                Robolectric.buildActivity(RegisterPersonalDataActivity.class, profileIntent).setup();
        tap(profile.get(), R.id.rl_attest);
        profile.pause();
        T screen = next(main, step);
        later(300);
        return screen;
    }

    /** A small picture in a file of the test's own, standing for a photo in the gallery. */
    protected static File picture(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile(name, ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * Taps an image selector and answers the pickers: the gallery returns the picture, the crop screen
     * writes it where it was asked to.
     */
    protected static void pickPhoto(Activity screen, View selector, int color) throws Exception {
        installGallery();
        selector.performClick();
        SelectPhotoFromActivity picker = next(screen, SelectPhotoFromActivity.class);
        tap(picker, R.id.select_photo);
        ShadowActivity.IntentForResult gallery = takeForResult(picker);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        File photo = picture("photo", color);
        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = takeForResult(picker);
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull("the crop screen is told where to write", out);
        Bitmap cropped = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(color);
        FileOutputStream stream = new FileOutputStream(out.getPath());
        cropped.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        stream.close();
        shadowOf(picker).receiveResult(crop.intent, Activity.RESULT_OK, null);
    }

    /** The next start for a result (also taken off the list of plain starts, which is shared). */
    protected static ShadowActivity.IntentForResult takeForResult(Activity from) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).getNextStartedActivity();
        return started;
    }

    /** Taps a date label and confirms the picker on the given day. */
    protected static void pickDate(View label, int year, int month, int day) {
        label.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs a screen started for result from another, lets the test act on it, and hands its result back
     * as the system would.
     */
    protected interface Acts<T extends Activity> {
        void on(T screen) throws Exception;
    }

    protected static <T extends Activity> void forResult(Activity from, Class<T> type, Acts<T> acts) throws Exception {
        ShadowActivity.IntentForResult started = takeForResult(from);
        assertNotNull("expected " + type.getSimpleName() + " to start", started);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, started.intent).setup().get();
        acts.on(screen);
        shadowOf(Looper.getMainLooper()).idle();
        returnResult(from, screen);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of a screen's page (a fragment of a pager). */
    protected static View page(FragmentActivity screen, Class<? extends Fragment> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    protected static int currentPage(Activity screen, int pagerId) {
        return ((ViewPager) screen.findViewById(pagerId)).getCurrentItem();
    }

    /** The text of a view in a list's row. */
    protected static String cell(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return text(row, id);
    }

    /** The shown texts of a list's rows, row by row. */
    protected static List<List<String>> rows(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 4000);
        List<List<String>> out = new ArrayList<List<String>>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    /** Hands a screen a server answer as its response handler would, through the screen's parser method. */
    protected static void answer(Activity screen, String parser, Object response) throws Exception {
        for (java.lang.reflect.Method m : screen.getClass().getDeclaredMethods()) {
            if (m.getName().equals(parser) && m.getParameterTypes().length == 1) {
                m.setAccessible(true);
                m.invoke(screen, response);
                return;
            }
        }
        throw new AssertionError("no parser " + parser);
    }

    protected static final int RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE;
}
