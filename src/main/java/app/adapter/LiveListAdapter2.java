/*
 * Shows a list of live sessions. getView reuses a row holder, and bindStatus sets the status label
 * from the item's timer hint. The rest of getView fills in the date, duration, teacher icon,
 * title, teacher, course and module, then wires the download button. setItems swaps in a list and
 * refreshes. A download click opens LiveDownPDFActivity through CourseEntryHelper with the course
 * id, the channel number and a label built from the app-wide exam title and the item.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.LiveDownPDFActivity;
import com.wellera.activities.LiveLearningActivity;
import com.wellera.bean.LiveList;
import com.wellera.utils.CourseEntryHelper;
import com.wellera.utils.SafeClickListener;
import com.wellera.view.CircleNetworkImage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveListAdapter2 extends BaseAdapter {
    private List<LiveList.Vip_list> items = new ArrayList<>();
    private Context context;
    private String subjectKey;

    @Override
    public Object getItem(int position) {
        return getVipAt(position);
    }

    public LiveListAdapter2(Context context, String subjectKey) {
        this.context = context;
        this.subjectKey = subjectKey;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return (items != null) ? items.size() : 0;
    }

    public LiveList.Vip_list getVipAt(int position) {
        // Returns null rather than reading a null list.
        return (items != null) ? items.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LiveListViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_classfragment_listview_live_new, parent, false);
            holder = new LiveListViewHolder();

            holder.cover = (CircleNetworkImage) convertView.findViewById(R.id.item_live_teacher_icon);
            holder.date = (TextView) convertView.findViewById(R.id.date_text);
            holder.time = (TextView) convertView.findViewById(R.id.time_text);
            holder.teacher = (TextView) convertView.findViewById(R.id.techer_name);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.state = (TextView) convertView.findViewById(R.id.state_text);
            holder.timer = (TextView) convertView.findViewById(R.id.live_timer);
            holder.course = (TextView) convertView.findViewById(R.id.course_name);
            holder.module = (TextView) convertView.findViewById(R.id.moudle_name);
            holder.downButton = (TextView) convertView.findViewById(R.id.id_tv_down);

            convertView.setTag(holder);
        } else {
            holder = (LiveListViewHolder) convertView.getTag();
        }

        // Status is bound first. It reads the item again by position and sets the state label, the
        // timer and the title ellipsis.
        bindStatus(position, holder);

        final LiveList.Vip_list item = items.get(position);

        // liveday stays null when the liveday string does not match yyyy-MM-dd. The date text is
        // then left empty instead of showing the fields of the current calendar.
        Date liveday = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        try {
            liveday = sdf.parse(item.getLiveday());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar liveCalendar = Calendar.getInstance();
        if (liveday != null)
            liveCalendar.setTime(liveday);
        int dateDay = liveCalendar.get(Calendar.DAY_OF_MONTH);//获取日
        // Calendar.MONTH counts from 0, hence the +1.
        int dateMonth = liveCalendar.get(Calendar.MONTH) + 1;//获取月

        // A single-digit day or month gets a leading zero, so month 3 and day 5 give 03月05日.
        String datestr = String.valueOf(dateDay);
        String monthstr = String.valueOf(dateMonth);
        //如果时间小于10，则补零
        if (dateDay < 10)
            datestr = "0" + datestr;
        if (dateMonth < 10)
            monthstr = "0" + monthstr;

        String date = (liveday != null) ? monthstr + "月" + datestr + "日" : "";
        holder.date.setText(date);
        holder.time.setText(item.getLiveDuration());
        holder.cover.setImageUrl(item.getTeachericon(), App.imageLoader);
        holder.title.setText(item.getTitle());
        holder.teacher.setText(item.getTeacher());
        holder.course.setText(item.getCourseName());

        // The module label is hidden when its title is null or empty. Both branches set visibility
        // because row views are reused.
        boolean noModuleTitle = TextUtils.isEmpty(item.getLivemodule_title());
        if (noModuleTitle) {
            holder.module.setVisibility(View.GONE);
        } else {
            holder.module.setVisibility(View.VISIBLE);
            holder.module.setText(item.getLivemodule_title());
        }

        // A new listener is set on every bind, so the button on a reused row captures the current
        // item and not a previous one.
        holder.downButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Joins four parts with semicolons: the exam title, the short course name, the
                // fixed 课件资料 label, and the short name joined to the module title by a dash.
                String modelStateValue = App.getInstance().homeCourses.getExamTitle() + ";" + item.getShortCourseName() + ";" + "课件资料" + ";" + item.getShortCourseName() + "-" + item.getLivemodule_title();

                Map<String, String> params = new HashMap<String, String>();
                params.put("courseId", item.getCourseId());
                params.put("channelNumber", item.getChannelNumber());
                params.put("modelStateValue", modelStateValue);

                // CourseEntryHelper gets "1", the course id, the title and the target activity.
                // The extras and channel number are added before checkPermission(null) starts the
                // hand-off.
                CourseEntryHelper courseEntryHelper = new CourseEntryHelper(context,  "1",item.getCourseId(), item.getTitle(), LiveDownPDFActivity.class);
                courseEntryHelper.setExtras(params);
                courseEntryHelper.setChannelNumber(item.getChannelNumber());
                courseEntryHelper.checkPermission(null);
            }
        });
        return convertView;
    }

    public void setItems(List<LiveList.Vip_list> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void bindStatus(int position, LiveListViewHolder holder) {
        final LiveList.Vip_list item = items.get(position);
        // The timer hint picks the status. Null hides both state and timer. "1" shows 直播中 with the
        // play_on icon and a marquee title. "0" shows 回放中 in grey. Any other value is treated as
        // an upcoming session.
        String mTimerHint = item.getTimerHintDateLately();
        long mTimeNext = 0;


        if (mTimerHint != null) {
            holder.state.setVisibility(View.VISIBLE);
            if (mTimerHint.equals("1")) {
                holder.state.setText("直播中");
                holder.state.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.play_on, 0);
                holder.state.setTextColor(context.getResources().getColor(R.color.gf8a92f));
                holder.timer.setVisibility(View.GONE);
                holder.title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            } else if (mTimerHint.equals("0")) {
                holder.state.setText("回放中");
                holder.state.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.play_off, 0);
                holder.state.setTextColor(context.getResources().getColor(R.color.gb3b3b3));
                holder.timer.setVisibility(View.GONE);
                holder.title.setEllipsize(TextUtils.TruncateAt.END);
            } else {

                try {
                    // If the start date fails to parse, mTimeNext stays 0. The difference below is
                    // then negative and the row is treated as starting soon.
                    mTimeNext = item.getStartDate().getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // 24 * 3600 * 1000 = 86,400,000 ms, one day, which fits in an int. A start less
                // than a day away or already past, or a row equal to
                // LiveLearningActivity.currentIndex, shows 即将开始 highlighted. Otherwise the row
                // shows 未开始 in grey.
                if (mTimeNext - System.currentTimeMillis() < 24 * 3600 * 1000 || position == LiveLearningActivity.currentIndex) {
                    holder.state.setText("即将开始");
                    holder.state.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.play_on, 0);
                    holder.state.setTextColor(context.getResources().getColor(R.color.gf8a92f));
                    holder.timer.setTextColor(context.getResources().getColor(R.color.gf8a92f));
                    holder.title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                } else {
                    holder.state.setText("未开始");
                    holder.state.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.play_off, 0);
                    holder.state.setTextColor(context.getResources().getColor(R.color.gb3b3b3));
                    holder.timer.setTextColor(context.getResources().getColor(R.color.gb3b3b3));
                    holder.title.setEllipsize(TextUtils.TruncateAt.END);
                }
                // The countdown text is filled in, but the timer view stays hidden in this branch,
                // as in the others.
                holder.timer.setVisibility(View.GONE);
                holder.timer.setText("倒计时 " + mTimerHint);
            }
        } else {
            holder.state.setVisibility(View.GONE);
            holder.timer.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position.
        return position;
    }

    public class LiveListViewHolder {
        CircleNetworkImage cover;
        TextView date;
        TextView time;
        TextView teacher;
        TextView title;
        TextView state;
        TextView timer;
        TextView course;
        TextView module;
        TextView downButton;
    }
}
