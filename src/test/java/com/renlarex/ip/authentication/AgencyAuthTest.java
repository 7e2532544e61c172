/*
 * Robolectric tests that drive an agency's two-step verification screen (a company form with
 * licence photos, then a list of works) and the overview that reopens each step with what was
 * sent. The helpers from AuthTestBase carry the flow: page finds a step's fragment view, forResult
 * runs the add-work screen and hands its result back, and pickPhoto answers the gallery and crop
 * pickers. c5 registers a new agency account and submits both steps, while c6 and c7 log into a
 * prepared account. c6 changes the shared backend's review state before startApp so that the app's
 * first load sees it. c8 skips the network and feeds the overview and the step screen a hand-made
 * reply.
 */
package com.renlarex.ip.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renlarex.ip.MainActivity;
import com.renlarex.ip.R;
import com.renlarex.ip.authentication.AgencyAuth.AgencyCompanyAuthFragment;
import com.renlarex.ip.authentication.AgencyAuth.AgencyWorksAuthFragment;
import com.renlarex.ip.authentication.AgencyAuth.AuthAgencyActivity;
import com.renlarex.ip.authentication.AgencyAuth.MyAgencyAuthActivity;
import com.renlarex.ip.authentication.addworks.industry.IndustryAddWorksDramaFragment;
import com.renlarex.ip.authentication.addworks.industry.IndustryAddWorksMovieFragment;
import com.renlarex.ip.authentication.addworks.industry.IndustryAddWorksNovelFragment;
import com.renlarex.ip.authentication.addworks.industry.IndustryAuthAddHistoryWorksActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** C5-C6: an agency's verification in two steps (company with licences, works) and its overview. */
public class AgencyAuthTest extends AuthTestBase {

    /**
     * Clicks the works page's add button, which starts the add-work screen for a result. forResult
     * then builds that screen, runs the body below on it and returns its result, so the new row is
     * on the works list once this returns. A null revenue leaves that field untouched, and only
     * the movie tab gets a date.
     */
    static void addWork(AuthAgencyActivity auth, final int tab, final String name, final String revenue) throws Exception {
        page(auth, AgencyWorksAuthFragment.class).findViewById(R.id.add_works_btn).performClick();
        forResult(auth, IndustryAuthAddHistoryWorksActivity.class, new Acts<IndustryAuthAddHistoryWorksActivity>() {
            public void on(IndustryAuthAddHistoryWorksActivity add) {
                tap(add, tab);
                // The tab id picks the form fragment: ck_wenxue gives the novel form and ck_movie
                // the movie form. Any other id, such as ck_xiju, falls through to the drama form.
                View form = page(add, tab == R.id.ck_wenxue ? IndustryAddWorksNovelFragment.class
                        : tab == R.id.ck_movie ? IndustryAddWorksMovieFragment.class : IndustryAddWorksDramaFragment.class);
                type(form, R.id.ys_work_name, name);
                if (revenue != null) {
                    type(form, R.id.ys_revenue, revenue);
                }
                if (tab == R.id.ck_movie) {
                    // DatePickerDialog counts months from zero, so month 0 reads back as 01 in the
                    // sent row's date text.
                    pickDate(form.findViewById(R.id.time_picker), 2018, 0, 15);
                }
                // Saving ends the add screen, and forResult then delivers its result to the
                // verification screen, which adds the row.
                form.findViewById(R.id.btn_saved).performClick();
            }
        });
    }

