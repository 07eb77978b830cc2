/*
 * Lists course subjects in a RecyclerView by their short title, highlighting the row whose title
 * equals the selected title, and reports taps to an optional listener along with the tapped
 * course. setCourseList copies the data and the selected title in and refreshes.
 * onCreateViewHolder and onBindViewHolder hand off to createItemHolder and bindItemHolder, which
 * do the inflating and binding.
 */
package app.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellera.R;
import com.wellera.bean.HomeSelectCourse;

import java.util.ArrayList;
import java.util.List;

public class CourseSubjectAdapter extends RecyclerView.Adapter {

    private Context context;
    private OnItemClickListener listener = null;
    private List<HomeSelectCourse.CourseListBean> courseList = new ArrayList<>();
    /**
     * The title to highlight; null or empty means no row is highlighted.
     */
    private String selectedTitle;

    public void setCourseList(List<HomeSelectCourse.CourseListBean> courseList, String selectedTitle) {
        this.selectedTitle = selectedTitle;
        this.courseList.clear();
        this.courseList.addAll(courseList);
        notifyDataSetChanged();
    }

    public ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subject_popwin, parent, false);
        // The context captured here is read in bindItemHolder for the highlight color, so binding
        // relies on a holder having been created first, which RecyclerView always does before a
        // bind.
        context = parent.getContext();
        return new ViewHolder(item);
    }

    public void bindItemHolder(ViewHolder holder, final int position) {

        final HomeSelectCourse.CourseListBean courseListBean = courseList.get(position);
        holder.nameText.setText(courseListBean.getShortTitle());
        // Each bind first restores the colors saved when the holder was created, so a recycled row
        // that was highlighted loses it unless it matches again; two rows with the same short
        // title would both be highlighted.
        holder.nameText.setTextColor(holder.defaultTextColors);
        if (!TextUtils.isEmpty(selectedTitle)) {
            if (TextUtils.equals(selectedTitle, courseListBean.getShortTitle())) {
                holder.nameText.setTextColor(context.getResources().getColor(R.color.g2a303c));
            }
        }

        // The lambda captures the bean rather than the position, so a click reports the course
        // that was bound to this row.
        holder.itemLayout.setOnClickListener(v -> onCourseClick(courseListBean, v));
    }

    private void onCourseClick(HomeSelectCourse.CourseListBean courseListBean, View v) {
        if (listener != null) {
            listener.ItemClick(courseListBean);
        }
    }


    @Override
    public int getItemCount() {
        return courseList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        return createItemHolder(group, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((ViewHolder) holder, position);
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout itemLayout;
        TextView nameText;
        ColorStateList defaultTextColors;

        public ViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.popwin_subject_rl);
            nameText = (TextView) itemView.findViewById(R.id.popwin_subject_name);
            // Saved once so every bind can reset the text to the layout's original colors.
            defaultTextColors = nameText.getTextColors();
        }
    }

    public interface OnItemClickListener {
        void ItemClick(HomeSelectCourse.CourseListBean course);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

}
