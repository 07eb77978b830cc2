/*
 * Lists the user's courses by course name and exam title. setData replaces the list and redraws.
 * Tapping a row starts MyCourseDetailActivity with that row's MyCourse object in the "course"
 * extra.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.activities.MyCourseDetailActivity;
import com.wellera.bean.MyCourse;

import java.util.List;

/**
 * The user's courses (exam and course name); a tap opens the course's detail.
 */
public class MyCourseAdapter extends BaseAdapter {

    private Context context;
    private List<MyCourse> courses;

    public MyCourseAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<MyCourse> courses) {
        this.courses = courses;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list stays null until the first setData, and null counts as no rows.
        return courses == null ? 0 : courses.size();
    }

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_course_simple, parent, false);
        }
        MyCourse course = courses.get(position);
        ((TextView) convertView.findViewById(R.id.my_course_name_tv)).setText(course.getCourseName());
        ((TextView) convertView.findViewById(R.id.my_course_exam_tv)).setText(course.getExamTitle());
        // The listener is set on every bind, so a recycled row opens the course it now shows. The
        // captured course is the one bound at this position.
        convertView.setOnClickListener(v -> context.startActivity(new Intent(context, MyCourseDetailActivity.class)
                .putExtra("course", course)));
        return convertView;
    }
}
