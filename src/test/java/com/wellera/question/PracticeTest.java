/*
 * Drives QuestionAct through practice papers served by the stub server. Each test answers through
 * the engine fragments, checks the stored result in the server's qbAnswers records through
 * answerOf, and expects the hand-in to start ReportActNew, whose analysis button reopens
 * QuestionAct in analysis mode. Other tests cover a lost session, an empty paper, a question
 * without stem material, a written sub-question, and the limit on written answers. setUp logs in
 * user 1001 and selects exam 11 before every test. tearDown cancels every request still queued in
 * App.requestQueue and then stops the server.
 */
package com.wellera.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.BaseActivity;
import com.wellera.activities.ExaminationPointExercisesActivity;
import com.wellera.activities.HighFrequencyQuestionBankActivity;
import com.wellera.loginandregister.ChooseLoginModeActivity;
import com.wellera.support.Login;
import com.wellera.support.TestServer;
import com.wellera.utils.ChapterPracticeLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** C12: practice in QuestionAct with its engines, the hand-in and the report. */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A fresh StubServer per test; answerOf reads its data, and the login test clears its
     * sessions.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        Login.as(server, context, "1001");
        Bank.selectExam(server, "11");
    }

    @After
    public void tearDown() {
        // The filter accepts every request, so all pending ones are cancelled, not just those of
        // one screen.
        App.requestQueue.cancelAll(request -> true); // nothing of this test lands in the next one
        server.stop();
    }

    /**
     * Returns the isright value of the last qbAnswers record for this qid, or null if there is
     * none; because a later record wins, the multiple-choice test sees the seeded "2" turn into
     * "1".
     */
    private String answerOf(String qid) {
        String isRight = null;
        for (JsonElement e : server.data.getAsJsonArray("qbAnswers")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("qid").getAsString().equals(qid)) {
                isRight = a.get("isright").getAsString();
            }
        }
        return isRight;
    }

    @Test
    public void practiceGoesThroughThePaperAndHandsItIn() throws Exception {
        // Unit 1011's paper has five questions, pages 0 to 4: single choice, judgement, fill-in,
        // written answer and a group.
        QuestionAct act = Robolectric.buildActivity(QuestionAct.class, Bank.practice("1011")).setup().get();

        // single choice: the right option answers, is sent and moves on (auto next)
        Fragment choice = Bank.engine(act, 0);
        assertTrue(choice instanceof ChoiceEngineFragment);
        // The second option is the right one: the test waits until the server holds isright "1"
        // for q1, and the pager has then moved to page 1 without the test turning it.
        Bank.tapOption(choice, 1);
        TestServer.waitFor(() -> "1".equals(answerOf("q1")));
        assertEquals(1, act.questionPager.getCurrentItem());

        // judgement: a wrong answer shows the explanation and stays
        Fragment judgement = Bank.engine(act, 1);
        assertTrue(judgement instanceof JudgementQuestionFragment);
        // The second option is the wrong answer here; idling the looper lets the explanation text
        // be drawn before it is read.
        Bank.tapOption(judgement, 1);
        shadowOf(Looper.getMainLooper()).idle();
        TextView explained = judgement.getView().findViewById(R.id.tv_explain_answer);
        assertEquals("正确答案：A　　你的答案：B", explained.getText().toString());
        assertEquals(1, act.questionPager.getCurrentItem());
        // A wrong answer leaves the pager on page 1, so the test turns to the fill-in page itself.
        act.questionPager.setCurrentItem(2);

        // fill-in
        Fragment fill = Bank.engine(act, 2);
        assertTrue(fill instanceof FillEngineFragment);
        ((EditText) fill.getView().findViewById(R.id.et_fill_answer)).setText("监督");
        fill.getView().findViewById(R.id.btn_confirm_answer).performClick();
        // Confirming the fill-in answer moves the pager on, and the test polls until page 3 is
        // shown.
        TestServer.waitFor(() -> act.questionPager.getCurrentItem() == 3);

        // written answer, then its analysis on demand
        Fragment written = Bank.engine(act, 3);
        assertTrue(written instanceof SubjectiveQuestionFragment);
        ((EditText) written.getView().findViewById(R.id.id_subjective_questions_answer)).setText("保持应有的谨慎");
        // Asking for the analysis hides the button, as the assertion after the idle checks.
        written.getView().findViewById(R.id.id_look_parsing).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, written.getView().findViewById(R.id.id_look_parsing).getVisibility());
        // The written page does not move on by itself after the analysis, so the test turns to the
        // group.
        act.questionPager.setCurrentItem(4);

        // group question: two sub-questions in their own pager; the last answer hands the paper in
        SubQuestionFragment group = (SubQuestionFragment) Bank.engine(act, 4);
        // The group builds its sub-question fragments inside its own pager, so the first one's
        // view is awaited before it is used.
        TestServer.waitFor(() -> group.fragments.get(0).getView() != null);
        // The counter's total reads "/2" for the group's two sub-questions.
        assertEquals("/2", ((TextView) group.getView().findViewById(R.id.total_question)).getText().toString());
        Bank.tapOption(group.fragments.get(0), 0);
        // The inner pager moves to the second sub-question at once after the first answer, without
        // a wait.
        assertEquals(1, group.viewPager.getCurrentItem());
        TestServer.waitFor(() -> group.fragments.get(1).getView() != null);
        Bank.tapOption(group.fragments.get(1), 1);
        // The group is the last page, so answering its last sub-question hands the paper in; the
        // report starts after a server round trip, hence the poll.
        TestServer.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent report = shadowOf(act).getNextStartedActivity();
        assertEquals(ReportActNew.class.getName(), report.getComponent().getClassName());
        assertTrue(act.isFinishing());
        // The stored results: "2" for the wrong judgement answer, "1" for the second sub-question.
        assertEquals("2", answerOf("q2"));
        assertEquals("1", answerOf("q5b"));
        assertTrue(TextUtils.isEmpty(act.paper.getQuestionList().get(4).getUseranswer())); // the group keeps its own answer

        // the report counts each sub-question and opens the analysis
        ReportActNew reportAct = Robolectric.buildActivity(ReportActNew.class, report).setup().get();
        TextView right = reportAct.findViewById(R.id.tv_report_right);
        TestServer.waitFor(() -> right.getText().length() > 0);
        // 6 = the four single questions + the group's two sub-questions, and 4 right + 2 wrong add
        // up to the same 6.
        assertEquals("6", ((TextView) reportAct.findViewById(R.id.tv_report_total)).getText().toString());
        assertEquals("4", right.getText().toString());
        assertEquals("2", ((TextView) reportAct.findViewById(R.id.tv_report_wrong)).getText().toString());

        // 考点练习's row of the unit: all done, a group counted by its sub-questions on both sides
        ExaminationPointExercisesActivity units = Robolectric.buildActivity(ExaminationPointExercisesActivity.class,
                new Intent(context, ExaminationPointExercisesActivity.class).putExtra("courseId", "101").putExtra("type", 17)).setup().get();
        ListView rows = units.findViewById(R.id.unit_lv);
        // The three chapter rows arrive from the server, so the test polls for them.
        TestServer.waitFor(() -> rows.getAdapter().getCount() == 3);
        // Unit 1011 shows 6/6: the group is counted as its two sub-questions in both the done and
        // the total figures.
        assertEquals("6/6", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.progress_rate_tv)).getText().toString());

        // 高频题库's rows: the chapter counts a group by its sub-questions, a point the questions its practice holds
        HighFrequencyQuestionBankActivity high = Robolectric.buildActivity(HighFrequencyQuestionBankActivity.class,
                new Intent(context, HighFrequencyQuestionBankActivity.class).putExtra("courseId", "101").putExtra("type", 20)).setup().get();
        ListView errs = high.findViewById(R.id.err_lv);
        ListView points = high.findViewById(R.id.point_lv);
        // The point list is filled after a reply, so the test polls until it has four rows before
        // reading either list.
        TestServer.waitFor(() -> points.getAdapter() != null && points.getAdapter().getCount() == 4);
        // text2 of the first chapter row reads 6/6, counted the same way as the unit row above.
        assertEquals("6/6", ((TextView) errs.getAdapter().getView(0, null, errs).findViewById(android.R.id.text2)).getText().toString());
        // The first two point rows read 4/4 and 2/2, each the number of questions its practice
        // holds.
        assertEquals("4/4", ((TextView) points.getAdapter().getView(0, null, points).findViewById(android.R.id.text2)).getText().toString());
        assertEquals("2/2", ((TextView) points.getAdapter().getView(1, null, points).findViewById(android.R.id.text2)).getText().toString());
        // Back on the report screen, which is still alive, the analysis button starts QuestionAct
        // again.
        reportAct.findViewById(R.id.btn_report_analysis).performClick();
        Intent analysis = shadowOf(reportAct).getNextStartedActivity();
        // Analysis mode is passed as the string "1", not as a boolean extra.
        assertEquals("1", analysis.getStringExtra("isAnalysisMode"));
        QuestionAct again = Robolectric.buildActivity(QuestionAct.class, analysis).setup().get();
        // In analysis mode the hand-in view is not shown.
        assertFalse(again.findViewById(R.id.tv_hand_in).isShown());
    }

    @Test
    public void multipleChoiceAnswersOnConfirmAndTheAnalysisMarksIt() throws Exception {
        // Unit 1012's paper holds only q6, a multiple-choice question.
        QuestionAct act = Robolectric.buildActivity(QuestionAct.class, Bank.practice("1012")).setup().get();
        Fragment choice = Bank.engine(act, 0);
        View confirm = choice.getView().findViewById(R.id.btn_confirm_answer);
        // Unlike single choice, multiple choice shows a confirm button and only answers when it is
        // pressed.
        assertEquals(View.VISIBLE, confirm.getVisibility());
        Bank.tapOption(choice, 0);
        // Options 0 and 2 are A and C, which the analysis later shows as "AC".
        Bank.tapOption(choice, 2);
        assertEquals("2", answerOf("q6")); // the earlier answer: nothing is sent before the confirm
        confirm.performClick();
        // the only question of the paper: the right answer hands the paper in
        TestServer.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        // After the confirm, the last record for q6 is "1", so the answer counted as right.
        assertEquals("1", answerOf("q6"));

        ReportActNew report = Robolectric.buildActivity(ReportActNew.class, shadowOf(act).getNextStartedActivity()).setup().get();
        // The report enables its analysis button only once its data is in, so the click waits for
        // that.
        TestServer.waitFor(() -> report.findViewById(R.id.btn_report_analysis).isEnabled());
        report.findViewById(R.id.btn_report_analysis).performClick();
        QuestionAct analysis = Robolectric.buildActivity(QuestionAct.class, shadowOf(report).getNextStartedActivity()).setup().get();
        Fragment marked = Bank.engine(analysis, 0);
        // The analysis hides the confirm button and shows both the right answer and the user's
        // answer.
        assertEquals(View.GONE, marked.getView().findViewById(R.id.btn_confirm_answer).getVisibility());
        assertEquals("正确答案：AC　　你的答案：AC",
                ((TextView) marked.getView().findViewById(R.id.tv_explain_answer)).getText().toString());
    }

    @Test
    public void questionsNeedALogin() throws Exception {
        // The intent is built while the session is still valid; the session ends before
        // QuestionAct loads its questions.
        Intent intent = Bank.practice("1011");
        server.sessions.clear(); // the session ends: 20004 from /question/loadQuestion
        QuestionAct act = Robolectric.buildActivity(QuestionAct.class, intent).setup().get();
        // The failed load shows a dialog whose popw_btn starts ChooseLoginModeActivity.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.popw_btn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.popw_btn).performClick();
        assertEquals(ChooseLoginModeActivity.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        // the launcher gets 20004 for the paper itself: the try-login dialog
        BaseActivity host = Robolectric.buildActivity(ExaminationPointExercisesActivity.class).setup().get();
        new ChapterPracticeLauncher(host, 31, "专项练习", "101").start("1011");
        // The earlier dialog is still the latest one until the new one appears, and only the new
        // one has evaluate_evaluate, so the wait cannot end on the old dialog.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.evaluate_evaluate) != null);
        // The launcher starts nothing when the paper cannot be loaded.
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void anEmptyPaperOpensNothing() throws Exception {
        BaseActivity host = Robolectric.buildActivity(ExaminationPointExercisesActivity.class).setup().get();
        // Unit 1013's paper has no questions.
        new ChapterPracticeLauncher(host, 31, "专项练习", "101").start("1013");
        // The launcher still stores the empty paper in App, so the test can tell that the reply
        // came in before it checks that nothing was started.
        TestServer.waitFor(() -> App.getInstance().currentTestPaper != null
                && App.getInstance().currentTestPaper.getQuestionList().isEmpty());
        assertEquals(null, shadowOf(host).getNextStartedActivity());
        // QuestionAct built with a bare intent while App holds the empty paper finishes at once.
        QuestionAct act = Robolectric.buildActivity(QuestionAct.class, new Intent(context, QuestionAct.class)).setup().get();
        assertTrue(act.isFinishing());
    }

    @Test
    public void aQuestionWithoutMaterialShowsNoStem() throws Exception {
        QuestionAct act = Robolectric.buildActivity(QuestionAct.class, Bank.practice("1011")).setup().get();
        // Page 3 is turned to directly, without answering the earlier questions.
        act.questionPager.setCurrentItem(3);
        Fragment written = Bank.engine(act, 3); // a written question of its own
        // The written question has no material, so its stem area is gone.
        assertEquals(View.GONE, written.getView().findViewById(R.id.lyt_stem).getVisibility());
    }

    @Test
    public void aWrittenSubQuestionKeepsItsAnswerToItself() throws Exception {
        // Before the paper is requested, the server's data is changed so that q5's first
        // sub-question gets enginemode 4; it then shows the written-answer field used below.
        server.find("qbQuestions", "qid", "q5").getAsJsonArray("subquestionlist").get(0).getAsJsonObject().addProperty("enginemode", 4);
        QuestionAct act = Robolectric.buildActivity(QuestionAct.class, Bank.practice("1011")).setup().get();
        act.questionPager.setCurrentItem(4);
        SubQuestionFragment group = (SubQuestionFragment) Bank.engine(act, 4);
        TestServer.waitFor(() -> group.fragments.get(0).getView() != null);
        ((EditText) group.fragments.get(0).getView().findViewById(R.id.id_subjective_questions_answer)).setText("原材料");
        // The typed text is stored on the sub-question at once, with no confirm and no idle.
        assertEquals("原材料", act.paper.getQuestionList().get(4).getSubquestionList().get(0).getUseranswer());
        // The parent group question's own answer stays empty.
        assertTrue(TextUtils.isEmpty(act.paper.getQuestionList().get(4).getUseranswer()));
    }

    @Test
    public void aWrittenAnswerStopsAt3000Characters() throws Exception {
        QuestionAct act = Robolectric.buildActivity(QuestionAct.class, Bank.practice("1011")).setup().get();
        act.questionPager.setCurrentItem(3);
        Fragment written = Bank.engine(act, 3);
        EditText input = written.getView().findViewById(R.id.id_subjective_questions_answer);
        // new char[3001] is 3001 NUL characters; replace turns each into the same character,
        // giving one string one character over the limit.
        input.setText(new String(new char[3001]).replace('\0', '答'));
        assertEquals(3000, input.getText().length());
        // Both the field and the counter stop at 3000, and the paper keeps the cut answer of 3000
        // characters.
        assertEquals("3000/3000", ((TextView) written.getView().findViewById(R.id.id_questions_answer_num)).getText().toString());
        assertEquals(3000, act.paper.getQuestionList().get(3).getUseranswer().length());
    }
}
