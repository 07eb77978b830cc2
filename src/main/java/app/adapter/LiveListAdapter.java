/*
 * Binds live sessions to rows through a view holder stored in each row's tag. getView sets the
 * fixed fields (day, duration, teacher icon, titles) and leaves the state label to updateItem.
 * updateItem can also be called alone for a row already on screen, which refreshes its state as
 * time passes without rebinding the other fields.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.LiveList;
import com.wellera.view.CircleNetworkImage;

import java.text.ParseException;
import java.util.List;

/**
 * Sessions of a live module. The state of a row (not started, live, ended) follows the clock;
 * updateItem redraws it for a shown row.
 */
public class LiveListAdapter extends BaseAdapter {

    private Context context;
    private List<LiveList.Vip_list> lives;

    public LiveListAdapter(Context context, List<LiveList.Vip_list> lives) {
        this.context = context;
        this.lives = lives;
    }

    @Override
    public int getCount() {
        return lives == null ? 0 : lives.size();
    }

    @Override
    public Object getItem(int position) {
        return lives.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LiveViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_classfragment_listview_live_new, parent, false);
            holder = new LiveViewHolder();
            holder.date = convertView.findViewById(R.id.date_text);
            holder.time = convertView.findViewById(R.id.time_text);
            holder.cover = convertView.findViewById(R.id.item_live_teacher_icon);
            holder.title = convertView.findViewById(R.id.title);
            holder.teacher = convertView.findViewById(R.id.techer_name);
            holder.course = convertView.findViewById(R.id.course_name);
            holder.module = convertView.findViewById(R.id.moudle_name);
            holder.state = convertView.findViewById(R.id.state_text);
            // These two views of the row layout are hidden once, when the row is created; recycled
            // rows keep them hidden.
            convertView.findViewById(R.id.live_timer).setVisibility(View.GONE);
            convertView.findViewById(R.id.id_tv_down).setVisibility(View.GONE);
            // The holder travels with the view, so a recycled row skips the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (LiveViewHolder) convertView.getTag();
        }
        LiveList.Vip_list live = lives.get(position);
        holder.date.setText(live.getLiveday());
        holder.time.setText(live.getLiveDuration());
        holder.cover.setImageUrl(live.getTeachericon(), App.imageLoader);
        holder.title.setText(live.getTitle());
        holder.teacher.setText(live.getTeacher());
        holder.course.setText(live.getCourseName());
        holder.module.setText(live.getLivemodule_title());
        // getView and the public refresh path share this step, so both show the same label at the
        // same moment.
        updateItem(position, holder);
        return convertView;
    }

    /**
     * Sets the state text of the row from the session's start and end against now.
     */
    public void updateItem(int position, LiveViewHolder holder) {
        LiveList.Vip_list live = lives.get(position);
        // Before the start the label is "not started", from the start up to and including the end
        // millisecond it is "live", and after that it is "ended". For example, with a start of
        // 10:00 and an end of 11:00, a now of exactly 11:00 gives live, and one millisecond later
        // gives ended.
        long now = System.currentTimeMillis();
        try {
            if (now < live.getStartDate().getTime()) {
                holder.state.setText("未开始");
            } else if (now <= live.getEndDate().getTime()) {
                holder.state.setText("直播中");
            } else {
                holder.state.setText("已结束");
            }
        } catch (ParseException e) {
            // Reading the start or end can throw ParseException. The label is then emptied rather
            // than left with the text of the session this recycled row showed before.
            holder.state.setText("");
        }
    }

    /**
     * Public so that screens can take it from a row's tag and pass it back to updateItem.
     */
    public static class LiveViewHolder {
        TextView date, time, title, teacher, course, module, state;
        CircleNetworkImage cover;
    }
}
