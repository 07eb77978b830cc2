/*
 * Robolectric tests of the study-record screens, each run against a fresh StubServer with user
 * 1001 logged in and exam 11 chosen. Each test builds the activities directly with intents like
 * those the app sends, then waits with TestServer.waitFor until the server's replies have filled
 * the views. It asserts on the rendered texts, the next started intent, and the paper held in
 * App.getInstance().currentTestPaper. Papers answered or handed in early in a test are what the
 * later history and ranking screens list, so the steps inside a test must keep their order.
 */
package com.wellera.question;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.BaseActivity;
import com.wellera.activities.DetailsOfTheReportActivity;
import com.wellera.activities.DoExerciseActivity;
import com.wellera.activities.ExaminationPointExercisesActivity;
import com.wellera.activities.QuestionBankStudyHistoryActivity;
import com.wellera.activities.RankingListActivity;
import com.wellera.activities.SelectUnitActivity;
import com.wellera.activities.WrongTopicsAndCollectionActivity;
import com.wellera.support.Login;
import com.wellera.support.TestServer;
import com.wellera.utils.CourseNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** C13: practice records, wrong questions and collections, practice modules, ranking and the learning report. */
@RunWith(RobolectricTestRunner.class)
public class StudyRecordsTest {

    /**
     * The Robolectric application, used for building intents and for the login prefs and account.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Must come before Login.as, which opens a session on this server; start also points
        // App.baseUrl at it and stops the previous test's request queue.
        server = TestServer.start();
        Login.as(server, context, "1001");
        // Category 11 matches the categoryId extras the screens below are given.
        Bank.selectExam(server, "11");
    }

    @After
    public void tearDown() {
        // Each test gets its own server, so records made in one test do not reach the next.
        server.stop();
    }

    /**
     * Throws ClassCastException if the id is not a TextView and NullPointerException if the row
     * lacks it.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The history list carries header views, so its adapter is a HeaderViewListAdapter. Counting
     * the wrapped adapter counts only records, while list positions still count the headers; this
     * is why the first record is clicked at position 1.
     */
    private static ListAdapter records(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void historyResumesAnUnfinishedPaperAndReportsAHandedInOne() throws Exception {
        // one paper left with an answer ("退出" keeps the progress), one handed in
        QuestionAct left = Robolectric.buildActivity(QuestionAct.class, Bank.practice("1011")).setup().get();
        // This answer is what the resumed paper must carry back further down.
        Bank.tapOption(Bank.engine(left, 0), 1);
        left.onBackPressed();
        assertEquals("是否交卷？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_confirm_message));
        // The negative button leaves without handing in, so paper 1011 stays unfinished with its
        // answer.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_negative).performClick();
        TestServer.waitFor(left::isFinishing);
        QuestionAct handedIn = Robolectric.buildActivity(QuestionAct.class, Bank.practice("1012")).setup().get();
        // Handing in directly finishes the screen and starts the report, unlike the back press
        // above.
        handedIn.findViewById(R.id.tv_hand_in).performClick();
        TestServer.waitFor(handedIn::isFinishing);
        assertEquals(ReportActNew.class.getName(), shadowOf(handedIn).getNextStartedActivity().getComponent().getClassName());

        // as the class tab's question count opens it: the unfinished tab first
        QuestionBankStudyHistoryActivity history = Robolectric.buildActivity(QuestionBankStudyHistoryActivity.class,
                new Intent(context, QuestionBankStudyHistoryActivity.class).putExtra("courseId", "101")
                        .putExtra("categoryId", "11")).setup().get();
        ListView list = history.findViewById(R.id.list);
        // Only 1011 is unfinished, so exactly one record is expected on the first tab.
        TestServer.waitFor(() -> records(list).getCount() == 1);
        View row = records(list).getView(0, null, list);
        assertEquals("第一章 会计概述", text(row, R.id.history_module_tv));
        assertEquals("继续练习", text(row, R.id.history_action_tv));
        list.performItemClick(row, 1, 0);
        // Confirms continuing the paper; the question screen starts only after the server's reply,
        // hence the wait.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_positive).performClick();
        TestServer.waitFor(() -> shadowOf(history).peekNextStartedActivity() != null);
        assertEquals(QuestionAct.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
        // The resumed paper is loaded into App's shared currentTestPaper, and its first question
        // keeps the saved answer.
        assertEquals("1002", App.getInstance().currentTestPaper.getQuestionList().get(0).getUseranswer());

        history.findViewById(R.id.id_ywc).performClick();
        // Waiting on the count alone would pass at once, because the unfinished tab also showed
        // one row. The action text tells that the finished tab's row has arrived.
        TestServer.waitFor(() -> records(list).getCount() == 1 && "查看报告".equals(text(records(list).getView(0, null, list), R.id.history_action_tv)));
        // The history screen uses only the position, so no row view is needed.
        list.performItemClick(null, 1, 0);
        Intent report = shadowOf(history).getNextStartedActivity();
        assertEquals(ReportActNew.class.getName(), report.getComponent().getClassName());
        // The report is opened for the handed-in paper 1012, passed as unitid.
        assertEquals("1012", report.getStringExtra("unitid"));
    }

    @Test
    public void wrongQuestionsAndCollectionsByCourse() throws Exception {
        BaseActivity host = Robolectric.buildActivity(ExaminationPointExercisesActivity.class).setup().get();
        new CourseNavigator(12, "收藏练习", host).openTarget(); // module 12 opens the collections
        // The page is built from the intent the navigator started, so its extras are exactly those
        // the app sets.
        WrongTopicsAndCollectionActivity page = Robolectric.buildActivity(WrongTopicsAndCollectionActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ListView collections = page.findViewById(R.id.collection_lv);
        // The adapter is set only once the collections reply arrives.
        TestServer.waitFor(() -> collections.getAdapter() != null);
        assertEquals("初级会计职称", text(page.getWindow().getDecorView(), R.id.collection_title_tv));
        assertEquals("收藏1题", text(collections.getAdapter().getView(0, null, collections), R.id.course_count_tv));

        page.findViewById(R.id.wrong_tab_tv).performClick();
        // The wrong-question list may not exist until its tab is shown, so the wait checks both
        // the view and its adapter.
        TestServer.waitFor(() -> page.findViewById(R.id.wrong_topics_lv) != null
                && ((ListView) page.findViewById(R.id.wrong_topics_lv)).getAdapter() != null);
        ListView wrong = page.findViewById(R.id.wrong_topics_lv);
        View course = wrong.getAdapter().getView(0, null, wrong);
        assertEquals("初级会计实务", text(course, R.id.course_title_tv));
        assertEquals("错题1道", text(course, R.id.course_count_tv));
    }

    @Test
    public void practiceModulesOfACourse() throws Exception {
        DoExerciseActivity page = Robolectric.buildActivity(DoExerciseActivity.class,
                new Intent(context, DoExerciseActivity.class).putExtra("courseId", "101").putExtra("categoryId", "11")
                        .putExtra("courseName", "初级会计实务")).setup().get();
        ListView modules = page.findViewById(R.id.listview);
        // Both the module list and the question count must be filled before anything is asserted.
        TestServer.waitFor(() -> modules.getAdapter().getCount() == 9
                && text(page.getWindow().getDecorView(), R.id.questionNum_tv).length() > 0);
        assertEquals("1", text(page.getWindow().getDecorView(), R.id.questionNum_tv));
        assertEquals("0%", text(page.getWindow().getDecorView(), R.id.CorrectRate_tv));
        modules.performItemClick(null, 1, 1); // 收藏练习
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(WrongTopicsAndCollectionActivity.class.getName(), next.getComponent().getClassName());
        // The default true makes this fail if the extra is missing, not only if it is true.
        assertEquals(false, next.getBooleanExtra("isWrong", true));
        modules.performItemClick(null, 6, 6); // 考前押题, module 293, which 1001 holds for the current course
        // This module starts its screen only after a server check, so TestServer.started waits,
        // unlike the collections tap above.
        assertEquals(SelectUnitActivity.class.getName(), TestServer.started(page).getComponent().getClassName());
    }

    @Test
    public void rankingShowsTheUserOnceTheyPractisedToday() throws Exception {
        Intent intent = new Intent(context, RankingListActivity.class).putExtra("categoryId", "11").putExtra("courseId", "101");
        RankingListActivity before = Robolectric.buildActivity(RankingListActivity.class, intent).setup().get();
        ListView list = before.findViewById(R.id.id_list);
        // Before any practice today, the ranking holds two entries.
        TestServer.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, before.findViewById(R.id.id_ll_three).getVisibility());
        assertEquals("考友000001", text(before.getWindow().getDecorView(), R.id.id_name_one));

        QuestionAct act = Robolectric.buildActivity(QuestionAct.class, Bank.practice("1011")).setup().get();
        Bank.tapOption(Bank.engine(act, 0), 1);
        // The pager moves to the next question once the answer is taken, which signals the
        // practice was recorded.
        TestServer.waitFor(() -> act.questionPager.getCurrentItem() == 1);
        RankingListActivity after = Robolectric.buildActivity(RankingListActivity.class, intent).setup().get();
        ListView ranked = after.findViewById(R.id.id_list);
        // The user's practice adds a third entry.
        TestServer.waitFor(() -> ranked.getAdapter().getCount() == 3);
        assertEquals("考友000001", text(after.getWindow().getDecorView(), R.id.id_name));
        assertEquals("1", text(after.getWindow().getDecorView(), R.id.id_tv_number));
        assertEquals(View.VISIBLE, after.findViewById(R.id.id_rank_image).getVisibility()); // third of 12, 3 and 1
    }

    @Test
    public void learningReportOpensTheUnitPractice() throws Exception {
        DetailsOfTheReportActivity page = Robolectric.buildActivity(DetailsOfTheReportActivity.class,
                new Intent(context, DetailsOfTheReportActivity.class).putExtra("courseId", "101")
                        .putExtra("coursetitle", "初级会计实务")).setup().get();
        TestServer.waitFor(() -> page.findViewById(R.id.class_list_elv) != null);
        // All four points are unmastered, so the weak-point tab below has nothing to show.
        assertEquals("100%", text(page.getWindow().getDecorView(), R.id.unmaster_tv));
        assertEquals("未掌握(4)", text(page.getWindow().getDecorView(), R.id.not_mastered_tv));
        page.findViewById(R.id.weak_ll).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_content_tv).getVisibility());

        page.findViewById(R.id.not_mastered_ll).performClick();
        ExpandableListView units = page.findViewById(R.id.class_list_elv);
        // A null convertView makes the adapter inflate a new group row, whose practice button is
        // tapped directly.
        units.getExpandableListAdapter().getGroupView(0, false, null, units)
                .findViewById(R.id.report_unit_practice_tv).performClick();
        TestServer.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent practice = shadowOf(page).getNextStartedActivity();
        assertEquals(QuestionAct.class.getName(), practice.getComponent().getClassName());
        assertEquals("智能刷题", practice.getStringExtra("typetitle"));
        // The unit practice loads five questions into the shared paper before QuestionAct starts.
        assertEquals(5, App.getInstance().currentTestPaper.getQuestionList().size());
    }
}
