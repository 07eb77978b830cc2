/*
 * Shows and hides the soft keyboard through InputMethodManager, and reports whether the input
 * method is active for a view. showKeyboard and hideKeyboard store the manager in one shared
 * static field, while isInputMethodActive looks it up into a local variable of its own.
 */
package com.wellera.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

/**
 * 通过输入法类InputMethodManager 控制软键盘显示与隐藏
 */

public class KeyboardUtils {

    /**
     * Reassigned on each show or hide call; it holds the system service and no view.
     */
    private static InputMethodManager inputMethodManager;

    public static void showKeyboard(Context context, View view) {
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks for the keyboard to be shown even when the user did not explicitly
        // request it.
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(Context context) {
        if (context == null) {
            return;
        }
        // The context must be an Activity; any other Context fails this cast with
        // ClassCastException.
        Activity activity = (Activity) context;
        if (activity.getWindow() == null) {
            return;
        }
        // peekDecorView returns null when the window has no decor yet, and a view not yet attached
        // has no window token; in either case nothing is hidden.
        View view = activity.getWindow().peekDecorView();
        if (view != null) {
            if (view.getWindowToken() != null) {
                inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * 判断输入法是否作用于该view
     */

    public static boolean isInputMethodActive(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The value returned at the end is this isActive result for the given view.
        boolean active = inputMethodManager.isActive(view);
        List<InputMethodInfo> inputMethods = inputMethodManager.getEnabledInputMethodList();
        int size = inputMethods.size();
        for (int i = 0; i < size; i++) {
            if (inputMethods.get(i).getId().equals(Settings.Secure.
                    getString(context.getContentResolver(),
                            Settings.Secure.DEFAULT_INPUT_METHOD))) {
                break;
            }
        }
        return active;
    }
}
