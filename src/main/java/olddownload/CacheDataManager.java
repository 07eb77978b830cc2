package olddownload;

import android.content.Context;

import offline.download.BaijiayunDownloadManager;

import com.baijiayun.download.constant.TaskStatus;
import com.wellera.oldDown.BaijiayunDownloadInfo;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.db.Selector;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧版百家云缓存: reads the Baijiayun records from the database baijiayunnewclass that
 * BaijiayunDownloadManager keeps; deleting goes through BaijiayunDownloadManager so its task and
 * list go too.
 */
public class CacheDataManager {

    private static CacheDataManager instance;

    private final Context context;
    private DbManager db;

    private CacheDataManager(Context context) {
        this.context = context.getApplicationContext();
        try {
            db = x.getDb(new DbManager.DaoConfig()
                    .setDbName("baijiayunnewclass")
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

    public void delete(BaijiayunDownloadInfo info) throws DbException {
        BaijiayunDownloadManager manager = BaijiayunDownloadManager.getInstance(context);
        for (com.wellera.baijiayun.BaijiayunDownloadInfo item : manager.getDownloadInfos()) {
            if (item.getId() == info.getId()) {
                manager.deleteDownload(item);
                return;
            }
        }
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
                    selector.where("state", op, TaskStatus.Finish.getType());
                }
                list = selector.findAll();
            } catch (DbException e) {
                LogUtil.e(e.getMessage(), e);
            }
        }
        return list == null ? new ArrayList<BaijiayunDownloadInfo>() : list;
    }
}
