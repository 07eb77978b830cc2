/*
 * Robolectric tests for MainActivity with account 1001 logged in on a stub server. The bottom
 * bar's items come from the server, so start builds the activity and waits until the bar has laid
 * out one child for each adapter item. The tests then read item labels with title and the shown
 * fragment with content. The offline test builds the activity directly because it does not rely on
 * the bar loading.
 */
package com.wellera.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.wellera.App;
import com.wellera.R;
import com.wellera.dialog.AdDialog;
import com.wellera.fragments.HomeFragment;
import com.wellera.fragments.MyFragment;
import com.wellera.support.Login;
import com.wellera.support.TestServer;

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

/** The main screen: bottom bar from the server, tab switching, red dot, offline bar, ad dialog, double back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        Login.as(server, context, "1001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MainActivity start(Intent intent) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        RecyclerView bar = main.findViewById(R.id.mainbar_rv);
        // Waiting for a non-null adapter alone is not enough: the child count has to match the
        // item count before children can be read by index.
        TestServer.waitFor(() -> bar.getAdapter() != null && bar.getChildCount() == bar.getAdapter().getItemCount());
        return main;
    }

    private static String title(RecyclerView bar, int i) {
        // Reads the label of the i-th laid-out bar item.
        return ((TextView) bar.getChildAt(i).findViewById(R.id.main_mybar_tv)).getText().toString();
    }

    private static Fragment content(MainActivity main) {
        // The fragment currently placed in the main content container.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content_fl);
    }

    @Test
    public void barComesFromTheServerAndSwitchesTabs() throws Exception {
        MainActivity main = start(new Intent(context, MainActivity.class));
        RecyclerView bar = main.findViewById(R.id.mainbar_rv);
        assertEquals(5, bar.getChildCount());
        assertEquals("首页", title(bar, 0));
        assertEquals("我的", title(bar, 4));
        assertTrue(content(main) instanceof HomeFragment);
        // the user has an answered question: the red dot of the question tab (type 8) shows
        TestServer.waitFor(() -> bar.getChildAt(3).findViewById(R.id.main_mybar_red_dot).getVisibility() == View.VISIBLE);

        bar.getChildAt(4).performClick();
        // Runs pending main-thread work so that the fragment switch is done before content is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(main) instanceof MyFragment);
    }

    @Test
    public void myTabShowsTheAdDialogAndRecordsAClick() throws Exception {
        App.resetAdPages = true; // each page asks for its ad once per reset
        MainActivity main = start(new Intent(context, MainActivity.class));
        RecyclerView bar = main.findViewById(R.id.mainbar_rv);
        bar.getChildAt(4).performClick();
        // The ad dialog appears after the My tab asks the server for its ad, so the test waits for
        // any shown AdDialog.
        TestServer.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AdDialog));
        ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AdDialog).findFirst().get()
                .findViewById(R.id.ad_iv).performClick();
        // Waits until the server has created its adRecords array, which happens when the click is
        // reported.
        TestServer.waitFor(() -> server.data.has("adRecords"));
        JsonElement record = server.data.getAsJsonArray("adRecords").get(0);
        assertEquals("2", record.getAsJsonObject().get("id").getAsString());
        assertEquals("2", record.getAsJsonObject().get("event").getAsString());
    }

    @Test
    public void offlineModeShowsTheOfflineBar() throws Exception {
        // The offlineTag extra starts the screen in offline mode with the offline bar shown.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("offlineTag", true)).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.offline_ll).getVisibility());
        // In offline mode the My tab's fragment is the one shown.
        assertTrue(content(main) instanceof MyFragment);
    }

    @Test
    public void secondBackWithinTwoSecondsExits() throws Exception {
        MainActivity main = start(new Intent(context, MainActivity.class));
        // The first back only shows the toast and leaves the activity running.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Pressed again right away, well within the two-second window, back finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
