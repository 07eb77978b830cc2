/*
 * Singleton that runs FileDownloadManager for videos. Records live in the videodownloadnew
 * database, new files go under the video download folder, and each row's DownloadItemHolder
 * receives its record through bindInfo.
 */
package com.wellera.offline;

import com.wellera.offline.util.FileUtils;

import org.xutils.x;

import java.util.List;

/**
 * 视频下载管理器. Records live in the xUtils table videodownloadnew; progress goes to the row's
 * DownloadItemHolder.
 */
public class VideoDownloadManager extends FileDownloadManager<DownloadVideoInfo, DownloadItemHolder> {

    private static VideoDownloadManager instance;

    private VideoDownloadManager() {
        super("videodownloadnew", DownloadVideoInfo.class);
    }

    /**
     * Built on the first call, which opens the database and loads its records; the check inside
     * the lock stops a second construction.
     */
    public static VideoDownloadManager getInstance() {
        if (instance == null) {
            synchronized (VideoDownloadManager.class) {
                if (instance == null) {
                    instance = new VideoDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Records not yet FINISHED, including waiting, stopped and failed ones.
     */
    public List<DownloadVideoInfo> getDownloadingVideos() {
        return byState(false);
    }

    public List<DownloadVideoInfo> getFinishedVideos() {
        return byState(true);
    }

    @Override
    protected DownloadVideoInfo newInfo() {
        return new DownloadVideoInfo();
    }

    @Override
    protected String downloadDir() {
        return FileUtils.getVideoDownloadDir(x.app());
    }

    @Override
    protected void bind(DownloadItemHolder holder, DownloadVideoInfo info) {
        // Called before a download's events reach the holder.
        holder.bindInfo(info);
    }
}
