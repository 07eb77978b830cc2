package com.wellera.utils;

import android.widget.Toast;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.wellera.R;
import com.wellera.WxConfig;
import com.wellera.activities.BaseActivity;
import com.wellera.view.ToastUtils;

/**
 * For categories studied in the WeChat mini program (categoryStudyType 1): opens the course
 * there instead of an in-app screen or status dialog.
 */
public class CourseStatusLauncher {

    private final BaseActivity activity;
    private final String courseId;

    public CourseStatusLauncher(BaseActivity activity, String courseId) {
        this.activity = activity;
        this.courseId = courseId;
    }

    /**
     * Without an initialised WeChat API the network error toast shows; without WeChat installed
     * the user is asked to install it.
     */
    public void launch() {
        if (BaseActivity.wxApi == null) {
            ToastUtils.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!BaseActivity.wxApi.isWXAppInstalled()) {
            activity.showErrorDialog("您的设备未安装微信，\n建议安装微信后操作");
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = WxConfig.miniProgramId;
        req.path = WxConfig.indexPath + "courseId=" + courseId;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        BaseActivity.wxApi.sendReq(req);
    }
}
