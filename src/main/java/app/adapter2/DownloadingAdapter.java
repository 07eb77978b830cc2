/*
 * Binds each BaijiayunDownloadInfo in the host activity's baijiayunInfos list to a row showing its
 * title, type icon, circular progress and state text, and drives its download. Binding looks up
 * the matching DownloadTask in the activity's baijiayunManager and restarts it if the saved state
 * is 0 or 1. It then attaches a DownloadListener that copies the task's status, progress and
 * length into the info, saves the info through the manager and redraws the row with
 * updateStateViews. When a download finishes, the activity's list is reloaded with unfinished
 * downloads and the whole adapter is notified. Row clicks pass through onClick to the
 * ItemClickListener along with the holder's bound position.
 */
package app.adapter2;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baijiahulian.common.networkv2.HttpException;
import com.baijiayun.download.DownloadListener;
import com.baijiayun.download.DownloadTask;
import com.wellera.R;
import com.wellera.baijiayun.BaijiayunDownloadInfo;
import com.wellera.offline.activity.DownloadingActivityNew;
import com.wellera.view.CircularProgressView;

import org.xutils.ex.DbException;

/**
 * 描述：视频下载的布局  包括点击事件的实现
 */

public class DownloadingAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /* 自定义的点击事件  */
    private ItemClickListener listener;
    /* 上下文 */
    private DownloadingActivityNew activity;
    /**
     * Used for inflation, colours and the network speed text, and kept separately from activity.
     */
    private Context context;
    /* 点击事件的对以外的接口  往外传值  */
    public interface ItemClickListener {
        /**
         * Receives the clicked root view, its bound position and the info found at that position
         * in the activity's list at click time.
         */
        void onItemClick(View v, int pos, BaijiayunDownloadInfo info);
    }
    /* 构造函数  */
    public DownloadingAdapter(DownloadingActivityNew activity, Context context) {
        this.context = context;
        this.activity = activity;

    }

    /* 条目创建过程的第一步：创建ViewHolder  */
    public DownloadViewHolder createDownloadHolder(ViewGroup parent, int viewType) {
        // Every row root gets this adapter as its click listener. onClick then finds the row
        // through the holder that bindDownloadHolder stores as the view's tag.
        View videoLayout = View.inflate(context, R.layout.downloading_video_item, null);
        videoLayout.setOnClickListener(this);
        return new DownloadViewHolder(videoLayout, viewType);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // The row count follows the activity's list directly, so replacing or changing
        // baijiayunInfos must be followed by a notify call to keep the RecyclerView in step.
        return activity.baijiayunInfos == null ? 0 : activity.baijiayunInfos.size();
    }


    /* 条目创建过程的第二步就是将数据源和ViewHolder绑定在一起 */
    public void bindDownloadHolder(final DownloadViewHolder holder, int postion) {

        // The position is stored on the holder because onClick and updateStateViews read it from
        // there. It is refreshed on every bind because holders are reused for other rows.
        holder.position = postion;
        holder.itemView.setTag(holder);

        final BaijiayunDownloadInfo info = activity.baijiayunInfos.get(postion);
        // The task is looked up by vodid and type together. getVodid must return a decimal long
        // string, or Long.parseLong throws NumberFormatException.
        final DownloadTask downloadTask = activity.baijiayunManager.findTask(Long.parseLong(info.getVodid()), info.getType());

        // Saved states 0 and 1 are restarted on each bind, so displaying such a row resumes its
        // download. Other states are left alone.
        if(info.getState() == 0 || info.getState() == 1) {
            downloadTask.start();
        }

        // The checkbox appears only in edit mode. Its selected flag mirrors the activity's
        // selection, keyed by "baijiayunnewclass" plus the info id; for example, id 42 is looked
        // up as "baijiayunnewclass42".
        if (activity.editMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (activity.isSelected("baijiayunnewclass"+info.getId())) {
                holder.checkBox.setSelected(true);
            } else {
                holder.checkBox.setSelected(false);
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        // modelState is a ';'-separated string whose third field picks the icon. For example,
        // "a;b;直播回放;d" gives the replay icon. Title, progress and state text are always drawn
        // from this info.
        if (info.getModelState() != null && !info.getModelState().equals("modelStateValue")) {
            String arrayStartPlays[] = info.getModelState().split(";");
            if (arrayStartPlays.length >= 4) {
                if (arrayStartPlays[2].equals("视频课程")) {
                    holder.fileIcon.setImageResource(R.mipmap.down_video_class);
                } else if (arrayStartPlays[2].equals("直播回放")) {
                    holder.fileIcon.setImageResource(R.mipmap.down_live_replay);
                } else if (arrayStartPlays[2].equals("课件资料")) {
                    holder.fileIcon.setImageResource(R.mipmap.down_pdf);
                }
            }
        }
        updateStateViews(holder, info, downloadTask);

        // The pause hint popup is anchored to the first row only while the static isFirstIn flag
        // is set and both videoInfos and zhanShiInfos are empty. The flag is cleared after
        // showing, so the popup does not appear again until something sets the flag.
        if (postion == 0) {
            if ( DownloadingActivityNew.isFirstIn && activity.videoInfos.size() < 1 && activity.zhanShiInfos.size() <1 ) {
                activity.pausePopup.showAsDropDown(holder.itemLayout, 0, 0, Gravity.RIGHT);
                DownloadingActivityNew.isFirstIn = false;
            }
        }

        // Each bind attaches a listener tied to this holder and info. If the holder has since been
        // rebound to another item, the identity check in updateStateViews ignores that listener's
        // redraws.
        downloadTask.setDownloadListener(new DownloadListener() {
            @Override
            public void onProgress(DownloadTask task) {
                // Progress is truncated to int, and the info is written to the database before the
                // row is redrawn. A DbException is only printed, so the in-memory info still holds
                // the new values.
                info.setState(task.getTaskStatus().getType());
                info.setProgress((int)task.getProgress());
                info.setFileLength(task.getTotalLength());
                try {
                    activity.baijiayunManager.updateDownloadInfo(info);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                updateStateViews(holder, info, downloadTask);
            }

            @Override
            public void onError(DownloadTask task, HttpException e) {
                info.setState(task.getTaskStatus().getType());
                info.setProgress((int)task.getProgress());
                info.setFileLength(task.getTotalLength());
                try {
                    activity.baijiayunManager.updateDownloadInfo(info);
                } catch (DbException e1) {
                    e1.printStackTrace();
                }
                updateStateViews(holder, info, downloadTask);
            }

            @Override
            public void onPaused(DownloadTask task) {
                // A pause reported at 100 percent is stored as state 4, so the row shows "已完成"
                // instead of the paused text. onStarted applies the same rule.
                if ((int)task.getProgress() == 100) {
                    info.setState(4);
                } else {
                    info.setState(task.getTaskStatus().getType());
                }
                info.setProgress((int)task.getProgress());
                info.setFileLength(task.getTotalLength());
                try {
                    activity.baijiayunManager.updateDownloadInfo(info);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                updateStateViews(holder, info, downloadTask);
            }

            @Override
            public void onStarted(DownloadTask task) {
                if ((int)task.getProgress() == 100) {
                    info.setState(4);
                } else {
                    info.setState(task.getTaskStatus().getType());
                }
                info.setProgress((int)task.getProgress());
                info.setFileLength(task.getTotalLength());
                try {
                    activity.baijiayunManager.updateDownloadInfo(info);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                updateStateViews(holder, info, downloadTask);
            }

            @Override
            public void onFinish(DownloadTask task) {
                info.setState(task.getTaskStatus().getType());
                // Only the finish callback records the saved video file path on the info.
                info.setFileSavePath(task.getVideoFilePath());
                info.setFileLength(task.getTotalLength());
                info.setProgress((int)task.getProgress());
                try {
                    activity.baijiayunManager.updateDownloadInfo(info);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                updateStateViews(holder, info, downloadTask);

                //重新读取下载列表
                activity.baijiayunInfos = activity.baijiayunManager.getUnfinishedDownloads();
                // After the row is updated, the activity's list is replaced with the manager's
                // unfinished downloads, so the finished item drops out. notifyDataSetChanged then
                // rebinds every row against the new list.
                activity.refreshAdapters();

                notifyDataSetChanged();
            }

            @Override
            public void onDeleted(DownloadTask task) {
                // A deletion only triggers a full rebind. The activity's list is not reloaded in
                // this callback.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The tag is the holder stored by bindDownloadHolder, so the reported position is the
            // one from the row's most recent bind.
            DownloadViewHolder holder = (DownloadViewHolder) v.getTag();
            listener.onItemClick(v, holder.position, activity.baijiayunInfos.get(holder.position));
        }
    }

    private void updateStateViews(DownloadViewHolder holder, BaijiayunDownloadInfo info, DownloadTask downloadTask) {
        // Drops updates when the holder's position is past the end or now shows a different
        // object. This happens, for example, when onFinish has reloaded the list and a late
        // callback still arrives for the old info. The comparison uses object identity, not
        // equals.
        if (holder.position >= getItemCount() || activity.baijiayunInfos.get(holder.position) != info) {
            return;
        }
        holder.titleText.setText(info.getLabel());
        // The ring's progress is read from the task itself rather than from the info.
        holder.progressView.setProgress((int) downloadTask.getProgress());

        // State codes are the task status types that the listener stores. 0 shows "待下载"; 1 shows
        // the current network speed; 4 shows "已完成"; 5 shows "已取消"; 2, 3 and any other value show
        // the paused text. States 0, 1 and 4 show the progress ring and hide the stop icon, and
        // the rest do the reverse.
        switch (info.getState()) {
            case 0:
                holder.stateText.setText("待下载");
                holder.stateText.setTextColor(context.getResources().getColor(R.color.gFFAE00));
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.stopIcon.setVisibility(View.GONE);
                break;
            case 1:
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.stopIcon.setVisibility(View.GONE);
                holder.stateText.setText(activity.getNetworkSpeed(context));
                holder.stateText.setTextColor(context.getResources().getColor(R.color.gFFAE00));
                break;
            case 2:
                holder.progressLayout.setVisibility(View.GONE);
                holder.stopIcon.setVisibility(View.VISIBLE);
                holder.stateText.setText("已暂停，点击继续下载");
                holder.stateText.setTextColor(context.getResources().getColor(R.color.ga4abb3));
                break;
            case 3:
                holder.progressLayout.setVisibility(View.GONE);
                holder.stopIcon.setVisibility(View.VISIBLE);
                holder.stateText.setText("已暂停，点击继续下载");
                holder.stateText.setTextColor(context.getResources().getColor(R.color.ga4abb3));
                break;
            case 4:
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.stopIcon.setVisibility(View.GONE);
                holder.stateText.setText("已完成");
                holder.stateText.setTextColor(context.getResources().getColor(R.color.gFFAE00));
                break;
            case 5:
                holder.progressLayout.setVisibility(View.GONE);
                holder.stopIcon.setVisibility(View.VISIBLE);
                holder.stateText.setText("已取消");
                holder.stateText.setTextColor(context.getResources().getColor(R.color.ga4abb3));
                break;
            default:
                holder.progressLayout.setVisibility(View.GONE);
                holder.stopIcon.setVisibility(View.VISIBLE);
                holder.stateText.setText("已暂停，点击继续下载");
                holder.stateText.setTextColor(context.getResources().getColor(R.color.ga4abb3));

        }

    }



    /**
     * Holds one row's subviews plus the adapter position it was last bound to.
     */
    public class DownloadViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        public CheckBox checkBox;
        ImageView stopIcon;
        ImageView fileIcon;
        RelativeLayout progressLayout;
        CircularProgressView progressView;
        TextView stateText;
        TextView titleText;
        public int position;

        public DownloadViewHolder(View v, int viewType) {
            super(v);
            itemLayout = (LinearLayout) v.findViewById(R.id.down_item);
            checkBox = (CheckBox) v.findViewById(R.id.loading_check);
            stopIcon = (ImageView) v.findViewById(R.id.id_image_stop);
            fileIcon = (ImageView) v.findViewById(R.id.files_iv);
            progressLayout = (RelativeLayout) v.findViewById(R.id.id_rl_pro);
            progressView = (CircularProgressView) v.findViewById(R.id.loading_progress);
            stateText = (TextView) v.findViewById(R.id.load_state);
            titleText = (TextView) v.findViewById(R.id.video_title);
            // The viewType is kept in position only until the first bind overwrites it with the
            // real adapter position.
            position = viewType;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDownloadHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates DownloadViewHolder
        // instances.
        bindDownloadHolder((DownloadViewHolder) holder, position);
    }

}
