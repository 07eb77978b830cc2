/*
 * Shows the in-progress downloads held in the activity's videoInfos list. Instead of using the
 * list's recycled views, it keeps one row per urlid in the activity's videoViews map, so each
 * download keeps the same holder that receives its progress callbacks. On the first pass through
 * the rows, getView restarts STARTED items at once and collects WAITING items, then starts those
 * once the last row is bound. DownloadingViewHolder receives the download callbacks, writes the
 * new state into the matching entry of the activity's list and redraws its row; on success it
 * removes the item and refreshes the adapter.
 */
package app.adapter2;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellera.R;
import com.wellera.offline.DownloadItemHolder;
import com.wellera.offline.DownloadState;
import com.wellera.offline.DownloadVideoInfo;
import com.wellera.offline.activity.DownloadingActivityNew;
import com.wellera.offline.util.FileUtils;
import com.wellera.view.CircularProgressView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 正在下载适配器
 */
public class DownloadingAdapter2 extends BaseAdapter {
    private Context context;
    private DownloadingActivityNew activity;
    /**
     * Stays true until the first pass binds the last row; while it is true, getView resumes
     * downloads as rows are bound. No code in this class sets it back to true.
     */
    private boolean resumePending = true;
    /**
     * WAITING items seen during the first pass. They are started only after the pass reaches the
     * last row.
     */
    private List<DownloadVideoInfo> waitingInfos = new ArrayList<DownloadVideoInfo>();


    public DownloadingAdapter2(DownloadingActivityNew downloadingActivity, Context context) {
        this.context = context;
        this.activity = downloadingActivity;
    }

