package com.wellera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellera.loginandregister.SplashActivity;
import com.wellera.support.Wechat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * Starts the app (README: "Start the app"): the stand-in server on 127.0.0.1, then the manifest's launcher under
 * Robolectric, following each screen it opens until one waits for the user. Prints each screen with its visible
 * text and writes target/last-screen.png. Not a test of its own (its name keeps it out of `mvn test`).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(Integer.getInteger("port", 0));
        App.baseUrl = server.baseUrl();
        App.statsUrl = server.baseUrl();
        Wechat.install(server); // WeChat stand-in; WeChat's web API on the same server
        System.out.println("API stand-in server: " + server.baseUrl());
        Activity screen = show(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        while (true) {
            Intent next = waitForNext(screen);
            print(screen);
            if (next == null) {
                break;
            }
            screen = show(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        View root = ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog().getWindow().getDecorView() : screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/last-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("last screen written to " + png.getPath());
        server.stop();
    }

    /** Creates the screen and, as Android does, shows it only when it did not finish in onCreate. */
    private static Activity show(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        return controller.get();
    }

    /** The screen the activity opens next, or null when it opens none within a few seconds. */
    private static Intent waitForNext(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 4000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static void print(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getOwnerActivity() == null || dialog.getContext() == activity) {
                collect(dialog.getWindow().getDecorView(), text);
            }
        }
        System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
        System.out.println(text.toString().trim());
    }

    private static void collect(View view, StringBuilder into) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
