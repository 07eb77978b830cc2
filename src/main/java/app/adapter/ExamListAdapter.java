/*
 * Builds one row per ExamByCategory and adds its exams as child TextViews into a LinearLayout
 * inside the row. The selected exam is the activity's selectedExam field, shared with
 * SelectExaminActivity. A tap writes that field, redraws the whole list so only the matching exam
 * is shown as selected, then calls the activity's onItemClick. A long tap goes straight to
 * onItemLongClick.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.activities.SelectExaminActivity;
import com.wellera.bean.ExamByCategory;

import java.util.List;

/**
 * One row per exam category with its exams below the title. A tap on an exam makes it the
 * screen's selectedExam and then calls the screen's ExamItemListener.
 */
public class ExamListAdapter extends BaseAdapter {
    private SelectExaminActivity activity;
    private List<ExamByCategory> categories;

    public ExamListAdapter(SelectExaminActivity activity, List<ExamByCategory> categories) {
        this.activity = activity;
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories != null ? categories.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_examin_category, parent, false);
        }
        ExamByCategory category = categories.get(position);
        ((TextView) convertView.findViewById(R.id.category_title_tv)).setText(category.getTitle());
        LinearLayout examLayout = convertView.findViewById(R.id.category_exam_ll);
        // A recycled row may still hold another category's exam views, so they are removed first.
        // Each bind then inflates fresh exam views.
        examLayout.removeAllViews();
        if (category.getExamList() != null) {
            for (ExamByCategory.ExamListBean exam : category.getExamList()) {
                TextView examView = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_examin_exam, examLayout, false);
                examView.setText(exam.getTitle());
                // Selection is matched by id rather than by object, so it also marks an equal-id
                // exam held in a new object. A null selectedExam leaves every exam unselected.
                examView.setSelected(activity.selectedExam != null && exam.getId().equals(activity.selectedExam.getId()));
                // selectedExam is set and the list redrawn before onItemClick, so the field
                // already holds the tapped exam when the activity is called.
                examView.setOnClickListener(v -> {
                    activity.selectedExam = exam;
                    notifyDataSetChanged();
                    activity.onItemClick(v);
                });
                examView.setOnLongClickListener(v -> {
                    activity.onItemLongClick(v);
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                });
                examLayout.addView(examView);
            }
        }
        return convertView;
    }
}
