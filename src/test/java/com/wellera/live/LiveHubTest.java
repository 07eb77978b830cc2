/*
 * Robolectric tests drive the live hub, LiveLearningActivity, opened with category 11 and a course
 * id against stub data. home, also called by the room tests, copies the first exam from the server
 * data into App as homeCourses and takes its first course as currentCourse. The tests follow taps
 * and LiveEntryHelper.refresh calls to the intents the shadow records. The room class chosen for a
 * channel depends on the stub live's livesource; channels that cannot be played end in a toast and
 * start no screen. Some tests edit server.data before opening the hub, so the hub loads the
 * changed data.
 */
package com.wellera.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.LiveChatRoomActivity;
import com.wellera.activities.LiveHomeActivity;
import com.wellera.activities.LiveLearningActivity;
import com.wellera.baijiayun.activity.BJYLiveChatRoomActivity;
import com.wellera.baijiayun.activity.BJYReplayChatRoomActivity;
import com.wellera.bean.HomeSelectCourse;
import com.wellera.bean.LiveList;
import com.wellera.bean.LiveParametersV2;
import com.wellera.support.Login;
import com.wellera.support.TestServer;
import com.wellera.utils.LiveEntryHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The live hub (C6): timeline and modules of a course, double teachers, a module's lessons, routing by livesource. */
@RunWith(RobolectricTestRunner.class)
public class LiveHubTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        Login.as(server, context, "1001");
        home(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The exam and course the main screen leaves as current. */
    static void home(StubServer server) {
        // Gson maps the first exam's JSON onto HomeSelectCourse. get(0) throws
        // IndexOutOfBoundsException if the exams array is empty.
        App.getInstance().homeCourses = new Gson().fromJson(server.data.getAsJsonArray("exams").get(0), HomeSelectCourse.class);
        // get(0) fails in the same way if the exam has no courses.
        App.getInstance().currentCourse = App.getInstance().homeCourses.getCourseList().get(0);
    }

    /** The hub as the class tab's live icon opens it. */
    private LiveLearningActivity hub(String courseId) {
        return Robolectric.buildActivity(LiveLearningActivity.class, new Intent(context, LiveLearningActivity.class)
                .putExtra("categoryId", "11").putExtra("courseId", courseId)).setup().get();
    }

    @Test
    public void timelineAndModulesLeadToTheModulesLessonsAndItsLiveRoom() throws Exception {
        LiveLearningActivity hub = hub("101");
        ListView timeline = hub.findViewById(R.id.listview_time);
        ListView modules = hub.findViewById(R.id.listview_module);
        // Both lists load after requests; the wait passes only when the timeline has 4 rows and
        // the modules list has 2.
        TestServer.waitFor(() -> timeline.getAdapter().getCount() == 4 && modules.getAdapter().getCount() == 2);
        assertEquals("第一章 会计概述", ((LiveList.Vip_list) timeline.getAdapter().getItem(0)).getTitle());
        assertEquals(View.VISIBLE, timeline.getVisibility());

        // Clicking the first module starts the module's home screen with liveid 501.
        shadowOf(modules).performItemClick(0);
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(LiveHomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("501", next.getStringExtra("liveid"));

        LiveHomeActivity home = Robolectric.buildActivity(LiveHomeActivity.class, next).setup().get();
        ListView lessons = home.findViewById(R.id.act_live_home_live_lesson_listview_fromfindfragment);
        TestServer.waitFor(() -> lessons.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, home.findViewById(R.id.live_onliving_layout).getVisibility());
        home.findViewById(R.id.live_imageview).performClick();
        // The room is resolved after a request. peek waits without consuming the intent; get then
        // takes it.
        TestServer.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent room = shadowOf(home).getNextStartedActivity();
        // The class name is fully qualified because the imported LiveChatRoomActivity is a
        // different class with the same simple name.
        assertEquals(com.wellera.zhanshi.activity.LiveChatRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("L102", room.getStringExtra("channelnumber"));
    }

    @Test
    public void doubleTeacherCourseShowsBothTeachersTheBoundOneFirst() throws Exception {
        LiveLearningActivity hub = hub("102");
        ListView first = hub.findViewById(R.id.double_teacher_listview1);
        // With two teachers on course 102, each gets a name line and the ordinary tab bar is
        // hidden.
        TestServer.waitFor(() -> first.getAdapter().getCount() == 1);
        assertEquals("王老师 领衔主讲", ((TextView) hub.findViewById(R.id.teacher1_name)).getText().toString());
        assertEquals("李老师 领衔主讲", ((TextView) hub.findViewById(R.id.teacher2_name)).getText().toString());
        assertEquals(View.GONE, hub.findViewById(R.id.act_livelist_tablayout).getVisibility());
    }

    @Test
    public void courseWithOneTeacherShowsTheOrdinaryTabs() throws Exception {
        // Removing the second teacher from the stub data before opening the hub makes course 102
        // fall back to the ordinary tabs.
        server.data.getAsJsonArray("liveTeachers").remove(1);
        LiveLearningActivity hub = hub("102");
        ListView timeline = hub.findViewById(R.id.listview_time);
        TestServer.waitFor(() -> timeline.getAdapter() != null && timeline.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, hub.findViewById(R.id.act_livelist_tablayout).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.teacher1_ll).getVisibility());
    }

    @Test
    public void entryRoutesByLivesource() throws Exception {
        LiveLearningActivity host = hub("101");
        String[][] routes = {{"L101", LiveChatRoomActivity.class.getName()},
                {"L102", com.wellera.zhanshi.activity.LiveChatRoomActivity.class.getName()},
                {"L103", BJYReplayChatRoomActivity.class.getName()}};
        // Each refresh asks the server about its channel and then starts a room. peek waits
        // without consuming, and get consumes the intent, so the next route begins with an empty
        // queue.
        for (String[] route : routes) {
            new LiveEntryHelper(host, route[0], "26", "101", "初级会计实务").refresh();
            TestServer.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
            Intent room = shadowOf(host).getNextStartedActivity();
            assertEquals(route[1], room.getComponent().getClassName());
            assertEquals(route[0], room.getStringExtra("channelnumber"));
        }
        // livesource 1 without a recording, and a livesource no room plays
        new LiveEntryHelper(host, "L104", "26", "101", "初级会计实务").refresh();
        // Each wait matches the toast its own refresh shows, because only the latest toast is
        // read.
        TestServer.waitFor(() -> "直播播放地址错误，请联系客服处理！".equals(ShadowToast.getTextOfLatestToast()));
        new LiveEntryHelper(host, "L105", "26", "102", "经济法基础").refresh();
        TestServer.waitFor(() -> "直播正在完善中，请耐心等待！".equals(ShadowToast.getTextOfLatestToast()));
        // Neither unplayable channel started a screen.
        assertTrue(shadowOf(host).peekNextStartedActivity() == null);
    }

    @Test
    public void baijiayunLessonOnAirShowsTheNoticeThenCloses() throws Exception {
        // deepCopy keeps L103's own entry unchanged. The copy becomes L107 with day 0 and a window
        // that covers the whole day, so the lesson is on air whenever the test runs.
        JsonObject live = server.find("lives", "channelNumber", "L103").deepCopy();
        live.addProperty("channelNumber", "L107");
        live.addProperty("day", 0);
        live.addProperty("start", "00:00");
        live.addProperty("end", "23:59:59");
        server.data.getAsJsonArray("lives").add(live);
        LiveLearningActivity host = hub("101");
        new LiveEntryHelper(host, "L107", "26", "101", "初级会计实务").refresh();
        TestServer.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(BJYLiveChatRoomActivity.class.getName(), next.getComponent().getClassName());
        // Building the room from the routed intent makes it show its own notice dialog.
        BJYLiveChatRoomActivity room = Robolectric.buildActivity(BJYLiveChatRoomActivity.class, next).setup().get();
        Dialog notice = TestServer.shownWith(R.id.dialog_confirm_message, ""); // the room's own dialog, whatever shows beside it
        assertEquals("直播正在完善中，请耐心等待！", ((TextView) notice.findViewById(R.id.dialog_confirm_message)).getText().toString());
        // The positive button closes the notice and finishes the room.
        notice.findViewById(R.id.dialog_confirm_positive).performClick();
        assertTrue(room.isFinishing());
    }
}
