package com.wellera.oldDown;

import com.wellera.offline.DownloadState;
import com.wellera.offline.util.FileUtils;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.db.Selector;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧版视频缓存: reads the video records the old version of the app left in its database
 * videodownload; deleting removes the record and its file.
 */
public class DownloadCacheManager {

    private static DownloadCacheManager instance;

    private DbManager db;

    private DownloadCacheManager() {
        try {
            db = x.getDb(new DbManager.DaoConfig()
                    .setDbName("videodownload")
                    .setDbVersion(1));
        } catch (DbException e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    public static synchronized DownloadCacheManager getInstance() {
        if (instance == null) {
            instance = new DownloadCacheManager();
        }
        return instance;
    }

    public List<DownloadVideoInfo> getAllDownloads() {
        return find(null);
    }

    public List<DownloadVideoInfo> getFinishedList() {
        return find("=");
    }

    public List<DownloadVideoInfo> getDownloadingList() {
        return find("!=");
    }

    public void delete(DownloadVideoInfo info) throws DbException {
        if (db != null) {
            db.delete(info);
        }
        FileUtils.deleteFile(info.getFileSavePath());
    }

    /**
     * Records whose state compares to FINISHED by op ("=" or "!="); all records when op is null.
     */
    private List<DownloadVideoInfo> find(String op) {
        List<DownloadVideoInfo> list = null;
        if (db != null) {
            try {
                Selector<DownloadVideoInfo> selector = db.selector(DownloadVideoInfo.class);
                if (op != null) {
                    selector.where("state", op, DownloadState.FINISHED.value());
                }
                list = selector.findAll();
            } catch (DbException e) {
                LogUtil.e(e.getMessage(), e);
            }
        }
        return list == null ? new ArrayList<DownloadVideoInfo>() : list;
    }
}
