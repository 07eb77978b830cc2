/*
 * Reports a back-key release to a listener before the input method handles it, which is when the
 * soft keyboard closes.
 */
package com.wellera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText that tells its listener when the back key closes the soft keyboard.
 */
public class TextEditTextView extends AppCompatEditText {

    public interface OnKeyBoardHideListener {
        void onKeyHide(int keyCode, KeyEvent event);
    }

    private OnKeyBoardHideListener listener;

    public TextEditTextView(Context context) {
        super(context);
    }

    public TextEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyBoardHideListener(OnKeyBoardHideListener listener) {
        this.listener = listener;
    }

    /**
     * onKeyPreIme gets the key before the keyboard consumes it; an ordinary key listener would not
     * see this back press.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release is reported, so one back press gives one callback.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && listener != null) {
            listener.onKeyHide(keyCode, event);
        }
        // The event is still passed on, so the keyboard closes as usual.
        return super.onKeyPreIme(keyCode, event);
    }
}
