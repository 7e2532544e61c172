/*
 * Drives a person's verification screen, whose pager holds the identity, company and works steps
 * at indexes 0 to 2. It also drives the add-work screen, the role picker and the overview that
 * shows each part's status and reopens its step. c1 registers a fresh account and sends the
 * identity, while c2 to c4 log into prepared accounts whose states come from the shared backend
 * sBackend. c9 and c10 open the steps with a bare intent. c11 stops the backend and, in its
 * finally block, restarts it on the same port so that later tests still have a server.
 */
package com.renlarex.ip.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renlarex.ip.MainActivity;
import com.renlarex.ip.R;
import com.renlarex.ip.authentication.PersonalAuth.AuthPersonalActivity;
import com.renlarex.ip.authentication.PersonalAuth.CompanyAuthFragment;
import com.renlarex.ip.authentication.PersonalAuth.MyPersonalAuthActivity;
import com.renlarex.ip.authentication.PersonalAuth.PersonalAuthFragment;
import com.renlarex.ip.authentication.PersonalAuth.WorksAuthFragment;
import com.renlarex.ip.authentication.addworks.AddWorksDramaFragment;
import com.renlarex.ip.authentication.addworks.AddWorksMovieFragment;
import com.renlarex.ip.authentication.addworks.AddWorksNovelFragment;
import com.renlarex.ip.authentication.addworks.AuthAddHistoryWorksActivity;
import com.renlarex.ip.authentication.addworks.RoleInputActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import ipbackend.Backend;

/** C1-C4: a person's verification in three steps (identity, company, works) and its overview. */
public class PersonalAuthTest extends AuthTestBase {

    @Test
    public void c1_identityIsSentAndShowsUnderReview() throws Exception {
        // false takes the personal registration branch, so the returned screen is the three-step
        // personal verification.
        AuthPersonalActivity auth = registerAndOpenVerification("13900000101", false, AuthPersonalActivity.class);
        View form = page(auth, PersonalAuthFragment.class);
        type(form, R.id.nick_name, "青山");
        type(form, R.id.id_name, "李青山");
        // This number is 16 characters long and is refused with the format toast before anything
        // is sent. The 18-character one typed below passes.
        type(form, R.id.id_number, "1101051949123100");
        form.findViewById(R.id.btn_saved).performClick();
        assertEquals("身份证格式错误，请重新输入", lastToast());

        type(form, R.id.id_number, "11010519491231002X");
        // Each ID photo gets its own colour, so the three pickers write three distinct images.
        pickPhoto(auth, form.findViewById(R.id.id_card_pos), RED);
        pickPhoto(auth, form.findViewById(R.id.id_card_neg), GREEN);
        pickPhoto(auth, form.findViewById(R.id.id_card_hand_in), BLUE);
        type(form, R.id.email, "qingshan@example.com");
        type(form, R.id.desc, "编剧");
        clickForToast(form.findViewById(R.id.btn_saved), "提交成功！");
        // After the identity is sent, the pager moves on to the company step at index 1.
        assertEquals("the company step follows", 1, currentPage(auth, R.id.auth_viewpager));
        // Leaving here means the company and works parts are never sent, which the overview then
        // shows.
        tap(auth, R.id.back_icon);

        MyPersonalAuthActivity overview = openOverview(mMain.get(), R.id.tv_authentication_no, MyPersonalAuthActivity.class);
        assertEquals("审核中", text(overview, R.id.tv_auth_identity_status));
        assertEquals("未认证", text(overview, R.id.tv_auth_industry_status));
        assertEquals("未认证", text(overview, R.id.tv_auth_works_status));

        tap(overview, R.id.auth_identity);
        AuthPersonalActivity again = next(overview, AuthPersonalActivity.class);
        // The toast is shown as the identity step opens for a part under review, so it is read
        // right after next and before the wait.
        assertEquals("审核过程中，暂无法修改", lastToast());
        later(300);
        View sent = page(again, PersonalAuthFragment.class);
        assertEquals("青山", text(sent, R.id.nick_name));
        assertEquals("李青山", text(sent, R.id.id_name));
        assertEquals("11010519491231002X", text(sent, R.id.id_number));
        TextView button = (TextView) sent.findViewById(R.id.btn_saved);
        assertEquals("审核中", button.getText().toString());
        // While under review, the button is disabled as well as relabelled.
        assertFalse(button.isEnabled());
    }

