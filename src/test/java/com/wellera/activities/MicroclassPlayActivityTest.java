/*
 * Tests opening a micro class from the home tab and what its play screen does: it shows the
 * lesson, likes and unlikes it, and shares it to WeChat. setUp opens the second micro class from
 * the homepage against a fresh stub server and builds the play screen from the intent that click
 * starts. It then waits for the first page to show the seeded like count of 62. The `page` field
 * is set as a side effect of `text`, so every test uses the page that setUp's wait already looked
 * up. Each test checks the screen and the server's stored data.
 */
package com.wellera.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.wellera.R;
import com.wellera.fragments.HomepageFragment;
import com.wellera.support.Homepage;
import com.wellera.support.TestServer;
import com.wellera.support.Wechat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The micro class player from the home tab: detail and play, like and unlike, share to WeChat. */
@RunWith(RobolectricTestRunner.class)
public class MicroclassPlayActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A new stub server is started for each test, and tearDown stops it, so every test starts from
     * the seeded data.
     */
    private StubServer server;
    private MicroclassPlayActivity play;
    private View page;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        HomepageFragment home = Homepage.open(server, context);
        // The home fragment's micro class list. Child 1 is the second entry, which the intent
        // check below ties to the lesson ID M2.
        RecyclerView micro = home.getView().findViewById(R.id.hoempagemicroclassrlview);
        micro.getChildAt(1).performClick();
        Intent intent = shadowOf(home.getActivity()).getNextStartedActivity();
        assertEquals("M2", intent.getStringExtra("ID"));
        // The play activity is built straight from the captured intent, so it gets exactly the
        // extras the homepage sent.
        play = Robolectric.buildActivity(MicroclassPlayActivity.class, intent).setup().get();
        RecyclerView pages = play.findViewById(R.id.microclassplay_recyclerview);
        // The wait needs both a bound page and the server's like count. Checking only the child
        // count could pass before the detail request fills the page in.
        TestServer.waitFor(() -> pages.getChildCount() > 0 && text(R.id.exo_video_like_tv).equals("62"));
    }

    @After
    public void tearDown() {
        play.finish();
        server.stop();
    }

    /**
     * Looks up the first page again on each call and stores it in `page`. Tests that then use
     * `page.findViewById` depend on this call having run at least once.
     */
    private String text(int id) {
        page = ((RecyclerView) play.findViewById(R.id.microclassplay_recyclerview)).getChildAt(0);
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void tappedMicroClassPlaysAndLikesToggle() throws Exception {
        assertEquals("德育原则速记", text(R.id.exo_video_title_tv));
        PlayerView video = page.findViewById(R.id.exo_video_player_view);
        // The player must be loaded with the lesson's video from this server. Comparing against
        // baseUrl checks that the URL is built from the server address and is not a fixed host.
        assertEquals(server.baseUrl() + "/files/micro.mp4",
                video.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
        page.findViewById(R.id.exo_video_like_ll).performClick();
        // A like raises the count from 62 to 63. The server's microLikes array goes from empty to
        // one entry, so the count comes from a real request and not just a local update.
        TestServer.waitFor(() -> text(R.id.exo_video_like_tv).equals("63"));
        assertTrue(page.findViewById(R.id.exo_video_like_iv).isSelected());
        assertEquals(1, server.data.getAsJsonArray("microLikes").size());

        page.findViewById(R.id.exo_video_like_ll).performClick();
        // A second click on the same control unlikes the lesson. The count returns to 62 and the
        // stored like is removed.
        TestServer.waitFor(() -> text(R.id.exo_video_like_tv).equals("62"));
        assertFalse(page.findViewById(R.id.exo_video_like_iv).isSelected());
        assertEquals(0, server.data.getAsJsonArray("microLikes").size());
    }

    @Test
    public void likeAfterTheSessionEndedShowsTheServerMessage() throws Exception {
        // Dropping all server sessions makes the next request fail as logged out.
        server.sessions.clear();
        page.findViewById(R.id.exo_video_like_ll).performClick();
        TestServer.waitFor(() -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // The count stays at 62 because the failed like must not change the screen.
        assertEquals("62", text(R.id.exo_video_like_tv));
    }

    @Test
    public void shareSendsTheLessonPageToWechat() throws Exception {
        // Wechat.install prepares the fake WeChat that receives the share, so Wechat.share() below
        // can return the request it got.
        Wechat.install(server);
        page.findViewById(R.id.exo_video_share_iv).performClick();
        // The share panel appears as a popup window. The wait checks that it exists and is showing
        // before its content is read.
        TestServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        ViewGroup panel = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        panel.getChildAt(0).performClick(); // 微信好友
        SendMessageToWX.Req shared = Wechat.share();
        // Choosing WeChat friends must send to a chat session and not to moments. The shared page
        // is the share link for lesson M2, titled with the lesson name.
        assertEquals(SendMessageToWX.Req.WXSceneSession, shared.scene);
        assertEquals("德育原则速记", shared.message.title);
        assertEquals("http://e.example/app/share/M2", ((WXWebpageObject) shared.message.mediaObject).webpageUrl);
    }
}
