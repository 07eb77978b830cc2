/*
 * Runs one screen for a live class or its replay using the Gensee Player, VodSite and VODPlayer
 * objects, with a video/PPT area on top and a ViewPager of chat and handout pages below. Start-up
 * is a chain: onCreate reads the Intent and builds the course, initLiveParameters requests the
 * nickname, and the nickname response or its fallback calls initFragments. initFragments then
 * starts either the live countdown and join path or, for a replay, fetches the last play position
 * and loads the VOD object. Player callbacks and timer tasks post numbered handler messages, and
 * handleOtherMessage turns them into VideoController updates and changes to shared flags such as
 * isPublishing, playPosition, seeking and needRestartReplay. The status and heartbeat tasks read
 * the same flags, and the layout methods move VideoFragment and PptFragment between the large,
 * portrait-small and fullscreen-small containers.
 */
package com.wellera.zhanshi.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import dialog.DownloadChoiceDialog;
import app.chat.ChatRoomFragment;
import app.chat.PptFragment;
import app.chat.VideoFragment;
import app.download.VideoCacheUtils;

import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.BaseActivity;
import com.wellera.activities.LiveEvaluationActivity;
import com.wellera.activities.ModifyNicknameActivity;
import com.wellera.bean.HomeSelectCourse;
import com.wellera.bean.LiveParametersV2;
import com.wellera.fragments.HandoutFragment;
import com.wellera.offline.util.CourseCacheHelper;
import com.wellera.utils.LiveEntryHelper;
import com.wellera.utils.LiveHeartbeatChecker;
import com.wellera.utils.LiveStatusChecker;
import com.wellera.utils.ChatRoomSession;
import com.wellera.utils.BitmapFileUtil;
import com.wellera.utils.PermissionUtils;
import com.wellera.utils.DateUtils;
import com.wellera.utils.HttpUtils;
import com.wellera.utils.LogUtils;
import com.wellera.view.ToastUtils;
import com.wellera.zhanshi.view.VideoController;
import com.gensee.common.GenseeConfig;
import com.gensee.common.ServiceType;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.DocInfo;
import com.gensee.entity.InitParam;
import com.gensee.entity.PingEntity;
import com.gensee.entity.QAMsg;
import com.gensee.entity.VodObject;
import com.gensee.media.VODPlayer;
import com.gensee.player.Player;
import com.gensee.vod.VodSite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 直播与回放的聊天室页面，包含视频、PPT、聊天和讲义
 */
