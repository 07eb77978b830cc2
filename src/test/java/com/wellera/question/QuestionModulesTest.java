/*
 * Presses the tiles of course 101's question-bank page and follows the screens they start: the
 * unit lists, the high-frequency lists, the pre-exam units and the hot papers. The helpers tiles,
 * open and practiceOf wait on the stub server's replies and return the tile grid, the unit screen
 * and the practice intent of a row. Two tests rewrite user 1001's module list in the server's data
 * and then press the same tile again, to check that a module the user does not hold starts no
 * practice. Every test logs in user 1001 and selects exam 11 first.
 */
package com.wellera.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.ExaminationPointExercisesActivity;
import com.wellera.activities.HighFrequencyQuestionBankActivity;
import com.wellera.activities.HotPaperActivity;
import com.wellera.activities.QuestionBankCourseActivity;
import com.wellera.activities.SelectUnitActivity;
import com.wellera.activities.UnitListActivity;
import com.wellera.support.Login;
import com.wellera.support.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The question modules that the tiles of the question-bank course page open: the unit lists, 高频题库 and the hot papers. */
@RunWith(RobolectricTestRunner.class)
public class QuestionModulesTest {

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

    /** The course page of 101 with its module tiles shown. */
    private RecyclerView tiles(QuestionBankCourseActivity page) throws Exception {
        RecyclerView modules = page.findViewById(R.id.quesbank_module_rv);
        TestServer.waitFor(() -> modules.getAdapter() != null && modules.getChildCount() > 0);
        return modules.getChildAt(0).findViewById(R.id.intelligent_quesbank_page_rv);
    }

    /** The list the tile started, with the course's three chapters shown. */
    private <T extends UnitListActivity> T open(Class<T> screen, Intent started) throws Exception {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        T units = Robolectric.buildActivity(screen, started).setup().get();
        ListView rows = units.findViewById(R.id.unit_lv);
        TestServer.waitFor(() -> rows.getAdapter().getCount() == 3);
        return units;
    }

    /** The practice a tapped unit opens. */
    private Intent practiceOf(UnitListActivity units, int index) throws Exception {
        ListView rows = units.findViewById(R.id.unit_lv);
        rows.getAdapter().getView(index, null, rows).findViewById(R.id.special_practice_cl).performClick();
        TestServer.waitFor(() -> shadowOf(units).peekNextStartedActivity() != null);
        return shadowOf(units).getNextStartedActivity();
    }

    @Test
    public void pointPracticeTileListsTheChaptersAndOpensOnesPractice() throws Exception {
        QuestionBankCourseActivity page = Bank.coursePage();
        // The third tile starts its unit list at once, so its intent is read without a wait.
        tiles(page).getChildAt(2).findViewById(R.id.mycourse_icon_rl).performClick(); // 考点练习, module 17
        UnitListActivity units = open(ExaminationPointExercisesActivity.class, shadowOf(page).getNextStartedActivity());
        assertEquals("考点练习", ((TextView) units.findViewById(R.id.title_tv)).getText().toString());
        // Row 1 is unit 1012, and its practice carries learnType "17".
        Intent practice = practiceOf(units, 1);
        assertEquals(QuestionAct.class.getName(), practice.getComponent().getClassName());
        assertEquals("17", practice.getStringExtra("learnType"));
        assertEquals("1012", practice.getStringExtra("unitid"));
    }