    @Test
    public void c2_companyIsSentAfterTheIdentity() throws Exception {
        MainActivity main = startApp();
        logIn(main, "13800000002");
        waitForTags(main);
        final MyPersonalAuthActivity overview = openOverview(main, R.id.tv_authentication_industry, MyPersonalAuthActivity.class);
        assertEquals("已认证", text(overview, R.id.tv_auth_identity_status));
        assertEquals("未认证", text(overview, R.id.tv_auth_industry_status));

        tap(overview, R.id.auth_industry);
        // The overview starts the steps for a result, which takeForResult finds. When forResult
        // hands the result back, the overview reloads, as the wait further down relies on.
        forResult(overview, AuthPersonalActivity.class, new Acts<AuthPersonalActivity>() {
            public void on(AuthPersonalActivity auth) throws Exception {
                later(300);
                assertEquals(1, currentPage(auth, R.id.auth_viewpager));
                View form = page(auth, CompanyAuthFragment.class);
                type(form, R.id.company_name, "雾港影视文化有限公司");
                type(form, R.id.company_short_name, "雾港影视");
                type(form, R.id.company_degree, "编剧");
                form.findViewById(R.id.btn_saved).performClick();
                // The company form is refused without a photo, so the photo is chosen next and the
                // same button is pressed again.
                assertEquals("请上传认证所需照片！", lastToast());

                pickPhoto(auth, form.findViewById(R.id.img_company_prove), GREEN);
                clickForToast(form.findViewById(R.id.btn_saved), "提交成功！");
                // Sending the company step moves the pager to the works step at index 2.
                assertEquals("the works step follows", 2, currentPage(auth, R.id.auth_viewpager));
                tap(auth, R.id.back_icon);
            }
        });
        // The status text changes only after the reload that follows the returned result, so it is
        // waited on rather than read at once.
        waitFor("the overview reloaded", new Callable<Boolean>() {
            public Boolean call() {
                return "审核中".equals(text(overview, R.id.tv_auth_industry_status));
            }
        });

        tap(overview, R.id.auth_industry);
        AuthPersonalActivity again = next(overview, AuthPersonalActivity.class);
        later(300);
        View sent = page(again, CompanyAuthFragment.class);
        assertEquals("雾港影视文化有限公司", text(sent, R.id.company_name));
        assertEquals("雾港影视", text(sent, R.id.company_short_name));
        assertEquals("编剧", text(sent, R.id.company_degree));
        assertEquals("审核中", text(sent, R.id.btn_saved));
    }

    /** On the add-work screen: the tab, then the work's fields, roles and date; the screen returns it. */
    static void addWork(AuthPersonalActivity auth, final int tab, final String name, final String press,
                        final String revenue, final int... roles) throws Exception {
        // This mirrors the agency version, with a press field and a role picker added. Empty roles
        // skip the picker, and a null press or revenue skips that field.
        page(auth, WorksAuthFragment.class).findViewById(R.id.add_works_btn).performClick();
        forResult(auth, AuthAddHistoryWorksActivity.class, new Acts<AuthAddHistoryWorksActivity>() {
            public void on(final AuthAddHistoryWorksActivity add) throws Exception {
                tap(add, tab);
                // ck_wenxue gives the novel form, ck_movie the movie form, and any other tab id
                // the drama form.
                View form = page(add, tab == R.id.ck_wenxue ? AddWorksNovelFragment.class
                        : tab == R.id.ck_movie ? AddWorksMovieFragment.class : AddWorksDramaFragment.class);
                type(form, R.id.ys_work_name, name);
                if (press != null) {
                    type(form, R.id.ys_press, press);
                }
                if (revenue != null) {
                    type(form, R.id.ys_revenue, revenue);
                }
                if (roles.length > 0) {
                    form.findViewById(R.id.rl_role_input).performClick();
                    // The role picker is started for a result from the add-work screen itself. Its
                    // result is handed back to that screen before the date is picked and the form
                    // is saved.
                    forResult(add, RoleInputActivity.class, new Acts<RoleInputActivity>() {
                        public void on(RoleInputActivity picker) {
                            // Each role id is tapped once, and then the picker's own save button
                            // is pressed.
                            for (int role : roles) {
                                tap(picker, role);
                            }
                            tap(picker, R.id.btn_saved);
                        }
                    });
                }
                if (tab == R.id.ck_movie) {
                    // Month 4 counts from zero, so it reads back as 05 in the row's date.
                    pickDate(form.findViewById(R.id.time_picker), 2019, 4, 1);
                }
                form.findViewById(R.id.btn_saved).performClick();
            }
        });
    }

