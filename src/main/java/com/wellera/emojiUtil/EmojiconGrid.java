/*
 * Shows every entry of EmojiManager.emojis in a seven-column grid, one 24sp TextView per emoji.
 * The adapter and the click handler both index that same array by position, so a tap always
 * matches the emoji drawn at that cell. Taps do nothing until a listener is set, and only the
 * latest listener is kept.
 */
package com.wellera.emojiUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import emoji.EmojiManager;
import emoji.Emojicon;

/**
 * The grid of emoji of the chat keyboard; a tap hands the emoji to the listener.
 */
public class EmojiconGrid extends GridView {

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    private OnEmojiconClickedListener listener;

    public EmojiconGrid(Context context) {
        this(context, null);
    }

    public EmojiconGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(7);
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // The grid length follows the shared array, so adding emoji there needs no change
                // here.
                return EmojiManager.emojis.length;
            }

            @Override
            public Object getItem(int position) {
                return EmojiManager.emojis[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells are reused only when they are TextViews. Otherwise a new one is
                // created, and its gravity, size and text are reset on every bind.
                TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
                view.setGravity(Gravity.CENTER);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                view.setText(EmojiManager.emojis[position].getText());
                return view;
            }
        });
        // The position is the same index used by getView, so the emoji passed on is the one shown.
        setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onEmojiconClicked(EmojiManager.emojis[position]);
            }
        });
    }

    public void setOnEmojiconClickedListener(OnEmojiconClickedListener listener) {
        this.listener = listener;
    }
}
