/*
 * Shows the screen after a successful payment and fills its contact area from two server requests.
 * onCreate reads the launch extras, binds the views, and always asks for public-account info. It
 * asks for the teacher QR code only when a member system id was passed. A teacher-QR reply is
 * parsed in onJsonResponse and handed to handleOtherMessage, which calls initFields to pick
 * between the class-teacher WeChat block and the public-account follow block. onResume shows the
 * subscribe dialog once when WxConfig.pendingType is 0 or 1, then resets it to -1.
 */
package com.wellera.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.wellera.App;
import com.wellera.R;
import com.wellera.WxConfig;
import com.wellera.bean.AppGZHInfo;
import com.wellera.bean.TeacherQrcode;
import com.wellera.fragments.HomeFragment;
import com.wellera.utils.EmptyCheckUtils;
import com.wellera.utils.NetworkUtils;
import com.wellera.utils.PermissionUtils;
import com.wellera.utils.WechatContactDialog;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.wellera.settings.AppSettings;

public class SuccessPayActivity extends BaseActivity implements View.OnClickListener {

    private TextView enterCurriculumView;

    private boolean needSuccessReturn = false;
    private boolean isLiveModuleBuy = false;
    private boolean isShowClass = true;
    private LinearLayout wxCopyLayout, goFollowLayout;
    private TextView msgContentView, wxTipsView;
    private AppGZHInfo gzhInfo;
    private NetworkImageView wxImageView;
    private TeacherQrcode teacherQrcode;
    /**
     * May carry extra text after a "|"; requestTeacherQrcode overwrites this field with only the
     * first segment.
     */
    private String memberSystemId;
    /**
     * Set only when initFields takes the class-teacher branch, so it stays null in the
     * public-account case.
     */
    private String wxId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success_pay);
        readIntentExtras();
        setUpViews();

        requestGzhInfo();

        // Without a member id there is no teacher QR request, so initFields never runs and the
        // layout keeps its default texts and image.
        if (memberSystemId!=null){
            requestTeacherQrcode();
        }
    }

    /**
     * The extra keys are read exactly as spelled here, so the launching side must use the same
     * spellings.
     */
    private void readIntentExtras() {

        isLiveModuleBuy = getIntent().getBooleanExtra("isLiveModuleBuy", false);
        needSuccessReturn = getIntent().getBooleanExtra("needSuccesssReturn",
                false);
        memberSystemId = getIntent().getStringExtra("memberSystemid");
        isShowClass = getIntent().getBooleanExtra("isShowClass", true);
    }

    private void setUpViews() {
        enterCurriculumView = findViewById(R.id.enter_curriculum);
        enterCurriculumView.setOnClickListener(this);

        msgContentView = findViewById(R.id.msg_content);
        wxTipsView = findViewById(R.id.wx_tips);
        goFollowLayout = findViewById(R.id.go_follow);
        goFollowLayout.setOnClickListener(this);

        wxCopyLayout = findViewById(R.id.wx_copy);
        wxCopyLayout.setOnClickListener(this);

        wxImageView = findViewById(R.id.wx_img);
        // Shown until a URL is set on the view and its image loads, and also when initFields never
        // runs.
        wxImageView.setDefaultImageResId(R.mipmap.public_code);

        if (isShowClass == false) {
            enterCurriculumView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enter_curriculum:
                jumpToVipCourse(needSuccessReturn);
                break;
            case R.id.go_follow:
                openMiniProgram(WxConfig.shareUrl);
                break;
            case R.id.wx_copy:
                // The dialog is built only when the network is up; otherwise a network-error toast
                // appears and nothing else happens.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    new WechatContactDialog(context, wxId, teacherQrcode.getBanzhurenQrcodeUrl()).show();
                } else {
                    showToastById(R.string.network_error);
                }
                break;
            default:
                break;
        }
    }



    private void initFields() {
        // Both flags must equal the string "1" for the class-teacher block; for example isBuy "1"
        // with isShowBanzhuren "0" falls to the public-account block.
        if (!EmptyCheckUtils.isEmpty(teacherQrcode) && teacherQrcode!=null) {
            if ("1".equals(teacherQrcode.getIsBuy()) && "1".equals(teacherQrcode.getIsShowBanzhuren())){
                msgContentView.setText(teacherQrcode.getBanzhurenLabelTitle());
                wxTipsView.setText(teacherQrcode.getBanzhurenQrcodeTitle());
                wxImageView.setImageUrl(teacherQrcode.getBanzhurenQrcodeUrl(), App.imageLoader);
                wxId = teacherQrcode.getBanzhurenwx();

                // The two layouts are toggled as a pair, so exactly one of the copy-WeChat and
                // follow actions stays visible.
                wxCopyLayout.setVisibility(View.VISIBLE);
                goFollowLayout.setVisibility(View.GONE);
            }else {
                msgContentView.setText("关注公众号，课程答疑、主页\n动态一手掌握");
                wxTipsView.setText("示例网公众号");
                wxImageView.setImageUrl(teacherQrcode.getGzhQrCode(), App.imageLoader);

                wxCopyLayout.setVisibility(View.GONE);
                goFollowLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public void requestTeacherQrcode() {
        HashMap<String, String> params = new HashMap<>();

        // only the part before the first "|" is sent as the id
        if (memberSystemId.contains("|")){
            // Example: "123|abc" becomes "123"; the field keeps the trimmed value for any later
            // call.
            memberSystemId = memberSystemId.split("\\|")[0];
        }
        params.put("id", memberSystemId);
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("market", App.channel);
        // Request code 2072 is the value onJsonResponse and handleOtherMessage switch on, so all
        // three must stay in step.
        requestApiWithCode(App.baseUrl + "/fanli/getTeacherQrcode",
                "【推荐有礼】获取班主任二维码和公众号二维码", params, 2072);
    }

    public void requestGzhInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("market", App.channel);
        params.put("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
        // Code 337009 routes this reply to the gzhInfo branch of onJsonResponse.
        requestApiCore(App.baseUrl + "/userInfo/getAppGZHInfo", "【首页】获取公众号信息", params,
                337009, false, false);
    }

    @Override
    protected void onJsonResponse(JSONObject response, int requestCode) {
        super.onJsonResponse(response, requestCode);
        switch (requestCode){
            case 2072:
                try {
                    // optInt returns 0 when "errcode" is absent, so a reply without that key is
                    // treated as success.
                    if (response.optInt("errcode") == 0) {
                        teacherQrcode = new Gson().fromJson(response.getString("teacherInfo"), TeacherQrcode.class);
                        // View updates are deferred to handleOtherMessage's 2072 case instead of
                        // being done while parsing the reply.
                        handler.obtainMessage(2072).sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 337009:
                // Parsed from the whole reply with no errcode check; onResume is the only reader,
                // so a reply that lands after onResume leaves gzhName empty until the next resume.
                gzhInfo = new Gson().fromJson(response.toString(), AppGZHInfo.class);
                break;
        }
    }
    @Override
    protected void handleOtherMessage(Message msg) {
        super.handleOtherMessage(msg);

        switch (msg.what){
            case 2072:
                initFields();
                break;
        }
    }

    private void jumpToVipCourse(boolean needReturn) {

        Intent intent = new Intent(context, MyVIPCourseActivity.class);
        context.startActivity(intent);
        // Flags a reload for whoever reads AppSettings next, and finish then removes this screen
        // from the back stack.
        AppSettings.getInstance().setNeedReload(context, true);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stays empty when gzhInfo has not arrived or has an empty name, and the subscribe dialog
        // is still shown with it.
        String gzhName = "";
        if (!EmptyCheckUtils.isEmpty(gzhInfo)) {
            if (!"".equals(gzhInfo.getGzhName())){
                gzhName = gzhInfo.getGzhName();
            }else {
                gzhName = "";
            }
        }

        // Value 1 shows the dialog with true and 0 with false; any other value shows nothing.
        // Resetting to -1 keeps a later resume from showing it again.
        if (WxConfig.pendingType == 1){
            HomeFragment.showSubscribeDialog(context, gzhName, true);
            WxConfig.pendingType = -1;
        }else if (WxConfig.pendingType == 0){
            HomeFragment.showSubscribeDialog(context, gzhName, false);
            WxConfig.pendingType = -1;
        }
    }

    @Override
    public void setStatusBar() {
        super.setStatusBar();
        // When the dark status-bar theme cannot be applied, the bar gets ARGB 0x55000000 instead,
        // a partly transparent black.
        if (!PermissionUtils.setStatusBarDarkTheme(this,
                true)) {
            PermissionUtils.setStatusBarColor(this,
                    0x55000000);
        }

    }

    public void openMiniProgram(String path){
        // A null wxApi reports a network error. A missing WeChat app gets its own dialog, and only
        // an installed app receives the launch request for the release build at the given path.
        if(wxApi != null){
            if(wxApi.isWXAppInstalled()){
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = WxConfig.miniProgramId; // 小程序原始id
                req.path = path;                  // 拉起小程序页面的路径
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 正式版
                wxApi.sendReq(req);
            }else{
                showErrorDialog("您的设备未安装微信，\n建议安装微信后操作");
            }
        }else showErrorDialogById(R.string.network_error);
    }
}
