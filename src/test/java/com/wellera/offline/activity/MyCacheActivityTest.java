/*
 * Robolectric tests for the cached-content screens reached from the my tab. Lessons are cached for
 * real through the video, PDF and Baijiayun managers, and the screens are walked from MainActivity
 * through MyCacheActivity and MyCacheInActivity to the players. The walk uses the intent each tap
 * starts, read with Robolectric's next-started-activity queue. Edit mode turns taps into
 * selections, and deleting removes both the records and their files. The last test writes records
 * into the old xUtils tables by hand and checks that the old-downloads entry appears, opens and
 * deletes a file.
 */
package com.wellera.offline.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.download.constant.DownloadType;
import com.baijiayun.download.constant.TaskStatus;
import com.wellera.R;
import com.wellera.activities.MainActivity;
import com.wellera.baijiayun.BaijiayunDownloadInfo;
import com.wellera.baijiayun.activity.BJYReplayChatRoomActivity;
import com.wellera.offline.DownloadPDFInfo;
import com.wellera.offline.DownloadVideoInfo;
import com.wellera.offline.PdfDownloadManager;
import com.wellera.offline.VideoDownloadManager;
import com.wellera.offline.util.VideoRepalyActNew;
import com.wellera.oldDown.OldPdfManager;
import com.wellera.support.Caches;
import com.wellera.support.Login;
import com.wellera.support.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.x;

import java.io.File;
import java.nio.file.Files;

import offline.download.BaijiayunDownloadManager;
import stubserver.StubServer;

/** O3 and O4: the cached lists of the my tab, by exam and course, their videos and handouts, deleting; the old downloads. */
@RunWith(RobolectricTestRunner.class)
public class MyCacheActivityTest {

