/*
 * Shows a centred, full-width, title-less dialog that offers a trial user the choice to leave or
 * to log in. The leave button only dismisses it. The other button writes the trial and login flags
 * to preferences, opens ChooseLoginModeActivity marked as a trial user, and then dismisses the
 * dialog.
 */
package com.wellera.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.wellera.R;
import com.wellera.loginandregister.ChooseLoginModeActivity;

public class TryLoginDialog {

    public static void showTryLoginDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        View contentView = LayoutInflater.from(context).inflate(R.layout.act_trylogin_dialog, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // requestWindowFeature must be called before setContentView, which is why the content is
        // set only at the end of setup.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent, padding-free decor lets the inflated layout's own background fill the
        // MATCH_PARENT width edge to edge.
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        contentView.findViewById(R.id.sevaluate_leave).setOnClickListener(
                v -> onClickDialogLeaveBtn(dialog, v));
        contentView.findViewById(R.id.evaluate_evaluate).setOnClickListener(
                v -> onClickDialogEvaluteBtn(context, dialog, v));
        dialog.setContentView(contentView);
        dialog.show();
    }

    private static void onClickDialogLeaveBtn(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private static void onClickDialogEvaluteBtn(final Context context, Dialog dialog, View v) {
        // isTryLogin is cleared and applied before the login screen starts, while isOpenApp and
        // login_state are written afterwards through the same editor.
        final PrefsHelper.PrefsEditor spEditor = new PrefsHelper(context, null, 0).edit();
        spEditor.putBoolean("isTryLogin", false);
        spEditor.apply();
        Intent intent = new Intent(context, ChooseLoginModeActivity.class);
        intent.putExtra("isTryUser", true);
        // The intent carries no new-task flag, so the context passed in should be an Activity.
        context.startActivity(intent);
        spEditor.putBoolean("isOpenApp", true);
        spEditor.putBoolean("login_state", false);
        spEditor.apply();
        dialog.dismiss();
    }
}
