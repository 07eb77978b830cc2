/*
 * Builds a single-choice ListView of course titles and marks the one whose id matches courseId. It
 * places the list in a full-width window under the anchor view and shows it right away. Tapping a
 * row closes the dialog and calls the listener with the course, the app-wide category id, the
 * course id and its short title. Tapping outside only cancels.
 */
package com.wellera.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wellera.App;
import com.wellera.bean.HomeSelectCourse.CourseListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The course picker that drops down under a screen's title bar: it lists the courses of the
 * current category, marks the current course and hands the chosen one to the listener.
 * It shows itself when built.
 */
public class ConsultDialog extends Dialog {

    public interface ConsultDialogListener {
        void onConfirm(CourseListBean course, String categoryId, String courseId, String courseName);
    }

    public ConsultDialog(Activity activity, String courseId, ConsultDialogListener listener, View anchor, List<CourseListBean> courses) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A null course list becomes an empty one, so the dialog still opens, with no rows.
        final List<CourseListBean> items = courses != null ? courses : new ArrayList<>();
        List<String> titles = new ArrayList<>();
        int checked = -1;
        for (int i = 0; i < items.size(); i++) {
            titles.add(items.get(i).getTitle());
            // Courses with a null id never match; if several ids match, the last one is checked,
            // and if none match nothing is checked.
            if (items.get(i).getId() != null && items.get(i).getId().equals(courseId)) {
                checked = i;
            }
        }
        ListView listView = new ListView(activity);
        listView.setBackgroundColor(Color.WHITE);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The platform's single-choice row draws a radio mark beside the checked title.
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, titles));
        if (checked >= 0) {
            listView.setItemChecked(checked, true);
        }
        listView.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            CourseListBean course = items.get(position);
            // Reads the category from the app-wide home course data and falls back to an empty
            // string when that data has not been loaded.
            String categoryId = App.getInstance().homeCourses == null ? "" : String.valueOf(App.getInstance().homeCourses.getCategoryId());
            // The list shows getTitle, but the listener receives getShortTitle as the course name.
            listener.onConfirm(course, categoryId, course.getId(), course.getShortTitle());
        });
        setContentView(listView);
        // An outside tap dismisses the dialog without calling the listener.
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        // A transparent window background drops the default dialog frame, so the white list spans
        // the full width.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.TOP);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (anchor != null) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            // With top gravity, y is measured from the top of the screen; an anchor at y 72 with
            // height 48 puts the list at 120, just under the anchor.
            lp.y = location[1] + anchor.getHeight();
        }
        window.setAttributes(lp);
        // Shown from the constructor, so callers only construct it and never call show.
        show();
    }
}
