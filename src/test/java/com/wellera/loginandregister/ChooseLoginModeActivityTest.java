/*
 * Covers the login choice screen: the first-open agreement and privacy dialogs, one-key login with
 * a simulated carrier token, its fallback to the SMS screen, and guest login followed by the
 * try-login prompt. setUp resets the static values the tests assert on (the status holder, the
 * simulated token, BaseActivity.wxApi and App.hasUpdate), so results never depend on test order.
 * open() either writes the two prefs that mark the agreement accepted or leaves them unset so the
 * agreement dialog appears. Assertions read prefs through PrefsHelper, the activity started next,
 * and the stub server's users and sessions.
 */
package com.wellera.loginandregister;

import static com.wellera.support.TestServer.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.wellera.App;
import com.wellera.R;
import com.wellera.StatusHolder;
import com.wellera.activities.BaseActivity;
import com.wellera.activities.SelectExaminActivity;
import com.wellera.support.TestServer;
import com.wellera.utils.PrefsHelper;
import com.wellera.utils.TryLoginDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The login choice screen: first-open agreement, one-key login, its fallback to SMS, guest login. */
@RunWith(RobolectricTestRunner.class)
public class ChooseLoginModeActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Reads and seeds the same prefs the screen uses, so the tests can check flags such as
     * isFirstOpen and login_state.
     */
    private final PrefsHelper prefs = new PrefsHelper(context, null, 0);
    /**
     * A new server for each test, stopped in tearDown.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        StatusHolder.getInstance().setStatus(1);
        // With no simulated token there is no carrier number, which is the without-SIM case; the
        // reset keeps one test's token from carrying over.
        PhoneNumberAuthHelper.setSimulatedToken(null);
        // Cleared so that the tests can see whether accepting the agreement is what creates it.
        BaseActivity.wxApi = null;
        // Cleared so that the guest test can see login turn it true.
        App.hasUpdate = false;
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared again so a token set here does not reach tests in other classes.
        PhoneNumberAuthHelper.setSimulatedToken(null);
    }

    /** The screen as AdvertisementOne opens it, after or before the agreement was accepted. */
    private ChooseLoginModeActivity open(boolean agreed) {
        if (agreed) {
            // commit() writes synchronously, so the flags are in place before onCreate reads them.
            prefs.edit().putBoolean("isFirstOpen", false).putBoolean("isShowAgree", true).commit();
        }
        // No Intent is passed; Robolectric starts the screen with its default one.
        return Robolectric.buildActivity(ChooseLoginModeActivity.class).setup().get();
    }

    @Test
    public void firstOpenAgreementStartsTheSdks() throws Exception {
        open(false);
        // The dialog shown during setup is the agreement.
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) agreement.findViewById(R.id.content_tv)).getText().toString().contains("《用户协议》"));
        // Accepting writes isFirstOpen as false and creates wxApi, as the next two lines check.
        agreement.findViewById(R.id.okuse_tv).performClick();
        assertFalse(prefs.getBoolean("isFirstOpen", true));
        assertNotNull(BaseActivity.wxApi);
        // Accepting opens a second, different dialog for the privacy step.
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertNotSame(agreement, privacy);
        // Its next button closes it and records isShowAgree as true.
        privacy.findViewById(R.id.id_tv_next).performClick();
        assertFalse(privacy.isShowing());
        assertTrue(prefs.getBoolean("isShowAgree", false));
    }

    @Test
    public void disagreeingAsksAgainOnLogin() {
        ChooseLoginModeActivity activity = open(false);
        Dialog agreement = ShadowDialog.getLatestDialog();
        // Declining closes the dialog without writing isFirstOpen or creating wxApi.
        agreement.findViewById(R.id.notuse_tv).performClick();
        assertFalse(agreement.isShowing());
        assertTrue(prefs.getBoolean("isFirstOpen", true));
        assertNull(BaseActivity.wxApi);
        // With the agreement still pending, the login button brings the agreement dialog back
        // instead of logging in.
        activity.findViewById(R.id.btn_layout).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.okuse_tv));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void oneKeyLoginRegistersTheCarriersNumber() throws Exception {
        // A non-null simulated token makes one-key login succeed without a SIM.
        PhoneNumberAuthHelper.setSimulatedToken("cu-52be0d8417");
        ChooseLoginModeActivity activity = open(true);
        activity.findViewById(R.id.btn_layout).performClick();
        // A new account goes on to exam selection.
        assertEquals(SelectExaminActivity.class.getName(), started(activity).getComponent().getClassName());
        // The stub server records the one-key login under number 13900000002; finding that user
        // shows the registration happened.
        JsonObject user = server.find("users", "username", "13900000002");
        // The new user carries this device's id, and the app's stored account is that same user.
        assertEquals(App.getDeviceId(context), user.get("uuid").getAsString());
        assertEquals(user.get("uid").getAsString(), App.getAccount(context).getUid());
        // isNewRegister is saved as "1" and login_state as true.
        assertEquals("1", prefs.getString("isNewRegister", null));
        assertTrue(prefs.getBoolean("login_state", false));
    }

    @Test
    public void withoutSimOneKeyFallsBackToSmsLogin() throws Exception {
        ChooseLoginModeActivity activity = open(true);
        activity.findViewById(R.id.btn_layout).performClick();
        // Without a token the button opens the SMS screen instead.
        assertEquals(ShortMessageLoginActivity.class.getName(), started(activity).getComponent().getClassName());
        // No session means the fallback never logged anyone in.
        assertTrue(server.sessions.isEmpty());
    }

    @Test
    public void guestLoginThenTheGuestIsAskedToLogIn() throws Exception {
        ChooseLoginModeActivity activity = open(true);
        // Guest login needs no phone number; it too leads to exam selection.
        activity.findViewById(R.id.have_try).performClick();
        assertEquals(SelectExaminActivity.class.getName(), started(activity).getComponent().getClassName());
        assertTrue(App.hasUpdate);
        JsonObject guest = server.find("users", "uid", App.getAccount(context).getUid());
        // The guest user is keyed by this device's id under guestUuid.
        assertEquals(App.getDeviceId(context), guest.get("guestUuid").getAsString());

        // The try-login prompt is shown directly, as the app shows it to guests.
        TryLoginDialog.showTryLoginDialog(activity);
        // Its button opens this login screen with isTryUser set and clears both login_state and
        // isTryLogin.
        ShadowDialog.getLatestDialog().findViewById(R.id.evaluate_evaluate).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseLoginModeActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isTryUser", false));
        assertFalse(prefs.getBoolean("login_state", true));
        assertFalse(prefs.getBoolean("isTryLogin", true));
    }
}
