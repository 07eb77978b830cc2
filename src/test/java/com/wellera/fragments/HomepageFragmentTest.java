package com.wellera.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.wellera.R;
import com.wellera.activities.MicroclassActivity;
import com.wellera.activities.MicroclassPlayActivity;
import com.wellera.activities.SelectExaminActivity;
import com.wellera.support.Homepage;
import com.wellera.support.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;

import stubserver.StubServer;

/** The home tab of study type 1: exam header, banner, public lives, recommended goods and micro classes. */
@RunWith(RobolectricTestRunner.class)
public class HomepageFragmentTest {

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

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void indexFillsEverySection() throws Exception {
        View root = Homepage.open(server, context).getView();
        assertEquals("教资", text(root, R.id.home_page_exam_title));
        long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse("2030-03-09"));
        assertEquals("距离考试还有" + days + "天", text(root, R.id.exam_start_time));
        // one banner: shown without page dots
        assertEquals(View.VISIBLE, root.findViewById(R.id.homepagebannerlayout).getVisibility());
        assertEquals(1, ((ViewPager) root.findViewById(R.id.homepage_vp)).getAdapter().getCount());
        assertEquals(View.GONE, root.findViewById(R.id.viewPagerIndicator).getVisibility());

        RecyclerView lives = root.findViewById(R.id.hoempagepulicclassrlview);
        assertEquals(3, lives.getChildCount());
        assertEquals("立即预约", text(lives.getChildAt(0), R.id.item_homepage_publicclass_livestate_tv));
        assertEquals("直播中", text(lives.getChildAt(1), R.id.item_homepage_publicclass_livestate_tv));
        assertEquals("120人预约", text(lives.getChildAt(0), R.id.itemnummtv));
        assertEquals(2, ((RecyclerView) root.findViewById(R.id.hoempagerecommendrlview)).getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) root.findViewById(R.id.hoempagemicroclassrlview)).getAdapter().getItemCount());
    }

    @Test
    public void emptySectionsAreHidden() throws Exception {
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
        TestServer.waitFor(() -> grid.getChildCount() == 3);
        assertEquals("德育原则速记", text(grid.getChildAt(1), R.id.item_homepage_microclass_titletv));
        grid.getChildAt(1).performClick();
        Intent play = shadowOf(more).getNextStartedActivity();
        assertEquals(MicroclassPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("M2", play.getStringExtra("ID"));
        assertEquals(1, play.getIntExtra("selectpostion", -1));
        assertEquals(3, ((List<?>) play.getSerializableExtra("microclasslist")).size());
    }
}
