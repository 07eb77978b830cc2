/*
 * Drives PublicClassListActivity as the home tab's more-public-classes link opens it, for category
 * 13, against a stub server. The open helper builds the home fragment, taps the link and builds
 * the list from the Intent it started. It returns once the wanted number of rows are attached. Row
 * 0 is the class L1, which subscribing acts on. Row 1 is the class L2, whose tap leads to a live
 * room or a course lesson. Several tests change the server's records before open, which decides
 * where a tap on row 1 leads. Tests that tap row 1 wait past the screen's 1.5 s tap interval
 * first.
 */
package com.wellera.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.wellera.R;
import com.wellera.fragments.HomepageFragment;
import com.wellera.recentLive.AppointmentLiveActivity;
import com.wellera.recentLive.LiveChatRoomSecondActivity;
import com.wellera.support.Homepage;
import com.wellera.support.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.StubServer;

/** Public classes from the home tab: list by course tab, paging, subscribing, errors. */
@RunWith(RobolectricTestRunner.class)
public class PublicClassListActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The list as the home tab's "more" opens it, once {@code rows} rows are shown. */
    private PublicClassListActivity open(int rows) throws Exception {
        // The home fragment has to exist first: its link builds the Intent, with categoryId 13,
        // that the list is started with.
        HomepageFragment page = Homepage.open(server, context);
        page.getView().findViewById(R.id.homepagemorepublicclasstv).performClick();
        Intent intent = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals("13", intent.getStringExtra("categoryId"));
        PublicClassListActivity list = Robolectric.buildActivity(PublicClassListActivity.class, intent).setup().get();
        RecyclerView recycler = list.findViewById(R.id.recommendrecyclerview);
        // getChildCount counts attached row views, so the helper returns only once that many rows
        // are laid out.
        TestServer.waitFor(() -> recycler.getChildCount() == rows);
        return list;
    }

    private static String state(RecyclerView recycler, int row, int id) {
        // row is a child index. It matches the adapter position only while the list has not been
        // scrolled.
        return ((TextView) recycler.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void subscribingMarksTheRowAndShowsTheReservationDialog() throws Exception {
        PublicClassListActivity list = open(3);
        RecyclerView recycler = list.findViewById(R.id.recommendrecyclerview);
        TabLayout tabs = list.findViewById(R.id.recommend_tablayout);
        // Three tabs: the "全部" tab first, then one for each course.
        TestServer.waitFor(() -> tabs.getTabCount() == 3);
        assertEquals("全部", tabs.getTabAt(0).getText().toString());

        recycler.getChildAt(0).performClick();
        // The tap on row 0 stores a subscription for L1 on the server.
        TestServer.waitFor(() -> server.data.getAsJsonArray("liveSubscriptions").size() == 1);
        JsonObject subscription = server.data.getAsJsonArray("liveSubscriptions").get(0).getAsJsonObject();
        assertEquals("L1", subscription.get("liveId").getAsString());
        Dialog reservation = TestServer.shownWith(R.id.attention_applet_btn, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已预约", state(recycler, 0, R.id.tv_yy));
        // After subscribing, the row's button reads "已预约" and its count line reads "121人预约".
        assertEquals("121人预约", state(recycler, 0, R.id.itemnummtv));
        assertEquals(View.VISIBLE, reservation.findViewById(R.id.attention_applet_btn).getVisibility());
        // The subscription carries the logged-in user's mobile number.
        assertEquals("13800000001", subscription.get("mobile").getAsString());

        // subscribed: a tap shows the dialog again and subscribes nothing more
        ShadowDialog.getLatestDialog().dismiss();
        recycler.getChildAt(0).performClick();
        // The second tap only shows the dialog again; the subscription count stays at 1.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, server.data.getAsJsonArray("liveSubscriptions").size());
    }

    @Test
    public void liveOnAirOpensItsRoom() throws Exception {
        PublicClassListActivity list = open(3);
        Thread.sleep(1600); // one tap per 1.5 s
        ((RecyclerView) list.findViewById(R.id.recommendrecyclerview)).getChildAt(1).performClick();
        TestServer.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent room = shadowOf(list).getNextStartedActivity();
        assertEquals(LiveChatRoomSecondActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("P2", room.getStringExtra("channelnumber"));
        assertEquals("L2", room.getStringExtra("liveId"));
        // the Gensee room joins the live with these values
        LiveChatRoomSecondActivity live = Robolectric.buildActivity(LiveChatRoomSecondActivity.class, room).setup().get();
        // The room's player is created asynchronously, so the test waits for it before pressing
        // back.
        TestServer.waitFor(() -> live.getLivePlayer() != null);
        shadowOf(Looper.getMainLooper()).idle();
        live.onBackPressed(); // the live has begun (the player's onVideoBegin), so leaving offers the evaluation
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.evaluate_evaluate));
    }

    @Test
    public void baijiayunLiveOnAirShowsTheNoticeThenCloses() throws Exception {
        // Changing L2's livesource to "3" before the list loads sends the row 1 tap to
        // AppointmentLiveActivity instead of the chat room.
        server.find("publicLives", "id", "L2").addProperty("livesource", "3");
        PublicClassListActivity list = open(3);
        Thread.sleep(1600); // one tap per 1.5 s
        ((RecyclerView) list.findViewById(R.id.recommendrecyclerview)).getChildAt(1).performClick();
        TestServer.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(AppointmentLiveActivity.class.getName(), next.getComponent().getClassName());
        AppointmentLiveActivity room = Robolectric.buildActivity(AppointmentLiveActivity.class, next).setup().get();
        Dialog notice = TestServer.shownWith(R.id.dialog_confirm_message, ""); // the room's own dialog, whatever shows beside it
        assertEquals("直播正在完善中，请耐心等待！", ((TextView) notice.findViewById(R.id.dialog_confirm_message)).getText().toString());
        // The dialog's positive button finishes the room screen.
        notice.findViewById(R.id.dialog_confirm_positive).performClick();
        assertTrue(room.isFinishing());
    }

    @Test
    public void aBoughtPublicClassOpensItsCourseLesson() throws Exception {
        // Adding course 302 to user 1001's member courses makes the row 1 tap open the course
        // lesson room. That room gets channel L106 rather than L2's own channel P2.
        server.find("users", "uid", "1001").getAsJsonArray("memberCourses").add("302"); // the course of L2 is bought
        PublicClassListActivity list = open(3);
        Thread.sleep(1600); // one tap per 1.5 s
        ((RecyclerView) list.findViewById(R.id.recommendrecyclerview)).getChildAt(1).performClick();
        TestServer.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent room = shadowOf(list).getNextStartedActivity();
        assertEquals(LiveChatRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("L106", room.getStringExtra("channelnumber"));
    }

    @Test
    public void courseTabFiltersTheList() throws Exception {
        PublicClassListActivity list = open(3);
        TabLayout tabs = list.findViewById(R.id.recommend_tablayout);
        TestServer.waitFor(() -> tabs.getTabCount() == 3);
        // Selecting the course tab at index 2 reloads the list with only that course's classes:
        // one row.
        tabs.getTabAt(2).select();
        RecyclerView recycler = list.findViewById(R.id.recommendrecyclerview);
        TestServer.waitFor(() -> recycler.getChildCount() == 1);
        assertEquals("教育学原理精讲", state(recycler, 0, R.id.item_homepage_publicclass_titletv));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageThenShowsTheEnd() throws Exception {
        // Nine copies of L3 with ids L4 to L12 make 12 classes. The first page fills 10 rows and
        // the second page holds 2.
        for (int i = 4; i <= 12; i++) {
            JsonObject live = server.find("publicLives", "id", "L3").deepCopy();
            live.addProperty("id", "L" + i);
            server.data.getAsJsonArray("publicLives").add(live);
        }
        PublicClassListActivity list = open(10);
        NestedScrollView scroll = list.findViewById(R.id.recommendestedscrollview);
        RecyclerView recycler = list.findViewById(R.id.recommendrecyclerview);
        // The farthest a NestedScrollView can scroll is its content height minus its own height.
        // Scrolling there reaches the end of the list.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the next page is asked for after 1 s
        // The adapter holds 12 items once the second page is appended.
        TestServer.waitFor(() -> recycler.getAdapter().getItemCount() == 12);
        shadowOf(Looper.getMainLooper()).idle();
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        // At the end of the last page, the bottom layout is shown.
        assertEquals(View.VISIBLE, list.findViewById(R.id.recommend_bottomlayout).getVisibility());
    }

    @Test
    public void noLivesShowTheTip() throws Exception {
        // The home page is opened so the test runs in the state the home fragment sets up.
        // Category 11 has no public classes, so the empty tip appears.
        Homepage.open(server, context);
        PublicClassListActivity list = Robolectric.buildActivity(PublicClassListActivity.class,
                new Intent(context, PublicClassListActivity.class).putExtra("categoryId", "11")).setup().get();
        TestServer.waitFor(() -> list.findViewById(R.id.tips_ll).getVisibility() == View.VISIBLE);
    }

    @Test
    public void serverErrorIsShownAsAMessage() throws Exception {
        Homepage.open(server, context);
        // With no sessions the server rejects the list request. The screen shows the expired-login
        // message in a confirm dialog.
        server.sessions.clear();
        PublicClassListActivity list = Robolectric.buildActivity(PublicClassListActivity.class,
                new Intent(context, PublicClassListActivity.class).putExtra("categoryId", "13")).setup().get();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_message) != null);
        assertEquals("登录已过期，请重新登录", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_confirm_message)).getText().toString());
    }
}
