/*
 * Robolectric tests for the downloading list opened from the my-cache screen, covering video, PDF,
 * Gensee and Baijiayun downloads. Paused or failed downloads are created directly through the
 * managers, and the list is then opened the way a user would, by tapping the downloading bar. The
 * first test needs a download that stays running, so it uses a local HttpServer that sends a few
 * bytes and then blocks on a latch until tearDown releases it. Row taps go through a helper that
 * builds each row from the list's adapter, so tests can read the row's label after the tap. The
 * tests cover pause, resume, resume without a network, and deleting every kind at once in edit
 * mode.
 */
package com.wellera.offline.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.download.constant.DownloadType;
import com.baijiayun.download.constant.TaskStatus;
import com.gensee.download.VodDownLoadStatus;
import com.sun.net.httpserver.HttpServer;
import com.wellera.R;
import com.wellera.offline.DownloadState;
import com.wellera.offline.DownloadVideoInfo;
import com.wellera.offline.PdfDownloadManager;
import com.wellera.offline.VideoDownloadManager;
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

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import app.download.ZhanShiDownloadManager;
import offline.download.BaijiayunDownloadManager;
import stubserver.StubServer;

/** O2: the downloading list of all four download kinds, pause, resume (not without a network) and delete. */
@RunWith(RobolectricTestRunner.class)
public class DownloadingActivityNewTest {

