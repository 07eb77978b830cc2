/*
 * Shows a centered, full-width dialog with a WeChat ID and its QR code image, letting the user
 * copy the ID and jump into WeChat. The constructor only stores the context, ID and image URL.
 * onCreate inflates the layout, binds the text and image, and wires the two buttons, so the views
 * exist only once the dialog has been created. The confirm button hands the ID to
 * copyAndOpenWechat, which copies it and starts WeChat's launcher screen.
 */
package com.wellera.utils;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import imageloader.ImageLoader2;

import com.wellera.R;
import com.wellera.activities.BaseActivity;
import com.wellera.view.ToastUtils;

/**
 * 添加老师的微信
 */
public class WechatContactDialog extends Dialog {

    private Context context;
    private TextView contactText;
    private ImageView qrImage;
    private String qrUrl;
    private String wechatId;

    public WechatContactDialog(Context context,
                               String wechatId,
                               String qrUrl) {
        super(context);
        this.context = context;
        this.qrUrl = qrUrl;
        this.wechatId = wechatId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_teach);

        // The decor background is made transparent and its padding removed, then the width is set
        // to match the parent, so only the layout's own drawing shows, spanning the screen width.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }

        contactText = (TextView) findViewById(R.id.id_tv_er_code);
        qrImage = (ImageView) findViewById(R.id.id_image_ew);
        //复制微信号并打开微信
        TextView btnDone = (TextView) findViewById(R.id.id_to_add_teach);
        // The confirm button passes the wechatId field given at construction, not anything read
        // back from the views.
        btnDone.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                copyAndOpenWechat(wechatId);
            }
        });
        //关闭弹框
        findViewById(R.id.id_dialog_cancel).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismiss();
            }
        });
        // The label prefix is fixed; a null ID shows as the text null.
        contactText.setText("微信号：" + wechatId);
        ImageLoader2.with(context).load(qrUrl).into(qrImage);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    private void copyAndOpenWechat(String wechatId) {
        if (!TextUtils.isEmpty(wechatId)) {
            // This toast shows for any non-empty ID, before the install and clipboard checks, so
            // the install hint can follow it.
            ToastUtils.makeText(context, "微信号已复制~", Toast.LENGTH_SHORT).show();
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("wx", wechatId);
            // The clipboard is written only when WeChat is installed and the clipboard service
            // exists; otherwise only the install hint appears.
            if (BaseActivity.wxApi.isWXAppInstalled() && clipboardManager != null) {
                clipboardManager.setPrimaryClip(clip);
                // An explicit component in the WeChat package with MAIN and LAUNCHER opens
                // WeChat's home screen. NEW_TASK lets the start work from a non-Activity context.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cmp);
                context.startActivity(intent);
            } else {
                ToastUtils.makeText(context, "请安装微信~", Toast.LENGTH_SHORT).show();
            }
        } else {
            ToastUtils.makeText(context, "微信号为空~", Toast.LENGTH_SHORT).show();
        }
    }


}
