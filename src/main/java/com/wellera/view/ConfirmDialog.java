/*
 * Inflates dialog_confirm once in the constructor and keeps its title, message and two button
 * views. setContent fills the title and message. Each button setter sets the button's label, makes
 * it visible and wires its click through bindButton. A button that is never set keeps whatever
 * visibility the layout gives it.
 */
package com.wellera.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.wellera.R;

/**
 * The app's message dialog: an optional title, a message and one or two buttons. A button
 * closes the dialog, then calls its listener with the button's DialogInterface id.
 */
public class ConfirmDialog extends android.app.Dialog {

    public interface ButtonClickListener {
        void onButtonClick(int which, View view);
    }

    private final TextView titleView;
    private final TextView messageView;
    private final TextView positiveButton;
    private final TextView negativeButton;

    public ConfirmDialog(Context context) {
        super(context);
        // Must run before setContentView, because Android throws if a window feature is requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        titleView = findViewById(R.id.dialog_confirm_title);
        messageView = findViewById(R.id.dialog_confirm_message);
        positiveButton = findViewById(R.id.dialog_confirm_positive);
        negativeButton = findViewById(R.id.dialog_confirm_negative);
    }

    public void setContent(String title, String message, int gravity) {
        titleView.setText(title);
        // A null or empty title hides the title view with GONE, so it takes no space above the
        // message.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        messageView.setText(message);
        // The gravity applies only to the message text, for example centred or start-aligned.
        messageView.setGravity(gravity);
    }

    public void setPositiveButton(String text, ButtonClickListener listener) {
        bindButton(positiveButton, text, DialogInterface.BUTTON_POSITIVE, listener);
    }

    public void setNegativeButton(String text, ButtonClickListener listener) {
        bindButton(negativeButton, text, DialogInterface.BUTTON_NEGATIVE, listener);
    }

    /**
     * which is one of DialogInterface's button ids (BUTTON_POSITIVE or BUTTON_NEGATIVE) and is
     * handed to the listener so one listener can serve both buttons.
     */
    private void bindButton(TextView button, String text, final int which, final ButtonClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            // The dialog is already closing when the listener runs, so listeners never need to
            // dismiss it; a null listener makes the button just close the dialog.
            dismiss();
            if (listener != null) {
                listener.onButtonClick(which, v);
            }
        });
    }
}
