/*
 * Exercises the VIP membership screen and the payment screens it leads to, under Robolectric
 * against a stub server. setUp logs in user 1001 and loads category 11's home courses into the
 * app. It also pauses the choreographer, so frames advance only inside await, which idles the main
 * looper 20 ms per round until a condition holds. open waits for the three sections, and
 * priceSheet opens course 102 and keeps tapping buy until the tiered price sheet shows. lastOrder
 * reads the newest order the server recorded. The tests check buying from the balance, the payment
 * screen whose outcome follows the payment service's paid flag, the sheet opened from the services
 * screen, and the page after payment. tearDown resets that flag so later tests start unpaid.
 */
package com.wellera.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import billing.PaymentService;
import stubserver.StubServer;

/** VIP centre: membership state, sections, prices, buying from the balance or going to payment; the page after payment. */
@RunWith(RobolectricTestRunner.class)
public class VipCentreActivityTest {

    /**
     * The application context, used to build the intents and to reach the connectivity service.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Set by priceSheet and by the services-screen test, so the await lambdas and the assertions
     * after them can reach the activity; tests that open their own local instance shadow it.
     */
    private VipCentreActivity vip;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        Login.as(server, context, "1001");
        // The VIP centre reads the app's home courses; here they are parsed with Gson from the
        // server's exam record for category 11.
        App.getInstance().homeCourses = new Gson().fromJson(server.find("exams", "categoryId", "11"), HomeSelectCourse.class);
        // the price sheet lays itself out again before every frame: frames run only as the clock moves (see await)
        ShadowChoreographer.setPaused(true);
    }

    /** Like TestServer.waitFor, with the clock moving a frame each round. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 15_000_000_000 ns, that is 15 s. The condition is tested before any
        // idling, so one that already holds returns at once. The 20 ms real sleep between rounds
        // gives the server thread time to answer.
        for (long deadline = System.nanoTime() + 15_000_000_000L; !condition.getAsBoolean(); Thread.sleep(20)) {
            // Past the deadline the test fails with "timed out" instead of hanging.
            assertTrue("timed out", System.nanoTime() < deadline);
            // Moves the paused clock 20 ms, running the looper tasks and the frame that fall due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @After
    public void tearDown() {
        server.stop();
        // The paid flag is static, so it is cleared here for the next test.
        PaymentService.setPaidForTest(false);
    }

    private static String text(Activity a, int id) {
        // Throws if the view is missing or is not a TextView, which fails the calling test.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private VipCentreActivity open(Intent intent) throws Exception {
        VipCentreActivity vip = Robolectric.buildActivity(VipCentreActivity.class, intent).setup().get();
        ViewGroup sections = vip.findViewById(R.id.id_ll_father_view);
        // The three sections are added once the page data has arrived.
        await(() -> sections.getChildCount() == 3);
        return vip;
    }

    /** The price sheet from the buy button, once the prices are in. */
    private Dialog priceSheet() throws Exception {
        vip = open(new Intent(context, VipCentreActivity.class).putExtra("courseId", "102"));
        await(() -> {
            // The tap is repeated each round until the latest dialog is the price sheet,
            // recognised by its second tier row.
            vip.findViewById(R.id.id_to_buy).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.id_ll_two) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    private JsonObject lastOrder() {
        JsonArray orders = server.data.getAsJsonArray("orders");
        // The newest order is the last element; with no orders, get(-1) throws and the test fails.
        return orders.get(orders.size() - 1).getAsJsonObject();
    }

    @Test
    public void showsTheMembershipSectionsAndPrivileges() throws Exception {
        VipCentreActivity vip = open(new Intent(context, VipCentreActivity.class)
                .putExtra("courseId", "102").putExtra("courseTitle", "经济法基础").putExtra("categoryId", "11"));
        assertEquals("未开通", text(vip, R.id.id_tv_state));
        assertEquals("立即开通", text(vip, R.id.id_to_buy));
        assertEquals("经济法基础", text(vip, R.id.id_tv_course_name));
        await(() -> vip.findViewById(R.id.id_tv_join_number) != null);
        // The join count appears only after its reply, hence the wait above.
        assertEquals("等1200人参与", text(vip, R.id.id_tv_join_number));

        // the banner section's grid: "章节练习" opens the course's question bank from the VIP centre
        ViewPager banner = (ViewPager) ((ViewGroup) ((ViewGroup) vip.findViewById(R.id.id_ll_father_view)).getChildAt(0)).getChildAt(1);
        GridView grid = banner.getChildAt(0).findViewById(R.id.id_my_grid);
        assertEquals(2, grid.getAdapter().getCount());
        // Index 1 is the second of the two grid items; it opens the question bank marked as coming
        // from the VIP centre.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent next = shadowOf(vip).getNextStartedActivity();
        assertEquals(QuestionBankCourseActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("vipCenterPage", false));

        GridView privileges = vip.findViewById(R.id.id_my_grid);
        // Tapping the privilege at index 1 starts the details screen with that privilege's title
        // as an extra.
        privileges.performItemClick(privileges.getAdapter().getView(1, null, privileges), 1, 1);
        next = shadowOf(vip).getNextStartedActivity();
        assertEquals("直播课程", next.getStringExtra("title"));
        VipCentreDetailsActivity details = Robolectric.buildActivity(VipCentreDetailsActivity.class, next).setup().get();
        ViewPager pages = details.findViewById(R.id.vip_details_vp);
        await(() -> pages.getAdapter() != null && pages.getChildCount() > 0);
        // The details pager opens on the tapped privilege, index 1.
        assertEquals(1, pages.getCurrentItem());
        String privilege = "";
        // A ViewPager keeps neighbouring pages attached in no set child order, so the page is
        // found by its title instead of by index.
        for (int i = 0; i < pages.getChildCount(); i++) {
            View page = pages.getChildAt(i);
            if (((TextView) page.findViewById(R.id.id_tv_title)).getText().toString().equals("直播课程")) {
                privilege = ((TextView) page.findViewById(R.id.id_content_down)).getText().toString();
            }
        }
        assertEquals("会员期内全部直播与回放免费看", privilege);
        assertEquals("立即开通", text(details, R.id.vip_details_buy_tv));
    }

    @Test
    public void buyingFromTheBalanceOpensTheMembership() throws Exception {
        Dialog sheet = priceSheet();
        // The sheet opens on the first tier, 198.
        assertEquals("确认支付198学币", ((TextView) sheet.findViewById(R.id.id_to_buy)).getText().toString());
        sheet.findViewById(R.id.id_to_buy).performClick();
        // balance 201 covers 198: confirm paying from it
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.id_commit) != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The price is shown with two decimals in the confirmation, 198 as 198.00.
        assertEquals("您将花费198.00学币，确认购买？", ((TextView) confirm.findViewById(R.id.safepay_payment)).getText().toString());
        confirm.findViewById(R.id.id_commit).performClick();
        // The close button marks the dialog shown after a successful balance payment.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.id_close) != null);
        assertEquals("paid", lastOrder().get("state").getAsString());
        assertEquals("balance", lastOrder().get("payment").getAsString());
        // The 198 tier runs six months, so the state becomes an expiry six months from today once
        // the page reloads.
        await(() -> text(vip, R.id.id_tv_state).equals("有效期至" + LocalDate.now().plusMonths(6)));
        assertEquals("立即续费", text(vip, R.id.id_to_buy));
    }

    @Test
    public void shortBalanceGoesToPaymentWhichPaysOnlyWhenTheServiceSaysPaid() throws Exception {
        Dialog sheet = priceSheet();
        // Choosing the second row switches the tier to 360.
        sheet.findViewById(R.id.id_ll_two).performClick();
        assertEquals("确认支付360学币", ((TextView) sheet.findViewById(R.id.id_to_buy)).getText().toString());
        sheet.findViewById(R.id.id_to_buy).performClick();
        // 360 exceeds the balance of 201, so no confirmation appears and the payment screen is
        // started instead.
        await(() -> shadowOf(vip).peekNextStartedActivity() != null);
        Intent payment = shadowOf(vip).getNextStartedActivity();
        assertEquals(SafePaymentActivity.class.getName(), payment.getComponent().getClassName());
        // The order already exists on the server before the payment screen opens, and its id is
        // handed over.
        assertEquals(lastOrder().get("orderid").getAsString(), payment.getStringExtra("orderid"));
        assertEquals("M102-12", payment.getStringExtra("memberSystemid"));
        SafePaymentActivity pay = Robolectric.buildActivity(SafePaymentActivity.class, payment).setup().get();
        // The payment screen shows the 360 as a yuan price with two decimals.
        assertEquals("￥360.00", text(pay, R.id.safepay_price));

        // the payment service answers unpaid
        pay.findViewById(R.id.safepay_commit).performClick();
        // An unpaid answer leaves the payment screen open and the order unpaid.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_message) != null);
        assertEquals("支付未完成，订单未支付", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_message)).getText().toString());
        assertFalse(pay.isFinishing());
        assertEquals("unpaid", lastOrder().get("state").getAsString());

        // the test's own call makes it answer paid; the server records the payment as the service would tell it
        PaymentService.setPaidForTest(true);
        // The newest order on the server is marked paid directly, as the server would record it
        // after the service reports payment.
        lastOrder().addProperty("state", "paid");
        pay.findViewById(R.id.safepay_commit).performClick();
        // With both the service and the server answering paid, the payment screen finishes.
        await(pay::isFinishing);
        Intent success = shadowOf(pay).getNextStartedActivity();
        assertEquals(SuccessPayActivity.class.getName(), success.getComponent().getClassName());
        assertEquals("M102-12", success.getStringExtra("memberSystemid"));
        assertTrue(success.getBooleanExtra("needSuccesssReturn", false));
        // RESULT_OK is set for the VIP centre that started the payment.
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        // Separately built activities do not pass results to each other, so the payment's result
        // is handed to the VIP centre by hand; that triggers the reload checked below.
        shadowOf(vip).receiveResult(payment, Activity.RESULT_OK, null);
        // The 360 tier gives an expiry twelve months from today.
        await(() -> text(vip, R.id.id_tv_state).equals("有效期至" + LocalDate.now().plusMonths(12)));
    }

    @Test
    public void aServicePurchaseOpensThePriceSheetOnItsTier() throws Exception {
        // as the renew button of an expired service opens it (no screen the stand-in data reaches does)
        SelectServicesActivity.needRefresh = false;
        // With memberSystemid M102-12 and fromid 2, the screen opens the price sheet on its own,
        // on that tier.
        vip = Robolectric.buildActivity(SelectServicesActivity.class, new Intent(context, SelectServicesActivity.class)
                .putExtra("courseId", "102").putExtra("memberSystemid", "M102-12").putExtra("module", "3")
                .putExtra("fromid", 2)).setup().get();
        // No tap is needed; the sheet opens once the prices arrive.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.id_ll_two) != null);
        assertTrue(SelectServicesActivity.needRefresh);
        ShadowDialog.getLatestDialog().findViewById(R.id.id_to_buy).performClick();
        await(() -> shadowOf(vip).peekNextStartedActivity() != null); // 360 is more than the balance
        assertEquals("M102-12", shadowOf(vip).getNextStartedActivity().getStringExtra("memberSystemid"));
    }

    @Test
    public void afterPaymentShowsTheHeadTeacherOnlyForAPaidOrder() throws Exception {
        // The same intent is used for both pages below; what each shows depends only on the
        // server's orders at that moment.
        Intent paid = new Intent(context, SuccessPayActivity.class).putExtra("needSuccesssReturn", true).putExtra("memberSystemid", "M102-12");
        SuccessPayActivity page = Robolectric.buildActivity(SuccessPayActivity.class, paid).setup().get();
        // Without a paid order for this membership, the page shows the follow prompt.
        await(() -> page.findViewById(R.id.go_follow).getVisibility() == View.VISIBLE
                && text(page, R.id.msg_content).startsWith("关注公众号"));
        assertEquals(View.GONE, page.findViewById(R.id.wx_copy).getVisibility());

        // the payment stand-in answers unpaid; here the test itself records the order as paid
        JsonObject order = new JsonObject();
        // The order carries the same memberSystemid, state paid and today's add time, which is
        // what makes the second page treat it as bought.
        order.addProperty("orderid", "O19999");
        order.addProperty("orderguid", "test");
        order.addProperty("uid", "1001");
        order.addProperty("title", "经济法基础VIP会员(12个月)");
        order.addProperty("price", 360);
        order.addProperty("memberSystemid", "M102-12");
        order.addProperty("state", "paid");
        order.addProperty("addtime", LocalDate.now() + " 08:00:00");
        server.data.getAsJsonArray("orders").add(order);
        // A new page built from the same intent reads the added order and shows the head teacher's
        // contact.
        SuccessPayActivity bought = Robolectric.buildActivity(SuccessPayActivity.class, paid).setup().get();
        await(() -> bought.findViewById(R.id.wx_copy).getVisibility() == View.VISIBLE);
        assertEquals("添加班主任微信，领取学习资料", text(bought, R.id.msg_content));
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        // The current network is saved so it can be restored after the offline tap.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        bought.findViewById(R.id.wx_copy).performClick(); // offline: a toast, and the id is kept
        shadowOf(cm).setActiveNetworkInfo(online);
        bought.findViewById(R.id.wx_copy).performClick();
        // Online, the copy tap shows a dialog with the teacher's id.
        assertEquals("微信号：wellera_bzr01", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.id_tv_er_code)).getText().toString());
        bought.findViewById(R.id.enter_curriculum).performClick();
        // Entering the curriculum opens the user's VIP courses.
        assertEquals(MyVIPCourseActivity.class.getName(), shadowOf(bought).getNextStartedActivity().getComponent().getClassName());
    }
}
