/*
 * Drives a live-lesson link through the real activity chain under Robolectric, against the local
 * test server. The chain runs from the link's screen to the ad screen, then either straight to the
 * main screen when logged in, or through the login screens first. Each step builds the next
 * activity from the Intent the previous one started, as returned by TestServer.started, so the
 * order of screens is what is checked. AppSettings.hasJumpParam shows whether the link is still
 * pending: it must survive start-up and be cleared once MainActivity opens LiveChatRoomActivity.
 */
package com.wellera;

import static com.wellera.support.TestServer.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;

import com.wellera.activities.LiveChatRoomActivity;
import com.wellera.activities.MainActivity;
import com.wellera.loginandregister.AdvertisementOneActivity;
import com.wellera.loginandregister.ChooseLoginModeActivity;
import com.wellera.loginandregister.ShortMessageLoginActivity;
import com.wellera.loginandregister.SplashActivity;
import com.wellera.loginandregister.VerificationCodeLoginActivity;
import com.wellera.settings.AppSettings;
import com.wellera.support.Login;
import com.wellera.support.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** A link to a live lesson is kept through start-up and opened once the main screen is up. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server with fresh data; tearDown stops it so no later test
        // reaches this one's server.
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void linkedLiveOpensAfterLogin() throws Exception {
        // Stores a session for uid 1001 before the link arrives, so start-up does not stop at the
        // login screens.
        Login.as(server, context, "1001");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("wellera://open?courseId=101&categoryId=11&channelNumber=L101"))
                .addCategory(Intent.CATEGORY_BROWSABLE); // as a browser hands a link on
        // Resolving through the package manager exercises the manifest's intent filter for the
        // wellera scheme, instead of naming the receiving activity in the test.
        ResolveInfo target = context.getPackageManager().resolveActivity(link, 0); // the screen Android picks for it
        // setup runs the activity through create to resume; started then returns the Intent it
        // launched, which the ad screen is built from.
        Intent ad = started(Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class), link).setup().get());
        assertTrue(AppSettings.getInstance().hasJumpParam(context));

        // Only create is run, so where the ad screen leads is decided in onCreate.
        Intent main = started(Robolectric.buildActivity(AdvertisementOneActivity.class, ad).create().get());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Intent room = started(Robolectric.buildActivity(MainActivity.class, main).setup().get());
        assertEquals(LiveChatRoomActivity.class.getName(), room.getComponent().getClassName());
        // The link is cleared once the room has been started, so a later main screen does not
        // reopen it.
        assertFalse(AppSettings.getInstance().hasJumpParam(context)); // opened once
    }

    @Test
    public void aLinkOnTheFirstOpenWaitsForTheLogin() throws Exception {
        // No Login.as in this test, so there is no session and the chain has to pass through the
        // login screens.
        StatusHolder.getInstance().setStatus(1);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("wellera://open?courseId=101&categoryId=11&channelNumber=L101"));
        // The link is given to SplashActivity directly, without the browsable category the first
        // test adds.
        Intent ad = started(Robolectric.buildActivity(SplashActivity.class, link).setup().get());
        Intent login = started(Robolectric.buildActivity(AdvertisementOneActivity.class, ad).create().get());
        ChooseLoginModeActivity choose = Robolectric.buildActivity(ChooseLoginModeActivity.class, login).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.okuse_tv).performClick(); // the agreement
        ShadowDialog.getLatestDialog().findViewById(R.id.id_tv_next).performClick(); // the privacy notice
        // Accepting both dialogs while logged out must start nothing, and the link must still be
        // pending afterwards.
        assertNull(shadowOf(choose).getNextStartedActivity()); // no live room before the login
        assertTrue(AppSettings.getInstance().hasJumpParam(context));

        // The login screens are built by the test itself; the link reaches the end of the chain
        // only through AppSettings, not through these Intents.
        ShortMessageLoginActivity sms = Robolectric.buildActivity(ShortMessageLoginActivity.class).setup().get();
        ((CheckBox) sms.findViewById(R.id.login_xieyi_check)).setChecked(true);
        ((EditText) sms.findViewById(R.id.enterNum_et)).setText("13800000001");
        // Requests an SMS code for the number; the test server records it in smsCodes under that
        // number, which is read back below.
        sms.findViewById(R.id.getshortokenter_btn).performClick();
        // started(sms) is the Intent the code request opened, so the code screen gets the phone
        // number the way the app passes it.
        VerificationCodeLoginActivity code = Robolectric.buildActivity(VerificationCodeLoginActivity.class, started(sms)).setup().get();
        ((EditText) code.findViewById(R.id.entercode_et)).setText(server.smsCodes.get("13800000001"));
        code.findViewById(R.id.login_btn).performClick();
        // After the login, the pending link sends the app to the main screen, which then opens the
        // room just as in the logged-in case.
        Intent main = started(code);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Intent room = started(Robolectric.buildActivity(MainActivity.class, main).setup().get());
        assertEquals(LiveChatRoomActivity.class.getName(), room.getComponent().getClassName());
    }
}
