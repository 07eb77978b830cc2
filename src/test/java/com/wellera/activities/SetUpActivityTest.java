package com.wellera.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellera.App;
import com.wellera.R;
import com.wellera.settings.AppSettings;
import com.wellera.support.Login;
import com.wellera.support.TestServer;
import com.wellera.support.Wechat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

/** Y2: settings (opened from the my tab), feedback and permissions (opened from settings). */
@RunWith(RobolectricTestRunner.class)
public class SetUpActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        Login.as(server, context, "1001");
        App.hasUpdate = false; // a try-login start-up leaves it set, and the screen then shows no info
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SetUpActivity openSettings() throws Exception {
        SetUpActivity setUp = Robolectric.buildActivity(SetUpActivity.class, new Intent(context, SetUpActivity.class))
                .setup().get();
        TestServer.waitFor(() -> text(setUp, R.id.telphone_num_tv).length() > 0 && text(setUp, R.id.id_question_num).length() > 0);
        return setUp;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String setting(String key) {
        return server.find("userSettings", "uid", "1001").get(key).getAsString();
    }

    @Test
    public void infoQuestionsQualityAndCache() throws Exception {
        File cached = new File(context.getCacheDir(), "page.tmp");
        Files.write(cached.toPath(), new byte[4096]);
        SetUpActivity setUp = openSettings();
        assertEquals("138****0001", text(setUp, R.id.telphone_num_tv));
        assertEquals("微信号(小考)", text(setUp, R.id.wx_bind_nickname_tv));
        assertEquals("kaoyou@example.com", text(setUp, R.id.id_is_has_email));
        assertEquals("20道", text(setUp, R.id.id_question_num));

        // questions per practice: pick 30 in the sheet
        setUp.findViewById(R.id.id_question_number).performClick();
        ListView numbers = ShadowDialog.getLatestDialog().findViewById(R.id.id_list);
        numbers.performItemClick(null, 3, 3);
        TestServer.waitFor(() -> "30".equals(setting("questionNumber")));
        TestServer.waitFor(() -> "30道".equals(text(setUp, R.id.id_question_num)));

        // video quality
        setUp.findViewById(R.id.definition_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gaoqing_tv).performClick();
        assertEquals("高清", text(setUp, R.id.definition_tv));
        assertEquals("hd", AppSettings.getInstance().getQuality(context));

        // cache size and clearing
        assertNotEquals("0 B", text(setUp, R.id.text_cache_size));
        setUp.findViewById(R.id.rl_clearcache).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.clean_app_sure).performClick();
        assertEquals("0 B", text(setUp, R.id.text_cache_size));
        assertFalse(cached.exists());
    }

    @Test
    public void unbindWechatThenBindItAgainInWechat() throws Exception {
        Wechat.install(server);
        SetUpActivity setUp = openSettings();
        setUp.findViewById(R.id.wx_bind_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dial_phone_tv).performClick();
        TestServer.waitFor(() -> "微信号".equals(text(setUp, R.id.wx_bind_nickname_tv)));
        assertTrue(server.data.getAsJsonArray("wxBindings").isEmpty());
        assertEquals("微信绑定解除成功", ShadowToast.getTextOfLatestToast());

        setUp.findViewById(R.id.wx_bind_iv).performClick();
        Wechat.allowLogin(server, "oWx1001");
        TestServer.waitFor(() -> "微信号(小考)".equals(text(setUp, R.id.wx_bind_nickname_tv)));
        assertEquals("绑定微信成功", ShadowToast.getTextOfLatestToast());
        assertEquals("uWx1001", server.find("wxBindings", "uid", "1001").get("unionid").getAsString());
    }

    @Test
    public void feedbackChecksThePhoneAndStoresTheAdvice() throws Exception {
        SetUpActivity setUp = openSettings();
        setUp.findViewById(R.id.feedbook_rl).performClick();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(setUp).getNextStartedActivity()).setup().get();
        EditText opinion = feedback.findViewById(R.id.opinion_et);
        EditText phone = feedback.findViewById(R.id.enter_telnum_et);
        TextView submit = feedback.findViewById(R.id.submission_tv);

        submit.performClick();
        assertEquals("意见不能为空", ShadowToast.getTextOfLatestToast());
        opinion.setText("视频偶尔卡顿");
        submit.performClick();
        assertEquals("请输入您的手机号~", ShadowToast.getTextOfLatestToast());
        phone.setText("1380000000");
        submit.performClick();
        assertEquals("手机格式有误，请重新输入~", ShadowToast.getTextOfLatestToast());
        assertFalse(server.data.has("advices") && server.data.getAsJsonArray("advices").size() > 0);

        phone.setText("13800000001");
        submit.performClick();
        TestServer.waitFor(feedback::isFinishing);
        assertEquals("提交意见成功", ShadowToast.getTextOfLatestToast());
        assertEquals("视频偶尔卡顿", server.data.getAsJsonArray("advices").get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void permissionsListFourStatesAndOpenTheSettings() throws Exception {
        SetUpActivity setUp = openSettings();
        setUp.findViewById(R.id.rl_permissions).performClick();
        RightsManagementActivity rights = Robolectric.buildActivity(RightsManagementActivity.class,
                shadowOf(setUp).getNextStartedActivity()).setup().get();
        ListView list = rights.findViewById(R.id.id_list);
        assertEquals(4, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(rights).getNextStartedActivity().getAction());
    }
}
