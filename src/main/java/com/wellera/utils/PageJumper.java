/*
 * Turns a JumpParam into one navigation action: an external link, a Udesk chat, a WeChat mini
 * program, a live room entry, a video launcher or an Activity start. jumpWithIntent checks the
 * param and the network and clears the per-jump fields. It then handles links, and otherwise
 * switches on the page ID. The singleton carries state from the switch to the end of the method:
 * case 100 parses query parameters into the fields and flags, and the block after the switch reads
 * them to pick the route. openLink and openUdeskChat are public and usable on their own.
 */
package com.wellera.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.udesk.UdeskSDKManager;
import cn.udesk.activity.UdeskWebViewUrlAcivity;
import cn.udesk.config.UdeskConfig;

import com.wellera.App;
import com.wellera.R;
import com.wellera.WxConfig;
import com.wellera.activities.BaseActivity;
import com.wellera.activities.CourseCatalogueActivity;
import com.wellera.activities.FindDetailActivity;
import com.wellera.activities.LiveLearningActivity;
import com.wellera.activities.MainActivity;
import com.wellera.activities.NoticeDetailActivity;
import com.wellera.activities.QuestionBankCourseActivity;
import com.wellera.activities.VIPCoursesActivity;
import com.wellera.activities.VideoLearningActivity;
import com.wellera.bean.JumpParam;
import com.wellera.view.ToastUtils;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import com.wellera.settings.AppSettings;

/**
 * 根据跳转参数打开客户端指定页面
 */
public class PageJumper {

    /**
     * Created on the first getInstance call and reused afterwards, so the jump fields below
     * persist between jumps until jumpWithIntent resets them.
     */
    private static PageJumper instance;

    public static PageJumper getInstance() {
        if (instance == null) {
            instance = new PageJumper();
        }
        return instance;
    }

    public void jump(Context context, JumpParam jumpParam) {
        jumpWithIntent(context, jumpParam, null);
    }

    private String channelNumber;//按需直播用

    private String liveId;//预约回看用

    private String videoId;//轻录播直接播放用
    private String commodityId;

    /**
     * module, courseId and courseName are written only from case 100 query parameters and are read
     * after the switch by the live room or video source route.
     */
    private String module;

    private String courseId;

    private String courseName;

    private String grade;

    private String pageTag;

    private String attr;

    /**
     * Set in case 100 when the anyPage class name contains LiveRoomUtil; it is checked first after
     * the switch, ahead of the video source and appointment flags.
     */
    private boolean liveRoomFlag;//按需直播用

    private boolean appointmentLiveFlag;//预约回看用

    private boolean videoSourceFlag = false;//轻录播直接播放用



