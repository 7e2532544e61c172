/*
 * Tests the public verification screens of another user, reached from an IP author's icon on the
 * home list. openAuthInfo waits for the list, finds a row whose tag names the author, opens the
 * author page, chooses the menu entry through popup, and waits for the expected verification
 * screen. c7 checks a person's and an agency's screens after one of the person's parts was put
 * under review again. c9 hands the person screen a reply with null states through its parser.
 */
package com.renlarex.ip.authentication;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.renlarex.ip.AuthorIpListActivity;
import com.renlarex.ip.MainActivity;
import com.renlarex.ip.R;
import com.renlarex.ip.authentication.AgencyAuth.AuthenticationAllAgencyActivity;
import com.renlarex.ip.authentication.PersonalAuth.AuthenticationAllPersonalActivity;
import com.renlarex.ip.bean.IPBean;
import com.renlarex.ip.view.pulltorefresh.PullToRefreshAndLoadMoreListView;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;

/** C7: another user's verification, from an IP's author on the home list → author page → 认证信息. */
public class OtherUserAuthTest extends AuthTestBase {

    /** Taps the author of the first listed IP by that author, then the author page's 认证信息. */
    static <T extends Activity> T openAuthInfo(MainActivity main, String author, Class<T> view) {
        // The pull-to-refresh widget wraps the ListView, and getRefreshableView returns that inner
        // list.
        final ListView list = ((PullToRefreshAndLoadMoreListView) main.findViewById(R.id.ip_list)).getRefreshableView();
        waitFor("the IP list", new Callable<Boolean>() {
            public Boolean call() {
                // getCount includes header and footer rows, so these are subtracted. With one
                // header and one footer, the count must reach 4, which means at least two rows
                // beyond them.
                return list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount() + 1;
            }
        });
        ListAdapter adapter = list.getAdapter();
        View icon = null;
        // The loop stops at the first match. Header or footer positions may give no row or a row
        // without author_icon, and the null checks pass over those.
        for (int i = 0; i < adapter.getCount() && icon == null; i++) {
            View row = adapter.getView(i, null, list);
            View candidate = row == null ? null : row.findViewById(R.id.author_icon);
            // Each icon's tag holds the IPBean of its row, and the author is matched by the name
            // in that bean.
            if (candidate != null && candidate.getTag() instanceof IPBean
                    && author.equals(((IPBean) candidate.getTag()).mAuthor.mName)) {
                icon = candidate;
            }
        }
        icon.performClick();
        final AuthorIpListActivity page = next(main, AuthorIpListActivity.class);
        popup(page, R.id.tv_share);
        return awaitNext(page, view);
    }

    @Test
    public void c7_anAuthorsVerificationShowsTheApprovedParts() throws Exception {
        // the company part under review again: the public view tells it as not verified
        sBackend.review("author-linwan", "business", 1, "");
        MainActivity main = startApp();
        final AuthenticationAllPersonalActivity person =
                openAuthInfo(main, "林晚", AuthenticationAllPersonalActivity.class);
        // The verification screen loads after it opens, so the test waits for the header text
        // before reading the rest.
        waitFor("the person's verification", new Callable<Boolean>() {
            public Boolean call() {
                return "实名已认证".equals(text(person, R.id.tv_authentication_name));
            }
        });
        assertEquals("林晚", text(person, R.id.tv_authentication_name_dec));
        // The company part was sent back to review before the app started, so the public view
        // shows it as not verified.
        assertEquals("未认证", text(person, R.id.tv_authentication_industry_dec));
        assertEquals("作品已认证", text(person, R.id.tv_authentication_work));
        ListView works = (ListView) person.findViewById(R.id.lv_authentication_personal);
        // rows lays the list out at 480 pixels wide before reading each row's texts. Row 0 is the
        // novel section header, rows 1 and 2 are its works, row 3 is the movie header and row 4
        // the first movie.
        List<List<String>> rows = rows(works);
        assertEquals("文学作品", rows.get(0).get(0));
        assertEquals("《长安雪落》", rows.get(1).get(0));
        assertEquals("影视作品", rows.get(3).get(0));
        assertEquals("《夏日终章》", cell(works, 4, R.id.tv_name));
        // The revenue is shown in units of 亿, which is 100,000,000. For example, the agency's
        // 3850000000 divided by 100000000 gives the 38.50 checked below.
        assertEquals("票房：1.20亿", cell(works, 4, R.id.tv_revenue));
        assertEquals("担任：作家", cell(works, 4, R.id.tv_role));
        // The person screen is closed before the same route is taken again from the home list.
        person.finish();

        final AuthenticationAllAgencyActivity agency =
                openAuthInfo(main, "星河影业", AuthenticationAllAgencyActivity.class);
        waitFor("the agency's verification", new Callable<Boolean>() {
            public Boolean call() {
                return "主体已认证".equals(text(agency, R.id.tv_authentication_name));
            }
        });
        // The agency screen shows the short name and the full company name on two separate lines.
        assertEquals("星河影业", text(agency, R.id.tv_authentication_name_dec1));
        assertEquals("星河影业有限公司", text(agency, R.id.tv_authentication_name_dec2));
        ListView agencyWorks = (ListView) agency.findViewById(R.id.lv_authentication_personal);
        List<List<String>> agencyRows = rows(agencyWorks);
        assertEquals("影视作品", agencyRows.get(0).get(0));
        assertEquals("《北方以北》", cell(agencyWorks, 1, R.id.tv_name));
        assertEquals("票房：38.50亿", cell(agencyWorks, 1, R.id.tv_revenue));
        // The agency's list has the same layout as the person's: a header at row 0, works at rows
        // 1 and 2, and the next header at row 3.
        assertEquals("戏剧作品", agencyRows.get(3).get(0));
        assertEquals("《少年游》", cell(agencyWorks, 4, R.id.tv_name));
    }

    @Test
    public void c9_aStateSentAsNullReadsAsNotVerified() throws Exception {
        final AuthenticationAllPersonalActivity person =
                openAuthInfo(startApp(), "林晚", AuthenticationAllPersonalActivity.class);
        waitFor("the person's verification", new Callable<Boolean>() {
            public Boolean call() {
                return "实名已认证".equals(text(person, R.id.tv_authentication_name));
            }
        });
        // answer picks the method by name and parameter count only, so the argument must already
        // have the parser's declared type. Here that is a fastjson object and not the String used
        // in the agency test.
        answer(person, "parserPersonalAuthData",
                JSON.parseObject("{\"data\":{\"personState\":3,\"name\":\"林晚\",\"businessState\":null,\"workState\":null}}"));
        assertEquals("林晚", text(person, R.id.tv_authentication_name_dec));
        // Fields sent as null read as not verified, the same as a missing field.
        assertEquals("未认证", text(person, R.id.tv_authentication_industry_dec));
        assertEquals("未认证", text(person, R.id.tv_authentication_work_dec));
    }
}
