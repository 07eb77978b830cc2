/*
 * Robolectric tests of HomepageFragment, the home tab for study type 1, each against a fresh stub
 * server. Most tests take the loaded fragment from Homepage.open and assert on its sections, on
 * the intents its taps start, or on records the server keeps in server.data. Two tests run longer
 * paths: a new number logs in by SMS code, picks an exam, sets a nickname through the profile
 * screens and sends a chat message in an on-air public class; the other opens that class and
 * checks that leaving it stores the listening time.
 */
package com.wellera.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wellera.App;
import com.wellera.R;
import com.wellera.StatusHolder;
import com.wellera.activities.MainActivity;
import com.wellera.activities.MicroclassActivity;
import com.wellera.activities.MicroclassPlayActivity;
import com.wellera.activities.ModifyMyDataActivity;
import com.wellera.activities.ModifyNicknameActivity;
import com.wellera.activities.SelectExaminActivity;
import com.wellera.bean.Chatlog;
import com.wellera.loginandregister.VerificationCodeLoginActivity;
import com.wellera.recentLive.LiveChatRoomSecondActivity;
import com.wellera.support.Homepage;
import com.wellera.support.TestServer;
import com.wellera.zhanshi.activity.ZhanShiChatDialogActivity;
import com.wellera.zhanshi.view.ZhanShiChatHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;

import stubserver.StubServer;

/** The home tab of study type 1: exam header, banner, public lives, recommended goods and micro classes. */
@RunWith(RobolectricTestRunner.class)
public class HomepageFragmentTest {

