/*
 * Lists a course's teachers in recycled rows. The inflater is created once from the context, and
 * setTeachers swaps in the whole list and redraws. Each row's photo is loaded through Volley's
 * NetworkImageView with the shared App.imageLoader, with a default icon in place until it loads.
 * The text fields show the name, what the teacher lectures, the average score and the detail.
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
import com.wellera.bean.CommodityData;

import java.util.ArrayList;
import java.util.List;

/**
 * Teacher rows of a course page: photo, name, what the teacher lectures, score and introduction.
 */
public class TeacherAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Empty at first; a null passed to setTeachers also counts as no rows.
     */
    private List<CommodityData.TeacherBean> teachers = new ArrayList<>();

    public TeacherAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setTeachers(List<CommodityData.TeacherBean> teachers) {
        this.teachers = teachers;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return teachers == null ? 0 : teachers.size();
    }

    @Override
    public Object getItem(int position) {
        return teachers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_teacher_intro, parent, false);
        }
        // The score is shown with "分" appended to avgXing, e.g. 4.8 becomes "4.8分".
        CommodityData.TeacherBean teacher = teachers.get(position);
        NetworkImageView icon = convertView.findViewById(R.id.teacher_icon_iv);
        // The default image is set before the URL so the placeholder shows while the photo loads
        // or when the URL is empty.
        icon.setDefaultImageResId(R.mipmap.teacher_default_icon);
        // Setting a new URL on a recycled view drops the request for the previous teacher's photo,
        // so an old photo does not land in the new row.
        icon.setImageUrl(teacher.getTeacherIcon(), App.imageLoader);
        ((TextView) convertView.findViewById(R.id.teacher_name_tv)).setText(teacher.getTeacherName());
        ((TextView) convertView.findViewById(R.id.teacher_mainspeak_tv)).setText(teacher.getMainspeak());
        ((TextView) convertView.findViewById(R.id.teacher_score_tv)).setText(teacher.getAvgXing() + "分");
        ((TextView) convertView.findViewById(R.id.teacher_detail_tv)).setText(teacher.getTeacherDetail());
        return convertView;
    }
}
