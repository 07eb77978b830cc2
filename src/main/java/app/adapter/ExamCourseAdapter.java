/*
 * Feeds a RecyclerView from one flat list of CourseListBean entries in which heading rows and
 * course rows are mixed. getIsTitle on each entry picks view type 1 (heading layout) or 0 (course
 * layout). Both layouts share the title view id, so one holder type serves both. Taps on any row,
 * headings included, go to an optional listener with the view and the current adapter position.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellera.R;
import com.wellera.bean.FanliCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * The exam/course filter of the coupon goods screen: an exam heading row (isTitle) followed by its
 * courses. A tap reports the view and position.
 */
public class ExamCourseAdapter extends RecyclerView.Adapter<ExamCourseAdapter.CourseHolder> {

    private List<FanliCategory.ExamListBean.CourseListBean> courses = new ArrayList<>();
    private OnItemClickListener listener;

    public void setData(List<FanliCategory.ExamListBean.CourseListBean> courses) {
        // A null list becomes an empty one, so getItemCount and getItemViewType never see null.
        this.courses = courses != null ? courses : new ArrayList<FanliCategory.ExamListBean.CourseListBean>();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The type is worked out per position because headings and courses are interleaved. The 1
        // and 0 must match the check in onCreateViewHolder.
        return courses.get(position).getIsTitle() ? 1 : 0;
    }

    @Override
    public CourseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == 1 ? R.layout.item_exam_course_title : R.layout.item_exam_course;
        return new CourseHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(CourseHolder holder, int position) {
        holder.title.setText(courses.get(position).getTitle());
        // Heading rows get the listener too, so the receiver tells headings from courses by
        // position.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The current adapter position can be -1 while the row is being removed.
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    static class CourseHolder extends RecyclerView.ViewHolder {
        TextView title;

        CourseHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.exam_course_title_tv);
        }
    }
}
