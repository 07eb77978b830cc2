/*
 * Lists study materials in a ListView with a title and, when known, a formatted size. A minimum
 * row height and an icon given to the constructor apply to every row. During binding, a row
 * without a positive size but with a URL triggers a callback to an optional listener with that
 * row's position.
 */
package app.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.bean.StudyData;
import com.wellera.offline.util.FileUtils;

import java.util.List;

public class StudyDataAdapter extends BaseAdapter {

    private List<StudyData> studyDataList;
    private int minHeight;
    /**
     * Passing -1 for minHeight or iconResId keeps the layout's own height or icon.
     */
    private int iconResId;

    public StudyDataAdapter(List<StudyData> studyDataList, int minHeight, int iconResId) {
        this.studyDataList = studyDataList;
        this.minHeight = minHeight;
        this.iconResId = iconResId;
    }

    private OnAdapterViewChangeListener listener;

    public void setOnAdapterViewChangeListener(OnAdapterViewChangeListener listener) {
        this.listener = listener;
    }

    public interface OnAdapterViewChangeListener {
        void onAdapterViewChange(int position);
    }


    @Override
    public int getCount() {
        return studyDataList != null ? studyDataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getStudyData(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    public StudyData getStudyData(int position) {
        return studyDataList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_syudy_data_item, parent, false);
            viewHolder.itemContainer = (LinearLayout) view.findViewById(R.id.item_container);
            viewHolder.iconView = (ImageView) view.findViewById(R.id.icon_iv);
            viewHolder.titleText = (TextView) view.findViewById(R.id.title_tv);
            viewHolder.sizeText = (TextView) view.findViewById(R.id.number_tv);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        StudyData studyData = getStudyData(position);
        // Skipped for the -1 sentinel; because both values are fixed for the adapter's lifetime, a
        // recycled row never carries over a different height or icon.
        if (minHeight != -1) {
            viewHolder.itemContainer.setMinimumHeight(minHeight);
        }
        if (iconResId != -1) {
            viewHolder.iconView.setImageResource(iconResId);
        }
        viewHolder.titleText.setText(studyData.getTitle());

        // Hidden first so a recycled row that showed a size doesn't carry it over to a row without
        // one.
        viewHolder.sizeText.setVisibility(View.GONE);
        if (studyData.getSize() > 0) {
            viewHolder.sizeText.setVisibility(View.VISIBLE);
            // The size is multiplied by 1024 before formatting, e.g. 3 becomes 3072.
            viewHolder.sizeText.setText(FileUtils.formatFileSize(studyData.getSize() * 1024));
        } else if (!TextUtils.isEmpty(studyData.getUrl())) {
            if (listener != null) {
                listener.onAdapterViewChange(position);
            }

        }

        return view;
    }


    class ViewHolder {

        private LinearLayout itemContainer;
        private ImageView iconView;
        private TextView titleText, sizeText;

    }
}
