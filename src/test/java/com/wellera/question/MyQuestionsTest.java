/*
 * Follows the user's questions from the main tab bar. The bar opens MyQuestionsFragment2, its
 * course row starts MyQuestionListActivity, and a question row starts MyQuestionsDetailsActivity
 * carrying the whole question bean. A second test checks that QuizActivity hosts the same course
 * list with its title bar gone. Each test gets a fresh stub server and runs as user 1001, and the
 * server is stopped afterwards.
 */
package com.wellera.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.wellera.R;
import com.wellera.activities.MainActivity;
import com.wellera.activities.MyQuestionListActivity;
import com.wellera.activities.MyQuestionsDetailsActivity;
import com.wellera.activities.QuizActivity;
import com.wellera.bean.MyQuestions;
import com.wellera.fragments.MyQuestionsFragment2;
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

/** C14: the question tab (type 8), its course list, the user's questions of a course, QuizActivity. */
@RunWith(RobolectricTestRunner.class)
public class MyQuestionsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A new StubServer for each test, from TestServer.start in setUp.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        Login.as(server, context, "1001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the text of the TextView with this id inside a row or window; it throws
     * ClassCastException if the id names another kind of view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void questionTabOpensTheQuestionsOfABoughtCourse() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().get();
        RecyclerView bar = main.findViewById(R.id.mainbar_rv);
        // Waits for the adapter and all five bar items, because getChildAt(3) below picks the
        // fourth item by position.
        TestServer.waitFor(() -> bar.getAdapter() != null && bar.getChildCount() == 5);
        bar.getChildAt(3).performClick(); // 提问, type 8
        // Idling the main looper lets the tab's fragment transaction run before findFragmentById
        // looks it up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.main_content_fl);
        assertTrue(tab instanceof MyQuestionsFragment2);
        ListView courses = tab.getView().findViewById(R.id.listview);
        // The course list fills after a server reply, so the test polls until exactly one course
        // row is there.
        TestServer.waitFor(() -> courses.getAdapter() != null && courses.getAdapter().getCount() == 1);
        // getView with a null convertView inflates a fresh row, so its title can be read without
        // laying the list out.
        assertEquals("初级会计实务", text(courses.getAdapter().getView(0, null, courses), R.id.course_list_title_tv));
        assertEquals(View.VISIBLE, bar.getChildAt(3).findViewById(R.id.main_mybar_red_dot).getVisibility());

        // the course is bought and its class has the question module (22)
        courses.performItemClick(null, 0, 0);
        // The start of MyQuestionListActivity follows a server check, so the test polls for it
        // instead of reading it at once.
        TestServer.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MyQuestionListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", next.getStringExtra("courseId"));

        MyQuestionListActivity questions = Robolectric.buildActivity(MyQuestionListActivity.class, next).setup().get();
        assertEquals("初级会计实务", text(questions.getWindow().getDecorView(), R.id.my_question_title_tv));
        ListView list = questions.findViewById(R.id.list_my_question);
        // When headers or footers are added, ListView wraps its adapter in HeaderViewListAdapter;
        // the wrapped adapter's count covers only the two question rows.
        TestServer.waitFor(() -> list.getAdapter() != null
                && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2);
        View first = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
        assertEquals("长期股权投资的初始计量？", text(first, R.id.question_content_tv));
        first.performClick();
        // No wait is needed here: the click starts the details screen at once.
        Intent details = shadowOf(questions).getNextStartedActivity();
        assertEquals(MyQuestionsDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The whole MyQuestions.ListBean travels as a Serializable extra under "questions", and
        // the answer is read back from it.
        assertEquals("按成本计量。", ((MyQuestions.ListBean) details.getSerializableExtra("questions")).getAnswer());
    }

    @Test
    public void quizActivityHostsTheListWithoutItsTitleBar() throws Exception {
        // App is seeded with exam 11 before QuizActivity is built; the course list is then
        // expected to hold one row.
        Bank.selectExam(server, "11");
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, new Intent(context, QuizActivity.class)).setup().get();
        ListView courses = quiz.findViewById(R.id.listview);
        TestServer.waitFor(() -> courses.getAdapter() != null && courses.getAdapter().getCount() == 1);
        // The title bar is hidden, because QuizActivity hosts the list without it.
        assertEquals(View.GONE, quiz.findViewById(R.id.title_bar).getVisibility());
    }
}
