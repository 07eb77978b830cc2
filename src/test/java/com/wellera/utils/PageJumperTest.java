/*
 * Drives PageJumper and CourseNavigator from a NoticeActivity that Robolectric builds and sets up
 * before each test. Each check reads the Intent a jump started from that activity's shadow, then
 * compares the target class and the extras the route put on it. A page id with no route shows a
 * toast instead of starting anything.
 */
package com.wellera.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.wellera.StatusHolder;
import com.wellera.activities.FindDetailActivity;
import com.wellera.activities.LiveLearningActivity;
import com.wellera.activities.MainActivity;
import com.wellera.activities.NoticeActivity;
import com.wellera.activities.NoticeDetailActivity;
import com.wellera.activities.VideoLearningActivity;
import com.wellera.activities.WrongTopicsAndCollectionActivity;
import com.wellera.bean.JumpParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The routes of banner, icon and push targets: PageJumper by page id and link, CourseNavigator by module type. */
@RunWith(RobolectricTestRunner.class)
public class PageJumperTest {

    private NoticeActivity host;

    @Before
    public void setUp() {
        // Set before the host activity is built, so any status read while the activity is set up,
        // or during a jump, already sees 1.
        StatusHolder.getInstance().setStatus(1);
        host = Robolectric.buildActivity(NoticeActivity.class).setup().get();
    }

    /**
     * getNextStartedActivity removes the Intent it returns, so each jump's Intent is read only
     * once. It gives null when the jump started nothing, which is why the page "20" check reads
     * only the toast.
     */
    private Intent jump(JumpParam param) {
        PageJumper.getInstance().jump(host, param);
        return shadowOf(host).getNextStartedActivity();
    }

    /**
     * Every page parameter carries course 101 and category 11, so routes that read those ids find
     * them set.
     */
    private static JumpParam page(String id) {
        JumpParam param = new JumpParam(id);
        param.setCourseId("101");
        param.setCategoryId("11");
        return param;
    }

    @Test
    public void pageIdsOpenTheirScreens() {
        Intent tab = jump(page("3"));
        assertEquals(MainActivity.class.getName(), tab.getComponent().getClassName());
        // Page "3" leads to MainActivity with showtag 6, the tab to open, rather than to a screen
        // of its own.
        assertEquals(6, tab.getIntExtra("showtag", 0));
        assertEquals(LiveLearningActivity.class.getName(), jump(page("22")).getComponent().getClassName());
        JumpParam notice = page("11");
        notice.setNoticeId("n9");
        assertEquals("n9", jump(notice).getStringExtra("noticeId"));
        assertEquals(1, jump(page("999")).getIntExtra("showtag", 0)); // unknown: home tab

        // This jump's Intent is ignored; only the toast text it leaves is compared.
        jump(page("20"));
        assertEquals("暂不支持该页面跳转", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linksAndAnyPageCarryTheirParams() {
        JumpParam link = page("2");
        link.setLink("www.example.org/a");
        Intent ad = jump(link);
        assertEquals(FindDetailActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("https://www.example.org/a", ad.getBundleExtra("otherData").getString("link"));

        JumpParam any = page("100");
        any.setAnyPage(NoticeDetailActivity.class.getName());
        // The query of jumpUrl becomes extras: noticeId=7 is read back as the string "7", and
        // showtag=3 as the int 3.
        any.setTransmissionContent("{\"jumpUrl\":\"x?noticeId=7&showtag=3\"}");
        Intent anyPage = jump(any);
        assertEquals(NoticeDetailActivity.class.getName(), anyPage.getComponent().getClassName());
        assertEquals("7", anyPage.getStringExtra("noticeId"));
        assertEquals(3, anyPage.getIntExtra("showtag", 0));
    }

    @Test
    public void moduleTypesOpenTheirScreens() {
        // Module type 4353, with course 101 set, opens video learning; type 12 opens the
        // wrong-topics and collection screen.
        CourseNavigator video = new CourseNavigator(4353, "", host);
        video.setCourseId("101");
        video.openTarget();
        assertEquals(VideoLearningActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        new CourseNavigator(12, "", host).openTarget();
        Intent collections = shadowOf(host).getNextStartedActivity();
        assertEquals(WrongTopicsAndCollectionActivity.class.getName(), collections.getComponent().getClassName());
        // The default here is true, so the check passes only if the route put isWrong in as false.
        assertFalse(collections.getBooleanExtra("isWrong", true));
    }
}
