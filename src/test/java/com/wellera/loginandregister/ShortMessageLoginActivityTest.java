/*
 * Tests the SMS login screen and the two screens it leads to, code entry and password login,
 * against a fresh stub server. setUp writes isFirstOpen as false, builds the SMS screen and ticks
 * its agreement checkbox before any test types. requestCode types a number, asks for a code and
 * builds the code screen from the Intent the SMS screen started; enter types a code and presses
 * login. Codes come from the server's smsCodes map, so no test depends on a fixed code. Results
 * are read from started Intents, prefs, toasts, field messages and the server's users and
 * sessions.
 */
package com.wellera.loginandregister;

import static com.wellera.support.TestServer.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.wellera.App;
import com.wellera.R;
import com.wellera.StatusHolder;
import com.wellera.activities.MainActivity;
import com.wellera.activities.ModifyMyDataActivity;
import com.wellera.activities.SelectExaminActivity;
import com.wellera.bean.HomeSelectCourse;
import com.wellera.support.TestServer;
import com.wellera.utils.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The SMS screen: code request, code entry (VerificationCodeLoginActivity), password login (PassWordLoginActivity). */
@RunWith(RobolectricTestRunner.class)
public class ShortMessageLoginActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Reads the prefs the login screens write, such as account_user, account_pwd and login_state.
     */
    private final PrefsHelper prefs = new PrefsHelper(context, null, 0);
    private StubServer server;
    /**
     * The SMS screen shared by the helpers below; setUp builds a new one for each test.
     */
    private ShortMessageLoginActivity sms;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        StatusHolder.getInstance().setStatus(1);
        // Written before the screen is built, so onCreate reads it.
        prefs.edit().putBoolean("isFirstOpen", false).commit();
        // The checkbox is ticked right after setup, before any test presses a button.
        sms = Robolectric.buildActivity(ShortMessageLoginActivity.class).setup().get();
        ((CheckBox) sms.findViewById(R.id.login_xieyi_check)).setChecked(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void typePhone(String phone) {
        ((EditText) sms.findViewById(R.id.enterNum_et)).setText(phone);
    }

    private VerificationCodeLoginActivity requestCode(String phone) throws Exception {
        typePhone(phone);
        sms.findViewById(R.id.getshortokenter_btn).performClick();
        // started(sms) supplies the Intent the button caused, which must carry the typed number
        // under "telphone".
        Intent codeScreen = started(sms);
        assertEquals(phone, codeScreen.getStringExtra("telphone"));
        // Building from that Intent gives the code screen the number the code was sent to.
        return Robolectric.buildActivity(VerificationCodeLoginActivity.class, codeScreen).setup().get();
    }

    private static void enter(VerificationCodeLoginActivity screen, String code) {
        ((EditText) screen.findViewById(R.id.entercode_et)).setText(code);
        // Login checks the typed code; an empty one is caught on the screen, others go to the
        // server.
        screen.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void smsCodeLogsInAndRegistersANewNumber() throws Exception {
        VerificationCodeLoginActivity screen = requestCode("13700000003");
        // The code is taken from the server, so the login uses the one actually issued for the
        // number.
        enter(screen, server.smsCodes.get("13700000003"));
        assertEquals(SelectExaminActivity.class.getName(), started(screen).getComponent().getClassName());
        // The account the app now holds is a server user with this number, which is new to the
        // server.
        assertEquals("13700000003", server.find("users", "uid", App.getAccount(context).getUid()).get("username").getAsString());
        assertEquals("13700000003", prefs.getString("account_user", null));
        assertTrue(prefs.getBoolean("login_state", false));
    }

    @Test
    public void smsCodeLoginKeepsTheProfileOfAStoredUser() throws Exception {
        // 13800000001 is already a server user, so the login must keep that user's stored profile.
        VerificationCodeLoginActivity screen = requestCode("13800000001");
        enter(screen, server.smsCodes.get("13800000001"));
        started(screen);
        // The profile screen shows the stored nickname and sex, not blank defaults.
        ModifyMyDataActivity profile = Robolectric.buildActivity(ModifyMyDataActivity.class).setup().get();
        assertEquals("考友000001", ((TextView) profile.findViewById(R.id.nickname_tv)).getText().toString());
        assertEquals("男", ((TextView) profile.findViewById(R.id.sex_tv)).getText().toString());
        assertEquals("1", App.getAccount(context).getLevel()); // the my tab's member label
    }

    @Test
    public void wrongOrMissingCodeIsRefused() throws Exception {
        VerificationCodeLoginActivity screen = requestCode("13800000001");
        String code = server.smsCodes.get("13800000001");
        enter(screen, "");
        assertEquals("请输入验证码", ((TextView) screen.findViewById(R.id.codemessage_tv)).getText().toString());
        // A wrong code that always differs from the issued one: 111111 if the issued code is
        // 000000, otherwise 000000.
        enter(screen, code.equals("000000") ? "111111" : "000000");
        TestServer.waitFor(() -> "验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());
        // A wrong entry leaves the issued code unchanged.
        assertEquals(code, server.smsCodes.get("13800000001"));
    }

    @Test
    public void numberClearedBeforeTheCodeIsSentIsAskedAgain() throws Exception {
        typePhone("13800000001");
        sms.findViewById(R.id.getshortokenter_btn).performClick();
        // The number is cleared after the click but before the code request completes, so the
        // screen asks for it again.
        typePhone("");
        TestServer.waitFor(() -> "请重新输入手机号".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(sms).getNextStartedActivity());
    }

    @Test
    public void tryLoginOfferedByTheAdListLogsInAGuest() throws Exception {
        View tryView = sms.findViewById(R.id.try_tv);
        // The try link is visible only after the screen's asynchronous load, so the test waits for
        // it.
        TestServer.waitFor(() -> tryView.getVisibility() == View.VISIBLE);
        tryView.performClick();
        assertEquals(SelectExaminActivity.class.getName(), started(sms).getComponent().getClassName());
        // The guest login is marked by isTryLogin.
        assertTrue(prefs.getBoolean("isTryLogin", false));
        assertEquals(App.getDeviceId(context),
                server.find("users", "uid", App.getAccount(context).getUid()).get("guestUuid").getAsString());
    }

    @Test
    public void passwordLoginOpensMainAndStoresWhatSplashLogsInWith() throws Exception {
        typePhone("13800000001");
        // The number typed on the SMS screen travels to the password screen as ShortMsgTel.
        sms.findViewById(R.id.passwordlogin_tv).performClick();
        Intent intent = shadowOf(sms).getNextStartedActivity();
        assertEquals("13800000001", intent.getStringExtra("ShortMsgTel"));
        PassWordLoginActivity screen = Robolectric.buildActivity(PassWordLoginActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.enterpwd_et)).setText("123456");
        screen.findViewById(R.id.login_btn).performClick();
        // A correct password opens MainActivity directly.
        Intent main = started(screen);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The course selection passed on is category 11.
        assertEquals(11, ((HomeSelectCourse) main.getSerializableExtra("homeSelectCourse")).getCategoryId());
        // The password is kept in account_pwd next to account_user, the pair SplashActivityTest's
        // auto-login starts from.
        assertEquals("123456", prefs.getString("account_pwd", null));
        // The nickname is filled in after a later server reply, so the test polls for it.
        TestServer.waitFor(() -> "考友000001".equals(App.getAccount(context).getNickname()));
    }

    @Test
    public void passwordLoginChecksItsFieldsAndThePassword() throws Exception {
        PassWordLoginActivity screen = Robolectric.buildActivity(PassWordLoginActivity.class).setup().get();
        TextView message = screen.findViewById(R.id.loginmessage_tv);
        // Fields are checked in order: with both empty, only the phone message shows.
        screen.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入手机号", message.getText().toString());
        ((EditText) screen.findViewById(R.id.enterNum_et)).setText("13800000001");
        screen.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入密码", message.getText().toString());
        ((EditText) screen.findViewById(R.id.enterpwd_et)).setText("654321");
        // A wrong password reaches the server, which refuses it with a toast.
        screen.findViewById(R.id.login_btn).performClick();
        TestServer.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());
        // No session means the refused login never signed in.
        assertTrue(server.sessions.isEmpty());
    }
}
