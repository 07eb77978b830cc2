package com.wellera.oldDown;

import com.wellera.offline.util.FileUtils;

import org.xutils.ex.DbException;

/**
 * 旧版视频缓存: reads the video records the old version of the app left in its database
 * videodownload; deleting removes the record and its file.
 */
public class DownloadCacheManager extends OldRecords<DownloadVideoInfo> {

    private static DownloadCacheManager instance;

    private DownloadCacheManager() {
        super("videodownload", DownloadVideoInfo.class);
    }

    public static synchronized DownloadCacheManager getInstance() {
        if (instance == null) {
            instance = new DownloadCacheManager();
        }
        return instance;
    }

    @Override
    public void delete(DownloadVideoInfo info) throws DbException {
        super.delete(info);
        FileUtils.deleteFile(info.getFileSavePath());
    }
}
