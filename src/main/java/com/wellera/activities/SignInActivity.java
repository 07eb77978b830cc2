/*
 * Opens the check-in page of a WeChat mini program for the course and category in the extras, then
 * finishes at once, so this screen never stays on display. Without a WeChat API object or an
 * installed WeChat app, it only shows a toast.
 */
package com.wellera.activities;

import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.wellera.R;
import com.wellera.WxConfig;
import com.wellera.view.ToastUtils;

/** 每日打卡: the check-in lives in the WeChat mini program; opens its sign page for the course, then closes. */
public class SignInActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (wxApi == null) {
            ToastUtils.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
        } else if (!wxApi.isWXAppInstalled()) {
            ToastUtils.makeText(this, "您的设备未安装微信，\n建议安装微信后操作", Toast.LENGTH_LONG).show();
        } else {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = WxConfig.miniProgramId;
            // The path is the configured sign page followed by both ids as query text, for example
            // courseId=5&categoryId=2.
            req.path = WxConfig.signPath + "courseId=" + getIntent().getStringExtra("courseId")
                    + "&categoryId=" + getIntent().getStringExtra("categoryId");
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            wxApi.sendReq(req);
        }
        finish();
    }
}
