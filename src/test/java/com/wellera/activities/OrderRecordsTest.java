/*
 * Exercises the order screens for user 1001 against a stub server: the consumption list with
 * paging, the redemption records and the complaint form. Each test seeds data by editing
 * server.data before it builds the screen. A failing request is produced by emptying
 * server.sessions, so the server no longer knows the login, and filling them again afterwards. The
 * consumption list is a ListView with one header and one footer, so data rows start at adapter
 * position 1. The footer's position moves by ten with each page loaded.
 */
package com.wellera.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.wellera.R;
import com.wellera.bean.ConsumptionDetail;
import com.wellera.bean.MyQuestions;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer;

/** Orders: consumption details with paging, redemption records, a complaint about an order. */
@RunWith(RobolectricTestRunner.class)
public class OrderRecordsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        Login.as(server, context, "1001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static int rows(ListView list) {
        // Assumes exactly one header and one footer. An adapter count of 12 means 10 data rows.
        return list.getAdapter().getCount() - 2; // header and footer
    }

    @Test
    public void consumptionDetailsListPurchasesAndRecharges() throws Exception {
        ConsumptionDetailsActivity screen = Robolectric.buildActivity(ConsumptionDetailsActivity.class,
                new Intent(context, ConsumptionDetailsActivity.class)).setup().get();
        ListView list = screen.findViewById(R.id.consumption_details_lv);
        // The three seeded entries for user 1001: purchases and recharges together in one list,
        // newest first at position 1.
        TestServer.waitFor(() -> rows(list) == 3);
        View newest = list.getAdapter().getView(1, null, list);
        assertEquals("经济法基础精讲班", ((TextView) newest.findViewById(R.id.buy_type_tv)).getText().toString());
        // A purchase shows as a minus amount with two decimals, and a recharge at position 3 shows
        // as a plus amount.
        assertEquals("-299.00", ((TextView) newest.findViewById(R.id.consumption_tv)).getText().toString());
        assertEquals("+500.00", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.consumption_tv)).getText().toString());
    }

    @Test
    public void failedLoadMoreStepsBackOnePage() throws Exception {
        // i runs from 10 to 40, giving 31 recharges. With the 3 seeded entries that makes 34 rows,
        // loaded as pages of 10, 10, 10 and 4. The two-digit seconds keep every addtime a valid
        // and distinct time.
        for (int i = 10; i < 41; i++) { // 34 rows: four pages of ten
            JsonObject recharge = new JsonObject();
            recharge.addProperty("uid", "1001");
            recharge.addProperty("title", "充值" + i);
            recharge.addProperty("addtime", "2023-01-01 00:00:" + i);
            recharge.addProperty("amount", 1);
            server.data.getAsJsonArray("recharges").add(recharge);
        }
        ConsumptionDetailsActivity screen = Robolectric.buildActivity(ConsumptionDetailsActivity.class,
                new Intent(context, ConsumptionDetailsActivity.class)).setup().get();
        ListView list = screen.findViewById(R.id.consumption_details_lv);
        TestServer.waitFor(() -> rows(list) == 10);
        // With 10 rows loaded, the header is at 0 and the rows at 1 to 10, so position 11 is the
        // footer. Clicking it asks for page 2.
        list.getAdapter().getView(11, null, list).performClick();
        TestServer.waitFor(() -> rows(list) == 20);
        // The sessions are copied before they are cleared, so putAll can restore the same login
        // for the retry.
        Map<String, String> sessions = new HashMap<>(server.sessions);
        server.sessions.clear(); // page 3 fails
        // With 20 rows loaded, the footer has moved to position 21.
        TextView footer = (TextView) list.getAdapter().getView(21, null, list);
        footer.performClick();
        // The footer text returning to its normal hint is the sign that the failed request has
        // finished.
        TestServer.waitFor(() -> footer.getText().toString().equals(context.getString(R.string.xlistview_footer_hint_normal)));
        server.sessions.putAll(sessions);
        footer.performClick();
        // 30 rows after the retry means page 3 was asked for again, not page 4.
        TestServer.waitFor(() -> rows(list) == 30);
        Set<String> titles = new HashSet<>();
        for (int i = 1; i <= 30; i++) {
            titles.add(((ConsumptionDetail) list.getItemAtPosition(i)).getTitle());
        }
        // Thirty distinct titles at positions 1 to 30 show that no page was appended twice.
        assertEquals(30, titles.size());
    }

    @Test
    public void redemptionRecordsOpenTheCourseAndTheCoupons() throws Exception {
        ExchangeRecordActivity screen = Robolectric.buildActivity(ExchangeRecordActivity.class,
                new Intent(context, ExchangeRecordActivity.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.voucher_list_rv);
        TestServer.waitFor(() -> list.getAdapter() != null);
        // A RecyclerView creates no row views until it is measured and laid out. Measuring with 0
        // (unspecified) and laying out at 1080×1920 makes both record rows exist as children.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View course = list.getChildAt(0);
        assertEquals("初级会计实务精讲班", ((TextView) course.findViewById(R.id.voucher_course_title_tv)).getText().toString());
        // Tapping the course part of the record starts the goods screen with the goods id G1. That
        // screen is then built to check the course title loads.
        course.findViewById(R.id.voucher_course_main_info).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommodityDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("G1", next.getStringExtra("id"));
        CommodityDetailsActivity goods = Robolectric.buildActivity(CommodityDetailsActivity.class, next).setup().get();
        TestServer.waitFor(() -> ((TextView) goods.findViewById(R.id.catalogue_title)).getText().toString().equals("初级会计实务精讲班"));

        View coupon = list.getChildAt(1);
        assertEquals("无门槛使用", ((TextView) coupon.findViewById(R.id.promotion_method_tv)).getText().toString());
        // The coupon row's use button starts MyCouponActivity with the coupon id C2.
        coupon.findViewById(R.id.voucher_item_use_immediately).performClick();
        next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyCouponActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("C2", next.getStringExtra("id"));
    }

    @Test
    public void complaintNeedsSixToFiveHundredCharactersAndIsStored() throws Exception {
        // The order bean is parsed from JSON with only an orderid, which is enough for the
        // complaint screen to start.
        MyQuestions.ListBean order = new Gson().fromJson("{\"orderid\":\"O10002\"}", MyQuestions.ListBean.class);
        ComplainActivity screen = Robolectric.buildActivity(ComplainActivity.class,
                new Intent(context, ComplainActivity.class).putExtra("questions", order)).setup().get();
        EditText edit = screen.findViewById(R.id.edit_complain);
        View submit = screen.findViewById(R.id.submit_assess);
        edit.setText("12345");
        // Five characters leave the submit button unclickable.
        assertFalse(submit.isClickable());
        // new char[501] is filled with NUL characters, and replace turns them into 501 copies of
        // one character. The field keeps only 500.
        edit.setText(new String(new char[501]).replace('\0', '长'));
        assertEquals(500, edit.getText().length());
        // The 500-character toast is checked only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("最多只能输入500字", ShadowToast.getTextOfLatestToast());

        // 11 characters are enough to make submit clickable.
        edit.setText("课程讲义缺页+无法下载");
        assertTrue(submit.isClickable());
        submit.performClick();
        TestServer.waitFor(() -> server.data.has("complaints"));
        JsonObject complaint = server.data.getAsJsonArray("complaints").get(0).getAsJsonObject();
        assertEquals("O10002", complaint.get("orderid").getAsString());
        // The stored content has the full-width plus '＋' where the typed text had '+'. The result
        // extra below carries the same form.
        assertEquals("课程讲义缺页＋无法下载", complaint.get("content").getAsString());
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null); // the success note, for 800 ms
        // Running the main looper for 800 ms lets the success note finish. The screen then
        // finishes with result code 1 and the complaint text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(screen.isFinishing());
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals("课程讲义缺页＋无法下载", shadowOf(screen).getResultIntent().getStringExtra("complainContent"));
    }
}
