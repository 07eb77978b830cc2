/*
 * Checks the set-new-password screen. open() starts it with a request id under infoid and the
 * phone number under "usernmae", types the password and presses finish at once, so callers see the
 * result of the submission. Success is read from the confirm dialog, the stored hash and the
 * PassWordLoginActivity Intent; refusal is read from the inline message, a network-error toast and
 * the unchanged stored password.
 */
package com.wellera.loginandregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.StatusHolder;
import com.wellera.model.Md5Utils;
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

/** Setting a new password after the find-password steps (nothing in the app starts this screen: the host does). */
@RunWith(RobolectricTestRunner.class)
public class SetNewPwdActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A new server for each test, stopped in tearDown.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        StatusHolder.getInstance().setStatus(1);
        // The user starts marked logged in, so the test can see a successful change clear
        // login_state.
        new PrefsHelper(context, null, 0).edit().putBoolean("login_state", true).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SetNewPwdActivity open(String infoid, String pwd) {
        // The phone number goes under the extra key "usernmae" as the screen reads it.
        SetNewPwdActivity screen = Robolectric.buildActivity(SetNewPwdActivity.class, new Intent(context, SetNewPwdActivity.class)
                .putExtra("infoid", infoid).putExtra("usernmae", "13800000001")).setup().get();
        ((EditText) screen.findViewById(R.id.enterpwd_et)).setText(pwd);
        // The finish button submits the typed password.
        screen.findViewById(R.id.finsh_on_btn).performClick();
        return screen;
    }

    @Test
    public void newPasswordIsStoredAndPasswordLoginOpens() throws Exception {
        SetNewPwdActivity screen = open("fp-20240301-1001", "kaoyou2024");
        // The confirm dialog appears only after the server reply, hence the poll.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_message);
        assertEquals("密码修改成功，请重新登录~", message.getText().toString());
        // The server keeps the new password as Md5Utils.md5 of its text under pwdMd5.
        assertEquals(Md5Utils.md5("kaoyou2024"), server.find("users", "uid", "1001").get("pwdMd5").getAsString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_positive).performClick();
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(PassWordLoginActivity.class.getName(), login.getComponent().getClassName());
        // The request id is passed on to the password login screen.
        assertEquals("fp-20240301-1001", login.getStringExtra("infoid"));
        // The default true makes this pass only if false was actually written.
        assertFalse(new PrefsHelper(context, null, 0).getBoolean("login_state", true));
    }

    @Test
    public void shortPasswordAndUnknownRequestAreRefused() throws Exception {
        // Five characters are refused on the screen itself, so the message is checked without
        // waiting.
        SetNewPwdActivity screen = open("fp-20240301-1001", "12345");
        assertEquals("密码格式有误，请重新输入~", ((TextView) screen.findViewById(R.id.pwdmessage_tv)).getText().toString());
        // A request id the server does not know brings a network-error toast rather than a success
        // dialog.
        open("fp-unknown", "kaoyou2024");
        TestServer.waitFor(() -> context.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        // Neither attempt changed the stored password of user 1001.
        assertEquals("123456", server.find("users", "uid", "1001").get("pwd").getAsString());
    }
}
