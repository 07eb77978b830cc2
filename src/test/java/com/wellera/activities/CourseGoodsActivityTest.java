/*
 * Covers the course-goods screens and fragments against the test server. setUp logs in user 1001
 * and installs category 11's course list as the app's current selection. titles renders each row
 * of a list through its adapter and joins the goods titles, so a list is compared as one
 * comma-separated string. host attaches a single fragment to a bare FragmentActivity. Tests change
 * server.data in place before a reload and wait with TestServer.waitFor until the screen shows the
 * new rows.
 */
package com.wellera.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.HomeSelectCourse;
import com.wellera.fragments.CourseIntroductionFragment;
import com.wellera.fragments.CourseListFragment2;
import com.wellera.fragments.GeneralPracticeFragment;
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

import java.lang.reflect.Method;

import stubserver.StubServer;

/** Course goods: the goods list of a class, the featured and free-course pagers, the shop, and the goods fragments. */
@RunWith(RobolectricTestRunner.class)
public class CourseGoodsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        Login.as(server, context, "1001");
        // Read from the server's own exams data, so the selection the screens start from matches
        // what they will request; its first course becomes current.
        HomeSelectCourse home = new Gson().fromJson(server.find("exams", "categoryId", "11"), HomeSelectCourse.class);
        App.getInstance().homeCourses = home;
        App.getInstance().currentCourse = home.getCourseList().get(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The titles shown by the goods cells (item_course_good) under {@code root}. */
    private static String titles(Activity root, int listId) {
        AbsListView list = root.findViewById(listId);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh cell each time; cells without
            // course_good_title are skipped, so rows other than goods cells add nothing.
            View cell = list.getAdapter().getView(i, null, list);
            TextView title = cell == null ? null : cell.findViewById(R.id.course_good_title);
            if (title != null) {
                // A comma goes only between titles, never before the first.
                out.append(out.length() > 0 ? "," : "").append(title.getText());
            }
        }
        return out.toString();
    }

    private static FragmentActivity host(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment and creates its view before returning, so its views can
        // be looked up right after host.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    @Test
    public void classGoodsListOpensTheCatalogue() throws Exception {
        CourseGoodsActivity screen = Robolectric.buildActivity(CourseGoodsActivity.class, new Intent(context, CourseGoodsActivity.class)
                .putExtra("bigClass", "1").putExtra("categoryId", "11").putExtra("courseName", "初级会计职称")).setup().get();
        AbsListView list = screen.findViewById(R.id.list_couse_lv);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 4);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("初级会计实务-初级会计实务精讲班", ((TextView) row.findViewById(R.id.commodity_title_tv)).getText().toString());
        // Position 2 is the good with id G2, which the next screen receives as the commodityId
        // extra.
        list.performItemClick(row, 2, 2);
        assertEquals("G2", shadowOf(screen).getNextStartedActivity().getStringExtra("commodityId"));
    }

    @Test
    public void classGoodsErrorsShowAMessageAndAFailedLoadEndsTheSpinner() throws Exception {
        // Neither bigClass nor categoryId is passed, so the screen reports the missing category in
        // a confirm dialog.
        CourseGoodsActivity empty = Robolectric.buildActivity(CourseGoodsActivity.class, new Intent(context, CourseGoodsActivity.class)).setup().get();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_message) != null);
        assertEquals("缺少课程分类", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_message)).getText().toString());

        for (int i = 0; i < 9; i++) { // eleven goods of class 1: two pages
            // deepCopy leaves G1 in the server data unchanged while each copy gets a new id.
            JsonObject good = server.find("commodities", "id", "G1").deepCopy();
            good.addProperty("id", "H" + i);
            server.data.getAsJsonArray("commodities").add(good);
        }
        CourseGoodsActivity screen = Robolectric.buildActivity(CourseGoodsActivity.class, new Intent(context, CourseGoodsActivity.class)
                .putExtra("bigClass", "1").putExtra("categoryId", "11")).setup().get();
        AbsListView list = screen.findViewById(R.id.list_couse_lv);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 12);
        // The last row is the footer, a TextView that loads the next page when clicked.
        TextView footer = (TextView) list.getAdapter().getView(11, null, list);
        // Later requests from the screen go to this unused port, so the next page load fails.
        App.baseUrl = "http://127.0.0.1:9"; // the network is gone
        footer.performClick();
        // A failed load must put the footer back to its normal hint, so it can be clicked again.
        TestServer.waitFor(() -> footer.getText().toString().equals(context.getString(R.string.xlistview_footer_hint_normal)));
        // Restored so the retry and later tests reach the server again.
        App.baseUrl = server.baseUrl();
        footer.performClick();
        // The retry's page adds the eleventh good, one row more than before.
        TestServer.waitFor(() -> list.getAdapter().getCount() == 13);
    }

    @Test
    public void featuredCoursesShowTheGoodsOfEachCourseTabAndPullingReloadsThem() throws Exception {
        Activity screen = Robolectric.buildActivity(FeaturedCourseActivity.class, new Intent(context, FeaturedCourseActivity.class)).setup().get();
        // The grid is looked up inside the wait, since it may not yet be in the view tree when
        // setup returns.
        TestServer.waitFor(() -> screen.findViewById(R.id.course_split_xlv) != null
                && titles(screen, R.id.course_split_xlv).equals("初级会计实务精讲班,初级会计实务VIP班"));

        // Copied from the VIP good, so the new good belongs to the same course and shows in the
        // same tab after the reload.
        JsonObject good = server.find("commodities", "title", "初级会计实务VIP班").deepCopy();
        good.addProperty("id", "G9");
        good.addProperty("title", "初级会计实务冲刺班");
        server.data.getAsJsonArray("commodities").add(good);
        // The grid's parent is the SwipeRefreshLayout that starts the reload.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) screen.findViewById(R.id.course_split_xlv).getParent();
        long t = SystemClock.uptimeMillis();
        for (float[] move : new float[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 600},
                {MotionEvent.ACTION_UP, 600}}) { // a pull down from the top of the grid
            // Each event is 20 ms after the last at x 100; the drag from y 10 to 600 is long
            // enough to start a refresh, as the isRefreshing check shows.
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, (int) move[0], 100, move[1], 0));
        }
        assertTrue(swipe.isRefreshing());
        // Robolectric draws no frames, so the spinner's move into place is ended here; its end tells the listener
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        animationEnd.invoke(swipe.getChildAt(1)); // the spinner; the grid is child 0
        TestServer.waitFor(() -> titles(screen, R.id.course_split_xlv).endsWith(",初级会计实务冲刺班"));
        // The refresh ends once the reloaded list has arrived.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void freeCoursesHaveATabPerCourse() throws Exception {
        ActivityController<FreeCollarActivity> free = Robolectric.buildActivity(FreeCollarActivity.class,
                new Intent(context, FreeCollarActivity.class).putExtra("categoryId", "11")).setup();
        Activity screen = free.get();
        RecyclerView tabs = screen.findViewById(R.id.free_collar_course_rv);
        TestServer.waitFor(() -> tabs.getAdapter() != null && screen.findViewById(R.id.course_tab_gv) != null
                && titles(screen, R.id.course_tab_gv).length() > 0);
        // One tab for each of category 11's two courses.
        assertEquals(2, tabs.getAdapter().getItemCount());
        assertEquals("初级会计实务精讲班,初级会计实务VIP班", titles(screen, R.id.course_tab_gv));

        // turned, the pages the system makes again still show their own course's goods
        Activity turned = free.recreate().get();
        // recreate destroys and rebuilds the activity with its saved state, as a rotation does;
        // the restored pages must load their own course again.
        TestServer.waitFor(() -> turned.findViewById(R.id.course_tab_gv) != null
                && titles(turned, R.id.course_tab_gv).length() > 0);
        assertEquals("初级会计实务精讲班,初级会计实务VIP班", titles(turned, R.id.course_tab_gv));
    }

    @Test
    public void freeCoursesPagerTakesTheHeightOfThePageShown() throws Exception {
        // Two copies of the second course, with ids 103 and 104, give the category four courses
        // and the pager four pages.
        JsonArray courses = server.find("exams", "categoryId", "11").getAsJsonArray("courseList");
        for (String id : new String[]{"103", "104"}) {
            JsonObject course = courses.get(1).getAsJsonObject().deepCopy();
            course.addProperty("id", id);
            courses.add(course);
        }
        Activity screen = Robolectric.buildActivity(FreeCollarActivity.class, new Intent(context, FreeCollarActivity.class)
                .putExtra("categoryId", "11")).setup().get();
        ViewPager pager = screen.findViewById(R.id.free_collar_course_vp);
        TestServer.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        for (int page = 1; page < 4; page++) { // the first pages are destroyed on the way
            pager.setCurrentItem(page);
            // Idling runs the page change, so the pager creates and destroys fragments as it would
            // on a device.
            shadowOf(Looper.getMainLooper()).idle();
        }
        View shown = ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView();
        // The pager must end up exactly as tall as page 3, whatever the height of the earlier
        // pages.
        TestServer.waitFor(() -> shown.getHeight() > 0 && pager.getHeight() == shown.getHeight());
    }

    @Test
    public void shopShowsTheGoodsOfOneCourse() throws Exception {
        // Course 102 has a single good in the server data, so the list shows one title.
        Activity shop = Robolectric.buildActivity(BuyShopActivity.class, new Intent(context, BuyShopActivity.class)
                .putExtra("courseId", "102")).setup().get();
        TestServer.waitFor(() -> shop.findViewById(R.id.course_split_xlv) != null && titles(shop, R.id.course_split_xlv).length() > 0);
        assertEquals("经济法基础精讲班", titles(shop, R.id.course_split_xlv));
    }

    @Test
    public void goodsListFragmentLoadsWhenShown() throws Exception {
        CourseListFragment2 fragment = CourseListFragment2.newInstance(101);
        FragmentActivity host = host(fragment);
        // The fragment loads when it becomes visible, so the hint is set after it is attached.
        fragment.setUserVisibleHint(true);
        TestServer.waitFor(() -> titles(host, R.id.course_split_xlv).length() > 0);
        assertEquals("初级会计实务精讲班,初级会计实务VIP班", titles(host, R.id.course_split_xlv));
    }

    @Test
    public void introductionShowsTheDetailsOrNothing() {
        Bundle args = new Bundle();
        // The details are HTML and are loaded into the fragment's WebView.
        args.putString("commodityDetails", "<p>名师精讲，覆盖全部考点</p>");
        CourseIntroductionFragment fragment = new CourseIntroductionFragment();
        fragment.setArguments(args);
        FragmentActivity host = host(fragment);
        WebView page = host.findViewById(R.id.course_introduction);
        assertEquals(View.VISIBLE, page.getVisibility());
        // getLastLoadDataWithBaseURL gives the HTML handed to the WebView, which must contain the
        // details text.
        assertEquals(true, shadowOf(page).getLastLoadDataWithBaseURL().data.contains("名师精讲，覆盖全部考点"));

        CourseIntroductionFragment none = new CourseIntroductionFragment();
        none.setArguments(new Bundle());
        // Without commodityDetails the fragment shows its no_data view instead.
        assertEquals(View.VISIBLE, host(none).findViewById(R.id.no_data).getVisibility());
    }

    @Test
    public void generalPracticeNeedsTheAgreementBeforeConfirming() {
        GeneralPracticeFragment fragment = new GeneralPracticeFragment();
        FragmentActivity host = host(fragment);
        host.findViewById(R.id.general_practice_confirm).performClick();
        // Confirming before the agreement has been opened only shows a toast.
        assertEquals("请先阅读《考前押密协议》", ShadowToast.getTextOfLatestToast());

        host.findViewById(R.id.general_practice_agreement).performClick();
        Intent agreement = shadowOf(host).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), agreement.getComponent().getClassName());
        // Delivers the agreement screen's result to the host, with result code 1 and no data.
        shadowOf(host).receiveResult(agreement, 1, null);
        // Idling dispatches the result to the fragment before confirm is clicked again.
        shadowOf(Looper.getMainLooper()).idle();
        host.findViewById(R.id.general_practice_confirm).performClick();
        // With the agreement answered, confirm opens the order confirmation screen.
        assertEquals(ConfirmationOrdersActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
