/*
 * Queues courseware PDF downloads with PdfDownloadManager after a duplicate check and user
 * confirmation. Each entry point derives a file key from the spread URL via DateUtils.formatName
 * and returns early if the server URL is already downloaded. On a non-Wi-Fi connection it shows a
 * mobile-data warning before the "cache this courseware" confirmation, and only the final confirm
 * button calls addDownload. saveCourseware skips both dialogs and the duplicate toast, and
 * cacheCoursewareWithCallback also reports a successful add to a callback. Each add failure ends
 * in a short error toast rather than an exception.
 */
package com.wellera.offline.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.wellera.App;
import com.wellera.activities.BaseActivity;
import com.wellera.offline.PdfDownloadManager;
import com.wellera.utils.DateUtils;
import com.wellera.view.ConfirmDialog;
import com.wellera.view.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.xutils.ex.DbException;

/**
 * 缓存课程课件
 */
public class CourseCacheHelper {

    /**
     * 缓存课件，课程名取当前课程
     */
    public static void cacheCourseware(final BaseActivity baseActivity, boolean isWifi, String spreadUrl, String title,
                                       final String serverUrl, String fileSize, final String attachmentId, boolean state, final String modelStateValue) {
        // UTF-8 is a charset every Java platform must support, so this catch should not run; if it
        // did, the still-encoded URL would go on to key derivation. A malformed percent escape
        // throws IllegalArgumentException, which is not caught here.
        try {
            spreadUrl = URLDecoder.decode(spreadUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The course title is read from App's current course at call time, so currentCourse must
        // be set before this is called.
        cacheCoursewareWithTitle(baseActivity, isWifi, spreadUrl, title,
                serverUrl, App.getInstance().currentCourse.getTitle(), fileSize, attachmentId, state, modelStateValue);
    }

    /**
     * 缓存课件，课程名由调用方传入
     */
    public static void cacheCoursewareWithTitle(final BaseActivity baseActivity, boolean isWifi, final String spreadUrl,
                                                final String title, final String serverUrl, String courseTitle, final String fileSize, final String attachmentId, boolean state, final String modelStateValue) {
        // The file key comes from the spread URL, while the duplicate check below is keyed on
        // serverUrl.
        final String fileKey = DateUtils.formatName(spreadUrl);
        // Passing true shows the already-cached toast before returning, so no dialog appears for a
        // duplicate.
        if (isCoursewareCachedWithToast(baseActivity, serverUrl, true))
            return;
        try {
            // On mobile data the user sees two dialogs in turn: this warning, then the
            // confirmation from enqueueCourseware.
            if (!isWifi) {
                baseActivity.showTwoButtonDialog(null, "当前处于移动数据网络，确定继续？", "确定", new ConfirmDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(int which, View v) {
                        enqueueCourseware(baseActivity, fileKey, title, serverUrl, courseTitle, fileSize, attachmentId, state, modelStateValue);
                    }
                }, "取消", null);
            } else
                enqueueCourseware(baseActivity, fileKey, title, serverUrl, courseTitle, fileSize, attachmentId, state, modelStateValue);
        } catch (Exception e) {
            // This catch only covers exceptions thrown while the dialogs are being shown; the
            // click handlers run later, outside this try.
            e.printStackTrace();
            ToastUtils.makeText(baseActivity, "下载出错", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Silent, immediate variant: it decodes and keys the URL like cacheCourseware but shows no
     * dialog and no duplicate toast, and adds the download at once.
     */
    public static void saveCourseware(final BaseActivity baseActivity, String spreadUrl, String title,
                                      final String serverUrl, final String attachmentId, boolean state, final String modelStateValue) {
        try {
            spreadUrl = URLDecoder.decode(spreadUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final String fileKey = DateUtils.formatName(spreadUrl);
        if (isCoursewareCachedWithToast(baseActivity, serverUrl, false))
            return;
        try {
            PdfDownloadManager.getInstance().addDownload(fileKey, title, serverUrl, attachmentId,
                    state, modelStateValue);
        } catch (DbException e) {
            e.printStackTrace();
            ToastUtils.makeText(baseActivity, "下载出错", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the final confirmation; the cancel button has a null listener, so cancelling queues
     * nothing.
     */
    private static void enqueueCourseware(final BaseActivity baseActivity, final String fileKey, final String title,
                                          final String serverUrl, final String courseTitle, final String fileSize, final String attachmentId, final boolean state, final String modelStateValue) {
        baseActivity.showTwoButtonDialog(null, "确定缓存该课件么？", "确定", new ConfirmDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(int which, View v) {
                try {
                    PdfDownloadManager.getInstance().addDownload(fileKey, title,
                            serverUrl, attachmentId, state, modelStateValue);
                } catch (DbException e) {
                    e.printStackTrace();
                    ToastUtils.makeText(baseActivity, "下载出错", Toast.LENGTH_SHORT).show();
                }
            }
        }, "取消", null);
    }

    /**
     * Same flow as cacheCoursewareWithTitle, but the confirm dialog is built inline and
     * callback.onResult(true) runs only after addDownload returns; it is not called on cancel or
     * on DbException.
     */
    public static void cacheCoursewareWithCallback(final BaseActivity baseActivity, boolean isWifi, final String spreadUrl, final String title,
                                                   final String serverUrl, final String fileSize, final boolean state, final String attachmentId, final Callback2 callback) {
        // Decoding into a separate local keeps spreadUrl final and leaves the raw URL as the
        // fallback if decoding fails.
        String decodeStr = spreadUrl;
        try {
            decodeStr = URLDecoder.decode(spreadUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final String fileKey = DateUtils.formatName(decodeStr);
        if (isCoursewareCachedWithToast(baseActivity, serverUrl, true))
            return;
        try {
            if (!isWifi) {
                baseActivity.showTwoButtonDialog(null, "当前处于移动数据网络，确定继续？", "确定", new ConfirmDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(int which, View v) {
                        // On mobile data the course confirmation is nested inside the warning
                        // dialog's confirm handler, so both dialogs must be accepted.
                        baseActivity.showTwoButtonDialog(null, "确定缓存该课件么？", "确定", new ConfirmDialog.ButtonClickListener() {

                            @Override
                            public void onButtonClick(int which, View v) {
                                try {
                                    PdfDownloadManager.getInstance().addDownload(fileKey, title, serverUrl, fileSize, state, attachmentId);
                                    // A null callback is allowed, and the boolean that onResult
                                    // returns is ignored.
                                    if (callback != null) {
                                        callback.onResult(true);
                                    }
                                } catch (DbException e) {
                                    e.printStackTrace();
                                    ToastUtils.makeText(baseActivity, "下载出错", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, "取消", null);
                    }
                }, "取消", null);
            } else {
                baseActivity.showTwoButtonDialog(null, "确定缓存该课件么？", "确定", new ConfirmDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(int which, View v) {
                        try {
                            PdfDownloadManager.getInstance().addDownload(fileKey, title, serverUrl, fileSize, state, attachmentId);
                            if (callback != null) {
                                callback.onResult(true);
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                            ToastUtils.makeText(baseActivity, "下载出错", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, "取消", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.makeText(baseActivity, "下载出错", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Silent form of the duplicate check; it returns the same result without a toast.
     */
    public static boolean isCoursewareCached(Context context, String url) {
        return isCoursewareCachedWithToast(context, url, false);
    }

    /**
     * 判断课件是否缓存
     */
    public static boolean isCoursewareCachedWithToast(Context context, String url, boolean hasToast) {
        // isDownloaded is queried twice, once to decide the toast and once for the return value.
        if (PdfDownloadManager.getInstance().isDownloaded(url) && hasToast)
            ToastUtils.makeText(context, "该课件已在缓存列表中，\n无法缓存", Toast.LENGTH_LONG).show();
        return PdfDownloadManager.getInstance().isDownloaded(url);
    }

    /**
     * Callers in this class pass only true, after a successful add, and ignore the returned
     * boolean.
     */
    public interface Callback2 {
        boolean onResult(boolean success);
    }

}
