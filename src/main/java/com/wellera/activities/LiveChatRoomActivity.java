/*
 * Plays a class session's live stream or recorded replay beside a chat page and, for replays, a
 * handout page, with most work routed through one message handler. onCreate binds the views and
 * reads the intent extras, which starts a nickname request. The reply, its error, or a return from
 * the nickname editor then calls setupPager, which creates the polling and progress helpers and
 * the fragments. Handler messages drive the rest: 2 records progress, 4882 and requestParamsWhat
 * start playback, countdownWhat ticks the start countdown, and 4886 sets whether leaving needs
 * confirmation. Lifecycle callbacks switch the helpers on and off, and onDestroy stops them.
 */
package com.wellera.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.HomeSelectCourse;
import com.wellera.bean.LiveParametersV2;
import com.wellera.exoplayer.BaseVideoActivity;
import com.wellera.exoplayer.ExoVideoTypes;
import com.wellera.exoplayer.ExoVideoView;
import com.wellera.fragments.HandoutFragment;
import com.wellera.offline.util.CourseCacheHelper;
import com.wellera.offline.util.VideoCacheHelper;
import com.wellera.utils.BitmapFileUtil;
import com.wellera.utils.ChatRoomSession;
import com.wellera.utils.ConfigUtils;
import com.wellera.utils.DateUtils;
import com.wellera.utils.LiveEntryHelper;
import com.wellera.utils.LiveHeartbeatChecker;
import com.wellera.utils.LiveStatusChecker;
import com.wellera.utils.PermissionUtils;
import com.wellera.view.ToastUtils;
import com.google.gson.Gson;

import app.chat.ChatRoomFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * The class is the player's ControlListener, so download, definition, playback-state, orientation
 * and share events from videoPlayer arrive here, along with the two tab clicks.
 */
public class LiveChatRoomActivity extends BaseVideoActivity implements View.OnClickListener, ExoVideoView.ControlListener {

    private String liveTitle;
    private String nickName;
    private String channelNumber;
    private String courseId;
    /**
     * Set from arg1 of message 4882 and used as the start offset when playPosition is not above 1.
     */
    private Integer duration;

    private HomeSelectCourse.CourseListBean courseItem;
    private String icon;
    private boolean isAudition;
    private String commodityId;
    private boolean isBuy;
    private String module;
    private String banxing;

