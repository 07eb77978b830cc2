/*
 * Robolectric tests for caching lesson media through each of the app's four download managers:
 * plain videos, PDF handouts, Gensee replays and Baijiayun playbacks. Each test logs in as user
 * 1001, resets the caches and builds a screen from an intent whose media URLs point at the local
 * server. It then opens the screen's cache choice and taps an option by its label through
 * Caches.tap. Next it polls the matching manager until the download is finished. Finally it checks
 * that the saved file matches the source file byte for byte in length and that the
 * semicolon-joined model-state string arrived as expected. The last two tests cover a repeated
 * request and the cap of 100 cached videos.
 */
package com.wellera.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.baijiayun.download.DownloadTask;
import com.baijiayun.download.constant.TaskStatus;
import com.google.gson.Gson;
import com.wellera.R;
import com.wellera.activities.LiveChatRoomActivity;
import com.wellera.activities.ViewVideoAct;
import com.wellera.baijiayun.activity.BJYReplayChatRoomActivity;
import com.wellera.bean.LiveParametersV2;
import com.wellera.exoplayer.ExoVideoView;
import com.wellera.support.Caches;
import com.wellera.support.Login;
import com.wellera.support.TestServer;
import com.wellera.zhanshi.ZhanShiDownloadInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.download.ZhanShiDownloadManager;
import offline.download.BaijiayunDownloadManager;
import stubserver.StubServer;

/** O1: caching a lesson video or handout from the video screen and the live rooms, with the checks the code makes. */
@RunWith(RobolectricTestRunner.class)
public class CacheDownloadTest {

