/*
 * Runs SplashActivity on later opens, with isFirstOpen already false, and checks where it goes.
 * runSplash builds the splash, waits for the activity it starts and returns that Intent, whose act
 * extra tells whether the app goes to main or to login. saveLogin writes a logged-in state with a
 * chosen session id, so a test decides whether the server's refresh succeeds, is refused or cannot
 * be reached. The no-network tests confirm the offline dialog and compare the screen it leads to
 * with and without a cached login.
 */
package com.wellera.loginandregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.wellera.R;
import com.wellera.activities.MainActivity;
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

import stubserver.StubServer;

/** Splash on later opens: cached login refresh, password auto-login, refused refresh, no network. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A new server for each test, stopped in tearDown; one test also stops it early.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // Written before any splash is built, so the splash takes the later-open path.
        new PrefsHelper(context, null, 0).edit().putBoolean("isFirstOpen", false).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Intent runSplash() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The start follows a server reply, so the test polls with peek, which does not consume
        // the Intent.
        TestServer.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    private void saveLogin(String sessionid) {
        // The session id goes both in its own key and inside the cached app_account JSON for user
        // 1001.
        new PrefsHelper(context, null, 0).edit().putBoolean("login_state", true).putString("sessionid", sessionid)
                .putString("app_account", "{\"uid\":\"1001\",\"sessionid\":\"" + sessionid + "\"}").commit();
    }

    @Test
    public void cachedLoginRefreshesAndOpensMainWithTheUsersCourses() throws Exception {
        // newSession registers a live session for user 1001, so the splash's refresh is accepted.
        String session = server.newSession(server.find("users", "uid", "1001"));
        saveLogin(session);
        Intent next = runSplash();
        // The splash hands on to the ad screen, with act "main" and the user's category and first
        // course.
        assertEquals(AdvertisementOneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("main", next.getStringExtra("act"));
        HomeSelectCourse course = (HomeSelectCourse) next.getSerializableExtra("homeSelectCourse");
        assertEquals(11, course.getCategoryId());
        assertEquals("101", course.getCourseList().get(0).getId());
    }

    @Test
    public void storedPasswordLogsInAgain() throws Exception {
        // No session id is cached, only the saved number and password, so the splash has to log in
        // with them.
        new PrefsHelper(context, null, 0).edit().putBoolean("login_state", true)
                .putString("account_user", "13800000001").putString("account_pwd", "123456").commit();
        Intent next = runSplash();
        assertEquals("main", next.getStringExtra("act"));
        // The password login created the server's only session.
        assertEquals(1, server.sessions.size());
    }

    @Test
    public void refusedRefreshGoesToLogin() throws Exception {
        // A session id the server does not know makes the refresh fail, and act becomes "login".
        saveLogin("expired");
        assertEquals("login", runSplash().getStringExtra("act"));
    }

    @Test
    public void noNetworkOffersOfflineMode() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the splash asks about offline mode instead of calling the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog offline = TestServer.shownWith(R.id.dialog_confirm_message, "是否进入离线模式");
        offline.findViewById(R.id.dialog_confirm_positive).performClick();
        // Offline mode without a cached login goes to the login choice screen.
        assertEquals(ChooseLoginModeActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Only one activity was started.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void failedRefreshOffersOfflineModeAlsoForACachedCategoryWithoutCourses() throws Exception {
        // A cached login whose session id the server never sees.
        saveLogin("offline");
        // The cached category has an empty course list.
        new PrefsHelper(context, null, 0).edit().putString("App_category", "{\"categoryId\":11,\"courseList\":[]}").commit();
        // Stopping the server makes the refresh fail on connection rather than by refusal, which
        // brings the offline dialog.
        server.stop(); // the session refresh fails
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestServer.shownWith(R.id.dialog_confirm_message, "是否进入离线模式").findViewById(R.id.dialog_confirm_positive).performClick();
        // With a cached login, offline mode opens MainActivity even though the cached category has
        // no courses.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
