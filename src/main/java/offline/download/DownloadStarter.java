/*
 * Handles a single download request. Both startDownload overloads refuse once the combined record
 * count of three managers reaches 100. Otherwise checkAndDownload requires a bought course,
 * rejects ids already among the SDK's tasks and warns on mobile data, and enqueueDownload then
 * hands the request to BaijiayunDownloadManager, optionally after one more confirmation. isCached
 * and getDownloadTasks support the duplicate check and are also public for other callers. The two
 * overloads differ only in how the final-confirmation flag is chosen.
 */
package offline.download;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.baijiayun.download.DownloadTask;
import com.baijiayun.download.constant.DownloadType;
import com.wellera.activities.BaseActivity;
import com.wellera.offline.VideoDownloadManager;
import com.wellera.utils.DataUtils;
import com.wellera.view.ConfirmDialog;
import com.wellera.view.ToastUtils;

import app.download.ZhanShiDownloadManager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Description： 下载开始类
 */
public class DownloadStarter {
    /**
     * major function:开始下载(需要判断是不是100个任务的限制)
     */
    public static void startDownload(final boolean hasBought,
                                     final BaseActivity activity,
                                     final boolean isWifi,
                                     final String roomId,
                                     final String vediourl,
                                     final String videoPwd,
                                     final String label,
                                     final String anonymousAsk,
                                     final String userAsk,
                                     final String classId,
                                     boolean isPointPlayBack,
                                     final DownloadType downloadType,
                                     final String modelStateValue) {
        //无论vedio/Playback总数不超过100个任务
        if (VideoDownloadManager.getInstance().getAllInfos().size() + ZhanShiDownloadManager.getInstance().getAllInfos().size()

                + BaijiayunDownloadManager.getInstance(activity).getDownloadInfos().size() >= 100) {
            // Reached when the three counts add up to 100 or more, e.g. 40 + 30 + 30. At 99 the
            // download goes ahead, so the total can reach 100, but any further request is refused.
            // The getInstance call in the check can create the SDK manager with this activity as
            // its context.
            ToastUtils.makeText(x.app(),
                    "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！",
                    Toast.LENGTH_LONG).show();
        } else {
            // This overload always passes true as the dialog flag, so the user always sees the
            // final confirmation.
            checkAndDownload(hasBought, activity, isWifi,
                    roomId, vediourl, videoPwd,
                    label, anonymousAsk,
                    userAsk, classId, isPointPlayBack, true,
                    downloadType, modelStateValue);
        }
    }


    /**
     * Same limit check as the overload above, but the caller chooses both isPointPlayBack (toast
     * after starting) and isPointPlayBack2 (final confirmation dialog).
     */
    public static void startDownload(final boolean hasBought,
                                     final BaseActivity activity,
                                     final boolean isWifi,
                                     final String roomId,
                                     final String vediourl,
                                     final String videoPwd,
                                     final String label,
                                     final String anonymousAsk,
                                     final String userAsk,
                                     final String classId,
                                     final boolean isPointPlayBack,
                                     final boolean isPointPlayBack2,
                                     final DownloadType downloadType,
                                     final String modelStateValue) {
        //无论vedio/Playback总数不超过100个任务
        if (VideoDownloadManager.getInstance().getAllInfos().size() + ZhanShiDownloadManager.getInstance().getAllInfos().size()

                + BaijiayunDownloadManager.getInstance(activity).getDownloadInfos().size() >= 100) {
            ToastUtils.makeText(x.app(),
                    "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！",
                    Toast.LENGTH_LONG).show();
        } else {
            checkAndDownload(hasBought, activity, isWifi,
                    roomId, vediourl, videoPwd,
                    label, anonymousAsk,
                    userAsk, classId, isPointPlayBack, isPointPlayBack2,
                    downloadType, modelStateValue);
        }
    }

