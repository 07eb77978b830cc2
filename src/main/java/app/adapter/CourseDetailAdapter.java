/*
 * Binds a list of MyCourseDetail items into RecyclerView rows showing each title and end time. Row
 * taps go to an optional OnItemClickListener with the adapter position. setData replaces the list
 * and redraws every row.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellera.R;
import com.wellera.bean.MyCourseDetail;

import java.util.List;

/**
 * The modules of one of the user's courses with their end dates.
 */
public class CourseDetailAdapter extends RecyclerView.Adapter<CourseDetailAdapter.DetailViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private Context context;
    private List<MyCourseDetail> details;
    private OnItemClickListener listener;

    public CourseDetailAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<MyCourseDetail> details) {
        // Kept by reference. A null list makes getItemCount report no rows.
        this.details = details;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DetailViewHolder(LayoutInflater.from(context).inflate(R.layout.item_my_course_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(DetailViewHolder holder, int position) {
        MyCourseDetail detail = details.get(position);
        holder.titleText.setText(detail.getTitle());
        // The end time is shown exactly as stored, with no formatting.
        holder.endTimeText.setText(detail.getEndTime());
        // The listener is read at click time, so it can be set after the rows are bound.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // getAdapterPosition reports where the row is now, even if items moved after
                // binding. It is -1 (NO_POSITION) while the row is being removed.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return details == null ? 0 : details.size();
    }

    static class DetailViewHolder extends RecyclerView.ViewHolder {
        TextView titleText, endTimeText;

        DetailViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.course_detail_title_tv);
            endTimeText = itemView.findViewById(R.id.course_detail_end_time_tv);
        }
    }
}
