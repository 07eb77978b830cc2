/*
 * Backs the in-progress download list with the activity's zhanShiInfos, reading the activity's
 * field on every call instead of holding its own list. Each row shows a title, a progress ring and
 * state text taken from the item's numeric state, an icon chosen from one field of its modelState,
 * and a checkbox while the activity is in edit mode. On a bind of row 0 while the activity's
 * static isFirstIn flag is set and videoInfos is empty, the row anchors the activity's pausePopup,
 * and the flag is then cleared.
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
import com.wellera.offline.activity.DownloadingActivityNew;
import com.wellera.view.CircularProgressView;
import com.wellera.zhanshi.ZhanShiDownloadInfo;

/**
 * 下载中列表
 */
public class DownloadListAdapter extends BaseAdapter{

    /**
     * Used to inflate rows and read colors; the activity supplies the data and flags.
     */
    private Context context;
    private DownloadingActivityNew activity;

    public DownloadListAdapter(DownloadingActivityNew activity,Context context){
        this.context=context;
        this.activity=activity;
    }


    @Override
    public int getCount() {
        if (activity.zhanShiInfos.size() == 0)
            return 0;
        else
            return activity.zhanShiInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for an empty list; getView casts the result to ZhanShiDownloadInfo without
        // a check.
        if (activity.zhanShiInfos.size() == 0)
            return null;
        else return  activity.zhanShiInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadViewHolder downloadHolder;
        final ZhanShiDownloadInfo item= (ZhanShiDownloadInfo) getItem(position);
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.downloading_video_item,null);
            downloadHolder = new DownloadViewHolder();
            downloadHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.down_item);
            downloadHolder.checkBox = (CheckBox) convertView.findViewById(R.id.loading_check);
            downloadHolder.stopImage = (ImageView) convertView.findViewById(R.id.id_image_stop);
            downloadHolder.fileIcon = (ImageView) convertView.findViewById(R.id.files_iv);
            downloadHolder.progressLayout = (RelativeLayout) convertView.findViewById(R.id.id_rl_pro);
            downloadHolder.progressView = (CircularProgressView) convertView.findViewById(R.id.loading_progress);
            downloadHolder.stateText = (TextView) convertView.findViewById(R.id.load_state);
            downloadHolder.titleText = (TextView) convertView.findViewById(R.id.video_title);
            convertView.setTag(downloadHolder);
        }else {
            downloadHolder= (DownloadViewHolder) convertView.getTag();
        }

        // In edit mode the checkbox is shown and its selected state comes from the activity under
        // the key "zhanshivodnewclass" plus the item id, so id 12 gives "zhanshivodnewclass12";
        // outside edit mode it is only hidden.
        if (activity.editMode) {
            downloadHolder.checkBox.setVisibility(View.VISIBLE);
            if (activity.isSelected("zhanshivodnewclass" + item.getId()))
                downloadHolder.checkBox.setSelected(true);
            else
                downloadHolder.checkBox.setSelected(false);
        } else {
            downloadHolder.checkBox.setVisibility(View.GONE);
        }
        try {
            // A null modelState, or the literal "modelStateValue", skips only the icon; title,
            // progress and state are always bound.
            if (item.getModelState() != null && !item.getModelState().equals("modelStateValue")) {
                // modelState is split on semicolons and needs at least four fields; only the third
                // (index 2) picks the icon, so "a;b;直播回放;d" selects down_live_replay. Any other
                // value leaves the icon unchanged.
                String[] key = item.getModelState().split(";");
                if (key.length >= 4) {
                    if (key[2].equals("视频课程"))
                        downloadHolder.fileIcon.setImageResource(R.mipmap.down_video_class);
                    else if (key[2].equals("直播回放"))
                        downloadHolder.fileIcon.setImageResource(R.mipmap.down_live_replay);
                    else if (key[2].equals("课件资料"))
                        downloadHolder.fileIcon.setImageResource(R.mipmap.down_pdf);
                }
            }
            // Binding runs inside the try, so an exception in the icon code or in
            // bindDownloadState stops the rest of this row's binding while the view is still
            // returned.
            bindDownloadState(downloadHolder,item);
        } catch (Exception e) {

        }
        // isFirstIn is static and cleared right after the popup is shown, so later binds, and
        // other adapter instances in the same process, skip the popup.
        if (position == 0 && DownloadingActivityNew.isFirstIn && activity.videoInfos.size() < 1) {
            activity.pausePopup.showAsDropDown(downloadHolder.itemLayout, 0, 0, Gravity.RIGHT);
            DownloadingActivityNew.isFirstIn = false;
        }
        return convertView;
    }

    /**
     * Sets title and progress, then maps the numeric state: -2 shows 待下载, -1 and 1 show the
     * current network speed, 2 shows 已完成, and 0, 3, 4 and any other value show the paused message
     * with stopImage in place of the progress ring.
     */
    private void bindDownloadState(DownloadViewHolder downloadHolder,ZhanShiDownloadInfo zhan) {
        downloadHolder.titleText.setText(zhan.getLabel());
        downloadHolder.progressView.setProgress(zhan.getProgress());
        int state =zhan.getState();
        // States that keep the ring visible use color gFFAE00; the paused states hide it, show
        // stopImage and use ga4abb3.
        switch (state) {
            case -2:
                downloadHolder.progressLayout.setVisibility(View.VISIBLE);
                downloadHolder.stopImage.setVisibility(View.GONE);
                downloadHolder.stateText.setText("待下载");
                downloadHolder.stateText.setTextColor(context.getResources().getColor(R.color.gFFAE00));
                break;
            case -1:
                downloadHolder.progressLayout.setVisibility(View.VISIBLE);
                downloadHolder.stopImage.setVisibility(View.GONE);
                // getNetworkSpeed is called once per bind, so the speed text only changes when the
                // row is bound again.
                downloadHolder.stateText.setText(activity.getNetworkSpeed(context));
                downloadHolder.stateText.setTextColor(context.getResources().getColor(R.color.gFFAE00));
                break;
            case 0:
                downloadHolder.progressLayout.setVisibility(View.GONE);
                downloadHolder.stopImage.setVisibility(View.VISIBLE);
                downloadHolder.stateText.setText("已暂停，点击继续下载");
                downloadHolder.stateText.setTextColor(context.getResources().getColor(R.color.ga4abb3));
                break;
            case 1:
                downloadHolder.progressLayout.setVisibility(View.VISIBLE);
                downloadHolder.stopImage.setVisibility(View.GONE);
                downloadHolder.stateText.setText(activity.getNetworkSpeed(context));
                downloadHolder.stateText.setTextColor(context.getResources().getColor(R.color.gFFAE00));
                break;
            case 2:
                downloadHolder.progressLayout.setVisibility(View.VISIBLE);
                downloadHolder.stopImage.setVisibility(View.GONE);
                downloadHolder.stateText.setText("已完成");
                downloadHolder.stateText.setTextColor(context.getResources().getColor(R.color.gFFAE00));
                break;
            case 3:
                downloadHolder.progressLayout.setVisibility(View.GONE);
                downloadHolder.stopImage.setVisibility(View.VISIBLE);
                downloadHolder.stateText.setText("已暂停，点击继续下载");
                downloadHolder.stateText.setTextColor(context.getResources().getColor(R.color.ga4abb3));
                break;
            case 4:
                downloadHolder.progressLayout.setVisibility(View.GONE);
                downloadHolder.stopImage.setVisibility(View.VISIBLE);
                downloadHolder.stateText.setText("已暂停，点击继续下载");
                downloadHolder.stateText.setTextColor(context.getResources().getColor(R.color.ga4abb3));
                break;
            default:
                downloadHolder.progressLayout.setVisibility(View.GONE);
                downloadHolder.stopImage.setVisibility(View.VISIBLE);
                downloadHolder.stateText.setText("已暂停，点击继续下载");
                downloadHolder.stateText.setTextColor(context.getResources().getColor(R.color.ga4abb3));
                break;
        }
    }

    /**
     * Caches a row's views as its tag; checkBox is public so code outside the adapter can reach
     * it.
     */
    public class DownloadViewHolder {
        LinearLayout itemLayout;
        public CheckBox checkBox;
        TextView stateText;//显示下载状态
        TextView titleText;//显示下载视频名字
        CircularProgressView progressView;
        RelativeLayout progressLayout;
        ImageView stopImage;
        ImageView fileIcon;
    }
}
