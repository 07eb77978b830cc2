/*
 * Checks the settings screen SetUpActivity and the screens it opens: account info, questions per
 * practice, video quality, cache clearing, WeChat unbinding and binding, feedback, permissions,
 * nickname, password, phone number, email and account removal. Each test logs in user 1001.
 * openSettings builds the settings screen, keeps its controller so a test can pause and resume it,
 * and waits for the server-filled fields. next takes the intent an activity started, checks its
 * target class and builds that screen. Results are checked against the server's collections, the
 * preferences and the texts shown.
 */
package com.wellera.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.Account;
import com.wellera.loginandregister.ChooseLoginModeActivity;
import com.wellera.loginandregister.SetNewPwdActivity;
import com.wellera.settings.AppSettings;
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
import org.robolectric.android.controller.ActivityController;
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
    /**
     * Holds the controller of the last openSettings call so a test can cycle the settings screen
     * through pause and resume.
     */
    private ActivityController<SetUpActivity> settings;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        Login.as(server, context, "1001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SetUpActivity openSettings() throws Exception {
        settings = Robolectric.buildActivity(SetUpActivity.class, new Intent(context, SetUpActivity.class)).setup();
        SetUpActivity setUp = settings.get();
        // The phone number and the question count are filled from server replies. Both must be
        // non-empty before a test interacts with the screen.
        TestServer.waitFor(() -> text(setUp, R.id.telphone_num_tv).length() > 0 && text(setUp, R.id.id_question_num).length() > 0);
        return setUp;
    }

    private static String text(android.app.Activity a, int id) {
        // The view must be a TextView or one of its subclasses; any other view throws
        // ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String setting(String key) {
        // Reads one field of user 1001's userSettings record as a string. If the record is
        // missing, find returns null and this throws. A missing key makes get return null, and
        // getAsString then throws.
        return server.find("userSettings", "uid", "1001").get(key).getAsString();
    }

    @Test
    public void infoQuestionsQualityAndCache() throws Exception {
        // A 4096-byte file in the cache directory makes the cache size non-zero before the screen
        // opens. After clearing, both the size label and the file are checked.
        File cached = new File(context.getCacheDir(), "page.tmp");
        Files.write(cached.toPath(), new byte[4096]);
        SetUpActivity setUp = openSettings();
        // The phone number is shown masked: 13800000001 keeps its first three and last four
        // digits, as 138****0001.
        assertEquals("138****0001", text(setUp, R.id.telphone_num_tv));
        assertEquals("微信号(小考)", text(setUp, R.id.wx_bind_nickname_tv));
        assertEquals("kaoyou@example.com", text(setUp, R.id.id_is_has_email));
        assertEquals("20道", text(setUp, R.id.id_question_num));

        // questions per practice: pick 30 in the sheet
        setUp.findViewById(R.id.id_question_number).performClick();
        ListView numbers = ShadowDialog.getLatestDialog().findViewById(R.id.id_list);
        // Position 3 of the sheet is 30 questions. The save is asynchronous, so both the server
        // setting and the "30道" label are awaited.
        numbers.performItemClick(null, 3, 3);
        TestServer.waitFor(() -> "30".equals(setting("questionNumber")));
        TestServer.waitFor(() -> "30道".equals(text(setUp, R.id.id_question_num)));

        // video quality
        setUp.findViewById(R.id.definition_rl).performClick();
        // The gaoqing_tv choice is shown at once and stored in AppSettings as "hd".
        ShadowDialog.getLatestDialog().findViewById(R.id.gaoqing_tv).performClick();
        assertEquals("高清", text(setUp, R.id.definition_tv));
        assertEquals("hd", AppSettings.getInstance().getQuality(context));

        // cache size and clearing
        assertNotEquals("0 B", text(setUp, R.id.text_cache_size));
        // Confirming the clear dialog empties the cache synchronously, so the size reads "0 B" and
        // the file is gone with no wait.
        setUp.findViewById(R.id.rl_clearcache).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.clean_app_sure).performClick();
        assertEquals("0 B", text(setUp, R.id.text_cache_size));
        assertFalse(cached.exists());
    }

    @Test
    public void unbindWechatThenBindItAgainInWechat() throws Exception {
        // WeChat login is set up for this server before the screen opens, so the binding path can
        // complete.
        Wechat.install(server);
        SetUpActivity setUp = openSettings();
        setUp.findViewById(R.id.wx_bind_iv).performClick();
        // Confirming the dialog unbinds the account. The label falls back to the bare "微信号", and
        // the server's wxBindings list is emptied.
        ShadowDialog.getLatestDialog().findViewById(R.id.dial_phone_tv).performClick();
        TestServer.waitFor(() -> "微信号".equals(text(setUp, R.id.wx_bind_nickname_tv)));
        assertTrue(server.data.getAsJsonArray("wxBindings").isEmpty());
        assertEquals("微信绑定解除成功", ShadowToast.getTextOfLatestToast());

        // With no binding left, the same tap starts binding. allowLogin completes the WeChat side
        // for oWx1001, and the server then stores union id uWx1001 for user 1001.
        setUp.findViewById(R.id.wx_bind_iv).performClick();
        Wechat.allowLogin(server, "oWx1001");
        TestServer.waitFor(() -> "微信号(小考)".equals(text(setUp, R.id.wx_bind_nickname_tv)));
        assertEquals("绑定微信成功", ShadowToast.getTextOfLatestToast());
        assertEquals("uWx1001", server.find("wxBindings", "uid", "1001").get("unionid").getAsString());
    }

    @Test
    public void aStaleWechatCodeEndsTheBindingWithAMessage() throws Exception {
        // Removing the first stored binding leaves the user unbound, so the tap below starts
        // binding instead of unbinding.
        server.data.getAsJsonArray("wxBindings").remove(0);
        Wechat.install(server);
        SetUpActivity setUp = openSettings();
        setUp.findViewById(R.id.wx_bind_iv).performClick();
        // A stale code makes the binding fail. The screen must show the failure toast and dismiss
        // its loading dialog.
        Wechat.answerWithAStaleCode();
        TestServer.waitFor(() -> "微信授权失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog is gone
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

        // The checks run in order: an empty opinion first, then an empty phone, then the phone
        // format. Each click stops at the first failure.
        submit.performClick();
        assertEquals("意见不能为空", ShadowToast.getTextOfLatestToast());
        opinion.setText("视频偶尔卡顿");
        submit.performClick();
        assertEquals("请输入您的手机号~", ShadowToast.getTextOfLatestToast());
        // A 10-digit number fails the format check.
        phone.setText("1380000000");
        submit.performClick();
        assertEquals("手机格式有误，请重新输入~", ShadowToast.getTextOfLatestToast());
        // The has check is needed because getAsJsonArray on a missing key returns null. None of
        // the rejected submits may store advice.
        assertFalse(server.data.has("advices") && server.data.getAsJsonArray("advices").size() > 0);

        // An 11-digit number passes. Submitting is asynchronous, so the test waits for the screen
        // to finish before checking the toast and the stored content.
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
        // Four permission rows are listed, and tapping the first opens the system's details page
        // for this app.
        assertEquals(4, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(rights).getNextStartedActivity().getAction());
    }

    private <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each call moves on to the next
        // started screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void profileShowsTheAccountAndSavesANewNickname() throws Exception {
        // The account is saved locally before the screens open, so the profile shows these values.
        // Sex "1" is shown as 男, and the username is shown masked.
        Account account = App.getAccount(context);
        account.setNickname("考友000001");
        account.setSex("1");
        account.setUsername("13800000001");
        App.saveAccount(context, account);
        SetUpActivity setUp = openSettings();
        setUp.findViewById(R.id.rl_user_message).performClick();
        ActivityController<ModifyMyDataActivity> profile = Robolectric.buildActivity(ModifyMyDataActivity.class,
                shadowOf(setUp).getNextStartedActivity()).setup();
        assertEquals("考友000001", text(profile.get(), R.id.nickname_tv));
        assertEquals("男", text(profile.get(), R.id.sex_tv));
        assertEquals("138****0001", text(profile.get(), R.id.phone_tv));

        profile.get().findViewById(R.id.nickname_rl).performClick();
        ModifyNicknameActivity nickname = next(profile.get(), ModifyNicknameActivity.class);
        ((EditText) nickname.findViewById(R.id.nickname_et)).setText("新昵称");
        nickname.findViewById(R.id.save_tv).performClick();
        TestServer.waitFor(nickname::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(nickname).getResultCode()); // what the live rooms wait for
        // The server keeps the nickname under userInfo.nickName of the user record.
        assertEquals("新昵称", server.find("users", "uid", "1001").getAsJsonObject("userInfo").get("nickName").getAsString());
        // The profile only shows the new nickname after a pause and resume.
        profile.pause().resume();
        assertEquals("新昵称", text(profile.get(), R.id.nickname_tv));
    }

    @Test
    public void passwordChangeNeedsTheCodeSentToThePhone() throws Exception {
        SetUpActivity setUp = openSettings();
        setUp.findViewById(R.id.modify_pwd_rl).performClick();
        ModifyPassWordActivity password = next(setUp, ModifyPassWordActivity.class);
        assertEquals("138****0001", text(password, R.id.phone_tv));
        // Submitting without a code is rejected with a toast, before any request.
        password.findViewById(R.id.submit_tv).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        // The server records each code it sends in smsCodes, keyed by phone number. The test types
        // that code back in.
        password.findViewById(R.id.get_code_tv).performClick();
        TestServer.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) password.findViewById(R.id.code_et)).setText(server.smsCodes.get("13800000001"));
        password.findViewById(R.id.submit_tv).performClick();
        // A correct code starts SetNewPwdActivity with the phone number under "usernmae". Its
        // "infoid" must match a pwdResets record on the server.
        TestServer.waitFor(() -> shadowOf(password).peekNextStartedActivity() != null);
        Intent reset = shadowOf(password).getNextStartedActivity();
        assertEquals(SetNewPwdActivity.class.getName(), reset.getComponent().getClassName());
        assertEquals("13800000001", reset.getStringExtra("usernmae"));
        assertNotNull(server.find("pwdResets", "infoid", reset.getStringExtra("infoid")));
    }

    @Test
    public void phoneChangeNeedsAValidNewNumberAndItsCode() throws Exception {
        SetUpActivity setUp = openSettings();
        setUp.findViewById(R.id.modify_telnum_rl).performClick();
        ModifyTelPhoneNumActivity phone = next(setUp, ModifyTelPhoneNumActivity.class);
        assertEquals("138****0001", text(phone, R.id.phone_tv));
        EditText number = phone.findViewById(R.id.new_phone_et);
        // A 10-digit new number is rejected before any code is requested.
        number.setText("1390000000");
        phone.findViewById(R.id.get_code_tv).performClick();
        assertEquals("手机号格式错误，请重新输入", ShadowToast.getTextOfLatestToast());

        // Asking for a code succeeds only with an 11-digit number.
        number.setText("13900000002");
        phone.findViewById(R.id.get_code_tv).performClick();
        TestServer.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) phone.findViewById(R.id.code_et)).setText(server.smsCodes.get("13900000002"));
        // Once the screen finishes, the new number must be both the server username and the local
        // account's username.
        phone.findViewById(R.id.submit_tv).performClick();
        TestServer.waitFor(phone::isFinishing);
        assertEquals("13900000002", server.find("users", "uid", "1001").get("username").getAsString());
        assertEquals("13900000002", App.getAccount(context).getUsername());
    }

    @Test
    public void emailIsCheckedStoredAndShownOnReturn() throws Exception {
        SetUpActivity setUp = openSettings();
        setUp.findViewById(R.id.id_change_email).performClick();
        SetEmailActivity email = next(setUp, SetEmailActivity.class);
        EditText field = email.findViewById(R.id.email_et);
        // The field starts with the email the server returned for the settings screen.
        assertEquals("kaoyou@example.com", field.getText().toString());
        // An address without a dot after the @ is rejected with a toast.
        field.setText("kaoyou@example");
        email.findViewById(R.id.save_tv).performClick();
        assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast());

        field.setText("new@example.com");
        email.findViewById(R.id.save_tv).performClick();
        TestServer.waitFor(email::isFinishing);
        // The settings screen shows the new email only after a resume, and it must also be stored
        // in userSettings.
        settings.pause().resume();
        TestServer.waitFor(() -> "new@example.com".equals(text(setUp, R.id.id_is_has_email)));
        assertEquals("new@example.com", setting("email"));
    }

    @Test
    public void destroyingTheAccountRemovesItAndLogsOut() throws Exception {
        SetUpActivity setUp = openSettings();
        // Removing the account takes two taps: the destroy button, then the dialog's positive
        // button.
        setUp.findViewById(R.id.destroyAccount_rl).performClick();
        DestroyAccountActivity destroy = next(setUp, DestroyAccountActivity.class);
        destroy.findViewById(R.id.destroy_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_positive).performClick();
        // After the server call, the screen starts ChooseLoginModeActivity. The user record must
        // be gone, every session cleared, and login_state set to false.
        TestServer.waitFor(() -> shadowOf(destroy).peekNextStartedActivity() != null);
        assertEquals(ChooseLoginModeActivity.class.getName(), shadowOf(destroy).getNextStartedActivity().getComponent().getClassName());
        assertNull(server.find("users", "uid", "1001"));
        assertTrue(server.sessions.isEmpty());
        assertFalse(new PrefsHelper(context, null, 0).getBoolean("login_state", true));
    }
}
