/*
 * Shared fixtures for the question-bank tests. selectExam seeds the App singleton with an exam
 * taken from the stub server's data, and it must run before any screen that reads
 * App.currentCourse, so the tests call it in setUp. practice and coursePage build the entry
 * screens, while engine and tapOption reach into one page of a QuestionAct and press an option.
 * practice and engine both poll with TestServer.waitFor, because papers and fragments arrive after
 * server replies.
 */
package com.wellera.question;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.BaseActivity;
import com.wellera.activities.ExaminationPointExercisesActivity;
import com.wellera.activities.QuestionBankCourseActivity;
import com.wellera.bean.HomeSelectCourse;
import com.wellera.support.TestServer;
import com.wellera.utils.ChapterPracticeLauncher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The exam and course the question screens read from App, as the start-up leaves them; a paper in QuestionAct. */
final class Bank {

    /**
     * Static helpers only: the private constructor keeps the class from being instantiated.
     */
    private Bank() {
    }

    static void selectExam(StubServer server, String categoryId) {
        // Finds the exam record whose categoryId matches and maps it onto HomeSelectCourse with
        // Gson; its first course becomes current, and an empty course list would throw
        // IndexOutOfBoundsException at get(0).
        JsonObject exam = server.find("exams", "categoryId", categoryId);
        App.getInstance().homeCourses = new Gson().fromJson(exam, HomeSelectCourse.class);
        App.getInstance().currentCourse = App.getInstance().homeCourses.getCourseList().get(0);
        // Clears any bought category, so the screens start from the chosen exam alone.
        App.getInstance().currentBuyedCategory = null;
    }

    /** The intent the practice launcher builds for a unit of course 101 once the paper is there. */
    static Intent practice(String unitId) throws Exception {
        // The activity only hosts the launcher; its queue of started activities is what this
        // helper reads.
        BaseActivity host = Robolectric.buildActivity(ExaminationPointExercisesActivity.class).setup().get();
        new ChapterPracticeLauncher(host, 31, "专项练习", "101").start(unitId);
        // peek leaves the intent queued, so the get below still returns it once the paper request
        // has come back and the next screen was started.
        TestServer.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        return shadowOf(host).getNextStartedActivity();
    }

    /**
     * Returns the child fragment in lyt_title_option of the page's question fragment, which the
     * tests check by engine type; it waits first for the page to be added and the child to exist,
     * then for the child's view.
     */
    static Fragment engine(QuestionAct act, int page) throws Exception {
        TestServer.waitFor(() -> act.questionFragments.get(page).isAdded() && act.questionFragments.get(page)
                .getChildFragmentManager().findFragmentById(R.id.lyt_title_option) != null);
        Fragment engine = act.questionFragments.get(page).getChildFragmentManager().findFragmentById(R.id.lyt_title_option);
        TestServer.waitFor(() -> engine.getView() != null);
        return engine;
    }

    /** The question-bank page of course 101 as VipCentreGridFragment opens it. */
    static QuestionBankCourseActivity coursePage() {
        return Robolectric.buildActivity(QuestionBankCourseActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                QuestionBankCourseActivity.class).putExtra("categoryId", "11").putExtra("courseId", "101")
                .putExtra("vipCenterPage", true)).setup().get();
    }

    /**
     * index counts rows of question_option_root from zero, so 1 is the second option; the click
     * lands on that row's question_option_tab.
     */
    static void tapOption(Fragment engine, int index) {
        ViewGroup options = engine.getView().findViewById(R.id.question_option_root);
        options.getChildAt(index).findViewById(R.id.question_option_tab).performClick();
    }
}
