/*
 * Opens MainActivity for signed-in user 1001, switches to the live tab through the bottom bar,
 * then follows the tab into the timetable and from a timetable entry toward a room. Each hop waits
 * for server data with TestServer.waitFor or idles the main looper for fragment work, then checks
 * adapters, tab titles and the Intents each screen starts. A fresh stub server per test holds the
 * lessons and courses these assertions expect.
 */
package com.wellera.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.wellera.R;
import com.wellera.activities.MainActivity;
import com.wellera.activities.SyllabusActivity;
import com.wellera.bean.LivePreview;
import com.wellera.fragments.LiveCourseFragment;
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

/** The live tab (tab 7, C10) and the live timetable it opens. */
@RunWith(RobolectricTestRunner.class)
public class LiveTabTest {

    /**
     * Robolectric's application, used for login and the MainActivity Intent.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A new server for each test, stopped in tearDown.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // The server has to run before Login.as, which signs user 1001 in against it.
        Login.as(server, context, "1001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void liveTabListsTheExamsLessonsAndOpensTheTimetable() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().get();
        RecyclerView bar = main.findViewById(R.id.mainbar_rv);
        // getChildAt only returns laid-out children, so the test waits until every bar item exists
        // as a child view.
        TestServer.waitFor(() -> bar.getAdapter() != null && bar.getChildCount() == bar.getAdapter().getItemCount());
        assertEquals("直播", ((TextView) bar.getChildAt(2).findViewById(R.id.main_mybar_tv)).getText().toString());
        // Index 2 of the bar is the live entry, whose label was checked just above.
        bar.getChildAt(2).performClick();
        // The click commits a fragment transaction; idling the main looper runs it before
        // findFragmentById.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.main_content_fl);
        assertTrue(tab instanceof LiveCourseFragment);

        ListView lessons = tab.getView().findViewById(R.id.vipclass_lv);
        // The lesson list fills after a server reply; five lessons are expected.
        TestServer.waitFor(() -> lessons.getAdapter().getCount() == 5);
        assertEquals("第一章 总论", ((LivePreview) lessons.getAdapter().getItem(0)).getTitle());
        TabLayout courses = tab.getView().findViewById(R.id.live_course_tl);
        assertEquals(2, courses.getTabCount()); // all courses, and the one the user bought
        assertEquals("实务", courses.getTabAt(1).getText().toString());

        // The timetable link starts its screen at once, so the Intent is read without waiting.
        tab.getView().findViewById(R.id.calendar_watch_text).performClick();
        Intent timetable = shadowOf(main).getNextStartedActivity();
        assertEquals(SyllabusActivity.class.getName(), timetable.getComponent().getClassName());
        // Building SyllabusActivity from the recorded Intent gives it the extras the tab set.
        SyllabusActivity syllabus = Robolectric.buildActivity(SyllabusActivity.class, timetable).setup().get();
        ListView today = syllabus.findViewById(R.id.act_syllabus_listview);
        // One timetable entry is expected for today.
        TestServer.waitFor(() -> today.getAdapter().getCount() == 1);
        shadowOf(today).performItemClick(0);
        // The item click leads to an activity start only after a server reply, hence the poll.
        TestServer.waitFor(() -> shadowOf(syllabus).peekNextStartedActivity() != null);
        // The entry's channel is passed on under the extra key "channelnumber".
        assertEquals("L102", shadowOf(syllabus).getNextStartedActivity().getStringExtra("channelnumber"));
    }
}
