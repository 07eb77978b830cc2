/*
 * Lists the courses from a Collectiontips response, one row per course with its title and the
 * number of collected questions. The list is taken once in the constructor and never replaced, so
 * new data needs a new adapter.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.bean.Collectiontips;

import java.util.ArrayList;
import java.util.List;

/**
 * The courses with collected questions and how many each has. The rows look the same whether
 * the page came from the web study centre (from "www") or not.
 */
public class CollectionAdapter extends BaseAdapter {

    private final Context context;
    private final List<Collectiontips.ListBean> courses;

    public CollectionAdapter(Context context, Collectiontips collectiontips, String from) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        this.courses = collectiontips.getList() == null ? new ArrayList<>() : collectiontips.getList();
    }

    @Override
    public int getCount() {
        return courses.size();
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
            // There is no holder, so both text views are looked up again on each bind.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wrong_collection, parent, false);
        }
        Collectiontips.ListBean course = courses.get(position);
        ((TextView) convertView.findViewById(R.id.course_title_tv)).setText(course.getTitle());
        ((TextView) convertView.findViewById(R.id.course_count_tv)).setText("收藏" + course.getCount() + "题");
        return convertView;
    }
}
