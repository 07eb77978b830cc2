/*
 * Robolectric tests that drive WeChat login through the app's screens against a local HTTP server
 * that is started fresh for each test and stopped afterwards. Each test calls Wechat.install
 * before building a screen, except the last one, where WeChat is absent. The test then acts on the
 * views and answers the WeChat request through Wechat.allowLogin or Wechat.cancelLogin. A known
 * openid leads either straight to MainActivity or to BindingWxActivity, which binds the account
 * only once the right SMS code is entered. Results are read back from the started intents,
 * App.getAccount, the shared preferences, BaseActivity's static auth fields, the latest toast and
 * the server's stored records.
 */
package com.wellera.loginandregister;

import static com.wellera.support.TestServer.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.wellera.App;
import com.wellera.R;
import com.wellera.StatusHolder;
import com.wellera.activities.BaseActivity;
import com.wellera.activities.MainActivity;
import com.wellera.support.Login;
import com.wellera.support.TestServer;
import com.wellera.support.Wechat;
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

/** L6 WeChat login on the real WeChat SDK with the WeChat stand-in: bound, unbound (BindingWxActivity), cancelled. */
@RunWith(RobolectricTestRunner.class)
public class WechatLoginTest {

    /**
     * Robolectric's application, shared by the preferences helper, the account lookups and the
     * intents built in the last test.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Reads the same preferences the app writes, so the tests can check the weixinlogin and
     * unionid entries after a login.
     */
    private final PrefsHelper prefs = new PrefsHelper(context, null, 0);
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A new server for each test keeps SMS codes and WeChat bindings from leaking between
        // tests; tearDown stops it.
        server = TestServer.start();
        StatusHolder.getInstance().setStatus(1);
        // commit() writes synchronously, so the flag is stored before any activity below is built
        // and reads it.
        prefs.edit().putBoolean("isFirstOpen", false).commit();
        App.getInstance().initSdks(); // as Splash does on every open after the first
    }

    @After
    public void tearDown() {
        // Stopping the server after each test lets the next setUp start a fresh one.
        server.stop();
    }

    /** The SMS screen's WeChat button, with the agreement ticked. */
    private ShortMessageLoginActivity wechatLoginOnTheSmsScreen() {
        // setup() runs create, start and resume, so the views looked up next already exist.
        ShortMessageLoginActivity sms = Robolectric.buildActivity(ShortMessageLoginActivity.class).setup().get();
        ((CheckBox) sms.findViewById(R.id.login_xieyi_check)).setChecked(true);
        // The click happens only after the agreement box is ticked; both the bound and the cancel
        // test rely on this helper reaching WeChat.
        sms.findViewById(R.id.wxlogin_iv).performClick();
        return sms;
    }

    @Test
    public void boundWechatLogsInToTheHomeScreen() throws Exception {
        // Installing WeChat before the screen is built is what separates these tests from the last
        // one, where no install happens and the "not installed" toast appears instead.
        Wechat.install(server);
        ShortMessageLoginActivity sms = wechatLoginOnTheSmsScreen();
        // The login is answered only after the click has sent the request; openid oWx1001 is
        // expected to come back as uid 1001 with unionid uWx1001, as the asserts below show.
        Wechat.allowLogin(server, "oWx1001");
        // started() gives the intent the SMS screen launched once the login reply has been
        // handled.
        assertEquals(MainActivity.class.getName(), started(sms).getComponent().getClassName());
        assertEquals("1001", App.getAccount(context).getUid());
        // Both preferences are written on a WeChat login, and the asserts check the flag and the
        // unionid as a pair.
        assertTrue(prefs.getBoolean("weixinlogin", false));
        assertEquals("uWx1001", prefs.getString("unionid", null));
    }

    @Test
    public void unboundWechatBindsAPhoneAccountAndLogsIn() throws Exception {
        Wechat.install(server);
        // This screen's own WeChat button is a second entry point, and it needs no agreement tick.
        WxLoginActivity login = Robolectric.buildActivity(WxLoginActivity.class).setup().get();
        login.findViewById(R.id.wxlogin_tv).performClick();
        Wechat.allowLogin(server, "oWx1002");
        // An unknown openid does not reach the home screen; it starts the binding screen, which
        // carries the unionid as an extra.
        Intent binding = started(login);
        assertEquals(BindingWxActivity.class.getName(), binding.getComponent().getClassName());
        assertEquals("uWx1002", binding.getStringExtra("unionid"));

        // The binding screen is built from the very intent the login screen started, so it
        // receives the unionid extra.
        BindingWxActivity bind = Robolectric.buildActivity(BindingWxActivity.class, binding).setup().get();
        ((EditText) bind.findViewById(R.id.bind_phone_et)).setText("13800000002");
        bind.findViewById(R.id.bind_getcode_tv).performClick();
        // The code is only in server.smsCodes once this toast shows, so the test waits for it
        // before reading the map.
        TestServer.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast())); // the reply is in
        String code = server.smsCodes.get("13800000002");
        ((EditText) bind.findViewById(R.id.bind_code_et)).setText(code.equals("000000") ? "111111" : "000000");
        // The field now holds a code that always differs from the sent one: if the sent code is
        // 000000 the test types 111111, otherwise it types 000000.
        bind.findViewById(R.id.bind_btn).performClick();
        TestServer.waitFor(() -> "验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected code must leave no binding record for uid 1002 on the server.
        assertNull(server.find("wxBindings", "uid", "1002"));

        ((EditText) bind.findViewById(R.id.bind_code_et)).setText(code);
        // The same screen is used again with the correct code, so one binding screen can recover
        // from a wrong entry.
        bind.findViewById(R.id.bind_btn).performClick();
        assertEquals(MainActivity.class.getName(), started(bind).getComponent().getClassName());
        assertEquals("1002", App.getAccount(context).getUid());
        // find() returns the stored binding as JSON, or null as above when none exists.
        JsonObject binding1002 = server.find("wxBindings", "uid", "1002");
        assertEquals("uWx1002", binding1002.get("unionid").getAsString());
        assertEquals("考友小李", binding1002.get("nickName").getAsString()); // WeChat's UTF-8 nickname arrives whole
    }

    @Test
    public void cancelInWechatShowsTheMessageAndStaysOnTheLoginScreen() throws Exception {
        Wechat.install(server);
        ShortMessageLoginActivity sms = wechatLoginOnTheSmsScreen();
        // The flag is set as soon as the request leaves and stays set until WeChat answers.
        assertTrue(BaseActivity.wxAuthPending);
        // Cancelling must clear the pending flag and the stored code, and show the toast without
        // leaving the screen.
        Wechat.cancelLogin();
        assertEquals("用户取消授权", ShadowToast.getTextOfLatestToast());
        assertFalse(BaseActivity.wxAuthPending);
        assertEquals("", BaseActivity.wxAuthCode);
        // A null next-started activity means the cancel did not navigate anywhere.
        assertNull(shadowOf(sms).getNextStartedActivity());
    }

    @Test
    public void bindingScreenFindsNoWechatAndBackRetriesOneKeyLogin() throws Exception {
        // This logs in without Wechat.install, so the binding screen finds no WeChat on the
        // device.
        Login.as(server, context, "1001");
        // The account travels as Gson JSON in accountStr, and isLoginAuth marks the screen as part
        // of the login flow, which decides what back does below.
        AuthBindingWxActivity bind = Robolectric.buildActivity(AuthBindingWxActivity.class, new Intent(context, AuthBindingWxActivity.class)
                .putExtra("accountStr", new Gson().toJson(App.getAccount(context))).putExtra("isLoginAuth", true)).setup().get();
        // With WeChat missing, the bind button shows only a toast.
        bind.findViewById(R.id.bd_wx_tv).performClick();
        assertEquals("您的设备未安装微信，\n建议安装微信后再操作", ShadowToast.getTextOfLatestToast());
        // Back in this mode shows the operator toast and finishes the screen, as the two asserts
        // check.
        bind.findViewById(R.id.gobcak_iv).performClick();
        assertEquals("获取营业商信息失败，请尝试其他方式登录！", ShadowToast.getTextOfLatestToast());
        assertTrue(bind.isFinishing());
    }
}
