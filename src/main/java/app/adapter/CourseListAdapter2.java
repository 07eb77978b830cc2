/*
 * Displays SelectCourseData.ListBean entries as commodity rows, each with a joined course and
 * title line, the price and the buyer count. No click handlers are set here, so item clicks reach
 * the list unchanged.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.bean.SelectCourseData;

import java.util.List;

/**
 * Commodities of a category: "course-title", price and number of buyers. The list's item click
 * opens them.
 */
public class CourseListAdapter2 extends BaseAdapter {

    private Context context;
    private List<SelectCourseData.ListBean> courses;

    public CourseListAdapter2(Context context) {
        this.context = context;
    }

    public void setData(List<SelectCourseData.ListBean> courses) {
        // Replaces the list by reference and redraws. A null list shows no rows.
        this.courses = courses;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_commodity_list, parent, false);
        }
        // The title line joins course name and title with a hyphen, so "Math" and "Basics" give
        // "Math-Basics". The price follows the currency sign as given, and the buyer count comes
        // before its label.
        SelectCourseData.ListBean course = courses.get(position);
        ((TextView) convertView.findViewById(R.id.commodity_title_tv)).setText(course.getCoursename() + "-" + course.getTitle());
        ((TextView) convertView.findViewById(R.id.commodity_price_tv)).setText("￥" + course.getPrice());
        ((TextView) convertView.findViewById(R.id.commodity_buyers_tv)).setText(course.getBuynumber() + "人已购买");
        return convertView;
    }
}
