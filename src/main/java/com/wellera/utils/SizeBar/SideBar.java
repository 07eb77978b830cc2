/*
 * Draws a vertical column of index letters, each in an equal-height slot, and maps touches to
 * those slots. onTouchEvent turns the finger's y into a slot index and stores it in chosen. When
 * the slot changes, it reports the new letter to the listener and shows it in the letter view.
 * onDraw reads chosen to draw that letter in the highlight colour. Lifting or cancelling sets
 * chosen back to -1 and hides the letter view. With an empty letter list nothing is drawn and
 * touches are not consumed.
 */
package com.wellera.utils.SizeBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The letter bar beside the province list. Touching or sliding over a letter reports it and shows it
 * in the given TextView until the finger lifts.
 */
public class SideBar extends View {

    private List<String> letters = new ArrayList<>();
    private OnTouchingLetterChangedListener listener;
    private TextView letterView;
    /**
     * Index of the letter under the finger, or -1 when no finger is down; onDraw highlights this
     * index.
     */
    private int chosen = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextView(TextView letterView) {
        this.letterView = letterView;
    }

    public void setIndexText(List<String> letters) {
        this.letters = letters;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.isEmpty()) {
            return;
        }
        // Integer division, so with a height of 260 and 26 letters each slot is 10px; any leftover
        // pixels stay empty at the bottom.
        int itemHeight = getHeight() / letters.size();
        // The text size is capped by both 70% of the slot height and 60% of the width, so letters
        // fit either way: a 10px slot in a 40px-wide bar gives min(7, 24) = 7px.
        paint.setTextSize(Math.min(itemHeight * 0.7f, getWidth() * 0.6f));
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(i == chosen ? Color.parseColor("#2f7cf6") : Color.parseColor("#666666"));
            float x = getWidth() / 2f - paint.measureText(letters.get(i)) / 2;
            // The baseline sits at 80% of the slot's height, which leaves room below the text for
            // descenders.
            canvas.drawText(letters.get(i), x, itemHeight * i + itemHeight * 0.8f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.isEmpty()) {
            return false;
        }
        // Scales y to the list: y 135 of a 260px bar with 26 letters gives 135/260*26 = 13.5, cast
        // to 13; a y above or below the bar gives an out-of-range index, which is filtered below.
        int index = (int) (event.getY() / getHeight() * letters.size());
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            if (letterView != null) {
                letterView.setVisibility(View.INVISIBLE);
            }
        } else if (index != chosen && index >= 0 && index < letters.size()) {
            chosen = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(letters.get(index));
            }
            if (letterView != null) {
                letterView.setText(letters.get(index));
                letterView.setVisibility(View.VISIBLE);
            }
        }
        invalidate();
        // Returning true for every event keeps the rest of the gesture (moves and the final up)
        // coming to this view.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
