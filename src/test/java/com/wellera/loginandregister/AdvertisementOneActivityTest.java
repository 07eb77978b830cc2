/*
 * Exercises the open-screen ad activity with Intents from intent(), which always sets act to
 * "main" with a HomeSelectCourse for category 11 and course 101, and adds a one-item banner only
 * when an ad is wanted. The countdown is driven by advancing the main looper's clock with idleFor,
 * so no test waits in real time. open() takes the activity through full setup when there is an ad
 * and only through create when there is none. Each test checks which activity starts next, and the
 * skip test also checks the ad record the stub server stores.
 */
package com.wellera.loginandregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.MainActivity;
import com.wellera.bean.ADMData;
import com.wellera.bean.HomeSelectCourse;
import com.wellera.support.Login;
import com.wellera.support.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.StubServer;

/** The open-screen ad: countdown, skip with its ad record, and no ad at all. */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementOneActivityTest {

    /**
     * Robolectric's application, used for login and for the Intents built below.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // The server has to run before Login.as, which signs user 1001 in against it.
        Login.as(server, context, "1001");
        // The ad path is enabled before each test builds the screen.
        App.showAds = true;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private AdvertisementOneActivity open(boolean withAd) {
        // The ad case runs the full setup so the countdown and skip button are live.
        return withAd ? Robolectric.buildActivity(AdvertisementOneActivity.class, intent(true)).setup().get()
                // with no ad the screen finishes in onCreate, so Android never shows it
                : Robolectric.buildActivity(AdvertisementOneActivity.class, intent(false)).create().get();
    }

    private Intent intent(boolean withAd) {
        Intent intent = new Intent(context, AdvertisementOneActivity.class).putExtra("act", "main")
                .putExtra("homeSelectCourse", new Gson().fromJson("{\"categoryId\":11,\"courseList\":[{\"id\":\"101\"}]}",
                        HomeSelectCourse.class));
        if (withAd) {
            // A banner list with one entry is what makes an ad available for the screen.
            intent.putExtra("banner", new Gson().fromJson("{\"list\":[{\"id\":\"1\",\"img\":\"\",\"title\":\"开屏广告\"}]}",
                    ADMData.class));
        }
        return intent;
    }

    @Test
    public void countdownEndsInMain() {
        AdvertisementOneActivity ad = open(true);
        TextView jump = ad.findViewById(R.id.id_jump);
        // Right after setup the skip label shows a five-second count.
        assertEquals("跳过5s", jump.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second of looper time lowers the count by one.
        assertEquals("跳过4s", jump.getText().toString());
        // Five more seconds, six in all, take the count past its end, and by then MainActivity has
        // been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(ad).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The course selection passes through the ad screen to MainActivity.
        assertNotNull(next.getSerializableExtra("homeSelectCourse"));
    }

    @Test
    public void skipRecordsTheAdAndOpensMain() throws Exception {
        AdvertisementOneActivity ad = open(true);
        ad.findViewById(R.id.id_jump).performClick();
        // The skip click starts MainActivity at once; the ad record is posted to the server
        // separately.
        assertEquals(MainActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
        // The record arrives asynchronously, so the test polls for the adRecords array before
        // reading it.
        TestServer.waitFor(() -> server.data.has("adRecords"));
        assertEquals("3", server.data.getAsJsonArray("adRecords").get(0).getAsJsonObject().get("event").getAsString());
    }

    @Test
    public void skipWhenTheExamHasNoAdOpensMain() {
        // Unlike intent(false), this Intent has a banner extra, but its list is empty.
        Intent intent = intent(false).putExtra("banner", new Gson().fromJson("{\"list\":[]}", ADMData.class));
        // Only create runs, as with no ad at all.
        AdvertisementOneActivity ad = Robolectric.buildActivity(AdvertisementOneActivity.class, intent).create().get();
        ad.findViewById(R.id.id_jump).performClick(); // tapped before the screen goes
        assertEquals(MainActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAnAdItGoesOnAtOnce() {
        AdvertisementOneActivity ad = open(false);
        // The start recorded during create is already there, so no looper time is needed.
        assertEquals(MainActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
    }
}
