package com.wellera.loginandregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.BaseActivity;
import com.wellera.support.Login;
import com.wellera.support.TestServer;
import com.wellera.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** WeChat login and binding on the real WeChat SDK: no WeChat app here, and WeChat's reply reaching the app. */
@RunWith(RobolectricTestRunner.class)
public class WechatLoginTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        Login.as(server, context, "1001");
        BaseActivity.wxAuthCode = "";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The intent WeChat sends back to the app's com.wellera.wxapi.WXEntryActivity, built with the SDK's own sender. */
    private Intent fromWechat(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = context.getPackageName();
        args.bundle = bundle;
        MMessageActV2.send(context, args);
        return shadowOf(context).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }

    @Test
    public void smsScreenWechatLoginNeedsTheAgreementThenFindsNoWechat() throws Exception {
        ShortMessageLoginActivity sms = Robolectric.buildActivity(ShortMessageLoginActivity.class).setup().get();
        sms.findViewById(R.id.wxlogin_iv).performClick();
        assertEquals("请先勾选同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        ((CheckBox) sms.findViewById(R.id.login_xieyi_check)).setChecked(true);
        Thread.sleep(1000); // the screen drops a second click within a second
        sms.findViewById(R.id.wxlogin_iv).performClick();
        assertEquals("您的设备未安装微信，\n建议安装微信后再操作", ShadowToast.getTextOfLatestToast());
        assertFalse(BaseActivity.wxAuthPending);
    }

    @Test
    public void wxEntryHandsTheAuthCodeToTheLoginScreens() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWechat(resp)).setup().get();
        assertEquals("用户取消授权", ShadowToast.getTextOfLatestToast());
        assertEquals("", BaseActivity.wxAuthCode);
        assertTrue(entry.isFinishing());

        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "0a1B2c3D";
        BaseActivity.wxAuthPending = true;
        Robolectric.buildActivity(WXEntryActivity.class, fromWechat(resp)).setup();
        assertEquals("0a1B2c3D", BaseActivity.wxAuthCode);
        assertFalse(BaseActivity.wxAuthPending);
    }

    @Test
    public void bindingScreenFindsNoWechatAndBackRetriesOneKeyLogin() {
        AuthBindingWxActivity bind = Robolectric.buildActivity(AuthBindingWxActivity.class, new Intent(context, AuthBindingWxActivity.class)
                .putExtra("accountStr", new Gson().toJson(App.getAccount(context))).putExtra("isLoginAuth", true)).setup().get();
        bind.findViewById(R.id.bd_wx_tv).performClick();
        assertEquals("您的设备未安装微信，\n建议安装微信后再操作", ShadowToast.getTextOfLatestToast());
        bind.findViewById(R.id.gobcak_iv).performClick();
        assertEquals("获取营业商信息失败，请尝试其他方式登录！", ShadowToast.getTextOfLatestToast());
        assertTrue(bind.isFinishing());
    }
}
