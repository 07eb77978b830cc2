/*
 * Shows watched-video rows: a cover image, the title, the watched time formatted by
 * formatDuration, and the first 16 characters of the add time. addItems appends a page and
 * refreshes, and clearItems starts a new empty list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.LiveOrVodListData;
import com.wellera.utils.EmptyCheckUtils;

import java.util.ArrayList;
import java.util.List;

public class LiveVideoAdapter extends BaseAdapter {
    private Context context;
    private List<LiveOrVodListData.Details> items = new ArrayList<>();

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    public LiveVideoAdapter(Context context) {
        this.context = context;
    }

    public void addItems(List<LiveOrVodListData.Details> details) {
        this.items.addAll(details);
        notifyDataSetChanged();
    }

    public void clearItems() {
        // Swaps in a new empty list without notifying the list. The change appears on the next
        // refresh, such as the one addItems triggers.
        this.items = new ArrayList<>();
    }


    @Override
    public int getCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public LiveOrVodListData.Details getDetailAt(int position) {
        // The position is offset by one: position 1 returns the first item, and position 0 has no
        // item here.
        return items.get(position - 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_liveorvideo, null);
            holder = new VideoViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (VideoViewHolder) convertView.getTag();
        }
        holder.bind(items.get(position).getCoverurl(),
                items.get(position).getTitle(),
                items.get(position).getDuration(),
                items.get(position).getAddtime());

        return convertView;
    }

    public String formatDuration(String duration) {
        long theTime = 0;
        String formatStr = "";

        // duration holds whole seconds as a decimal integer. Null, zero or a negative value gives
        // "0秒".
        if (duration != null && Integer.valueOf(duration) > 0) {
            theTime = Integer.valueOf(duration);
            // Splits the seconds into hours, minutes and seconds and leaves out zero parts: 3725
            // gives 1时2分5秒, 3600 gives 1时, and 65 gives 1分5秒.
            long hour = theTime / 3600;
            theTime = theTime - hour * 3600;
            long minute = theTime / 60;
            theTime = theTime - minute * 60;
            long second = theTime;

            if (hour > 0)
                formatStr += hour + "时";
            if (minute > 0)
                formatStr += minute + "分";
            if (second > 0)
                formatStr += second + "秒";
        } else {
            formatStr += "0秒";
        }
        return formatStr;
    }

    public class VideoViewHolder {
        private NetworkImageView cover;
        private TextView title;
        private TextView watched;
        private TextView watchDate;

        public VideoViewHolder(View convertView) {
            cover = (NetworkImageView) convertView.findViewById(R.id.video_image);
            title = (TextView) convertView.findViewById(R.id.video_title);
            watched = (TextView) convertView.findViewById(R.id.alerady_watch_time);
            watchDate = (TextView) convertView.findViewById(R.id.watch_date);
        }

        public void bind(String coverurl, String title, String durstion, String addTime) {
            if (!EmptyCheckUtils.isEmpty(coverurl)) {
                cover.setImageUrl(coverurl, App.imageLoader);
            } else {
                cover.setDefaultImageResId(R.mipmap.defualt_video_cover_image);
                cover.setImageUrl(null, App.imageLoader);
            }
            this.title.setText(title);
            watched.setText("已观看" + formatDuration(durstion));
            // addTime needs at least 16 characters; only its first 16 are kept.
            watchDate.setText(addTime.substring(0, 16));
        }

    }

}
