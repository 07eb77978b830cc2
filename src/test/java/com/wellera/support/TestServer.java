package com.wellera.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.wellera.App;

import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import java.util.function.BooleanSupplier;

/** Starts the stand-in API server for a test and points the app at it. */
public final class TestServer {

    private TestServer() {
    }

    /** The request queue of the test before: its late replies would run in this test's main looper. */
    private static RequestQueue lastQueue;

    public static StubServer start() throws Exception {
        if (lastQueue != null && lastQueue != App.requestQueue) {
            lastQueue.cancelAll(request -> true);
            lastQueue.stop();
        }
        lastQueue = App.requestQueue;
        StubServer server = StubServer.start(0);
        App.baseUrl = server.baseUrl();
        App.statsUrl = server.baseUrl();
        return server;
    }

    /** Idles the main looper until the condition holds (Volley delivers its replies there). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The next screen the activity starts, once it has started one. */
    public static Intent started(Activity activity) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The showing dialog whose view textId holds text, once one shows (others may show beside it). */
    public static Dialog shownWith(int textId, String text) throws InterruptedException {
        Dialog[] found = new Dialog[1];
        waitFor(() -> (found[0] = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && d.findViewById(textId) != null && ((TextView) d.findViewById(textId)).getText().toString().contains(text))
                .findFirst().orElse(null)) != null);
        return found[0];
    }
}
