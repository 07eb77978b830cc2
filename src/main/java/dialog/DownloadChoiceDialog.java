/*
 * Shows a dialog that offers to cache a lesson's video or its courseware, or to cancel. The
 * constructor sets the content view, so show(boolean, boolean, String) can find the title and
 * choices and rebind them on every call. This lets one dialog be shown again with fresh cached
 * flags. Picking a choice dismisses the dialog before calling the listener; cancel only dismisses.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.wellera.R;

/**
 * Asks what to cache of a lesson: its video or its courseware. A part that is already cached is
 * shown as such and cannot be picked again.
 */
public class DownloadChoiceDialog extends Dialog {

    public interface OnChoiceListener {
        void onVideoSelected();

        void onCoursewareSelected();
    }

    private final OnChoiceListener listener;

    public DownloadChoiceDialog(Context context, OnChoiceListener listener) {
        super(context);
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_download_choice);
    }

    public void show(boolean videoCached, boolean coursewareCached, String title) {
        ((TextView) findViewById(R.id.download_choice_title)).setText(title);
        bindChoice((TextView) findViewById(R.id.download_choice_video), videoCached, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, so the dialog is already closed when the listener runs.
                dismiss();
                listener.onVideoSelected();
            }
        });
        bindChoice((TextView) findViewById(R.id.download_choice_courseware), coursewareCached, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onCoursewareSelected();
            }
        });
        findViewById(R.id.download_choice_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        show();
    }

    private void bindChoice(TextView choice, boolean cached, View.OnClickListener onPick) {
        // A cached part gets the success icon above its text, is disabled and loses its click
        // listener. Otherwise the download icon and the pick handler are set, which also undoes an
        // earlier cached binding.
        choice.setCompoundDrawablesWithIntrinsicBounds(0, cached ? R.mipmap.dialog_down_success : R.mipmap.dialog_down, 0, 0);
        choice.setEnabled(!cached);
        choice.setOnClickListener(cached ? null : onPick);
    }
}
