/*
 * Renders one ListView row per DownloadGroup on the cache overview, with the category label, the
 * number of cached files in the group and their combined size. For each bind, getView reads four
 * lists from the group (PDFs, videos and two further video kinds), counts their entries and sums
 * each entry's file length. Recycled rows reuse a view holder kept in the row tag.
 */
package app.cache.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.oldDown.DownloadGroup;

import com.wellera.offline.util.FileUtils;

import java.util.List;

/**
 * 我的缓存界面 分类数据适配器
 */

public class MyCacheListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference and only read here.
     */
    private List<DownloadGroup> list;

    public MyCacheListAdapter(Context context, List<DownloadGroup> list) {
        this.context = context;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.com_my_cache_item_old, parent, false);
            holder.titleText = (TextView) convertView.findViewById(R.id.cache_title_tv);
            holder.filesNumText = (TextView) convertView.findViewById(R.id.files_num_tv);
            holder.filesSizeText = (TextView) convertView.findViewById(R.id.files_size_tv);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        DownloadGroup downloadGroup = (DownloadGroup) getItem(position);
        holder.titleText.setText(downloadGroup.getCategoryLabel());
        // The count adds all four lists; for example 2 PDFs, 3 videos and 0 and 1 in the other two
        // lists give 6.
        int filesNum = downloadGroup.getPdfList().size() + downloadGroup.getVideoList().size() + downloadGroup.getZhanShiList().size() + downloadGroup.getBaijiaList().size();
        holder.filesNumText.setText(String.valueOf(filesNum));

        // The total is kept in a long, which holds totals beyond int's 2,147,483,647, for example
        // two files of 1,500,000,000 bytes each.
        long filesSize = 0;

        // Each list's lengths are added in turn, and an empty list is skipped by its size guard,
        // leaving the total unchanged.
        if (downloadGroup.getVideoList().size() != 0) {
            filesSize = 0;
            for (int i = 0; i < downloadGroup.getVideoList().size(); i++) {
                filesSize = filesSize + downloadGroup.getVideoList().get(i).getFileLength();
            }
        }

        // Continuing the example, PDFs of 1,000 and 2,000 bytes add 3,000 to whatever the video
        // loop produced.
        if (downloadGroup.getPdfList().size() > 0) {
            for (int i = 0; i < downloadGroup.getPdfList().size(); i++) {
                filesSize = filesSize + downloadGroup.getPdfList().get(i).getFileLength();
            }
        }
        if (downloadGroup.getZhanShiList().size() > 0) {
            for (int i = 0; i < downloadGroup.getZhanShiList().size(); i++) {
                filesSize = filesSize + downloadGroup.getZhanShiList().get(i).getFileLength();
            }
        }
        if (downloadGroup.getBaijiaList().size() > 0) {
            for (int i = 0; i < downloadGroup.getBaijiaList().size(); i++) {
                filesSize = filesSize + downloadGroup.getBaijiaList().get(i).getFileLength();
            }
        }

        // When the formatted total equals "0" the size text is left blank rather than showing that
        // text.
        String file = FileUtils.formatFileSize(filesSize);
        holder.filesSizeText.setText(TextUtils.equals(file, "0") ? "" : file);


        return convertView;
    }


    /**
     * Keeps the three text views looked up once per inflated row, so recycled rows skip
     * findViewById.
     */
    class GroupViewHolder {
        private TextView titleText;
        private TextView filesNumText;
        private TextView filesSizeText;
    }
}
