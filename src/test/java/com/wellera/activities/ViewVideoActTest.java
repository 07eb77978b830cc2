/*
 * Drives the lesson player activity under Robolectric against a local stub server, with the real
 * player view doing the playback. setUp starts the server, logs in user 1001, puts the device on
 * Wi-Fi, sets the app's current course and resets the static list indices. Each test then opens
 * the activity with the extras the course hub sends. The helpers wait on the player's title and
 * playing flag, read list rows with their playing marker, and flush the main looper before reading
 * the next started activity. tearDown cancels pending requests and destroys the activity before
 * stopping the server.
 */
package com.wellera.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.HomeSelectCourse;
import com.wellera.exoplayer.ExoVideoView;
import com.wellera.loginandregister.ChooseLoginModeActivity;
import com.wellera.offline.VideoDownloadManager;
import com.wellera.support.Login;
import com.wellera.support.Playback;
import com.wellera.support.TestServer;
import com.wellera.utils.PrefsHelper;
import com.wellera.view.FullRatingBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubserver.StubServer;

/** A lesson in ViewVideoAct on the real ExoPlayer: list, play, handout, history, teacher, cache sheet, evaluation, errors. */
@RunWith(RobolectricTestRunner.class)
public class ViewVideoActTest {

    /**
     * The application context, used here to build intents and to read preferences, colours and the
     * external files directory.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Stays null until open runs, which is why tearDown checks it; open replaces it, so after a
     * second open only the newest activity is torn down there.
     */
    private ActivityController<ViewVideoAct> controller;
    private ViewVideoAct lesson;
    /**
     * Looked up once in open; the helpers below read its title and position and click its download
     * button.
     */
    private ExoVideoView player;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // Several tests below depend on this user's stub-server data: course 101 plays, while
        // course 102 asks to buy.
        Login.as(server, context, "1001");
        Playback.onWifi(context);
        HomeSelectCourse.CourseListBean course = new HomeSelectCourse.CourseListBean();
        course.setId("101");
        course.setTitle("初级会计实务");
        App.getInstance().currentCourse = course; // as the main screen leaves it
        // These indices are static, so they outlive the activity; resetting them here keeps a
        // previous test's selection from starting this one elsewhere in the list.
        ViewVideoAct.groupIndex = ViewVideoAct.subIndex = ViewVideoAct.itemIndex = 0;
    }

    @After
    public void tearDown() {
        App.requestQueue.cancelAll(request -> true); // nothing of this test lands in the next one
        if (controller != null) {
            controller.pause().stop().destroy(); // stops the player and the report timers
        }
        // Stopped last, after the queue is emptied and the activity destroyed, so no request is
        // still aimed at it.
        server.stop();
    }

    /** Opens the lesson as the video course hub does for a module. */
    private void open(String courseId, String module, boolean isUnit) {
        // module picks the kind of lesson list ("3" in most tests, "16" for the teachers' review),
        // and isUnit is true only in the teacher-page test.
        Intent intent = new Intent(context, ViewVideoAct.class).putExtra("title", "基础精讲").putExtra("typeTitle", "基础精讲")
                .putExtra("module", module).putExtra("courseId", courseId).putExtra("isUnit", isUnit)
                .putExtra("modelTitle", "初级会计职称;实务;视频课程;实务-基础精讲");
        // setup() runs create, start and resume, so the activity begins loading its list and
        // playback before open returns.
        controller = Robolectric.buildActivity(ViewVideoAct.class, intent).setup();
        lesson = controller.get();
        player = lesson.findViewById(R.id.exo_video_player);
    }

    private void playing(String title) throws InterruptedException {
        // Both parts must hold, so the wait passes only once that video is actually playing, not
        // as soon as its title is set.
        Playback.waitFor(() -> title.equals(player.getTitle()) && lesson.isPlaying);
    }

    /** The title row i of the video list and whether it is marked as the one playing. */
    private String row(int i) {
        ListView list = lesson.findViewById(R.id.video_list_lv);
        // The row is built fresh from the adapter instead of being read from the list's children,
        // so any index can be read whether or not it is laid out on screen.
        TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.video_list_title_tv);
        // For example, row(1) returns "1.1 会计概念与目标 *" while that video plays, because its title
        // colour equals theme_bar_title; headers and the other videos come back as the bare title.
        return title.getText() + (title.getCurrentTextColor() == context.getColor(R.color.theme_bar_title) ? " *" : "");
    }

    private Intent next() {
        // Click handlers may post their startActivity call; idling first lets it run, otherwise
        // getNextStartedActivity can return null.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(lesson).getNextStartedActivity();
    }

    @Test
    public void firstLessonPlaysWithItsListHandoutAndHistory() throws Exception {
        open("101", "3", false);
        playing("1.1 会计概念与目标");
        assertEquals("9001", lesson.videoId);
        assertEquals(server.baseUrl() + "/files/lesson.mp4", Playback.source(player));
        assertEquals(View.GONE, player.findViewById(R.id.exo_share).getVisibility()); // a lesson has nothing to share

        assertEquals(5, ((ListView) lesson.findViewById(R.id.video_list_lv)).getAdapter().getCount()); // two chapters, three videos
        // The five rows interleave headers and videos: 0 is the first chapter, 1 is video 1.1, 2
        // is 1.2, 3 is the second chapter and 4 is its video 2.1.
        assertEquals("1.1 会计概念与目标 *", row(1));
        assertEquals("第二章 会计要素", row(3));

        // the handout PDF is fetched from the server and shown
        View pdf = lesson.findViewById(R.id.id_pdf);
        // The handout view turns visible only after the PDF download completes, so the file check
        // below waits for it.
        TestServer.waitFor(() -> pdf.getVisibility() == View.VISIBLE);
        // The file name is the video id followed directly by the title, for example "9001" plus
        // "1.1 会计概念与目标" plus ".pdf".
        assertTrue(new File(context.getExternalFilesDir(""), "bangkaowang/pdf/90011.1 会计概念与目标.pdf").isFile());

        // Playing a lesson records it in the video_history preference as JSON that contains its
        // videoId.
        assertTrue(new PrefsHelper(context, null, 0).getString("video_history", "").contains("\"videoId\":\"9001\""));
    }

    @Test
    public void aTappedLessonResumesWhereItStoppedAndTheNextOneFollows() throws Exception {
        // A position saved for user 1001 on video 9002, the second video; lastposition is in
        // seconds.
        JsonObject saved = new JsonObject();
        saved.addProperty("uid", "1001");
        saved.addProperty("code", "9002");
        saved.addProperty("type", "3");
        saved.addProperty("lastposition", "15");
        JsonArray positions = new JsonArray(); // what /live/savelastplayposition keeps
        positions.add(saved);
        server.data.add("livePositions", positions);
        open("101", "3", false);
        playing("1.1 会计概念与目标");
        ListView list = lesson.findViewById(R.id.video_list_lv);
        // Position and id 2 select row 2, video 1.2; the null view is enough for the list's item
        // listener here.
        list.performItemClick(null, 2, 2); // 1.2 会计基本假设
        playing("1.2 会计基本假设");
        // The saved 15 s is 15_000 ms in player time; the check is at least, because playback may
        // already have moved past the resume point.
        assertTrue(player.getCurrentPosition() >= 15_000);
        assertEquals("1.2 会计基本假设 *", row(2));
        // it ends 5 s later; 3 s after that the first video of the next chapter starts
        playing("2.1 资产");
        assertEquals("9003", lesson.videoId);
        assertEquals("2.1 资产 *", row(4));
    }

    @Test
    public void theTeachersReviewModulePlaysItsLesson() throws Exception {
        open("101", "16", false); // 名师串讲
        // Module 16 loads a different list, whose first video starts on its own just as 1.1 does
        // for module 3.
        playing("总论串讲");
        assertEquals("总论串讲 *", row(1));
    }

    @Test
    public void cacheSheetQueuesTheLessonVideo() throws Exception {
        open("101", "3", false);
        playing("1.1 会计概念与目标");
        // The player's download button opens the cache sheet as a dialog.
        player.findViewById(R.id.exo_download).performClick();
        // The sheet is the first child of the dialog's content view; its child 0 shows the lesson
        // title and child 1 is the cache action.
        ViewGroup sheet = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("1.1 会计概念与目标", ((TextView) sheet.getChildAt(0)).getText().toString());
        assertEquals("缓存视频", ((TextView) sheet.getChildAt(1)).getText().toString());
        sheet.getChildAt(1).performClick();
        // The test expects the shared download manager to report video 9001 right after the tap.
        assertTrue(VideoDownloadManager.getInstance().isDownloaded("9001"));
    }

    @Test
    public void anEvaluationSentAfterPlayingIsNotAskedForAgain() throws Exception {
        open("101", "3", false);
        playing("1.1 会计概念与目标");
        // Leaving a lesson that has played shows the evaluation dialog instead of finishing at
        // once.
        lesson.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.evaluate_evaluate).performClick();
        // The evaluate button both starts the evaluation screen for this lesson and finishes the
        // lesson.
        Intent evaluate = next();
        assertEquals(LiveEvaluationActivity.class.getName(), evaluate.getComponent().getClassName());
        assertTrue(lesson.isFinishing());
        // The lesson is destroyed before the evaluation screen opens, so its player and timers are
        // stopped while the evaluation is sent.
        controller.pause().stop().destroy();
        LiveEvaluationActivity evaluation = Robolectric.buildActivity(LiveEvaluationActivity.class, evaluate).setup().get();
        ((FullRatingBar) evaluation.findViewById(R.id.star1)).getChildAt(4).performClick();
        evaluation.findViewById(R.id.tv_send).performClick();
        TestServer.waitFor(evaluation::isFinishing);
        // The server recorded the evaluation against the lesson's video id, 9001.
        assertEquals("9001", server.data.getAsJsonArray("evaluations").get(0).getAsJsonObject().get("vid").getAsString());

        // the same lesson again: leaving it asks nothing
        open("101", "3", false);
        playing("1.1 会计概念与目标");
        lesson.onBackPressed();
        // Because the server now holds an evaluation for 9001, back finishes the lesson without a
        // dialog.
        assertTrue(lesson.isFinishing());
    }

    @Test
    public void teacherPageFillsAfterTheListRefreshThatFollowsABuyAndOpensTheTeacher() throws Exception {
        // The teacher page reads its score and its one comment from this record for video 9002.
        JsonObject evaluation = new JsonObject(); // as /video/evaluateAuditionClass keeps it
        evaluation.addProperty("uid", "1001");
        evaluation.addProperty("vid", "9002");
        evaluation.addProperty("evaluation", "8,8,6,8,8");
        evaluation.addProperty("advise", "讲得清楚");
        evaluation.addProperty("addtime", "2026-01-05 10:00:00");
        JsonArray evaluations = new JsonArray();
        evaluations.add(evaluation);
        server.data.add("evaluations", evaluations);
        open("101", "3", true);
        playing("1.1 会计概念与目标");
        // The static flag makes the next resume reload the lesson data, which is what fills the
        // teacher page.
        SelectServicesActivity.needRefresh = true; // left by the service purchase screen
        // pause then resume runs onResume again without recreating the activity.
        controller.pause().resume();
        TestServer.waitFor(() -> {
            ListView teachers = lesson.findViewById(R.id.id_child_list_view);
            // The teacher list can be absent until its page is inflated, hence the null check.
            return teachers != null && teachers.getChildCount() == 1;
        });
        View row = ((ListView) lesson.findViewById(R.id.id_child_list_view)).getChildAt(0);
        assertEquals("王老师", ((TextView) row.findViewById(R.id.teacher_name_tv)).getText().toString());
        assertEquals("4分", ((TextView) row.findViewById(R.id.teacher_score_tv)).getText().toString());

        ListView teachers = lesson.findViewById(R.id.id_child_list_view);
        teachers.performItemClick(row, 0, 0);
        Intent details = next();
        assertEquals(TeacherDetailsActivity.class.getName(), details.getComponent().getClassName());
        TeacherDetailsActivity teacher = Robolectric.buildActivity(TeacherDetailsActivity.class, details).setup().get();
        ListView comments = teacher.findViewById(R.id.comment_lv);
        // The comment list's adapter is set only when the reply arrives.
        TestServer.waitFor(() -> comments.getAdapter() != null);
        assertEquals("王老师", ((TextView) teacher.findViewById(R.id.teacher_name_tv)).getText().toString());
        assertEquals(1, comments.getAdapter().getCount());
        View comment = comments.getAdapter().getView(0, null, comments);
        assertEquals("讲得清楚", ((TextView) comment.findViewById(R.id.id_content)).getText().toString());
        assertEquals("考友000001", ((TextView) comment.findViewById(R.id.id_name)).getText().toString());
        assertTrue(((CheckBox) comment.findViewById(R.id.id_check_four)).isChecked());
        assertFalse(((CheckBox) comment.findViewById(R.id.id_check_five)).isChecked());
    }

    @Test
    public void notBoughtAsksToBuy() throws Exception {
        open("102", "3", false);
        // shownWith waits for a dialog carrying that message; its positive button leads to the VIP
        // courses screen.
        TestServer.shownWith(R.id.dialog_confirm_message, "您尚未购买，无法学习本视频内容").findViewById(R.id.dialog_confirm_positive).performClick();
        assertEquals(VIPCoursesActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void unsignedAgreementAsksToSign() throws Exception {
        JsonObject power = new JsonObject();
        power.addProperty("uid", "1001");
        power.addProperty("courseId", "101");
        power.addProperty("state", "1");
        // Appended to the existing coursePowers list: state "1" on course 101 for user 1001 makes
        // the lesson ask for the agreement first.
        server.data.getAsJsonArray("coursePowers").add(power);
        open("101", "3", false);
        TestServer.shownWith(R.id.dialog_confirm_message, "您还未签署相关协议").findViewById(R.id.dialog_confirm_positive).performClick();
        Intent sign = next();
        assertEquals(SignAnAgreementActivity.class.getName(), sign.getComponent().getClassName());
        // The course id is passed on so the agreement screen signs for this course.
        assertEquals("101", sign.getStringExtra("courseId"));
    }

    @Test
    public void aGuestIsAskedToLogIn() throws Exception {
        // A guestUuid on the user record makes the lesson treat the login as a guest's.
        server.find("users", "uid", "1001").addProperty("guestUuid", "device-1");
        open("101", "3", false);
        // The latest dialog can be null or another dialog at first, so the wait holds until one
        // with the login button is showing.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.popw_btn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.popw_btn).performClick();
        assertEquals(ChooseLoginModeActivity.class.getName(), next().getComponent().getClassName());
    }
}
