/*
 * Renders the activity's cached handouts as ListView rows, one row per DownloadPDFInfo, each
 * showing the label and the formatted file size. Rows are recycled through a view holder kept in
 * the row tag. In the activity's edit mode each row also shows a checkbox, and its selected state
 * follows the activity's selection, looked up by position.
 */
package app.cache.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.oldDown.DownloadPDFInfo;
import com.wellera.oldDown.activity.MyCacheInActivity;

import com.wellera.offline.util.FileUtils;

import java.util.ArrayList;

/**
 * 讲义 缓存适配器
 */

public class HandoutListAdapter extends BaseAdapter {

    /**
     * The owning screen, whose editMode and isSelected are read on every bind, so the list must be
     * notified after either changes.
     */
    private MyCacheInActivity activity;
    /**
     * Holds the caller's list by reference, so items the caller adds or removes show up after
     * notifyDataSetChanged.
     */
    private ArrayList<DownloadPDFInfo> list;

    public HandoutListAdapter(MyCacheInActivity activity, ArrayList<DownloadPDFInfo> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when earlier items are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HandoutViewHolder holder;
        // A new row is inflated and its child views are looked up once; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            holder = new HandoutViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.download_handout_item, parent, false);
            holder.sizeText = (TextView) convertView.findViewById(R.id.download_pdf_size_tv);
            holder.titleText = (TextView) convertView.findViewById(R.id.download_pdf_tv);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.select_item_rb);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.pdf_iv);
            convertView.setTag(holder);
        } else {
            holder = (HandoutViewHolder) convertView.getTag();
        }

        if (activity.editMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (activity.isSelected(position)) {
                holder.checkBox.setSelected(true);
            } else {
                holder.checkBox.setSelected(false);
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        holder.titleText.setText(list.get(position).getLabel());
        holder.sizeText.setText(FileUtils.formatFileSize(list.get(position).getFileLength()));

        return convertView;
    }

    public class HandoutViewHolder {
        public ImageView playIcon;
        public TextView titleText;
        public TextView sizeText;
        public CheckBox checkBox;
    }
}
