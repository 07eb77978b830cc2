/*
 * Opens WeChat through BaseActivity's shared API object, or shows a toast when that object is null
 * or WeChat is not installed.
 */
package com.wellera.fragments;

import android.content.Context;
import android.widget.Toast;

import com.wellera.activities.BaseActivity;
import com.wellera.view.ToastUtils;

/**
 * Opens the WeChat app through the registered WeChat API.
 */
public class WxHelper {

    public static void openWeChat(Context context) {
        if (BaseActivity.wxApi != null && BaseActivity.wxApi.isWXAppInstalled()) {
            BaseActivity.wxApi.openWXApp();
        } else {
            ToastUtils.makeText(context, "您的设备未安装微信", Toast.LENGTH_SHORT).show();
        }
    }
}
