/*
 * PushNextActivity hands a push message on: it starts SplashActivity with the push's extras under
 * the same keys and then finishes. openedBy follows a push through the whole start-up of a
 * logged-in user: push, splash, ad screen, then main screen. Each step is built from the Intent
 * the screen before it started, and the helper returns what the main screen starts for the
 * payload. Only the second test starts a server, which is why tearDown checks for null.
 */
package com.wellera.activities;

import static com.wellera.support.TestServer.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.wellera.App;
import com.wellera.R;
import com.wellera.StatusHolder;
import com.wellera.loginandregister.AdvertisementOneActivity;
import com.wellera.loginandregister.SplashActivity;
import com.wellera.support.Login;
import com.wellera.support.TestServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushNextActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** A push's extras are handed on to the splash screen under the same keys. */
    @Test
    public void forwardsThePushToSplash() {
        // Status 1 is set on the StatusHolder singleton before the push screen starts.
        StatusHolder.getInstance().setStatus(1);
        Intent push = new Intent(RuntimeEnvironment.getApplication(), PushNextActivity.class)
                .putExtra("CLIENT_ID", "c1").putExtra("MSG_ID", "m1").putExtra("transmissionContent", "{\"pageId\":\"2\"}");
        PushNextActivity activity = Robolectric.buildActivity(PushNextActivity.class, push).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c1", next.getStringExtra("CLIENT_ID"));
        assertEquals("m1", next.getStringExtra("MSG_ID"));
        assertEquals("{\"pageId\":\"2\"}", next.getStringExtra("transmissionContent"));
        // The push screen finishes right after forwarding, so it stays on no back stack.
        assertTrue(activity.isFinishing());
    }

    /** What the main screen opens once a logged-in user's push has gone through start-up. */
    private Intent openedBy(String payload) throws Exception {
        Intent push = new Intent(context, PushNextActivity.class).putExtra("transmissionContent", payload);
        // No CLIENT_ID or MSG_ID is given here; only the payload travels to the splash screen.
        Intent splash = shadowOf(Robolectric.buildActivity(PushNextActivity.class, push).setup().get()).getNextStartedActivity();
        // The ad screen is only created, not set up, before its skip view is clicked.
        AdvertisementOneActivity ad = Robolectric.buildActivity(AdvertisementOneActivity.class,
                started(Robolectric.buildActivity(SplashActivity.class, splash).setup().get())).create().get();
        ad.findViewById(R.id.id_jump).performClick(); // skips the open-screen ad where one shows
        return started(Robolectric.buildActivity(MainActivity.class, started(ad)).setup().get());
    }

    @Test
    public void aPushOpensItsTargetOnceTheMainScreenIsUp() throws Exception {
        server = TestServer.start();
        Login.as(server, context, "1001");
        Intent room = openedBy("{\"type\":\"5\",\"channelNumber\":\"L102\",\"courseId\":\"101\",\"categoryId\":\"11\"}");
        // A type "5" payload with channel L102 opens the live room class from the zhanshi package.
        assertEquals(com.wellera.zhanshi.activity.LiveChatRoomActivity.class.getName(), room.getComponent().getClassName()); // L102 is a Gensee live
        Intent page = openedBy("{\"isUrl\":\"1\",\"jumpUrl\":\"" + App.baseUrl + "/files/notice.html\"}");
        assertEquals(FindDetailActivity.class.getName(), page.getComponent().getClassName());
        // An isUrl payload opens FindDetailActivity with the jump URL under "link" in its
        // "otherData" bundle.
        assertEquals(App.baseUrl + "/files/notice.html", page.getBundleExtra("otherData").getString("link"));
    }
}
