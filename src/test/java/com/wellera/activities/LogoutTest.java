/*
 * Robolectric tests for logging out from the settings screen, run against a stub server. setUp
 * logs in as 1001, keeps the returned Account so its session id can be checked, and builds
 * SetUpActivity. logout taps the logout row and then the button in the dialog that appears. A
 * successful logout removes the server session, stores login_state as false and opens the login
 * chooser. When the server no longer knows the session, a failure toast shows and the stored state
 * is kept.
 */
package com.wellera.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.wellera.R;
import com.wellera.bean.Account;
import com.wellera.loginandregister.ChooseLoginModeActivity;
import com.wellera.support.Login;
import com.wellera.support.TestServer;
import com.wellera.utils.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Logout from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private Account account;
    private SetUpActivity setUp;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        account = Login.as(server, context, "1001");
        setUp = Robolectric.buildActivity(SetUpActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void logout() {
        setUp.findViewById(R.id.loginout_rl).performClick();
        // The latest dialog is the confirmation opened by the row, and dial_phone_tv is its
        // confirming button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dial_phone_tv).performClick();
    }

    @Test
    public void logoutEndsTheSessionAndOpensLogin() throws Exception {
        logout();
        TestServer.waitFor(() -> shadowOf(setUp).peekNextStartedActivity() != null);
        Intent login = shadowOf(setUp).getNextStartedActivity();
        assertEquals(ChooseLoginModeActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isFromLogout", false));
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertFalse(server.sessions.containsKey(account.getSessionid()));
        // The default is true, so reading false proves that false was actually stored.
        assertFalse(new PrefsHelper(context, null, 0).getBoolean("login_state", true));
    }

    @Test
    public void logoutOfAnEndedSessionFails() throws Exception {
        // Emptying the server's sessions makes the logout request fail.
        server.sessions.clear();
        logout();
        TestServer.waitFor(() -> "退出失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(setUp).getNextStartedActivity());
        // The default is false here, so true shows that the stored login state was left as it was.
        assertTrue(new PrefsHelper(context, null, 0).getBoolean("login_state", false));
    }
}
