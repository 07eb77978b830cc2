package com.wellera.oldDown;

import com.wellera.offline.DownloadState;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.db.Selector;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧版讲义缓存: reads the PDF records the old version of the app left in its database
 * pdfdownclass.
 */
public class OldPdfManager {

    private static OldPdfManager instance;

    private DbManager db;

    private OldPdfManager() {
        try {
            db = x.getDb(new DbManager.DaoConfig()
                    .setDbName("pdfdownclass")
                    .setDbVersion(1));
        } catch (DbException e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    public static synchronized OldPdfManager getInstance() {
        if (instance == null) {
            instance = new OldPdfManager();
        }
        return instance;
    }

    public List<DownloadPDFInfo> getAllDownloads() {
        return find(null);
    }

    public List<DownloadPDFInfo> getFinishedList() {
        return find("=");
    }

    public List<DownloadPDFInfo> getDownloadingList() {
        return find("!=");
    }

    /**
     * Removes the record; the caller deletes the file.
     */
    public void delete(DownloadPDFInfo info) throws DbException {
        if (db != null) {
            db.delete(info);
        }
    }

    /**
     * Records whose state compares to FINISHED by op ("=" or "!="); all records when op is null.
     */
    private List<DownloadPDFInfo> find(String op) {
        List<DownloadPDFInfo> list = null;
        if (db != null) {
            try {
                Selector<DownloadPDFInfo> selector = db.selector(DownloadPDFInfo.class);
                if (op != null) {
                    selector.where("state", op, DownloadState.FINISHED.value());
                }
                list = selector.findAll();
            } catch (DbException e) {
                LogUtil.e(e.getMessage(), e);
            }
        }
        return list == null ? new ArrayList<DownloadPDFInfo>() : list;
    }
}