    /**
     * Milliseconds until startTimeText, recomputed from the clock on each countdown tick rather
     * than decremented.
     */
    private long countdownDuration;
    /**
     * Holds either chatTask (preview) or statusTask (replay); setupLiveMode and checkCountdown
     * replace it with a new instance.
     */
    private LiveStatusChecker chatHelper;
    private ChatRoomSession playbackHelper;
    private LiveHeartbeatChecker recordHelper;  //记录回放播放的进度
    private LiveParametersV2 liveParams;
    private String startTimeText;
    private String talkRoomId;
    private View statusBarView;
    private ExoVideoView videoPlayer;
    private TextView chatTextView, handoutsTextView;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private View chooseButton;
    /**
     * 16 is both the request code of fetchLiveParams and the handler message that starts playback
     * after its reply; 17 is only a handler message.
     */
    private final int requestParamsWhat = 16;
    private final int countdownWhat = 17;
    /**
     * Updated only in message 2; a definition switch restarts playback from this value when it is
     * above 1.
     */
    private long playPosition = 0;
    /**
     * Once true, onBackPressed skips the leave dialog and closes the screen.
     */
    private Boolean leaveConfirmed = false;
    private Boolean hasStarted = false;//当没又开始过 就直接离开的时候 不提示
    /**
     * Mirrors the last playback state reported by the player and gates the timer tasks, progress
     * reports and playbackHelper.resume.
     */
    private boolean isPlaying = false;
    private boolean isLive = false;
    private boolean isLivePreview = false;
    private String modelTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_chat_room);
        bindViews();
        readIntentExtras(getIntent());
        // Runs after readIntentExtras, so courseItem, module and channelNumber already hold the
        // intent's values.
        LiveEntryHelper.fetchEvaluationState(context, handler, "2", courseItem.getId(), module, channelNumber);
    }

    /**
     * 启动直播相关设置
     */
    private void setupLiveMode() {
        // A live session only gets an error dialog whose button finishes the activity; a replay
        // gets the status poller, the progress recorder and a lookup of the last play position.
        if (isLive) {
            showErrorDialogWithListener("直播正在完善中，请耐心等待！", this::closeOnError);
        } else {
            chatHelper = new LiveStatusChecker(this);
            chatHelper.setCourse(courseItem);
            chatHelper.setTask(statusTask);

            recordHelper = new LiveHeartbeatChecker(this);
            recordHelper.setCourse(courseItem);
            recordHelper.setTask(saveProgressTask);

            LiveEntryHelper.fetchLastPlayPosition(context, handler, courseItem.getId(), module, channelNumber);
        }
    }

    private void closeOnError(int which, View view) {
        finish();
    }
    /**
     * 接收传入的相关参数。
     */
    private void readIntentExtras(Intent intent) {
        if (intent != null) {
            channelNumber = intent.getStringExtra("channelnumber");
            module = intent.getStringExtra("module");
            isLivePreview = intent.getBooleanExtra("isLivePreview",false);

            courseId = intent.getStringExtra("courseId");
            String courseName = intent.getStringExtra("courseName");

            liveParams = (LiveParametersV2) intent.getSerializableExtra("liveParameters");
            modelTitle = intent.getStringExtra("modelTitle");
            banxing = intent.getStringExtra("banxing");
            commodityId = intent.getStringExtra("commodityId");
            isBuy = intent.getBooleanExtra("isBuy",false);
            /** 聊天的时候使用 */
            isAudition = intent.getBooleanExtra("audition",false);

            // Without courseId the shared current course is used; with one, a minimal bean is
            // built whose title falls back to a fixed string when courseName is empty.
            if (TextUtils.isEmpty(courseId)) {
                courseItem = App.getInstance().currentCourse;
            } else {
                courseItem = new HomeSelectCourse.CourseListBean();
                courseItem.setId(courseId);
                if (TextUtils.isEmpty(courseName)) {
                    courseItem.setTitle("直播聊天室");
                } else {
                    courseItem.setTitle(courseName);
                }
            }
            // Preview mode installs chatTask here; for replays, setupLiveMode later overwrites
            // chatHelper with a statusTask poller.
            if (isLivePreview){
                chatHelper = new LiveStatusChecker(this);
                chatHelper.setCourse(courseItem);
                chatHelper.setTask(chatTask);
            }
            // Module "25" gets no ChatRoomSession, so onResume, onPause and onDestroy skip it.
            if (!"25".equals(module)) {
                playbackHelper = new ChatRoomSession(this, module, courseItem);
                playbackHelper.setCourse(courseItem);
            }

            if (liveParams != null) {
                // Any state other than "vod" counts as live: the choose button is hidden, HD label
                // mode is set and download is disabled.
                isLive = !"vod".equals(liveParams.getState());
                liveTitle = liveParams.getTitle();
                if (TextUtils.isEmpty(liveTitle)) {
                    liveTitle = App.getInstance().currentCourse.getTitle();
                }
                if (TextUtils.isEmpty(module)) {
                    module = liveParams.getLivetype();
                }
                talkRoomId = liveParams.getTalkroomid();
                chooseButton.setVisibility(isLive ? View.GONE : View.VISIBLE);
                videoPlayer.setCoverUrl(liveParams.getCover())
                        .setHdLabelMode(isLive)
                        .setShareVisible(true)
                        .showAllDefinitions();
                if (!isLive && !isLivePreview) {
                    videoPlayer.setDownloadVisible(true);
                } else {
                    videoPlayer.setDownloadVisible(false);
                }
                showLoadingDefault(true);
                // The pager is built only after the nickname step, so without liveParams it never
                // appears and only a toast is shown.
                fetchNickname();


            } else {
                showToastById(R.string.unknown_error);
            }
        } else {
            showToastById(R.string.unknown_error);
        }
    }

    /**
     * Expects liveParams to be non-null and nickName settled; it is reached from the 4889 reply,
     * loadProfile, or the nickname error path.
     */
    private void setupPager() {
        //设置 直播 的相关事件
        setupLiveMode();
        //设置chat和讲义的鞥呢
        fragments = new ArrayList<>();

        //处理 chat 部分
        ChatRoomFragment fragment = new ChatRoomFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isLive",isLive);
        bundle.putBoolean("isLivePreview",isLivePreview);
        bundle.putString("livesource",liveParams.getLivesource());
        bundle.putString("icon", icon);
        bundle.putString("liveNickName", nickName);
        bundle.putString("roomid", liveParams.getTalkroomid());
        bundle.putString("title", liveTitle);
        bundle.putString("channelnumber", channelNumber);
        bundle.putString("begintime", liveParams.getLiveStartTime());
        bundle.putString("endtime", liveParams.getLiveEndTime());
        bundle.putBoolean("isBuy", isBuy);
        bundle.putString("commodityId", commodityId);
        bundle.putString("courseId", courseId);
        bundle.putString("banxing", banxing);
        bundle.putBoolean("audition", isAudition);
        fragment.setArguments(bundle);

        // Chat is always page 0, which onPageSelected and onClick rely on; the handout page exists
        // only for replays.
        fragments.add(fragment);
        //不是直播 就显示讲义。
        if (!isLive) {
            HandoutFragment handoutFragment=new HandoutFragment();
            Bundle handoutArgs=new Bundle();
            handoutArgs.putString("kpid", channelNumber);
            handoutArgs.putString("title", liveTitle);
            handoutArgs.putString("kejianurl",liveParams.getKejian());
            handoutArgs.putInt("tag",10);
            handoutFragment.setArguments(handoutArgs);
            fragments.add(handoutFragment);
        }
        viewPager.setAdapter(new LiveFragmentAdapter(getSupportFragmentManager()));
    }

    private void bindViews() {
        statusBarView = findViewById(R.id.status_bar);
        videoPlayer = findViewById(R.id.exo_video_player);
        videoPlayer.setControlListener(this);

        if(ConfigUtils.isFlagSet(0)){
            videoPlayer.setShareVisible(false);
        }else{
            videoPlayer.setShareVisible(true);
        }
        chooseButton = findViewById(R.id.id_choose_btn);
        chatTextView = findViewById(R.id.chat_text);
        chatTextView.setOnClickListener(this);

        handoutsTextView = findViewById(R.id.handouts_text);
        handoutsTextView.setOnClickListener(this);

        viewPager = findViewById(R.id.container_vp);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every position other than 0 highlights the handouts tab.
                boolean chatSelected = (position == 0);
                updateTabColors(chatSelected);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void fetchNickname() {
        HashMap<String, String> params = new HashMap<>(6);
        params.put("uid", App.getAccount(context).getUid());
        // Request code 4889 routes the response to handleJsonResponse and an error reply to
        // sendErrorMessage.
        requestApiCore(App.baseUrl + "/live/getnickname_v2", "【直播】聊天室_获取昵称和头像", params, 4889, false, false);
    }

    /**
     * Requests the stream again at the player's current definition; the reply reaches
     * onJsonResponse under requestParamsWhat.
     */
    private void fetchLiveParams() {
        HashMap<String, String> params = new HashMap<>(6);
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("channelnumber", channelNumber);
        params.put("definition", videoPlayer.getDefinition());
        requestApiCore(App.baseUrl + "/live/getvideocodebychannelnumber_v2", "【班级】读取直播节点相关参数_v2", params, requestParamsWhat, false, true);
    }

    private void updateTabColors(boolean chatSelected) {
        chatTextView.setTextColor(ContextCompat.getColor(this, chatSelected ? R.color.theme_bar_title : R.color.gb3b3b3));
        handoutsTextView.setTextColor(ContextCompat.getColor(this, chatSelected ? R.color.gb3b3b3 : R.color.theme_bar_title));
    }

    /**
     * 获取昵称
     */
    private void loadProfile() {
        // Used when the nickname request fails, the user declines to set one, or the editor
        // returns; the account nickname may still be empty, and the pager is built anyway.
        nickName = App.getAccount(context).getNickname();
            setupPager();
    }

    /**
     * 检查直播开始倒计时
     */
    private void checkCountdown() {
        // Example: with the start 65000 ms away, the text shows 65 seconds formatted and another
        // tick follows in one second; at 1000 ms or less the player enters live mode and a fresh
        // statusTask poller replaces chatHelper.
        String nowTime = DateUtils.now();
        countdownDuration = DateUtils.millisUntil(nowTime, startTimeText);
        if (countdownDuration > 1000) {
            hideLoading();
            updateCountdown();
        } else {
            videoPlayer.setLiveMode(true);
            if (chatHelper != null) {
                chatHelper.stop();
            }
            chatHelper = new LiveStatusChecker(this);
            chatHelper.setCourse(courseItem);
            chatHelper.setTask(statusTask);
        }
    }

    private void updateCountdown() {
        videoPlayer.setLiveCountDownTxt(DateUtils.formatCountdown(countdownDuration / 1000));
        // The posted tick is cleared in onDestroy, so the loop ends with the activity.
        handler.sendEmptyMessageDelayed(countdownWhat, 1000);
    }

    @Override
    public void onDownloadRequested(boolean isDownload) {
        ArrayList<String> urls = new ArrayList<>();
        urls.add(videoPlayer.getDownloadUrl());
        ArrayList<String> titles = new ArrayList<>();
        titles.add(videoPlayer.getTitle());
        try {
            // The default keeps modelTitle non-null for the replace call in onCacheCourseware.
            if( modelTitle==null || modelTitle.isEmpty()){
                modelTitle = "modelStateValue";
            }
            new ActionSheet.ActionSheetBuilder(this, new ActionSheet.ActionSheetBuilder.ActionSheetListener() {

                @Override
                public void onCacheVideo() {
                    VideoCacheHelper.cacheVideosWithOptions(
                            LiveChatRoomActivity.this,
                            isDownload, urls, titles, urls,
                            courseItem.getTitle(), module, "直播正式课",
                            true, false, modelTitle);
                }

                @Override
                public void onCacheCourseware() {
                    // Courseware is cached only when a courseware URL exists; its mode title
                    // replaces 直播回放 with 课件资料 in modelTitle.
                    if (liveParams != null && liveParams.getKejian() != null && !liveParams.getKejian().isEmpty()) {
                        String currentModeTitle = modelTitle.replace("直播回放", "课件资料");
                        CourseCacheHelper.saveCourseware(
                                (BaseActivity) context,
                                liveParams.getKejian(), liveTitle,
                                liveParams.getKejianId(),
                                liveTitle,
                                true, currentModeTitle);
                    }
                }
            }).show(
                    VideoCacheHelper.isVideoCachedWithToast(context,
                            videoPlayer.getDownloadUrl(), false),
                    CourseCacheHelper.isCoursewareCachedWithToast(context,
                            liveParams.getKejianId(), false),
                    liveTitle);

        } catch (Exception e) {
            // Any exception from building or showing the sheet is printed and goes no further.
            e.printStackTrace();
        }
    }

    @Override
    public void onDefinitionChanged(int oldDefinition) {
        // The reply replaces liveParams, and message requestParamsWhat restarts playback from
        // playPosition.
        fetchLiveParams();
        ToastUtils.makeText(context, "正在为您切换" + videoPlayer.definitionLabel(true), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPlaybackStateChanged(ExoVideoView.PlaybackState state) {
        isPlaying = (state == ExoVideoView.PlaybackState.PLAYING);
        // hasStarted becomes true on the first PLAYING state and is never reset; until then, back
        // leaves without the dialog.
        if (!hasStarted && isPlaying) {
            hasStarted = true;
        }
    }

    @Override
    public void onOrientationChanged(ExoVideoTypes.ScreenOrientation orientation) {

        // Landscape makes the status bar translucent and hides the placeholder view; portrait
        // restores fitting and shows the view again.
        if (orientation == ExoVideoTypes.ScreenOrientation.LANDSCAPE) {
            PermissionUtils.setRootViewFitsSystemWindows(this,false);
            PermissionUtils.setTranslucentStatus(LiveChatRoomActivity.this);
            statusBarView.setVisibility(View.GONE);
        } else {
            PermissionUtils.setRootViewFitsSystemWindows(this,true);
            statusBarView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onShareRequested() {
        // Query values are encoded before they are concatenated.
        String url = "http://www.liveclass.example/live/h5liveDetailsView" + "?cid=" + Uri.encode(courseItem.getId()) + "&channelnumber=" + Uri.encode(channelNumber) + "&roomid=" + Uri.encode(talkRoomId) +
                "&coursename=" + Uri.encode(courseItem.getTitle()) + "&livetitle=" + Uri.encode(liveTitle) + "&source=YTK&categoryname=" + Uri.encode(App.getInstance().homeCourses.getExamTitle());
        String title;
        String content;
        // A live share uses liveTitle as text, while a replay uses a fixed description.
        if (isLive) {
            title = "正在直播|" + App.getInstance().homeCourses.getExamTitle() + "《" + courseItem.getTitle() + "》";
            content = liveTitle;
        } else {
            title = "直播回放|" + App.getInstance().homeCourses.getExamTitle() + "《" + courseItem.getTitle() + "》";
            content = "针对零基础学员的直播课程，互动式教学，真人在线直播。";
        }
        BitmapFileUtil.share(context, url, title, content, R.mipmap.applog);
    }

    @Override
    protected void handleOtherMessage(Message msg) {

        switch (msg.what) {
            case 2:
                // The caller is told progress was recorded.
                setResult(RESULT_OK);
                // The position is read even while paused but reported only while playing and above
                // 0, divided by 1000, so 125400 is sent as "125".
                playPosition = videoPlayer.getCurrentPosition();
                if (!TextUtils.isEmpty(channelNumber) && !TextUtils.isEmpty(module) && playPosition > 0 && isPlaying) {
                    recordHelper.reportProgress(channelNumber, String.valueOf(playPosition / 1000), module, liveTitle, courseItem.getId());
                }
                break;

            case 4882:
                // After storing arg1, control falls through to the requestParamsWhat case to start
                // playback.
                duration = msg.arg1;
                //no-break
            case requestParamsWhat:
                hideLoading();
                // The offset is playPosition when above 1, otherwise duration; on first entry
                // playPosition is 0, so duration is used.
                videoPlayer.playUrlWithStart(liveParams.getVideocode(), liveParams.getTitle(), playPosition>1?playPosition:duration);
                videoPlayer.setChannelNumber(channelNumber);
                break;
            case countdownWhat:
                checkCountdown();
                break;
            case 4886:
                // The Boolean carried in obj replaces leaveConfirmed.
                leaveConfirmed = (Boolean) msg.obj;
                break;
            default:
                super.handleOtherMessage(msg);
        }
    }
    @Override
    protected void onJsonResponse(JSONObject json, int requestCode) {
        switch (requestCode) {
            case requestParamsWhat:
                // The whole parameter object is replaced; playback starts through the handler
                // instead of directly from this callback.
                liveParams = new Gson().fromJson(json.toString(), LiveParametersV2.class);
                if (liveParams != null) {
                    handler.obtainMessage(requestParamsWhat).sendToTarget();
                } else {
                    showToastById(R.string.unknown_error);
                }
                break;
            case 4889:
                nickName = json.optString("nickName");
                icon = json.optString("icon");
                if (TextUtils.isEmpty(nickName)) {
                    // "立即设置" opens the editor under request 1792; "取消" falls back to loadProfile.
                    showTwoButtonDialog("温馨提示", "请先设置您的昵称~", "立即设置", this::openNicknameEditor, "取消", this::retryLoadProfile);
                } else {
                    setupPager();
                }
                break;
            default:
                super.onJsonResponse(json, requestCode);
                break;
        }
    }

    private void openNicknameEditor(int which, View view) {
        Intent intent = new Intent(context, ModifyNicknameActivity.class).putExtra("title", "编辑昵称");
        startActivityForResult(intent, 1792);
    }

    private void retryLoadProfile(int which, View view) {
        loadProfile();
    }

    @Override
    protected void sendErrorMessage(int requestCode, int errorCode, String errorMessage) {
        hideLoading();
        // A failed nickname request still builds the pager, using the account nickname.
        if (requestCode == 4889) {
            loadProfile();
        } else {
            super.sendErrorMessage(requestCode, errorCode, errorMessage);
        }
    }

    @Override
    protected void onNetworkError(int requestCode) {
        super.onNetworkError(requestCode);
        hideLoading();
    }

    @Override
    public ExoVideoView getVideoView() {
        return videoPlayer;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The session resumes only if the player was playing at its last state change.
        if (playbackHelper != null && isPlaying) {
            playbackHelper.resume();
        }
        if (chatHelper != null && !chatHelper.isActive()) {
            chatHelper.setActive(true);
        }
        if (recordHelper != null && !recordHelper.isActive()) {
            recordHelper.setActive(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing only deactivates the pollers; onDestroy is what stops them.
        if (chatHelper != null && chatHelper.isActive()) {
            chatHelper.setActive(false);
        }
        if (recordHelper != null && recordHelper.isActive()) {
            recordHelper.setActive(false);
        }
        if (playbackHelper != null) {
            playbackHelper.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (chatHelper != null) {
            chatHelper.stop();
        }
        if (recordHelper != null) {
            recordHelper.stop();
        }
        if (playbackHelper != null) {
            playbackHelper.pause();
        }
        if (handler != null) {
            // Drops pending countdown ticks and progress messages so none are handled after
            // destruction.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves fullscreen, then asks for confirmation once playback has started, and
        // otherwise closes.
        if (videoPlayer != null && videoPlayer.isFullscreen()) {
            videoPlayer.setFullscreen(false);
        } else if (!leaveConfirmed && hasStarted) {
            showLeaveDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void restorePortrait() {
        // Applies the same window flags as the landscape branch of onOrientationChanged.
        PermissionUtils.setRootViewFitsSystemWindows(this,false);
        PermissionUtils.setTranslucentStatus(LiveChatRoomActivity.this);
    }

    @Override
    public void onClick(View v) {
        // Colors are set here directly as well as in onPageSelected.
        switch (v.getId()) {
            case R.id.chat_text:
                viewPager.setCurrentItem(0);
                updateTabColors(true);
                break;
            case R.id.handouts_text:
                viewPager.setCurrentItem(1);
                updateTabColors(false);
                break;
            default:
                break;
        }
    }

    private TimerTask statusTask = new TimerTask() {
        @Override
        public void run() {
            // Polling is skipped until the channel and module are known and the player is playing.
            if (TextUtils.isEmpty(channelNumber) || TextUtils.isEmpty(module) || !isPlaying){ return;}
            if(isLive){
                chatHelper.pollLiveStatus(channelNumber, module);
            }else{
                chatHelper.pollPlaybackStatus(channelNumber, module);
            }
        }
    };

    /**
     * Installed only in preview mode, by readIntentExtras.
     */
    private TimerTask chatTask = new TimerTask() {
        @Override
        public void run() {
            if (TextUtils.isEmpty(channelNumber) || TextUtils.isEmpty(module) || !isPlaying){ return;}
            chatHelper.pollChatStatus(channelNumber, module);
        }
    };

    private TimerTask saveProgressTask = new TimerTask() {
        @Override
        public void run() {
            // The task does not touch the player itself. It posts message 2 so that reading the
            // position and reporting it happen in handleOtherMessage.
            handler.obtainMessage(2).sendToTarget();
        }
    };

    /**
     * Reads the activity's fragments list, so the count is 0 until setupPager fills it.
     */
    class LiveFragmentAdapter extends FragmentPagerAdapter {

        LiveFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return (fragments != null) ? fragments.size() : 0;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored: returning from the nickname editor always reloads the
        // profile and builds the pager.
        if ( 1792 == requestCode) {
            loadProfile();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the player is locked, the back key is consumed here.
        if (null != videoPlayer && videoPlayer.getIsLock() && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void showLeaveDialog() {
        // Centered, full-width dialog with a transparent background and no title bar.
        final Dialog dialog = new Dialog(this, R.style.dialog_style);
        View layoutRoot = LayoutInflater.from(this).inflate(R.layout.act_evaluate_dialog, null);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除原生默认title
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
        layoutRoot.findViewById(R.id.sevaluate_leave).setOnClickListener(v -> onLeaveConfirmed(dialog, v));
        layoutRoot.findViewById(R.id.evaluate_evaluate).setOnClickListener(v -> onEvaluateClicked(dialog, v));
        dialog.setContentView(layoutRoot);
        dialog.show();
    }

    private void onLeaveConfirmed(Dialog dialog, View v) {
        // Setting the flag first makes the re-entered onBackPressed close the screen instead of
        // showing the dialog again, unless the player is fullscreen.
        leaveConfirmed = true;
        onBackPressed();
        dialog.dismiss();
    }

    private void onEvaluateClicked(Dialog dialog, View v) {
        // Opens the evaluation screen with liveType "2", the same type passed to
        // fetchEvaluationState in onCreate, and then leaves as if confirmed.
        Intent intent = new Intent(context, LiveEvaluationActivity.class).putExtra("module", module)
                .putExtra("courseId", courseItem.getId()).putExtra("liveType", "2").putExtra("videoid", channelNumber);
        startActivity(intent);
        leaveConfirmed = true;
        onBackPressed();
        dialog.dismiss();
    }
}
