/*
 * Lists cached items, each with a title and a content line. Every row uses the same icon, chosen
 * by the type given at construction, and the items are supplied later through setItems.
 */
package app.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.bean.MyCacheData;

import java.util.List;

public class MyCacheAdapter extends BaseAdapter {
    private Context context;
    /**
     * 0, 1 and 2 select the video, live replay and PDF icons; any other value leaves the layout's
     * own icon.
     */
    private int type;
    private List<MyCacheData> items;

    public MyCacheAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    /**
     * Replaces the list and redraws; passing null empties the view.
     */
    public void setItems(List<MyCacheData> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Only called for positions below getCount, so items is set here.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.com_my_cache_item, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.files_iv);
            holder.titleView = (TextView) convertView.findViewById(R.id.cache_title_tv);
            holder.contentView = (TextView) convertView.findViewById(R.id.id_tv_content);
            holder.divider = convertView.findViewById(R.id.id_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (type == 0) {
            holder.icon.setImageResource(R.mipmap.down_video_class);
        } else if (type == 1) {
            holder.icon.setImageResource(R.mipmap.down_live_replay);
        } else if (type == 2) {
            holder.icon.setImageResource(R.mipmap.down_pdf);
        }
        holder.titleView.setText(items.get(position).getTitle());
        holder.contentView.setText(items.get(position).getContent());
        // The last row hides its divider, and every other row shows it again because a recycled
        // row may have hidden it.
        if (getCount() != 0) {
            if (position == getCount() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }


        return convertView;
    }

    /**
     * Row views looked up once at inflation and kept in the tag.
     */
    class ViewHolder {
        private ImageView icon;
        private TextView titleView, contentView;
        private View divider;
    }
}
