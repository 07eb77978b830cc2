/*
 * Shows the PDF downloads still in progress, reading rows straight from the activity's pdfInfos
 * list. Each download keeps one row view, cached in the activity's pdfViews map under its urlid,
 * in place of the list's convertView. That row's tagged DownloadViewHolder is also the download
 * callback, so progress events keep updating the same view. Callbacks write the new state into the
 * matching pdfInfos entry and redraw through refreshView; success removes the entry and refreshes
 * the list.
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

import com.wellera.R;
import com.wellera.offline.DownloadCallback;
import com.wellera.offline.DownloadPDFInfo;
import com.wellera.offline.DownloadState;
import com.wellera.offline.activity.DownloadingActivityNew;
import com.wellera.offline.util.FileUtils;
import com.wellera.view.CircularProgressView;

import java.io.File;
import java.util.Iterator;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ViewInject;

public class DownloadingAdapter3 extends BaseAdapter {
    private Context context;
    /**
     * Holds the shared state this adapter reads: pdfInfos, pdfViews, editMode, the selection
     * lookup and the pause popup.
     */
    private DownloadingActivityNew activity;

    public DownloadingAdapter3(DownloadingActivityNew activity, Context context) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Both branches give the list size, so an empty list yields 0.
        return activity.pdfInfos.size() == 0 ? 0 : activity.pdfInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.pdfInfos.size() == 0 ? null : activity.pdfInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        DownloadViewHolder holder;
        DownloadPDFInfo downloadInfo = (DownloadPDFInfo) getItem(position);
        // A row cached for this urlid is reused whatever convertView holds, so each download keeps
        // one view and its callback always targets it.
        View item = activity.pdfViews.get(downloadInfo.getUrlid());
        if (item == null) { // 没取到, 新生成了一个
            view = LayoutInflater.from(context).inflate(R.layout.downloading_video_item, null);
            holder = new DownloadViewHolder(view, downloadInfo);
            view.setTag(holder);
            // Rows are keyed by urlid, so entries sharing a urlid would share one row.
            activity.pdfViews.put(downloadInfo.getUrlid(), view);
            holder.refreshView();
        } else {
            view = item;
            holder = (DownloadViewHolder) view.getTag();
        }
        // Edit mode shows the checkbox and marks it from the activity's selection, keyed by a
        // fixed prefix plus the download id. Outside edit mode only its visibility changes.
        if (activity.editMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (activity.isSelected("pdfdownnewclass" + downloadInfo.getId())) {
                holder.checkBox.setSelected(true);

            } else {
                holder.checkBox.setSelected(false);
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        // modelState holds semicolon-separated fields, and the third field picks the icon only
        // when there are at least four. For example, x;y;课件资料;z gives the PDF icon. An unknown
        // label, too few fields, null or the literal modelStateValue leave the icon as it was.
        if (downloadInfo.getModelState() != null && !downloadInfo.getModelState().equals("modelStateValue")) {
            String[] modes = downloadInfo.getModelState().split(";");
            if (modes.length >= 4) {
                if (modes[2].equals("视频课程")) {
                    holder.iconView.setImageResource(R.mipmap.down_video_class);
                } else if (modes[2].equals("直播回放")) {
                    holder.iconView.setImageResource(R.mipmap.down_live_replay);
                } else if (modes[2].equals("课件资料")) {
                    holder.iconView.setImageResource(R.mipmap.down_pdf);
                }
            }
        }
        // 创建第一个条目的时候弹暂停点击
        if (position == 0) {
            // The pause hint pops up under the first row only while the static isFirstIn flag is
            // set and videoInfos, zhanShiInfos and baijiayunInfos are all empty. Clearing the flag
            // keeps later binds from showing it again.
            if (DownloadingActivityNew.isFirstIn && activity.videoInfos.size() < 1 && activity.zhanShiInfos.size() < 1 && activity.baijiayunInfos.size() < 1) {
                activity.pausePopup.showAsDropDown(holder.itemLayout, 0, 0, Gravity.RIGHT);
                DownloadingActivityNew.isFirstIn = false;
            }
        }
        return view;
    }

    /**
     * Linear search of pdfInfos for the first entry with this urlid; returns null when none
     * matches, for example after onSuccess removed it.
     */
    private DownloadPDFInfo findByUrlid(String urlid) {
        Iterator<DownloadPDFInfo> iterator = activity.pdfInfos.iterator();
        while (iterator.hasNext()) {
            DownloadPDFInfo result = iterator.next();
            if (result.getUrlid().equals(urlid)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Row holder and download callback in one object, so each event updates the row cached for its
     * download.
     */
    public class DownloadViewHolder extends DownloadCallback {

        @ViewInject(R.id.loading_check)
        public CheckBox checkBox;
        @ViewInject(R.id.video_title)
        private TextView titleView;

        @ViewInject(R.id.files_iv)
        private ImageView iconView;

        @ViewInject(R.id.loading_progress)
        private CircularProgressView progressView;

        @ViewInject(R.id.load_state)
        private TextView stateView;

        @ViewInject(R.id.id_image_stop)
        private ImageView stopIcon;

        @ViewInject(R.id.id_rl_pro)
        private RelativeLayout progressLayout;

        @ViewInject(R.id.down_item)
        private LinearLayout itemLayout;

        /**
         * refreshView reads the injected fields, so they must be bound by the time super returns.
         */
        public DownloadViewHolder(View view, DownloadPDFInfo downloadInfo) {
            super(view, downloadInfo);
            refreshView();
        }

        @Override
        public void update(DownloadPDFInfo entity) {
            super.update(entity);
            refreshView();
        }

        @Override
        public void onWaiting() {
            // Each state callback records the new state on the pdfInfos entry with the same urlid,
            // if it is still there, and then redraws.
            DownloadPDFInfo info = findByUrlid(downloadInfo.getUrlid());
            if (info != null) {
                info.setState(DownloadState.WAITING);
            }
            refreshView();
        }

        @Override
        public void onStarted() {
            DownloadPDFInfo info = findByUrlid(downloadInfo.getUrlid());
            if (info != null) {
                info.setState(DownloadState.STARTED);
            }
            refreshView();
        }

        @Override
        public void onLoading(long total, long current) {
            // refreshView runs first because some states overwrite the status text; the speed
            // written after it is what stays shown.
            refreshView();
            long currentTime = System.currentTimeMillis();
            // The stored loading time must be positive and in the past so that the elapsed time is
            // above zero before dividing. Speed is the bytes since that mark times 1000 over the
            // elapsed milliseconds: 512000 bytes in 2000 ms gives 256000 per second.
            if (downloadInfo.getLoadingdata() > 0 && downloadInfo.getLoadingdata() < currentTime) {
                long time = currentTime - downloadInfo.getLoadingdata();
                long currentTotal = current - downloadInfo.getCurrentold();
                long speed = currentTotal * 1000 / time;
                stateView.setText(FileUtils.formatFileSize(speed) + "/s");
            } else {
                stateView.setText("0kB/s");
            }
        }

        @Override
        public void onSuccess(File resultFile) {
            refreshView();
            // The finished download leaves pdfInfos, and the list is redrawn without it.
            activity.pdfInfos.remove(downloadInfo);
            notifyDataSetChanged();
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            DownloadPDFInfo info = findByUrlid(downloadInfo.getUrlid());
            if (info != null) {
                info.setState(DownloadState.ERROR);
            }
            refreshView();

        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            DownloadPDFInfo info = findByUrlid(downloadInfo.getUrlid());
            if (info != null) {
                info.setState(DownloadState.STOPPED);
            }
            refreshView();
        }

        /**
         * Draws the title, the progress and a status label colored by state. STARTED leaves the
         * text alone so the speed from onLoading stays. WAITING, STARTED and FINISHED show the
         * progress ring; ERROR, STOPPED and any other state show the stop icon with the paused
         * label.
         */
        public void refreshView() {
            titleView.setText(downloadInfo.getLabel());
            progressView.setProgress(downloadInfo.getProgress());

            DownloadState state = downloadInfo.getState();
            switch (state) {
                case WAITING:
                    stateView.setText("待下载");
                    stateView.setTextColor(context.getResources().getColor(R.color.gFFAE00));
                    setProgressVisible(true);
                    break;
                case STARTED:
                    stateView.setTextColor(context.getResources().getColor(R.color.gFFAE00));
                    setProgressVisible(true);
                    break;
                case ERROR:
                    stateView.setText("已暂停，点击继续下载");
                    stateView.setTextColor(context.getResources().getColor(R.color.ga4abb3));
                    setProgressVisible(false);
                    break;
                case STOPPED:
                    stateView.setText("已暂停，点击继续下载");
                    stateView.setTextColor(context.getResources().getColor(R.color.ga4abb3));
                    setProgressVisible(false);
                    break;
                case FINISHED:
                    stateView.setText("已完成");
                    stateView.setTextColor(context.getResources().getColor(R.color.gFFAE00));
                    setProgressVisible(true);
                    break;
                default:
                    stateView.setText("已暂停，点击继续下载");
                    stateView.setTextColor(context.getResources().getColor(R.color.ga4abb3));
                    setProgressVisible(false);
                    break;
            }

        }

        /**
         * Exactly one of the progress ring and the stop icon is visible.
         */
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