    /**
     * The shared model string for the records created here; the managers take it as their last
     * argument.
     */
    private static final String GROUP = "初级会计职称;实务;视频课程;实务-第一章 总论";

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Created only by stallingUrl, so it stays null in tests that never call that method.
     */
    private HttpServer stalling;
    /**
     * The stalling handler waits on this latch, and tearDown counts it down so the handler thread
     * can finish.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        Login.as(server, context, "1001");
        Caches.reset(server);
    }

    @After
    public void tearDown() {
        // The latch is released before the server stops, so a handler blocked in await returns and
        // closes its exchange instead of hanging.
        release.countDown();
        if (stalling != null) {
            stalling.stop(0);
        }
        server.stop();
    }

    /** A slow media server: it sends the first bytes of a video and then waits, so a download from it keeps running. */
    private String stallingUrl() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress() below.
        stalling = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        stalling.createContext("/", ex -> {
            // The response declares 100000 bytes but only 1000 are sent before the wait, so the
            // client keeps reading and the download cannot finish.
            ex.sendResponseHeaders(200, 100_000);
            ex.getResponseBody().write(new byte[1000]);
            // The flush pushes the first bytes out before the handler blocks, which is what lets
            // the download reach STARTED.
            ex.getResponseBody().flush();
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ex.close();
        });
        stalling.start();
        // The returned URL carries the port that was actually bound.
        return "http://127.0.0.1:" + stalling.getAddress().getPort() + "/slow.mp4";
    }

    /** A video whose download was paused earlier. */
    private DownloadVideoInfo pausedVideo(String label) throws Exception {
        // The download is added with false as its fifth argument and is paused right after, so it
        // sits unfinished in the list.
        VideoDownloadManager.getInstance().addDownload(server.baseUrl() + "/files/cache_lesson.mp4", label, label, "101", false, GROUP);
        // The test relies on the record just added being the last one in getAllInfos.
        DownloadVideoInfo info = VideoDownloadManager.getInstance().getAllInfos().get(VideoDownloadManager.getInstance().getAllInfos().size() - 1);
        VideoDownloadManager.getInstance().pauseDownload(info);
        return info;
    }

    /** My cache -> its downloading bar. */
    private DownloadingActivityNew open() {
        MyCacheActivity cache = Robolectric.buildActivity(MyCacheActivity.class).setup().get();
        // Idling the main looper for a second lets the cache screen finish loading before its
        // downloading bar is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, cache.findViewById(R.id.downloading_ll).getVisibility());
        cache.findViewById(R.id.downloading_ll).performClick();
        // The bar's click starts the downloading screen, and that same intent is used to build it.
        Intent next = shadowOf(cache).getNextStartedActivity();
        return Robolectric.buildActivity(DownloadingActivityNew.class, next).setup().get();
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, and the click goes through the
        // list's item listener; the view is returned so its label can be read after the click
        // handler has set it.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        return row;
    }

    @Test
    public void runningDownloadPausesOnATap() throws Exception {
        // Started at once against the stalling server, this download stays in STARTED until
        // paused.
        VideoDownloadManager.getInstance().addDownload(stallingUrl(), "第一节", "V1", "101", true, GROUP);
        DownloadVideoInfo running = VideoDownloadManager.getInstance().getAllInfos().get(0);
        TestServer.waitFor(() -> running.getState() == DownloadState.STARTED);

        // Tapping a running row pauses it, after which the row reads as paused and tappable to
        // continue.
        View row = row(open().findViewById(R.id.exolistview), 0);
        TestServer.waitFor(() -> running.getState() == DownloadState.STOPPED);
        assertEquals("已暂停，点击继续下载", ((TextView) row.findViewById(R.id.load_state)).getText().toString());
    }

    @Test
    public void pausedDownloadResumesOnATap() throws Exception {
        DownloadVideoInfo paused = pausedVideo("第一节");
        pausedVideo("第二节");
        ListView videos = open().findViewById(R.id.exolistview);
        // Both paused videos are listed, so the count afterwards shows which one left.
        assertEquals(2, videos.getAdapter().getCount());
        row(videos, 0);
        // Tapping row 0 resumes only that download, which then runs against the real file until
        // finished.
        TestServer.waitFor(() -> paused.getState() == DownloadState.FINISHED);
        assertEquals(new File(StubServer.HOME, "files/cache_lesson.mp4").length(), new File(paused.getFileSavePath()).length());
        assertEquals(1, videos.getAdapter().getCount()); // a finished download leaves the list
    }

    @Test
    public void pausedDownloadStaysPausedWithoutANetwork() throws Exception {
        DownloadVideoInfo paused = pausedVideo("第一节");
        DownloadingActivityNew downloading = open();
        // The network is removed after the screen opens, so only the tap sees no network.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row(downloading.findViewById(R.id.exolistview), 0);
        // The no-network message shows and the tapped download stays STOPPED.
        assertTrue(Caches.shows(context.getString(R.string.app_no_network)));
        assertEquals(DownloadState.STOPPED, paused.getState());
    }

    @Test
    public void editModeDeletesTheSelectedDownloadsOfEveryKind() throws Exception {
        pausedVideo("第一节");
        // This creates a paused PDF, giving one row in the PDF list.
        PdfDownloadManager.getInstance().addDownload(server.baseUrl() + "/files/cache_handout.pdf", "讲义", "K1", "101", false, GROUP);
        PdfDownloadManager.getInstance().pauseDownload(PdfDownloadManager.getInstance().getDownloadInfos().get(0));
        // A Gensee download of /vod/0 and a Baijiayun one with a bad token are both expected to
        // fail, so each stays listed as unfinished.
        ZhanShiDownloadManager.getInstance().addDownload(server.baseUrl() + "/vod/0", "回放", "", true, 0, GROUP);
        BaijiayunDownloadManager bjy = BaijiayunDownloadManager.getInstance(context);
        bjy.startDownload("0", "L103", "3101", "wrongtoken", "直播", DownloadType.Playback, GROUP);
        // The test waits until both report failure so the screen opens with every kind present.
        TestServer.waitFor(() -> ZhanShiDownloadManager.getInstance().getUnfinishedInfos().get(0).getState() == VodDownLoadStatus.FAILED.getStatus()
                && bjy.findTask(3101, 0).getTaskStatus() == TaskStatus.Error);

        DownloadingActivityNew downloading = open();
        // There is one row per kind: the video is checked in the earlier tests, and these three
        // lists are checked here.
        assertEquals(1, ((ListView) downloading.findViewById(R.id.zhanshilistview)).getAdapter().getCount());
        assertEquals(1, ((RecyclerView) downloading.findViewById(R.id.baijiayunlistview)).getAdapter().getItemCount());
        assertEquals(1, ((ListView) downloading.findViewById(R.id.pdflistview)).getAdapter().getCount());
        downloading.findViewById(R.id.edit_tv).performClick();
        downloading.findViewById(R.id.all_selecte_tv).performClick();
        // Select-all spans all four lists, so the counter reads 4.
        assertEquals("（4）", ((TextView) downloading.findViewById(R.id.selected_num)).getText().toString());
        downloading.findViewById(R.id.delete_ll).performClick();
        // After confirming, every manager must be empty, whatever state its download was in.
        Caches.tap("确认");
        assertTrue(VideoDownloadManager.getInstance().getAllInfos().isEmpty());
        assertTrue(PdfDownloadManager.getInstance().getDownloadInfos().isEmpty());
        assertTrue(ZhanShiDownloadManager.getInstance().getAllInfos().isEmpty());
        assertTrue(bjy.getDownloadInfos().isEmpty());
    }
}
