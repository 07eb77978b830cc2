/*
 * Exercises QuestionBankCourseActivity for course 101 of exam 11: its header stats, the grid of
 * module tiles, the unit list, the practice each entry starts, and how a handed-in answer changes
 * the cumulative count. Every test logs in user 1001 and selects exam 11 first. Pages are built
 * with Bank.coursePage and polled with TestServer.waitFor, because their data arrives from the
 * stub server.
 */
package com.wellera.question;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.QuestionBankCourseActivity;
import com.wellera.activities.WrongTopicsAndCollectionActivity;
import com.wellera.support.Login;
import com.wellera.support.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** C11: the question-bank course page: stats, modules, units and the practice entry. */
@RunWith(RobolectricTestRunner.class)
public class QuestionBankCourseTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        Login.as(server, context, "1001");
        Bank.selectExam(server, "11");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsModulesAndUnitsAndOpensThePractice() throws Exception {
        QuestionBankCourseActivity page = Bank.coursePage();
        ListView units = page.findViewById(R.id.special_practice_rv);
        RecyclerView modules = page.findViewById(R.id.quesbank_module_rv);
        // The units and the module tiles load separately, so the wait covers both before anything
        // is read.
        TestServer.waitFor(() -> units.getAdapter().getCount() == 3 && modules.getAdapter() != null);
        assertEquals("实务", ((TextView) page.findViewById(R.id.sub_shortname)).getText().toString());
        // The cumulative answer count starts at "1", from the answer already in the server's data.
        assertEquals("1", ((TextView) page.findViewById(R.id.cumulative_answer_tv)).getText().toString());
        TextView firstUnit = units.getAdapter().getView(0, null, units).findViewById(R.id.chapter_name_tv);
        assertEquals("第一章 会计概述", firstUnit.getText().toString());

        // the first module (错题回顾, module 7) opens the wrong questions through CourseNavigator
        RecyclerView grid = modules.getChildAt(0).findViewById(R.id.intelligent_quesbank_page_rv);
        assertEquals(8, grid.getAdapter().getItemCount()); // the first page of nine
        // Tile 0 starts the wrong-questions screen at once, so no wait is needed.
        grid.getChildAt(0).findViewById(R.id.mycourse_icon_rl).performClick();
        assertEquals(WrongTopicsAndCollectionActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // 针对性练习 (module 30): CourseNavigator hands over to the practice launcher, a paper of the wrong questions
        grid.getChildAt(4).findViewById(R.id.mycourse_icon_rl).performClick();
        // Tile 4 has to fetch a paper first, so its start is polled for.
        TestServer.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals("30", shadowOf(page).getNextStartedActivity().getStringExtra("learnType"));
        // The paper it stores in App begins with q6.
        assertEquals("q6", App.getInstance().currentTestPaper.getQuestionList().get(0).getQid());

        // a unit opens its paper in the practice screen
        units.getAdapter().getView(0, null, units).findViewById(R.id.special_practice_cl).performClick();
        TestServer.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent practice = shadowOf(page).getNextStartedActivity();
        assertEquals(QuestionAct.class.getName(), practice.getComponent().getClassName());
        assertEquals("31", practice.getStringExtra("learnType"));
        assertEquals("1011", practice.getStringExtra("unitid"));
        // The five questions of 1011 are stored in App.currentTestPaper by the time the practice
        // starts.
        assertEquals(5, App.getInstance().currentTestPaper.getQuestionList().size());

        // a course of another exam takes its title from that exam's course list
        QuestionBankCourseActivity other = Robolectric.buildActivity(QuestionBankCourseActivity.class, new Intent(context,
                QuestionBankCourseActivity.class).putExtra("categoryId", "13").putExtra("courseId", "302")).setup().get();
        // The title of course 302 is set only after exam 13's course list loads, so it is polled
        // for instead of read directly.
        TestServer.waitFor(() -> "教育知识".equals(((TextView) other.findViewById(R.id.sub_shortname)).getText().toString()));
    }

    @Test
    public void aHandedInAnswerCountsOnce() throws Exception {
        QuestionBankCourseActivity page = Bank.coursePage();
        ListView units = page.findViewById(R.id.special_practice_rv);
        TestServer.waitFor(() -> units.getAdapter().getCount() == 3);
        // Row 1 is the unit whose paper holds only q6.
        units.getAdapter().getView(1, null, units).findViewById(R.id.special_practice_cl).performClick(); // 第二章: q6 alone
        QuestionAct act = Robolectric.buildActivity(QuestionAct.class, TestServer.started(page)).setup().get();
        Fragment choice = Bank.engine(act, 0);
        Bank.tapOption(choice, 0);
        Bank.tapOption(choice, 2);
        // q6 is the paper's only question, so the confirm both sends the answer and hands the
        // paper in.
        choice.getView().findViewById(R.id.btn_confirm_answer).performClick(); // sent, then handed in with the paper
        // The intent it returns is not used; the test only goes on once the act has started its
        // next screen.
        TestServer.started(act);
        // A new course page loads the stats again, so the count reflects the hand-in.
        TextView count = Bank.coursePage().findViewById(R.id.cumulative_answer_tv);
        TestServer.waitFor(() -> count.length() > 0);
        // 1 seeded answer + 1 new = 2, so handing in the paper does not add the sent answer a
        // second time.
        assertEquals("2", count.getText().toString()); // the earlier answer and this one
    }
}
