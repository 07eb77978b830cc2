/*
 * Feeds a list view with one row per DownloadPDFInfo in the given list, showing its label and its
 * file length as formatted by FileUtils. Rows are reused through a ViewHolder kept as the view's
 * tag. The check box shows only while the owning MyCacheInActivity has editMode set, and takes its
 * selected state from the activity's isSelected for that position.
 */
package app.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.offline.DownloadPDFInfo;
import com.wellera.offline.activity.MyCacheInActivity;
import com.wellera.offline.util.FileUtils;

import java.util.ArrayList;

/**
 * 讲义缓存适配器: the cached handouts of one course, with a check box in edit mode.
 */
public class HandoutAdapter extends BaseAdapter {

    private MyCacheInActivity activity;
    /**
     * The caller's list is kept, not copied, so the owner changes it and then calls
     * notifyDataSetChanged; getCount and getView read it on every call.
     */
    private ArrayList<DownloadPDFInfo> list;

    public HandoutAdapter(MyCacheInActivity activity, ArrayList<DownloadPDFInfo> list) {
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
        // The position is the id, so ids shift when items are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.download_handout_item, parent, false);
            holder.titleText = (TextView) convertView.findViewById(R.id.download_pdf_tv);
            holder.sizeText = (TextView) convertView.findViewById(R.id.download_pdf_size_tv);
            holder.selectBox = (CheckBox) convertView.findViewById(R.id.select_item_rb);
            convertView.setTag(holder);
        } else {
            // A reused row already carries the holder set when it was inflated, so findViewById
            // runs only once per row view.
            holder = (ViewHolder) convertView.getTag();
        }

        if (activity.editMode) {
            holder.selectBox.setVisibility(View.VISIBLE);
            // The selected state comes from the activity, not the row, so a reused row shows the
            // state of its new position.
            holder.selectBox.setSelected(activity.isSelected(position));
        } else {
            // GONE removes the box from the layout outside edit mode; its selected state is left
            // as it was.
            holder.selectBox.setVisibility(View.GONE);
        }
        DownloadPDFInfo info = list.get(position);
        holder.titleText.setText(info.getLabel());
        holder.sizeText.setText(FileUtils.formatFileSize(info.getFileLength()));
        return convertView;
    }

    public class ViewHolder {
        private TextView titleText;
        private TextView sizeText;
        public CheckBox selectBox;
    }
}
