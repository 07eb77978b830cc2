package app.adapter;

import android.view.View;

/**
 * Callbacks of the exam list on the second exam selection screen. The click carries the tapped
 * exam's isShowUnit value.
 */
public interface ExamTwoItemCallbacks {

    interface ExamTwoItemListener {
        void onItemClick(View v, int showUnit);

        void onItemLongClick(View v);
    }
}
