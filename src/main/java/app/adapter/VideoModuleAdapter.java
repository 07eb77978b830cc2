/*
 * Binds HomeVideoModuleList items to rows of an AdapterView, reusing rows through a
 * VideoModuleViewHolder kept in each view's tag. Each row shows the short title and title joined
 * by "|", a study count followed by "人学习", and an icon loaded with ImageLoader2. The same default
 * image serves as both the loading placeholder and the error fallback.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import imageloader.ImageLoader2;

import com.wellera.R;
import com.wellera.bean.HomeVideoModuleList;
import com.wellera.view.RoundAnyImageView;

import java.util.ArrayList;

public class VideoModuleAdapter extends BaseAdapter {

    private Context context;
    /**
     * Stored by reference. A null list is read as empty by getCount.
     */
    private ArrayList<HomeVideoModuleList> items;

    public VideoModuleAdapter(Context context, ArrayList<HomeVideoModuleList> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoModuleViewHolder videoViewHolder;
        // Child views are looked up only when a row is inflated. Recycled rows reuse the holder
        // from their tag.
        if (convertView == null) {
            videoViewHolder = new VideoModuleViewHolder();
            // Inflated with no parent, so the root's layout_ attributes are not resolved against
            // the list during inflation.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_video_module_list, null);
            videoViewHolder.titleView = (TextView) convertView.findViewById(R.id.txt_video_title);
            videoViewHolder.numView = (TextView) convertView.findViewById(R.id.tx_video_nummber);
            videoViewHolder.iconView = (RoundAnyImageView) convertView.findViewById(R.id.image_video_icon);
            convertView.setTag(videoViewHolder);
        } else {
            videoViewHolder = (VideoModuleViewHolder) convertView.getTag();
        }
        HomeVideoModuleList videoModule = (HomeVideoModuleList) getItem(position);
        // Joined as "short|title" with no spaces around the bar.
        videoViewHolder.titleView.setText(videoModule.getShortTitle() + "|" + videoModule.getTitle());
        videoViewHolder.numView.setText(videoModule.getStudyNum() + "人学习");
        // A new load is issued on every bind, so a recycled icon view shows the placeholder until
        // this item's image arrives.
        ImageLoader2.with(context).load(videoModule.getIcon())
                .placeholder(R.mipmap.image_default_item_video_module)
                .error(R.mipmap.image_default_item_video_module)
                .into(videoViewHolder.iconView);
        return convertView;
    }

    public class VideoModuleViewHolder {
        TextView titleView;
        TextView numView;
        RoundAnyImageView iconView;
    }

}
