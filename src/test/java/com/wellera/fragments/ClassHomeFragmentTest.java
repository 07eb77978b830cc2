/*
 * Tests the class tab of the main screen under Robolectric against a stub server. The user is 1001
 * unless a test logs in as 1002. openClassTab reaches the fragment through ClassTab and keeps its
 * MainActivity, so next can flush the main looper and read the activity the tab started. field
 * reads private fragment fields by reflection, so a test can wait until a reply has been applied
 * before tapping. setState appends a course-power record for course 101, and the state tests check
 * the dialog and target screen for each state. tearDown cancels every queued request before
 * stopping the server.
 */
package com.wellera.fragments;

import static com.wellera.support.TestServer.shownWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CourseChooseAdapter;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wellera.App;
import com.wellera.R;
import com.wellera.WxConfig;
import com.wellera.activities.AcademicAnalysisActivity;
import com.wellera.activities.FreeListeningActivity;
import com.wellera.activities.LiveOrVideoCountActivity;
import com.wellera.activities.MainActivity;
import com.wellera.activities.MyOrderActivity;
import com.wellera.activities.MyVIPCourseActivity;
import com.wellera.activities.QuestionBankCourseActivity;
import com.wellera.activities.SelectExaminActivity;
import com.wellera.activities.SignAnAgreementActivity;
import com.wellera.activities.SignInActivity;
import com.wellera.activities.SubmitRestudyInfoActivity;
import com.wellera.activities.VIPCoursesActivity;
import com.wellera.activities.VideoLearningActivity;
import com.wellera.bean.HomeSelectCourse;
import com.wellera.question.QuestionAct;
import com.wellera.support.ClassTab;
import com.wellera.support.Login;
import com.wellera.support.TestServer;
import com.wellera.support.Wechat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;

import stubserver.StubServer;

