/*
 * Binds live lesson rows from Vip_list items. Rows reuse inflated views through a ViewHolder that
 * holds ten views. getView reformats the date, picks the teacher icon or the fallback cover from
 * setCover, and hides the module and state labels when they are empty. The list is kept as given,
 * not copied.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.LiveList;
import com.wellera.view.CircleNetworkImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of live lessons (date, duration, teacher, title, course, module and state).
 */
public class VipListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Never null: both constructors and setData either keep this empty list or replace null with
     * an empty one, so getCount needs no null check.
     */
    private List<LiveList.Vip_list> items = new ArrayList<>();
    /**
     * Null until setCover runs, so until then a row with no teacher icon binds a null URL.
     */
    private String cover;

    public VipListAdapter(Context context) {
        this.context = context;
    }

    /**
     * tag is the caller's page name; the rows do not need it.
     */
    public VipListAdapter(Context context, List<LiveList.Vip_list> items, String tag) {
        this.context = context;
        if (items != null) {
            this.items = items;
        }
    }

    public void setData(List<LiveList.Vip_list> items) {
        // A null argument becomes an empty list, which keeps the never-null rule.
        this.items = items != null ? items : new ArrayList<LiveList.Vip_list>();
        notifyDataSetChanged();
    }

    /**
     * Shown in place of a missing teacher icon.
     */
    public void setCover(String cover) {
        this.cover = cover;
        // Redraws so rows already on screen pick up the fallback icon.
        notifyDataSetChanged();
    }

    /**
     * Typed access to the row item, so callers do not have to cast getItem.
     */
    public LiveList.Vip_list getVipItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_classfragment_listview_live, parent, false);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.item_live_teacher_icon);
            holder.date = convertView.findViewById(R.id.date_text);
            holder.time = convertView.findViewById(R.id.time_text);
            holder.teacher = convertView.findViewById(R.id.techer_name);
            holder.title = convertView.findViewById(R.id.title);
            holder.state = convertView.findViewById(R.id.state_text);
            holder.timer = convertView.findViewById(R.id.live_timer);
            holder.course = convertView.findViewById(R.id.course_name);
            holder.module = convertView.findViewById(R.id.moudle_name);
            holder.download = convertView.findViewById(R.id.id_tv_down);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LiveList.Vip_list item = items.get(position);
        String day = item.getLiveday();
        // liveday is "yyyy-MM-dd"; the row shows "MM月dd日".
        if (day != null && day.length() >= 10) {
            // Characters 5 to 7 hold the month and 8 to 10 the day. A value with month 03 and day
            // 07 therefore shows "03月07日". The length check keeps substring in range.
            holder.date.setText(day.substring(5, 7) + "月" + day.substring(8, 10) + "日");
        } else {
            // A null or shorter value is shown unchanged.
            holder.date.setText(day);
        }
        holder.time.setText(item.getLiveDuration());
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to the cover.
        String icon = TextUtils.isEmpty(item.getTeachericon()) ? cover : item.getTeachericon();
        holder.icon.setImageUrl(icon, App.imageLoader);
        holder.teacher.setText(item.getTeacher());
        holder.title.setText(item.getTitle());
        holder.course.setText(item.getCourseName());
        if (TextUtils.isEmpty(item.getLivemodule_title())) {
            // Visibility is set in both branches because a recycled row may still carry the
            // previous item's state.
            holder.module.setVisibility(View.GONE);
        } else {
            holder.module.setVisibility(View.VISIBLE);
            holder.module.setText(item.getLivemodule_title());
        }
        if (TextUtils.isEmpty(item.getState())) {
            holder.state.setVisibility(View.GONE);
        } else {
            holder.state.setVisibility(View.VISIBLE);
            holder.state.setText(item.getState());
        }
        // The timer and download labels are hidden on every row; this adapter never shows them.
        holder.timer.setVisibility(View.GONE);
        holder.download.setVisibility(View.GONE);
        return convertView;
    }

    static class ViewHolder {
        CircleNetworkImage icon;
        TextView date, time, teacher, title, state, timer, course, module, download;
    }
}
