/*
 * Queues a batch of lecture PDFs with PdfDownloadManager. On a non-Wi-Fi connection a mobile-data
 * warning comes first. Then enqueueLessons asks for confirmation, and only its confirm button adds
 * one download per index across the three parallel lists, all under the same courseId. No
 * duplicate check is made here.
 */
package com.wellera.offline.util;

import android.view.View;
import android.widget.Toast;

import com.wellera.App;
import com.wellera.activities.BaseActivity;
import com.wellera.offline.PdfDownloadManager;
import com.wellera.utils.DateUtils;
import com.wellera.view.ConfirmDialog;
import com.wellera.view.ToastUtils;

import java.util.ArrayList;

import org.xutils.ex.DbException;

public class LessonCacheHelper {

    /**
     * 缓存课件所在的课程
     */
    public static void cacheLessons(final BaseActivity baseActivity, boolean isWifi, ArrayList<String> downloadUrls,
                                    ArrayList<String> downFileNames, ArrayList<String> ServerFileNames, String fileSize, final String courseId, boolean state) {
        // Uses the current course's title, so App's currentCourse must be set.
        cacheLessonsWithTitle(baseActivity, isWifi, downloadUrls, downFileNames, ServerFileNames,
                App.getInstance().currentCourse.getTitle(), fileSize, courseId, state);
    }

    public static void cacheLessonsWithTitle(final BaseActivity baseActivity, boolean isWifi, ArrayList<String> downloadUrls,
                                             ArrayList<String> downFileNames, ArrayList<String> ServerFileNames, final String courseTitle,
                                             String fileSize, final String courseId, boolean state) {
        try {
            if (!isWifi) {
                baseActivity.showTwoButtonDialog(null, "当前处于移动数据网络，确定继续？", "确定", new ConfirmDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(int which, View v) {
                        // The literal "modelStateValue" is passed as the model state in both
                        // branches.
                        enqueueLessons(baseActivity, downloadUrls, downFileNames, ServerFileNames, courseTitle, fileSize, courseId, state, "modelStateValue");
                    }
                }, "取消", null);
            } else
                enqueueLessons(baseActivity, downloadUrls, downFileNames, ServerFileNames, courseTitle, fileSize, courseId, state, "modelStateValue");
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.makeText(baseActivity, "下载出错", Toast.LENGTH_SHORT).show();
        }
    }

    private static void enqueueLessons(final BaseActivity baseActivity, final ArrayList<String> downloadUrls, final ArrayList<String> downFileNames,
                                       final ArrayList<String> ServerFileNames, final String courseTitle, final String fileSize, final String courseId, final boolean state, String modelStateValue) {
        baseActivity.showTwoButtonDialog(null, "确定缓存选中的讲义课程么？", "确定", new ConfirmDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(int which, View v) {
                try {
                    // downFileNames and ServerFileNames must be at least as long as downloadUrls;
                    // a shorter list throws IndexOutOfBoundsException, which the DbException
                    // handler does not catch.
                    for (int i = 0; i < downloadUrls.size(); i++) {
                        String fileKey = DateUtils.formatName(downloadUrls.get(i));
                        // Only the first item carries the caller's state; for three URLs with
                        // state true the flags are true, false, false.
                        PdfDownloadManager.getInstance().addDownload(fileKey, downFileNames.get(i), ServerFileNames.get(i),
                                courseId, i == 0 ? state : false, modelStateValue);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                    ToastUtils.makeText(baseActivity, "下载出错", Toast.LENGTH_SHORT).show();
                }
            }
        }, "取消", null);
    }
}
