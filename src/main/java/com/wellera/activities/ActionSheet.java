/*
 * Builds a bottom dialog in code. It holds a grey title row, one row each for caching the video
 * and the courseware, and a cancel row. Each action row dismisses the dialog and then calls the
 * matching ActionSheetListener method. A row whose content is already cached shows the cached
 * text, is disabled, and is drawn lighter.
 */
package com.wellera.activities;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellera.R;

/**
 * The cache sheet of the video and live screens: it slides up from the bottom with the lesson
 * title, "cache video" and "cache courseware". An entry already cached is shown as such and
 * can't be tapped.
 */
public class ActionSheet {

    public static class ActionSheetBuilder {

        public interface ActionSheetListener {
            void onCacheVideo();

            void onCacheCourseware();
        }

        private final Activity activity;
        private final ActionSheetListener listener;

        public ActionSheetBuilder(Activity activity, ActionSheetListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        /**
         * Builds a new dialog on every call; videoCached and coursewareCached set each row's text
         * and whether the row is enabled.
         */
        public void show(boolean videoCached, boolean coursewareCached, String title) {
            final Dialog dialog = new Dialog(activity);
            // requestWindowFeature has to run before setContentView, which comes later in this
            // method.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout sheet = new LinearLayout(activity);
            sheet.setOrientation(LinearLayout.VERTICAL);
            sheet.setBackgroundColor(Color.WHITE);

            TextView titleView = item(title, false);
            titleView.setTextColor(Color.parseColor("#999999"));
            sheet.addView(titleView);
            // A cached video row is disabled, so its click listener below does not fire.
            TextView video = item(activity.getString(videoCached ? R.string.action_sheet_video_cached : R.string.action_sheet_cache_video), !videoCached);
            video.setOnClickListener(v -> {
                // The dialog is dismissed before the callback, so the sheet is already closing
                // when the listener opens anything else.
                dialog.dismiss();
                listener.onCacheVideo();
            });
            sheet.addView(video);
            TextView courseware = item(activity.getString(coursewareCached ? R.string.action_sheet_courseware_cached : R.string.action_sheet_cache_courseware), !coursewareCached);
            courseware.setOnClickListener(v -> {
                dialog.dismiss();
                listener.onCacheCourseware();
            });
            sheet.addView(courseware);
            TextView cancel = item(activity.getString(R.string.share_cancel), true);
            cancel.setOnClickListener(v -> dialog.dismiss());
            sheet.addView(cancel);

            dialog.setContentView(sheet);
            // The window is null-checked. When present, it is pinned to the bottom at full width
            // and content height.
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            dialog.show();
        }

        private TextView item(String text, boolean enabled) {
            TextView view = new TextView(activity);
            // 14 dp converted to pixels by the screen density; at a density of 3.0 this gives 42
            // px on each side.
            int padding = (int) (14 * activity.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            view.setGravity(Gravity.CENTER);
            view.setText(text);
            // Disabled items ignore taps and get the lighter grey set on the next line.
            view.setEnabled(enabled);
            view.setTextColor(enabled ? Color.parseColor("#333333") : Color.parseColor("#BBBBBB"));
            return view;
        }
    }
}
