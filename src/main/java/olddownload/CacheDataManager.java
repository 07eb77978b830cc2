/*
 * Opens the xUtils database "baijiayunclass" once per process and serves BaijiayunDownloadInfo
 * records from it. It can return all records, or split them by whether their state equals
 * TaskStatus.Finish's type. getInstance builds the single instance lazily under the class lock.
 * Every query goes through find, which turns a missing database or a DbException into an empty
 * list, so callers never get null. delete removes the row only when the database opened, and tries
 * the file after it.
 */
package olddownload;

import android.content.Context;

import com.baijiayun.download.constant.TaskStatus;
import com.wellera.offline.util.FileUtils;
import com.wellera.oldDown.BaijiayunDownloadInfo;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.db.Selector;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧版百家云缓存: reads the Baijiayun records the old version of the app left in its database
 * baijiayunclass; deleting removes the record and its file.
 */
public class CacheDataManager {

    /**
     * Created by the first getInstance call; the constructor never uses its Context, and later
     * calls ignore theirs.
     */
    private static CacheDataManager instance;

    /**
     * Stays null when opening failed, because getInstance never builds a second instance; each
     * method checks it and skips the database work.
     */
    private DbManager db;

    private CacheDataManager(Context context) {
        try {
            db = x.getDb(new DbManager.DaoConfig()
                    .setDbName("baijiayunclass")
                    .setDbVersion(1));
        } catch (DbException e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    public static synchronized CacheDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheDataManager(context);
        }
        return instance;
    }

    public List<BaijiayunDownloadInfo> getAllData() {
        return find(null);
    }

    public List<BaijiayunDownloadInfo> getFinishedList() {
        return find("=");
    }

    public List<BaijiayunDownloadInfo> getDownloadingList() {
        return find("!=");
    }

    /**
     * A DbException from the row delete propagates before the file is touched, so the file is
     * kept; with db null the file is still deleted.
     */
    public void delete(BaijiayunDownloadInfo info) throws DbException {
        if (db != null) {
            db.delete(info);
        }
        FileUtils.deleteFile(info.getFileSavePath());
    }

    /**
     * Records whose state compares to Finish by op ("=" or "!="); all records when op is null.
     */
    private List<BaijiayunDownloadInfo> find(String op) {
        List<BaijiayunDownloadInfo> list = null;
        if (db != null) {
            try {
                Selector<BaijiayunDownloadInfo> selector = db.selector(BaijiayunDownloadInfo.class);
                if (op != null) {
                    // For example, op "!=" returns every record whose state is not the finished
                    // type, which is what getDownloadingList lists.
                    selector.where("state", op, TaskStatus.Finish.getType());
                }
                list = selector.findAll();
            } catch (DbException e) {
                LogUtil.e(e.getMessage(), e);
            }
        }
        // A null from findAll, a failed query or a missing database all end here as a new, empty,
        // modifiable list.
        return list == null ? new ArrayList<BaijiayunDownloadInfo>() : list;
    }
}