    /**
     * 页面携带参数跳转
     */
    public void jumpWithIntent(Context context, JumpParam jumpParam, Intent intent) {

        // A null param only logs a warning and shows the generic error toast.
        if (jumpParam == null) {
            LogUtils.warn("VolleyHttpUtil", "-----JumpParam is null------跳转参数为空");
            showMessage(context, R.string.unknown_error);
            return;
        }
        // The network check comes before any routing, so links, chat and unsupported pages all
        // show the network error toast when offline.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            showMessage(context, R.string.network_error);
            return;
        }
        // 清除上一次跳转留下的标记
        liveRoomFlag = false;
        // Without this reset, fields left by an earlier case 100 jump would survive in the
        // singleton and could send an unrelated page into the live room or the video launcher.
        channelNumber = null;
        module = null;
        courseId = null;
        courseName = null;
        liveId = null;
        attr = null;
        videoId = null;
        commodityId = null;
        grade = null;
        pageTag = null;
        appointmentLiveFlag = false;
        videoSourceFlag = false;
        //外链
        if (!jumpParam.isEmptyLink()) {
            // A link of exactly 1 is a marker for the Udesk chat, not a URL. Any other non-empty
            // link goes to openLink with the title and browser preference, and the page ID is then
            // ignored.
            if (TextUtils.equals(jumpParam.getLink(), "1")) {
                openUdeskChat(context);
                return;
            }
            openLink(context, jumpParam.getLink(), jumpParam.getTitle(), jumpParam.shouldUseBrowser());
            return;
        }
        // Page ID -1 ends the call silently.
        if ("-1".equals(jumpParam.getPageId())) {
            return;
        }
        //页面
        Intent mIntent = null;
        // Cases that return do all their work inside the switch. Cases that break leave mIntent,
        // possibly null, for the code after it. A null page ID makes this String switch throw
        // NullPointerException.
        switch (jumpParam.getPageId()) {
            case "1":
                try {
                    // An empty module ID does nothing. A non-numeric one throws
                    // NumberFormatException, and a context that is not a BaseActivity throws
                    // ClassCastException; both are caught here and show the generic error toast.
                    if (!jumpParam.isEmptyModuleId()) {
                        int moduleId = Integer.parseInt(jumpParam.getModuleId());
                        CourseNavigator navigator = new CourseNavigator(moduleId, "",
                                (BaseActivity) context);
                        navigator.setCourseId(jumpParam.getCourseId());
                        navigator.setCategoryId(jumpParam.getCategoryId());
                        navigator.openTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showMessage(context, R.string.unknown_error);
                }
                return;
            case "2":
                // Page IDs 2, 3, 4 and 5 open MainActivity with showtag 5, 6, 7 and 8; unknown IDs
                // reach default with showtag 1.
                mIntent = new Intent(context, MainActivity.class);
                mIntent.putExtra("showtag", 5);
                break;
            case "3":
                mIntent = new Intent(context, MainActivity.class);
                mIntent.putExtra("showtag", 6);
                break;
            case "4":
                mIntent = new Intent(context, MainActivity.class);
                mIntent.putExtra("showtag", 7);
                break;
            case "5":
                mIntent = new Intent(context, MainActivity.class);
                mIntent.putExtra("showtag", 8);
                break;
            case "20":
                // This unsupported ID breaks instead of returning. mIntent stays null and no flag
                // is set, so the null check after the switch ends the call.
                ToastUtils.makeText(context, "暂不支持该页面跳转", Toast.LENGTH_SHORT).show();
                break;
            case "14":
                //直播间
                if (jumpParam.getIsWXapp() == 1) {
                    //小程序的直播间
                    LiveEntryHelper liveEntryHelper = new LiveEntryHelper((BaseActivity) context,
                            jumpParam.getChannelNumber(), null, jumpParam.getCourseId());
                    // Only in the mini program variant: a close value of 1 sets finish mode 1,
                    // entry goes through checkUserPower, and a false flag is then saved in
                    // AppSettings.
                    if (jumpParam.getClose() == 1) {
                        liveEntryHelper.setFinishMode(1);
                    }
                    liveEntryHelper.setCategoryId(jumpParam.getCategoryId());
                    liveEntryHelper.checkUserPower();
                    AppSettings.getInstance().saveFlag(context, false);
                } else {
                    // Other live room requests call refresh on a helper built with the same
                    // channel and course, but without a category ID.
                    new LiveEntryHelper((BaseActivity) context,
                            jumpParam.getChannelNumber(),
                            null,
                            jumpParam.getCourseId()).refresh();
                }
                break;
            case "16":
                //微信小程序
                if (BaseActivity.wxApi != null) {
                    if (BaseActivity.wxApi.isWXAppInstalled()) {
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        // A non-empty app ID from the param is trimmed and used, so one made only
                        // of spaces becomes an empty string. Otherwise WxConfig.miniProgramId is
                        // used.
                        if (jumpParam.getSmallProgramAppId() != null && !TextUtils.isEmpty(jumpParam.getSmallProgramAppId()) && !"".equals(jumpParam.getSmallProgramAppId())) {
                            req.userName = jumpParam.getSmallProgramAppId().trim(); // 填小程序原始id
                        } else {
                            req.userName = WxConfig.miniProgramId; // 填小程序原始id
                        }
                        req.path = jumpParam.getMinProgramPath();        //拉起小程序页面的路径
                        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                        BaseActivity.wxApi.sendReq(req);
                    } else {
                        showToast(context, "您的设备未安装微信，\n建议安装微信后操作");
                    }
                } else {
                    showMessage(context, R.string.unknown_error);
                    return;
                }
                return;
            case "10":
                mIntent = new Intent(context, CourseCatalogueActivity.class);
                // Page 10 passes the commodity under the extra key id together with course and
                // category. Page 19 opens the same activity with the key commodityId alone.
                mIntent.putExtra("id", jumpParam.getCommodityId());
                mIntent.putExtra("courseId", jumpParam.getCourseId());
                mIntent.putExtra("categoryId", jumpParam.getCategoryId());
                break;
            case "11":
                mIntent = new Intent(context, NoticeDetailActivity.class);
                mIntent.putExtra("noticeId", jumpParam.getNoticeId());
                break;
            case "21":
                mIntent = new Intent(context, VideoLearningActivity.class);
                Bundle bundle = new Bundle();
                // The course comes from App.getInstance().currentCourse, not from the param; only
                // the category ID comes from the param.
                bundle.putSerializable("course",
                        App.getInstance().currentCourse);
                bundle.putString("categoryId", jumpParam.getCategoryId());
                mIntent.putExtra("myCourseBundle", bundle);
                break;
            case "22":
                //直播课程
                mIntent = new Intent(context, LiveLearningActivity.class);
                mIntent.putExtra("categoryId",
                        jumpParam.getCategoryId());
                mIntent.putExtra("courseId",
                        jumpParam.getCourseId());
                break;
            case "23":
                //考试
                mIntent = new Intent(context, QuestionBankCourseActivity.class);
                mIntent.putExtra("categoryId", jumpParam.getCategoryId());
                mIntent.putExtra("courseId", jumpParam.getCourseId());
                // The title is read from App.getInstance().currentCourse, so a null current course
                // throws NullPointerException here, outside any try block.
                mIntent.putExtra("courseName",
                        App.getInstance().currentCourse.getTitle());
                break;
            case "12":
                ToastUtils.makeText(context, "暂不支持该页面跳转", Toast.LENGTH_SHORT).show();
                return;

            case "18":
                //vip课程
                mIntent = new Intent(context, VIPCoursesActivity.class);
                mIntent.putExtra("categoryId",
                        jumpParam.getCategoryId());
                break;
            case "19":
                mIntent = new Intent(context, CourseCatalogueActivity.class);
                mIntent.putExtra("commodityId", jumpParam.getCommodityId());
                break;
            case "24":
                ToastUtils.makeText(context, "暂不支持该页面跳转", Toast.LENGTH_SHORT).show();
                return;
            case "30":
                ToastUtils.makeText(context, "暂不支持该页面跳转", Toast.LENGTH_SHORT).show();
                return;
            case "17":
                ToastUtils.makeText(context, "暂不支持该页面跳转", Toast.LENGTH_SHORT).show();

                return;
            case "100":
                //任意页面跳转
                liveRoomFlag = false;
                appointmentLiveFlag = false;
                videoSourceFlag = false;
                mIntent = new Intent();
                if (!TextUtils.isEmpty(jumpParam.getAnyPage())) {
                    mIntent.setClassName(context, jumpParam.getAnyPage());
                    if (jumpParam.getAnyPage().contains("LiveRoomUtil")) {
                        liveRoomFlag = true;
                    }
                    if (jumpParam.getAnyPage().contains("AppointmentLive")) {
                        appointmentLiveFlag = true;
                    }
                    if (jumpParam.getAnyPage().contains("PlayVideoByVideoSourceUtil")) {
                        videoSourceFlag = true;
                    }
                    mIntent.setClassName(context, jumpParam.getAnyPage());
                    // Extras are added only when transmission content exists; without it, the
                    // named class opens with no extras.
                    if (jumpParam.getTransmissionContent() != null && !TextUtils.isEmpty(jumpParam.getTransmissionContent())) {
                        //使用Gson解析透传内容，解析后的数据存储在map中
                        HashMap<String, String> map = new HashMap<String, String>();
                        Gson gson = new Gson();
                        // Only the value under jumpUrl is taken from the parsed map; every other
                        // key is ignored.
                        map = gson.fromJson(jumpParam.getTransmissionContent(), map.getClass());
                        String strText = "";
                        for (Map.Entry<String, String> entry : map.entrySet()) {
                            if (entry.getKey().equals("jumpUrl")) {
                                strText = entry.getValue();
                            }
                        }
                        if (strText != null && !strText.isEmpty()) {
                            //根据传的intent字符串 设置intent跳转参数
                            strText = strText.substring(strText.indexOf("?") + 1);
                            HashMap<String, String> mapMes = new HashMap<>();
                            if (strText.contains("&")) {
                                // Pairs without = are dropped, and the limit of 2 keeps later =
                                // signs in the value: a=1&b=x=y gives a to 1 and b to x=y. A
                                // duplicate key keeps its last value.
                                String[] pairs = strText.split("&");
                                for (int i = 0; i < pairs.length; i++) {
                                    if (pairs[i].contains("=")) {
                                        String[] keyValue = pairs[i].split("=", 2);
                                        mapMes.put(keyValue[0], keyValue[1]);
                                    }
                                }
                            } else {
                                // A single pair such as courseId=5 is split at its first =, giving
                                // courseId to 5; text without = adds nothing.
                                if (strText.contains("=")) {
                                    mapMes.put(strText.substring(0, strText.indexOf("=")), strText.substring(strText.indexOf("=") + 1));
                                }
                            }
                            if (mapMes.size() > 0) {
                                for (Map.Entry<String, String> entryMes : mapMes.entrySet()) {
                                    // Every value is first put as a String. For the listed keys, a
                                    // numeric value is put again as an int under the same key,
                                    // replacing the String extra.
                                    mIntent.putExtra(entryMes.getKey(), entryMes.getValue());
                                    //这些参数为数字时按整数传递
                                    switch (entryMes.getKey()) {
                                        case "isClass":
                                        case "Videosource":
                                        case "grade":
                                        case "showtag":
                                        case "groupPosition":
                                        case "childPosition":
                                        case "isShowUnit":
                                            // isNumeric accepts the empty string and digit strings
                                            // of any length. 12 becomes int 12, while an empty
                                            // value or 99999999999 fails parseInt and stays a
                                            // String.
                                            if (isNumeric(entryMes.getValue())) {
                                                try {
                                                    mIntent.putExtra(entryMes.getKey(), Integer.parseInt(entryMes.getValue()));
                                                } catch (NumberFormatException e) {
                                                    // 为空或超出整数范围时按字符串传递
                                                }
                                            }
                                            break;
                                    }
                                    //如果参数中有直播间权限判断 liveRoomFlag为true
                                    if (liveRoomFlag) {
                                        // Only keys of the active route are captured. module and
                                        // courseId feed both the live room and the video source
                                        // routes, and all of them are read after the switch.
                                        if (entryMes.getKey().equals("channelNumber")) {
                                            channelNumber = entryMes.getValue();
                                        }
                                        if (entryMes.getKey().equals("module")) {
                                            module = entryMes.getValue();
                                        }
                                        if (entryMes.getKey().equals("courseId")) {
                                            courseId = entryMes.getValue();
                                        }
                                        if (entryMes.getKey().equals("courseName")) {
                                            courseName = entryMes.getValue();
                                        }
                                    }
                                    if (appointmentLiveFlag) {
                                        if (entryMes.getKey().equals("liveId")) {
                                            liveId = entryMes.getValue();
                                        }
                                        if (entryMes.getKey().equals("attr")) {
                                            attr = entryMes.getValue();
                                        }
                                    }
                                    if (videoSourceFlag) {
                                        if (entryMes.getKey().equals("videoId")) {
                                            videoId = entryMes.getValue();
                                        }
                                        if (entryMes.getKey().equals("commodityId")) {
                                            commodityId = entryMes.getValue();
                                        }
                                        if (entryMes.getKey().equals("module")) {
                                            module = entryMes.getValue();
                                        }
                                        if (entryMes.getKey().equals("courseId")) {
                                            courseId = entryMes.getValue();
                                        }
                                        if (entryMes.getKey().equals("grade")) {
                                            grade = entryMes.getValue();
                                        }
                                        if (entryMes.getKey().equals("pageTag")) {
                                            pageTag = entryMes.getValue();
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // An empty anyPage opens the splash activity by class name instead, with no
                    // extras and no flags.
                    mIntent.setClassName(context, "com.wellera.loginandregister.SplashActivity");

                }
                break;
            default:
                mIntent = new Intent(context, MainActivity.class);
                mIntent.putExtra("showtag", 1);
                break;
        }

        // The flags take priority over mIntent: when one is set, the intent built in case 100 is
        // never started. Fields the query did not supply stay null from the reset.
        if (liveRoomFlag) {
            new LiveEntryHelper((BaseActivity) context,
                    channelNumber, module, courseId, courseName).refresh();
        } else if (videoSourceFlag) {
            CourseListState videoLauncher = new CourseListState(context, courseId,
                    module, videoId, commodityId, grade, pageTag);
            videoLauncher.open();
        } else if (appointmentLiveFlag) {
            // The appointment route builds a helper from liveId and attr only.
            new LiveEntryHelper((BaseActivity) context, liveId, attr);
        } else {
            if (mIntent == null) return;

            // NEW_TASK is needed because context may be a non-Activity context, and starting an
            // Activity from one requires this flag.
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mIntent);
        }
    }


    /**
     * An empty or null link does nothing. Otherwise the link goes to one of three targets: a Udesk
     * web view, an external VIEW intent or FindDetailActivity.
     */
    public void openLink(Context context, String link, String title, boolean isUsrBrowSer) {
        if (!TextUtils.isEmpty(link)) {
            if (!link.contains("http"))
                link = "https://" + link;
            Intent mIntent;
            //udesk唤起方式
            if (link.contains("udesk")) {
                // Any link containing udesk, in the host or the path, opens the Udesk web view
                // with the link as welcome_url, even when the browser flag is set.
                mIntent = new Intent(context, UdeskWebViewUrlAcivity.class);
                mIntent.putExtra("welcome_url", link);
                //是否使用浏览器打开
            } else if (isUsrBrowSer) {
                // With the browser flag, an implicit VIEW intent lets the system pick an app for
                // the parsed link.
                mIntent = new Intent();
                mIntent.setAction("android.intent.action.VIEW");
                mIntent.setData(Uri.parse(link));
            } else {
                //走广告单页
                mIntent = new Intent(context, FindDetailActivity.class);
                //开启广告页 根据link直接加载
                Bundle page = new Bundle();
                // The link travels inside a nested Bundle under otherData, alongside the type
                // MODULE2_LINK and the title.
                page.putString("link", link);
                mIntent.putExtra("toType", FindDetailActivity.FindDetailType.MODULE2_LINK);
                mIntent.putExtra("otherData", page);
                mIntent.putExtra("title", title);
            }
            context.startActivity(mIntent);
        }
    }

    /**
     * 跳转到udesk
     */
    public void openUdeskChat(Context context) {

        // The account uid serves both as sdk_token in the user info and as the token passed to
        // entryChat. The username is sent as the cellphone, and the description is fixed.
        Map<String, String> clientInfo = new HashMap<>();
        String token = App.getAccount(context).getUid();
        clientInfo.put("sdk_token", token);
        clientInfo.put("nick_name", App.getAccount(context).getNickname());
        clientInfo.put("cellphone", App.getAccount(context).getUsername());
        clientInfo.put("description", "用户");

        UdeskConfig.Builder udeskConfigBuilder = new UdeskConfig.Builder();
        udeskConfigBuilder.setdefaultUserInfo(clientInfo);
        UdeskSDKManager.getInstance().entryChat(
                context, udeskConfigBuilder.build(), token);
    }

    private void showMessage(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    private void showToast(Context context, String toast) {
        ToastUtils.makeText(context, toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * 匹配是否是数字
     */
    public boolean isNumeric(String str) {
        // matches() requires the whole string to match, and * allows zero digits. So "" returns
        // true, while "-3", "1.5" and " 7" return false.
        Pattern pattern = Pattern.compile("[0-9]*");
        if (!pattern.matcher(str).matches()) {
            return false;
        }
        return true;
    }

}
