/*
 * Checks SelectExaminActivity: it loads exam categories from the server and acts on a tap on an
 * exam. A tap either saves the exam as the user's interest and opens MainActivity, returns the
 * exam id as a result for the VIP page, or only closes when that exam was already chosen. Each
 * test logs in user 1001, and tapExam builds the screen from a given intent, waits for the
 * category rows and clicks one exam button. The outcome is checked in the server's user record,
 * the preferences and App.getInstance().currentCourse.
 */
package com.wellera.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.HomeSelectCourse;
import com.wellera.support.Login;
import com.wellera.support.TestServer;
import com.wellera.utils.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Choosing an exam: categories from the server, the exam's courses stored as the user's interest, then Main. */
@RunWith(RobolectricTestRunner.class)
public class SelectExaminActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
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

    /** Taps exam {@code index} of category {@code row} once the list is in. */
    private SelectExaminActivity tapExam(Intent intent, int row, int index) throws Exception {
        SelectExaminActivity select = Robolectric.buildActivity(SelectExaminActivity.class, intent).setup().get();
        ListView list = select.findViewById(R.id.examin_lv);
        // The wait keeps polling until the adapter is set and exactly two category rows are shown.
        // The tests then click a button inside row 0 or 1, counting buttons from 0.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        ((ViewGroup) list.getChildAt(row).findViewById(R.id.category_exam_ll)).getChildAt(index).performClick();
        return select;
    }

    @Test
    public void chosenExamBecomesTheInterestAndMainOpens() throws Exception {
        // Main opens this screen when the user has no courses
        SelectExaminActivity select = tapExam(new Intent(context, SelectExaminActivity.class), 0, 1);
        // Saving the interest is asynchronous, so the test waits for the activity to finish before
        // taking the started intent.
        TestServer.waitFor(() -> select.isFinishing());
        Intent main = shadowOf(select).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        HomeSelectCourse chosen = (HomeSelectCourse) main.getSerializableExtra("homeSelectCourse");
        // Row 0, button 1 is category 12, whose course is 201.
        assertEquals(12, chosen.getCategoryId());
        assertEquals("中级会计职称", chosen.getExamTitle());
        // The same choice must reach the server record: category 12 as a number and the course ids
        // as the string "201".
        JsonObject user = server.find("users", "uid", "1001");
        assertEquals(12, user.get("interestCategoryId").getAsInt());
        assertEquals("201", user.get("interestCourseIds").getAsString());
        // Locally the category is kept as the string "12", and the app's current course becomes
        // 201.
        assertEquals("12", new PrefsHelper(context, null, 0).getString("categoryId", ""));
        assertEquals("201", App.getInstance().currentCourse.getId());
    }

    @Test
    public void theExamAlreadyChosenOnlyCloses() throws Exception {
        // examId "11" with showtag 1 marks exam 11 as the chosen one, and the tap is on that same
        // exam.
        SelectExaminActivity select = tapExam(new Intent(context, SelectExaminActivity.class)
                .putExtra("examId", "11").putExtra("showtag", 1), 0, 0);
        // No wait is needed here: the screen finishes on the click itself, starts nothing and
        // leaves the server's interest at 11.
        assertTrue(select.isFinishing());
        assertNull(shadowOf(select).getNextStartedActivity());
        assertEquals(11, server.find("users", "uid", "1001").get("interestCategoryId").getAsInt());
    }

    @Test
    public void vipPageReturnsTheExamId() throws Exception {
        // With isVipPage, the tap on row 1, button 0 sets RESULT_OK and a result intent with
        // examId "13".
        SelectExaminActivity select = tapExam(new Intent(context, SelectExaminActivity.class).putExtra("isVipPage", true), 1, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals("13", shadowOf(select).getResultIntent().getStringExtra("examId"));
    }

    @Test
    public void expiredSessionShowsUnknownError() throws Exception {
        // Clearing the sessions undoes the login from setUp, so the category request fails. The
        // screen then shows the unknown_error toast and never sets an adapter on the list.
        server.sessions.clear();
        SelectExaminActivity select = Robolectric.buildActivity(SelectExaminActivity.class,
                new Intent(context, SelectExaminActivity.class)).setup().get();
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(select.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) select.findViewById(R.id.examin_lv)).getAdapter());
    }
}
