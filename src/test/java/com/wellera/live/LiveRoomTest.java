/*
 * Drives the replay room and the other live screens under Robolectric against a stub server that
 * each test starts fresh, signs in as user 1001 and seeds with LiveHubTest's home setup.
 * roomIntent gets the room's launch Intent the way the app does: a real LiveLearningActivity hosts
 * a LiveEntryHelper, which asks the server about the channel and starts a screen. Most steps wait
 * for server replies, so the tests poll with TestServer.waitFor until an adapter, URL or
 * visibility settles before asserting. Stored results are read back from the stub server's data
 * object.
 */
package com.wellera.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.wellera.R;
import com.wellera.activities.LiveChatRoomActivity;
import com.wellera.activities.LiveDownPDFActivity;
import com.wellera.activities.LiveEvaluationActivity;
import com.wellera.activities.LiveLearningActivity;
import com.wellera.activities.ModifyNicknameActivity;
import com.wellera.bean.DownDialogData;
import com.wellera.exoplayer.ExoVideoView;
import com.wellera.support.Login;
import com.wellera.support.TestServer;
import com.wellera.utils.LiveEntryHelper;
import com.wellera.view.FullRatingBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The replay room on ExoPlayer (C7): recording, chat log, handout page, nickname, evaluation, live handouts. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {

    /**
     * Robolectric's application, shared by the login helper and every Intent these tests build.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A new server for each test, so records written by one test never reach the next.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The server has to run before Login.as, which signs user 1001 in against it.
        server = TestServer.start();
        Login.as(server, context, "1001");
        // LiveHubTest's home setup is applied to this same server before any screen opens.
        LiveHubTest.home(server);
    }

    @After
    public void tearDown() {
        // Stopping the server here frees it for the next test's TestServer.start.
        server.stop();
    }

    /** The room of a channel as LiveEntryHelper opens it from the live screens. */
    static Intent roomIntent(Context context, String channel) throws Exception {
        // setup() takes the host through create, start and resume, so LiveEntryHelper gets a live
        // activity with category 11 and course 101.
        Activity host = Robolectric.buildActivity(LiveLearningActivity.class, new Intent(context, LiveLearningActivity.class)
                .putExtra("categoryId", "11").putExtra("courseId", "101")).setup().get();
        // refresh() asks the server about the channel and starts the matching screen from the
        // host, so the Intent carries whatever extras the app itself would set.
        new LiveEntryHelper((LiveLearningActivity) host, channel, "26", "101", "初级会计实务").refresh();
        // The start comes after an asynchronous reply; peek does not consume the Intent, so it can
        // be polled.
        TestServer.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        // get consumes the recorded Intent and hands it to the caller, which builds the room from
        // it.
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void replayPlaysTheRecordingWithItsChatLogAndHandout() throws Exception {
        LiveChatRoomActivity room = Robolectric.buildActivity(LiveChatRoomActivity.class, roomIntent(context, "L101")).setup().get();
        ViewPager pages = room.findViewById(R.id.container_vp);
        // Two pages, chat and handout; the handout page is index 1, as the click below shows.
        TestServer.waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2);
        ExoVideoView player = room.findViewById(R.id.exo_video_player);
        // The player's URL is set only once the replay data arrives, so the test polls for it.
        TestServer.waitFor(() -> player.getDownloadUrl().endsWith("/files/live_replay.mp4"));
        assertEquals(View.VISIBLE, player.findViewById(R.id.exo_share).getVisibility()); // the room asks for its share button
        ListView chat = room.findViewById(R.id.chat_other_lv);
        // The adapter count includes header views, so two chat entries mean a count of at least
        // two plus the headers.
        TestServer.waitFor(() -> chat.getAdapter() != null && chat.getAdapter().getCount() >= 2 + chat.getHeaderViewsCount());
        // The first real chat entry sits right after the headers, at index getHeaderViewsCount().
        assertEquals("老师讲得很清楚", ((com.wellera.bean.Chatlog) chat.getAdapter().getItem(chat.getHeaderViewsCount())).getChatcontent());

        room.findViewById(R.id.handouts_text).performClick();
        // Switching pages happens during the click itself, so no wait is needed before this check.
        assertEquals(1, pages.getCurrentItem());
        View pdf = room.findViewById(R.id.id_pdf);
        TestServer.waitFor(() -> pdf.getVisibility() == View.VISIBLE); // the lesson's handout, fetched from the server
    }

    @Test
    public void replayStartsWhenTheLastPositionCannotBeFetched() throws Exception {
        // Adding a non-object entry to livePositions is how this test makes the server fail the
        // position lookup; it passes only if playback still starts.
        server.data.add("livePositions", new JsonPrimitive("broken")); // the server fails on the last position
        LiveChatRoomActivity room = Robolectric.buildActivity(LiveChatRoomActivity.class, roomIntent(context, "L101")).setup().get();
        ExoVideoView player = room.findViewById(R.id.exo_video_player);
        // The null check comes first because the URL stays unset until playback is set up.
        TestServer.waitFor(() -> player.getDownloadUrl() != null && player.getDownloadUrl().endsWith("/files/live_replay.mp4"));
    }

    @Test
    public void withoutANicknameTheRoomAsksForOne() throws Exception {
        // The user's profile object inside the server's record for uid 1001.
        JsonObject info = server.find("users", "uid", "1001").getAsJsonObject("userInfo");
        // The nickname is cleared before the room is built, so the room reads an empty one on
        // entry.
        info.addProperty("nickName", "");
        LiveChatRoomActivity room = Robolectric.buildActivity(LiveChatRoomActivity.class, roomIntent(context, "L101")).setup().get();
        Dialog dialog = TestServer.shownWith(R.id.dialog_confirm_positive, ""); // the room's question, not a loading dialog
        assertEquals("立即设置", ((TextView) dialog.findViewById(R.id.dialog_confirm_positive)).getText().toString());
        dialog.findViewById(R.id.dialog_confirm_positive).performClick();
        // Pressing the dialog's positive button starts the nickname screen from the room.
        assertEquals(ModifyNicknameActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void evaluationNeedsARatingAndIsStored() throws Exception {
        // The extras name module 26, course 101, live type 2 and video L101, all of which the
        // evaluation request carries.
        LiveEvaluationActivity evaluation = Robolectric.buildActivity(LiveEvaluationActivity.class, new Intent(context,
                LiveEvaluationActivity.class).putExtra("module", "26").putExtra("courseId", "101").putExtra("liveType", "2")
                .putExtra("videoid", "L101")).setup().get();
        // Sending with no rating only shows a dialog; the next two lines check that a dialog is
        // showing and that the server stored nothing.
        evaluation.findViewById(R.id.tv_send).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!server.data.has("evaluations"));

        ((FullRatingBar) evaluation.findViewById(R.id.star1)).getChildAt(3).performClick();
        ((EditText) evaluation.findViewById(R.id.act_grade_edit)).setText("讲得很好");
        // The send runs after the fourth star (child index 3) is tapped and the advice text is
        // typed.
        evaluation.findViewById(R.id.tv_send).performClick();
        // The screen finishes only after the server accepts the evaluation, so finishing means the
        // record is stored.
        TestServer.waitFor(evaluation::isFinishing);
        JsonObject stored = server.data.getAsJsonArray("evaluations").get(0).getAsJsonObject();
        // The stored evaluation is five comma-separated scores, each 8 after the fourth-star tap.
        assertEquals("8,8,8,8,8", stored.get("evaluation").getAsString());
        assertEquals("讲得很好", stored.get("advise").getAsString());
    }

    @Test
    public void liveHandoutsListTheLessonsDocuments() throws Exception {
        // The screen gets course 101, channel L101 and a semicolon-separated module path.
        LiveDownPDFActivity handouts = Robolectric.buildActivity(LiveDownPDFActivity.class, new Intent(context,
                LiveDownPDFActivity.class).putExtra("courseId", "101").putExtra("channelNumber", "L101")
                .putExtra("modelStateValue", "初级会计职称;实务;课件资料;实务-基础精讲班")).setup().get();
        ListView list = handouts.findViewById(R.id.id_my_list);
        // Exactly one handout is expected for this course and channel.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("第一章 会计概述讲义", ((DownDialogData) list.getAdapter().getItem(0)).getTitle());
    }
}