    /**
     * The length of the source file under the server's home directory; a cached copy with the same
     * length is taken as complete.
     */
    private static final long VIDEO_SIZE = new File(StubServer.HOME, "files/cache_lesson.mp4").length();
    /**
     * A five-part, semicolon-joined model string passed as modelTitle to every room; the replay
     * tests expect it stored unchanged.
     */
    private static final String MODEL = "初级会计职称;实务;直播回放;实务-第一章 总论;K101";

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The login comes before Caches.reset so the reset applies to the logged-in user's caches,
        // and each test starts with empty managers.
        server = TestServer.start();
        Login.as(server, context, "1001");
        Caches.reset(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The live parameters LiveEntryHelper hands a room, with the room's media on the stand-in server. */
    private Intent room(Class<?> room, String parameters) {
        // Gson builds the room's live parameters. The handout URL points at the local server and
        // kejianId K101 becomes the PDF's urlid. The parameters argument is spliced in raw, so
        // callers must pass valid JSON object text such as "{}".
        LiveParametersV2 live = new Gson().fromJson("{\"livesource\":\"2\",\"state\":\"vod\",\"title\":\"第一章 总论\","
                + "\"kejian\":\"" + server.baseUrl() + "/files/cache_handout.pdf\",\"kejianId\":\"K101\",\"parameters\":"
                + parameters + "}", LiveParametersV2.class);
        // These are the extras each room reads. The same modelTitle is sent to all rooms, so the
        // stored model strings can be compared with MODEL.
        return new Intent(context, room).putExtra("channelnumber", "L101").putExtra("courseId", "101")
                .putExtra("courseName", "初级会计实务").putExtra("module", "26").putExtra("liveParameters", live)
                .putExtra("modelTitle", MODEL).putExtra("isBuy", true);
    }

    @Test
    public void lessonVideoIsCachedFromTheVideoScreensCacheSheet() throws Exception {
        // The video screen gets its own four-part model string, with no id part, and that is what
        // the stored video record must carry.
        ViewVideoAct act = Robolectric.buildActivity(ViewVideoAct.class, new Intent(context, ViewVideoAct.class)
                .putExtra("title", "第一章 总论").putExtra("module", "1").putExtra("courseId", "101")
                .putExtra("kpid", "V101").putExtra("modelTitle", "初级会计职称;实务;视频课程;实务-第一章 总论")).setup().get();
        ExoVideoView player = act.findViewById(R.id.exo_video_player);
        player.playUrlWithStart(server.baseUrl() + "/files/cache_lesson.mp4", "第一章 总论", 0L); // as the video's address arrives
        // This opens the cache sheet; Caches.tap then picks the option by its visible string
        // resource.
        act.onDownloadRequested(true);
        Caches.tap(context.getString(R.string.action_sheet_cache_video));

        VideoDownloadManager manager = VideoDownloadManager.getInstance();
        // The download runs in the background, so the test polls until the manager reports exactly
        // one finished video.
        TestServer.waitFor(() -> manager.getFinishedVideos().size() == 1);
        DownloadVideoInfo info = manager.getFinishedVideos().get(0);
        assertEquals(server.baseUrl() + "/files/cache_lesson.mp4", info.getUrl());
        assertEquals("初级会计职称;实务;视频课程;实务-第一章 总论", info.getModelState());
        // The file lands under the app's external files directory.
        assertTrue(info.getFileSavePath().startsWith(context.getExternalFilesDir("").getPath()));
        assertEquals(VIDEO_SIZE, new File(info.getFileSavePath()).length());

        // cached once: the sheet shows it as cached and it can't be picked again
        act.onDownloadRequested(true);
        // After one cache, the sheet offers the "already cached" label instead, and tapping it
        // must not add a second record, so the count stays 1.
        Caches.tap(context.getString(R.string.action_sheet_video_cached));
        assertEquals(1, manager.getAllInfos().size());
    }

    @Test
    public void handoutIsCachedFromTheLiveRoom() throws Exception {
        LiveChatRoomActivity live = Robolectric.buildActivity(LiveChatRoomActivity.class,
                room(LiveChatRoomActivity.class, "{}")).setup().get();
        live.onDownloadRequested(true);
        // The live room's sheet offers the courseware option, which downloads the kejian URL from
        // the live parameters.
        Caches.tap(context.getString(R.string.action_sheet_cache_courseware));

        PdfDownloadManager manager = PdfDownloadManager.getInstance();
        TestServer.waitFor(() -> manager.getFinishedPdfs().size() == 1);
        DownloadPDFInfo pdf = manager.getFinishedPdfs().get(0);
        // The urlid comes from kejianId in the live parameters.
        assertEquals("K101", pdf.getUrlid());
        // The room's model string has its category part swapped for the courseware category:
        // MODEL's third field becomes 课件资料 while exam, course, title and K101 stay.
        assertEquals("初级会计职称;实务;课件资料;实务-第一章 总论;K101", pdf.getModelState());
        assertEquals(new File(StubServer.HOME, "files/cache_handout.pdf").length(), new File(pdf.getFileSavePath()).length());
    }

    @Test
    public void genseeReplayIsCachedOverTheGenseeDownloader() throws Exception {
        // The Gensee room receives a domain set to the local server plus replay and service
        // fields, so the replay is fetched from that server.
        com.wellera.zhanshi.activity.LiveChatRoomActivity room = Robolectric.buildActivity(
                com.wellera.zhanshi.activity.LiveChatRoomActivity.class,
                room(com.wellera.zhanshi.activity.LiveChatRoomActivity.class, "{\"domain\":\"" + server.baseUrl()
                        + "\",\"number\":\"88010001\",\"replaynumber\":\"88010001\",\"serviceType\":\"training\"}"))
                .setup().get();
        // This opens the choice dialog that Caches.tap answers with the video option.
        room.downloadVideo(true, true);
        Caches.tap("视频");

        ZhanShiDownloadManager manager = ZhanShiDownloadManager.getInstance();
        TestServer.waitFor(() -> manager.getFinishedInfos().size() == 1);
        ZhanShiDownloadInfo info = manager.getFinishedInfos().get(0);
        // The stored vodid is the domain followed by /vod/ and the replay number, here baseUrl +
        // "/vod/88010001".
        assertEquals(server.baseUrl() + "/vod/88010001", info.getVodid());
        assertEquals(MODEL, info.getModelState());
        assertEquals(VIDEO_SIZE, new File(info.getFileSavePath()).length());

        room.downloadVideo(true, true); // a second choice dialog, its video option off
        List<Dialog> choices = new ArrayList<>();
        // Shown dialogs are collected again on every poll, which is why the list is cleared first;
        // without the clear, repeated polls would count the same dialog more than once.
        TestServer.waitFor(() -> {
            choices.clear();
            ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.download_choice_video) != null).forEach(choices::add);
            return choices.size() == 2;
        });
        // The newer dialog, the second one found, must have its video option disabled because that
        // replay is already cached.
        assertFalse(choices.get(1).findViewById(R.id.download_choice_video).isEnabled());
    }

    @Test
    public void baijiayunPlaybackIsCachedOnMobileDataOnceConfirmed() throws Exception {
        BJYReplayChatRoomActivity room = Robolectric.buildActivity(BJYReplayChatRoomActivity.class,
                room(BJYReplayChatRoomActivity.class, "{\"room_id\":\"3101\",\"token\":\"bjyroomtoken3101\"}")).setup().get();
        // The Baijiayun room asks for confirmation on mobile data, so this test taps two options:
        // the video choice, then the confirm button.
        room.onDownload(false);
        Caches.tap("视频");
        Caches.tap("确定"); // 当前处于移动数据网络，确定继续？

        BaijiayunDownloadManager manager = BaijiayunDownloadManager.getInstance(context);
        // findTask returns null until the task exists, so the null check must come before reading
        // its status; room id 3101 comes from the room_id parameter.
        TestServer.waitFor(() -> manager.findTask(3101, 0) != null
                && manager.findTask(3101, 0).getTaskStatus() == TaskStatus.Finish);
        DownloadTask task = manager.findTask(3101, 0);
        assertEquals(VIDEO_SIZE, new File(task.getVideoFilePath()).length());
        // The Baijiayun manager keeps its own info records, and the first one carries the room's
        // model string.
        assertEquals(MODEL, manager.getDownloadInfos().get(0).getModelState());
    }

    @Test
    public void noMoreThanAHundredVideosAreCached() throws Exception {
        // These fill the plain-video manager with exactly 100 records, which is the cap.
        for (int i = 0; i < 100; i++) {
            VideoDownloadManager.getInstance().addDownload(server.baseUrl() + "/files/cache_lesson.mp4", "视频" + i,
                    "V" + i, "101", false, "modelStateValue");
        }
        BJYReplayChatRoomActivity room = Robolectric.buildActivity(BJYReplayChatRoomActivity.class,
                room(BJYReplayChatRoomActivity.class, "{\"room_id\":\"3101\",\"token\":\"bjyroomtoken3101\"}")).setup().get();
        // The Baijiayun request is refused with the limit toast even though its own manager is
        // empty, so the cap counts videos held by the other manager too; the last assert confirms
        // nothing was added.
        room.onDownload(true);
        Caches.tap("视频");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您最多只能缓存100个视频"));
        assertTrue(BaijiayunDownloadManager.getInstance(context).getDownloadInfos().isEmpty());
    }
}
