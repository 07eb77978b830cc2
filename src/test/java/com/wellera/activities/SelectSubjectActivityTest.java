/*
 * Checks SelectSubjectActivity as reached two ways from MainActivity: a tap on the home tab title,
 * and Main resuming with a course left in App fields. setUp logs in user 1001, resets
 * App.lastTabIndex and waits until the home fragment is shown. pick builds the subject screen from
 * a started intent, clicks one row and expects the screen to finish. The choice is checked in the
 * user's default_course preference, read by savedCourseId, and in MainActivity.currentCourse and
 * App.getInstance().currentCourse.
 */
package com.wellera.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.BuyedCategory;
import com.wellera.bean.HomeSelectCourse;
import com.wellera.fragments.HomeFragment;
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
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Switching the subject: the course list of the category, the choice kept and handed back to Main. */
@RunWith(RobolectricTestRunner.class)
public class SelectSubjectActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        Login.as(server, context, "1001");
        // lastTabIndex is static and keeps its value between tests, so it is reset before Main is
        // built. The second test then sets its own value.
        App.lastTabIndex = -1;
        main = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup();
        // The home fragment is added asynchronously, so the wait ensures the tests can read it.
        TestServer.waitFor(() -> main.get().getSupportFragmentManager().findFragmentById(R.id.main_content_fl) instanceof HomeFragment);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SelectSubjectActivity pick(Intent intent, int position) throws Exception {
        // Fails at once if the started intent targets any other screen.
        assertEquals(SelectSubjectActivity.class.getName(), intent.getComponent().getClassName());
        SelectSubjectActivity select = Robolectric.buildActivity(SelectSubjectActivity.class, intent).setup().get();
        ListView list = select.findViewById(R.id.subject_lv);
        // Rows appear only after the course list loads. Waiting for more children than position
        // makes sure the row to click exists.
        TestServer.waitFor(() -> list.getChildCount() > position);
        // The child view is passed as the view, and position is passed as both the position and
        // the id, as a tap on the row would.
        list.performItemClick(list.getChildAt(position), position, position);
        assertTrue(select.isFinishing());
        return select;
    }

    private static String savedCourseId(Context context) {
        // The choice is kept per user, under default_course in the "user_1001" preferences, as
        // CourseListBean JSON. An empty value makes Gson return null, and getId then throws.
        String json = new PrefsHelper(context, "user_1001", 0).getString("default_course", "");
        return new Gson().fromJson(json, HomeSelectCourse.CourseListBean.class).getId();
    }

    @Test
    public void homeTitleSwitchesTheCourseOfTheHomeTab() throws Exception {
        HomeFragment home = (HomeFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.main_content_fl);
        home.getView().findViewById(R.id.title_tv).performClick();
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        // The title tap hands the current exam, 11, to the subject screen as "examinid".
        assertEquals("11", opened.getStringExtra("examinid"));
        SelectSubjectActivity select = pick(opened, 1);
        assertEquals("经济法基础", ((TextView) ((ListView) select.findViewById(R.id.subject_lv)).getChildAt(1)).getText().toString());
        // Row 1 is course 102, which must become the saved default.
        assertEquals("102", savedCourseId(context));

        Intent back = shadowOf(select).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // The intent the subject screen started is delivered to the existing Main. Main then puts
        // in a new home fragment, so the wait needs a HomeFragment that is not the instance that
        // was tapped.
        main.newIntent(back);
        TestServer.waitFor(() -> main.get().getSupportFragmentManager().findFragmentById(R.id.main_content_fl) != home
                && main.get().getSupportFragmentManager().findFragmentById(R.id.main_content_fl) instanceof HomeFragment);
        assertEquals("102", MainActivity.currentCourse.getId());
        assertEquals("102", App.getInstance().currentCourse.getId());
    }

    @Test
    public void classCourseFromMyCoursesComesBackToMainAsMessage1824() throws Exception {
        // what the my-course list leaves behind before Main resumes
        App.lastTabIndex = 9527;
        // Together with the lastTabIndex value set above, these fields carry category 11 and
        // course 102 into Main's resume.
        App.buyedCategory = new BuyedCategory.ListBean();
        App.buyedCategory.setCategoryId("11");
        App.selectedCourse = new HomeSelectCourse.CourseListBean();
        App.selectedCourse.setId("102");
        App.selectedCourse.setTitle("经济法基础");
        // Cycling Main through pause and resume makes it act on these fields and start the subject
        // screen. The next line waits for that start at the application level.
        main.pause().resume();
        TestServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // Row 0 is tapped here, and course 102 is what ends up saved.
        pick(shadowOf(main.get()).getNextStartedActivity(), 0);
        assertEquals("102", savedCourseId(context));

        // App_category is written after the pick, asynchronously, so the test waits for it. Then
        // Main's course must be 102 and lastTabIndex back at -1.
        TestServer.waitFor(() -> new PrefsHelper(context, "user_1001", 0).getString("App_category", null) != null);
        assertEquals("102", MainActivity.currentCourse.getId());
        assertEquals(-1, App.lastTabIndex);
    }
}
