package com.renlarex.ip.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.renlarex.ip.MainActivity;
import com.renlarex.ip.R;
import com.renlarex.ip.authentication.PersonalAuth.AuthPersonalActivity;
import com.renlarex.ip.user.UserCenterActivity;

import org.junit.Test;

/** C8: the help pages that the verification step and the user's own IP page open. */
public class AuthHelpTest extends AuthTestBase {

    static String helpPage(AuthHelpActivity help) {
        assertEquals("帮助", ((TextView) help.findViewById(R.id.center_title)).getText().toString());
        return shadowOf((WebView) help.findViewById(R.id.wv_service_agreement)).getLastLoadedUrl();
    }

    @Test
    public void c8_helpPagesOpenFromTheVerificationStepAndMyIps() throws Exception {
        MainActivity main = login("13800000005");
        waitForTags(main);
        click(main, R.id.right_button);
        click(main, R.id.tv_authentication_no);
        AuthPersonalActivity auth = next(main, AuthPersonalActivity.class);
        later(300);
        // the identity step shows its own help only; the company step's is hidden
        assertEquals(View.GONE, auth.findViewById(R.id.iv_help2).getVisibility());
        click(auth, R.id.iv_help1);
        AuthHelpActivity help = next(auth, AuthHelpActivity.class);
        assertEquals("http://www.helpsite.example/mobile/help", helpPage(help));
        click(help, R.id.left_icon);
        assertTrue(help.isFinishing());
        click(auth, R.id.back_icon);

        click(main, R.id.my_ip_group);
        UserCenterActivity mine = next(main, UserCenterActivity.class);
        click(mine, R.id.right_jump_icon);
        assertEquals("http://www.helpsite.example/mobile/helpupload", helpPage(next(mine, AuthHelpActivity.class)));
    }
}
