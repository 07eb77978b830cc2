package com.wellera.support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.wellera.App;

import stubserver.StubServer;

import java.util.function.BooleanSupplier;

/** Starts the stand-in API server for a test and points the app at it. */
public final class TestServer {

    private TestServer() {
    }

    public static StubServer start() throws Exception {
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
}
