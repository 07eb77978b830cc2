/*
 * Starts a batch of SDK downloads from parallel lists after asking the user to confirm.
 * downloadBatch fixes the model state to the literal "modelStateValue" and hands everything to
 * confirmMobileDownload. When isWifi is false, that method first shows a mobile-data warning, and
 * only its confirm button leads on to confirmBatchDownload. That method shows a second
 * confirmation and, once confirmed, calls BaijiayunDownloadManager.startDownload once per index,
 * with the entries at index i of roomIds, vedioIds, videoPwds and labels forming one download.
 */
package offline.download;

import android.view.View;
import android.widget.Toast;

import com.baijiayun.download.constant.DownloadType;
import com.wellera.activities.BaseActivity;
import com.wellera.utils.DataUtils;
import com.wellera.view.ConfirmDialog;
import com.wellera.view.ToastUtils;

import java.util.ArrayList;

import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * <p>
 * major function：批量下载辅助类
 */
public class BatchDownloadHelper {
    /**
     * major function：下载提示
     **/
    public static void downloadBatch(BaseActivity activity,
                                     boolean isWifi, ArrayList<String> roomIds,
                                     ArrayList<String> vedioIds,
                                     ArrayList<String> videoPwds,
                                     ArrayList<String> labels,
                                     String anonymousAsk,
                                     String userAsk,
                                     String classId,
                                     boolean isPointPlayBack,

                                     DownloadType downloadType) {
        // Every item in the batch gets this same fixed string as its model state, and
        // startDownload stores it on newly created records.
        String modelStateValue = "modelStateValue";
        confirmMobileDownload(
                activity, isWifi,
                roomIds, vedioIds, videoPwds, labels,
                anonymousAsk, userAsk, classId,
                isPointPlayBack,
                downloadType, modelStateValue);
    }


    /**
     * major function：非WiFi环境下弹出确认对话框
     **/
    private static void confirmMobileDownload(final BaseActivity activity,
                                              final boolean isWifi,
                                              final ArrayList<String> roomIds,
                                              final ArrayList<String> vedioIds,
                                              final ArrayList<String> videoPwds,
                                              final ArrayList<String> labels,
                                              final String anonymousAsk,
                                              final String userAsk,
                                              final String classId,
                                              final boolean isPointPlayBack,

                                              final DownloadType downloadType,
                                              final String modelStateValue) {
        // The catch covers only showing a dialog; the download loop runs later, inside a button
        // callback, outside this try.
        try {
            // On mobile data the two dialogs appear one after the other. The cancel button gets a
            // null listener, so cancelling at either step runs no download code.
            if (!isWifi) {
                activity.showTwoButtonDialog(
                        "提示",
                        "当前处于移动数据网络，确定继续？",
                        "确定",
                        new ConfirmDialog.ButtonClickListener() {

                            @Override
                            public void onButtonClick(int which, View view) {
                                confirmBatchDownload(activity, roomIds,
                                        vedioIds,
                                        videoPwds,
                                        labels,
                                        anonymousAsk,
                                        userAsk,
                                        classId, isPointPlayBack,
                                        downloadType,
                                        modelStateValue);
                            }
                        }, "取消", null);
            } else {
                confirmBatchDownload(activity, roomIds, vedioIds, videoPwds,
                        labels,
                        anonymousAsk,
                        userAsk, classId, isPointPlayBack,
                        downloadType,
                        modelStateValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.makeText(activity,
                    "下载出错", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * major function：确定批量下载
     **/
    private static void confirmBatchDownload(final BaseActivity activity,
                                             final ArrayList<String> roomIds,
                                             final ArrayList<String> vedioIds,
                                             final ArrayList<String> videoPwds,
                                             final ArrayList<String> labels,
                                             final String anonymousAsk,
                                             final String userAsk,
                                             final String classId,
                                             final boolean isPointPlayBack,

                                             final DownloadType downloadType,
                                             final String modelStateValue) {
        activity.showTwoButtonDialog(
                "提示",
                "确定缓存该视频课程么？",
                "确定",
                new ConfirmDialog.ButtonClickListener() {

                    @Override
                    public void onButtonClick(int which, View view) {
                        try {
                            // roomIds sets the count: the other three lists need at least as many
                            // entries, or get(i) throws IndexOutOfBoundsException, which is not
                            // caught here. Each pass calls getInstance, which also refreshes the
                            // definition order.
                            for (int i = 0; i < roomIds.size(); i++) {
                                // The partner id is derived from classId again on every pass; all
                                // items share the same classId.
                                BaijiayunDownloadManager.getInstance(activity)
                                        .startDownload(
                                                DataUtils.getPartnerId(classId),
                                                roomIds.get(i),
                                                vedioIds.get(i),
                                                videoPwds.get(i),
                                                labels.get(i), downloadType,
                                                modelStateValue);
                            }

                            // The toast appears only after every item has started without a
                            // DbException.
                            if (isPointPlayBack) {
                                ToastUtils.makeText(
                                        x.app(),
                                        "已开始下载，\n本视频请在缓存目录3中查看",
                                        Toast.LENGTH_LONG).show();
                            }

                        } catch (DbException e) {
                            // A DbException ends the loop at that item: items before it stay
                            // started, and later ones are never started.
                            e.printStackTrace();
                        }
                    }
                }, "取消", null);
    }
}