    @Test
    public void c5_companyWithLicencesThenWorksAreSent() throws Exception {
        // Passing true takes the agency branch of registration, and the call returns the first
        // verification step already shown.
        AuthAgencyActivity auth = registerAndOpenVerification("13900000201", true, AuthAgencyActivity.class);
        View form = page(auth, AgencyCompanyAuthFragment.class);
        type(form, R.id.company_name, "青禾影业有限公司");
        type(form, R.id.company_nickname, "青禾影业");
        type(form, R.id.company_email, "office@qinghe.example.com");
        type(form, R.id.company_id_number, "91110105MA00000001");
        // Only the proof image is chosen here, so the first save below is refused with a toast and
        // nothing moves on.
        pickPhoto(auth, form.findViewById(R.id.img_company_prove), GREEN);
        form.findViewById(R.id.btn_saved).performClick();
        assertEquals("请上传营业执照照片", lastToast());

        pickPhoto(auth, form.findViewById(R.id.img_company_id), RED);
        // clickForToast resets the recorded toasts before clicking, so it waits for the toast from
        // this click and not the earlier refusal.
        clickForToast(form.findViewById(R.id.btn_saved), "提交成功！");
        // After the company form is sent, the pager moves from index 0 to the works step at index
        // 1.
        assertEquals("the works step follows", 1, currentPage(auth, R.id.auth_viewpager));

        // One work is added per tab, and only the movie gets a revenue. This lets the rows below
        // check each form's own fields.
        addWork(auth, R.id.ck_wenxue, "青禾往事", null);
        addWork(auth, R.id.ck_movie, "河流尽头", "56000000");
        addWork(auth, R.id.ck_xiju, "雷雨新排", null);
        ListView list = (ListView) page(auth, AgencyWorksAuthFragment.class).findViewById(R.id.histroy_works_added);
        // Rows keep the order they were added in, so index 1 is the movie and carries the typed
        // revenue in its box-office cell.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("文学作品", cell(list, 0, R.id.type));
        assertEquals("影视作品", cell(list, 1, R.id.type));
        assertEquals("56000000", cell(list, 1, R.id.works_box_office));
        assertEquals("戏剧作品", cell(list, 2, R.id.type));
        clickForToast(page(auth, AgencyWorksAuthFragment.class).findViewById(R.id.btn_saved), "提交成功！");
        // Sending the works step finishes the whole verification screen.
        assertTrue(auth.isFinishing());

        // The newly registered account reaches its overview through the tv_authentication_no tag.
        // The prepared account in c6 to c8 uses tv_authentication_industry instead.
        MyAgencyAuthActivity overview = openOverview(mMain.get(), R.id.tv_authentication_no, MyAgencyAuthActivity.class);
        assertEquals("审核中", text(overview, R.id.tv_auth_industry_status));
        assertEquals("审核中", text(overview, R.id.tv_auth_works_status));
        tap(overview, R.id.auth_works);
        AuthAgencyActivity again = next(overview, AuthAgencyActivity.class);
        // The step screen is given 300 ms before its pager and pages are read.
        later(300);
        assertEquals(1, currentPage(again, R.id.auth_viewpager));
        ListView sent = (ListView) page(again, AgencyWorksAuthFragment.class).findViewById(R.id.histroy_works_added);
        assertEquals(3, sent.getAdapter().getCount());
        assertEquals("青禾往事", cell(sent, 0, R.id.works_name));
        assertEquals("影视作品", cell(sent, 1, R.id.type));
        assertEquals("河流尽头", cell(sent, 1, R.id.works_name));
        // The year and day picked in addWork come back with month 0 shown as 01.
        assertEquals("2018-01-15", cell(sent, 1, R.id.works_date));
        assertEquals("戏剧作品", cell(sent, 2, R.id.type));
        View company = page(again, AgencyCompanyAuthFragment.class);
        assertEquals("青禾影业有限公司", text(company, R.id.company_name));
        assertEquals("青禾影业", text(company, R.id.company_nickname));
        assertEquals("91110105MA00000001", text(company, R.id.company_id_number));
        // The company page's button shows the part's review state as its text.
        assertEquals("审核中", text(company, R.id.btn_saved));
    }

