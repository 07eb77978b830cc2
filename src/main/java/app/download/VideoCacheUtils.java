/*
 * Gates and starts caching of a course video through ZhanShiDownloadManager. cacheVideo checks a
 * combined limit across three download managers, then confirmAndCache checks purchase, duplicates
 * and network type, and addDownloadTask optionally asks for confirmation before queuing the
 * download. Duplicate detection uses isAlreadyCached, which scans the entities from
 * getDownloadList by download id. A failed scan counts as "already cached", so errors block new
 * downloads instead of allowing possible duplicates.
 */
package app.download;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.wellera.activities.BaseActivity;
import com.wellera.offline.VideoDownloadManager;
import com.wellera.utils.DataUtils;
import com.wellera.view.ConfirmDialog;
import com.wellera.view.ToastUtils;
import com.gensee.download.VodDownLoadEntity;

import java.util.ArrayList;
import java.util.List;

import offline.download.BaijiayunDownloadManager;

import org.xutils.ex.DbException;
import org.xutils.x;

public class VideoCacheUtils {
    public static void cacheVideo(boolean isBuy, final BaseActivity activity, boolean isWifi, final String zhanshiId, final String videoId, String videoTitle, String avatar, String videoRestriction, final boolean showToast, final boolean showConfirmDialog, final long fileLength, final String videoDate) {
        // The limit counts entries from all three managers together, e.g. 60 + 30 + 10 = 100 is
        // refused, while 99 total still proceeds.
        if (VideoDownloadManager.getInstance().getAllInfos().size() + BaijiayunDownloadManager.getInstance(activity).getDownloadInfos().size() + ZhanShiDownloadManager.getInstance().getAllInfos().size() >= 100) {
            ToastUtils.makeText(x.app(), "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！", Toast.LENGTH_LONG).show();
        } else {
            confirmAndCache(isBuy, activity, isWifi, zhanshiId, videoId, videoTitle, avatar, videoRestriction, showToast, showConfirmDialog, fileLength, videoDate);
        }
    }


    private static void confirmAndCache(boolean isBuy, final BaseActivity activity, boolean isWifi, final String zhanshiId, final String videoId, String videoTitle, String avatar, final String videoRestriction, final boolean showToast, final boolean showConfirmDialog, final long fileLength, final String videoDate) {

        // Checks run in order: the purchase check comes first, so an unbought video shows only the
        // error dialog and never reaches the duplicate check or its toast.
        if (!isBuy) {
            activity.showErrorDialog("请购买课程后使用");
        } else if (isAlreadyCached(activity, zhanshiId, true)) {
            return;
        } else {
            try {
                if (!isWifi) {
                    // On mobile data the download starts only from the confirm button's callback;
                    // the cancel listener is null, so cancelling does nothing.
                    activity.showTwoButtonDialog("提示", "当前处于移动数据网络，确定继续？", "确定", new ConfirmDialog.ButtonClickListener() {
                        @Override
                        public void onButtonClick(int which, View v) {
                            addDownloadTask(activity, zhanshiId, videoId, videoTitle, avatar, videoRestriction, showToast, showConfirmDialog, fileLength, videoDate);
                        }
                    }, "取消", null);
                } else {
                    addDownloadTask(activity, zhanshiId, videoId, videoTitle, avatar, videoRestriction, showToast, showConfirmDialog, fileLength, videoDate);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.makeText(activity, "下载出错", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static void addDownloadTask(final BaseActivity activity, final String zhanshiId, final String videoId, String videoTitle, String avatar, final String videoRestriction, final boolean showToast, final boolean showConfirmDialog, final long fileLength, final String videoDate) {
        // When showConfirmDialog is false, the else branch below runs the same steps immediately
        // without asking.
        if (showConfirmDialog)
            activity.showTwoButtonDialog("提示", "确定缓存该视频课程和讲义么？", "确定", new ConfirmDialog.ButtonClickListener() {
                @Override
                public void onButtonClick(int which, View v) {
                    // Auto-download of the next item is switched on before the task is added, even
                    // if addDownload then fails.
                    ZhanShiDownloadManager.getInstance().setAutoDownloadNext(true);
                    try {
                        // 添加缓存
                        ZhanShiDownloadManager.getInstance().addDownload(zhanshiId, videoId, DataUtils.format(videoRestriction),
                                showToast, fileLength, videoDate);
                    } catch (DbException e) {
                        e.printStackTrace();
                        ToastUtils.makeText(activity, "下载出错", Toast.LENGTH_SHORT).show();
                        // Returning here skips the "download started" toast, so the user sees only
                        // the error.
                        return;
                    }
                    if (showToast)
                        ToastUtils.makeText(x.app(), "已开始下载，\n本视频请在我的缓存目录中查看", Toast.LENGTH_LONG).show();
                }
            }, "取消", null);
        else {
            ZhanShiDownloadManager.getInstance().setAutoDownloadNext(true);
            // 添加缓存
            try {
                ZhanShiDownloadManager.getInstance().addDownload(zhanshiId, videoId, DataUtils.format(videoRestriction),
                        showToast, fileLength, videoDate);
            } catch (DbException e) {
                e.printStackTrace();
                ToastUtils.makeText(activity, "下载出错", Toast.LENGTH_SHORT).show();
                return;
            }
            if (showToast)
                ToastUtils.makeText(x.app(), "已开始下载，\n本视频请在我的缓存目录中查看", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * 判断该视频是否已经加入本地缓存
     *
     * @param zhanshiId
     * @param showToast 是否显示提示
     * @return false：未下载；true:已下载
     */
    public static boolean isAlreadyCached(Context context, String zhanshiId, boolean showToast) {
        // The list is scanned once here and again for the return value; the toast appears only
        // when the id is found and showToast is true.
        if (isInDownloadList(zhanshiId) && showToast) {
            ToastUtils.makeText(context, "该视频已在缓存列表中，\n无法缓存", Toast.LENGTH_LONG).show();
        }
        return isInDownloadList(zhanshiId);
    }

    public static boolean isInDownloadList(String zhanshiId) {
        boolean inList = false;
        try {
            // getDownloadList() is called again on each pass and for each element, so every call
            // fetches a fresh list from the manager.
            for (int i = 0; i < getDownloadList().size(); i++) {
                String downLoadId = getDownloadList().get(i).getDownLoadId();
                // TextUtils.equals also treats two nulls as equal, so a null zhanshiId matches an
                // entity with a null download id.
                if (TextUtils.equals(downLoadId, zhanshiId)) {
                    inList = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 出错时按已在列表中处理
            inList = true;
        }

        return inList;
    }

    public static List<VodDownLoadEntity> getDownloadList() {
        List<VodDownLoadEntity> downloadList;
        try {
            downloadList = ZhanShiDownloadManager.getInstance().getDownloadEntities();
        } catch (Exception e) {
            // On any exception from the manager, an empty list is returned, so callers see no
            // cached entries.
            downloadList = new ArrayList<>();
            e.printStackTrace();
        }
        return downloadList;
    }

}
