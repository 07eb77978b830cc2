/*
 * Tests the coupon list and the goods a coupon applies to, against a stub server, logged in as
 * user 1001. setUp puts the exam with categoryId 11 into App.homeCourses before any screen opens.
 * The coupon screen's lists are read through coupons(), which idles the looper and waits for rows
 * or the empty view. Clicking a coupon's use button starts the goods screen with that coupon's ID.
 * The tests then follow the buy path to the goods page and the course catalogue, or use the course
 * filter to narrow the goods.
 */
package com.wellera.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.wellera.App;
import com.wellera.R;
import com.wellera.recentLive.LiveMerchandiseDetailActivity;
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

import stubserver.StubServer;

/** My coupons (MyCouponFragment in its host) and the goods a coupon can be used on (CommondityChooseActivity). */
@RunWith(RobolectricTestRunner.class)
public class MyCouponActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        Login.as(server, context, "1001");
        // The exam is read from the server's seed data as a HomeSelectCourse and set app-wide, so
        // the screens opened later find the exam in App.homeCourses.
        App.getInstance().homeCourses = new Gson().fromJson(server.find("exams", "categoryId", "11"), HomeSelectCourse.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Idles the main looper first, so a tab switch takes effect. It then waits until the list
     * holds more than its header and footer, or the no-content view shows, so an empty tab does
     * not make the wait hang.
     */
    private ListView coupons(MyCouponActivity screen) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.findViewById(R.id.my_coupon_xlv);
        TestServer.waitFor(() -> list.getAdapter().getCount() > 2 || screen.findViewById(R.id.no_content_ll).getVisibility() == View.VISIBLE);
        return list;
    }

    /** The goods list of CommondityChooseActivity once it has come in. */
    private ListView goods(CommondityChooseActivity screen, int rows) throws Exception {
        ListView list = screen.findViewById(R.id.my_coupon_cando_list);
        // The adapter count includes a header and a footer, so one goods row means 3 items.
        TestServer.waitFor(() -> list.getAdapter().getCount() == rows + 2);
        return list;
    }

    @Test
    public void usableCouponOpensTheGoodsItCanBeUsedOn() throws Exception {
        MyCouponActivity screen = Robolectric.buildActivity(MyCouponActivity.class, new Intent(context, MyCouponActivity.class)).setup().get();
        ListView list = coupons(screen);
        // Four items are two usable coupons between the header and footer. Row 2 is the second
        // coupon, C2.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("题库通用券", text(row(list, 1), R.id.coupon_title_tv));
        assertEquals("满100使用", text(row(list, 1), R.id.coupon_condition_tv));
        row(list, 2).findViewById(R.id.coupon_use_tv).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("C2", next.getStringExtra("couponId"));

        CommondityChooseActivity choose = Robolectric.buildActivity(CommondityChooseActivity.class, next).setup().get();
        View good = row(goods(choose, 1), 1);
        assertEquals("初级会计实务VIP班", text(good, R.id.shopping_title));
        // The good's list price is 999.00.
        assertEquals("¥999.00", text(good, R.id.shopping_price));

        // a coupon of goods type "1": the goods with the coupon, and buying opens its goods page
        good.findViewById(R.id.shopping).performClick();
        next = shadowOf(choose).getNextStartedActivity();
        LiveMerchandiseDetailActivity detail = Robolectric.buildActivity(LiveMerchandiseDetailActivity.class, next).setup().get();
        // The goods page shows the price after the coupon, 949.00, which is 50 below the 999.00
        // list price.
        assertEquals("券后价￥949.00", ((TextView) detail.findViewById(R.id.merchandise_final_price)).getText().toString());
        detail.findViewById(R.id.merchandise_buy).performClick();
        next = shadowOf(detail).getNextStartedActivity();
        // Buying opens the course catalogue for goods G3.
        assertEquals(CourseCatalogueActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("G3", next.getStringExtra("commodityId"));
    }

    @Test
    public void expiredCouponsCarryTheirState() throws Exception {
        MyCouponActivity screen = Robolectric.buildActivity(MyCouponActivity.class, new Intent(context, MyCouponActivity.class)).setup().get();
        coupons(screen);
        screen.findViewById(R.id.coupon_tab_expired).performClick();
        ListView list = coupons(screen);
        // Three items is a single expired coupon. It shows the expired state and no use button.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("新人代金券", text(row(list, 1), R.id.coupon_title_tv));
        assertEquals("已过期", text(row(list, 1), R.id.coupon_state_tv));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.coupon_use_tv).getVisibility());
    }

    @Test
    public void questionBankCouponGoodsFilterByCourse() throws Exception {
        MyCouponActivity screen = Robolectric.buildActivity(MyCouponActivity.class, new Intent(context, MyCouponActivity.class)).setup().get();
        // Row 1 is the question bank coupon. Its goods list starts with two goods, and the first
        // is the accounting practice course.
        row(coupons(screen), 1).findViewById(R.id.coupon_use_tv).performClick();
        CommondityChooseActivity choose = Robolectric.buildActivity(CommondityChooseActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("初级会计-初级会计实务精讲班-精讲班", text(row(goods(choose, 2), 1), R.id.shopping_title));

        choose.findViewById(R.id.choose_commodity).performClick();
        RecyclerView courses = choose.findViewById(R.id.screen_right_rv);
        TestServer.waitFor(() -> courses.getAdapter().getItemCount() == 3);
        // RecyclerView creates child views only after measure and layout. Without them getChildAt
        // would find no child to click.
        courses.measure(0, 0);
        courses.layout(0, 0, 1080, 1920);
        courses.getChildAt(2).performClick(); // exam title, then its two courses
        // Picking a course puts "exam>course" in the filter title and narrows the goods to the one
        // for that course.
        assertEquals("初级会计职称>经济法基础", text(choose.findViewById(R.id.choose_commodity), R.id.screen_title_tv));
        View only = row(goods(choose, 1), 1);
        assertEquals("初级会计-经济法基础精讲班-精讲班", text(only, R.id.shopping_title));
    }
}
