/*
 * Builds a bottom-docked dialog in code: a confirm row above a NumberPicker whose displayed values
 * are the options' strings. Picker values run from 0 to size − 1, so the picked value is the index
 * into the options list. Confirm dismisses the dialog and then reports that index.
 */
package com.wellera.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.List;

/**
 * A bottom dialog with a wheel of options (shown by their toString) and a confirm button that
 * reports the picked index.
 */
public class OptionPickerDialog<T> extends Dialog {

    public interface OnItemPickListener {
        void onItemPicked(int index);
    }

    private final NumberPicker picker;
    private OnItemPickListener listener;

    public OptionPickerDialog(Activity activity, List<T> options) {
        super(activity);
        // The no-title feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);

        TextView confirm = new TextView(activity);
        // The padding is 14dp converted to pixels; at density 2 that is 28px.
        int padding = (int) (14 * activity.getResources().getDisplayMetrics().density);
        confirm.setPadding(padding, padding, padding, padding);
        confirm.setGravity(Gravity.END);
        confirm.setTextColor(0xFF2F80ED);
        confirm.setText(android.R.string.ok);
        root.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        picker = new NumberPicker(activity);
        // The array holds at least one slot, so max value is never below min value. With 3 options
        // the labels are 0..2 and max is 2. With no options the picker shows a single blank entry.
        String[] labels = new String[Math.max(1, options.size())];
        labels[0] = "";
        for (int i = 0; i < options.size(); i++) {
            labels[i] = String.valueOf(options.get(i));
        }
        picker.setDisplayedValues(labels);
        picker.setMinValue(0);
        picker.setMaxValue(labels.length - 1);
        // Blocking descendant focus stops the picker's inner text field from taking focus and
        // opening the keyboard.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        root.addView(picker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        getWindow().setGravity(Gravity.BOTTOM);

        confirm.setOnClickListener(v -> {
            dismiss();
            // With no options the blank entry is not a real choice, so confirm only dismisses the
            // dialog.
            if (listener != null && !options.isEmpty()) {
                listener.onItemPicked(picker.getValue());
            }
        });
    }

    public void setCycleEnabled(boolean cycleEnabled) {
        picker.setWrapSelectorWheel(cycleEnabled);
    }

    public void setSelectedIndex(int index) {
        picker.setValue(index);
    }

    public void setOnItemPickListener(OnItemPickListener listener) {
        this.listener = listener;
    }

    public void setWidth(int width) {
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
