/*
 * Checks how BaseActivity dispatches a reply from requestApiWithCode to its three hooks: errcode
 * 0, another errcode and a network error. It uses Probe, a subclass that records each hook call as
 * one string. Each test sends one request with request code 7 to the test server and waits until
 * Probe has recorded something. The assertions then read the first record and, for errors, the
 * confirm dialog BaseActivity shows.
 */
package com.wellera.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.wellera.App;
import com.wellera.R;
import com.wellera.StatusHolder;
import com.wellera.loginandregister.PassWordLoginActivity;
import com.wellera.support.TestServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubserver.StubServer;

/** How BaseActivity routes a reply: errcode 0, another errcode, an ended session, a network error. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Each record holds the hook's name and the request code, so the hook chosen and its arguments
     * are compared in one assertEquals.
     */
    public static class Probe extends BaseActivity {
        final List<String> calls = new ArrayList<>();

        @Override
        protected void onJsonResponse(JSONObject json, int requestCode) {
            // clientip comes from the reply body; against the local server it is 127.0.0.1.
            calls.add("json " + requestCode + " " + json.optString("clientip"));
        }

        @Override
        protected void onErrorCode(int requestCode, int errCode) {
            calls.add("error " + requestCode + " " + errCode);
        }

        @Override
        protected void onNetworkError(int requestCode) {
            calls.add("network " + requestCode);
        }
    }

    private StubServer server;
    private Probe probe;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        StatusHolder.getInstance().setStatus(1);
        probe = Robolectric.buildActivity(Probe.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void request(String path, String key, String value) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put(key, value);
        // Code 7 is echoed in each hook's record, so a request code that was not passed through
        // shows up in the assertion.
        probe.requestApiWithCode(App.baseUrl + path, "test", params, 7);
        // Only the first hook call is waited for; later calls are not checked.
        TestServer.waitFor(() -> !probe.calls.isEmpty());
    }

    private static String dialogMessage() throws Exception {
        // The dialog appears after the reply is handled, so it is waited for before its text is
        // read.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_message)).getText().toString();
    }

    @Test
    public void okReplyGoesToOnJsonResponse() throws Exception {
        request("/userInfo/getClientInfo", "market", App.channel);
        assertEquals("json 7 127.0.0.1", probe.calls.get(0));
    }

    @Test
    public void otherErrcodeShowsTheServerMessage() throws Exception {
        request("/userInfo/applogin", "user", "nobody");
        // errcode 10001 reaches onErrorCode, and the server's own message is also shown in the
        // confirm dialog.
        assertEquals("error 7 10001", probe.calls.get(0));
        assertEquals("用户名或密码错误", dialogMessage());
    }

    @Test
    public void endedSessionLeadsToPasswordLogin() throws Exception {
        request("/userInfo/refreshSession", "sessionid", "unknown");
        assertTrue(dialogMessage().endsWith("请重新登录"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's positive button starts PassWordLoginActivity and finishes the current
        // screen.
        dialog.findViewById(R.id.dialog_confirm_positive).performClick();
        assertEquals(PassWordLoginActivity.class.getName(),
                shadowOf(probe).getNextStartedActivity().getComponent().getClassName());
        assertTrue(probe.isFinishing());
    }

    @Test
    public void networkErrorEndsTheLoad() throws Exception {
        // Stopped before the request, so the connection fails and only onNetworkError is called,
        // with code 7.
        server.stop();
        request("/userInfo/getClientInfo", "market", App.channel);
        assertEquals("network 7", probe.calls.get(0));
    }
}