    /** exam;course;category;title: the list's category tests are blank literals, so a blank category lists as video. */
    private static final String GROUP = "初级会计职称;实务;;实务-第一章 总论";

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The login comes before Caches.reset so each test starts with empty managers for user
        // 1001.
        server = TestServer.start();
        Login.as(server, context, "1001");
        Caches.reset(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A lesson video, its handout and a Baijiayun playback downloaded for one course. */
    private void cacheLesson() throws Exception {
        String files = server.baseUrl() + "/files/";
        // All three downloads share GROUP, which makes them one lesson row and three rows on its
        // lesson screen.
        VideoDownloadManager.getInstance().addDownload(files + "cache_lesson.mp4", "第一节 会计概念", "V101", "101", true, GROUP);
        PdfDownloadManager.getInstance().addDownload(files + "cache_handout.pdf", "第一章讲义", "K101", "101", true, GROUP);
        BaijiayunDownloadManager bjy = BaijiayunDownloadManager.getInstance(context);
        bjy.startDownload("0", "L103", "3101", "bjyroomtoken3101", "第一章 直播", DownloadType.Playback, GROUP);
        // The test waits until all three are finished, since only finished items are shown on
        // these screens.
        TestServer.waitFor(() -> VideoDownloadManager.getInstance().getFinishedVideos().size() == 1
                && PdfDownloadManager.getInstance().getFinishedPdfs().size() == 1
                && bjy.findTask(3101, 0).getTaskStatus() == TaskStatus.Finish);
        BaijiayunDownloadInfo info = bjy.getDownloadInfos().get(0); // as the downloading list records a finished task
        // Setting the info's state to the finished type and saving it makes the Baijiayun record
        // look finished to the cache screens.
        info.setState(TaskStatus.Finish.getType());
        bjy.updateDownloadInfo(info);
    }

    /** My tab (here in offline mode, where it opens at once) -> my cache. */
    private MyCacheActivity openFromMyTab() {
        // offlineTag set to true makes MainActivity open without the usual online start.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("offlineTag", true)).setup().get();
        main.findViewById(R.id.my_cache_tv).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MyCacheActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MyCacheActivity.class, next).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only what this tap
     * started; when a tap in edit mode only selects a row, it returns null.
     */
    private static Intent tapRow(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void cachedLessonIsListedByCourseAndOpensItsVideoAndHandout() throws Exception {
        cacheLesson();
        // A video from another exam is added to check that it does not show in this lesson list.
        VideoDownloadManager.getInstance().addDownload(server.baseUrl() + "/files/cache_lesson.mp4", "中级第一节", "V201",
                "201", true, "中级会计职称;实务;;实务-第一章"); // another exam's
        TestServer.waitFor(() -> VideoDownloadManager.getInstance().getFinishedVideos().size() == 2);
        MyCacheActivity cache = openFromMyTab();
        // The old-downloads entry stays hidden when no old records exist.
        assertEquals(View.GONE, cache.findViewById(R.id.id_tv_old_down).getVisibility());
        assertEquals(2, ((RecyclerView) cache.findViewById(R.id.id_ler_view)).getAdapter().getItemCount()); // all, 实务
        ListView videos = cache.findViewById(R.id.id_cache_video_class);
        // Only one lesson row is listed, even though videos from two exams are cached.
        assertEquals(1, videos.getAdapter().getCount());
        View row = videos.getAdapter().getView(0, null, videos);
        assertEquals("实务-第一章 总论", ((TextView) row.findViewById(R.id.cache_title_tv)).getText().toString());

        Intent in = tapRow(cache, R.id.id_cache_video_class, 0);
        // The row title 实务-第一章 总论 arrives as the extra 第一章 总论, without the course prefix.
        assertEquals("第一章 总论", in.getStringExtra("title"));
        MyCacheInActivity lesson = Robolectric.buildActivity(MyCacheInActivity.class, in).setup().get();
        ListView rows = lesson.findViewById(R.id.downloaded_voide_lv); // video, Baijiayun playback, handout
        assertEquals(3, rows.getAdapter().getCount());

        Intent video = tapRow(lesson, R.id.downloaded_voide_lv, 0);
        // The video row opens the local player with its vid and the path of a file that exists.
        assertEquals(VideoRepalyActNew.class.getName(), video.getComponent().getClassName());
        assertEquals("V101", video.getStringExtra("vid"));
        assertTrue(new File(video.getStringExtra("videoPath")).isFile());
        VideoRepalyActNew player = Robolectric.buildActivity(VideoRepalyActNew.class, video).setup().get();
        // The player shows the video's own label, not the lesson title.
        assertEquals("第一节 会计概念", ((TextView) player.findViewById(R.id.title_tv)).getText().toString());

        Intent playback = tapRow(lesson, R.id.downloaded_voide_lv, 1);
        assertEquals(BJYReplayChatRoomActivity.class.getName(), playback.getComponent().getClassName());
        // The BJYislocal extra set to true makes the playback room play from the local cache.
        assertTrue(playback.getBooleanExtra("BJYislocal", false));

        Intent handout = tapRow(lesson, R.id.downloaded_voide_lv, 2);
        assertEquals(PDFLookActivity.class.getName(), handout.getComponent().getClassName());
        PDFLookActivity pdf = Robolectric.buildActivity(PDFLookActivity.class, handout).setup().get();
        // The handout opens in the PDF viewer with its page view visible.
        assertEquals(View.VISIBLE, pdf.findViewById(R.id.id_pdfs).getVisibility());
    }

    @Test
    public void batchDeleteRemovesTheSelectedRecordsAndTheirFiles() throws Exception {
        cacheLesson();
        Intent in = tapRow(openFromMyTab(), R.id.id_cache_video_class, 0);
        MyCacheInActivity lesson = Robolectric.buildActivity(MyCacheInActivity.class, in).setup().get();
        // The file paths are captured before deleting so the tests can check afterwards that the
        // files are gone.
        File video = new File(VideoDownloadManager.getInstance().getFinishedVideos().get(0).getFileSavePath());
        File pdf = new File(PdfDownloadManager.getInstance().getFinishedPdfs().get(0).getFileSavePath());

        // In edit mode the row taps below select rows instead of opening them.
        lesson.findViewById(R.id.edit_tv).performClick();
        tapRow(lesson, R.id.downloaded_voide_lv, 1); // the Baijiayun playback
        tapRow(lesson, R.id.downloaded_voide_lv, 2); // the handout
        lesson.findViewById(R.id.delete_ll).performClick();
        // The selected playback and handout records are removed, the handout's file is deleted,
        // and the video stays.
        Caches.tap("确认");
        assertTrue(BaijiayunDownloadManager.getInstance(context).getDownloadInfos().isEmpty());
        assertTrue(PdfDownloadManager.getInstance().getDownloadInfos().isEmpty());
        assertFalse(pdf.exists());
        assertEquals(1, VideoDownloadManager.getInstance().getAllInfos().size());

        // Select-all now picks the only remaining row; deleting it empties the lesson, and the
        // screen finishes.
        lesson.findViewById(R.id.all_selecte_tv).performClick();
        lesson.findViewById(R.id.delete_ll).performClick();
        Caches.tap("确认");
        assertTrue(VideoDownloadManager.getInstance().getAllInfos().isEmpty());
        assertFalse(video.exists());
        assertTrue(lesson.isFinishing());
    }

    /** A row the old version of the app left in its table: saved empty, then given its fields. */
    private static void oldRecord(String db, Class<?> type, KeyValue... fields) throws Exception {
        // This opens the old app's database by name, at version 1.
        DbManager old = x.getDb(new DbManager.DaoConfig().setDbName(db).setDbVersion(1));
        // The record type needs a public no-argument constructor.
        Object record = type.getConstructor().newInstance();
        // saveBindingId inserts the empty record and sets its generated id on the object.
        old.saveBindingId(record);
        // The fields are written through an update on rows whose label is null, which is only the
        // row just saved, because earlier calls have already set their labels.
        old.update(type, WhereBuilder.b("label", "is", null), fields);
    }

    @Test
    public void oldDownloadsOpenFromTheCacheScreen() throws Exception {
        // The video is placed under the external files directory at the old app's folder path, and
        // the record's fileSavePath points at it.
        File file = new File(context.getExternalFilesDir(""), "bangkaowang/videodownload/1.mp4");
        file.getParentFile().mkdirs();
        Files.copy(new File(StubServer.HOME, "files/cache_lesson.mp4").toPath(), file.toPath());
        oldRecord("videodownload", com.wellera.oldDown.DownloadVideoInfo.class, new KeyValue("label", "旧版第一节"),
                new KeyValue("urlid", "V9"), new KeyValue("categorylabel", "2019-05-01"),
                new KeyValue("fileSavePath", file.getPath()), new KeyValue("fileLength", file.length()), new KeyValue("state", 2));
        // The handout record gets no file path; it exists only so the remaining count can be
        // checked after the video is deleted.
        oldRecord("pdfdownclass", com.wellera.oldDown.DownloadPDFInfo.class, new KeyValue("label", "旧版讲义"),
                new KeyValue("categorylabel", "2019-05-01"), new KeyValue("state", 2));

        MyCacheActivity cache = openFromMyTab();
        TextView oldDown = cache.findViewById(R.id.id_tv_old_down);
        assertEquals(View.VISIBLE, oldDown.getVisibility());
        assertEquals(View.VISIBLE, cache.findViewById(R.id.nodownvideo).getVisibility()); // nothing new is cached
        oldDown.performClick();
        Intent next = shadowOf(cache).getNextStartedActivity();
        com.wellera.oldDown.activity.MyCacheActivity old = Robolectric.buildActivity(
                com.wellera.oldDown.activity.MyCacheActivity.class, next).setup().get();
        ListView groups = old.findViewById(R.id.my_cache_lv);
        // Both old records share one categorylabel and are listed as a single group.
        assertEquals(1, groups.getAdapter().getCount());

        com.wellera.oldDown.activity.MyCacheInActivity group = Robolectric.buildActivity(
                com.wellera.oldDown.activity.MyCacheInActivity.class, tapRow(old, R.id.my_cache_lv, 0)).setup().get();
        Intent video = tapRow(group, R.id.downloaded_voide_lv, 0);
        assertEquals(VideoRepalyActNew.class.getName(), video.getComponent().getClassName());
        // The old video opens in the same local player with the copied file's path.
        assertEquals(file.getPath(), video.getStringExtra("videoPath"));

        group.findViewById(R.id.edit_tv).performClick();
        tapRow(group, R.id.downloaded_voide_lv, 0);
        group.findViewById(R.id.delete_ll).performClick();
        Caches.tap("确认");
        assertFalse(file.exists());
        // Deleting the old video removes its file but leaves the old handout record, so exactly
        // one remains.
        assertEquals(1, OldPdfManager.getInstance().getAllDownloads().size());
    }
}
