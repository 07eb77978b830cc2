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
 * What the two old-cache readers share: the records of type T the old version of the app left
 * in its database.
 */
public abstract class OldRecords<T> {

    private final Class<T> type;
    private DbManager db;

    protected OldRecords(String dbName, Class<T> type) {
        this.type = type;
        try {
            db = x.getDb(new DbManager.DaoConfig()
                    .setDbName(dbName)
                    .setDbVersion(1));
        } catch (DbException e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    public List<T> getAllDownloads() {
        return find(null);
    }

    public List<T> getFinishedList() {
        return find("=");
    }

    public List<T> getDownloadingList() {
        return find("!=");
    }

    /**
     * Removes the record.
     */
    public void delete(T info) throws DbException {
        if (db != null) {
            db.delete(info);
        }
    }

    /**
     * Records whose state compares to FINISHED by op ("=" or "!="); all records when op is null.
     */
    private List<T> find(String op) {
        List<T> list = null;
        if (db != null) {
            try {
                Selector<T> selector = db.selector(type);
                if (op != null) {
                    selector.where("state", op, DownloadState.FINISHED.value());
                }
                list = selector.findAll();
            } catch (DbException e) {
                LogUtil.e(e.getMessage(), e);
            }
        }
        return list == null ? new ArrayList<T>() : list;
    }
}
