/*
 * Drives RecommendActivity as the home tab's more-recommended link opens it, for category 13,
 * against a stub server. open builds the home fragment, taps the link and builds the screen. It
 * then waits for three course tabs and three rows, and stores the screen in the recommend field
 * that list() reads, so open must run first in each test. With serverHasNoCourses, category 13's
 * course list on the server is emptied after the home page loaded. The screen still shows three
 * tabs, matching App.homeCourses, which stays unchanged.
 */
package com.wellera.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.wellera.App;
import com.wellera.R;
import com.wellera.fragments.HomepageFragment;
import com.wellera.support.Homepage;
import com.wellera.support.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Recommended course goods from the home tab: course tabs, list, tap to the catalogue. */
@RunWith(RobolectricTestRunner.class)
public class RecommendActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Set by open and read by list(); it is null until open runs.
     */
    private RecommendActivity recommend;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    /** The list as the home tab's "more" opens it, with its course tabs and first page in. */
    private void open(boolean serverHasNoCourses) throws Exception {
        HomepageFragment page = Homepage.open(server, context);
        if (serverHasNoCourses) {
            // Emptied only after Homepage.open, so App.homeCourses still holds the two courses the
            // home page loaded.
            server.find("exams", "categoryId", "13").add("courseList", new JsonArray());
        }
        page.getView().findViewById(R.id.homepagemorerecommendtv).performClick();
        Intent intent = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals("13", intent.getStringExtra("categoryId"));
        recommend = Robolectric.buildActivity(RecommendActivity.class, intent).setup().get();
        TabLayout tabs = recommend.findViewById(R.id.recommend_tablayout);
        // Three tabs means the "all" tab plus two courses.
        TestServer.waitFor(() -> tabs.getTabCount() == 3 && list().getChildCount() == 3);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private RecyclerView list() {
        return recommend.findViewById(R.id.recommendrecyclerview);
    }

    @Test
    public void goodOpensItsCatalogue() throws Exception {
        open(false);
        assertEquals("综合素质-综合素质精讲班", ((TextView) list().getChildAt(0).findViewById(R.id.item_homepage_recommend_banxingtv)).getText().toString());
        // a row bound again shows its own two tags and one teacher, not the earlier bind's as well
        list().getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewGroup) list().getChildAt(0).findViewById(R.id.item_homepage_recommend_horizontallayout)).getChildCount());
        assertEquals(1, ((ViewGroup) list().getChildAt(0).findViewById(R.id.teachericonlayout)).getChildCount());
        list().getChildAt(1).performClick();
        Intent next = shadowOf(recommend).getNextStartedActivity();
        assertEquals(CourseCatalogueActivity.class.getName(), next.getComponent().getClassName());
        // Row 1 starts the catalogue with its commodity id G5.
        assertEquals("G5", next.getStringExtra("commodityId"));

        CourseCatalogueActivity goods = Robolectric.buildActivity(CourseCatalogueActivity.class, next).setup().get();
        // The teacher views appear only once the goods data is bound, so their presence is what
        // the test waits on.
        TestServer.waitFor(() -> goods.findViewById(R.id.teacher_name_tv) != null);
        assertEquals("教育知识与能力精讲班", ((TextView) goods.findViewById(R.id.catalogue_title)).getText().toString());
        assertEquals("￥199.00", ((TextView) goods.findViewById(R.id.catalogue_price)).getText().toString());
        assertEquals("1750人已购买", ((TextView) goods.findViewById(R.id.catalogue_sales)).getText().toString());
        assertEquals("李老师", ((TextView) goods.findViewById(R.id.teacher_name_tv)).getText().toString());
        assertEquals("0分", ((TextView) goods.findViewById(R.id.teacher_score_tv)).getText().toString()); // the teacher's rating
        assertEquals(View.VISIBLE, goods.findViewById(R.id.course_introduction).getVisibility());
        goods.findViewById(R.id.catalogue_buy).performClick();
        next = shadowOf(goods).getNextStartedActivity();
        assertEquals(VipCentreActivity.class.getName(), next.getComponent().getClassName());
        // Buying goes to VipCentreActivity with the goods' course id 302 and isBuy set to true.
        assertEquals("302", next.getStringExtra("courseId"));
        assertTrue(next.getBooleanExtra("isBuy", false));
    }

    @Test
    public void courseTabListsThatCourse() throws Exception {
        open(false);
        ((TabLayout) recommend.findViewById(R.id.recommend_tablayout)).getTabAt(2).select();
        // Selecting the course tab at index 2 leaves a single row.
        TestServer.waitFor(() -> list().getChildCount() == 1);
    }

    @Test
    public void tabsFallBackToTheHomeCoursesWithoutChangingThem() throws Exception {
        open(true);
        // The tabs built for the emptied course list leave App.homeCourses with its 2 courses.
        assertEquals(2, App.getInstance().homeCourses.getCourseList().size());
    }
}