    @Test
    public void c3_novelMovieAndDramaWorksAreSentAndMoviesStayMovies() throws Exception {
        MainActivity main = startApp();
        logIn(main, "13800000004");
        waitForTags(main);
        final MyPersonalAuthActivity overview = openOverview(main, R.id.tv_authentication_work, MyPersonalAuthActivity.class);
        assertEquals("未认证", text(overview, R.id.tv_auth_works_status));

        tap(overview, R.id.auth_works);
        forResult(overview, AuthPersonalActivity.class, new Acts<AuthPersonalActivity>() {
            public void on(AuthPersonalActivity auth) throws Exception {
                later(300);
                assertEquals(2, currentPage(auth, R.id.auth_viewpager));
                // A novel with a press and no revenue, passing no roles, so the picker is not
                // opened.
                addWork(auth, R.id.ck_wenxue, "长夜行", "示例出版社", null);
                // the movie form's own check: a movie needs the user's roles
                page(auth, WorksAuthFragment.class).findViewById(R.id.add_works_btn).performClick();
                forResult(auth, AuthAddHistoryWorksActivity.class, new Acts<AuthAddHistoryWorksActivity>() {
                    public void on(AuthAddHistoryWorksActivity add) {
                        tap(add, R.id.ck_movie);
                        View form = page(add, AddWorksMovieFragment.class);
                        type(form, R.id.ys_work_name, "雪国列车");
                        form.findViewById(R.id.btn_saved).performClick();
                        // The movie form is refused without roles.
                        assertEquals("请选择您的角色！", lastToast());
                        // Backing out returns no work, so the list still holds only the novel when
                        // the next add starts.
                        tap(add, R.id.back_icon);
                    }
                });
                // Both roles are chosen, and the row shows them joined by a comma and a space.
                addWork(auth, R.id.ck_movie, "雪国列车", null, "120000000", R.id.ck_daoyan, R.id.ck_zhipianren);
                addWork(auth, R.id.ck_xiju, "茶馆新编", null, null, R.id.ck_yanyuan);

                ListView list = (ListView) page(auth, WorksAuthFragment.class).findViewById(R.id.histroy_works_added);
                assertEquals(3, list.getAdapter().getCount());
                assertEquals("文学作品", cell(list, 0, R.id.type));
                assertEquals("示例出版社", cell(list, 0, R.id.works_press));
                assertEquals("影视作品", cell(list, 1, R.id.type));
                assertEquals("导演, 制片人", cell(list, 1, R.id.works_role));
                assertEquals("2019-05-01", cell(list, 1, R.id.works_date));
                assertEquals("戏剧作品", cell(list, 2, R.id.type));
                clickForToast(page(auth, WorksAuthFragment.class).findViewById(R.id.btn_saved), "提交成功！");
                // Sending the works step finishes the steps screen, and forResult then returns its
                // result to the overview.
                assertTrue(auth.isFinishing());
            }
        });
        // As in c2, the overview's state changes only after it reloads on the returned result.
        waitFor("the overview reloaded", new Callable<Boolean>() {
            public Boolean call() {
                return "审核中".equals(text(overview, R.id.tv_auth_works_status));
            }
        });

        tap(overview, R.id.auth_works);
        AuthPersonalActivity again = next(overview, AuthPersonalActivity.class);
        later(300);
        ListView sent = (ListView) page(again, WorksAuthFragment.class).findViewById(R.id.histroy_works_added);
        assertEquals(3, sent.getAdapter().getCount());
        assertEquals("长夜行", cell(sent, 0, R.id.works_name));
        assertEquals("影视作品", cell(sent, 1, R.id.type));
        assertEquals("雪国列车", cell(sent, 1, R.id.works_name));
        // The reopened row shows the revenue exactly as typed, with no unit conversion.
        assertEquals("120000000", cell(sent, 1, R.id.works_box_office));
        assertEquals("2019-05-01", cell(sent, 1, R.id.works_date));
        assertEquals("戏剧作品", cell(sent, 2, R.id.type));
        assertEquals("演员", cell(sent, 2, R.id.works_role));
        assertEquals("审核中", text(page(again, WorksAuthFragment.class), R.id.btn_saved));
    }

