/*
 * Lists the classes of the VIP centre's excellent-classes section, using a ViewHolder tag so each
 * recycled row looks up its cover and title views once. Each bind also sets a click listener. On a
 * tap it builds a CourseNavigator from the class's first module number, its title and the hosting
 * activity, passes on the course id given to the constructor, and opens the target.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.BaseActivity;
import com.wellera.bean.VipCentreAllData;
import com.wellera.utils.CourseNavigator;
import com.wellera.view.CircleNetworkImage;

import java.util.List;

/**
 * The "excellent classes" section of the VIP centre: cover and title of each class. A tap opens the
 * class's module for the given course.
 */
public class ExcellentClassAdapter extends BaseAdapter {

    private List<VipCentreAllData.ListBean.ModuleListBeanX> classes;
    private String courseId;

    public ExcellentClassAdapter(List<VipCentreAllData.ListBean.ModuleListBeanX> classes, String courseId) {
        this.classes = classes;
        this.courseId = courseId;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return classes == null ? 0 : classes.size();
    }

    @Override
    public Object getItem(int position) {
        return classes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_excellent_class, parent, false);
            holder = new ViewHolder();
            holder.cover = convertView.findViewById(R.id.excellent_class_cover_niv);
            holder.title = convertView.findViewById(R.id.excellent_class_title_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final VipCentreAllData.ListBean.ModuleListBeanX item = classes.get(position);
        // Corners are rounded with radius 6 on every bind, for new and recycled rows alike.
        holder.cover.setRoundCorner(true, 6);
        holder.cover.setImageUrl(item.getCover(), App.imageLoader);
        holder.title.setText(item.getTitle());
        // The listener is replaced on each bind, so a recycled row opens the class it now shows.
        // The view's context is cast to BaseActivity, so the list must live in a BaseActivity. The
        // module string must start with a number before any comma: "3,7" gives 3, while a
        // non-numeric start makes parseInt throw NumberFormatException.
        convertView.setOnClickListener(v -> {
            // Like the VIP grid, a list of modules "3,7" opens the first one.
            CourseNavigator navigator = new CourseNavigator(Integer.parseInt(item.getModule().split(",")[0]),
                    item.getTitle(), (BaseActivity) v.getContext());
            // A new navigator is built for each tap, and the course id is set on it before
            // openTarget runs.
            navigator.setCourseId(courseId);
            navigator.openTarget();
        });
        return convertView;
    }

    class ViewHolder {
        CircleNetworkImage cover;
        TextView title;
    }
}
