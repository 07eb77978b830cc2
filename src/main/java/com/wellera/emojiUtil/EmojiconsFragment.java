/*
 * Builds the emoji panel in code as a vertical layout. The grid fills the space above a bar that
 * holds the system-default check box and a backspace key. Emoji taps and backspace taps reach the
 * host activity only if it implements the matching interface. The check box reports to the
 * listener set through setOnUseSystemDefaultListener. input and backspace act on whatever EditText
 * the caller passes, so the host supplies its own field.
 */
package com.wellera.emojiUtil;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.wellera.R;

import emoji.Emojicon;

/**
 * The emoji keyboard panel: the emoji grid, a "system emoji" switch and a backspace key. The host
 * activity hears the emoji taps and the backspace; input and backspace edit the host's field.
 */
public class EmojiconsFragment extends Fragment {

    /**
     * The host activity implements this to hear backspace taps, then typically calls backspace
     * with its field.
     */
    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    public interface OnUseSystemDefaultListener {
        void onUseSystemDefaultChanged(View view, boolean useSystemDefault);
    }

    private OnUseSystemDefaultListener useSystemDefaultListener;

    public void setOnUseSystemDefaultListener(OnUseSystemDefaultListener listener) {
        this.useSystemDefaultListener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        EmojiconGrid grid = new EmojiconGrid(context);
        // The check runs once when the view is created. If the activity does not implement the
        // interface, emoji taps go nowhere.
        if (getActivity() instanceof EmojiconGrid.OnEmojiconClickedListener) {
            grid.setOnEmojiconClickedListener((EmojiconGrid.OnEmojiconClickedListener) getActivity());
        }
        // Height 0 with weight 1 makes the grid take all the height the bar leaves.
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(context);
        CheckBox systemDefault = new CheckBox(context);
        systemDefault.setText(R.string.emoji_use_system_default);
        // The listener is read at each change, so one set after onCreateView still receives
        // events.
        systemDefault.setOnCheckedChangeListener((button, checked) -> {
            if (useSystemDefaultListener != null) {
                useSystemDefaultListener.onUseSystemDefaultChanged(button, checked);
            }
        });
        bar.addView(systemDefault, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView backspace = new TextView(context);
        backspace.setText("\u232B");
        backspace.setTextSize(22);
        backspace.setOnClickListener(v -> {
            // Unlike the emoji listener, the activity is checked on every tap.
            if (getActivity() instanceof OnEmojiconBackspaceClickedListener) {
                ((OnEmojiconBackspaceClickedListener) getActivity()).onEmojiconBackspaceClicked(v);
            }
        });
        bar.addView(backspace);
        root.addView(bar);
        return root;
    }

    /** Puts the emoji at the cursor of the field, replacing any selection. */
    public void input(EditText editText, Emojicon emojicon) {
        // With no cursor the selection calls return -1, so both are clamped to 0 and the emoji
        // goes at the start.
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        // min and max cover a selection made backwards. For example, start 5 and end 2 replaces
        // characters 2 to 5.
        editText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getText());
    }

    /** Deletes what is before the cursor, as the keyboard's delete key does. */
    public void backspace(EditText editText) {
        // Sends a down and an up event, the pair a real key press produces, so the field runs its
        // own delete handling.
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    }
}
