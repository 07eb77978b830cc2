/*
 * Keeps the app's offline video and playback downloads for the Baijiayun SDK. One process-wide
 * instance pairs an xUtils database of BaijiayunDownloadInfo records, mirrored in an in-memory
 * list, with the SDK's DownloadManager, which owns the actual DownloadTask objects. startDownload
 * finds or creates a record, then asks the SDK for a new task asynchronously and starts it on the
 * main thread; if the SDK reports an error, the record is deleted. Pause, resume and delete find
 * the SDK task again through findTask, which matches the record's vodid against a task's videoId
 * (type 1) or roomId (type 0). The constructor and each later getInstance call give the SDK a
 * definition priority list chosen from MainActivity.qualityLevel.
 */
package offline.download;

import android.content.Context;
import android.widget.Toast;

import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.DownloadManager;
import com.baijiayun.download.DownloadService;
import com.baijiayun.download.DownloadTask;
import com.baijiayun.download.constant.DownloadType;
import com.baijiayun.download.constant.TaskStatus;
import com.wellera.activities.MainActivity;
import com.wellera.baijiayun.BaijiayunDownloadInfo;
import com.wellera.utils.DateUtils;
import com.wellera.view.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * <p>
 * major function：百家云视频下载
 */
public class BaijiayunDownloadManager {
    /**
     * Opened once in the constructor; it stays null if x.getDb throws, because that exception is
     * only logged.
     */
    private DbManager db;
    /**
     * Set by getInstance on its first call; it is public and static, so other code can read it
     * directly.
     */
    public static BaijiayunDownloadManager instance;
    /**
     * In-memory copy of the saved records. The constructor fills it from the database, and
     * startDownload and deleteDownload keep it in step; getDownloadInfos hands out this same list.
     */
    private final List<BaijiayunDownloadInfo> downloadInfos;
    private Context context;
    /**
     * Static SDK manager, reassigned each time the constructor runs; most methods here test it for
     * null before using it.
     */
    public static DownloadManager downloadManager;

    /**
     * Order in which the SDK should try definitions. This starting value equals the qualityLevel 0
     * order, and it is replaced in the constructor and on every later getInstance call.
     */
    private static List<VideoDefinition> definitionList = new ArrayList<>(Arrays.asList(VideoDefinition.SD, VideoDefinition.HD,
            VideoDefinition.SHD, VideoDefinition._720P, VideoDefinition._1080P));

    /**
     * <p>
     * major function: 百家云下载管理器(单例模式)
     */
    private BaijiayunDownloadManager(Context context) {
        downloadInfos = new ArrayList<>();
        this.context = context;
        // This database name and version decide where the records live; every
        // BaijiayunDownloadInfo row is read back into downloadInfos below.
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName("baijiayunnewclass")
                .setDbVersion(1);
        try {
            db = x.getDb(daoConfig);
            List<BaijiayunDownloadInfo> infoList = db.selector(BaijiayunDownloadInfo.class).findAll();
            // A null result from findAll leaves the list empty.
            if (infoList != null) {
                for (BaijiayunDownloadInfo info : infoList) {
                    downloadInfos.add(info);
                }
            }
        } catch (DbException e) {
            // A database failure is only logged, so construction goes on with an empty list and
            // the SDK is still set up.
            LogUtil.d(e.getMessage(), e);
        }

        downloadManager = DownloadService.getDownloadManager(context);
        // Downloaded files go under the app's external files directory, in
        // studyapp/baijiayunnewclass/.
        downloadManager.setTargetFolder(context.getExternalFilesDir("") + "/studyapp/baijiayunnewclass/");

        // Picks which definition the SDK tries first: 0 starts with SD, 1 with HD, 2 with SHD, and
        // any other value falls back to the 0 order; 720P and 1080P always come last. For example,
        // qualityLevel 1 gives HD, SHD, SD, 720P, 1080P.
        switch (MainActivity.qualityLevel) {
            case 0: {
                definitionList = new ArrayList<>(Arrays.asList(VideoDefinition.SD, VideoDefinition.HD,
                        VideoDefinition.SHD, VideoDefinition._720P, VideoDefinition._1080P));
            }
            break;
            case 1: {
                definitionList = new ArrayList<>(Arrays.asList(
                        VideoDefinition.HD, VideoDefinition.SHD, VideoDefinition.SD,
                        VideoDefinition._720P, VideoDefinition._1080P));

            }
            break;
            case 2: {
                definitionList = new ArrayList<>(Arrays.asList(
                        VideoDefinition.SHD, VideoDefinition.SD, VideoDefinition.HD,
                        VideoDefinition._720P, VideoDefinition._1080P));
            }
            break;
            default:
                definitionList = new ArrayList<>(Arrays.asList(VideoDefinition.SD, VideoDefinition.HD,
                        VideoDefinition.SHD, VideoDefinition._720P, VideoDefinition._1080P));
                break;
        }

        // The preference is set first and then the SDK reloads its stored task information, the
        // same order used in getInstance.
        downloadManager.setPreferredDefinitionList(definitionList);
        downloadManager.loadDownloadInfo();
    }

