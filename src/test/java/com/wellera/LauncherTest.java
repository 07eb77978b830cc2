package com.wellera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.wellera.activities.BaseActivity;
import com.wellera.loginandregister.AdvertisementOneActivity;
import com.wellera.loginandregister.SplashActivity;
import com.wellera.support.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.x;

/** The Application and the launcher start; a first open with no login heads for the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /** The Application sets up prefs, the request queue and the image loader; initSdks sets up the SDKs. */
    @Test
    public void applicationAndSdksStart() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertEquals("ytk", App.channel);
        assertNotNull(App.requestQueue);
        assertNotNull(App.imageLoader);
        App.getInstance().initSdks();
        assertNotNull(x.app()); // xUtils, which the download records need
        assertNotNull(BaseActivity.wxApi);
    }

    @Test
    public void firstOpenGoesToLogin() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestServer.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AdvertisementOneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("login", next.getStringExtra("act"));
    }
}