    @Test
    public void c4_overviewShowsEachPartsStateAndData() throws Exception {
        // The company part's review and its reason are set before the app starts. The overview
        // then shows that part as rejected, and the company page shows the reason.
        sBackend.review("author-linwan", "business", 2, "名片模糊，请重新上传");
        MainActivity main = startApp();
        logIn(main, "13800000001");
        waitForTags(main);
        MyPersonalAuthActivity overview = openOverview(main, R.id.tv_authentication_name, MyPersonalAuthActivity.class);
        assertEquals("已认证", text(overview, R.id.tv_auth_identity_status));
        assertEquals("被驳回", text(overview, R.id.tv_auth_industry_status));
        assertEquals("已认证", text(overview, R.id.tv_auth_works_status));
        // The rejected part's status label takes the auth_state_color resource.
        assertEquals(overview.getResources().getColor(R.color.auth_state_color),
                ((TextView) overview.findViewById(R.id.tv_auth_industry_status)).getCurrentTextColor());

        tap(overview, R.id.auth_identity);
        AuthPersonalActivity identity = next(overview, AuthPersonalActivity.class);
        later(300);
        View person = page(identity, PersonalAuthFragment.class);
        assertEquals("林晓晚", text(person, R.id.nick_name));
        assertEquals("林晚", text(person, R.id.id_name));
        assertEquals("已认证", text(person, R.id.btn_saved));
        // A verified identity keeps its button disabled, so it cannot be sent again as it stands.
        assertFalse(person.findViewById(R.id.btn_saved).isEnabled());
        // a verified identity: changing the intro first asks to go through review again
        person.findViewById(R.id.desc).findViewById(R.id.tv_disable_mask).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("修改后需要重新提交审核，确定要修改吗？"));
        tap(identity, R.id.back_icon);

        tap(overview, R.id.auth_industry);
        AuthPersonalActivity company = next(overview, AuthPersonalActivity.class);
        later(300);
        View business = page(company, CompanyAuthFragment.class);
        // The rejection reason is shown after a fixed prefix and a line break, above the loaded
        // company data.
        assertEquals("驳回原因:\n名片模糊，请重新上传", text(business, R.id.auth_introduction));
        assertEquals("晚风文化工作室", text(business, R.id.company_name));
        assertEquals("作家", text(business, R.id.company_degree));
        assertEquals("被驳回", text(business, R.id.btn_saved));

        tap(overview, R.id.auth_works);
        AuthPersonalActivity works = next(overview, AuthPersonalActivity.class);
        later(300);
        ListView list = (ListView) page(works, WorksAuthFragment.class).findViewById(R.id.histroy_works_added);
        assertEquals("长安雪落", cell(list, 0, R.id.works_name));
        assertEquals("影视作品", cell(list, 1, R.id.type));
        assertEquals("夏日终章", cell(list, 1, R.id.works_name));
    }

    /** The steps as the subscribe button opens them for an unverified user: with no extras. */
    static AuthPersonalActivity bareSteps() {
        // An intent with no extras carries no loaded data and no page choice for the screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthPersonalActivity.class);
        return Robolectric.buildActivity(AuthPersonalActivity.class, intent).setup().get();
    }

    @Test
    public void c9_stepsOpenedWithoutExtrasShowTheIdentityStep() {
        startApp();
        AuthPersonalActivity auth = bareSteps();
        later(300);
        // With no extras, the pager stays on the identity step at index 0.
        assertEquals(0, currentPage(auth, R.id.auth_viewpager));
    }

    @Test
    public void c10_workEmailTakesAnEmailKeyboard() {
        startApp();
        View email = page(bareSteps(), PersonalAuthFragment.class).findViewById(R.id.email);
        int type = ((TextView) email.findViewById(R.id.et_edit_area)).getInputType();
        // The masks split the input type into its class and variation bits, ignoring any flag
        // bits. TYPE_CLASS_TEXT (0x1) OR TYPE_TEXT_VARIATION_EMAIL_ADDRESS (0x20) gives 0x21, and
        // masking with 0xF and 0xFF0 recovers 0x1 and 0x20.
        assertEquals(InputType.TYPE_CLASS_TEXT, type & InputType.TYPE_MASK_CLASS);
        assertEquals(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, type & InputType.TYPE_MASK_VARIATION);
    }

    @Test
    public void c11_overviewWithTheServerDownDropsItsSpinner() {
        MainActivity main = startApp();
        logIn(main, "13800000002");
        waitForTags(main);
        // The port is kept so the restarted backend listens where the app already sends its
        // requests.
        int port = sBackend.port();
        // The server is stopped before the overview opens, so the overview's first load fails.
        sBackend.stop();
        try {
            // openOverview waits only for the loading view to be gone, so it returns once the
            // failed load has dropped the spinner.
            MyPersonalAuthActivity overview = openOverview(main, R.id.tv_authentication_industry, MyPersonalAuthActivity.class);
            // other screens still alive in this JVM may toast their own failed requests after it
            assertTrue(ShadowToast.showedToast("网络连接失败，请检查网络设置"));
            // nothing loaded: the rows open no empty step
            tap(overview, R.id.auth_identity);
            // With nothing loaded, tapping the identity row starts no activity.
            assertNull(shadowOf(overview).getNextStartedActivity());
        } finally {
            // The restart sits in finally and replaces the static sBackend, so later tests get a
            // running backend even if an assertion above fails.
            sBackend = Backend.start(port);
        }
    }
}
