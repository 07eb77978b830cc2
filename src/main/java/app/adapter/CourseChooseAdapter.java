/*
 * Backs a course picker list. setCourses supplies the rows, and getView inflates or reuses a row
 * whose CourseViewHolder shows the course title. The row at selectedIndex is drawn in its own
 * colour.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.bean.FanliCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * 科目类型Adapter
 */
public class CourseChooseAdapter extends BaseAdapter {
    private Context context;
    /**
     * Position drawn as selected, starting at the first row. setSelectedIndex only stores it, so
     * the highlight moves the next time the list calls getView, such as after
     * notifyDataSetChanged.
     */
    private int selectedIndex = 0;
    private List<FanliCategory.ExamListBean.CourseListBean> courses = new ArrayList<>();

    @Override
    public Object getItem(int position) {
        return getCourseAt(position);
    }

    public CourseChooseAdapter(Context context) {
        this.context = context;
    }

    public void setSelectedIndex(int index){
        this.selectedIndex = index;
    }

    public int getSelectedIndex(){
        return selectedIndex;
    }

    public void setCourses(List<FanliCategory.ExamListBean.CourseListBean> courses) {
        this.courses = courses;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return (courses != null) ? courses.size() : 0;
    }

    public FanliCategory.ExamListBean.CourseListBean getCourseAt(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The course id string is parsed into the row id, so it must hold a decimal integer.
        return Integer.valueOf(courses.get(position).getId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_liveorvod_coursechoose, null);
            holder = new CourseViewHolder(convertView);
            // The holder rides on the view's tag, so a reused view skips the findViewById lookup.
            convertView.setTag(holder);
        } else {
            holder = (CourseViewHolder) convertView.getTag();
        }
        holder.bind(context, courses.get(position).getTitle(), position == selectedIndex);

        return convertView;
    }

    private class CourseViewHolder {
        private TextView titleView;

        private CourseViewHolder(View convertView) {
            titleView = (TextView) convertView.findViewById(R.id.course_title_tv);
        }

        private void bind(Context context, String title, boolean selected) {
            // The selected row uses one colour resource and every other row another. Both branches
            // set a colour because a reused view may still carry the last row's colour.
            if (selected) {
                titleView.setTextColor(context.getResources().getColor(R.color.alivc_gesture_text_color));
            } else {
                titleView.setTextColor(context.getResources().getColor(R.color.gb3b3b3));
            }
            titleView.setText(title);
        }
    }
}
