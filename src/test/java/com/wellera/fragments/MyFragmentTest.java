/*
 * Robolectric tests open the main screen's fifth tab against a stub server that each test starts
 * fresh, logged in as uid 1001. setUp stores an account that carries the real session id with a
 * fixed nickname, phone and level. tearDown stops the server and puts back the static App flags,
 * because those outlive a single test. Most tests go through openMyTab and then check text views,
 * badge visibility and the intents the shadow activity records for each row tap. Some tests then
 * build the next screen from a recorded intent to follow the flow further.
 */
package com.wellera.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.DetailsOfTheReportActivity;
import com.wellera.activities.MainActivity;
import com.wellera.activities.ConsumptionDetailsActivity;
import com.wellera.activities.MyAgreementActivity;
import com.wellera.activities.MyOrderActivity;
import com.wellera.activities.MyVIPCourseActivity;
import com.wellera.activities.MyWalletActivity;
import com.wellera.activities.MyRecommendGiftActivity;
import com.wellera.activities.SetUpActivity;
import com.wellera.activities.VIPCoursesActivity;
import com.wellera.bean.Account;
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

import stubserver.StubServer;

/** Y1: the "my" tab of the main screen: header, badges, rows to the account screens, guest and offline branches. */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    /**
     * Application context from Robolectric, used for login, account storage and every intent built
     * below.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The server must be up before Login.as, which signs in against it and returns the account
        // with its session id.
        server = TestServer.start();
        Account account = Login.as(server, context, "1001");
        // The session id from the real login is spliced into the JSON so the stored account
        // matches the server's session. The nickname, username and level are fixed values that
        // headerBadgesAndRows asserts; level "2" is what the header shows as the membership label
        // checked there.
        App.saveAccount(context, new Gson().fromJson("{\"uid\":\"1001\",\"sessionid\":\"" + account.getSessionid()
                + "\",\"username\":\"13800000001\",\"nickname\":\"考友000001\",\"sex\":\"1\",\"level\":\"2\"}", Account.class));
        // showAds is static on App, so tearDown sets it back to true.
        App.showAds = false;
    }

    @After
    public void tearDown() {
        // App's flags are static and stay set across tests in the same process. Without this
        // reset, a test that sets hasUpdate or offlineMode would change how the next test's
        // screens behave.
        server.stop();
        App.showAds = true;
        App.hasUpdate = false;
        App.offlineMode = false;
    }

    /** Opens the main screen and taps its "我的" tab (type 6). */
    private View openMyTab(Intent intent) throws Exception {
        // setup() runs create, start and resume. The bar's adapter fills later, so the wait for
        // five children must come before getChildAt(4), which would otherwise return null.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        RecyclerView bar = main.findViewById(R.id.mainbar_rv);
        TestServer.waitFor(() -> bar.getAdapter() != null && bar.getChildCount() == 5);
        bar.getChildAt(4).performClick();
        // Idling the main looper runs the fragment transaction posted by the tab click, so
        // findFragmentById returns the new fragment.
        shadowOf(Looper.getMainLooper()).idle();
        // The cast throws ClassCastException if the container holds any fragment other than
        // MyFragment.
        return ((MyFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content_fl)).getView();
    }

    private static String text(View root, int id) {
        // Throws NullPointerException if the id is absent from root and ClassCastException if the
        // view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String lastMessage() {
        // Only the most recent dialog Robolectric recorded is read; earlier dialogs are ignored.
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(R.id.dialog_confirm_message)).getText().toString();
    }

    @Test
    public void headerBadgesAndRows() throws Exception {
        View my = openMyTab(new Intent(context, MainActivity.class));
        assertEquals("考友000001", text(my, R.id.nickname_tv));
        assertEquals("13800000001", text(my, R.id.username_tv));
        assertEquals("高级会员", text(my, R.id.id_user_vip));
        // one unpaid order, two unread notices of category 11, one agreement to sign
        TestServer.waitFor(() -> my.findViewById(R.id.not_signe_number).getVisibility() == View.VISIBLE
                && my.findViewById(R.id.order_notbuy_num).getVisibility() == View.VISIBLE
                && my.findViewById(R.id.not_notice_number).getVisibility() == View.VISIBLE);
        // The texts are read only after all three badges turned visible. Each count comes from its
        // own request and may arrive in any order.
        assertEquals("1", text(my, R.id.order_notbuy_num));
        assertEquals("2", text(my, R.id.not_notice_number));
        assertEquals("1", text(my, R.id.not_signe_number));
        RecyclerView bar = ((MainActivity) my.getContext()).findViewById(R.id.mainbar_rv);
        // The bar's fifth item has its own dot, checked here once the counts have loaded.
        assertEquals(View.VISIBLE, bar.getChildAt(4).findViewById(R.id.main_mybar_red_dot).getVisibility());

        // The fragment view's context is the hosting MainActivity, whose shadow records the
        // started intents.
        MainActivity main = (MainActivity) my.getContext();
        my.findViewById(R.id.set_up_rl).performClick();
        // getNextStartedActivity removes the intent it returns, so each row tap is checked right
        // after it. An unconsumed earlier start would be returned here instead.
        assertEquals(SetUpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        my.findViewById(R.id.rl_recommend).performClick();
        assertEquals(MyRecommendGiftActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        my.findViewById(R.id.my_agreement_rl).performClick();
        // The agreement row starts its screen for a result, so its intent is read through the
        // for-result queue.
        assertEquals(MyAgreementActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void rowsOpenTheCoursesOnSaleTheReportAndThePromotionCentre() throws Exception {
        View my = openMyTab(new Intent(context, MainActivity.class));
        MainActivity main = (MainActivity) my.getContext();
        my.findViewById(R.id.VIPCourse).performClick(); // 购买课程
        Intent buy = shadowOf(main).getNextStartedActivity();
        assertEquals(VIPCoursesActivity.class.getName(), buy.getComponent().getClassName());
        // The recorded intent is replayed into a real VIPCoursesActivity so its course list loads
        // from the stub server. The wait passes once the list has at least one row.
        VIPCoursesActivity goods = Robolectric.buildActivity(VIPCoursesActivity.class, buy).setup().get();
        TestServer.waitFor(() -> goods.findViewById(R.id.course_split_xlv) != null
                && ((AbsListView) goods.findViewById(R.id.course_split_xlv)).getAdapter().getCount() > 0);

        my.findViewById(R.id.learing_report_tv).performClick(); // 刷题报告: the current course's report
        // The report screen is built from the intent the row recorded. Its not-mastered counter
        // fills after a request, so it is polled until it reads 4.
        DetailsOfTheReportActivity report = Robolectric.buildActivity(DetailsOfTheReportActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("初级会计实务", text(report.getWindow().getDecorView(), R.id.title_tv));
        TestServer.waitFor(() -> text(report.getWindow().getDecorView(), R.id.not_mastered_tv).equals("未掌握(4)"));

        my.findViewById(R.id.extension_ll).performClick(); // 推广中心
        assertEquals(MyRecommendGiftActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guestSeesTheTryLoginDialog() throws Exception {
        // hasUpdate is static and reset in tearDown.
        App.hasUpdate = true;
        View my = openMyTab(new Intent(context, MainActivity.class));
        assertEquals("游客", text(my, R.id.nickname_tv));
        // On the guest branch, a row tap shows a dialog with the evaluate button instead of
        // starting a screen, so no intent is recorded.
        my.findViewById(R.id.rl_recommend).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.evaluate_evaluate) != null);
        assertEquals(null, shadowOf((MainActivity) my.getContext()).getNextStartedActivity());
    }

    @Test
    public void offlineAsksForNoCountsAndOpensNoScreen() throws Exception {
        // The offlineTag extra opens the main screen in offline mode. No tab tap is made; the view
        // already in the content container is used as it is.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("offlineTag", true)).setup().get();
        View my = main.getSupportFragmentManager().findFragmentById(R.id.main_content_fl).getView();
        my.findViewById(R.id.set_up_rl).performClick();
        assertEquals("离线模式暂不支持", lastMessage());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        // Sleeping and then idling lets any count request that might have gone out finish and post
        // its result. The GONE check then shows that no count was fetched, rather than that it had
        // not arrived yet.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, my.findViewById(R.id.order_notbuy_num).getVisibility());
    }

    private static String row(ListView list, int position, int id) {
        // The row is built fresh through adapter.getView with no recycled view, so rows are read
        // without laying out or scrolling the list.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void ordersInTwoTabsAndTheBadgeReloadsOnReturn() throws Exception {
        View my = openMyTab(new Intent(context, MainActivity.class));
        MainActivity main = (MainActivity) my.getContext();
        // The badge must be visible first, so that the final GONE check records a change caused by
        // the returning screen.
        TestServer.waitFor(() -> my.findViewById(R.id.order_notbuy_num).getVisibility() == View.VISIBLE);
        my.findViewById(R.id.order_ll).performClick();
        // The orders screen is opened for a result. Its intent is kept because receiveResult below
        // must be given the same intent.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, intent).setup().get();
        ListView list = orders.findViewById(R.id.my_order_list);
        // The unpaid tab lists one order. Tapping the paid tab reloads the list until it holds two
        // rows, the second being the other course.
        TestServer.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("初级会计实务VIP班", row(list, 0, android.R.id.text1));
        assertEquals("¥980.00", row(list, 0, android.R.id.text2));
        orders.findViewById(R.id.my_order_paid).performClick();
        TestServer.waitFor(() -> list.getAdapter().getCount() == 2 && row(list, 1, android.R.id.text1).equals("经济法基础精讲班"));

        // Editing the stub data directly means the next count request sees no unpaid orders.
        server.find("orders", "orderid", "O10003").addProperty("state", "paid"); // paid meanwhile
        // Delivering RESULT_CANCELED with the original intent runs the fragment's result handling.
        // The test shows the counts reload even on cancel, because the badge goes GONE.
        shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
        TestServer.waitFor(() -> my.findViewById(R.id.order_notbuy_num).getVisibility() == View.GONE);
    }

    @Test
    public void walletShowsTheBalanceAndOpensTheStatement() throws Exception {
        View my = openMyTab(new Intent(context, MainActivity.class));
        my.findViewById(R.id.wallet_ll).performClick();
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class,
                shadowOf((MainActivity) my.getContext()).getNextStartedActivity()).setup().get();
        // recharged 500, paid 299 from the balance
        TestServer.waitFor(() -> text(wallet.findViewById(android.R.id.content), R.id.wallet_balance).equals("201"));
        wallet.findViewById(R.id.wallet_consumption).performClick();
        // The statement screen is started from the wallet, so it is recorded on the wallet's
        // shadow, not the main screen's.
        assertEquals(ConsumptionDetailsActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void vipCoursesByState() throws Exception {
        View my = openMyTab(new Intent(context, MainActivity.class));
        my.findViewById(R.id.headmaster_tv).performClick();
        MyVIPCourseActivity courses = Robolectric.buildActivity(MyVIPCourseActivity.class,
                shadowOf((MainActivity) my.getContext()).getNextStartedActivity()).setup().get();
        // Runs the work the course screen posted during setup before polling its views.
        shadowOf(Looper.getMainLooper()).idle();
        // The not-expired tab shows its empty image because the only membership has ended.
        TestServer.waitFor(() -> courses.findViewById(R.id.course_noexpired_none_img).getVisibility() == View.VISIBLE);
        // the one membership (初级会计实务, 12 months from 2024-03-02) has ended
        courses.findViewById(R.id.my_vip_course_tab2).performClick();
        // Idling runs the tab switch posted by the click before the expired list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = courses.findViewById(R.id.list_expired_course);
        // The wait needs more than two rows. Row 1 is the ended membership, with its action
        // labelled for buying again.
        TestServer.waitFor(() -> list.getAdapter().getCount() > 2);
        assertEquals("初级会计实务-年卡", row(list, 1, R.id.order_course_title));
        assertEquals("再次购买", row(list, 1, R.id.immediate_payment_tv));
    }
}
