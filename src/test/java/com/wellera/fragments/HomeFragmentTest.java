/*
 * Robolectric tests that log user 1001 in against a fresh stub server, launch MainActivity and
 * check what its HomeFragment shows and where its taps lead. setUp resets static App and WxConfig
 * fields before each test so values left by an earlier test do not leak in, and tearDown stops the
 * server. Every test goes through home(), which returns the fragment only once its index data is
 * on screen. Tests then assert on views, on the intents taps start, and on records the server
 * keeps in server.data.
 */
package com.wellera.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.wellera.App;
import com.wellera.R;
import com.wellera.WxConfig;
import com.wellera.activities.BJYFreeListeningPlayActivity;
import com.wellera.activities.FindDetailActivity;
import com.wellera.activities.MainActivity;
import com.wellera.activities.WrongTopicsAndCollectionActivity;
import com.wellera.bean.Account;
import com.wellera.question.QuestionAct;
import com.wellera.support.Login;
import com.wellera.support.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import stubserver.StubServer;

/** The home tab of study type 0: index data, icon pages, banners, ads and the subscribe dialog. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * The Robolectric application context, used to build intents and to read and save the stored
     * account.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test, so records written by one test, such as adRecords, are never seen
        // by the next.
        server = TestServer.start();
        // The session from this login is reused by the phone-login test when it rewrites the
        // stored account.
        Login.as(server, context, "1001");
        App.autoLogin = true;
        App.lastTabIndex = -1;
        // -1 is the value meaning no pending answer; the subscribe-dialog test expects the
        // fragment to put it back to -1 after showing the dialog.
        WxConfig.pendingType = -1;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds MainActivity through setup() and waits twice, first for the fragment and then for its
     * loaded content, because both arrive after setup() returns.
     */
    private HomeFragment home() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().get();
        // The fragment is placed in main_content_fl after the activity starts, so the test polls
        // before looking it up and casting.
        TestServer.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_content_fl) instanceof HomeFragment);
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content_fl);
        // A visible swipe container with a non-empty countdown marks the index response as
        // applied; reading views earlier would find them empty.
        TestServer.waitFor(() -> home.getView().findViewById(R.id.swipe_container).getVisibility() == View.VISIBLE
                && ((TextView) home.getView().findViewById(R.id.time_tv)).length() > 0);
        return home;
    }

    @Test
    public void indexDataFillsIconPagesBannersAndAds() throws Exception {
        View root = home().getView();
        assertEquals("初级会计职称", ((TextView) root.findViewById(R.id.title_tv)).getText().toString());
        // Days are counted from the day the test runs, so the expected countdown stays right on
        // any day; DAYS.between gives a negative count once the date has passed.
        long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse("2030-05-18"));
        assertEquals(String.valueOf(days), ((TextView) root.findViewById(R.id.time_tv)).getText().toString());
        // seven modules: two icon pages of five and two, with their page dots
        ViewPager icons = root.findViewById(R.id.icon_vp);
        assertEquals(View.VISIBLE, icons.getVisibility());
        // Seven modules at five per page make two pages, the second holding the remaining two.
        assertEquals(2, icons.getAdapter().getCount());
        assertEquals(View.VISIBLE, root.findViewById(R.id.cr_rv).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.home_notification).getVisibility());
        // the banner without an image is dropped
        ViewPager banners = root.findViewById(R.id.homepage_vp);
        // Banners fill in after the index, so the test polls until the adapter exists and holds
        // two pages.
        TestServer.waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, root.findViewById(R.id.homepage_fl).getVisibility());
        ViewPager ads = root.findViewById(R.id.homepage_vp_adm);
        // The ad pager likewise loads separately; one ad is expected.
        TestServer.waitFor(() -> ads.getAdapter() != null && ads.getAdapter().getCount() == 1);
        // the hot papers are the course's type-7 units, not its chapters
        ListView papers = root.findViewById(R.id.hot_paper_lv);
        // The hot-paper list is filled by its own load, so the test waits for its single row
        // before reading it.
        TestServer.waitFor(() -> papers.getAdapter().getCount() == 1);
        assertEquals("2025年初级会计实务热门试卷", ((TextView) papers.getAdapter().getView(0, null, papers)).getText().toString());

        // a banner tap records the ad event; closing the only ad hides the ad pager
        shadowOf(Looper.getMainLooper()).idle();
        ads.getChildAt(0).findViewById(R.id.id_close).performClick();
        assertEquals(View.GONE, ads.getVisibility());
        Thread.sleep(2100); // a banner takes one tap per 2 s (ClickThrottle), also across tests
        banners.getChildAt(0).findViewById(R.id.imageView).performClick();
        // The tap is sent to the server in the background; the test waits until adRecords exists
        // before reading its first entry.
        TestServer.waitFor(() -> server.data.has("adRecords"));
        assertEquals("11", server.data.getAsJsonArray("adRecords").get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void iconOpensItsModule() throws Exception {
        View root = home().getView();
        ViewPager icons = root.findViewById(R.id.icon_vp);
        shadowOf(Looper.getMainLooper()).idle();
        // Page 0 of the icon pager carries its own RecyclerView of icons.
        RecyclerView page = icons.getChildAt(0).findViewById(R.id.icon_rv);
        // The grid binds its items on a later layout pass, so the test waits for more than two
        // children before counting them.
        TestServer.waitFor(() -> page.getChildCount() > 2);
        // all five icons of the first page show, in the two rows of its four-column grid
        assertEquals(5, page.getChildCount());
        assertEquals("我的笔记", ((TextView) page.getChildAt(4).findViewById(R.id.home_icon_tv)).getText().toString());
        // Equal edges show the fifth icon starts the second row directly under the first, with no
        // gap.
        assertEquals(page.getChildAt(0).getBottom(), page.getChildAt(4).getTop());
        // The pager is as tall as its two icon rows, ending at the fifth icon's bottom edge.
        assertEquals(page.getChildAt(4).getBottom(), icons.getHeight());
        assertEquals("错题收藏", ((TextView) page.getChildAt(2).findViewById(R.id.home_icon_tv)).getText().toString());
        page.getChildAt(2).performClick();
        // The fragment starts activities through the application, so the application's shadow
        // holds the started intent.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WrongTopicsAndCollectionActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aLinkModuleOpensItsPage() throws Exception {
        ViewPager icons = home().getView().findViewById(R.id.icon_vp);
        shadowOf(Looper.getMainLooper()).idle();
        View guide = null;
        // Every page is scanned because the link module may sit on either page; if no label
        // matches, guide stays null and the click below fails the test.
        for (int p = 0; p < icons.getChildCount(); p++) {
            RecyclerView page = icons.getChildAt(p).findViewById(R.id.icon_rv);
            for (int i = 0; i < page.getChildCount(); i++) {
                TextView label = page.getChildAt(i).findViewById(R.id.home_icon_tv);
                guide = label.getText().toString().equals("报考指南") ? page.getChildAt(i) : guide;
            }
        }
        guide.performClick();
        Intent linkIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FindDetailActivity.class.getName(), linkIntent.getComponent().getClassName());
        // The captured intent is turned into a running activity to check what the link page shows.
        FindDetailActivity link = Robolectric.buildActivity(FindDetailActivity.class, linkIntent).setup().get();
        assertEquals("报考指南", ((TextView) link.findViewById(R.id.id_title)).getText().toString());
        WebView web = link.findViewById(R.id.id_web_view);
        // The web view loads the module's link asynchronously, so the test polls its last loaded
        // URL.
        TestServer.waitFor(() -> "https://e.example/guide".equals(shadowOf(web).getLastLoadedUrl()));
    }

    @Test
    public void aLessonOfTheFreeStripOpensInTheFreeLessonPlayer() throws Exception {
        // a phone login: an account without a phone number is a guest's, whose taps ask to log in
        App.saveAccount(context, new Gson().fromJson("{\"uid\":\"1001\",\"username\":\"13800000001\",\"sessionid\":\""
                + App.getAccount(context).getSessionid() + "\"}", Account.class));
        HomeFragment home = home();
        RecyclerView strip = home.getView().findViewById(R.id.free_audition_rv);
        // The free-lesson strip loads after the index; two lessons are expected before the second
        // is tapped.
        TestServer.waitFor(() -> strip.getAdapter() != null && strip.getChildCount() == 2);
        strip.getChildAt(1).performClick();
        Intent lesson = shadowOf(home.getActivity()).getNextStartedActivity();
        assertEquals(BJYFreeListeningPlayActivity.class.getName(), lesson.getComponent().getClassName());
        // The intent names the tapped lesson through the videoID extra.
        assertEquals("502", lesson.getStringExtra("videoID"));
        ActivityController<BJYFreeListeningPlayActivity> player = Robolectric.buildActivity(BJYFreeListeningPlayActivity.class, lesson).setup();
        ListView playlist = player.get().findViewById(R.id.freeplaylistview);
        TestServer.waitFor(() -> playlist.getAdapter().getCount() == 2); // the course's free lessons, this one chosen
        assertEquals("名师带你学实务", ((TextView) player.get().findViewById(R.id.play_title_now)).getText().toString());
        // Taking the player through pause, stop and destroy releases it before the next test.
        player.pause().stop().destroy();
    }

    @Test
    public void aChapterOpensOnItsPointsWithTheirPractice() throws Exception {
        ExpandableListView chapters = home().getView().findViewById(R.id.eList);
        // Three chapter rows must be laid out and the second's practice summary filled, since the
        // summary comes from a later load.
        TestServer.waitFor(() -> chapters.getChildCount() == 3 && text(chapters.getChildAt(1), R.id.chapter_analysis_tv).length() > 0);
        assertEquals("已练1题 正确率0%", text(chapters.getChildAt(1), R.id.chapter_analysis_tv)); // one answer, wrong, in 第二章
        chapters.getChildAt(1).performClick();
        // Expanding the second chapter inserts its one point under it, so the list grows to four
        // rows and the point is row 2.
        TestServer.waitFor(() -> chapters.getChildCount() == 4 && text(chapters.getChildAt(2), R.id.know_point_count_tv).startsWith("1/"));
        assertEquals("存货的初始计量", text(chapters.getChildAt(2), R.id.know_point_title_tv));
        assertEquals("1/1 正确率0%", text(chapters.getChildAt(2), R.id.know_point_count_tv));
    }

    @Test
    public void aPointsPracticeHoldsOnlyItsQuestions() throws Exception {
        HomeFragment home = home();
        ExpandableListView chapters = home.getView().findViewById(R.id.eList);
        TestServer.waitFor(() -> chapters.getChildCount() == 3);
        // Expanding the first chapter adds its points, growing the list from three to five rows.
        chapters.getChildAt(0).performClick(); // 第一章: five questions, two of them of 会计的基本职能
        TestServer.waitFor(() -> chapters.getChildCount() == 5);
        assertEquals("会计的基本职能", text(chapters.getChildAt(2), R.id.know_point_title_tv));
        chapters.getChildAt(2).performClick();
        // TestServer.started returns the intent the activity started; the point's practice opens
        // QuestionAct.
        assertEquals(QuestionAct.class.getName(), TestServer.started(home.getActivity()).getComponent().getClassName());
        // App.currentTestPaper holds the paper the question screen reads; it must hold just the
        // point's two questions, starting with q3.
        assertEquals("q3", App.getInstance().currentTestPaper.getQuestionList().get(0).getQid());
        assertEquals(2, App.getInstance().currentTestPaper.getQuestionList().size());
    }

    /**
     * Reads the text of the TextView with the given id inside a row or root view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void fewModulesShowInOneRowAndNoBanner() throws Exception {
        // The user's category is changed on the server before the home tab loads, so the index
        // comes back for category 12 with one module and no banner.
        server.find("users", "uid", "1001").addProperty("interestCategoryId", 12);
        View root = home().getView();
        // With one page of modules the single grid is shown and the pager hidden.
        assertEquals(View.VISIBLE, root.findViewById(R.id.icon_rv).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.icon_vp).getVisibility());
        assertEquals(1, ((RecyclerView) root.findViewById(R.id.icon_rv)).getAdapter().getItemCount());
        assertEquals(View.GONE, root.findViewById(R.id.homepage_fl).getVisibility());
    }

    @Test
    public void pendingWeChatAnswerShowsTheSubscribeDialogOnce() throws Exception {
        HomeFragment home = home();
        WxConfig.pendingType = 1; // set when WeChat hands back a subscribe message
        // onResume is called directly to rerun the check of WxConfig.pendingType made when the tab
        // resumes.
        home.onResume();
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.id_title);
        assertEquals("查收消息", title.getText().toString());
        // Resetting pendingType to -1 is what keeps a later resume from showing the dialog again.
        assertEquals(-1, WxConfig.pendingType);
    }
}
