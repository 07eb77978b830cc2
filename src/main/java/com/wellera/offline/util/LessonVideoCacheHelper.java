/*
 * Queues a single video download with VideoDownloadManager, keyed by attachment id.
 * cacheVideoAndCourseware and cacheVideoAndCoursewareWithFlag decode the spread URL, take the
 * current course title and delegate to cacheVideoAndCoursewareCore; the first always asks for
 * confirmation, the second lets the caller skip it. The core derives the file key, stops with a
 * toast if attachId is already downloaded, and shows a mobile-data warning off Wi-Fi. Then
 * enqueueVideoAndCourseware either confirms or adds at once.
 */
package com.wellera.offline.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.wellera.App;
import com.wellera.activities.BaseActivity;
import com.wellera.offline.VideoDownloadManager;
import com.wellera.utils.DateUtils;
import com.wellera.view.ConfirmDialog;
import com.wellera.view.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.xutils.ex.DbException;

public class LessonVideoCacheHelper {

    public static void cacheVideoAndCourseware(final BaseActivity baseActivity, boolean isWifi, String spreadUrl, String fileName, final String attachId,
                                               String serverUrl, final String courseId, boolean courseConfirm, final String modelStateValue) {
        try {
            // If UTF-8 decoding were to fail, the raw URL is kept; malformed escapes throw
            // IllegalArgumentException to the caller.
            spreadUrl = URLDecoder.decode(spreadUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // needDialogConfirm is fixed to true, so this entry always shows the confirmation dialog.
        cacheVideoAndCoursewareCore(baseActivity, isWifi, spreadUrl, fileName, attachId, App.getInstance().currentCourse.getTitle(), serverUrl, courseId, courseConfirm, true, modelStateValue);
    }

    public static void cacheVideoAndCoursewareWithFlag(final BaseActivity baseActivity, boolean isWifi, String spreadUrl, String fileName, final String attachId,
                                                       String serverUrl, final String courseId, boolean courseConfirm, boolean needDialogConfirm, final String modelStateValue) {
        try {
            spreadUrl = URLDecoder.decode(spreadUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        cacheVideoAndCoursewareCore(baseActivity, isWifi, spreadUrl, fileName, attachId,
                App.getInstance().currentCourse.getTitle(), serverUrl, courseId, courseConfirm, needDialogConfirm, modelStateValue);
    }


    /**
     * Expects an already decoded URL; both public wrappers decode before calling it.
     */
    public static void cacheVideoAndCoursewareCore(final BaseActivity baseActivity, boolean isWifi, final String spreadUrl, final String fileName, final String attachId,
                                                   final String courseTitle, final String serverUrl, final String courseId, boolean courseConfirm, final boolean needDialogConfirm, final String modelStateValue) {
        final String fileKey = DateUtils.formatName(spreadUrl);
        // The duplicate check uses attachId, not the URL, and shows the already-cached toast
        // before returning.
        if (isVideoCachedWithToast(baseActivity, attachId, true))
            return;
        try {
            // On Wi-Fi with needDialogConfirm false, the download is added synchronously inside
            // this try, so a runtime exception from addDownload also reaches the catch-all below
            // and shows the error toast.
            if (!isWifi) {
                baseActivity.showTwoButtonDialog(null, "当前处于移动数据网络，确定继续？", "确定", new ConfirmDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(int which, View v) {
                        enqueueVideoAndCourseware(baseActivity, fileKey, fileName, attachId, courseTitle, serverUrl, courseId, courseConfirm, needDialogConfirm, modelStateValue);
                    }
                }, "取消", null);
            } else
                enqueueVideoAndCourseware(baseActivity, fileKey, fileName, attachId, courseTitle, serverUrl, courseId, courseConfirm, needDialogConfirm, modelStateValue);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.makeText(baseActivity, "下载出错", Toast.LENGTH_SHORT).show();
        }
    }

    private static void enqueueVideoAndCourseware(final BaseActivity baseActivity, final String fileKey, final String fileName, final String attachId,
                                                  final String courseTitle, final String serverUrl, final String courseId, final boolean courseConfirm,
                                                  final boolean needDialogConfirm, final String modelStateValue) {
        // When confirmation is required, nothing is queued until the confirm button is pressed;
        // cancel has a null listener.
        if (needDialogConfirm) {
            baseActivity.showTwoButtonDialog(null, "确定缓存该视频课程和讲义么？", "确定", new ConfirmDialog.ButtonClickListener() {
                @Override
                public void onButtonClick(int which, View v) {
                    try {
                        // courseConfirm is passed through as the download's state flag.
                        VideoDownloadManager.getInstance().addDownload(fileKey, fileName, attachId, courseId, courseConfirm, modelStateValue);
                    } catch (DbException e) {
                        e.printStackTrace();
                        ToastUtils.makeText(baseActivity, "下载出错", Toast.LENGTH_SHORT).show();
                    }
                }
            }, "取消", null);
        } else {
            try {
                VideoDownloadManager.getInstance().addDownload(fileKey, fileName, attachId, courseId, courseConfirm, modelStateValue);
            } catch (DbException e) {
                e.printStackTrace();
                ToastUtils.makeText(baseActivity, "下载出错", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Silent form of the duplicate check; it never shows a toast.
     */
    public static boolean isVideoCached(Context context, String url) {
        return isVideoCachedWithToast(context, url, false);
    }

    public static boolean isVideoCachedWithToast(Context context, String path, boolean hasToast) {
        // isDownloaded is queried twice, once for the toast and once for the result.
        if (VideoDownloadManager.getInstance().isDownloaded(path) && hasToast)
            ToastUtils.makeText(context, "该视频已在缓存列表中，\n无法缓存", Toast.LENGTH_LONG).show();
        return VideoDownloadManager.getInstance().isDownloaded(path);
    }
}
