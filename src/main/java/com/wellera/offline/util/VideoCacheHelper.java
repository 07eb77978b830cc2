/*
 * Queues a batch of videos with VideoDownloadManager, one download per index across three parallel
 * lists. cacheVideos fills in the current course title and calls cacheVideosWithTitle, which
 * always asks for confirmation and uses the literal "modelStateValue". cacheVideosWithOptions lets
 * the caller skip the confirmation and passes fromLabel as the model state. Each path shows a
 * mobile-data warning off Wi-Fi before enqueueVideos runs. No duplicate check is made on this
 * path; isVideoCachedWithToast is offered separately.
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

import java.util.ArrayList;

import org.xutils.ex.DbException;

/**
 * 缓存视频课程
 */
public class VideoCacheHelper {

    /**
     * 缓存课件所在的课程，课程名取当前课程
     */
    public static void cacheVideos(final BaseActivity baseActivity, boolean isWifi, ArrayList<String> downUrls, ArrayList<String> downFileNames,
                                   ArrayList<String> ServerFileNames, String fileSize, final String courseId, boolean state) {
        // Requires App's currentCourse to be set, since its title is read here.
        cacheVideosWithTitle(baseActivity, isWifi, downUrls, downFileNames, ServerFileNames, App.getInstance().currentCourse.getTitle(), fileSize, courseId, state);
    }

    /**
     * 缓存课件所在的课程（全名）
     */
    public static void cacheVideosWithTitle(final BaseActivity baseActivity, boolean isWifi, ArrayList<String> downloadUrls, ArrayList<String> downFileNames,
                                            ArrayList<String> ServerFileNames, final String courseTitle, String fileSize, final String courseId, boolean state) {
        try {
            if (!isWifi) {
                baseActivity.showTwoButtonDialog(null, "当前处于移动数据网络，确定继续？", "确定", new ConfirmDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(int which, View v) {
                        // needDialogConfirm is fixed to true here, and the literal
                        // "modelStateValue" is the model state.
                        enqueueVideos(baseActivity, downloadUrls, downFileNames, ServerFileNames, courseTitle, fileSize, courseId, state, true, "modelStateValue");
                    }
                }, "取消", null);
            } else
                enqueueVideos(baseActivity, downloadUrls, downFileNames, ServerFileNames, courseTitle, fileSize, courseId, state, true, "modelStateValue");
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.makeText(baseActivity, "下载出错", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 缓存视频，可选择是否弹出确认框
     */
    public static void cacheVideosWithOptions(final BaseActivity baseActivity, boolean isWifi, ArrayList<String> downloadUrls, ArrayList<String> downFileNames,
                                              ArrayList<String> ServerFileNames, final String courseTitle, String fileSize, final String courseId, boolean state,
                                              boolean needDialogConfirm, final String fromLabel) {
        try {
            if (!isWifi) {
                baseActivity.showTwoButtonDialog(null, "当前处于移动数据网络，确定继续？", "确定", new ConfirmDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(int which, View v) {
                        // fromLabel is forwarded as the model state for every queued video.
                        enqueueVideos(baseActivity, downloadUrls, downFileNames, ServerFileNames, courseTitle, fileSize, courseId, state, needDialogConfirm, fromLabel);
                    }
                }, "取消", null);
            } else
                enqueueVideos(baseActivity, downloadUrls, downFileNames, ServerFileNames, courseTitle, fileSize, courseId, state, needDialogConfirm, fromLabel);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.makeText(baseActivity, "下载出错", Toast.LENGTH_SHORT).show();
        }
    }

    private static void enqueueVideos(final BaseActivity baseActivity, final ArrayList<String> downloadUrls, final ArrayList<String> downFileNames,
                                      final ArrayList<String> ServerFileNames, final String courseTitle, final String fileSize, final String courseId, final boolean state,
                                      boolean needDialogConfirm, final String modelStateValue) {
        // Both branches run the same loop; the only difference is whether a confirmation dialog
        // gates it.
        if (needDialogConfirm) {
            baseActivity.showTwoButtonDialog(null, "确定缓存选中的视频课程么？", "确定", new ConfirmDialog.ButtonClickListener() {
                @Override
                public void onButtonClick(int which, View v) {
                    try {
                        // downFileNames and ServerFileNames must be at least as long as
                        // downloadUrls; a shorter list throws IndexOutOfBoundsException, which is
                        // not a DbException and is not caught here.
                        for (int i = 0; i < downloadUrls.size(); i++) {
                            String fileKey = DateUtils.formatName(downloadUrls.get(i));
                            // Only index 0 receives the caller's state; two URLs with state true
                            // are added with true, then false.
                            VideoDownloadManager.getInstance().addDownload(fileKey, downFileNames.get(i), ServerFileNames.get(i),
                                    courseId, i == 0 ? state : false, modelStateValue);
                        }
                    } catch (DbException e) {
                        // A DbException ends the loop; items before the failure have already been
                        // passed to addDownload.
                        e.printStackTrace();
                        ToastUtils.makeText(baseActivity, "下载出错", Toast.LENGTH_SHORT).show();
                    }
                }
            }, "取消", null);
        } else {
            // Without confirmation the loop runs synchronously, so on Wi-Fi a non-DbException from
            // it reaches the calling method's catch-all and shows the error toast.
            try {
                for (int i = 0; i < downloadUrls.size(); i++) {
                    String fileKey = DateUtils.formatName(downloadUrls.get(i));
                    VideoDownloadManager.getInstance().
                            addDownload(fileKey, downFileNames.get(i), ServerFileNames.get(i), courseId, i == 0 ? state : false, modelStateValue);
                }
            } catch (DbException e) {
                e.printStackTrace();
                ToastUtils.makeText(baseActivity, "下载出错", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 判断视频课件是否缓存
     */
    public static boolean isVideoCachedWithToast(Context context, String path, boolean hasToast) {
        // Queries isDownloaded twice, once to decide the toast and once for the result; hasToast
        // false makes it a silent check.
        if (VideoDownloadManager.getInstance().isDownloaded(path) && hasToast)
            ToastUtils.makeText(context, "该视频已在缓存列表中，\n无法缓存", Toast.LENGTH_LONG).show();
        return VideoDownloadManager.getInstance().isDownloaded(path);
    }
}
