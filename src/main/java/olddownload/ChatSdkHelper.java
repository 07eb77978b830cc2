/*
 * Opens the xUtils database "zhanshivodclass" once per process and serves ZhanShiDownloadInfo
 * records from it. It can return all records, or split them by whether their state equals
 * VodDownLoadStatus.FINISH's status. getInstance builds the single instance lazily under the class
 * lock and needs no Context. All three list methods go through find, which returns an empty list
 * rather than null when the database is missing or a query fails. deleteByVodId logs every
 * database error instead of throwing it.
 */
package olddownload;

import com.gensee.download.VodDownLoadStatus;
import com.wellera.offline.util.FileUtils;
import com.wellera.oldDown.ZhanShiDownloadInfo;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.db.Selector;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧版展视回放缓存: reads the ZhanShi records the old version of the app left in its database
 * zhanshivodclass; deleting removes the record and its file.
 */
public class ChatSdkHelper {

    private static ChatSdkHelper instance;

    /**
     * Null when opening failed; it is never retried, so every later call then returns empty lists
     * and deletes nothing.
     */
    private DbManager db;

    private ChatSdkHelper() {
        try {
            db = x.getDb(new DbManager.DaoConfig()
                    .setDbName("zhanshivodclass")
                    .setDbVersion(1));
        } catch (DbException e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    public static synchronized ChatSdkHelper getInstance() {
        if (instance == null) {
            instance = new ChatSdkHelper();
        }
        return instance;
    }

    public List<ZhanShiDownloadInfo> getDownloadList() {
        return find(null);
    }

    public List<ZhanShiDownloadInfo> getFinishedList() {
        return find("=");
    }

    public List<ZhanShiDownloadInfo> getDownloadingList() {
        return find("!=");
    }

    /**
     * Only the first record matching vodid is removed; no match, a null db or a DbException leaves
     * the database and the files as they are.
     */
    public void deleteByVodId(String vodid) {
        if (db == null) {
            return;
        }
        try {
            ZhanShiDownloadInfo info = db.selector(ZhanShiDownloadInfo.class).where("vodid", "=", vodid).findFirst();
            if (info != null) {
                db.delete(info);
                // The file is deleted only after the row delete succeeded, so a failed delete
                // keeps both.
                FileUtils.deleteFile(info.getFileSavePath());
            }
        } catch (DbException e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    /**
     * Records whose state compares to FINISH by op ("=" or "!="); all records when op is null.
     */
    private List<ZhanShiDownloadInfo> find(String op) {
        List<ZhanShiDownloadInfo> list = null;
        if (db != null) {
            try {
                Selector<ZhanShiDownloadInfo> selector = db.selector(ZhanShiDownloadInfo.class);
                if (op != null) {
                    // FINISH's status is compared with the stored state column, so "=" lists
                    // finished videos and "!=" lists every other state.
                    selector.where("state", op, VodDownLoadStatus.FINISH.getStatus());
                }
                list = selector.findAll();
            } catch (DbException e) {
                LogUtil.e(e.getMessage(), e);
            }
        }
        return list == null ? new ArrayList<ZhanShiDownloadInfo>() : list;
    }
}