/** The class tab (MainActivity tab type 5): the user's courses, class page data, study-centre routes, course state dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ClassHomeFragmentTest {

    /**
     * The application context, used to open the tab and to log in.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Set by openClassTab; next reads started activities from it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        Login.as(server, context, "1001");
    }

    @After
    public void tearDown() {
        App.requestQueue.cancelAll(request -> true);
        server.stop();
    }

    private ClassHomeFragment openClassTab() throws Exception {
        // ClassTab returns both the main activity and the class fragment inside it.
        ClassTab classTab = ClassTab.open(context);
        main = classTab.main;
        return classTab.tab;
    }

    /** A private field of the tab (what a reply left there). */
    private static Object field(ClassHomeFragment tab, String name) {
        try {
            // getDeclaredField looks only at ClassHomeFragment itself, and setAccessible is needed
            // because the fields are private.
            Field f = ClassHomeFragment.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(tab);
        } catch (ReflectiveOperationException e) {
            // A missing field becomes an AssertionError, so the test fails instead of throwing a
            // checked exception.
            throw new AssertionError(e);
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private Intent next() {
        // Flushes posted work so an activity started from a click is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    private void setState(String state) {
        // The record for user 1001 and course 101 carries the given state; id, CXMark and CXState
        // are left empty.
        JsonObject power = new JsonObject();
        power.addProperty("uid", "1001");
        power.addProperty("courseId", "101");
        power.addProperty("state", state);
        power.addProperty("id", "");
        power.addProperty("CXMark", "");
        power.addProperty("CXState", "");
        server.data.getAsJsonArray("coursePowers").add(power);
    }

    @Test
    public void showsTheUsersCoursesAndTheirClassPage() throws Exception {
        View page = openClassTab().getView();
        TabLayout tabs = page.findViewById(R.id.home_tablayout);
        TestServer.waitFor(() -> tabs.getTabCount() > 0); // the courses are in
        assertEquals(1, tabs.getTabCount()); // only the bought course
        assertEquals("实务", tabs.getTabAt(0).getText().toString());
        // The day count runs from today, so the expected text holds whichever day the test runs.
        long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse("2027-05-15"));
        assertEquals("距离考试还有" + days + "天", text(page, R.id.remaining_number_days));
        assertEquals("153道题", text(page, R.id.class_brush_num)); // 152 in the study logs, one answer given in practice
        // Times are shown as hours, minutes and seconds.
        assertEquals("1时40分0秒", text(page, R.id.class_live_time));
        assertEquals("7时30分0秒", text(page, R.id.class_tv_time));
        // A course with lives shows eight study-centre tiles.
        assertEquals(8, ((RecyclerView) page.findViewById(R.id.study_center_rv)).getChildCount());
    }

    @Test
    public void aCourseWithoutLivesHidesTheRecentLivesAndTheLiveTile() throws Exception {
        // isShowLive 0 hides the recent-lives block and removes one tile, so the count drops from
        // 8 to 7.
        server.find("classPages", "courseId", "101").addProperty("isShowLive", 0);
        View page = openClassTab().getView();
        assertEquals(View.GONE, page.findViewById(R.id.recently_live_ll).getVisibility());
        assertEquals(7, ((RecyclerView) page.findViewById(R.id.study_center_rv)).getChildCount());
    }

    @Test
    public void studyCentreTilesOpenTheirScreens() throws Exception {
        ClassTab tab = ClassTab.open(context);
        // tile taps the tile with that label and returns the activity it started.
        Intent video = tab.tile("视频课程");
        assertEquals(VideoLearningActivity.class.getName(), video.getComponent().getClassName());
        // The video screen gets the category and the course object in one bundle.
        assertEquals("11", video.getBundleExtra("myCourseBundle").getString("categoryId"));
        assertEquals("101", ((HomeSelectCourse.CourseListBean) video.getBundleExtra("myCourseBundle").getSerializable("course")).getId());
        Intent free = tab.tile("免费试听");
        assertEquals(FreeListeningActivity.class.getName(), free.getComponent().getClassName());
        assertEquals("101", free.getStringExtra("courseId"));
        assertEquals(AcademicAnalysisActivity.class.getName(), tab.tile("学情分析").getComponent().getClassName());
        // The Q&A tile passes showtag 8.
        assertEquals(8, tab.tile("有问必答").getIntExtra("showtag", 0));
    }

    @Test
    public void theExamNameSwitchesTheExam() throws Exception {
        openClassTab().getView().findViewById(R.id.bkkt_switch_exam_tv).performClick();
        Intent switchExam = next();
        assertEquals(SelectExaminActivity.class.getName(), switchExam.getComponent().getClassName());
        // showtag 5 matches the class tab's type, so the exam screen knows where to return.
        assertEquals(5, switchExam.getIntExtra("showtag", 0));

        // 中级会计职称: main opens again on the class tab, with that exam's page
        SelectExaminActivity select = Robolectric.buildActivity(SelectExaminActivity.class, switchExam).setup().get();
        ListView exams = select.findViewById(R.id.examin_lv);
        // The exam list is filled by a reply; two rows are expected.
        TestServer.waitFor(() -> exams.getAdapter() != null && exams.getChildCount() == 2);
        ((ViewGroup) exams.getChildAt(0).findViewById(R.id.category_exam_ll)).getChildAt(1).performClick();
        TestServer.waitFor(select::isFinishing);
        // The main screen is rebuilt from the intent the exam screen started, as the app does
        // after a switch.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
        TestServer.waitFor(() -> again.getSupportFragmentManager().findFragmentById(R.id.main_content_fl) instanceof ClassHomeFragment);
        View page = again.getSupportFragmentManager().findFragmentById(R.id.main_content_fl).getView();
        RecyclerView grid = page.findViewById(R.id.study_center_rv);
        // Waits until every tile the adapter holds is laid out before counting.
        TestServer.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getItemCount());
        assertEquals("中级会计", text(page, R.id.bkkt_switch_exam_tv));
        assertEquals(4, grid.getChildCount()); // the four tiles every page has
    }

    @Test
    public void dailyCheckInOpensTheMiniProgramsSignPage() throws Exception {
        // Records the mini-program launches so they can be read back below.
        Wechat.install(server);
        Intent checkIn = ClassTab.open(context).tile("打卡签到");
        assertEquals(SignInActivity.class.getName(), checkIn.getComponent().getClassName());
        SignInActivity sign = Robolectric.buildActivity(SignInActivity.class, checkIn).setup().get();
        // The sign-in screen finishes right after launching the mini program.
        assertTrue(sign.isFinishing());
        String[] launch = Wechat.miniPrograms.get(0); // appId, userName, path, type
        assertEquals(WxConfig.miniProgramId, launch[1]);
        // The launch path carries the course id 101 and category id 11.
        assertEquals("/group_sign/pages/signTotal/signTotal?courseId=101&categoryId=11", launch[2]);
        assertEquals("0", launch[3]);
    }

    @Test
    public void questionTilesOpenTheCourseBankAndTheDailyPaper() throws Exception {
        ClassTab tab = ClassTab.open(context);
        Intent bankIntent = tab.tile("题库练习");
        assertEquals(QuestionBankCourseActivity.class.getName(), bankIntent.getComponent().getClassName());
        QuestionBankCourseActivity bank = Robolectric.buildActivity(QuestionBankCourseActivity.class, bankIntent).setup().get();
        ListView units = bank.findViewById(R.id.special_practice_rv);
        // The chosen course's bank lists three units once its reply arrives.
        TestServer.waitFor(() -> units.getAdapter().getCount() == 3);
        assertEquals("实务", text(bank.getWindow().getDecorView(), R.id.sub_shortname));

        // 每日一练: the day's paper of the course's questions, in the practice screen
        Intent started = tab.tile("每日一练"); // the paper may already be in when the tap has been handled
        // The helper returns null when the start happens only after the reply, so the wait accepts
        // either.
        TestServer.waitFor(() -> started != null || shadowOf(tab.main).peekNextStartedActivity() != null);
        Intent daily = started != null ? started : shadowOf(tab.main).getNextStartedActivity();
        assertEquals("每日一练", daily.getStringExtra("typetitle"));
        QuestionAct practice = Robolectric.buildActivity(QuestionAct.class, daily).setup().get();
        assertEquals(8, practice.questionFragments.size()); // the six of the chapters and the two of the hot paper
    }

    @Test
    public void anExpiredCourseOpensTheRestudyApplication() throws Exception {
        Login.as(server, context, "1002"); // whose course 101 has expired (state 4)
        // With CXMark "1" on user 1002's record, the expired course offers the restudy
        // application.
        server.find("coursePowers", "uid", "1002").addProperty("CXMark", "1");
        ClassHomeFragment tab = openClassTab();
        ListView lives = tab.getView().findViewById(R.id.class_listview_live);
        TestServer.waitFor(() -> lives.getAdapter() != null && lives.getAdapter().getCount() > 0);
        // Position 0 is the first recent live; the null view is enough for the list's listener.
        lives.performItemClick(null, 0, 0); // a recent live of the course
        // Confirming the expiry dialog opens the restudy form.
        shownWith(R.id.dialog_confirm_message, "课程已过期").findViewById(R.id.dialog_confirm_positive).performClick();
        Intent restudy = next();
        assertEquals(SubmitRestudyInfoActivity.class.getName(), restudy.getComponent().getClassName());
        SubmitRestudyInfoActivity form = Robolectric.buildActivity(SubmitRestudyInfoActivity.class, restudy).setup().get();
        assertEquals("初级会计实务", text(form.getWindow().getDecorView(), R.id.restudy_course_tv));
        form.findViewById(R.id.restudy_submit_tv).performClick();
        TestServer.waitFor(form::isFinishing);
        assertEquals("重学申请已通过，快去学习吧", ShadowToast.getTextOfLatestToast());
        // The approved application sets the server's state for 1002 to 2.
        assertEquals("2", server.find("coursePowers", "uid", "1002").get("state").getAsString());
    }

    @Test
    public void eachCourseStateShowsItsDialog() throws Exception {
        // Each case gives a state, the dialog text it shows and the screen its button opens.
        String[][] cases = {
                {"0", "你还不能学习此课程哦~", VIPCoursesActivity.class.getName()},
                {"1", "您还未签署相关协议，请签署后再来学习~", SignAnAgreementActivity.class.getName()},
                {"5", "课程已冻结，解除冻结后方可继续学习~", MyVIPCourseActivity.class.getName()},
                {"13", "定金单学习时间已结束\n请支付尾款后继续学习", MyOrderActivity.class.getName()}};
        for (String[] c : cases) {
            // A fresh empty array each round, so only this round's record is found.
            server.data.add("coursePowers", new JsonArray());
            setState(c[0]);
            ClassHomeFragment tab = openClassTab();
            // Waits until the fragment has stored this round's state, so the tap below meets the
            // right state.
            TestServer.waitFor(() -> c[0].equals(field(tab, "state"))); // the course check has answered
            // Cleared so that shownWith cannot match a dialog from the previous round.
            ShadowDialog.reset();
            // The question-count tile is gated by the course state and shows its dialog.
            tab.getView().findViewById(R.id.number_of_questions).performClick();
            Dialog dialog = shownWith(R.id.content_tv, c[1]);
            dialog.findViewById(R.id.evaluate_evaluate).performClick();
            // The state is the failure message, so a failing round names its case.
            assertEquals(c[0], c[2], next().getComponent().getClassName());
        }
    }

    @Test
    public void expiredCourseAsksForAFastRelearn() throws Exception {
        Login.as(server, context, "1002"); // whose course 101 has expired (state 4)
        ClassHomeFragment tab = openClassTab();
        // Waits until the expired state 4 has been stored before tapping.
        TestServer.waitFor(() -> "4".equals(field(tab, "state")));
        // On an expired course, the live-time tile shows the expiry dialog instead of opening the
        // list.
        tab.getView().findViewById(R.id.live_times_ll).performClick();
        shownWith(R.id.content_tv, "课程已过期").findViewById(R.id.evaluate_evaluate).performClick();
        // Without CXMark, confirming asks for a fast relearn, which the server approves at once
        // and sets state 2.
        shownWith(R.id.dialog_confirm_message, "重学申请已通过");
        assertEquals("2", server.find("coursePowers", "uid", "1002").get("state").getAsString());
    }

    @Test
    public void liveTimeListsTheWatchedLivesOfTheChosenCourse() throws Exception {
        JsonArray watched = new JsonArray(); // as /live/savelastplayposition keeps them
        // One live (L101) and one video (9001) for course 101.
        for (String[] w : new String[][]{{"L101", "第一章 会计概述"}, {"9001", "1.1 会计概念与目标"}}) {
            JsonObject position = new JsonObject();
            position.addProperty("uid", "1001");
            position.addProperty("code", w[0]);
            position.addProperty("title", w[1]);
            position.addProperty("courseid", "101");
            // 3725 seconds watched.
            position.addProperty("lastposition", "3725");
            position.addProperty("addtime", "2026-01-05 19:30:00");
            watched.add(position);
        }
        server.data.add("livePositions", watched);
        openClassTab().getView().findViewById(R.id.live_times_ll).performClick();
        Intent countIntent = next();
        assertEquals(LiveOrVideoCountActivity.class.getName(), countIntent.getComponent().getClassName());
        LiveOrVideoCountActivity count = Robolectric.buildActivity(LiveOrVideoCountActivity.class, countIntent).setup().get();
        GridView courses = count.findViewById(R.id.course_gv);
        ListView lives = count.findViewById(R.id.watched_lv);
        // Two courses show, but only the live is listed; the video position is left out.
        TestServer.waitFor(() -> courses.getAdapter().getCount() == 2 && lives.getAdapter().getCount() == 1);
        View live = lives.getAdapter().getView(0, null, lives);
        assertEquals("第一章 会计概述", text(live, R.id.video_title));
        // 3725 s = 3600 + 2·60 + 5, shown as 1 hour, 2 minutes and 5 seconds.
        assertEquals("已观看1时2分5秒", text(live, R.id.alerady_watch_time));
        // The add time is shown without its seconds.
        assertEquals("2026-01-05 19:30", text(live, R.id.watch_date));

        courses.performItemClick(courses.getChildAt(1), 1, 0); // 经济法基础: nothing watched
        TestServer.waitFor(() -> lives.getAdapter().getCount() == 0);
        // The tapped course becomes the selected one, index 1.
        assertEquals(1, ((CourseChooseAdapter) courses.getAdapter()).getSelectedIndex());
    }

    @Test
    public void aMissingStateShowsTheAdvisorDialog() throws Exception {
        // An empty state is neither accepted nor known, so the tab shows the advisor dialog.
        setState("");
        openClassTab();
        shownWith(R.id.dialog_confirm_message, "异常情况，详情请咨询您的私人学习顾问");
    }

    @Test
    public void noBoughtCourseLeavesTheCourseTabsEmpty() throws Exception {
        // Removing memberCourses leaves user 1001 with no bought course.
        server.find("users", "uid", "1001").remove("memberCourses");
        ClassHomeFragment tab = ClassTab.show(context).tab;
        // The tab starts from the home courses, so the wait holds until the reply has emptied the
        // list.
        TestServer.waitFor(() -> ((List<?>) field(tab, "courseList")).isEmpty()); // seeded from the home courses until the reply
        assertEquals(0, ((TabLayout) tab.getView().findViewById(R.id.home_tablayout)).getTabCount());
    }
}
