package com.wellera.emojiUtil;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Switches a chat input between the soft keyboard and the emoji panel: the emoji button shows the
 * panel and hides the keyboard, or the other way round; a tap in the field brings the keyboard
 * back. The listener hears each switch.
 */
public class EmojiKeyboardHelper {

    public interface OnKeyboardStateListener {
        void onStateChanged(View v, boolean keyBoardShowing);
    }

    private final InputMethodManager inputManager;
    private View emojiView;
    private View contentView;
    private EditText editText;
    private OnKeyboardStateListener listener;

    private EmojiKeyboardHelper(Activity activity) {
        this.inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static EmojiKeyboardHelper with(Activity activity) {
        return new EmojiKeyboardHelper(activity);
    }

    public EmojiKeyboardHelper setEmojiView(View emojiView) {
        this.emojiView = emojiView;
        return this;
    }

    /** The content above the input, which keeps its place while the panels switch. */
    public EmojiKeyboardHelper bindToContent(View contentView) {
        this.contentView = contentView;
        return this;
    }

    public EmojiKeyboardHelper bindToEditText(EditText editText) {
        this.editText = editText;
        editText.setOnClickListener(v -> {
            if (emojiView.getVisibility() == View.VISIBLE) {
                showKeyboard(v);
            }
        });
        return this;
    }

    public EmojiKeyboardHelper bindToEmojiButton(View emojiButton) {
        emojiButton.setOnClickListener(v -> {
            if (emojiView.getVisibility() == View.VISIBLE) {
                showKeyboard(v);
            } else {
                showEmojiPanel(v);
            }
        });
        return this;
    }

    public void setOnKeyboardStateListener(OnKeyboardStateListener listener) {
        this.listener = listener;
    }

    private void showEmojiPanel(View v) {
        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        emojiView.setVisibility(View.VISIBLE);
        if (contentView != null) {
            contentView.requestLayout();
        }
        if (listener != null) {
            listener.onStateChanged(v, false);
        }
    }

    private void showKeyboard(View v) {
        emojiView.setVisibility(View.GONE);
        editText.requestFocus();
        inputManager.showSoftInput(editText, 0);
        if (listener != null) {
            listener.onStateChanged(v, true);
        }
    }
}