    /**
     * major function:获取单例对象
     */
    public static BaijiayunDownloadManager getInstance(Context context) {
        // The first call builds the instance with the given context; later calls ignore their
        // context argument and only refresh the definition order.
        if (instance == null) {
            synchronized (BaijiayunDownloadManager.class) {
                if (instance == null) {
                    instance = new BaijiayunDownloadManager(context);
                }
            }
        } else {
            //每次进入都重新设置清晰度优先级
            switch (MainActivity.qualityLevel) {
                case 0: {
                    definitionList = new ArrayList<>(Arrays.asList(VideoDefinition.SD, VideoDefinition.HD,
                            VideoDefinition.SHD, VideoDefinition._720P, VideoDefinition._1080P));
                }
                break;
                case 1: {
                    definitionList = new ArrayList<>(Arrays.asList(VideoDefinition.HD, VideoDefinition.SHD,
                            VideoDefinition.SD, VideoDefinition._720P, VideoDefinition._1080P));
                }
                break;
                case 2: {
                    definitionList = new ArrayList<>(Arrays.asList(
                            VideoDefinition.SHD, VideoDefinition.SD, VideoDefinition.HD,
                            VideoDefinition._720P, VideoDefinition._1080P));
                }
                break;
                default:
                    definitionList = new ArrayList<>(Arrays.asList(VideoDefinition.SD, VideoDefinition.HD,
                            VideoDefinition.SHD, VideoDefinition._720P, VideoDefinition._1080P));
                    break;
            }

            // Applying the list again here lets a change to MainActivity.qualityLevel take effect
            // on the next getInstance call without building a new instance; loadDownloadInfo is
            // then also run again on each such call.
            downloadManager.setPreferredDefinitionList(definitionList);
            downloadManager.loadDownloadInfo();
        }
        return instance;
    }


