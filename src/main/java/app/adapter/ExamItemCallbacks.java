package app.adapter;

import android.view.View;

/**
 * Callbacks of the exam list on the exam selection screen.
 */
public interface ExamItemCallbacks {

    interface ExamItemListener {
        void onItemClick(View v);

        void onItemLongClick(View v);
    }
}