    /**
     * major function：检测是否已购买课程，以及是否已被缓存。
     **/
    private static void checkAndDownload(boolean hasBought, final BaseActivity activity,
                                         final boolean isWifi,
                                         final String roomId,
                                         final String vediourl,
                                         final String videoPwd,
                                         final String label,
                                         final String anonymousAsk,
                                         final String userAsk,
                                         final String classId,
                                         boolean isPointPlayBack,
                                         boolean isPointPlayBack2,
                                         final DownloadType downloadType,
                                         final String modelStateValue) {
        // A course that is not bought ends here with an error dialog; nothing is checked or
        // downloaded.
        if (!hasBought) {
            activity.showErrorDialog("请购买课程后使用");
        } else {
            // vediourl is the id compared with the SDK's tasks: a videoId for Video, a roomId for
            // Playback. If it is already present, a toast is shown and the flow stops.
            boolean cached = isCachedWithToast(activity, vediourl, downloadType, true);
            if (cached) return;
            try {
                // On mobile data the user must confirm before enqueueDownload runs, and cancel has
                // a null listener. The catch covers only showing this dialog or the direct Wi-Fi
                // path, not the later click.
                if (!isWifi) {
                    activity.showTwoButtonDialog(
                            "提示",
                            "当前处于移动数据网络，确定继续？",
                            "确定",
                            new ConfirmDialog.ButtonClickListener() {

                                @Override
                                public void onButtonClick(int which, View view) {
                                    enqueueDownload(
                                            activity,
                                            roomId,
                                            vediourl,
                                            videoPwd,
                                            label,
                                            anonymousAsk,
                                            userAsk,
                                            classId,
                                            isPointPlayBack,
                                            isPointPlayBack2,
                                            downloadType,
                                            modelStateValue);
                                }
                            }, "取消", null);
                } else {
                    enqueueDownload(activity, roomId, vediourl,
                            videoPwd,
                            label, anonymousAsk, userAsk, classId, isPointPlayBack,
                            isPointPlayBack2,
                            downloadType,
                            modelStateValue);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // 0 is the value of Toast.LENGTH_SHORT.
                ToastUtils.makeText(activity, "下载出错", 0).show();
            }
        }
    }


    /**
     * major function：加入百家云下载队列
     **/
    private static void enqueueDownload(final BaseActivity activity,
                                        final String roomId,
                                        final String vediourl,
                                        final String videoPwd,
                                        final String label,
                                        final String anonymousAsk,
                                        final String userAsk,
                                        final String classId,
                                        final boolean isShowToast,
                                        final boolean isShowDialog,
                                        final DownloadType downloadType,
                                        final String modelStateValue) {
        // isShowDialog comes from isPointPlayBack2 and isShowToast from isPointPlayBack; on mobile
        // data with the dialog enabled, the user confirms twice in a row.
        if (isShowDialog) {
            activity.showTwoButtonDialog(
                    "提示",
                    "确定缓存该视频课程和讲义么？",
                    "确定",
                    new ConfirmDialog.ButtonClickListener() {

                        @Override
                        public void onButtonClick(int which, View view) {
                            try {
                                // roomId is only stored on the record, while vediourl is the id
                                // the SDK downloads by.
                                BaijiayunDownloadManager.getInstance(activity)
                                        .startDownload(DataUtils.getPartnerId(classId),
                                                roomId, vediourl,
                                                videoPwd, label, downloadType,
                                                modelStateValue);
                                if (isShowToast) {
                                    ToastUtils.makeText(x.app(),
                                            "已开始下载，\n本视频请在缓存中查看",
                                            Toast.LENGTH_LONG).show();
                                }

                            } catch (DbException e) {
                                // A DbException skips the success toast; only the stack trace is
                                // printed.
                                e.printStackTrace();
                            }
                        }
                    }, "取消", null);
        } else {
            try {
                // Same call without a confirmation, used when isShowDialog is false.
                BaijiayunDownloadManager.getInstance(activity).startDownload(DataUtils.getPartnerId(classId), roomId, vediourl,
                        videoPwd, label, downloadType, modelStateValue);
                if (isShowToast) {
                    ToastUtils.makeText(x.app(),
                            "已开始下载，\n本视频请在缓存中查看",
                            Toast.LENGTH_LONG).show();
                }

            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * major function：判读是否已经被缓存
     *
     * @param id (播访id)
     **/
    public static boolean isCachedWithToast(Context context, String id, DownloadType downloadType, boolean needToast) {
        // isCached runs a second time for the return value, so the SDK task list is scanned twice;
        // the toast and the result can disagree only if the tasks change between the two calls.
        if (isCached(id, downloadType) && needToast) {
            ToastUtils.makeText(context,
                    "该视频已在缓存列表中，\n无法缓存", Toast.LENGTH_LONG).show();
        }
        return isCached(id, downloadType);
    }

    /**
     * major function：判读是否已经被缓存
     **/
    public static boolean isCached(String id, DownloadType type) {
        // 查询出错时按已缓存处理
        boolean cachedFlag = true;
        try {
            // getDownloadTasks is called on every pass, and each call goes through getInstance. A
            // null task list throws here and counts as cached.
            // Types other than Video and Playback never match, so they give false.
            for (int i = 0; i < getDownloadTasks().size(); i++) {
                // The comparison is between decimal strings: id "42" matches videoId 42, but "042"
                // does not.
                if (type == DownloadType.Video) {
                    if (TextUtils.equals(
                            String.valueOf(getDownloadTasks().get(i)
                                    .getVideoDownloadInfo().videoId),
                            id)) {
                        return true;
                    }
                } else if (type == DownloadType.Playback) {
                    if (TextUtils.equals(
                            String.valueOf(getDownloadTasks().get(i)
                                    .getVideoDownloadInfo().roomId),
                            id)) {
                        return true;
                    }
                }
            }
            // Reached only when the loop ends without a match, so an empty task list gives false.
            cachedFlag = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cachedFlag;
    }

    /**
     * major function：百家云直播视频下载队列
     **/
    public static List<DownloadTask> getDownloadTasks() {
        List<DownloadTask> downloadTasks;
        try {
            // getAllTasks returns null when the SDK manager is missing, and that null is passed on
            // as is; only an exception here yields an empty list.
            downloadTasks = BaijiayunDownloadManager.getInstance(x.app()).getAllTasks();
        } catch (Exception e) {
            downloadTasks = new ArrayList<DownloadTask>();
            e.printStackTrace();
        }
        return downloadTasks;
    }
}
