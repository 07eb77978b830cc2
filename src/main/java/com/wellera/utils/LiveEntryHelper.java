/*
 * Routes the user from a course, channel or public-class entry into the matching live or replay
 * screen. The liveId constructor posts the live-detail request at once and opens a room from its
 * reply. The other constructors only store fields, and the caller then invokes requestVideoCode,
 * refresh or checkUserPower; the video-code reply is parsed by launchLive, which picks the screen
 * by livesource. Every request goes through HttpUtils with the current account's uid. The static
 * helpers fetch the last play position and the evaluation state and report back by posting
 * Messages to a caller's Handler.
 */
package com.wellera.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.BaseActivity;
import com.wellera.activities.SignAnAgreementActivity;
import com.wellera.baijiayun.activity.BJYLiveChatRoomActivity;
import com.wellera.baijiayun.activity.BJYReplayChatRoomActivity;
import com.wellera.bean.LiveDetailsBean;
import com.wellera.bean.LiveParametersV2;
import com.wellera.recentLive.AppointmentLiveActivity;
import com.wellera.recentLive.LiveChatRoomSecondActivity;
import com.wellera.view.ToastUtils;
import com.wellera.zhanshi.activity.LiveChatRoomActivity;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播入口帮助类
 */
public class LiveEntryHelper {
    /**
     * Host activity that supplies the loading indicator, dialogs and toasts and launches every
     * target screen; it is held for the helper's whole lifetime.
     */
    private BaseActivity activity;
    /**
     * Simple class name, passed to HttpUtils as the request tag and to LogUtils.
     */
    private String logTag;

    /**
     * Sent as channelnumber by requestVideoCode and forwarded unchanged to every screen opened by
     * launchLive.
     */
    private String channelNumber;
    /**
     * Forwarded as the module extra; when null or empty, launchLive substitutes the server's
     * livetype instead.
     */
    private String module;
    private String courseId;
    private String courseName;
    /**
     * Set only by the liveId constructor; used by the live-detail request and copied into its
     * launch extras.
     */
    private String liveId;
    /**
     * isBuy, commodityId, banxing and audition are forwarded as extras by all three launch
     * branches of launchLive.
     */
    private boolean isBuy = false;

    /**
     * Set true only through the preview constructor; forwarded as the isLivePreview extra.
     */
    private boolean isLivePreview = false;
    /**
     * Passed to every startActivityForResult call; it stays 0 unless the requestCode constructor
     * is used.
     */
    private int requestCode;
    /**
     * Sent by checkUserPower; it stays null unless setCategoryId is called first.
     */
    private String categoryId;
    private String modelTitle;
    private String commodityId;
    private String banxing;
    private boolean audition = false;

    /**
     * 请求直播参数时使用的清晰度，刷新时复用
     */
    private String definition = "ld";

    /**
     * The channel-based constructors only store fields; nothing is requested until
     * requestVideoCode, refresh or checkUserPower is called.
     */
    public LiveEntryHelper(BaseActivity activity, String channelNumber, String module, String courseId) {
        logTag = getClass().getSimpleName();
        this.activity = activity;

        this.channelNumber = channelNumber;
        this.module = module;
        this.courseId = courseId;
    }

    /**
     * Leaves module and courseId null, so launchLive falls back to the server's livetype for the
     * module extra.
     */
    public LiveEntryHelper(BaseActivity activity, String channelNumber, boolean isLivePreview) {
        logTag = getClass().getSimpleName();
        this.activity = activity;

        this.channelNumber = channelNumber;
        this.isLivePreview = isLivePreview;
    }


    /**
     * Same as the four-argument form, plus the request code passed to every launch.
     */
    public LiveEntryHelper(BaseActivity activity, String channelNumber, String module, String courseId, int requestCode) {
        logTag = getClass().getSimpleName();
        this.activity = activity;

        this.channelNumber = channelNumber;
        this.module = module;
        this.courseId = courseId;
        this.requestCode = requestCode;
    }

    /**
     * Adds a course name that is forwarded as the courseName extra.
     */
    public LiveEntryHelper(BaseActivity activity, String channelNumber, String module, String courseId, String courseName) {
        logTag = getClass().getSimpleName();
        this.activity = activity;

        this.channelNumber = channelNumber;
        this.module = module;
        this.courseId = courseId;
        this.courseName = courseName;
    }

