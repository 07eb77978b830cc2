package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellera.R;
import com.wellera.activities.MainActivity;
import com.wellera.bean.MyCourseNewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits the courses into pages of up to 8 and shows at most two pages. Each page hosts a 4-column
 * grid backed by a CourseIconAdapter.
 */
public class CourseBankAdapter extends RecyclerView.Adapter<CourseBankAdapter.PageViewHolder> {
    private Context context;
    private List<MyCourseNewModel> courses = new ArrayList<>();
    private CourseIconAdapter iconAdapter;
    private String source;//来源页面
    private CourseIconAdapter.OnCourseClickListener courseClickListener;

    /**
     * The courses are copied into this adapter's own list, so later changes to the caller's list
     * do not show up here. source is handed to every page's icon adapter.
     */
    public void setCourses(List<MyCourseNewModel> courses, String source) {
        this.courses.clear();
        this.courses.addAll(courses);
        this.source = source;
        notifyDataSetChanged();
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context has to be set here, before the holder is built, because the PageViewHolder
        // constructor passes it to the GridLayoutManager.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.intelligent_quesbank_page_item, parent, false);
        return new PageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PageViewHolder holder, final int position) {
        List<MyCourseNewModel> courseList = new ArrayList<>();
        // A nested adapter is created only on a holder's first bind. A rebound holder just
        // refreshes the adapter it already has.
        if (holder.recyclerView.getAdapter() == null) {
            if (position == 0) {
                // Page 0 takes the first 8 courses and page 1 takes everything from index 8 on.
                // For example, 11 courses give pages of 8 and 3.
                if (courses.size() > 8) {
                    courseList.clear();
                    courseList.addAll(courses.subList(0, 8));
                } else {
                    courseList.clear();
                    courseList.addAll(courses.subList(0, courses.size()));
                }
            } else if (position == 1) {
                courseList.clear();
                courseList.addAll(courses.subList(8, courses.size()));
            }

            iconAdapter = new CourseIconAdapter(courseList, source);
            holder.recyclerView.setAdapter(iconAdapter);
        } else {
            holder.recyclerView.getAdapter().notifyDataSetChanged();
        }
        // Outside MainActivity the context is cast to the listener, so the host must implement
        // OnCourseClickListener or a ClassCastException is thrown.
        if (context instanceof MainActivity) {
            iconAdapter.setOnCourseClickListener(courseClickListener);
        } else {
            iconAdapter.setOnCourseClickListener((CourseIconAdapter.OnCourseClickListener) context);
        }
    }

    @Override
    public int getItemCount() {
        // With 8 or fewer courses this returns 1, even when the list is empty.
        if (courses.size() > 8) {
            return 2;
        } else {
            return 1;
        }
    }

    class PageViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;
        public PageViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.intelligent_quesbank_page_rv);
            // 4 spans, vertical, not reversed.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false);
            gridLayoutManager.requestLayout();
            recyclerView.setLayoutManager(gridLayoutManager);
        }
    }
}
