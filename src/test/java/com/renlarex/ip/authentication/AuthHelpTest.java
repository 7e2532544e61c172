/*
 * Checks that the identity step's help icon and the user centre's jump icon each open
 * AuthHelpActivity on a different page. helpPage confirms the help title and returns the URL that
 * the screen's WebView last loaded.
 */
package com.renlarex.ip.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.renlarex.ip.MainActivity;
import com.renlarex.ip.R;
import com.renlarex.ip.authentication.PersonalAuth.AuthPersonalActivity;
import com.renlarex.ip.user.UserCenterActivity;

import org.junit.Test;

/** C8: the help pages that the verification step and the user's own IP page open. */
public class AuthHelpTest extends AuthTestBase {

    /**
     * The URL comes from Robolectric's shadow of the WebView, which records the load, so the test
     * reads no page content. The title is asserted first, so a different screen fails here.
     */
    static String helpPage(AuthHelpActivity help) {
        assertEquals("帮助", text(help, R.id.center_title));
        return shadowOf((WebView) help.findViewById(R.id.wv_service_agreement)).getLastLoadedUrl();
    }

    @Test
    public void c8_helpPagesOpenFromTheVerificationStepAndMyIps() throws Exception {
        MainActivity main = startApp();
        logIn(main, "13800000005");
        waitForTags(main);
        tap(main, R.id.right_button);
        tap(main, R.id.tv_authentication_no);
        AuthPersonalActivity auth = next(main, AuthPersonalActivity.class);
        later(300);
        // the identity step shows its own help only; the company step's is hidden
        assertEquals(View.GONE, auth.findViewById(R.id.iv_help2).getVisibility());
        tap(auth, R.id.iv_help1);
        AuthHelpActivity help = next(auth, AuthHelpActivity.class);
        assertEquals("http://www.helpsite.example/mobile/help", helpPage(help));
        tap(help, R.id.left_icon);
        // The help screen's left icon finishes it rather than starting anything.
        assertTrue(help.isFinishing());
        tap(auth, R.id.back_icon);

        // Back on the main screen, the user's own IP group leads to the user centre, whose jump
        // icon opens the upload help page.
        tap(main, R.id.my_ip_group);
        UserCenterActivity mine = next(main, UserCenterActivity.class);
        tap(mine, R.id.right_jump_icon);
        assertEquals("http://www.helpsite.example/mobile/helpupload", helpPage(next(mine, AuthHelpActivity.class)));
    }
}
