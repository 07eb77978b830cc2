/*
 * Overrides the start, progress, success, error, cancel and finish callback hooks of a file
 * download for a video record.
 */
package com.wellera.offline;

import android.view.View;

import java.io.File;

import org.xutils.common.Callback;

/**
 * 视频下载回调
 */
public class VideoDownloadCallback extends DownloadItemHolder {

    /**
     * Hands the view and the DownloadVideoInfo record straight to DownloadItemHolder; this class
     * keeps no fields of its own.
     */
    public VideoDownloadCallback(View view, DownloadVideoInfo downloadVideoInfo) {
        super(view, downloadVideoInfo);
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onLoading(long total, long current) {

    }

    @Override
    public void onSuccess(File result) {

    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {

    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }

    @Override
    public void onFinished() {

    }
}
