/*
 * Drives the refer-a-friend screens under Robolectric against a stub server. Each test gets a
 * fresh server, logged in as user 1001, with the home course taken from the server's category 11
 * record. A test opens MyRecommendGiftActivity through openGift and taps one of its entries. It
 * then follows the Intent that tap started through open, and checks the next screen once that
 * screen's data is bound. setUp and tearDown share global state: the App singleton's course fields
 * and the static showAds flag. The ListView helpers read rows through the header/footer wrapper
 * the list adapter sits in.
 */
package com.wellera.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.HomeSelectCourse;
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
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Y3: recommend a friend (opened from the my tab): counters, the four lists, card, posters, explanation, rules. */
@RunWith(RobolectricTestRunner.class)
public class MyRecommendGiftActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Replaced in every setUp and stopped in every tearDown, so data a test adds to server.data
     * never reaches another test.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        Login.as(server, context, "1001");
        // The course is parsed from the server's stored "exams" record for category 11 instead of
        // being fetched through the UI, and the first course becomes current. Both App fields are
        // set before any screen is built.
        App.getInstance().homeCourses = new Gson().fromJson(server.find("exams", "categoryId", "11"), HomeSelectCourse.class);
        App.getInstance().currentCourse = App.getInstance().homeCourses.getCourseList().get(0);
        // showAds is a static flag that outlives the test, so tearDown sets it back to true.
        App.showAds = false;
    }

    @After
    public void tearDown() {
        server.stop();
        App.showAds = true;
    }

    /**
     * setup() takes the activity through create, start and resume. The method returns only once
     * the withdraw counter has text, so every counter has been bound before a test reads it.
     */
    private MyRecommendGiftActivity openGift() throws Exception {
        MyRecommendGiftActivity gift = Robolectric.buildActivity(MyRecommendGiftActivity.class,
                new Intent(context, MyRecommendGiftActivity.class)).setup().get();
        TestServer.waitFor(() -> text(gift, R.id.tv_withdraw_num).length() > 0);
        return gift;
    }

    /** Taps a view of {@code from} and opens the screen it starts. */
    private static <T extends Activity> T open(Activity from, int viewId, Class<T> type) {
        from.findViewById(viewId).performClick();
        // getNextStartedActivity removes the Intent from the shadow's queue, so each tap's Intent
        // can be taken only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails at once if the tap started some other screen, before a wrong activity is built.
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The next screen is built from the started Intent itself, so the extras the tap put in
        // reach it unchanged.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int rows(ListView list) {
        // A ListView with header or footer views wraps its adapter in HeaderViewListAdapter. The
        // wrapped adapter's count holds data rows only: 20 rows plus one footer give 20, not 21.
        // The cast fails on a list that has no header or footer.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static View footer(ListView list) {
        // The last adapter position is the footer. getView for that position returns the footer
        // view the list holds, so clicks and visibility checks act on the real footer.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    @Test
    public void countersAndTheFourLists() throws Exception {
        MyRecommendGiftActivity gift = openGift();
        assertEquals("12.50", text(gift, R.id.tv_withdraw_num));
        assertEquals("2", text(gift, R.id.tv_follow_num));
        assertEquals("1", text(gift, R.id.tv_register_num));
        assertEquals("14.50", text(gift, R.id.tv_commission_num));
        assertEquals("1", text(gift, R.id.tv_order_num));

        // The three arrays run in parallel: index i of each belongs to the same counter.
        int[] counters = {R.id.layout_follow_num, R.id.layout_register_num, R.id.layout_commission_num, R.id.layout_order_num};
        String[] titles = {"关注数", "注册数", "累计佣金", "订单数"};
        // The commission list has 2 rows while its counter shows a sum of 14.50, so row counts and
        // counter values differ there.
        int[] expected = {2, 1, 2, 1};
        for (int i = 0; i < 4; i++) {
            RecommendListActivity list = open(gift, counters[i], RecommendListActivity.class);
            ListView rows = list.findViewById(R.id.list_follow);
            // The title and total are read only after rows arrive, since the total is built from
            // the loaded data.
            TestServer.waitFor(() -> rows(rows) > 0);
            assertEquals(titles[i], text(list, R.id.tv_title));
            assertEquals(expected[i], rows(rows));
            // The total is built from the row count: 2 rows read "当前共计2条".
            assertEquals("当前共计" + expected[i] + "条", text(list, R.id.tv_total));
            assertEquals(View.GONE, footer(rows).getVisibility()); // a single page: nothing more to load
        }
    }

    @Test
    public void loadMoreAppendsStepsBackOnceAfterAFailureAndEndsOnTheLastPage() throws Exception {
        // The 45 added followers plus the two user 1001 already has make 47. Loaded 20 a page,
        // that is pages of 20, 20 and 7.
        for (int i = 0; i < 45; i++) {
            JsonObject f = new JsonObject();
            f.addProperty("promoterUid", "1001");
            f.addProperty("nickname", "关注者" + i);
            f.addProperty("phone", "");
            f.addProperty("subscribeTime", "2024-04-01 10:00:00");
            server.data.getAsJsonArray("promoFollowers").add(f);
        }
        RecommendListActivity list = Robolectric.buildActivity(RecommendListActivity.class,
                new Intent(context, RecommendListActivity.class).putExtra("index", 1)).setup().get();
        ListView rows = list.findViewById(R.id.list_follow);
        TestServer.waitFor(() -> rows(rows) == 20);
        // A full first page of 20 leaves the footer visible, so more can be asked for.
        assertEquals(View.VISIBLE, footer(rows).getVisibility());

        footer(rows).performClick();
        TestServer.waitFor(() -> rows(rows) == 40);

        String baseUrl = App.baseUrl;
        // App.baseUrl is static, so every request fails until it is restored. It must be put back
        // before the next click, or the retry fails too.
        App.baseUrl = "http://127.0.0.1:1"; // nothing listens there: page 3 fails
        footer(rows).performClick();
        // The network_error toast marks page 3's failure as handled. The list stays at 40 rows.
        TestServer.waitFor(() -> context.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        App.baseUrl = baseUrl;

        footer(rows).performClick(); // asks for page 3 again
        // Reaching 47 proves the retry asked for page 3 again. A skip to page 4 would have left
        // the list at 40.
        TestServer.waitFor(() -> rows(rows) == 47);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Checked again after the main looper drains, so no later callback appended more rows.
        assertEquals(47, rows(rows));
        // Position 0 is the header, so data rows sit at positions 1 to 47. Position 47 is the last
        // follower added, index 44.
        assertEquals("关注者44", ((com.wellera.bean.RecommendListBean.FollowNumList) rows.getItemAtPosition(47)).getNickname());
        assertEquals(View.GONE, footer(rows).getVisibility());
    }

    @Test
    public void exclusiveCardSharesThroughWechatOrSaves() throws Exception {
        // The counters on the card come from the server once the card screen loads, so the name is
        // waited for before anything is asserted.
        MyExclusiveCardActivity card = open(openGift(), R.id.rl_my_card, MyExclusiveCardActivity.class);
        TestServer.waitFor(() -> text(card, R.id.exclusive_card_name).length() > 0);
        assertEquals("考友000001", text(card, R.id.exclusive_card_name));
        assertEquals("128", text(card, R.id.exclusive_join_gang));
        assertEquals("1520", text(card, R.id.cumulative_question));

        // A long click on the card opens its share/save popup. The application shadow returns the
        // latest popup wherever it was shown.
        card.findViewById(R.id.exclusive_card_layout).performLongClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.exclusive_card_popup_wx).performClick();
        // No messaging client is installed under Robolectric, so sharing shows a confirm dialog
        // instead of sharing.
        assertEquals("安装微信客户端方可分享", dialogMessage());
        popup.findViewById(R.id.exclusive_card_popup_save).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("保存至/"));
        // The toast reads "保存至" followed by an absolute path. substring(3) drops those three
        // characters and leaves the path starting with "/", and the saved file must be non-empty.
        assertTrue(new java.io.File(ShadowToast.getTextOfLatestToast().substring(3)).length() > 0);
    }

    @Test
    public void sharePostersOfTheCategory() throws Exception {
        MyShareCourtesyActivity share = open(openGift(), R.id.rl_my_share, MyShareCourtesyActivity.class);
        ViewPager pager = share.findViewById(R.id.share_courtesy_vp);
        TestServer.waitFor(() -> pager.getAdapter() != null);
        // Two posters for the course category, one page each.
        assertEquals(2, pager.getAdapter().getCount());
        RecyclerView thumbs = share.findViewById(R.id.share_courtesy_ry);
        // The thumbnail RecyclerView has no child views until the main looper has run its layout
        // pass, so getChildAt(1) would be null without this idle.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        thumbs.getChildAt(1).findViewById(R.id.fragment_my_share_courtesy_ry_layout).performClick();
        // Tapping thumbnail 1 moves the pager to poster 1.
        TestServer.waitFor(() -> pager.getCurrentItem() == 1);

        share.findViewById(R.id.share_courtesy_immediately).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.exclusive_card_popup_friend).performClick();
        assertEquals("安装微信客户端方可分享", dialogMessage());
        popup.getContentView().findViewById(R.id.exclusive_card_popup_save).performClick();
        assertTrue(new java.io.File(ShadowToast.getTextOfLatestToast().substring(3)).length() > 0);

        // a rotation: the fragment manager recreates the poster pages
        ActivityController<MyShareCourtesyActivity> shown = Robolectric.buildActivity(MyShareCourtesyActivity.class, share.getIntent()).setup();
        ViewPager posters = shown.get().findViewById(R.id.share_courtesy_vp);
        TestServer.waitFor(() -> posters.getAdapter() != null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // recreate() destroys and rebuilds the activity as a configuration change does. The
        // rebuilt pager must again hold both poster pages.
        ViewPager rotated = shown.recreate().get().findViewById(R.id.share_courtesy_vp);
        TestServer.waitFor(() -> rotated.getAdapter() != null && rotated.getAdapter().getCount() == 2);
    }

    @Test
    public void invitationRecordsListWhatTheInvitesRedeemed() throws Exception {
        ExchangeRecordActivity records = open(openGift(), R.id.rl_my_invite, ExchangeRecordActivity.class);
        RecyclerView list = records.findViewById(R.id.voucher_list_rv);
        TestServer.waitFor(() -> list.getAdapter() != null);
        // Only the count is checked here; OrderRecordsTest taps into these two rows.
        assertEquals(2, list.getAdapter().getItemCount()); // a course and a coupon
    }

    @Test
    public void explanationAndRules() throws Exception {
        ExplainActivity explain = open(openGift(), R.id.tv_activity, ExplainActivity.class);
        // The back icon only finishes the explanation screen, checked through isFinishing().
        explain.findViewById(R.id.iv_back).performClick();
        assertTrue(explain.isFinishing());

        // nothing in the app opens the rules screen: started as it stands
        RecommendationRulesActivity rules = Robolectric.buildActivity(RecommendationRulesActivity.class).setup().get();
        ListView list = rules.findViewById(R.id.rules_lv);
        TestServer.waitFor(() -> list.getAdapter() != null);
        // The rules list holds two entries once its adapter is set.
        assertEquals(2, list.getAdapter().getCount());
    }

    private static String dialogMessage() {
        // Reads the message view of the latest dialog. It throws a NullPointerException if no
        // dialog has been shown, or if that dialog has no dialog_confirm_message view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_message)).getText().toString();
    }
}
