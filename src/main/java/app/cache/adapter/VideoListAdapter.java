/*
 * Presents three separate cached-video lists as one flat ListView: positions first cover
 * videoList, then zhanshiList, then baijiayunList, and getCount is the sum of their sizes. getView
 * maps a position to the list and offset it falls in, fills in the title and formatted size, and
 * switches between a play icon and a selection checkbox by the activity's edit mode. Selection is
 * read from the activity by flat position, so the fragment's click handling must use the same
 * numbering.
 */
package app.cache.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.oldDown.BaijiayunDownloadInfo;
import com.wellera.oldDown.DownloadVideoInfo;
import com.wellera.oldDown.ZhanShiDownloadInfo;
import com.wellera.oldDown.activity.MyCacheInActivity;

import com.wellera.offline.util.FileUtils;

import java.util.ArrayList;

/**
 * 视频缓存适配器
 */

public class VideoListAdapter extends BaseAdapter {

    /**
     * The owning screen, read for editMode and isSelected on every row bind.
     */
    private MyCacheInActivity activity;
    private ArrayList<DownloadVideoInfo> videoList;
    private ArrayList<ZhanShiDownloadInfo> zhanshiList;
    /**
     * All three lists are held by reference, and their order here fixes the order of positions.
     */
    private ArrayList<BaijiayunDownloadInfo> baijiayunList;

    public VideoListAdapter(MyCacheInActivity activity, ArrayList<DownloadVideoInfo> videoList,
                            ArrayList<ZhanShiDownloadInfo> zhanshiList, ArrayList<BaijiayunDownloadInfo> baijiayunList) {
        this.activity = activity;
        this.videoList = videoList;
        this.zhanshiList = zhanshiList;
        this.baijiayunList = baijiayunList;
    }


    @Override
    public int getCount() {
        return videoList.size() + zhanshiList.size() + baijiayunList.size();
    }

    @Override
    public Object getItem(int position) {
        return videoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoViewHolder holder;
        if (convertView == null) {
            holder = new VideoViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.download_video_item_old, parent, false);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.play_iv);
            holder.sizeText = (TextView) convertView.findViewById(R.id.download_video_size_tv);
            holder.titleText = (TextView) convertView.findViewById(R.id.download_video_tv);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.select_item_rb);
            convertView.setTag(holder);
        } else {
            holder = (VideoViewHolder) convertView.getTag();
        }

        // Edit mode hides the play icon and shows the checkbox, and leaving it restores both; this
        // is needed because a recycled row keeps its previous visibility.
        if (activity.editMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.playIcon.setVisibility(View.GONE);

            if (activity.isSelected(position)) {
                holder.checkBox.setSelected(true);
            } else {
                holder.checkBox.setSelected(false);
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.playIcon.setVisibility(View.VISIBLE);
        }
        // A null first list is swapped for an empty one, so its size counts as 0 and every
        // position falls through to the later lists.
        if (videoList == null) {
            videoList = new ArrayList<>();
        }
        int videoSize = videoList.size();
        // For example, sizes 2, 3 and 1 give positions 0-1 from videoList, positions 2-4 from
        // zhanshiList at index position - 2, and position 5 from baijiayunList at index 5 - 2 - 3
        // = 0.
        if (videoSize > position) {
            DownloadVideoInfo videoItem = (DownloadVideoInfo) getItem(position);
            holder.titleText.setText(videoItem.getLabel());
            holder.sizeText.setText(FileUtils.formatFileSize(videoItem.getFileLength()));
        } else {
            if (zhanshiList == null) {
                zhanshiList = new ArrayList<>();
            }
            int zhanshiSize = zhanshiList.size();
            if (videoSize + zhanshiSize > position) {
                holder.titleText.setText(zhanshiList.get(position - videoSize).getLabel());
                String file = FileUtils.formatFileSize(zhanshiList.get(position - videoSize).getFileLength());
                // For the second and third lists, a formatted size equal to "0" is shown as blank.
                holder.sizeText.setText(TextUtils.equals(file, "0") ? "" : file);
            } else {
                holder.titleText.setText(baijiayunList.get(position - videoSize - zhanshiSize).getLabel());
                String file = FileUtils.formatFileSize(baijiayunList.get(position - videoSize - zhanshiSize).getFileLength());
                holder.sizeText.setText(TextUtils.equals(file, "0") ? "" : file);
            }
        }
        return convertView;
    }

    /**
     * The checkBox field is public so the fragment's click handler can toggle it straight from the
     * row tag.
     */
    public class VideoViewHolder {
        private TextView titleText;
        private ImageView playIcon;
        private TextView sizeText;
        public CheckBox checkBox;
    }

}
