/*
 * Checks VideoLearningActivity, the course hub opened through ClassTab with the "视频课程" tile. It
 * checks the five rows and the intent each row starts, and that TvActivity, opened from the
 * chapter row, brings the hub back to the last point played. Each test logs in user 1001. open
 * taps one row, waits for the start and returns the started intent. tearDown cancels every request
 * still in the shared App.requestQueue before stopping the server.
 */
package com.wellera.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.ClassListBaen;
import com.wellera.support.ClassTab;
import com.wellera.exoplayer.ExoVideoView;
import com.wellera.support.Login;
import com.wellera.support.Playback;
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

/** The video course hub from the class tab: modules and live terms, each opening its player. */
@RunWith(RobolectricTestRunner.class)
public class VideoLearningActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        Login.as(server, context, "1001");
    }

    @After
    public void tearDown() {
        // The filter accepts every request, so nothing in the shared queue runs after the server
        // is gone.
        App.requestQueue.cancelAll(request -> true);
        server.stop();
    }

    private Intent open(VideoLearningActivity hub, int row) throws Exception {
        RecyclerView list = hub.findViewById(R.id.video_learning_rv);
        // Only the rows on screen are children, so the row index matches the list position while
        // all five rows are shown.
        list.getChildAt(row).performClick();
        // The start follows a server reply, so the method waits for it. getNextStartedActivity
        // then removes the intent, so the same row can be opened again later.
        TestServer.waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);
        return shadowOf(hub).getNextStartedActivity();
    }

    @Test
    public void modulesOpenTheirPlayers() throws Exception {
        Intent intent = ClassTab.open(context).tile("视频课程");
        VideoLearningActivity hub = Robolectric.buildActivity(VideoLearningActivity.class, intent).setup().get();
        RecyclerView list = hub.findViewById(R.id.video_learning_rv);
        // The hub waits for five rows, and the last one is a live term.
        TestServer.waitFor(() -> list.getChildCount() == 5);
        assertEquals("初级会计实务", ((TextView) hub.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("2026年直播回放", ((TextView) list.getChildAt(4).findViewById(R.id.video_learning_title_tv)).getText().toString());

        Intent lesson = open(hub, 0);
        assertEquals(ViewVideoAct.class.getName(), lesson.getComponent().getClassName());
        // Row 0 opens ViewVideoAct with module 3 and course 101. modelTitle joins exam, course,
        // tile and module with semicolons.
        assertEquals("3", lesson.getStringExtra("module"));
        assertEquals("101", lesson.getStringExtra("courseId"));
        assertEquals("初级会计职称;实务;视频课程;实务-基础精讲", lesson.getStringExtra("modelTitle"));

        Intent chapters = open(hub, 2);
        assertEquals(TvActivity.class.getName(), chapters.getComponent().getClassName());
        // Row 2 opens TvActivity with point 7001 and the chapter tree as a ClassListBaen. Its
        // first chapter's first section holds 会计的职能 at index 1.
        assertEquals("7001", chapters.getStringExtra("kpid"));
        assertEquals("会计的职能", ((ClassListBaen) chapters.getSerializableExtra("ClassListBaen")).getFst().get(0).getSnd().get(0).getTrd().get(1).getName());

        Intent baijiayun = open(hub, 3); // videosource 3 plays in the same screen
        assertEquals(ViewVideoAct.class.getName(), baijiayun.getComponent().getClassName());
        // Row 3 also opens ViewVideoAct, but with module 16.
        assertEquals("16", baijiayun.getStringExtra("module"));

        Intent live = open(hub, 4);
        assertEquals(LiveLearningActivity.class.getName(), live.getComponent().getClassName());
        // Row 4 opens LiveLearningActivity for term 301.
        assertEquals("301", live.getStringExtra("termid"));
    }

    @Test
    public void aKnowledgePointPlaysAndTheCourseReopensOnIt() throws Exception {
        // onWifi is set before the player opens, so playback starts without further steps.
        Playback.onWifi(context);
        VideoLearningActivity hub = Robolectric.buildActivity(VideoLearningActivity.class, ClassTab.open(context).tile("视频课程")).setup().get();
        RecyclerView list = hub.findViewById(R.id.video_learning_rv);
        TestServer.waitFor(() -> list.getChildCount() == 5);
        ActivityController<TvActivity> controller = Robolectric.buildActivity(TvActivity.class, open(hub, 2)).setup();
        TvActivity points = controller.get();
        ExoVideoView player = points.findViewById(R.id.tv_video_player);
        // The player opens on the first point, 会计的概念, and plays lesson.mp4 from the server's files
        // path.
        Playback.waitFor(() -> "会计的概念".equals(player.getTitle()));
        assertEquals(server.baseUrl() + "/files/lesson.mp4", Playback.source(player));

        ListView tree = points.findViewById(R.id.course_shipingclass_lv);
        assertEquals(4, tree.getAdapter().getCount()); // chapter, section and its two points, opened on the first
        // Position 3 is the second point of the section, so the player switches to 会计的职能 and
        // records 7002 as the selected point.
        tree.performItemClick(null, 3, 3);
        Playback.waitFor(() -> "会计的职能".equals(player.getTitle()));
        assertEquals("7002", points.selectedPointId);
        // The course id 101 is kept under courseid_gjjcjj in the default preferences.
        assertEquals("101", new PrefsHelper(context, null, 0).getString("courseid_gjjcjj", null));
        // The player is destroyed before the hub row is tapped again, so the reopened intent shows
        // what was saved from the last play.
        controller.pause().stop().destroy();

        assertEquals("7002", open(hub, 2).getStringExtra("kpid")); // the course reopens on the last point played
    }
}
