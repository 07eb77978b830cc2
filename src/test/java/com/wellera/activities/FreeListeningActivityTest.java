/*
 * Robolectric tests that drive the free trial screens against a stub server, which is started
 * before each test under a logged-in account with playback set to wifi. Each test builds an
 * activity from an intent, waits for the server data to fill the screen, and then checks the
 * intent that the screen starts next. Activities built through open are collected in opened.
 * tearDown cancels queued requests, takes those activities down and only then stops the server.
 * started waits for a launch that comes later, and the click tests read launches that happen at
 * once straight from the shadow.
 */
package com.wellera.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.wellera.App;
import com.wellera.R;
import com.wellera.baijiayun.activity.BJYReplayChatRoomActivity;
import com.wellera.baijiayun.view.BJYVideoMediaController;
import com.wellera.exoplayer.ExoVideoView;
import com.wellera.support.ClassTab;
import com.wellera.support.Login;
import com.wellera.support.Playback;
import com.wellera.support.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Free trial lessons from the class tab: the list, the ExoPlayer and Baijiayun players, the live trial hand-over. */
@RunWith(RobolectricTestRunner.class)
public class FreeListeningActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Holds the controllers of activities built through open, so tearDown can run their lifecycle
     * down to destroy.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // Login needs the running server, so the server has to start first.
        Login.as(server, context, "1001");
        Playback.onWifi(context);
    }

    @After
    public void tearDown() {
        // The predicate accepts every request, so all pending requests on the shared queue are
        // dropped before the screens and the server go away.
        App.requestQueue.cancelAll(request -> true);
        // Runs pause, stop and destroy in lifecycle order for each opened controller.
        opened.forEach(c -> c.pause().stop().destroy()); // stops the players and the report timers
        server.stop();
    }

    /**
     * Waits with peek, which leaves the queue alone, then takes the intent with get. The returned
     * launch is consumed, so a later call sees the next one.
     */
    private static Intent started(Activity activity) throws InterruptedException {
        Playback.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass aims the intent at type, so a caller may pass a bare extras intent or one
        // started by another screen. setup runs create through resume.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent.setClass(context, type)).setup();
        opened.add(controller);
        return controller.get();
    }

    /**
     * Holds the extras that both trial play screens read: course 101 in category 11, with videoID
     * choosing the trial.
     */
    private static Intent lesson(String videoId) {
        return new Intent().putExtra("categoryId", "11").putExtra("courseId", "101").putExtra("videoID", videoId);
    }

    @Test
    public void listsTheCoursesTrialsAndOpensThem() throws Exception {
        FreeListeningActivity list = Robolectric.buildActivity(FreeListeningActivity.class, ClassTab.open(context).tile("免费试听")).setup().get();
        ExpandableListView groups = list.findViewById(R.id.free_listening_listview);
        // Two groups are expected: the video trials and the live trials.
        TestServer.waitFor(() -> groups.getExpandableListAdapter().getGroupCount() == 2);
        TabLayout tabs = list.findViewById(R.id.free_listening_tablayout);
        TestServer.waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("实务", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        assertEquals(2, groups.getExpandableListAdapter().getChildrenCount(0)); // 视频试听
        assertEquals(1, groups.getExpandableListAdapter().getChildrenCount(1)); // 直播试听课

        // Positions are flat over headers and children. Group 0's header is 0 and its two children
        // are 1 and 2. Group 1's header is 3 and its child is 4. So 1 is the first video trial and
        // 4 is the live trial.
        groups.performItemClick(null, 1, 0); // the first video trial
        // The click starts the activity at once, so the intent is read without waiting.
        Intent video = shadowOf(list).getNextStartedActivity();
        assertEquals(BJYFreeListeningPlayActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("501", video.getStringExtra("videoID"));
        groups.performItemClick(null, 4, 0); // the live trial
        Intent live = shadowOf(list).getNextStartedActivity();
        assertEquals(FreeLiveExcessiveActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("503", live.getStringExtra("vid"));

        tabs.getTabAt(1).select(); // 经济法: one video trial
        // The tab switch reloads the list, so the test waits for the new shape instead of
        // asserting right away.
        TestServer.waitFor(() -> groups.getExpandableListAdapter().getGroupCount() == 1
                && groups.getExpandableListAdapter().getChildrenCount(0) == 1);
    }

    @Test
    public void aBaijiayunTrialPlaysInTheBaijiayunPlayer() throws Exception {
        // Trial 502 is the one that stays in the Baijiayun player.
        BJYFreeListeningPlayActivity play = open(BJYFreeListeningPlayActivity.class, lesson("502"));
        BJYVideoMediaController controller = play.findViewById(R.id.fragment_video_alivc_controller);
        TextView title = controller.findViewById(R.id.mc_title);
        // A current time of 00:00:02 shows that playback has moved past its start, not just
        // loaded. After that the loading view must be gone.
        Playback.waitFor(() -> "名师带你学实务".equals(title.getText().toString()) && "00:00:02".equals(controller.currentTimeText.getText().toString()));
        assertEquals(View.GONE, controller.loadingView.getVisibility());
        assertEquals("名师带你学实务", ((TextView) play.findViewById(R.id.play_title_now)).getText().toString());
    }

    @Test
    public void anOwnVideoTrialMovesToTheExoPlayerScreenAndPlays() throws Exception {
        // Trial 501 opened here is handed to the ExoPlayer screen, and this screen finishes.
        BJYFreeListeningPlayActivity bjy = open(BJYFreeListeningPlayActivity.class, lesson("501"));
        Intent exo = started(bjy);
        assertEquals(FreeListeningPlayActivity.class.getName(), exo.getComponent().getClassName());
        assertTrue(bjy.isFinishing());

        // The handed-over intent is opened through open so its player is released in tearDown.
        FreeListeningPlayActivity play = open(FreeListeningPlayActivity.class, exo);
        ExoVideoView player = play.findViewById(R.id.free_listening_exovideo);
        // Both conditions are required: play-when-ready alone holds before any media has played,
        // and a position over 1000 ms shows real progress.
        Playback.waitFor(() -> player.getExoPlayer().getPlayWhenReady() && player.getCurrentPosition() > 1000);
        assertEquals(server.baseUrl() + "/files/lesson.mp4", Playback.source(player));
        assertEquals("会计基础试听", player.getTitle());
        ListView playlist = play.findViewById(R.id.freeplaylistview);
        assertEquals(2, playlist.getAdapter().getCount());

        // Row 1 of the playlist is trial 502, so the ExoPlayer screen sends it back to the
        // Baijiayun screen.
        playlist.performItemClick(null, 1, 1); // the Baijiayun trial goes back to the Baijiayun screen
        Intent back = started(play);
        assertEquals(BJYFreeListeningPlayActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("502", back.getStringExtra("videoID"));
    }

    @Test
    public void aLiveTrialOpensItsReplayRoomAfterTwoSeconds() throws Exception {
        Intent intent = new Intent(context, FreeLiveExcessiveActivity.class).putExtra("courseId", "101").putExtra("vid", "503")
                .putExtra("videoTitle", "直播试听：会计等式");
        FreeLiveExcessiveActivity hop = Robolectric.buildActivity(FreeLiveExcessiveActivity.class, intent).setup().get();
        // The hand-over happens after a delay, so started waits for it.
        Intent room = started(hop);
        assertEquals(BJYReplayChatRoomActivity.class.getName(), room.getComponent().getClassName());
        // The room, video and channel ids and the courseware link come from the server's data for
        // vid 503. The title is passed through from the incoming intent.
        assertEquals("19001", room.getStringExtra("roomid"));
        assertEquals("880031", room.getStringExtra("videoid"));
        assertEquals("5031", room.getStringExtra("channelnumber"));
        assertEquals("直播试听：会计等式", room.getStringExtra("videoTitle"));
        assertEquals(server.baseUrl() + "/files/handout.pdf", room.getStringExtra("kejian"));
        assertTrue(room.getBooleanExtra("islisten", false));
        assertTrue(hop.isFinishing());
    }
}