    @Test
    public void highFrequencyTileListsBothListsAndOpensABoughtRowsPractice() throws Exception {
        QuestionBankCourseActivity page = Bank.coursePage();
        // The sixth tile; it is kept so it can be pressed again after the module list changes.
        View tile = tiles(page).getChildAt(5).findViewById(R.id.mycourse_icon_rl); // 高频题库, module 20, bought by 1001
        tile.performClick();
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(HighFrequencyQuestionBankActivity.class.getName(), started.getComponent().getClassName());
        HighFrequencyQuestionBankActivity bought = Robolectric.buildActivity(HighFrequencyQuestionBankActivity.class, started).setup().get();
        ListView points = bought.findViewById(R.id.point_lv);
        // The point list fills after a reply; four rows are expected before any is read.
        TestServer.waitFor(() -> points.getAdapter() != null && points.getAdapter().getCount() == 4);
        View point = points.getAdapter().getView(2, null, points);
        assertEquals("存货的初始计量", ((TextView) point.findViewById(android.R.id.text1)).getText().toString());
        // The third point row reads 1/1.
        assertEquals("1/1", ((TextView) point.findViewById(android.R.id.text2)).getText().toString());
        // The item click is given the same row view and position 2, with id 2.
        points.performItemClick(point, 2, 2);
        TestServer.waitFor(() -> shadowOf(bought).peekNextStartedActivity() != null);
        Intent practice = shadowOf(bought).getNextStartedActivity();
        assertEquals("20", practice.getStringExtra("learnType"));
        assertEquals("1012", practice.getStringExtra("unitid"));

        // The module list no longer includes 20, so the next press opens the screen as for a user
        // who has not bought it.
        server.find("qbMemberModules", "uid", "1001").addProperty("modules", "7,11,12,17,22,293");
        tile.performClick();
        HighFrequencyQuestionBankActivity bank = Robolectric.buildActivity(HighFrequencyQuestionBankActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        ListView errs = bank.findViewById(R.id.err_lv);
        // Three error rows are expected before the first one is read.
        TestServer.waitFor(() -> errs.getAdapter() != null && errs.getAdapter().getCount() == 3);
        assertEquals("未购买", ((TextView) errs.getAdapter().getView(0, null, errs).findViewById(android.R.id.text2)).getText().toString());
        errs.performItemClick(null, 0, 0);
        // An absent start cannot be polled for, so the test sleeps for a fixed time and then runs
        // the main looper before checking that nothing was started.
        Thread.sleep(500); // a practice would be asked for and open by now
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(bank).getNextStartedActivity()); // not bought: no practice
    }

    @Test
    public void preExamTileOpensOnlyWhereTheUserHoldsTheModule() throws Exception {
        QuestionBankCourseActivity page = Bank.coursePage();
        // The seventh tile, kept so it can be pressed again after user 1001 loses module 293.
        View preExam = tiles(page).getChildAt(6).findViewById(R.id.mycourse_icon_rl); // 考前押题, module 293, bought by 1001
        preExam.performClick();
        // TestServer.started returns what the page started, which open checks is
        // SelectUnitActivity.
        UnitListActivity units = open(SelectUnitActivity.class, TestServer.started(page)); // the current course's
        // The exam period line is filled from the current course's data.
        assertEquals("考期：2027-05-15", ((TextView) units.findViewById(R.id.exam_period_tv)).getText().toString());
        // Row 0 is unit 1011; its practice carries learnType "293".
        Intent practice = practiceOf(units, 0);
        assertEquals("293", practice.getStringExtra("learnType"));
        assertEquals("1011", practice.getStringExtra("unitid"));

        // With 293 gone from the module list, the same tile must refuse.
        server.find("qbMemberModules", "uid", "1001").addProperty("modules", "7,11,12,17,20,22");
        preExam.performClick();
        // The refusal is a toast, and the test polls for its text because it follows a server
        // check.
        TestServer.waitFor(() -> "考前押题暂未开放".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing was started for the refused press.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void hotPaperTileOpensThePaperWithItsQuestions() throws Exception {
        QuestionBankCourseActivity page = Bank.coursePage();
        // The eighth tile starts HotPaperActivity at once.
        tiles(page).getChildAt(7).findViewById(R.id.mycourse_icon_rl).performClick(); // 热门试卷, module 294
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(HotPaperActivity.class.getName(), started.getComponent().getClassName());
        HotPaperActivity papers = Robolectric.buildActivity(HotPaperActivity.class, started).setup().get();
        ListView rows = papers.findViewById(R.id.unit_lv);
        // The hot-paper screen lists a single paper.
        TestServer.waitFor(() -> rows.getAdapter().getCount() == 1);
        Intent practice = practiceOf(papers, 0);
        assertEquals("1014", practice.getStringExtra("unitid"));
        // Paper 1014 is stored in App with its two questions by the time the practice starts.
        assertEquals(2, App.getInstance().currentTestPaper.getQuestionList().size());
    }
}
