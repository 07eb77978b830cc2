package com.wellera.support;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.wellera.App;
import com.wellera.wxapi.WXEntryActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import stubserver.StubServer;

/**
 * Stand-in for the WeChat app (a host program these machines lack), played by the tests and the start: a
 * com.tencent.mm package in Robolectric's package manager, signed as the SDK expects WeChat to be, so the real WeChat
 * SDK finds WeChat; it takes the requests the SDK sends (the activity it starts, the mini program query to WeChat's
 * provider) and hands WeChat's replies to the app's com.wellera.wxapi.WXEntryActivity. WeChat's web API is served
 * by the stand-in server (App.wxApiUrl).
 */
public final class Wechat {

    private static final String PACKAGE = "com.tencent.mm";
    /** The mini programs the SDK asked WeChat to open: appId, userName, path, type, extData. */
    public static final List<String[]> miniPrograms = new ArrayList<>();

    private Wechat() {
    }

    /** Installs WeChat (with its launcher and the provider the SDK queries) and points App.wxApiUrl at the server. */
    public static void install(StubServer server) throws Exception {
        App.wxApiUrl = server.baseUrl();
        miniPrograms.clear();
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[]{new Signature((String) certificate.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(PACKAGE, PACKAGE + ".ui.LauncherUI");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
        ShadowContentResolver.registerProviderInternal("com.tencent.mm.sdk.comm.provider", new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
                if ("launchWXMiniprogram".equals(uri.getLastPathSegment())) {
                    miniPrograms.add(args);
                }
                return null;
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    /** The request the SDK last sent to WeChat's entry activity, as WeChat receives it. */
    private static Bundle request() {
        Intent sent;
        while ((sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (sent.getComponent() != null && MMessageActV2.MM_MSG_ENTRY_CLASS_NAME.equals(sent.getComponent().getClassName())) {
                return sent.getExtras();
            }
        }
        throw new AssertionError("no request reached WeChat");
    }

    /** The user allows the login as the WeChat user {@code openid}: WeChat's side issues a code, the app gets it. */
    public static void allowLogin(StubServer server, String openid) {
        String code = UUID.randomUUID().toString().replace("-", "");
        server.wxCodes.put(code, openid);
        answerLogin(BaseResp.ErrCode.ERR_OK, code);
    }

    /** WeChat hands back a code that its web API no longer takes (used or expired). */
    public static void answerWithAStaleCode() {
        answerLogin(BaseResp.ErrCode.ERR_OK, "stale");
    }

    /** The user cancels the login in WeChat. */
    public static void cancelLogin() {
        answerLogin(BaseResp.ErrCode.ERR_USER_CANCEL, null);
    }

    private static void answerLogin(int errCode, String code) {
        SendAuth.Req req = new SendAuth.Req(request());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = req.state;
        resp.transaction = req.transaction;
        reply(resp);
    }

    /** Shares the message the app sent, answers that it was sent, and returns it. */
    public static SendMessageToWX.Req share() {
        SendMessageToWX.Req req = new SendMessageToWX.Req(request());
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.transaction = req.transaction;
        reply(resp);
        return req;
    }

    /** Starts the app's WXEntryActivity with the reply, as WeChat does, and lets the screens' 500 ms poll run. */
    private static void reply(BaseResp resp) {
        Intent[] sent = new Intent[1];
        Context wechat = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return PACKAGE;
            }

            @Override
            public void startActivity(Intent intent) {
                sent[0] = intent;
            }
        };
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.bundle = new Bundle();
        args.launchMode = 0;
        resp.toBundle(args.bundle);
        MMessageActV2.send(wechat, args);
        Robolectric.buildActivity(WXEntryActivity.class, sent[0].putExtra("wx_token_key", "com.tencent.mm.openapi.token")).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