    /**
     * <p>
     * major function: 开始下载
     *
     * @param partnerId key参数
     * @param roomId    房间号
     * @param videoId   视频id
     * @param videoPwd  视频密码
     * @param label     标签
     * @param modelStateValue 状态值
     */
    public void startDownload(String partnerId,
                              String roomId, String videoId, String videoPwd,
                              String label, DownloadType downloadType,
                              String modelStateValue) throws DbException {

        // For Video the id is matched against task videoIds (type 1); for Playback the same
        // videoId string is matched against task roomIds (type 0); any other type leaves the task
        // null. Long.valueOf throws NumberFormatException for a non-numeric videoId before
        // anything is saved.
        DownloadTask newDownloadTask = null;
        if (downloadType == DownloadType.Video) {
            newDownloadTask = findTask(Long.valueOf(videoId), 1);
        } else if (downloadType == DownloadType.Playback) {
            newDownloadTask = findTask(Long.valueOf(videoId), 0);
        }

        BaijiayunDownloadInfo downloadInfo;
        //判断有没有同名的下载信息，有了就不建立新的 BaijiayunDownloadInfo
        try {
            // A record with the same label and vodid is reused, so asking again does not add a
            // second row. A query failure counts as no match, and a new record is created.
            downloadInfo = db
                    .selector(BaijiayunDownloadInfo.class)
                    .where("label", "=", label)
                    .and("vodid", "=", videoId)
                    .findFirst();
        } catch (DbException e) {
            e.printStackTrace();
            downloadInfo = null;
        }

        // New records start in the Downloading state with no save path. The roomId argument is
        // kept only as tvid, and the file length is filled in only when an SDK task already
        // exists.
        if (downloadInfo == null) {
            downloadInfo = new BaijiayunDownloadInfo();
            downloadInfo.setAutoRename(false);
            downloadInfo.setAutoResume(true);
            downloadInfo.setLabel(label);
            downloadInfo.setModelState(modelStateValue);
            downloadInfo.setTvid(roomId);
            downloadInfo.setVodid(videoId);
            downloadInfo.setToken(videoPwd);
            if (downloadType == DownloadType.Video) {
                downloadInfo.setType(1);
            } else if (downloadType == DownloadType.Playback) {
                downloadInfo.setType(0);
            }
            downloadInfo.setCategorylabel(DateUtils.getCategoryLabel());
            if (newDownloadTask != null) {
                downloadInfo.setFileLength(newDownloadTask.getTotalLength());
            }
            downloadInfo.setFileSavePath(null);
            downloadInfo.setState(TaskStatus.Downloading.getType());
            try {
                // saveBindingId writes the row and binds the generated id to the record. A failure
                // is only printed, and the record is still listed and downloaded.
                db.saveBindingId(downloadInfo);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        // A record already in the list is put back at its current index, which keeps the list
        // order; otherwise it is appended. contains, indexOf and remove rely on
        // BaijiayunDownloadInfo's equals.
        if (downloadInfos.contains(downloadInfo)) {
            int index = downloadInfos.indexOf(downloadInfo);
            downloadInfos.remove(downloadInfo);
            downloadInfos.add(index, downloadInfo);
        } else {
            downloadInfos.add(downloadInfo);
        }

        // Any type other than Video, including Playback, takes the playback path, with the numeric
        // videoId passed as the room id.
        if (downloadType == DownloadType.Video) {
            startVideoDownload(partnerId, Long.valueOf(videoId), videoPwd, downloadInfo);
        } else {
            startPlaybackDownload(partnerId, Long.valueOf(videoId), videoPwd, downloadInfo);
        }
    }

    private void startPlaybackDownload(String partnerId, final long roomId, String videoPwd, final BaijiayunDownloadInfo downloadInfo) {
        if (downloadManager != null) {
            // The SDK creates the task asynchronously, and results arrive on the main thread:
            // success starts the task, failure goes to onPlaybackDownloadError. If downloadManager
            // is null, nothing is requested and the saved record stays as it is.
            downloadManager.newPlaybackDownloadTask(partnerId,
                    roomId, 0, videoPwd, "StudyAppBJYInfo", -1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((task) -> startPlaybackTask(task),
                            error -> onPlaybackDownloadError(downloadInfo, error));
        }
    }

    private static void startPlaybackTask(DownloadTask task) throws Exception {
        task.start();
    }

    private void onPlaybackDownloadError(BaijiayunDownloadInfo downloadInfo, Throwable error) throws Exception {
        error.printStackTrace();
        ToastUtils.makeText(x.app(), "回放下载" + error.getMessage(), Toast.LENGTH_LONG).show();
        // Deleting the record undoes what startDownload saved, so a failed request leaves no
        // Downloading entry in the list or database.
        deleteDownload(downloadInfo);
    }

    private void startVideoDownload(String partnerId, final long videoId, String videoPwd, final BaijiayunDownloadInfo downloadInfo) {
        if (downloadManager != null) {
            // Same flow as the playback path, but the SDK is asked for a video task by videoId,
            // with no extra numeric arguments.
            downloadManager.newVideoDownloadTask(partnerId,
                    videoId, videoPwd, "StudyAppBJYInfo")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((task) -> startVideoTask(task),
                            error -> onVideoDownloadError(downloadInfo, error));
        }
    }

    private static void startVideoTask(DownloadTask task) throws Exception {
        task.start();
    }

    private void onVideoDownloadError(BaijiayunDownloadInfo downloadInfo, Throwable error) throws Exception {
        error.printStackTrace();
        ToastUtils.makeText(x.app(), "点播下载" + error.getMessage(), Toast.LENGTH_LONG).show();
        deleteDownload(downloadInfo);
    }

    /**
     * <p>
     * major function: 停止下载
     */
    public void pauseDownload(BaijiayunDownloadInfo downloadInfo) {
        if (downloadManager != null) {
            // Nothing is paused when no task matches the record's vodid and type.
            DownloadTask task = findTask(Long.parseLong(downloadInfo.getVodid()), downloadInfo.getType());
            if (task != null) {
                task.pause();
            }
        }
    }

    /**
     * <p>
     * major function: 重新下载
     */
    public void resumeDownload(BaijiayunDownloadInfo downloadInfo) {
        if (downloadManager != null) {
            // start() is called again on the existing task rather than creating a new one; when no
            // task matches, the record is left unchanged.
            DownloadTask task = findTask(Long.parseLong(downloadInfo.getVodid()), downloadInfo.getType());
            if (task != null) {
                task.start();
            }
        }
    }

    /**
     * <p>
     * major function:删除
     */
    public void deleteDownload(BaijiayunDownloadInfo downloadInfo) throws DbException {
        // The SDK task, if one is found, is deleted first, then the database row and the list
        // entry, so the record is gone from every getter afterwards.
        DownloadTask task = findTask(Long.parseLong(downloadInfo.getVodid()), downloadInfo.getType());
        if (task != null) {
            downloadManager.deleteTask(task);
        }
        db.delete(downloadInfo);
        downloadInfos.remove(downloadInfo);
        updateDownloadInfo(downloadInfo);
    }

    /**
     * <p>
     * major function:更新保存的下载信息
     */
    public void updateDownloadInfo(BaijiayunDownloadInfo downloadInfo) throws DbException {
        // Writes the record's current fields back over its row, which is matched by its id.
        db.update(downloadInfo);
    }

    /**
     * <p>
     * major function:获取已经下载好的
     */
    public List<BaijiayunDownloadInfo> getFinishedDownloads() {
        // Finished means the state equals TaskStatus.Finish's type value. getUnfinishedDownloads
        // returns exactly the other records, so together the two lists cover each record once.
        List<BaijiayunDownloadInfo> finishedDownloads = new ArrayList<>();
        if (downloadInfos != null) {
            for (BaijiayunDownloadInfo downloadInfo : downloadInfos) {
                if (downloadInfo.getState() == TaskStatus.Finish.getType()) {
                    finishedDownloads.add(downloadInfo);
                }
            }
        }
        return finishedDownloads;
    }

    /**
     * <p>
     * major function:获取所有的下载信息
     */
    public List<BaijiayunDownloadInfo> getDownloadInfos() {
        // downloadInfos is final and set in the constructor, so this returns the live list itself,
        // not a copy; a caller that changes it changes the manager's list.
        List<BaijiayunDownloadInfo> allDownloadInfos = new ArrayList<>();
        if (downloadInfos != null) {
            allDownloadInfos = downloadInfos;
        }
        return allDownloadInfos;
    }

    /**
     * <p>
     * major function:获取没下载完的
     */
    public List<BaijiayunDownloadInfo> getUnfinishedDownloads() {
        List<BaijiayunDownloadInfo> unfinishedDownloads = new ArrayList<>();
        if (downloadInfos != null) {
            for (BaijiayunDownloadInfo downloadInfo : downloadInfos) {
                if (downloadInfo.getState() != TaskStatus.Finish.getType()) {
                    unfinishedDownloads.add(downloadInfo);
                }
            }
        }
        return unfinishedDownloads;
    }

    /**
     * <p>
     * major function:获取所有的任务
     */
    public List<DownloadTask> getAllTasks() {
        // Returns null rather than an empty list when the SDK manager is missing, so callers must
        // handle null.
        if (downloadManager == null) {
            return null;
        }
        return downloadManager.getAllTasks();
    }

    /**
     * <p>
     * major function:找到指定的下载任务
     */
    public DownloadTask findTask(long id, int downloadType) {
        // Scans the SDK's tasks in order and returns the first match, or null. downloadType 0
        // compares each task's roomId and 1 its videoId; for any other value taskId stays 0, so
        // only an id of 0 can match. Example: findTask(42, 1) returns the first task whose videoId
        // is 42.
        DownloadTask downloadTask = null;
        // getAllTasks is called again for the size check and for each element on every pass.
        for (int i = 0; i < downloadManager.getAllTasks().size(); i++) {
            DownloadTask task = downloadManager.getAllTasks().get(i);

            long taskId = 0;
            if (downloadType == 0) {
                taskId = task.getVideoDownloadInfo().roomId;
            } else if (downloadType == 1) {
                taskId = task.getVideoDownloadInfo().videoId;
            }

            if (taskId == id) {
                downloadTask = task;
                break;
            }
        }
        return downloadTask;
    }
}
