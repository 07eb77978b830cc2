/*
 * Builds the whole popup content in its constructor: a single-choice ListView over the titles with
 * currentIndex checked, as wide as its parent and as tall as its rows. A tap is passed to the
 * listener as the tapped index; the listener is read at tap time, so setting it after construction
 * works. The popup does not close itself on a tap.
 */
package com.wellera.view.xlist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * A drop-down list of category titles with the current one checked; a tap reports its index.
 */
public class CategoryPopupWindow extends PopupWindow {

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    /**
     * Null until set; taps before that are dropped.
     */
    private OnItemSelectedListener listener;

    public CategoryPopupWindow(List<String> titles, Context context, int currentIndex) {
        super(context);
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, titles));
        listView.setItemChecked(currentIndex, true);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onItemSelected(position);
            }
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and touchable outside its bounds, so the popup takes key input and sees
        // touches outside it.
        setFocusable(true);
        setOutsideTouchable(true);
        // A transparent background drawable, so nothing is painted behind the list's own white
        // background.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }
}
