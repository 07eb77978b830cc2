/*
 * Wraps one ConfirmDialog made in create. Each setter forwards to that dialog and returns this for
 * chaining. show, dismiss and isShowing act on the same dialog, so a builder kept in a field can
 * close it later.
 */
package com.wellera.view;

import android.content.Context;

/**
 * Builds and shows a {@link ConfirmDialog}: create, set the content and buttons, then show.
 */
public class DialogBuilder {

    private final ConfirmDialog dialog;

    /**
     * The constructor is private, so create is the only way to get a builder.
     */
    private DialogBuilder(Context context) {
        dialog = new ConfirmDialog(context);
    }

    public static DialogBuilder create(Context context) {
        return new DialogBuilder(context);
    }

    public DialogBuilder setContent(String title, String message, int gravity) {
        dialog.setContent(title, message, gravity);
        return this;
    }

    public DialogBuilder setPositiveButton(String text, ConfirmDialog.ButtonClickListener listener) {
        dialog.setPositiveButton(text, listener);
        return this;
    }

    public DialogBuilder setNegativeButton(String text, ConfirmDialog.ButtonClickListener listener) {
        dialog.setNegativeButton(text, listener);
        return this;
    }

    /**
     * False blocks the back key and outside taps from closing the dialog; the buttons still close
     * it through their own click handler.
     */
    public DialogBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