    /**
     * 设置课程包标题
     * 根据  modelTitle + ; + getKejianId 的格式组合
     *
     * @param modelTitle
     */
    public void setModelTitle(String modelTitle) {
        // Not combined here; launchLive joins it with the kejianId as "title;kejianId" when
        // building the extra.
        this.modelTitle = modelTitle;
    }

    /**
     * 设置分类ID，检查用户权限时使用
     *
     * @param categoryId
     */
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }


    /**
     * 使用上次的清晰度重新请求直播参数
     */
    public void refresh() {
        requestVideoCode(definition);
    }

    /**
     * With 0, errors only show a dialog; with 1, handleVideoCode finishes the host activity before
     * launching on success, and after the dialog's button on a server error.
     */
    private int finishMode = 0;

    /**
     * 当发生错误时是否支持finish   默认不支持
     *
     * @param finishMode 0 不支持 1支持
     */
    @SuppressWarnings("unused")
    public void setFinishMode(int finishMode) {
        this.finishMode = finishMode;
    }


    private NetworkErrorListener errorListener;

    /**
     * Created lazily and reused, so the live-detail and video-code requests share one listener
     * bound to this helper's activity.
     */
    public NetworkErrorListener getErrorListener() {
        if (errorListener == null) {
            errorListener = new NetworkErrorListener();
        }
        return errorListener;
    }


    /**
     * Unlike the other constructors, this one sends a request immediately; from is submitted as
     * the attr parameter.
     */
    public LiveEntryHelper(BaseActivity activity, String liveId, String from) {
        logTag = getClass().getSimpleName();
        this.activity = activity;

        this.liveId = liveId;

        requestLiveDetail(from);
    }

    /**
     * 获取直播详情
     *
     * @param from 来源标识，作为 attr 参数提交
     */
    private void requestLiveDetail(String from) {
        activity.showLoadingDefault(true);

        // Initial capacity 6 matches the six entries put below.
        HashMap<String, String> data = new HashMap<>(6);
        data.put("uid", App.getAccount(activity).getUid());
        data.put("sessionid", App.getAccount(activity).getSessionid());
        data.put("avatar", App.getAccount(activity).getIcon());
        data.put("name", App.getAccount(activity).getNickname());

        data.put("liveId", liveId);
        data.put("attr", from);


        // Success goes to handleLiveDetail and network failure to the shared NetworkErrorListener;
        // both hide the loading shown above.
        HttpUtils.request(activity, logTag,
                App.baseUrl + "/zypublicclass/getlivedetail"
                , "【公开课】获取直播课程详情", data,
                this::handleLiveDetail, getErrorListener());

    }


    /**
     * 处理直播详情
     * 获取到直播参数后，进入直播页面
     *
     * @param liveDetailResult 直播相关的参数
     */
    private void handleLiveDetail(String liveDetailResult) {
        // Hidden first, so every outcome below, including a parse failure, clears the indicator.
        activity.hideLoading();
        try {
            JSONObject jsonObject = new JSONObject(liveDetailResult);
            // optInt yields 0 when errcode is absent, so a reply without errcode takes the success
            // path.
            int errorCode = jsonObject.optInt("errcode");
            String errorMessage = jsonObject.optString("errmsg");
            if (errorCode == 0) {
                LiveDetailsBean liveDetailsBean = new Gson().fromJson(liveDetailResult, LiveDetailsBean.class);

                // A course of createType "2" that the user has bought is handed to
                // CourseEntryHelper rather than opened here; a null createType or hasBuy throws
                // and ends in the unknown-error toast below.
                if (liveDetailsBean.getData().getCreateType().equals("2") && liveDetailsBean.getData().getHasBuy().equals("1")) {

                    CourseEntryHelper helper = new CourseEntryHelper(activity, liveDetailsBean.getData().getCategoryId(), liveDetailsBean.getData().getYtkCourseid(), liveDetailsBean.getData().getCourseName(), null);
                    helper.setLiveInfo(activity, liveDetailsBean.getData().getLiveclassid(), "26", liveDetailsBean.getData().getYtkCourseid(), liveDetailsBean.getData().getCourseName(), liveDetailsBean.getData().getTitle());
                    // The permission check inside CourseEntryHelper continues the flow from here;
                    // this helper does nothing further.
                    helper.checkPermission(null);

                } else {

                    LiveDetailsBean.LiveDetails liveDetails = liveDetailsBean.getData();

                    LiveDetailsBean.LiveDetails.Parameters parameters = liveDetails.getParameters();


                    // A room opens only when stateNum is not 1; with stateNum 1, or a livesource
                    // other than "3" or "2", the reply ends with no screen and no message.
                    if (liveDetails.getStateNum() != 1) {
                        if (liveDetails.getLivesource().equals("3")) {
                            // livesource "3" opens the appointment screen with room id, sign, user
                            // id, name and avatar taken from parameters.
                            activity.startActivityForResult(new Intent(activity, AppointmentLiveActivity.class)

                                            .putExtra("channelnumber", liveDetails.getChannelnumber())
                                            .putExtra("courseId", liveDetails.getYtkCourseid())

                                            .putExtra("roomid", parameters.getRoomid())
                                            .putExtra("sign", parameters.getSign())
                                            .putExtra("bjy_uid", parameters.getBjy_uid())
                                            .putExtra("cover", liveDetails.getCover())
                                            .putExtra("username", parameters.getUsername())
                                            .putExtra("avatar", parameters.getAvatar())


                                            .putExtra("liveId", liveId)
                                            .putExtra("share_thum_img_mini", liveDetails.getCover())
                                            .putExtra("channelnumber", liveDetails.getChannelnumber())
                                            .putExtra("title", liveDetails.getTitle())
                                            .putExtra("starttime", liveDetails.getStarttime())
                                            .putExtra("talkroomid", liveDetails.getTalkroomid())

                                            .putExtra("isLive", true)
                                    , requestCode);

                        } else if (liveDetails.getLivesource().equals("2")) {

                            // livesource "2" opens the second chat-room screen with service type,
                            // client token, number, sdk id, domain and replay number from
                            // parameters.
                            activity.startActivityForResult(new Intent(activity, LiveChatRoomSecondActivity.class)
                                            .putExtra("channelnumber", liveDetails.getChannelnumber())
                                            .putExtra("courseId", liveDetails.getYtkCourseid())
                                            .putExtra("serviceType", parameters.getServiceType())
                                            .putExtra("studentClientToken", parameters.getStudentClientToken())
                                            .putExtra("number", parameters.getNumber())
                                            .putExtra("cover", liveDetails.getCover())
                                            .putExtra("uid", parameters.getUid())
                                            .putExtra("sdkid", parameters.getSdkid())
                                            .putExtra("domain", parameters.getDomain())

                                            .putExtra("liveId", liveId)
                                            .putExtra("share_thum_img_mini", liveDetails.getCover())
                                            .putExtra("channelnumber", liveDetails.getChannelnumber())
                                            .putExtra("title", liveDetails.getTitle())
                                            .putExtra("starttime", liveDetails.getStarttime())
                                            .putExtra("talkroomid", liveDetails.getTalkroomid())

                                            .putExtra("studentToken", parameters.getStudentToken())
                                            .putExtra("replayNumber", parameters.getReplaynumber())
                                            .putExtra("isLive", true)
                                    , requestCode);

                        }
                    }
                }
            } else {
                // Nonzero errcode: the server's errmsg is shown in a dialog.
                activity.showErrorDialog(errorMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Reached on malformed JSON, a Gson mapping failure, or a null field dereferenced
            // above.
            activity.showToastById(R.string.unknown_error);
        }


    }


    /**
     * Handles network-level failures only; server-side errors arrive as normal responses carrying
     * a nonzero errcode.
     */
    class NetworkErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Hides the loading shown by requestLiveDetail or requestVideoCode before the toast.
            activity.hideLoading();

            activity.showToastById(R.string.network_error);
        }
    }

    /**
     * 请求直播信息
     *
     * @param def 清晰度
     */
    public void requestVideoCode(String def) {
        // Stored before the request, so refresh() repeats it with this definition; it is "ld" if
        // this was never called.
        definition = def; // 用作刷新标识
        activity.showLoadingDefault(true);

        HashMap<String, String> data = new HashMap<>(6);
        data.put("uid", App.getAccount(activity).getUid());
        data.put("sessionid", App.getAccount(activity).getSessionid());
        data.put("channelnumber", channelNumber);
        data.put("definition", def);

        // The reply is parsed by handleVideoCode, which on errcode 0 passes the same raw string to
        // launchLive.
        HttpUtils.request(activity, logTag,
                App.baseUrl + "/live/getvideocodebychannelnumber_v2"
                , "【班级】读取直播节点相关参数_v2", data,
                this::handleVideoCode, getErrorListener());
    }


    /**
     * 处理获取到的直播参数，并跳转到对应直播节点页面
     *
     * @param result
     */
    private void handleVideoCode(String result) {
        activity.hideLoading();

        try {
            JSONObject jsonObject = new JSONObject(result);


            int errorCode = jsonObject.optInt("errcode");
            String errorMessage = jsonObject.optString("errmsg");

            // errcode 0, or no errcode at all, counts as success.
            if (errorCode == 0) {
                // 请求成功
                if (finishMode == 1) {
                    // The host is finished before launchLive starts the room, so with finishMode 1
                    // the helper's activity does not stay beneath it.
                    activity.finish();
                }
                launchLive(result);
            } else {
                // 处理请求错误
                if (finishMode == 1) {
                    // The activity finishes only when the dialog's button is pressed, so the
                    // message is shown first.
                    activity.showErrorDialogWithListener(errorMessage,(buttonId, view)->{
                        activity.finish();
                    });
                } else {
                    activity.showErrorDialog(errorMessage);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Also catches exceptions thrown inside launchLive, since it runs within this try.
            activity.showToastById(R.string.unknown_error);
        }
    }


    /**
     * 进入直播~
     *
     * @param liveParametersJson
     */
    public void launchLive(String liveParametersJson) {
        // The whole reply is mapped to LiveParametersV2; being public, this can also be called
        // with JSON the caller already holds.
        LiveParametersV2 liveParametersV2 = new Gson().fromJson(liveParametersJson, LiveParametersV2.class);
        // Gson returns null for empty input; that case is logged and shown as an unknown error
        // below.
        if (liveParametersV2 != null) {

            // Literal-first equals, so a null livesource falls through to the final notice instead
            // of throwing.
            if ("2".equals(liveParametersV2.getLivesource())) {
                // livesource "2" opens the zhanshi LiveChatRoomActivity; modelTitle is sent joined
                // with kejianId, e.g. "Math" and "12" give "Math;12".
                activity.startActivityForResult(new Intent(activity, LiveChatRoomActivity.class)
                                .putExtra("channelnumber", channelNumber)
                                .putExtra("courseId", courseId)
                                .putExtra("courseName", courseName)
                                .putExtra("isLivePreview", isLivePreview)
                                .putExtra("module", TextUtils.isEmpty(module) ? liveParametersV2.getLivetype() : module)
                                .putExtra("liveParameters", liveParametersV2)
                                .putExtra("modelTitle", modelTitle + ";" + liveParametersV2.getKejianId())
                                .putExtra("isBuy", isBuy)
                                .putExtra("commodityId", commodityId)
                                .putExtra("banxing", banxing)
                                .putExtra("audition", audition)
                        , requestCode);
            }
            else if ("1".equals(liveParametersV2.getLivesource())) {
                // livesource "1" needs a non-empty videocode; without it a toast replaces the
                // launch.
                if (!TextUtils.isEmpty(liveParametersV2.getVideocode())) {
                    // Same extras as the "2" branch, but this opens the LiveChatRoomActivity in
                    // the activities package.
                    activity.startActivityForResult(new Intent(activity, com.wellera.activities.LiveChatRoomActivity.class)
                                    .putExtra("channelnumber", channelNumber)
                                    .putExtra("courseId", courseId)
                                    .putExtra("courseName", courseName)
                                    .putExtra("isLivePreview", isLivePreview)
                                    .putExtra("module", TextUtils.isEmpty(module) ? liveParametersV2.getLivetype() : module)
                                    .putExtra("liveParameters", liveParametersV2)
                                    .putExtra("isBuy", isBuy)
                                    .putExtra("commodityId", commodityId)
                                    .putExtra("banxing", banxing)
                                    .putExtra("audition", audition)
                                    .putExtra("modelTitle", modelTitle + ";" + liveParametersV2.getKejianId())
                            , requestCode);
                } else {
                    ToastUtils.makeText(activity, "直播播放地址错误，请联系客服处理！", Toast.LENGTH_SHORT).show();
                }
            }
            // 百家云直播
            else if ("3".equals(liveParametersV2.getLivesource())) {
                // state "vod" picks the replay screen; any other state, including null, picks the
                // live screen.
                Class<?> className = TextUtils.equals(liveParametersV2.getState(), "vod") ? BJYReplayChatRoomActivity.class : BJYLiveChatRoomActivity.class;
                activity.startActivityForResult(new Intent(activity, className)
                                // 公共参数
                                .putExtra("channelnumber", channelNumber)
                                .putExtra("courseId", courseId)
                                .putExtra("courseName", courseName)
                                .putExtra("isLivePreview", isLivePreview)

                                // 直播特有参数
                                .putExtra("module", TextUtils.isEmpty(module) ? liveParametersV2.getLivetype() : module)
                                .putExtra("liveParameters", liveParametersV2)
                                .putExtra("isBuy", isBuy)
                                .putExtra("commodityId", commodityId)
                                .putExtra("banxing", banxing)
                                .putExtra("audition", audition)

                                .putExtra("modelTitle", modelTitle + ";" + liveParametersV2.getKejianId())
                        , requestCode);
            } else {

                // Any other livesource, including null, gets this notice and no screen.
                ToastUtils.makeText(activity, "直播正在完善中，请耐心等待！", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Reached when Gson produced no object, e.g. for an empty reply.
            LogUtils.e(logTag, "\n ------liveParametersV2 is null---\n");
            activity.showToastById(R.string.unknown_error);
        }

    }

    /**
     * 获取上次播放位置
     *
     * @param context context
     * @param handler handler
     * @param courseId 课程ID
     * @param from  作为 type 参数提交
     * @param code 直播类型代码
     */
    public static void fetchLastPlayPosition(Context context, Handler handler, String courseId, String from, String code) {
        // Sends only uid, not the session id, together with type, courseid and code.
        HashMap<String, String> map = new HashMap<>(6);

        map.put("uid", App.getAccount(context).getUid());
        map.put("type", from);
        map.put("courseid", courseId);
        map.put("code", code);


        // Both callbacks capture the caller's context and handler, so results are delivered as
        // Messages rather than returned.
        HttpUtils.request(context, context.getClass().getSimpleName(), App.baseUrl + "/live/getlastplayposition",
                "【直播】获取用户观看最后的位置", map,
                data -> handleLastPlayPosition(context, handler, data),
                error -> onLastPositionError(context, handler, error));
    }

    private static void handleLastPlayPosition(Context context, Handler handler, String data) {
        // Defaults that are posted unchanged when the server reports an error.
        int currentPosition = 0;
        int unitId = 0;
        try {
            JSONObject jsonObject = new JSONObject(data);

            int errorCode = jsonObject.optInt("errcode");
            String errorMsg = jsonObject.optString("errmsg");


            // E.g. {"errcode":0,"lastposition":90,"unitid":3} yields a message with arg1 90 and
            // arg2 3.
            if (errorCode == 0) {
                // 成功
                currentPosition = jsonObject.optInt("lastposition");
                unitId = jsonObject.optInt("unitid");
            } else {
                // 出错
                LogUtils.e(context.getClass().getSimpleName(), "-----getLastPlayPosition 错误信息：" + errorMsg + "-------");
                currentPosition = 0;
                unitId = 0;
            }

            // Sent both on success and on a server error (as 0, 0), so the handler receives what
            // 4882 either way; a network error sends 0, 0 too. A parse failure sends no message.
            // arg1 is the position and arg2 the unit id; missing fields read as 0 through optInt.
            handler.obtainMessage(4882, currentPosition, unitId).sendToTarget();

        } catch (Exception e) {
            // On a parse failure only the toast appears; the handler receives nothing.
            ToastUtils.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    /**
     * The network toast is shown alongside the zero-filled message below.
     */
    private static void onLastPositionError(Context context, Handler handler, VolleyError error) {

        ToastUtils.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
        handler.obtainMessage(4882, 0, 0).sendToTarget();
    }

    /**
     * 判断课程是否已经评论
     *
     * @param context context
     * @param handler handler
     * @param type  课程类型
     * @param CourseId 对应产品中的CourseId
     * @param module
     * @param vid 视频或直播ID
     */
    public static void fetchEvaluationState(Context context, Handler handler, String type, String CourseId, String module, String vid) {
        // The six parameters go under the keys uid, sessionid, Type, CourseId, module and vid; the
        // reply is posted as message 4886.
        HashMap<String, String> map = new HashMap<>(6);

        map.put("uid", App.getAccount(context).getUid());
        map.put("sessionid", App.getAccount(context).getSessionid());
        // The key is capitalised, unlike the lowercase keys of the other requests.
        map.put("Type", type);
        map.put("CourseId", CourseId);
        map.put("module", module);
        map.put("vid", vid);


        HttpUtils.request(context, context.getClass().getSimpleName(), App.baseUrl + "/video/isEvaluateAuditionClass",
                "【直播】新示例学堂官网判断该视频、直播是否评价", map,
                data -> handleEvaluationState(context, handler, data),
                error -> onEvaluationError(context, error));
    }

    private static void handleEvaluationState(Context context, Handler handler, String data) {
        boolean isEvaluated = false;

        try {
            JSONObject jsonObject = new JSONObject(data);

            int errorCode = jsonObject.optInt("errcode");
            String errorMsg = jsonObject.optString("errmsg");


            // errcode 0, or absent, is reported as not evaluated; any nonzero errcode, e.g. 1, is
            // reported as evaluated and logged.
            if (errorCode == 0) {
                isEvaluated = false;
            } else {
                isEvaluated = true;
                LogUtils.e(context.getClass().getSimpleName(), "-----getEvaluation 错误信息：" + errorMsg + "-------");
            }


            // The boolean is boxed into the message's obj field; arg1 and arg2 stay 0.
            handler.obtainMessage(4886, isEvaluated).sendToTarget();

        } catch (Exception e) {
            // A malformed reply only toasts; no 4886 message is posted.
            ToastUtils.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Network failure only shows a toast; unlike the last-position path, no message reaches the
     * handler.
     */
    private static void onEvaluationError(Context context, VolleyError error) {

        ToastUtils.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
    }


    /**
     * 新官网学习中心检查用户权限
     */
    public void checkUserPower() {
        // Shows no loading indicator; courseId comes from the constructor and categoryId from
        // setCategoryId, both read when this is called.
        HashMap<String, String> map = new HashMap<>();

        map.put("uid", App.getAccount(activity).getUid());
        map.put("sessionid", App.getAccount(activity).getSessionid());
        map.put("courseid", courseId);
        map.put("categoryId", categoryId);

        // Failures go to showNetworkError rather than the shared listener, so this path never
        // calls hideLoading on network errors.
        HttpUtils.request(activity, activity.getClass().getSimpleName(), App.baseUrl + "/myStudyCenter/checkUserPower",
                "【新官网学习中心】检查用户权限", map,
                this::handleUserPower, this::showNetworkError);
    }


    private void handleUserPower(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int errorCode = jsonObject.optInt("errcode");
            if (errorCode == 0) {
                // A success reply without a state key ends here with no feedback.
                if (jsonObject.has("state"))
                    handleSignState(jsonObject.optString("state"));

            } else {
                // Nonzero errcode shows the server's errmsg.
                activity.showErrorDialog(jsonObject.optString("errmsg"));
            }

        } catch (JSONException e) {
            // A malformed reply is only printed; the user sees nothing.
            e.printStackTrace();
        }
    }

    /**
     * Shows a long toast only and does not touch the loading indicator.
     */
    private void showNetworkError(VolleyError error) {
        ToastUtils.makeText(activity, "网络异常,请检查网络设置。", Toast.LENGTH_LONG).show();
    }

    /**
     * Decides by state whether to send the user to sign the agreement or to fetch live parameters.
     */
    private void handleSignState(String signState) {
        if (!TextUtils.isEmpty(signState)) {
            switch (signState) {
                // state "1" means the agreement is unsigned.
                case "1":
                    // 未签署协议，提示前往签署
                    activity.showTwoButtonDialogCancelable("提示", "您还未签署相关协议，请签署后再来学习~", "立即签署", (i, v) -> {
                        // from is sent as false to the signing screen along with the course id.
                        activity.startActivity(new Intent(activity, SignAnAgreementActivity.class)
                                .putExtra("courseId", courseId)
                                .putExtra("from", false));
                        // Both dialog buttons call hideLoading, although checkUserPower itself
                        // shows none.
                        activity.hideLoading();
                    }, "取消", (i, v) -> {
                        activity.hideLoading();
                    }, true);
                    break;
                // Any other non-empty state, e.g. "0" or "2", counts as passing the check.
                default:
                    // Re-requests live parameters with the last definition, so a passed check ends
                    // in launchLive.
                    refresh();
                    break;
            }
        } else {
            // Null or empty state gets this long toast and no further step.
            ToastUtils.makeText(activity, "异常情况，详情请咨询您的私人学习顾问", Toast.LENGTH_LONG).show();
        }
    }


}
