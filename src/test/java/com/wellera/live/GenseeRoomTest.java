/*
 * Robolectric tests open the Gensee-backed LiveChatRoomActivity in two ways. joinLive builds it
 * from LiveRoomTest.roomIntent for L102 and waits until ZhanShiChatHolder's static instance has a
 * chat list with an adapter. openByPlayCode passes play-code extras directly, as the free lesson
 * page does. Chat input goes through a separate ZhanShiChatDialogActivity, whose send finishes it
 * and posts the message to the server. The tests then check the chat list and the server's
 * liveChatlogs.
 */
package com.wellera.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.Chatlog;
import com.wellera.support.Login;
import com.wellera.support.TestServer;
import com.wellera.zhanshi.activity.LiveChatRoomActivity;
import com.wellera.zhanshi.activity.ZhanShiChatDialogActivity;
import com.wellera.zhanshi.view.VideoController;
import com.wellera.zhanshi.view.ZhanShiChatHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The Gensee room (C8): joining a live with its chat room, sending, a refused message, a replay by play code. */
@RunWith(RobolectricTestRunner.class)
public class GenseeRoomTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        Login.as(server, context, "1001");
        LiveHubTest.home(server);
        // The holder is static, so it is cleared here; otherwise joinLive's wait could pass on a
        // holder left by an earlier test.
        ZhanShiChatHolder.instance = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The live room of L102 with its chat room joined. */
    private LiveChatRoomActivity joinLive() throws Exception {
        LiveChatRoomActivity room = Robolectric.buildActivity(LiveChatRoomActivity.class,
                LiveRoomTest.roomIntent(context, "L102")).setup().get();
        // The && checks run in order (holder set, its view inflated, the list's adapter attached),
        // so no step reads through a null.
        TestServer.waitFor(() -> ZhanShiChatHolder.instance != null && ZhanShiChatHolder.instance.getView() != null
                && ((ListView) ZhanShiChatHolder.instance.getView().findViewById(R.id.chat_room_lv)).getAdapter() != null);
        return room;
    }

    @Test
    public void liveJoinsThePlayerAndSendsChatThroughTheServer() throws Exception {
        LiveChatRoomActivity room = joinLive();
        assertNotNull(room.getLivePlayer());

        ListView chat = ZhanShiChatHolder.instance.getView().findViewById(R.id.chat_room_lv);
        // Tapping the input field starts the chat dialog activity instead of typing in place.
        ZhanShiChatHolder.instance.getView().findViewById(R.id.chat_room_input_text).performClick();
        // The count is taken before sending, so the later wait looks for exactly one new row.
        int before = chat.getAdapter().getCount();
        Intent dialog = shadowOf(room).getNextStartedActivity();
        assertEquals(ZhanShiChatDialogActivity.class.getName(), dialog.getComponent().getClassName());
        ActivityController<ZhanShiChatDialogActivity> input = Robolectric.buildActivity(ZhanShiChatDialogActivity.class, dialog).setup();
        ((EditText) input.get().findViewById(R.id.etContent_act_chat_room)).setText(" 老师好 ");
        input.get().findViewById(R.id.content_send_msg).performClick();
        assertTrue(input.get().isFinishing());
        // Taking the dialog activity through pause, stop and destroy returns control to the room,
        // after which the holder reports it is no longer in the dialog.
        input.pause().stop().destroy();
        assertFalse(ZhanShiChatHolder.instance.inChatDialog); // leaving the room pauses it again
        TestServer.waitFor(() -> chat.getAdapter().getCount() == before + 1);
        // The new message is the row at index before, right after the rows that were already
        // there.
        assertEquals("老师好", ((Chatlog) chat.getAdapter().getItem(before)).getChatcontent());
        JsonArray logs = server.data.getAsJsonArray("liveChatlogs");
        // The last entry in the server's chat logs is the one just sent, and it carries the room's
        // channel.
        JsonObject sent = logs.get(logs.size() - 1).getAsJsonObject();
        assertEquals("L102", sent.get("channelnumber").getAsString());
        assertEquals("老师好", sent.get("chatcontent").getAsString());

        // the live has begun (the player's onVideoBegin), so leaving offers the evaluation
        room.onBackPressed();
        // The latest dialog is the exit prompt with the evaluate button.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.evaluate_evaluate));
    }

    @Test
    public void anEmptyMessageShowsTheServersRefusal() throws Exception {
        joinLive();
        // The log count is taken first. The blank message draws the server's refusal toast, and
        // the size check below shows nothing was stored.
        int logs = server.data.getAsJsonArray("liveChatlogs").size();
        ZhanShiChatHolder.instance.sendMessage(" ");
        TestServer.waitFor(() -> "发送内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(logs, server.data.getAsJsonArray("liveChatlogs").size());
    }

    /** As the free lesson page opens a Gensee lesson. */
    private LiveChatRoomActivity openByPlayCode() {
        // videocode carries the play code that selects the recording. The other extras supply the
        // handout path, course, module and title a lesson page would pass.
        return Robolectric.buildActivity(LiveChatRoomActivity.class, new Intent(context,
                LiveChatRoomActivity.class).putExtra("videocode", "66002").putExtra("kejianurl", "/files/live_handout.pdf")
                .putExtra("islisten", true).putExtra("channelnumber", "L102").putExtra("courseId", "101")
                .putExtra("module", "99999").putExtra("isBuy", true).putExtra("videoTitle", "第二章 资产")
                .putExtra("audition", true)).setup().get();
    }

    @Test
    public void aPlayCodeOpensTheRecording() throws Exception {
        LiveChatRoomActivity room = openByPlayCode();
        ViewPager pages = room.findViewById(R.id.container_vp);
        // The recording player is created after a request, so it is polled for.
        TestServer.waitFor(() -> room.getVodPlayer() != null);
        assertEquals(2, pages.getAdapter().getCount());
        // In this mode the pager has two pages and the controller's seek bar is shown.
        assertEquals(View.VISIBLE, ((VideoController) room.findViewById(R.id.video_controller)).seekBar.getVisibility());
    }

    @Test
    public void aPlayCodeStartsTheRecordingWhenTheLastPositionCannotBeFetched() throws Exception {
        server.data.add("livePositions", new JsonPrimitive("broken")); // the server fails on the last position
        LiveChatRoomActivity room = openByPlayCode();
        // The only check is that the player appears; if playback does not start after the failed
        // lookup, waitFor fails the test.
        TestServer.waitFor(() -> room.getVodPlayer() != null);
    }

    @Test
    public void aPlayCodeWithoutANicknamePlaysUnderTheAccountsUid() throws Exception {
        // The nickname is blanked both in the server's user record and in the local account, so
        // the room asks for one first. Tapping the negative button dismisses the prompt, and
        // playback still starts.
        server.find("users", "uid", "1001").getAsJsonObject("userInfo").addProperty("nickName", "");
        App.getAccount(context).setNickname("");
        LiveChatRoomActivity room = openByPlayCode();
        // shownWith returns the dialog showing this message, and its negative button is tapped.
        TestServer.shownWith(R.id.dialog_confirm_message, "请先设置您的昵称~").findViewById(R.id.dialog_confirm_negative).performClick();
        TestServer.waitFor(() -> room.getVodPlayer() != null);
    }
}