    /**
     * The Robolectric application context, passed to Homepage.open and used for intents and
     * strings.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test, so data one test changes, such as emptied section arrays, never
        // reaches another.
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the text of the TextView with the given id inside a row or root view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void indexFillsEverySection() throws Exception {
        View root = Homepage.open(server, context).getView();
        assertEquals("教资", text(root, R.id.home_page_exam_title));
        // The countdown is worked out from the day the test runs, so the expected text stays right
        // whatever the date.
        long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse("2030-03-09"));
        assertEquals("距离考试还有" + days + "天", text(root, R.id.exam_start_time));
        // one banner: shown without page dots
        assertEquals(View.VISIBLE, root.findViewById(R.id.homepagebannerlayout).getVisibility());
        assertEquals(1, ((ViewPager) root.findViewById(R.id.homepage_vp)).getAdapter().getCount());
        // With one banner the indicator is hidden, since one page needs no dots.
        assertEquals(View.GONE, root.findViewById(R.id.viewPagerIndicator).getVisibility());

        RecyclerView lives = root.findViewById(R.id.hoempagepulicclassrlview);
        // Three public lives: row 0 not yet started and open for booking, row 1 on air.
        assertEquals(3, lives.getChildCount());
        assertEquals("立即预约", text(lives.getChildAt(0), R.id.item_homepage_publicclass_livestate_tv));
        assertEquals("直播中", text(lives.getChildAt(1), R.id.item_homepage_publicclass_livestate_tv));
        assertEquals("120人预约", text(lives.getChildAt(0), R.id.itemnummtv));
        assertEquals(2, ((RecyclerView) root.findViewById(R.id.hoempagerecommendrlview)).getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) root.findViewById(R.id.hoempagemicroclassrlview)).getAdapter().getItemCount());
    }

    @Test
    public void emptySectionsAreHidden() throws Exception {
        // Both arrays are emptied before the fragment opens, so the index returns no goods and no
        // lives; micro classes are left as they were, so their section stays visible.
        server.data.add("commodities", new JsonArray());
        server.data.add("publicLives", new JsonArray());
        HomepageFragment page = Homepage.open(server, context);
        assertEquals(View.GONE, page.getView().findViewById(R.id.pulicclasslayout).getVisibility());
        assertEquals(View.GONE, page.getView().findViewById(R.id.recommendlayout).getVisibility());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.microclasslayout).getVisibility());
    }

    @Test
    public void examTitleOpensExamChoice() throws Exception {
        HomepageFragment page = Homepage.open(server, context);
        // The exam title opens exam choice with the current exam's id passed as a string extra.
        page.getView().findViewById(R.id.home_page_exam_title).performClick();
        Intent next = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(SelectExaminActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13", next.getStringExtra("examId"));
    }

    @Test
    public void moreMicroClassesListsTheExamsClassesAndPlaysOne() throws Exception {
        HomepageFragment page = Homepage.open(server, context);
        page.getView().findViewById(R.id.homepagemoremicroclasstv).performClick();
        Intent intent = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(MicroclassActivity.class.getName(), intent.getComponent().getClassName());
        MicroclassActivity more = Robolectric.buildActivity(MicroclassActivity.class, intent).setup().get();
        RecyclerView grid = more.findViewById(R.id.microclass_rv);
        // The micro-class grid fills from its own request, so the test waits for three cells
        // before reading them.
        TestServer.waitFor(() -> grid.getChildCount() == 3);
        assertEquals("德育原则速记", text(grid.getChildAt(1), R.id.item_homepage_microclass_titletv));
        grid.getChildAt(1).performClick();
        Intent play = shadowOf(more).getNextStartedActivity();
        assertEquals(MicroclassPlayActivity.class.getName(), play.getComponent().getClassName());
        // The play intent carries the chosen class's ID, its position in the grid, and the whole
        // list of three classes.
        assertEquals("M2", play.getStringExtra("ID"));
        assertEquals(1, play.getIntExtra("selectpostion", -1));
        assertEquals(3, ((List<?>) play.getSerializableExtra("microclasslist")).size());
    }

    @Test
    public void aNewUserSetsANicknameThenChatsInTheOnAirPublicClass() throws Exception {
        // a number seen for the first time: its SMS code registers it, then it chooses 教师资格证
        StatusHolder.getInstance().setStatus(1);
        App.getInstance().initSdks(); // as the start-up does
        // The server will accept this code for this number; as the number has no account yet,
        // logging in with it registers one.
        server.smsCodes.put("13700000005", "246810");
        VerificationCodeLoginActivity sms = Robolectric.buildActivity(VerificationCodeLoginActivity.class, new Intent(context,
                VerificationCodeLoginActivity.class).putExtra("telphone", "13700000005").putExtra("code", "246810")).setup().get();
        sms.findViewById(R.id.login_btn).performClick();
        // TestServer.started gives the intent the login screen started, which opens exam choice.
        SelectExaminActivity select = Robolectric.buildActivity(SelectExaminActivity.class, TestServer.started(sms)).setup().get();
        ListView exams = select.findViewById(R.id.examin_lv);
        // Two category rows must be laid out before the second row's first exam is tapped.
        TestServer.waitFor(() -> exams.getAdapter() != null && exams.getChildCount() == 2);
        ((ViewGroup) exams.getChildAt(1).findViewById(R.id.category_exam_ll)).getChildAt(0).performClick();
        // Picking the exam starts MainActivity, and Homepage.open takes that intent to reach the
        // home tab.
        HomepageFragment page = Homepage.open(TestServer.started(select));
        MainActivity main = (MainActivity) page.getActivity();
        RecyclerView lives = page.getView().findViewById(R.id.hoempagepulicclassrlview);

        lives.getChildAt(1).performClick(); // 教育学原理精讲, on air
        // The room, entered by a user with no nickname yet, asks for one instead of opening the
        // chat.
        Robolectric.buildActivity(LiveChatRoomSecondActivity.class, TestServer.started(main)).setup();
        TestServer.shownWith(R.id.dialog_confirm_message, "请先设置您的昵称~");

        // 我的 → 头像 → 昵称
        RecyclerView bar = main.findViewById(R.id.mainbar_rv);
        // Bar item 4 is the 我的 tab; idling then lets its fragment attach before head_portrait_rl
        // is looked up.
        bar.getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.head_portrait_rl).performClick();
        ModifyMyDataActivity profile = Robolectric.buildActivity(ModifyMyDataActivity.class, TestServer.started(main)).setup().get();
        profile.findViewById(R.id.nickname_rl).performClick();
        ModifyNicknameActivity nickname = Robolectric.buildActivity(ModifyNicknameActivity.class, TestServer.started(profile)).setup().get();
        ((EditText) nickname.findViewById(R.id.nickname_et)).setText("新学员");
        nickname.findViewById(R.id.save_tv).performClick();
        // The nickname screen finishes once the server saves the name, so the room later sees it.
        TestServer.waitFor(nickname::isFinishing);

        bar.getChildAt(0).performClick(); // back on the home tab: the room opens with its chat
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView again = main.findViewById(R.id.hoempagepulicclassrlview);
        // Back on the home tab the list of lives is rebuilt; the test waits for its three rows.
        TestServer.waitFor(() -> again.getChildCount() == 3);
        Thread.sleep(1600); // one tap per 1.5 s
        again.getChildAt(1).performClick();
        // Clearing the holder makes the wait below see only the chat view created by this room,
        // not one left by an earlier one.
        ZhanShiChatHolder.instance = null;
        LiveChatRoomSecondActivity room = Robolectric.buildActivity(LiveChatRoomSecondActivity.class, TestServer.started(main)).setup().get();
        TestServer.waitFor(() -> ZhanShiChatHolder.instance != null && ZhanShiChatHolder.instance.getView() != null
                && ((ListView) ZhanShiChatHolder.instance.getView().findViewById(R.id.chat_room_lv)).getAdapter() != null);
        ListView chat = ZhanShiChatHolder.instance.getView().findViewById(R.id.chat_room_lv);
        shadowOf(Looper.getMainLooper()).idle(); // the IM's notices of the join first
        // The row count taken before sending means the sent message must add exactly one row, at
        // index before.
        int before = chat.getAdapter().getCount();
        ZhanShiChatHolder.instance.getView().findViewById(R.id.chat_room_input_text).performClick();
        ZhanShiChatDialogActivity input = Robolectric.buildActivity(ZhanShiChatDialogActivity.class, TestServer.started(room)).setup().get();
        ((EditText) input.findViewById(R.id.etContent_act_chat_room)).setText("老师好");
        input.findViewById(R.id.content_send_msg).performClick();
        TestServer.waitFor(() -> chat.getAdapter().getCount() == before + 1);
        Chatlog sent = (Chatlog) chat.getAdapter().getItem(before);
        assertEquals("新学员", sent.getNickname());
        assertEquals("老师好", sent.getChatcontent());
    }

    @Test
    public void theOnAirPublicClassOpensWithoutAnErrorAndStoresTheListeningTime() throws Exception {
        App.getInstance().initSdks(); // as the start-up does
        HomepageFragment page = Homepage.open(server, context);
        ((RecyclerView) page.getView().findViewById(R.id.hoempagepulicclassrlview)).getChildAt(1).performClick(); // 教育学原理精讲, on air
        // Cleared so the wait below sees only this room's chat view.
        ZhanShiChatHolder.instance = null;
        ActivityController<LiveChatRoomSecondActivity> room = Robolectric.buildActivity(LiveChatRoomSecondActivity.class,
                TestServer.started(page.getActivity())).setup();
        TestServer.waitFor(() -> ZhanShiChatHolder.instance != null && ZhanShiChatHolder.instance.getView() != null);
        room.pause(); // leaving the room ends its stay
        // Pausing sends the stay to the server in the background; the test waits until classTimes
        // exists.
        TestServer.waitFor(() -> server.data.has("classTimes"));
        JsonObject stay = server.data.getAsJsonArray("classTimes").get(0).getAsJsonObject();
        assertEquals("26", stay.get("module").getAsString());
        assertEquals("1001", stay.get("uid").getAsString());
        // Draining the looper shows any toast posted while entering and leaving; none may be the
        // network error.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(context.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }
}