    @Test
    public void c6_overviewShowsBothPartsAndTheirData() throws Exception {
        // The review is set before startApp, so the overview's first load sees it. Its reason text
        // is what the works page shows further down.
        sBackend.review("agency-xinghe", "work", 2, "请补充作品的发行证明");
        MainActivity main = startApp();
        logIn(main, "13800000003");
        waitForTags(main);
        MyAgencyAuthActivity overview = openOverview(main, R.id.tv_authentication_industry, MyAgencyAuthActivity.class);
        assertEquals("已认证", text(overview, R.id.tv_auth_industry_status));
        assertEquals("被驳回", text(overview, R.id.tv_auth_works_status));
        // Besides the status text, the rejected part's label takes the auth_state_color resource.
        assertEquals(overview.getResources().getColor(R.color.auth_state_color),
                ((TextView) overview.findViewById(R.id.tv_auth_works_status)).getCurrentTextColor());

        tap(overview, R.id.auth_industry);
        AuthAgencyActivity company = next(overview, AuthAgencyActivity.class);
        later(300);
        View form = page(company, AgencyCompanyAuthFragment.class);
        assertEquals("星河影业有限公司", text(form, R.id.company_name));
        assertEquals("星河影业", text(form, R.id.company_nickname));
        assertEquals("contact@xinghe.example.com", text(form, R.id.company_email));
        assertEquals("91110000000000000X", text(form, R.id.company_id_number));
        // The company part is verified, so its button shows that state instead of a submit label.
        assertEquals("已认证", text(form, R.id.btn_saved));
        // Closing the company step first means the next tap reaches the overview again.
        tap(company, R.id.back_icon);

        tap(overview, R.id.auth_works);
        AuthAgencyActivity works = next(overview, AuthAgencyActivity.class);
        later(300);
        View page = page(works, AgencyWorksAuthFragment.class);
        // The rejection reason is shown after a fixed prefix and a line break.
        assertEquals("驳回原因:\n请补充作品的发行证明", text(page, R.id.auth_introduction));
        assertEquals("被驳回", text(page, R.id.btn_saved));
        ListView list = (ListView) page.findViewById(R.id.histroy_works_added);
        assertEquals("影视作品", cell(list, 0, R.id.type));
        assertEquals("北方以北", cell(list, 0, R.id.works_name));
        assertEquals("3850000000", cell(list, 0, R.id.works_box_office));
        assertEquals("戏剧作品", cell(list, 1, R.id.type));
        // the works step's own check: removing every work leaves nothing to send
        list.getAdapter().getView(1, null, list).findViewById(R.id.works_remove).performClick();
        // Row 1 is removed before row 0 so that each index still exists at its turn. With two
        // rows, removing row 0 first would leave only index 0.
        list.getAdapter().getView(0, null, list).findViewById(R.id.works_remove).performClick();
        // With no rows left, the button drops the rejected-state text and shows the submit label
        // again.
        assertEquals("提交", text(page, R.id.btn_saved));
        page.findViewById(R.id.btn_saved).performClick();
        assertEquals("请输入作品", lastToast());
    }

    @Test
    public void c7_stepKeepsItsDataWhenThePhoneTurns() throws Exception {
        MainActivity main = startApp();
        logIn(main, "13800000003");
        waitForTags(main);
        MyAgencyAuthActivity overview = openOverview(main, R.id.tv_authentication_industry, MyAgencyAuthActivity.class);
        tap(overview, R.id.auth_industry);
        // Building through an ActivityController, rather than next, is what allows recreate. The
        // intent is the one the overview just started.
        ActivityController<AuthAgencyActivity> step =
                Robolectric.buildActivity(AuthAgencyActivity.class, shadowOf(overview).getNextStartedActivity()).setup();
        later(300);
        // recreate puts the activity through a configuration change, as a rotation would, and
        // replaces the instance. The page is therefore looked up again through step.get()
        // afterwards.
        step.recreate();
        later(300);
        View form = page(step.get(), AgencyCompanyAuthFragment.class);
        assertEquals("星河影业有限公司", text(form, R.id.company_name));
        // The restored company page still holds the loaded name and the verified button text.
        assertEquals("已认证", text(form, R.id.btn_saved));
    }

    @Test
    public void c8_anAnswerWithoutAPartsStateShowsItNotVerified() throws Exception {
        MainActivity main = startApp();
        logIn(main, "13800000003");
        waitForTags(main);
        MyAgencyAuthActivity overview = openOverview(main, R.id.tv_authentication_industry, MyAgencyAuthActivity.class);
        // The reply has only a works state under data and no field for the company part.
        String reply = "{\"data\":{\"workState\":3}}";
        // answer finds parserInitAuthData by name and parameter count through reflection and calls
        // it with this String, as the response handler would.
        answer(overview, "parserInitAuthData", reply);
        // The part whose state is absent from the reply shows 未认证, while the works part follows
        // the state it was given.
        assertEquals("未认证", text(overview, R.id.tv_auth_industry_status));
        assertEquals("已认证", text(overview, R.id.tv_auth_works_status));

        // The same reply goes to the step screen as its "data" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthAgencyActivity.class).putExtra("data", reply);
        AuthAgencyActivity step = Robolectric.buildActivity(AuthAgencyActivity.class, intent).setup().get();
        later(300);
        // With no company data in the reply, the company name field stays empty.
        assertEquals("", text(page(step, AgencyCompanyAuthFragment.class), R.id.company_name));
    }
}
