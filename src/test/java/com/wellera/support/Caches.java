/*
 * Static helpers for cache tests. reset restores the app-wide course choice and deletes the
 * records of all four download managers. dialog, tap and shows wait for the latest shown dialog,
 * then search its views depth-first for a TextView with exactly the given text.
 */
package com.wellera.support;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wellera.App;
import com.wellera.baijiayun.BaijiayunDownloadInfo;
import com.wellera.bean.HomeSelectCourse;
import com.wellera.offline.DownloadPDFInfo;
import com.wellera.offline.DownloadVideoInfo;
import com.wellera.offline.PdfDownloadManager;
import com.wellera.offline.VideoDownloadManager;
import com.wellera.zhanshi.ZhanShiDownloadInfo;

import org.robolectric.shadows.ShadowDialog;

import app.download.ZhanShiDownloadManager;
import offline.download.BaijiayunDownloadManager;
import stubserver.StubServer;

import java.util.ArrayList;

/** The cache managers are app-wide: each cache test starts with none of their records and the user's first exam and course chosen. */
public final class Caches {

    /**
     * Only static helpers; never instantiated.
     */
    private Caches() {
    }

    public static void reset(StubServer server) throws Exception {
        App app = App.getInstance();
        // Parses the server's first exam and takes its first course; this throws if that course
        // list is empty.
        app.homeCourses = new Gson().fromJson(server.data.getAsJsonArray("exams").get(0), HomeSelectCourse.class);
        app.currentCourse = app.homeCourses.getCourseList().get(0);
        for (DownloadVideoInfo info : VideoDownloadManager.getInstance().getAllInfos()) {
            VideoDownloadManager.getInstance().deleteDownload(info);
        }
        for (DownloadPDFInfo info : PdfDownloadManager.getInstance().getDownloadInfos()) {
            PdfDownloadManager.getInstance().deleteDownload(info);
        }
        // Iterates over a copy, since each delete may change the list the manager returned.
        for (ZhanShiDownloadInfo info : new ArrayList<>(ZhanShiDownloadManager.getInstance().getAllInfos())) {
            ZhanShiDownloadManager.getInstance().deleteDownload(info.getVodid());
        }
        BaijiayunDownloadManager bjy = BaijiayunDownloadManager.getInstance(app);
        for (BaijiayunDownloadInfo info : new ArrayList<>(bjy.getDownloadInfos())) {
            bjy.deleteDownload(info);
        }
    }

    /** The latest dialog once it is shown. */
    public static Dialog dialog() throws InterruptedException {
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the view of the latest dialog that shows this text, once a dialog shows it. */
    public static void tap(String text) throws InterruptedException {
        // A one-element array lets the lambda pass the found view out of waitFor.
        View[] view = new View[1];
        try {
            // Yields null while no dialog shows, so the loop keeps idling until a showing dialog
            // holds the text.
            TestServer.waitFor(() -> (view[0] = ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()
                    ? null : find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text)) != null);
        } catch (AssertionError e) {
            // Replaces the bare timeout message with the missing text.
            throw new AssertionError("no " + text);
        }
        view[0].performClick();
    }

    public static boolean shows(String text) throws InterruptedException {
        // Waits only for a dialog, not for the text, so this returns false if the text is not
        // shown at that moment.
        return find(dialog().getWindow().getDecorView(), text) != null;
    }

    private static View find(View view, String text) {
        // contentEquals needs the whole text to match; a substring does not.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Children are searched in order, and the first match wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
