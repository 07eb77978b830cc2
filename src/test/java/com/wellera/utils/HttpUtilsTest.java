/*
 * Starts a local stub server before each test and stops it after. Each test sends an ad-list
 * request through HttpUtils and counts the entries in the "list" array of the reply. Sending two
 * categories that differ only in one parameter shows that the parameters reach the server.
 */
package com.wellera.utils;

import static org.junit.Assert.assertEquals;

import com.wellera.App;
import com.wellera.support.TestServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Both callbacks write into the same AtomicReference, so the wait below ends on a reply or an
     * error alike. The stored text is then parsed as JSON, and the length of its "list" array is
     * the result.
     */
    private int adsFor(String category) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("type", "openBanner");
        params.put("categoryid", category);
        AtomicReference<String> reply = new AtomicReference<>();
        HttpUtils.request(RuntimeEnvironment.getApplication(), "test", App.baseUrl + "/userInfo/getAdList", "ads",
                params, reply::set, error -> reply.set(error.toString()));
        TestServer.waitFor(() -> reply.get() != null);
        return new JSONObject(reply.get()).getJSONArray("list").length();
    }

    /** The params reach the server (it filters by them) and its reply reaches the listener. */
    @Test
    public void sendsParamsAndDeliversReply() throws Exception {
        // The two calls differ only in categoryid, so getting 1 and then 0 shows that the server
        // filtered on it.
        assertEquals(1, adsFor("11"));
        assertEquals(0, adsFor("12"));
    }
}
