/*
 * Inflates dialog_loading without a title bar; instances come only from create, and setMessage
 * changes the text under the spinner.
 */
package com.wellera.view;

import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.wellera.R;

/**
 * A small progress dialog with a message under the spinner.
 */
public class LoadingDialog extends android.app.Dialog {

    private final TextView messageView;

    private LoadingDialog(Context context) {
        super(context);
        // Must come before setContentView, because Android throws if a window feature is requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        messageView = findViewById(R.id.dialog_loading_message);
    }

    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
