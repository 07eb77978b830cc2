/*
 * Builds the study-center entry grid for a RecyclerView from a course's display flags; each entry
 * is a title with an icon above it. setCourseData rebuilds the two parallel lists, titles and
 * iconResIds, and refreshes. Binding reads both lists at the same position, and a tap reports the
 * view, the icon resource and the position to an optional listener.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellera.R;
import com.wellera.bean.CourseData;

import java.util.ArrayList;
import java.util.List;

public class StudyCenterAdapter extends RecyclerView.Adapter {

    private Context context;
    private CourseData courseData;
    /**
     * Index i of titles pairs with index i of iconResIds; every add in setCourseData appends to
     * both together, which keeps them the same length and order.
     */
    private List<String> titles = new ArrayList<>();
    private List<Integer> iconResIds = new ArrayList<>();

    /**
     * Four entries are always present (one first, three last), with up to four optional ones
     * between, so the grid holds 4 to 8 entries. For example, if only video and live are enabled,
     * the grid is free trial, video, live, check-in, analysis, Q&A: six entries.
     */
    public void setCourseData(CourseData courseData) {
        this.courseData = courseData;
        titles.clear();
        iconResIds.clear();
        titles.add("免费试听");
        iconResIds.add(R.mipmap.bkkt_free_trial);
        //是否显示视频课，
        if (courseData.getIsShowVod() == 1) {
            titles.add("视频课程");
            iconResIds.add(R.mipmap.bkkt_video_course);
        }
        //是否显示直播课
        if (courseData.getIsShowLive() == 1) {
            titles.add("直播课程");
            iconResIds.add(R.mipmap.bkkt_live_course);
        }

        //判断是否显示题库练习
        if (courseData.getIsShowTK() == 1) {
            titles.add("题库练习");
            iconResIds.add(R.mipmap.bkkt_question_bank_exercise);
        }

        //1：显示 0：不显示
        if (courseData.getIsShowDayExam().equals("1")) {
            titles.add("每日一练");
            iconResIds.add(R.mipmap.bkkt_practice_daily);
        }
        titles.add("打卡签到");
        iconResIds.add(R.mipmap.bkkt_check_in);

        titles.add("学情分析");
        iconResIds.add(R.mipmap.bkkt_study_analysis);
        titles.add("有问必答");
        iconResIds.add(R.mipmap.bkkt_answer_all_questions);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        return createItemHolder(group, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((ViewHolder) holder, position);
    }

    public ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_study_center, parent, false);
        // Captured here for the resource lookup in bindItemHolder, so a bind depends on a holder
        // having been created first.
        context = parent.getContext();
        return new ViewHolder(item);
    }


    public void bindItemHolder(ViewHolder holder, final int position) {

        Drawable drawable = context.getResources().getDrawable(iconResIds.get(position));
        // setCompoundDrawables draws with the drawable's own bounds, so they are set here to its
        // minimum size first.
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        holder.titleText.setText(titles.get(position));
        holder.titleText.setCompoundDrawables(null,drawable,null,null);

        holder.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Positions shift when optional entries are hidden, so the icon resource, not
                    // the position, tells which entry was tapped.
                    listener.onItemClick(v, iconResIds.get(position), position);
                }
            }
        });
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;

        public ViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.study_center_item_tv);

        }
    }

    private OnItemClickListener listener = null;

    public interface OnItemClickListener {
        void onItemClick(View view, int iconResource, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