public class LiveChatRoomActivity extends BaseLiveActivity
        implements View.OnClickListener, VideoController.OnScaleChangeListener
        , VideoController.OnPPPTAndVideoListener, VideoController.OnShareListener, VideoController.OnLockChangeListener
        , VideoController.OnDownloadListener {

    /**
     * Created by loadVodObject; message 2 reuses it to fetch the VOD object again when a replay
     * restarts, and only builds a new one if it is still null.
     */
    private VodSite vodSite;
    /**
     * Created once in initVodPlayer and reused by replayVod; it stays null for live sessions, so
     * the seek paths check it first.
     */
    private VODPlayer vodPlayer;
    /**
     * Set only by joinLive; every VideoFragment and PptFragment gets both players, and one of the
     * two may be null.
     */
    private Player livePlayer;
    private VideoFragment videoFragment;
    private PptFragment pptFragment;
    private FrameLayout fullscreenSmallLayout; // 视频全屏后的小屏幕控件

    public View portraitSmallLayout; // 竖屏时的小窗口控件
    private FrameLayout portraitSmallFrame; // 竖屏时的小窗口控件,用于切换点击
    private ImageView closeVideoView; // 竖屏时关闭视频的图标

    public View bottomLayout; // 底部包含聊天、文档信息
    public View topLayout; // 顶部
    private VideoController videoController;
    public View chooseButton; // 回放中选择条目按钮
    private TextView chatTextView; // 聊天的TextView
    private TextView handoutsTextView; // 文档TextView
    public String nickName; // 用户的直播昵称
    public String icon; // 用户的头像
    private List<Fragment> fragments; // 包含Fragment的列表
    public View statusBar; // 顶部状态栏
    /**
     * Cleared when the user taps the close icon; only setFullscreenMode sets it back to true.
     */
    public boolean showCloseVideo = true; // 是否显示竖屏小窗口，默认显示

    private String vodId;
    private String channelNumber;
    private String talkRoomId;
    private LiveParametersV2.ParametersBean parameters;

    private String module;
    private String courseId;

    private String courseName;

    private LiveParametersV2 liveParameters;
    private String modelTitle;
    private String banxing;
    private boolean isBuy;
    private String commodityId;
    private boolean audition;

    private String videoCode; // 视频播放码
    private ViewPager viewPager;
    /**
     * Set from message 4886 or by either evaluation dialog button; when true, onBackPressed leaves
     * without showing the dialog.
     */
    private Boolean leaveConfirmed = false; // 是否确定离开（显示评价后）
    /**
     * Set by onVideoBegin and onPlayResume; while it is false, back leaves directly because
     * nothing has played yet.
     */
    private Boolean hasStartedPlay = false; // 直播或回放是否开始播放
    /**
     * Flipped by toggleVideoLayout and assigned by setLayoutMode; it records which fragment
     * arrangement is active.
     */
    private boolean isLargeVideo = true; // 是否是视频全屏，为false时，是PPT全屏
    private String title;
    /**
     * onInit stores milliseconds here, and message 1 then divides it by 1000 in place, so later
     * readers of this field see seconds.
     */
    private int totalDuration;
    /**
     * Stored in seconds; message 1 seeks to resumePosition * 1000. It is copied from lastPosition
     * by message 4882 and reset to 0 when a replay ends.
     */
    private int resumePosition; // 回放记录播放记忆的时间点
    /**
     * Updated by every onPosition; the heartbeat sends it divided by 1000 and onInit resets it
     * near the end.
     */
    private long playPosition = 0L; // 直播或回放时的播放时间，此变量与gensee中的onPosition() 中参数position
    private long distance; // 直播与本地时间的误差，后台返回的直播启动时间减去本地当前时去获取此差值
    /**
     * Used as the double-tap window for the portrait small window: a second tap within 1000 ms
     * swaps video and PPT.
     */
    private long lastBackClickTime = 0L; // 记录上次点击竖屏小窗口的时间
    /**
     * Set when a replay stops or its position reaches the end; message 17 then calls replayVod
     * instead of initVodPlayer, and message 1 clears it and pauses the fresh load.
     */
    private boolean needRestartReplay = false; // 回放结束之后是否需要重新开始回放
    private String liveStartTime; // 直播的开始时间
    // 点播数据
    private String unitId;
    /**
     * Filled from the server response, or reset to 0 on a server error; message 4882 copies it
     * into resumePosition.
     */
    private int lastPosition;
    /**
     * When non-empty, this Intent value overrides the courseware URL from liveParameters in the
     * handout page.
     */
    private String kejianUrl;
    /**
     * True from the start of a thumb drag until the next message 6; while it is true, message 3
     * drops progress updates so the bar does not jump under the finger.
     */
    private boolean seeking = false;
    /**
     * Cleared by pause, end of replay, live stop and the teacher stopping the stream; the status
     * task and the heartbeat do nothing while it is false.
     */
    private boolean isPublishing = true;  // 直播状态和心跳定时任务使用
    private boolean backBlocked = false; // 为true时屏蔽返回键

    private HomeSelectCourse.CourseListBean course;

    private boolean isLive = false; // 是否为直播，否则为回放
    private boolean isLivePreview = false; // 是否需要只预览
    private boolean isListen = false; // 是否通过视频播放码听课
    /**
     * checkLiveStart replaces this with a fresh instance once the live starts, stopping the
     * previous one first.
     */
    private LiveStatusChecker liveStatusChecker;
    private LiveHeartbeatChecker liveHeartbeatChecker;
    /**
     * Stays null when module is "25", so every use is null-checked.
     */
    private ChatRoomSession chatRoomSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhan_shi_chat_room);

        liveStatusChecker = new LiveStatusChecker(this); // 直播状态检测
        liveHeartbeatChecker = new LiveHeartbeatChecker(this); // 心跳信息处理

        // The views must exist before initLiveParameters sets the controller title and visibility,
        // and the Intent must be parsed before it because it reads those fields.
        initRoomViews();
        parseIntent(getIntent());
        initLiveParameters();//初始化播放参数
        if (!isListen) {
            // course is assigned inside initLiveParameters, so this call has to come after it;
            // play-code sessions skip this entry record.
            LiveEntryHelper.fetchEvaluationState(context, handler, "2", course.getId(), module, channelNumber);//记录进入直播
        }
    }

    /**
     * Finds the views and wires up the click listeners; the page listener keeps the tab colours in
     * step when the user swipes, since onClick only handles taps.
     */
    private void initRoomViews() {
        fullscreenSmallLayout = (FrameLayout) findViewById(R.id.fullscreen_small_fl);
        videoController = findViewById(R.id.video_controller);
        chatTextView = findViewById(R.id.chat_text);
        chatTextView.setOnClickListener(this);
        handoutsTextView = findViewById(R.id.handouts_text);
        handoutsTextView.setOnClickListener(this);
        portraitSmallLayout = findViewById(R.id.portrait_small_rl);
        portraitSmallFrame = findViewById(R.id.portrait_small_fl);
        portraitSmallFrame.setOnClickListener(this);
        closeVideoView = findViewById(R.id.close_video);
        closeVideoView.setOnClickListener(this);
        statusBar = findViewById(R.id.status_bar);
        bottomLayout = findViewById(R.id.bottom_layout);
        topLayout = findViewById(R.id.top_layout);
        chooseButton = findViewById(R.id.id_choose_btn);
        viewPager = findViewById(R.id.container_vp);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page 0 is always the chat page, so any other position highlights the handout
                // tab.
                updateTabHighlight(position == 0);
            }
        });
    }

    /**
     * 接收传递过来的参数
     *
     * @param intent intent数据
     */
    private void parseIntent(Intent intent) {
        // A missing extra leaves its field null or false; a null Intent leaves every field at its
        // default.
        if (null != intent) {
            channelNumber = intent.getStringExtra("channelnumber");
            module = intent.getStringExtra("module");
            isLivePreview = intent.getBooleanExtra("isLivePreview", false);
            courseId = intent.getStringExtra("courseId");
            courseName = intent.getStringExtra("courseName");
            liveParameters = (LiveParametersV2) intent.getSerializableExtra("liveParameters");
            modelTitle = intent.getStringExtra("modelTitle");
            banxing = intent.getStringExtra("banxing");
            commodityId = intent.getStringExtra("commodityId");
            isBuy = intent.getBooleanExtra("isBuy", false);
            audition = intent.getBooleanExtra("audition", false);
            isListen = intent.getBooleanExtra("islisten", false);
            videoCode = intent.getStringExtra("videocode");//视频播放码
            title = intent.getStringExtra("videoTitle");
            kejianUrl = intent.getStringExtra("kejianurl");
        }
    }

    /**
     * Resolves the course, starts preview polling, creates the chat session, then picks play-code
     * mode, live-parameter mode or an error toast; both play paths end in requestNickname, which
     * drives the rest of start-up.
     */
    private void initLiveParameters() {
        if (TextUtils.isEmpty(courseId)) { // 没有课程id，使用APP中的currentCourse
            course = App.getInstance().currentCourse;
        } else { // 课程ID不为空，创建新的课程对象
            course = new HomeSelectCourse.CourseListBean();
            course.setId(courseId);
            if (TextUtils.isEmpty(courseName)) {
                course.setTitle("");
            } else {
                course.setTitle(courseName);
            }
        }

        // Preview mode polls with liveStateTask, which asks for the preview state instead of the
        // live or replay state.
        if (isLivePreview) {
            liveStatusChecker = new LiveStatusChecker(this);
            liveStatusChecker.setCourse(course);
            liveStatusChecker.schedule(liveStateTask);
        }

        // Module "25" gets no ChatRoomSession.
        if (!"25".equals(module)) {
            chatRoomSession = new ChatRoomSession(this, module, course);
            chatRoomSession.setCourse(course);
        }

        // Play-code mode wins even when live parameters were passed; with neither, nothing plays
        // and only a toast is shown.
        if (liveParameters == null || isListen) {
            if (isListen) {
                videoController.setTitle(title);
                videoController.setParentLayout(topLayout);
                // isLive is still false in play-code mode, so the choose button is always visible
                // on this path.
                chooseButton.setVisibility(isLive ? View.GONE : View.VISIBLE);
                setFullScreen(true);
                GenseeConfig.isNeedChatMsg = true;
                requestNickname(); // 将请求直播生命周期的步骤放在requestNickname后执行
            } else {
                showToastById(R.string.unknown_error);
            }
        } else {
            // Any state other than the empty string, including null, marks a live session; this
            // decides the fragments, the join path and which numbers and tokens go into the
            // InitParam.
            isLive = !"".equals(liveParameters.getState());
            title = liveParameters.getTitle();
            // Falls back to the app's current course title when the parameters carry none.
            if (TextUtils.isEmpty(title)) title = App.getInstance().currentCourse.getTitle();
            talkRoomId = liveParameters.getTalkroomid();
            // A module from the Intent takes priority; the parameters' live type is used only when
            // the Intent gave none.
            if (TextUtils.isEmpty(module)) module = liveParameters.getLivetype();
            parameters = liveParameters.getParameters();

            videoController.setTitle(title);
            videoController.setVideoCover(liveParameters.getKejiancover());
            videoController.setParentLayout(topLayout);
            chooseButton.setVisibility(isLive ? View.GONE : View.VISIBLE);
            setFullScreen(true);
            GenseeConfig.isNeedChatMsg = true;
            requestNickname(); // 将请求直播生命周期的步骤放在requestNickname后执行
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The chat session is resumed only while content is publishing, which matches the pause
        // done in onPause.
        if (chatRoomSession != null && isPublishing) {
            chatRoomSession.resume();
        }

        // Re-enables checkers that onPause switched off.
        if (liveStatusChecker != null && !liveStatusChecker.isRunning()) {
            liveStatusChecker.setRunning(true);
        }

        if (liveHeartbeatChecker != null && !liveHeartbeatChecker.isRunning()) {
            liveHeartbeatChecker.setRunning(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops both checkers and removes every pending handler message and runnable, including
        // the countdown message 11 and the delayed selection reset, so none of them run after
        // destroy.
        if (liveStatusChecker != null) {
            liveStatusChecker.stop();
        }
        if (liveHeartbeatChecker != null) {
            liveHeartbeatChecker.stop();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPause() {
        // For a live session, nothing is paused while the chat page's input dialog is open: the
        // player calls, the checkers and the chat session are left as they are.
        if (isLive) {
            // 聊天弹窗弹起时不暂停检测和心跳
            if (fragments != null && fragments.size() > 0) {
                if (!((ChatRoomFragment) fragments.get(0)).inChatDialog) {
                    if (livePlayer != null) {
                        livePlayer.audioSet(true);
                        livePlayer.videoSet(true);
                    }
                    if (liveStatusChecker != null && liveStatusChecker.isRunning()) {
                        liveStatusChecker.setRunning(false);
                    }
                    if (liveHeartbeatChecker != null && liveHeartbeatChecker.isRunning()) {
                        liveHeartbeatChecker.setRunning(false);
                    }
                    if (chatRoomSession != null) {
                        chatRoomSession.pause();
                    }
                }
            }
            // Live sessions go through pauseLive instead of the plain super.onPause used for
            // replays.
            super.pauseLive(true); // 此句必须后执行
        } else {
            super.onPause();
        }
    }

    /**
     * 获取自定义昵称和头像信息
     */
    private void requestNickname() {
        // The response arrives in onJsonResponse with tag 4889, and a failure arrives in
        // sendErrorMessage with the same code; both lead to initFragments, so this request gates
        // all playback.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        requestApiCore(App.baseUrl + "/live/getnickname_v2",
                "【直播】聊天室_获取昵称和头像", params, 4889, false, false);
    }

    /**
     * 获取用户最后播放的位置
     */
    private void requestLastPlayPosition() {
        // Only replays call this; the success handler and the error handler both end by sending
        // 4882, so the VOD load starts in either case. The code parameter is added only when a
        // channel number exists.
        HashMap<String, String> params = new HashMap<>(6);
        params.put("uid", App.getAccount(context).getUid());
        params.put("type", module);
        params.put("courseid", courseId);
        if (!TextUtils.isEmpty(channelNumber)) {
            params.put("code", channelNumber);
        }
        HttpUtils.request(context, logTag,
                App.baseUrl + "/live/getlastplayposition",
                "【直播】获取用户观看最后的位置", params,
                s -> parseLastPlayPosition(s),
                e -> showNetworkError(e));
    }

    /**
     * 解析获取用户最后播放的回调结果
     *
     * @param json json字符串
     */
    private void parseLastPlayPosition(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            int errcode = obj.optInt("errcode");
            String errmsg = obj.optString("errmsg");
            // Reset first so that a non-zero errcode resumes from the start with an empty unit id.
            lastPosition = 0;
            unitId = "";
            if (errcode == 0) {
                lastPosition = obj.optInt("lastposition");
                unitId = obj.optString("unitid");
            } else {
                LogUtils.e(context.getClass().getSimpleName(), "-----getLastPlayPosition 错误信息：" + errmsg + "-------");
            }
            // Sent on success and on a server error alike; if the JSON cannot be parsed, the catch
            // block only shows a toast and 4882 is not sent.
            handler.sendEmptyMessage(4882);
        } catch (Exception e) {
            ToastUtils.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * 网络请求错误的回调
     *
     * @param error 错误信息
     */
    private void showNetworkError(VolleyError error) {
        ToastUtils.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
        // lastPosition keeps its earlier value, which is 0 on the first request, so message 4882
        // sets resumePosition to 0.
        handler.sendEmptyMessage(4882); // 回放从头开始
    }

    /**
     * 初始化VP的Fragment
     */
    private void initFragments() {
        // For live, the countdown or join path starts right away; for a replay, status polling and
        // heartbeats start and the last-position request leads on to the VOD load.
        if (isLive) {
            // liveParameters is non-null here, because isLive only becomes true in the branch of
            // initLiveParameters that reads it.
            liveStartTime = liveParameters.getLiveStartTime();
            checkLiveStart();
        } else {
            // 启动直播状态检测和播放心跳
            liveStatusChecker.setCourse(course);
            liveStatusChecker.schedule(liveStatusTask);

            liveHeartbeatChecker.setRunning(true);
            liveHeartbeatChecker.setCourse(course);
            liveHeartbeatChecker.schedule(heartbeatTask);

            requestLastPlayPosition();
        }

        // The chat fragment is always page 0; the casts of fragments.get(0) to ChatRoomFragment in
        // onPause, onChat and the seek code rely on this order.
        fragments = new ArrayList<>();
        ChatRoomFragment chatRoomFragment = new ChatRoomFragment();
        Bundle args = new Bundle();
        // For live this is the value checkLiveStart has just computed; for a replay it is still 0.
        args.putLong("distance", distance);
        args.putBoolean("isLive", isLive);
        args.putBoolean("isLivePreview", isLivePreview);
        if (parameters != null) {
            args.putLong("gensee_uid", parameters.getUid()); // 用户唯一标识
        }
        args.putString("icon", icon); // 用户头像
        args.putString("liveNickName", nickName); // 直播昵称
        args.putString("title", title); // 封面标题
        args.putString("channelnumber", channelNumber); // 直播的视频
        if (liveParameters != null) {
            args.putString("livesource", liveParameters.getLivesource());
            args.putString("roomid", liveParameters.getTalkroomid());
            args.putString("begintime", liveParameters.getLiveStartTime());
            args.putString("endtime", liveParameters.getLiveEndTime());
        }
        args.putBoolean("isBuy", isBuy);
        args.putString("commodityId", commodityId);
        args.putString("courseId", courseId);
        args.putString("banxing", banxing);
        args.putBoolean("audition", audition);
        chatRoomFragment.setArguments(args);
        fragments.add(chatRoomFragment);

        // A live session has a single page, so the handout tab at index 1 exists only for replays.
        if (!isLive) { // 回放时才加入讲义信息Fragment
            HandoutFragment handoutFragment = new HandoutFragment();
            Bundle data = new Bundle();
            data.putString("kpid", channelNumber);
            data.putString("title", title);
            if (liveParameters != null) {
                data.putString("kejianurl", liveParameters.getKejian());
            }
            // The Intent's courseware URL overwrites the one taken from liveParameters.
            if (!TextUtils.isEmpty(kejianUrl)) {
                data.putString("kejianurl", kejianUrl);
            }

            data.putInt("tag", 10);
            handoutFragment.setArguments(data);
            fragments.add(handoutFragment);
        }

        // The list must be filled before the adapter is set, because getItem reads it directly.
        ChatPagerAdapter pagerAdapter = new ChatPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * 加载点播相关的对象
     */
    private void loadVodObject() {
        // The result comes back in onVodObject, which posts message 17 to start playback.
        vodSite = new VodSite(this);
        vodSite.setVodListener(this);
        if (isListen) {
            // Play-code mode builds its parameters from the play code; otherwise the server
            // parameters are used.
            vodSite.getVodObject(buildLiveIdInitParam());
        } else {
            vodSite.getVodObject(buildLiveInitParam());
        }
    }

    /**
     * 初始化直播参数，然后加入视频直播播放
     */
    private void joinLive() {
        // Skips joining when the activity is already finishing, for example when message 11 fires
        // late.
        if (isFinishing()) return;
        setFullScreen(true);

        livePlayer = new Player();
        // resetFragments runs after new Player() so that fragments created now receive the live
        // player.
        resetFragments();
        if (isListen) {
            // Join results arrive through onJoin, onErr, onLeave and the other player callbacks in
            // this class.
            livePlayer.join(context, buildLiveIdInitParam(), this);
        } else {
            livePlayer.join(context, buildLiveInitParam(), this);
        }
        videoController.setPlayer(livePlayer);
        videoController.setOnScaleChangeListener(this);
        videoController.setOnPPPTandVideoListener(this);
        // Sharing is offered only outside play-code mode.
        if (!isListen) {
            videoController.setShareListener(this);
        }
    }

    /**
     * 初始化直播所需的参数
     *
     * @return InitParam 直播的相关参数对象
     */
    private InitParam buildLiveInitParam() {
        // Returns null when the server parameters are missing; downloadVideo checks for this,
        // while the join and VOD calls receive the null as it is.
        if (null == parameters) {
            LogUtils.e(logTag, "\n ------直播参数为空，请检查传入liveParametersV2的parameters（liveParam is null）---\n");
            return null;
        }
        InitParam param = new InitParam();
        param.setDomain(parameters.getDomain());
        // Live uses the number and the client token, while a replay uses the replay number and the
        // student token, so one builder serves both.
        param.setNumber(isLive ? parameters.getNumber() : parameters.getReplaynumber());
        param.setNickName(nickName);
        param.setJoinPwd(isLive ? parameters.getStudentClientToken() : parameters.getStudentToken());
        String serviceType = parameters.getServiceType();
        // Only "webcast" maps to WEBCAST; every other value goes to TRAINING. A null serviceType
        // throws, since a String switch on null does.
        switch (serviceType) {
            case "webcast":
                param.setServiceType(ServiceType.WEBCAST);
                break;
            default:
                param.setServiceType(ServiceType.TRAINING);
                break;
        }
        param.setUserId(parameters.getUid());
        return param;
    }

    /**
     * 使用视频播放码初始化所需的参数
     *
     * @return InitParam 直播的相关参数对象
     */
    private InitParam buildLiveIdInitParam() {
        // Identifies the session by the play code instead of a number and token, with a fixed
        // domain, no user id and always the TRAINING type.
        InitParam param = new InitParam();
        param.setDomain("live.example");
        param.setLiveId(videoCode);
        param.setNickName(nickName);
        param.setServiceType(ServiceType.TRAINING);
        return param;
    }

    /**
     * 判断直播开始时差的校验方法
     */
    private void checkLiveStart() {
        // distance is the milliseconds from now until the scheduled start. For example, a start
        // five minutes away gives 300000 and shows the countdown, while a start already passed
        // gives 1000 or less and joins.
        distance = DateUtils.timeDifference(DateUtils.currentTime(), liveStartTime);
        // Above one second, message 11 calls this method again every second, recomputing distance
        // from the clock until the gap closes.
        if (distance > 1000L) {
            hideLoadingView();
            showLiveCountdown(); // 显示直播开始倒计时
        } else {
            videoController.setLiving(true); // 告知控制栏直播已开始
            joinLive(); // 进入直播状态
            // Stops the earlier checker, such as the preview one, before starting a fresh one with
            // liveStatusTask, so only one of them polls.
            if (null != liveStatusChecker) {
                liveStatusChecker.stop();
            }
            liveStatusChecker = new LiveStatusChecker(this);
            liveStatusChecker.setCourse(course);
            liveStatusChecker.schedule(liveStatusTask);
        }
    }

    /**
     * 显示直播的启动的倒计时
     */
    private void showLiveCountdown() {
        if (portraitSmallLayout.getVisibility() == View.VISIBLE) {
            portraitSmallLayout.setVisibility(View.GONE);
        }
        // distance为距直播开始的时差（毫秒）
        String afterTime = DateUtils.formatDuration(distance / 1000L);
        videoController.setLive(afterTime);
        handler.sendEmptyMessageDelayed(11, 1000L);
    }

    @Override
    public void checkPermissions() {
        // Only styles the status bar; no permission is requested here.
        PermissionUtils.setStatusBarDarkTheme(this, false);
        PermissionUtils.setTranslucentStatus(this);
    }

    @Override
    public VODPlayer getVodPlayer() {
        // These accessors let the base activity and the fragments reach the players and checkers;
        // each may return null before its own start-up step has run.
        return vodPlayer;
    }

    @Override
    public Player getLivePlayer() {
        return livePlayer;
    }

    @Override
    public VideoController getVideoController() {
        return videoController;
    }

    @Override
    public LiveStatusChecker getLiveStatusChecker() {
        return liveStatusChecker;
    }

    @Override
    public LiveHeartbeatChecker getHeartbeatChecker() {
        return liveHeartbeatChecker;
    }

    @Override
    public ChatRoomSession getChatRoomSession() {
        return chatRoomSession;
    }

    @Override
    public void onClick(View view) {
        // A tap sets both the page and the tab colours at once; the page listener recolours the
        // tabs again when the page changes.
        int id = view.getId();
        if (id == R.id.chat_text) { // 聊天
            viewPager.setCurrentItem(0);
            updateTabHighlight(true);
        } else if (id == R.id.handouts_text) { // 文档
            viewPager.setCurrentItem(1);
            updateTabHighlight(false);
        } else if (id == R.id.portrait_small_fl) {
            toggleVideoLayout();
        } else if (id == R.id.close_video) {
            // Once the window is closed, showCloseVideo stays false until setFullscreenMode sets
            // it back.
            showCloseVideo = false;
            portraitSmallLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 双击竖屏小窗口时，切换视频和PPT的位置
     */
    private void toggleVideoLayout() {
        // The first tap only records the time, and a second tap within 1000 ms swaps. Taps at t
        // and t+600 swap; taps at t and t+1500 just restart the window.
        if ((System.currentTimeMillis() - lastBackClickTime) > 1000L) {
            lastBackClickTime = System.currentTimeMillis();
        } else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Every swap builds fresh fragments with the current players and replaces whatever the
            // containers held.
            videoFragment = new VideoFragment(vodPlayer, livePlayer);
            pptFragment = new PptFragment(vodPlayer, livePlayer);
            // With isLargeVideo true, the video goes to the large container and the PPT to the
            // small window, and the flag flips to false; the other branch reverses this and shows
            // the close icon.
            if (isLargeVideo) {
                transaction.replace(R.id.large_fl, videoFragment);
                transaction.replace(R.id.portrait_small_fl, pptFragment);
                portraitSmallLayout.setVisibility(View.VISIBLE);
                closeVideoView.setVisibility(View.GONE);
                videoController.setPptLarge(false);
                isLargeVideo = false;
            } else {
                transaction.replace(R.id.large_fl, pptFragment);
                transaction.replace(R.id.portrait_small_fl, videoFragment);
                closeVideoView.setVisibility(View.VISIBLE);
                videoController.setPptLarge(true);
                isLargeVideo = true;
            }
            transaction.commit();
        }
    }

    /**
     * 更新聊天、文档按钮的颜色变化
     *
     * @param matchChat 是否选中聊天
     */
    private void updateTabHighlight(boolean matchChat) {
        // Exactly one of the two tabs gets the theme colour, and the other is greyed out.
        chatTextView.setTextColor(ContextCompat.getColor(this,
                matchChat ? R.color.theme_bar_title : R.color.gb3b3b3));
        handoutsTextView.setTextColor(ContextCompat.getColor(this,
                !matchChat ? R.color.theme_bar_title : R.color.gb3b3b3));
    }

    @Override
    protected void handleOtherMessage(Message msg) {
        // Player callbacks and timer tasks post these what codes so that the UI changes run on the
        // handler's looper; any unknown code goes to the base class.
        switch (msg.what) {
            case 20: // 播放器错误
                hideLoadingView();
                // The code is shown only while not publishing; msg.obj must be the Integer posted
                // by onError.
                if (!isPublishing) {
                    String errorCode = "" + ((Integer) msg.obj).intValue() + "";
                    videoController.showTip(errorCode, 0L);
                }
                break;

            case 2748: // 发送播放心跳
                // The heartbeat is skipped without a channel or module, before the first position
                // callback, and while paused or stopped.
                if (TextUtils.isEmpty(channelNumber) || TextUtils.isEmpty(module) || playPosition < 1L || !isPublishing) {
                    return;
                }
                // Marks the result as OK for the calling activity each time a heartbeat goes out.
                setResult(RESULT_OK);
                try {
                    // The position is sent in whole seconds: a playPosition of 125400 ms becomes
                    // "125". Any exception from this call is only printed, so the handler keeps
                    // running.
                    liveHeartbeatChecker.sendHeartbeat(channelNumber, String.valueOf(playPosition / 1000L), module,
                            liveParameters.getLivetype(), title, course.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 4882: // 获取点播的最后位置
                // Runs after the last-position request, whether it succeeded or not, and then
                // starts the VOD load.
                resumePosition = lastPosition;
                loadVodObject();
                break;

            case 4886:
                // msg.obj must be a Boolean; when it is true, back leaves without the evaluation
                // dialog.
                leaveConfirmed = (Boolean) msg.obj;
                break;

            case 1: // 获取到了数据，设置进度条的最大值
                videoController.seekBar.setMax(totalDuration);
                videoController.duration = totalDuration;
                // The seek bar maximum and the controller duration stay in milliseconds, while
                // totalDuration becomes seconds for the label and the resume check: 3600000 ms
                // becomes 3600.
                totalDuration /= 1000;
                videoController.durationText.setText(videoController.formatTime(totalDuration)); // 显示总时间
                if (vodPlayer != null && resumePosition != 0) {
                    // A resume point within 10 s of the end just shows the tip and no seek
                    // happens; for example, 3595 out of 3600 shows the tip, while 1200 seeks to
                    // 1200000 ms and refreshes the chat list.
                    if ((resumePosition + 10) >= totalDuration) {
                        videoController.showTip("上次已观看结束，正在重新播放", 1L);
                    } else {
                        vodPlayer.seekTo(resumePosition * 1000);
                        ((ChatRoomFragment) fragments.get(0)).refreshAdapter();
                    }
                }
                videoController.playButton.setImageResource(R.drawable.exo_icon_pause);
                // When the replay is being restarted after reaching the end, the fresh load is
                // paused at once and isPublishing is cleared, so the tasks stop until the user
                // resumes.
                if (needRestartReplay) { // 播放完成后再次点播
                    needRestartReplay = false;
                    videoController.pause();
                    isPublishing = false;
                }
                break;

            // Posted by onPlayStop. It clears the tips, resets the selection after 3 s and fetches
            // the VOD object again with needRestartReplay set, so message 17 then calls replayVod.
            case 2: // 回放结束后重新点播
                showToast("回放已播放完成");
                videoController.tipText.setText("");
                videoController.subTipText.setText("");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoController.currentSelection = "0";
                        videoController.selectionView.setSelection("0");
                    }
                }, 3000L);
                resumePosition = 0;
                needRestartReplay = true;
                // Reuses the existing VodSite when there is one, instead of creating a new one.
                if (vodSite != null) {
                    if (isListen) {
                        vodSite.getVodObject(buildLiveIdInitParam());
                    } else {
                        vodSite.getVodObject(buildLiveInitParam());
                    }
                } else {
                    loadVodObject();
                }
                isPublishing = false;
                break;

            case 3: // 播放进度
                videoController.setVideoCoverVisibility(View.GONE);
                // Reaching the end marks the replay for a restart on the next VOD object.
                if (playPosition >= totalDuration) {
                    needRestartReplay = true;
                }
                // While the thumb is being dragged, progress updates are dropped and case 6 is not
                // reached.
                if (seeking) {
                    return;
                }
                // 继续更新进度
            case 6: // 拖动进度
                // Reached from onSeek and, by fall-through, from onPosition when not seeking;
                // either way the seeking state ends here.
                seeking = false;
                // 设置当前播放的时间点
                int position = (Integer) msg.obj;
                // msg.obj is in milliseconds, and the label shows seconds: 65000 becomes
                // formatTime(65).
                videoController.seekBar.setProgress(position);
                videoController.position = position;
                videoController.positionText.setText(videoController.formatTime(position / 1000));
                break;

            // Audio level messages are accepted and ignored.
            case 7: // 音量
                break;

            case 9: // 回放暂停
                isPublishing = false;
                // playState 1 means paused; onFullscreenButtonClick reads this to decide whether
                // to resume.
                videoController.playState = 1;
                videoController.playButton.setImageResource(R.drawable.exo_icon_play);
                break;
            case 10: // 回放继续
                isPublishing = true;
                videoController.setVideoCoverVisibility(View.GONE);
                // playState 0 means playing, so the next button tap pauses.
                videoController.playState = 0;
                videoController.playButton.setImageResource(R.drawable.exo_icon_pause);
                break;
            case 11: // 直播倒计时
                checkLiveStart();
                break;
            case 12: // 提示信息
                hideLoadingView();
                showToast((String) msg.obj);
                break;
            // 在观看本视频过程中被迫离开时弹出确认框，之后finish
            case 13:
                // Any button on this dialog finishes the activity.
                showErrorDialogWithListener((String) msg.obj, (which, view) -> exitOnDialogCancel(which, view));
                break;
            case 14: // 直播停止
                // Posted for onErr codes 6 and 11, and for onLeave reason 4 during a live or
                // preview session; it stops both checkers and the controller's live state.
                if (liveStatusChecker != null) {
                    liveStatusChecker.stop();
                }
                if (liveHeartbeatChecker != null) {
                    liveHeartbeatChecker.stop();
                }
                hideLoadingView();
                isPublishing = false;
                videoController.stopLive();
                break;
            case 15: // 老师停止推流
                // Posted by onPublish(false); the tip stays until the stream resumes.
                isPublishing = false;
                videoController.showTip("老师暂时离开，请稍候重试~", 0L);
                break;
            case 16:
                hideLoadingView();
                videoController.showTip((String) msg.obj, 0L);
                break;
            case 17: // 获取到点播对象后开始播放
                // For a restart, the existing player replays and the details are not fetched
                // again.
                if (needRestartReplay) {
                    replayVod();
                    return;
                }
                // The first load creates the player and then asks for details; onVodDetail stores
                // the storage value used for downloads.
                initVodPlayer();
                vodSite.getVodDetail(vodId);
                break;
            default:
                super.handleOtherMessage(msg);
                break;
        }
    }

    /**
     * Ignores which button was pressed and finishes.
     */
    private void exitOnDialogCancel(int which, View v) {
        finish();
    }

    // 当前课程的直播状态
    private TimerTask liveStatusTask = new TimerTask() {
        @Override
        public void run() {
            // Skips the poll without a channel or module and while not publishing, so a paused
            // replay stops reporting.
            if (TextUtils.isEmpty(channelNumber) || TextUtils.isEmpty(module) || !isPublishing) {
                return;
            }
            if (isLive) { // 直播状态下
                liveStatusChecker.requestLiveState(channelNumber, module);
            } else {
                liveStatusChecker.requestReplayState(channelNumber, module);
            }
        }
    };

    // 预览时的直播状态
    private TimerTask liveStateTask = new TimerTask() {
        @Override
        public void run() {
            // Preview polling uses the same guard but always asks for the preview state.
            if (TextUtils.isEmpty(channelNumber) || TextUtils.isEmpty(module) || !isPublishing) {
                return;
            }
            liveStatusChecker.requestPreviewState(channelNumber, module);
        }

    };

    // 定时发送心跳包
    private TimerTask heartbeatTask = new TimerTask() {
        @Override
        public void run() {
            // Only posts 2748; the heartbeat guard and the send happen in handleOtherMessage.
            handler.obtainMessage(2748).sendToTarget();
        }
    };

    @Override
    protected void onJsonResponse(JSONObject o, int tag) {
        switch (tag) {
            case 4889:
                nickName = o.optString("nickName");
                icon = o.optString("icon");
                // An empty nickname opens a dialog; editing returns through onActivityResult with
                // code 1792, and skipping continues right away, and both paths end in
                // loadNicknameAndPlay.
                if (TextUtils.isEmpty(nickName)) { // 没有昵称时提示设置
                    showTwoButtonDialog("", "请先设置您的昵称~",
                            "", (which, view) -> onEditNickname(which, view),
                            "", (which, view) -> onSkipNickname(which, view));
                } else {
                    initFragments();
                }
                break;
            default:
                super.onJsonResponse(o, tag);
        }
    }

    private void onSkipNickname(int which, View v) {
        // Continues start-up with the account nickname or its fallback.
        loadNicknameAndPlay();
    }

    private void onEditNickname(int which, View v) {
        // onActivityResult does not check the result code, so start-up continues even if the user
        // backs out of the edit screen.
        startActivityForResult(new Intent(context, ModifyNicknameActivity.class).putExtra("title", ""), 1792);
    }

    private void loadNicknameAndPlay() {
        // Reads the account nickname again so a name saved by the edit screen is used.
        nickName = App.getAccount(context).getNickname();
        if (TextUtils.isEmpty(nickName)) {
            // a play code (listen mode) brings no live parameters: the account's uid stands in
            nickName = parameters != null ? "" + parameters.getUid() : App.getAccount(context).getUid();
        }
        // Start-up continues with whatever name was found, so playback never waits for a nickname.
        initFragments();
    }

    @Override
    protected void sendErrorMessage(int what, int arg1, String info) {
        switch (what) {
            case 4889:
                // A failed nickname request still continues start-up with the account nickname.
                loadNicknameAndPlay();
                break;
            default:
                super.sendErrorMessage(what, arg1, info);
        }
    }

    @Override
    public void onVodErr(int id) {
        // Shows the error state first; the toast appears only when the code maps to a message that
        // is not empty.
        videoController.showPlayError();
        String errorMeassage = getErrorMessage(id);
        LogUtils.e(logTag, errorMeassage);
        if (!"".equals(errorMeassage)) {
            showToast(errorMeassage); // 为空时不用显示异常提示
        }
    }

    private void showToast(String tip) {
        if (!TextUtils.isEmpty(tip)) {
            ToastUtils.makeText(context, tip, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 解析错误码
     *
     * @param error 异常代码
     */
    private String getErrorMessage(int error) {
        // Maps VOD error codes to user text; -104 uses the network_error resource, and -107 also
        // hides the loading view as a side effect. Unlisted codes keep the initial value.
        String message = "";
        switch (error) {
            case -100:
                message = "";
                break;
            case -101:
                message = "";
                break;
            case -103:
                message = "";
                break;
            case -107:
                hideLoadingView();
                LogUtils.e(logTag, "");
                message = "";
                break;
            case -106:
                message = "";
                break;
            case -105:
                message = "";
                break;
            case -104:
                message = getString(R.string.network_error);
                break;
            case 19:
            case 15:
            case 18:
            case 17:
            case 16:
            case 14:
                message = "";
                break;
        }
        return message;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the nickname edit request is handled here.
        if (1792 == requestCode) {
            loadNicknameAndPlay();
        }
    }

    @Override
    public void onVodObject(String id) { //更新vodId
        vodId = id;
        if (TextUtils.isEmpty(vodId)) {
            // An empty id falls back to the id from the parameters: sdkid for live, replaysdkid
            // for a replay.
            vodId = isLive ? parameters.getSdkid() : parameters.getReplaysdkid();
        }
        // Message 17 decides between a fresh player and a replay of the existing one.
        handler.obtainMessage(17).sendToTarget();
    }

    /**
     * 初始化点播，并设置播放器
     */
    private void initVodPlayer() {
        if (isFinishing()) return;
        // The player is created once and then reused on later loads.
        if (vodPlayer == null) {
            vodPlayer = new VODPlayer();
        }
        // Runs after the player exists so that fragments created now receive it.
        resetFragments();
        vodPlayer.play(vodId, this, "", false);
        videoController.setPlayer(vodPlayer);
        videoController.setOnScaleChangeListener(this);
        videoController.setOnPPPTandVideoListener(this);
        // Download and share listeners are attached only outside play-code mode.
        if (!isListen) {
            videoController.setDownloadListener(this);
            videoController.setShareListener(this);
        }
        videoController.setOnLockChangeListener(this);
        videoController.setVodId(vodId);

        // Replaces the controller's play button and seek bar listeners with this activity's
        // versions.
        bindPlayerListeners();
    }

    /**
     * 对播放器的监听行为进行绑定
     */
    private void bindPlayerListeners() {
        // 按钮事件监听
        videoController.playButton.setOnClickListener(view -> onFullscreenButtonClick(view));
        // 播放进度变化监听
        videoController.seekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    /**
     * 播放/暂停按钮的点击监听
     *
     * @param v view
     */
    private void onFullscreenButtonClick(View v) {
        // playState 0 pauses and 1 resumes; any other value does nothing. The icon changes later,
        // when messages 9 and 10 arrive.
        if (videoController.playState == 0) {
            videoController.pause();
        } else if (videoController.playState == 1) {
            videoController.resume();
        }
    }

    /**
     * 对播放时间，就是进度条的监听
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Blocks message 3 from moving the bar until a seek result arrives.
            seeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The progress is in milliseconds because the bar maximum is the duration in
            // milliseconds; onSeek then posts message 6, which clears seeking. Without a VOD
            // player, seeking stays true.
            if (vodPlayer != null) {
                vodPlayer.seekTo(seekBar.getProgress());
                ((ChatRoomFragment) fragments.get(0)).refreshAdapter();
            }
        }
    };

    /**
     * 调用vodPlayer play（）函数播放视频
     */
    private void replayVod() {
        // Plays the same vodId again on the existing player.
        vodPlayer.play(vodId, this, "", false);
    }

    /**
     * 重设Fragment布局
     */
    private void resetFragments() {
        // The small window is set up first, then the large one; each helper adds its fragment only
        // on the first call and just shows it afterwards.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        attachSmallFragment(transaction);
        attachLargeFragment(transaction);
        transaction.commit();
    }

    /**
     * 设置竖屏小窗口的布局
     *
     * @param transaction 事务
     */
    private void attachSmallFragment(FragmentTransaction transaction) {
        // The first call puts the video fragment in the portrait small window and makes that
        // window visible; later calls keep the existing fragment with the players it was created
        // with.
        if (videoFragment == null) {
            if (portraitSmallLayout.getVisibility() != View.VISIBLE) {
                portraitSmallLayout.setVisibility(View.VISIBLE);
            }

            videoFragment = new VideoFragment(vodPlayer, livePlayer);
            transaction.add(R.id.portrait_small_fl, videoFragment);
        } else {
            transaction.show(videoFragment);
        }
    }

    /**
     * 设置大窗口的布局
     *
     * @param transaction 事务
     */
    private void attachLargeFragment(FragmentTransaction transaction) {
        // The first call puts the PPT fragment in the large container; later calls only show it
        // again.
        if (pptFragment == null) {
            pptFragment = new PptFragment(vodPlayer, livePlayer);
            transaction.add(R.id.large_fl, pptFragment);
        } else {
            transaction.show(pptFragment);
        }
    }

    @Override
    public void onJoin(int errCode) {
        String info;
        // The default label sits in the middle of the switch but still only applies to codes that
        // are not listed.
        switch (errCode) {
            case 6:
                info = "";
                break;
            default:
                info = "" + errCode;
                break;
            case 12:
                info = "";
                break;
            case 16:
                info = "";
                break;
            case 17:
                info = "";
                break;
            case 10:
                info = "";
                break;
            case 9:
                info = "";
                break;
            case 7:
                info = "";
                break;
            case 8:
                info = "";
                break;
            case 11:
                // Code 11 also posts message 16, so the controller shows a lasting tip.
                info = "";
                //直播还未开始
                handler.obtainMessage(16, "直播还未开始").sendToTarget();
                break;
        }

        // Codes 6 and 11 are only logged; every other result is shown as a toast through message
        // 12.
        if (errCode != 6 && errCode != 11) {
            handler.obtainMessage(12, info).sendToTarget();
        } else {
            LogUtils.info(logTag, info);
        }

    }

    @Override
    public void onErr(int errCode) {
        String info;
        switch (errCode) {
            case -100:
            case -1:
            case 3:
            case 4:
            case 5:
            case -107:
            case -106:
            case -103:
                // These codes are shown as their bare number.
                info = "" + errCode;
                break;
            case 0:
                info = "直播间不存在";
                break;
            case -101:
                info = "";
                break;
            case 8:
                info = "直播间不可用";
                break;
            case 13:
                info = "直播还未开始";
                // Code 13 shows a lasting tip through message 16 and also a toast below.
                handler.obtainMessage(16, "直播还未开始").sendToTarget();
                break;
            case 7:
                info = "";
                break;
            case -104:
                info = getString(R.string.network_error);
                break;
            case -109:
                info = getString(R.string.network_error);
                break;
            case -108:
                info = "第三方认证（用户权限校验） 失败";
                break;
            case 6:
            case 11:
                info = "";
                // 直播结束
                handler.obtainMessage(14).sendToTarget();
                break;
            default:
                info = "" + errCode;
                break;
        }

        if (errCode != 6 && errCode != 11) {
            handler.obtainMessage(12, info).sendToTarget();
        }
    }

    @Override
    public void onLeave(int reason) {
        // info stays null for unlisted reasons, and then nothing is posted.
        String info = null;
        switch (reason) {
            case 1:
                info = "";
                break;

            case 2:
                info = "";
                break;

            case 3:
                info = "";
                break;

            case 5:
                info = "";
                break;
            case 14:
                info = "";
                break;
            case 4:
                info = "";
                // Reason 4 stops a live or preview session through message 14, in addition to the
                // dialog.
                if (isLive || isLivePreview)
                    handler.obtainMessage(14).sendToTarget();
                break;
        }
        // A leave whose text equals the other-terminal login message posts no dialog.
        if (TextUtils.equals("您的账号在其他终端登录", info)) {
            return;
        }
        // Every listed reason posts message 13, whose dialog finishes the activity.
        if (null != info)
            handler.obtainMessage(13, info).sendToTarget();
    }

    @Override
    public void onVideoBegin() {
        hideLoadingView();
        // The first video frame marks the session as playing, so back will now offer the
        // evaluation dialog.
        isPublishing = true;
        hasStartedPlay = true;
    }

    @Override
    public void onPublish(boolean publish) {
        // Feeds the isPublishing flag used by the status task and the heartbeat; false also shows
        // the teacher-away tip.
        isPublishing = publish;
        if (!publish) {
            handler.obtainMessage(15).sendToTarget();
        }
    }

    @Override
    public void onReconnecting() {
        showToast("正在连接……");
    }

    @Override
    public void onIdcList(List<PingEntity> pingEntities) {
        // Hands the server list to the controller for its network choice.
        videoController.setNetworkList(pingEntities);
    }

    @Override
    public void onVodDetail(VodObject obj) {
        if (obj != null) {
            // Kept for downloadVideo; a null object leaves the previous value.
            storage = obj.getStorage();
        }
    }

    @Override
    public void onInit(int t, boolean isFull, int duration, List<DocInfo> docInfos) {
        // A saved position within 1 s of the end is reset to 0: with a duration of 600000, a
        // position of 599500 is reset.
        if (playPosition >= duration - 1000) {
            playPosition = 0L;
        }
        this.totalDuration = duration;
        // Message 1 sets up the seek bar and applies the resume point.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onPlayStop() {
        handler.obtainMessage(2, 0).sendToTarget();
    }

    @Override
    public void onPlayPause() {
        handler.obtainMessage(9, 0).sendToTarget();
    }

    @Override
    public void onPlayResume() {
        handler.obtainMessage(10, 0).sendToTarget();
        hasStartedPlay = true;
    }

    @Override
    public void onPosition(int position) {
        // Stored before posting so the heartbeat always reads the newest position.
        this.playPosition = position;
        handler.obtainMessage(3, position).sendToTarget();
    }

    @Override
    public void onSeek(int position) {
        handler.obtainMessage(6, position).sendToTarget();
    }

    @Override
    public void onAudioLevel(int level) {
        handler.obtainMessage(7, level).sendToTarget();
    }

    @Override
    public void onVideoEnd() {

    }

    @Override
    public void onVideoStart() {
        // The loading view is hidden as soon as the video starts.
        hideLoadingView();
    }

    @Override
    public void onDoubleTeacherStatusChange(int i) {

    }

    /**
     * Incoming chat goes to the ChatRoomFragment that initFragments puts at index 0.
     */
    @Override
    public void onChat(List<ChatMsg> chatMsgs) {
        ((ChatRoomFragment) fragments.get(0)).addMessages(chatMsgs);
    }

    @Override
    public void onError(int i) {
        // msg.obj carries the code as an Integer, which case 20 unboxes.
        handler.obtainMessage(20, i).sendToTarget();
    }

    @Override
    public void onBackPressed() {
        if (backBlocked) {
            return;
        }
        // The first back press leaves fullscreen; the next one applies the leave rules.
        if (videoController != null && videoController.isFullscreen()) {
            videoController.setFullscreen(false);
        } else if (leaveConfirmed || (!hasStartedPlay) || isListen) { // 确认或课程未播放时直接离开
            // Leaves directly once the user has confirmed, when nothing has played yet, or in
            // play-code mode.
            App.finishActivitiesOf(getClass());
            super.onBackPressed();
        } else {
            // Both dialog buttons set leaveConfirmed and call this method again, which then takes
            // the leaving branch.
            showEvaluateDialog();
        }
    }

    /**
     * 切换全屏与竖屏时的布局
     *
     * @param fullscreen 是否为全屏
     * @param largeVideo 大窗口布局标识
     */
    @Override
    public void setLayoutMode(boolean fullscreen, boolean largeVideo) {
        // Always builds new fragments with the current players and replaces the containers; the
        // unused small container gets a blank Fragment, which clears what it held.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment nullFragment = new Fragment();
        videoFragment = new VideoFragment(vodPlayer, livePlayer);
        pptFragment = new PptFragment(vodPlayer, livePlayer);
        isLargeVideo = largeVideo;
        // Fullscreen hides the bottom tabs and the status bar and shows the fullscreen small
        // window; portrait does the reverse.
        if (fullscreen) {
            transaction.replace(R.id.portrait_small_fl, nullFragment);
            if (largeVideo) {
                transaction.replace(R.id.large_fl, pptFragment);
                transaction.replace(R.id.fullscreen_small_fl, videoFragment);
            } else {
                transaction.replace(R.id.large_fl, videoFragment);
                transaction.replace(R.id.fullscreen_small_fl, pptFragment);
            }
            fullscreenSmallLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            statusBar.setVisibility(View.GONE);
        } else {
            transaction.replace(R.id.fullscreen_small_fl, nullFragment);
            // With largeVideo true, the PPT takes the large container and the video the small one,
            // in both orientations.
            if (largeVideo) {
                transaction.replace(R.id.large_fl, pptFragment);
                transaction.replace(R.id.portrait_small_fl, videoFragment);
                closeVideoView.setVisibility(View.VISIBLE);
            } else {
                transaction.replace(R.id.large_fl, videoFragment);
                transaction.replace(R.id.portrait_small_fl, pptFragment);
                portraitSmallLayout.setVisibility(View.VISIBLE);
                closeVideoView.setVisibility(View.GONE);
            }
            fullscreenSmallLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            statusBar.setVisibility(View.VISIBLE);
        }
        transaction.commit();

    }

    /**
     * 在fragment已经加载完成后，动态刷新视频和PPT的布局
     */
    @Override
    public void setFullscreenMode(boolean fullscreen, boolean largeVideo) {
        // Called after the fragments are loaded; any exception from the transaction is only
        // printed.
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            videoFragment = new VideoFragment(vodPlayer, livePlayer);
            pptFragment = new PptFragment(vodPlayer, livePlayer);
            // Fullscreen with largeVideo puts the video in the fullscreen small window; otherwise
            // the video goes to the portrait small window and the close icon comes back.
            if (fullscreen) {
                if (largeVideo) {
                    transaction.replace(R.id.large_fl, pptFragment);
                    transaction.replace(R.id.portrait_small_fl, new Fragment());
                    transaction.replace(R.id.fullscreen_small_fl, videoFragment);
                    fullscreenSmallLayout.setVisibility(View.VISIBLE);
                } else {
                    transaction.replace(R.id.large_fl, pptFragment);
                    transaction.replace(R.id.portrait_small_fl, videoFragment);
                    transaction.replace(R.id.fullscreen_small_fl, new Fragment());
                    // Shows the close icon again, undoing an earlier tap on it.
                    showCloseVideo = true;
                    closeVideoView.setVisibility(View.VISIBLE);
                    fullscreenSmallLayout.setVisibility(View.GONE);
                }
            } else {
                if (largeVideo) {
                    transaction.replace(R.id.large_fl, videoFragment);
                    transaction.replace(R.id.portrait_small_fl, new Fragment());
                    transaction.replace(R.id.fullscreen_small_fl, pptFragment);
                    fullscreenSmallLayout.setVisibility(View.VISIBLE);
                } else {
                    transaction.replace(R.id.large_fl, videoFragment);
                    transaction.replace(R.id.portrait_small_fl, pptFragment);
                    transaction.replace(R.id.fullscreen_small_fl, new Fragment());
                    closeVideoView.setVisibility(View.GONE);
                    fullscreenSmallLayout.setVisibility(View.GONE);
                }
            }
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置返回键事件
     *
     * @param b 是否屏蔽返回键
     */
    @Override
    public void setBackBlocked(boolean b) {
        // onBackPressed ignores every press while this is true.
        backBlocked = b;
    }

    @Override
    public void shareLive() {
        // Each query value is URI-encoded; the course and category titles come from the app's
        // shared state.
        String shareUrl = "" + Uri.encode(course.getId())
                + "&channelnumber=" + Uri.encode(channelNumber)
                + "&roomid=" + Uri.encode(talkRoomId)
                + "&coursename=" + Uri.encode(course.getTitle())
                + "&livetitle=" + Uri.encode(title)
                + "&source=YTK"
                + "&categoryname=" + Uri.encode(App.getInstance().homeCourses.getExamTitle());
        String shareTitle;
        if (isLive) {
            shareTitle = "" + App.getInstance().homeCourses.getExamTitle() + "" + course.getTitle() + "";
        } else {
            shareTitle = "" + App.getInstance().homeCourses.getExamTitle() + "" + course.getTitle() + "";
        }
        BitmapFileUtil.share(context, shareUrl, shareTitle, title, R.mipmap.applog);
    }

    /**
     * Set by onVodDetail and 0 until details arrive; it is passed to the video cache call in
     * downloadVideo.
     */
    private long storage;

    @Override
    public void downloadVideo(boolean isVideo, boolean isWifi) {
        // Uses its own VodSite and listener, leaving the playing site alone; only onVodObject is
        // handled, and the other callbacks are ignored.
        VodSite downloadSite = new VodSite(this);
        InitParam param;
        if (isListen) {
            param = buildLiveIdInitParam();
        } else {
            param = buildLiveInitParam();
        }
        // Without parameters nothing happens, so download is silent when the server parameters are
        // missing.
        if (param != null) {
            param.setDownload(true);
            downloadSite.setVodListener(new VodSite.OnVodListener() {
                @Override
                public void onVodObject(String playUrl) {
                    // Posts to the handler so the choice dialog is built through the activity's
                    // looper.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Normalises a null title before it is passed to the cache calls.
                            if (modelTitle == null || modelTitle.isEmpty()) {
                                modelTitle = "";
                            }

                            new DownloadChoiceDialog(context, new DownloadChoiceDialog.OnChoiceListener() {
                                @Override
                                public void onVideoSelected() {
                                    // Caches the URL returned for download, together with the
                                    // storage value from the detail callback.
                                    VideoCacheUtils.cacheVideo(true, (BaseActivity) context, isWifi, playUrl, title, course.getTitle(), module, "", true, false, storage, modelTitle);
                                }

                                @Override
                                public void onCoursewareSelected() {
                                    // The courseware option saves only when the parameters carry a
                                    // courseware URL.
                                    if (liveParameters != null && liveParameters.getKejian() != null && !liveParameters.getKejian().isEmpty()) {
                                        String typeName = modelTitle.replace("", "");
                                        CourseCacheHelper.saveCourseware((BaseActivity) context, liveParameters.getKejian(), title, liveParameters.getKejianId(), title, true, typeName);
                                    }
                                }
                            }).show(VideoCacheUtils.isAlreadyCached(context, playUrl, false), CourseCacheHelper.isCoursewareCachedWithToast(context, liveParameters.getKejianId(), false), title);
                        }
                    });
                }

                @Override
                public void onVodDetail(VodObject vodObject) {
                }

                @Override
                public void onVodErr(int i) {
                }

                @Override
                public void onChatHistory(String s, List<ChatMsg> list, int i, boolean b) {
                }

                @Override
                public void onQaHistory(String s, List<QAMsg> list, int i, boolean b) {
                }
            });
            // The URL arrives in the listener above, which opens the choice dialog.
            downloadSite.getVodObject(param);
        }
    }

    /**
     * 弹出离开或评价的弹窗
     */
    private void showEvaluateDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog_style);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogPayView = inflater.inflate(R.layout.act_evaluate_dialog, null);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            // requestWindowFeature must be called before content is set, which is why it comes
            // before setContentView below.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View decorView = window.getDecorView();
            decorView.setBackgroundColor(Color.TRANSPARENT);
            decorView.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Full width, with the height fitting the content.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        dialogPayView.findViewById(R.id.sevaluate_leave).setOnClickListener(view ->
                onLeaveEvaluate(dialog, view));
        dialogPayView.findViewById(R.id.evaluate_evaluate).setOnClickListener(view ->
                onGoEvaluate(dialog, view));

        dialog.setContentView(dialogPayView);
        dialog.show();
    }

    /**
     * 取消评价
     */
    private void onLeaveEvaluate(Dialog dialog, View view) {
        // The flag is set before onBackPressed so that the call takes the leaving branch instead
        // of reopening this dialog.
        leaveConfirmed = true;
        onBackPressed();
        dialog.dismiss();
    }

    /**
     * 点击评价按钮时的方法
     */
    private void onGoEvaluate(Dialog dialog, View view) {
        // Passes the same "2" live type that onCreate uses for the entry record.
        startActivity(new Intent(context, LiveEvaluationActivity.class)
                .putExtra("module", module)
                .putExtra("courseId", course.getId())
                .putExtra("liveType", "2")
                .putExtra("videoid", channelNumber));
        // Leaves right after opening the evaluation screen, through the same leave path.
        leaveConfirmed = true;
        onBackPressed();
        dialog.dismiss();
    }

    /**
     * 适配ViewPager的内部类
     */
    class ChatPagerAdapter extends FragmentPagerAdapter {
        /**
         * Built only after the fragments list is filled in initFragments.
         */
        ChatPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances created in initFragments directly.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Reports 0 pages before the list exists; otherwise 1 for live and 2 for a replay.
            return fragments != null ? fragments.size() : 0;
        }
    }
}