    @Override
    public int getCount() {
        // The row count follows the activity's list directly; the adapter holds no copy of its
        // own.
        return activity.videoInfos.size() == 0 ? 0 : activity.videoInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // Yields null for an empty list. getView dereferences the item, so it is only expected to
        // run while the list has rows.
        return activity.videoInfos.size() == 0 ? null : activity.videoInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadingViewHolder holder = null;
        // The convertView passed in is replaced by the row stored in videoViews under this item's
        // urlid, so a download keeps the same row and holder however the list scrolls.
        final DownloadVideoInfo downloadInfo = (DownloadVideoInfo) getItem(position);
        convertView = activity.videoViews.get(downloadInfo.getUrlid());
        if (convertView == null) {
            // A new row is inflated with a null parent and stored under the urlid, so later binds
            // of this item and the deferred start of WAITING items both find it.
            convertView = LayoutInflater.from(context).inflate(R.layout.downloading_video_item, null);
            holder = new DownloadingViewHolder(convertView, downloadInfo);
            convertView.setTag(holder);
            activity.videoViews.put(downloadInfo.getUrlid(), convertView);
        } else {
            // A stored view whose tag is not a DownloadingViewHolder gets a new holder bound to
            // this item.
            if (convertView.getTag() instanceof DownloadingViewHolder) {
                holder = (DownloadingViewHolder) convertView.getTag();
            } else {
                holder = new DownloadingViewHolder(convertView, downloadInfo);
                convertView.setTag(holder);
            }
        }

        //编辑状态
        if (activity.editMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // Selection is keyed by "videodownloadnew" plus the item's id, not by position, so it
            // stays with the item when rows shift after removals.
            if (activity.isSelected("videodownloadnew" + downloadInfo.getId())) {
                holder.checkBox.setSelected(true);
            } else {
                holder.checkBox.setSelected(false);
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        //设置文件类型图标
        if (downloadInfo.getModelState() != null && !downloadInfo.getModelState().equals("modelStateValue")) {
            // The third ';' field picks the icon, but only when there are at least four fields;
            // for example "a;b;课件资料;d" picks the PDF icon. Any other value leaves whatever icon
            // the row already had.
            String strArray[] = downloadInfo.getModelState().split(";");
            if (strArray.length >= 4) {
                if ((strArray[2]).equals("视频课程")) {
                    holder.filesIcon.setImageResource(R.mipmap.down_video_class);
                } else if ((strArray[2]).equals("直播回放")) {
                    holder.filesIcon.setImageResource(R.mipmap.down_live_replay);
                } else if ((strArray[2]).equals("课件资料")) {
                    holder.filesIcon.setImageResource(R.mipmap.down_pdf);
                }
            }
        }
        // The pause popup is anchored to the first row while the activity's static isFirstIn flag
        // is set, and the flag is cleared at once so the popup does not show again on later binds.
        if (position == 0 && DownloadingActivityNew.isFirstIn) {
            activity.pausePopup.showAsDropDown(holder.itemLayout, 0, 0, Gravity.RIGHT);
            DownloadingActivityNew.isFirstIn = false;
        }


        // During the first pass, a STARTED item is handed to startDownload with this row's holder
        // as its callback, and a WAITING item is queued for later.
        if (resumePending) {
            if (downloadInfo.getState() == DownloadState.STARTED) {
                try {
                    activity.videoDownloadManager.startDownload(
                            downloadInfo.getUrl(),
                            downloadInfo.getLabel(),
                            downloadInfo.getUrlid(),
                            downloadInfo.getFileSavePath(),
                            downloadInfo.getCategorylabel(),
                            downloadInfo.isAutoResume(),
                            downloadInfo.isAutoRename(),
                            downloadInfo.getModelState(),
                            holder);
                } catch (DbException ex) {
                    // A DbException from startDownload only shows a toast; the pass goes on with
                    // the remaining rows.
                    Toast.makeText(x.app(), "添加下载失败", Toast.LENGTH_LONG).show();
                }
            } else if (downloadInfo.getState() == DownloadState.WAITING) {
                waitingInfos.add(downloadInfo);
            }
            if (position == activity.videoInfos.size() - 1) {//获取放到列表滑动到最后的时候的ui的位置，将剩下来的等待再下载
                // Binding the last row ends the pass, so later binds never start downloads again.
                // Each queued item is then started with the holder found through its urlid in
                // videoViews; its row was stored there when it was bound and queued.
                resumePending = false;
                for (int i = 0; i < waitingInfos.size(); i++) {
                    try {
                        activity.videoDownloadManager.startDownload(
                                waitingInfos.get(i).getUrl(),
                                waitingInfos.get(i).getLabel(),
                                waitingInfos.get(i).getUrlid(),
                                waitingInfos.get(i).getFileSavePath(),
                                waitingInfos.get(i).getCategorylabel(),
                                waitingInfos.get(i).isAutoResume(),
                                waitingInfos.get(i).isAutoRename(),
                                waitingInfos.get(i).getModelState(),
                                (DownloadingViewHolder) activity.videoViews.get(waitingInfos
                                        .get(i).getUrlid()).getTag());
                    } catch (DbException ex) {
                        Toast.makeText(x.app(), "添加下载失败", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return convertView;
    }

    /**
     * Serves as the download callback for one row: each callback writes the new state into the
     * activity's list entry with the same urlid, then redraws from itemInfo.
     */
    public class DownloadingViewHolder extends DownloadItemHolder {
        @ViewInject(R.id.video_title)
        private TextView titleText;
        @ViewInject(R.id.loading_progress)
        private CircularProgressView progressView;
        @ViewInject(R.id.load_state)
        private TextView stateText;
        @ViewInject(R.id.files_iv)
        private ImageView filesIcon;
        @ViewInject(R.id.loading_check)
        public CheckBox checkBox;
        @ViewInject(R.id.down_item)
        private LinearLayout itemLayout;
        @ViewInject(R.id.id_image_stop)
        private ImageView stopIcon;
        @ViewInject(R.id.id_rl_pro)
        private RelativeLayout progressLayout;

        public DownloadingViewHolder(View view, DownloadVideoInfo downloadInfo) {
            super(view, downloadInfo);
            // refreshViews runs at construction, so a new row shows the item's title, progress and
            // state immediately.
            refreshViews();
        }

        @Override
        public void bindInfo(DownloadVideoInfo downloadInfo) {
            super.bindInfo(downloadInfo);
            refreshViews();
        }

        @Override
        public void onWaiting() {
            // The state is written to the entry looked up by urlid in the activity's list rather
            // than to itemInfo. If no entry matches, nothing is updated.
            DownloadVideoInfo info = findInfoByUrlid(itemInfo.getUrlid());//缓存更新
            if (null != info) {
                info.setState(DownloadState.WAITING);
            }
            refreshViews();
        }

        @Override
        public void onStarted() {
            DownloadVideoInfo info = findInfoByUrlid(itemInfo.getUrlid());
            if (null != info) {
                info.setState(DownloadState.STARTED);
            }
            refreshViews();
        }

        @Override
        public void onLoading(long total, long current) {
            // refreshViews runs first, so the speed text set after it replaces the state label.
            refreshViews();
            long outime = System.currentTimeMillis();
            //没有有效的起始时间时，速度显示为0
            if (itemInfo.getLoadingdata() <= 0 || itemInfo.getLoadingdata() >= outime) {
                stateText.setText("0kB/s");
                return;
            }
            // The guard above keeps the elapsed time positive. Speed is the bytes gained since
            // getCurrentold, times 1000, over the elapsed milliseconds; for example 512000 bytes
            // over 2000 ms gives 256000 per second.
            long dtime = outime - itemInfo.getLoadingdata();
            long dfilesize = current - itemInfo.getCurrentold();

            stateText.setText(FileUtils.formatFileSize(dfilesize * 1000 / dtime) + "/s");
        }

        @Override
        public void onSuccess(File file) {
            refreshViews();
            // The finished item leaves the activity's list and the adapter is refreshed so its row
            // drops out; its entry in videoViews is not removed here.
            activity.videoInfos.remove(itemInfo);
            notifyDataSetChanged();
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            DownloadVideoInfo info = findInfoByUrlid(itemInfo.getUrlid());
            if (null != info) {
                // ERROR is recorded separately, but refreshViews shows it the same way as STOPPED:
                // paused, tap to continue, progress hidden.
                info.setState(DownloadState.ERROR);
            }
            refreshViews();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            DownloadVideoInfo info = findInfoByUrlid(itemInfo.getUrlid());
            if (null != info) {
                info.setState(DownloadState.STOPPED);
            }
            refreshViews();
        }

        /**
         * STARTED keeps the existing state text, which onLoading overwrites with the speed. States
         * that show the progress ring hide the stop icon, and the others show it.
         */
        public void refreshViews() {
            titleText.setText(itemInfo.getLabel());
            progressView.setProgress(itemInfo.getProgress());
            DownloadState state = itemInfo.getState();
            switch (state) {
                case WAITING:
                    stateText.setText("待下载");
                    stateText.setTextColor(context.getResources().getColor(R.color.gFFAE00));
                    setProgressVisible(true);
                    break;
                case STARTED:
                    stateText.setTextColor(context.getResources().getColor(R.color.gFFAE00));
                    setProgressVisible(true);
                    break;
                case ERROR:
                    stateText.setText("已暂停，点击继续下载");
                    stateText.setTextColor(context.getResources().getColor(R.color.ga4abb3));
                    setProgressVisible(false);
                    break;
                case STOPPED:
                    stateText.setText("已暂停，点击继续下载");
                    stateText.setTextColor(context.getResources().getColor(R.color.ga4abb3));
                    setProgressVisible(false);
                    break;
                case FINISHED:
                    stateText.setText("已完成");
                    stateText.setTextColor(context.getResources().getColor(R.color.gFFAE00));
                    setProgressVisible(true);
                    break;
                default:

                    stateText.setText("已暂停，点击继续下载");
                    stateText.setTextColor(context.getResources().getColor(R.color.ga4abb3));
                    setProgressVisible(false);
                    break;
            }
        }

        /**
         * A linear scan that returns the first entry with an equal urlid, or null; every entry's
         * urlid must be non-null.
         */
        private DownloadVideoInfo findInfoByUrlid(String urlid) {
            DownloadVideoInfo tInfo = null;
            for (DownloadVideoInfo info : activity.videoInfos) {
                if (info.getUrlid().equals(urlid)) {
                    tInfo = info;
                    break;
                }
            }
            return tInfo;
        }

        private void setProgressVisible(boolean visible) {
            if (visible) {
                progressLayout.setVisibility(View.VISIBLE);
                stopIcon.setVisibility(View.GONE);
            } else {
                progressLayout.setVisibility(View.GONE);
                stopIcon.setVisibility(View.VISIBLE);
            }
        }
    }
}
