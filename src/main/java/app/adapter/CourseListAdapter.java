/*
 * Shows a list of CourseList entries as one text row per course title, from the list given at
 * construction.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.bean.CourseList;

import java.util.List;

/**
 * One row per course of the exam, showing the course title.
 */
public class CourseListAdapter extends BaseAdapter {

    private Context context;
    private List<CourseList> courses;

    public CourseListAdapter(Context context, List<CourseList> courses) {
        this.context = context;
        // Stored by reference with no setter. To change the rows, the caller edits this list and
        // calls notifyDataSetChanged.
        this.courses = courses;
    }

    @Override
    public int getCount() {
        // A null list gives no rows.
        return courses != null ? courses.size() : 0;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_course_list, parent, false);
        }
        // There is no holder, so the title view is looked up on every bind.
        TextView title = convertView.findViewById(R.id.course_list_title_tv);
        title.setText(courses.get(position).getTitle());
        return convertView;
    }
}
