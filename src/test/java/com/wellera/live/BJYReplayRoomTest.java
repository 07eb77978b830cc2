/*
 * Robolectric tests open the replay room for channel L103 against a stub server, logged in and
 * with the current course set the way LiveHubTest.home sets it. The first test waits for the PPT
 * and video frames to fill and checks the chat list. It then swaps the PPT into the small window
 * and waits for the evaluation check request to finish before pressing back, so the exit dialog
 * offers the evaluation. The second test seeds a broken last-position entry and checks that the
 * PPT view still mounts. tearDown cancels every request on App's shared Volley queue before
 * stopping the server.
 */
package com.wellera.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.baijiayun.playback.ppt.PPTView;
import com.google.gson.JsonPrimitive;
import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.LiveEvaluationActivity;
import com.wellera.baijiayun.activity.BJYReplayChatRoomActivity;
import com.wellera.support.Login;
import com.wellera.support.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.StubServer;

/** The Baijiayun replay room (C9): room, player, PPT view, chat list, leaving with an evaluation. */
@RunWith(RobolectricTestRunner.class)
public class BJYReplayRoomTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        Login.as(server, context, "1001");
        // Sets App's current exam and course to the ones the main screen would leave, using the
        // stub data.
        LiveHubTest.home(server);
    }

    @After
    public void tearDown() {
        // The filter accepts every request, so all pending requests on the static queue are
        // dropped and none runs against the next test's server.
        App.requestQueue.cancelAll(request -> true);
        server.stop();
    }

    @Test
    public void replayEntersTheRoomAndOffersAnEvaluationOnLeaving() throws Exception {
        Intent replay = LiveRoomTest.roomIntent(context, "L103");
        AtomicBoolean evaluationAsked = new AtomicBoolean(); // leaving offers the evaluation once the server has answered
        // compareAndSet(false, …) works as a latch. Once a finished event for the evaluation URL
        // writes true, no later event can change it, because the expected value false no longer
        // matches.
        App.requestQueue.addRequestEventListener((request, event) -> evaluationAsked.compareAndSet(false,
                event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.getUrl().contains("/video/isEvaluateAuditionClass")));
        BJYReplayChatRoomActivity room = Robolectric.buildActivity(BJYReplayChatRoomActivity.class, replay).setup().get();
        ViewGroup ppt = room.findViewById(R.id.pptframelayout);
        // The PPT frame fills after the room loads. Exactly one child is expected, and it must be
        // a PPTView.
        TestServer.waitFor(() -> ppt.getChildCount() == 1);
        assertTrue(ppt.getChildAt(0) instanceof PPTView);
        assertEquals(1, ((ViewGroup) room.findViewById(R.id.videoframelayout)).getChildCount());
        ListView chat = room.findViewById(R.id.listview);
        assertTrue(chat.getAdapter() instanceof BJYReplayChatRoomActivity.ChatAdapter);
        assertEquals(View.VISIBLE, room.findViewById(R.id.listView_act_chat_room_emtpy).getVisibility());

        // one tap swaps the PPT into the small window; a second one right after it is ignored
        ViewGroup video = room.findViewById(R.id.videoframelayout);
        room.findViewById(R.id.changepptvideo).performClick();
        assertTrue(video.getChildAt(0) instanceof PPTView);
        // The second tap comes straight after the first and leaves the PPT in the small window.
        room.findViewById(R.id.changepptvideo).performClick();
        assertTrue(video.getChildAt(0) instanceof PPTView);

        TestServer.waitFor(evaluationAsked::get);
        // Idling runs the callbacks the finished response posted, so the room has its answer
        // before back is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        room.onBackPressed();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // Tapping evaluate in the exit dialog starts the evaluation screen and finishes the room.
        ShadowDialog.getLatestDialog().findViewById(R.id.evaluate_evaluate).performClick();
        assertEquals(LiveEvaluationActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
        assertTrue(room.isFinishing());
    }

    @Test
    public void replayStartsWhenTheLastPositionCannotBeFetched() throws Exception {
        server.data.add("livePositions", new JsonPrimitive("broken")); // the server fails on the last position
        BJYReplayChatRoomActivity room = Robolectric.buildActivity(BJYReplayChatRoomActivity.class,
                LiveRoomTest.roomIntent(context, "L103")).setup().get();
        ViewGroup ppt = room.findViewById(R.id.pptframelayout);
        // The wait is the only check here: if the room stalls on the failed lookup, waitFor fails
        // the test.
        TestServer.waitFor(() -> ppt.getChildCount() == 1);
    }
}
