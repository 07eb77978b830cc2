/*
 * Plays back a recorded live class: video through an IBJYVideoPlayer bound to a PBRoom, slides in
 * a PPTView, and the replayed chat in a list beside a handouts tab. For online playback, onCreate
 * checks the network, starts a heartbeat checker whose timer posts message 2748 to save progress,
 * and asks the server for the last play position; the reply, or its failure, posts 4882, which
 * stores the start position and calls setUpViews. Offline (BJYislocal) playback calls setUpViews
 * straight away and builds the room from two DownloadModel extras. setUpViews reaches initPlayer,
 * which creates room, player, pptView and playerView, so those fields are null until that has run.
 * The layout callbacks then move pptView and playerView among three containers, and onPause,
 * onResume and onDestroy pause, restart and release the checkers, room and chat subscription.
 */
package com.wellera.baijiayun.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import cn.udesk.UdeskSDKManager;
import cn.udesk.config.UdeskConfig;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.DownloadModel;
import com.baijiayun.download.constant.DownloadType;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.playback.PBRoom;
import com.baijiayun.playback.bean.models.imodels.IMessageModel;
import com.baijiayun.playback.context.LPError;
import com.baijiayun.playback.mocklive.LPLaunchListener;
import com.baijiayun.playback.ppt.PPTView;
import com.baijiayun.playback.util.LPRxUtils;
import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.baijiayun.videoplayer.VideoPlayerFactory;
import com.baijiayun.videoplayer.listeners.OnPlayerStatusChangeListener;
import com.baijiayun.videoplayer.listeners.OnPlayingTimeChangeListener;
import com.baijiayun.videoplayer.log.BJLog;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.render.AspectRatio;
import com.baijiayun.videoplayer.widget.BJYPlayerView;
import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.BaseActivity;
import com.wellera.activities.CourseCatalogueActivity;
import com.wellera.activities.LiveEvaluationActivity;
import com.wellera.baijiayun.view.BJYReplayMediaController;
import com.wellera.bean.HomeSelectCourse;
import com.wellera.bean.LiveParametersV2;
import com.wellera.emojiUtil.EmojiconTextView;
import com.wellera.fragments.HandoutFragment;
import com.wellera.offline.util.CourseCacheHelper;
import com.wellera.utils.LiveEntryHelper;
import com.wellera.utils.LogUtils;
import com.wellera.utils.NetworkUtils;
import com.wellera.utils.LiveHeartbeatChecker;
import com.wellera.utils.LiveStatusChecker;
import com.wellera.utils.ChatRoomSession;
import com.wellera.utils.PermissionUtils;
import com.wellera.utils.DateUtils;
import com.wellera.utils.CacheCleaner;
import com.wellera.utils.HttpUtils;
import com.wellera.view.CircleNetworkImage;
import com.wellera.view.ConfirmDialog;
import com.wellera.view.ToastUtils;

import dialog.DownloadChoiceDialog;

import offline.download.DownloadStarter;

import emoji.EmojiManager;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Acts as the room's launch listener, receiving the launch step, error and success callbacks from
 * room.enterRoom(this). It also takes the media controller's callbacks for layout swaps, sharing,
 * network changes, downloads, locking and scaling.
 */
public class BJYReplayChatRoomActivity extends BaseActivity implements View.OnClickListener, LPLaunchListener, BJYReplayMediaController.OnPPTandVideoListener, BJYReplayMediaController.ShareListener, BJYReplayMediaController.NetWorkChangeListener, BJYReplayMediaController.OnDownloadListener, BJYReplayMediaController.OnLockChangeListener, BJYReplayMediaController.OnScaleChangeListener {
    private long liveId;
    private long vodId;
    private String sessionKey;
    private IBJYVideoPlayer player;
    private PBRoom room;
    private BJYReplayMediaController mediaController;
    private String token;
    private String roomId;
    private boolean locked;
    private boolean isLocal;
    private View topLayout;
    /**
     * Copied from lastPosition when message 4882 arrives and passed to player.seek in initPlayer
     * for online playback; it stays 0 when the position request failed.
     */
    private int startPosition;
    private String unitId;
    private String courseId;
    private HomeSelectCourse.CourseListBean course;
    private LiveHeartbeatChecker watchRecorder;
    private LiveParametersV2 liveParams;
    private String module;
    private ChatRoomSession classTypeHelper;
    private FrameLayout pptContainer, videoContainer, fullscreenContainer;
    private View appStatusView, bottomLayout;
    /**
     * Ratio for the top video area: its height is the screen width * 180 / 320 (see
     * adjustVideoHeight).
     */
    private int aspectWidth = 320, aspectHeight = 180;
    private View chatLayout;
    /**
     * Read by the play button: when true, the next resume recreates the room and clears the flag.
     */
    private boolean reloadPending = false;
    /**
     * Passed to restartPlayer as seekTimeStr, which parses it into vodId, so "0" yields vodId 0.
     */
    private String defaultSeekValue = "0";
    public boolean seeking = false;
    private JSONObject responseJson = null;
    /**
     * onBackPressed leaves the activity only when this and exitAllowed are both true; otherwise it
     * shows the evaluation dialog. Both buttons of that dialog set both flags back to true.
     */
    private boolean leaveAllowed = true;
    /**
     * Can be replaced by the Boolean carried in a 4886 message.
     */
    private boolean exitAllowed = true;
    /**
     * Cleared when the close button hides the small video window; set again when onPptVideoSwitch
     * puts the player back into videoContainer.
     */
    public boolean videoWindowShown = true;
    public ImageButton closeVideoButton;
    public PPTView pptView;
    public View baijiayunVideoLayout;
    private BJYPlayerView playerView;
    private TextView chatRoomTab, handoutsTab, leaveMessageText;
    private FrameLayout handoutsFrame;
    private ListView chatListView;
    private EmojiconTextView emptyChatView;
    /**
     * Time of the last accepted swap click, used to drop clicks that come less than 1000 ms after
     * it.
     */
    private long lastClickTime = 0;
    /**
     * True while pptView sits in pptContainer and playerView is the secondary view; each layout
     * method and the swap button update it.
     */
    private boolean pptIsMain = true;
    /**
     * Static, so it is shared by every instance; the chat scroll listener sets it true only when
     * the last row is visible and the list is not empty.
     */
    public static boolean chatListAtBottom = true;
    /**
     * Runs on the LiveStatusChecker's timer, which initPlayer sets up only for online playback; it
     * does nothing while channelNumber or module is empty.
     */
    private TimerTask pollTask = new TimerTask() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(channelNumber) && !TextUtils.isEmpty(module)) {
                pollingTaskRunner.check(channelNumber, module);
            }
        }
    };
    private LiveStatusChecker pollingTaskRunner;
    private HandoutFragment handoutsFragment;
    private String courseName, modelTitle, channelNumber, classType, commodityId;
    private RelativeLayout buyPromptLayout;
    private TextView classTypeText, goBuyText;
    private boolean isBought, audition;
    private String videoTitle, courseware;
    /**
     * Last seek target taken from the seek bar, in the same seconds the seek bar's max is set in.
     */
    int seekProgress;
    private boolean pendingFlag = false;
    /**
     * Lets onLaunchSteps show the loading overlay only during the first launch; the first step
     * past 3 clears it for good.
     */
    private boolean launchInProgress = true;
    private boolean shareEnabled = true;
    /**
     * Set by the controller through onBackBlockChange; while true, onBackPressed returns before
     * any other check.
     */
    private boolean backBlocked = false;
    /**
     * From the islisten extra; when true, setUpViews hides the controller's download button.
     */
    private boolean listenOnly = false;

    /**
     * Returns false as soon as the dialog is shown, without waiting for a choice, so onCreate
     * skips all online setup and views are never built. Confirm opens the system settings screen
     * and cancel finishes the activity.
     */
    private boolean checkNetworkAvailable() {
        if (NetworkUtils.isConnected(this)) {
            return true;
        } else {
            showTwoButtonDialog(getString(R.string.app_alert), getString(R.string.app_no_network), getString(R.string.app_confirm), new ConfirmDialog.ButtonClickListener() {
                @Override
                public void onButtonClick(int flag, View body) {
                    Intent wifiSettingsIntent = new Intent("android.settings.SETTINGS");
                    startActivity(wifiSettingsIntent);
                }
            }, getString(R.string.app_cancel), new ConfirmDialog.ButtonClickListener() {
                @Override
                public void onButtonClick(int flag, View body) {
                    finish();
                }
            });
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_bjy_replay_chat_room);
        // The SDK host prefix comes from a string resource and is set before any room is created
        // in initPlayer.
        LiveSDK.customEnvironmentPrefix = getString(R.string.BJYhost);
        // Makes the SDK's default bitmap height equal to its width.
        LPConstants.DEFAULT_BITMAP_HEIGHT = LPConstants.DEFAULT_BITMAP_WIDTH;
        // isLocal is read before readIntentExtras because that method skips creating
        // ChatRoomSession for local playback.
        isLocal = getIntent().getBooleanExtra("BJYislocal", false);
        readIntentExtras(getIntent());
        if (!isLocal) {
            // When there is no network, watchRecorder stays null and setUpViews is never called.
            if (checkNetworkAvailable()) {
                watchRecorder = new LiveHeartbeatChecker(this);
                watchRecorder.setRunning(true);
                watchRecorder.setCourse(course);
                // saveProgressTask posts 2748 on each tick, and handleOtherMessage does the actual
                // save.
                watchRecorder.setTimerTask(saveProgressTask);
                // Views are built only after the reply, so startPosition is known before
                // initPlayer seeks.
                fetchLastPlayPosition();
            }
        } else {
            setUpViews();
        }
    }

    /**
     * Extras written by the caller take precedence: courseware and title fall back to liveParams
     * only when empty. Room id and token come from liveParameters when present, otherwise from the
     * raw roomid and token extras.
     */
    private void readIntentExtras(Intent intent) {
        courseId = intent.getStringExtra("courseId");
        courseName = intent.getStringExtra("courseName");
        modelTitle = intent.getStringExtra("modelTitle");
        channelNumber = intent.getStringExtra("channelnumber");
        module = intent.getStringExtra("module");
        classType = intent.getStringExtra("banxing");
        commodityId = intent.getStringExtra("commodityId");
        isBought = intent.getBooleanExtra("isBuy", false);
        audition = intent.getBooleanExtra("audition", false);
        videoTitle = intent.getStringExtra("videoTitle");
        courseware = intent.getStringExtra("kejian");
        shareEnabled = intent.getBooleanExtra("isShare", true);
        listenOnly = intent.getBooleanExtra("islisten", false);

        // Without a courseId the shared App course is used. Otherwise a new bean is built and
        // titled with courseName, or with a fixed chat-room title when that is empty.
        if (TextUtils.isEmpty(courseId)) {
            course = App.getInstance().currentCourse;
        } else {
            course = new HomeSelectCourse.CourseListBean();
            course.setId(courseId);
            if (TextUtils.isEmpty(courseName)) {
                course.setTitle("聊天室");
            } else {
                course.setTitle(courseName);
            }
        }
        // When this extra is present, its getParameters() must be non-null, because the room id
        // and token are read from it unconditionally.
        liveParams = ((LiveParametersV2) intent.getSerializableExtra("liveParameters"));
        if (liveParams != null) {
            roomParameters = liveParams.getParameters();
            if (TextUtils.isEmpty(courseware)) {
                courseware = liveParams.getKejian();
            }
            if (TextUtils.isEmpty(videoTitle)) {
                videoTitle = liveParams.getTitle();
            }
            roomId = roomParameters.getRoom_id();
            token = roomParameters.getToken();
            if (!isLocal) {
                // A ChatRoomSession is created only for online playback with a module other than
                // "25"; onResume starts it only for module "26".
                if (!"25".equals(module)) {
                    classTypeHelper = new ChatRoomSession(this, module, course);
                    classTypeHelper.setCourse(course);
                }
            }
        } else {
            roomId = intent.getStringExtra("roomid");
            token = intent.getStringExtra("token");
        }
    }

    /**
     * Null when the liveParameters extra was absent; in that case roomId and token came from plain
     * extras.
     */
    private LiveParametersV2.ParametersBean roomParameters;

    /**
     * Posts uid, type (module) and courseid, adding code only when channelNumber is non-empty.
     * Every outcome ends in message 4882.
     */
    private void fetchLastPlayPosition() {
        // Initial capacity 6 comfortably holds the at most four entries put below.
        Map<String, String> params = new HashMap<String, String>(6);
        params.put("uid", App.getAccount(context).getUid());
        params.put("type", module);
        params.put("courseid", courseId);
        if (!TextUtils.isEmpty(channelNumber)) {
            params.put("code", channelNumber);
        }
        HttpUtils.post(context, logTag, App.baseUrl + "/live/getlastplayposition", "【直播】获取用户观看最后的位置", params, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    int errCode = obj.optInt("errcode");
                    String errMsg = obj.optString("errmsg");
                    // Both fields are reset before parsing, so a non-zero errcode leaves position
                    // 0 and an empty unit id rather than values from an earlier reply.
                    lastPosition = 0;
                    unitId = "";
                    if (errCode == 0) {
                        lastPosition = obj.optInt("lastposition");
                        unitId = obj.optString("unitid");
                    } else {
                        LogUtils.e(context.getClass().getSimpleName(), "-----getLastPlayPosition 错误信息：" + errMsg + "-------");
                    }
                } catch (Exception e) {
                    // A reply that is not valid JSON only shows a toast; the 4882 message below
                    // still goes out.
                    ToastUtils.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                // Message 4882 is sent on success, parse failure and network error alike, so views
                // are built either way and the start position falls back to 0.
                handler.sendEmptyMessage(4882);
            }

        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                // A network failure also posts 4882, so playback starts from 0 instead of hanging
                // on an empty screen.
                handler.sendEmptyMessage(4882);
            }
        });
    }

    /**
     * Wires the controller's listeners and views, starts the player and binds the chat list. The
     * player starts online only when both roomId and token are non-empty; otherwise only a toast
     * shows, room stays null and bindChatList leaves the list empty.
     */
    private void setUpViews() {
        mediaController = (BJYReplayMediaController) findViewById(R.id.videocontroller);
        appStatusView = findViewById(R.id.appstatus);
        topLayout = findViewById(R.id.toplayout);
        mediaController.setParentLayout(topLayout);
        mediaController.setOnPPPTandVideoListener(this);
        mediaController.setShareListener(this);
        // Network-change handling is registered only for online playback.
        if (!isLocal) {
            mediaController.setNetWorkChangeListener(this);
        }
        mediaController.setOnDownloadListener(this);
        mediaController.setOnLockChangeListener(this);
        mediaController.setOnScaleChangeListener(this);
        mediaController.setTitle(videoTitle);
        mediaController.setVodId(roomId);
        mediaController.setLocal(isLocal);
        if (!shareEnabled) {
            mediaController.hideShare();
        }
        if (listenOnly) {
            mediaController.setDownbtnvisibility(ViewGroup.GONE);
        }
        chatLayout = findViewById(R.id.show_chat_layout);
        pptContainer = (FrameLayout) findViewById(R.id.pptframelayout);
        fullscreenContainer = (FrameLayout) findViewById(R.id.fullscreenframelayout);
        videoContainer = (FrameLayout) findViewById(R.id.videoframelayout);
        bottomLayout = findViewById(R.id.bottomlayout);
        baijiayunVideoLayout = findViewById(R.id.baijiayun_video_layout);
        closeVideoButton = (ImageButton) findViewById(R.id.close_baijiayun_video);
        chatListView = (ListView) findViewById(R.id.listview);
        chatRoomTab = (TextView) findViewById(R.id.text_chatroom);
        handoutsTab = (TextView) findViewById(R.id.text_handouts);
        handoutsFrame = (FrameLayout) findViewById(R.id.chatroom_frame);
        handoutsTab.setOnClickListener(this);
        chatRoomTab.setOnClickListener(this);
        findViewById(R.id.btn_referm).setOnClickListener(this);
        closeVideoButton.setOnClickListener(this);
        leaveMessageText = (TextView) findViewById(R.id.text_act_chat_room);
        leaveMessageText.setOnClickListener(this);

        if (!isLocal) {
            if (!TextUtils.isEmpty(roomId) && !TextUtils.isEmpty(token)) {
                // restartPlayer turns roomId into liveId, defaultSeekValue into vodId and the
                // token into the session key before calling initPlayer.
                restartPlayer(roomId, token, defaultSeekValue, true);
            } else {
                ToastUtils.makeText(BJYReplayChatRoomActivity.this, "视频剪辑中，稍后再试!", Toast.LENGTH_LONG).show();
            }
        } else {
            initPlayer();
        }
        // Runs after the player views are attached and resizes the top area to the 320:180 ratio.
        adjustVideoHeight();
        emptyChatView = (EmojiconTextView) findViewById(R.id.listView_act_chat_room_emtpy);
        emptyChatView.setText("聊天室暂无消息" + EmojiManager.emojis[5].getText());
        chatListView.setEmptyView(emptyChatView);
        // Needs the room created by initPlayer; when no room exists it sets no adapter.
        bindChatList();
        mediaController.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // playState 0 means playing: a click pauses and stores 1, and a click in state 1
                // resumes and stores 0.
                if (mediaController.playState == 0) {
                    pauseVideo();
                    mediaController.playState = 1;
                } else if (mediaController.playState == 1) {
                    playVideo();
                    mediaController.playState = 0;
                    if (reloadPending) {
                        recreateRoom();
                        reloadPending = false;
                    }
                }
            }
        });
        mediaController.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek happens only when the thumb is released, not during the drag. The
                // progress is in seconds, because the time listener sets the bar's max to
                // totalTime.
                if (player != null) {
                    int progress = seekBar.getProgress();
                    seekProgress = progress;
                    player.seek(progress);
                }
            }


        });
        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, first 10, visible 5 and total 15 reaches the end and gives true; an
                // empty list gives false.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0) {
                    chatListAtBottom = true;
                } else {
                    chatListAtBottom = false;
                }
            }
        });
        findViewById(R.id.changepptvideo).setOnClickListener(this);
        buyPromptLayout = (RelativeLayout) findViewById(R.id.bjy_chatroom_go_buy_Rl);
        classTypeText = (TextView) findViewById(R.id.bjy_chatroom_banxing_tv);
        goBuyText = (TextView) findViewById(R.id.bjy_chatroom_go_buy_tv);
        classTypeText.setText(classType);
        goBuyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CourseCatalogueActivity.class);
                intent.putExtra("commodityId", commodityId);
                intent.putExtra("courseId", courseId);
                startActivity(intent);
            }
        });
        // The buy prompt applies only in audition mode: when the course is not bought and a class
        // type is known, chat input is hidden and the prompt shown. Otherwise the input is shown
        // and the prompt hidden.
        if (audition) {
            if (!isBought && !TextUtils.isEmpty(classType)) {
                findViewById(R.id.bjy_chat_input_box_ll).setVisibility(View.GONE);
                buyPromptLayout.setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.bjy_chat_input_box_ll).setVisibility(View.VISIBLE);
                buyPromptLayout.setVisibility(View.GONE);
            }
        }
        // Runs last, so local playback hides chat input whatever the audition branch decided.
        if (isLocal) {
            findViewById(R.id.bjy_chat_input_box_ll).setVisibility(View.GONE);
        }
    }

    /**
     * Creates the room from download models (local) or liveId, vodId and sessionKey (online), then
     * builds a lifecycle-bound player that tries definitions from 1080P down to SD. It registers
     * the time and status listeners, binds the player to the room before enterRoom and attaches
     * pptView and playerView. Launch progress then arrives through the LPLaunchListener methods.
     */
    private void initPlayer() {
        if (TextUtils.isEmpty(sessionKey)) {
            sessionKey = "test12345678";
        }
        if (isLocal) {
            room = BJYPlayerSDK.newPlayBackRoom(BJYReplayChatRoomActivity.this, (DownloadModel) getIntent().getSerializableExtra("videoDownloadModel"), (DownloadModel) getIntent().getSerializableExtra("signalDownloadModel"));
        } else {
            room = BJYPlayerSDK.newPlayBackRoom(BJYReplayChatRoomActivity.this, liveId, vodId, sessionKey);
        }
        BJLog.e("Enter", "enter room " + System.currentTimeMillis());
        player = new VideoPlayerFactory.Builder()
                .setSupportLooping(false)
                .setSupportBackgroundAudio(false)
                .setSupportBreakPointPlay(false)
                .setContext(BJYReplayChatRoomActivity.this)
                .setPreferredDefinitions(
                        new ArrayList<VideoDefinition>() {
                            {
                                add(VideoDefinition._1080P);
                                add(VideoDefinition._720P);
                                add(VideoDefinition.SHD);
                                add(VideoDefinition.HD);
                                add(VideoDefinition.SD);
                            }
                        }
                )
                .setLifecycle(getLifecycle())
                .build();
        // Online playback seeks to the saved startPosition before the room is entered; local
        // playback always starts at the beginning.
        if (!isLocal && player != null) {
            player.seek(startPosition);
        }
        player.addOnPlayingTimeChangeListener(new OnPlayingTimeChangeListener() {
            @Override
            public void onPlayingTimeChange(int currentTime, int totalTime) {
                // Times arrive in seconds: the controller's position and duration are kept in
                // milliseconds and the seek bar in seconds. For example, currentTime 75 gives
                // currentPosition 75000, progress 75 and text 00:01:15.
                mediaController.currentPosition = currentTime * 1000;
                mediaController.duration = totalTime * 1000;
                mediaController.seekBar.setMax(totalTime);
                mediaController.seekBar.setProgress(currentTime);
                mediaController.currentTimeText.setText(formatTime(currentTime));
                mediaController.totalTimeText.setText(formatTime(totalTime));
                // Read by the 2748 handler, which saves only when this is at least 1.
                currentPlayTime = currentTime;
            }
        });
        player.addOnPlayerStatusChangeListener(new OnPlayerStatusChangeListener() {
            @Override
            public void onStatusChange(PlayerStatus playerStatus) {
                // On completion the loading view is hidden and the controller is set to state 0.
                if (playerStatus == PlayerStatus.STATE_PLAYBACK_COMPLETED) {
                    mediaController.loadingView.setVisibility(View.GONE);
                    mediaController.updateState(0);
                }
                // Only STATE_STARTED counts as playing; the 2748 save is skipped in every other
                // state.
                if (playerStatus == PlayerStatus.STATE_STARTED) {
                    playing = true;
                } else {
                    playing = false;
                }
            }
        });
        // The player is bound to the room before enterRoom, so the room drives this player once it
        // launches.
        room.bindPlayer(player);
        mediaController.setPlayer(player);
        room.enterRoom(this);
        if (!isLocal && player != null) {
            // The status checker is created only once, even if initPlayer runs again through
            // restartPlayer.
            if (pollingTaskRunner == null) {
                pollingTaskRunner = new LiveStatusChecker(this);
                pollingTaskRunner.setCourse(course);
                pollingTaskRunner.setTimerTask(pollTask);
            }
        }
        // The slide view is tied to this room and starts in pptContainer, the main area, which
        // matches pptIsMain's initial true.
        pptView = new PPTView(context);
        pptView.setBackgroundColor(getResources().getColor(R.color.white));
        pptView.attachRoom(room);
        pptContainer.addView(pptView);
        playerView = (BJYPlayerView) findViewById(R.id.playerView);
        playerView.setAspectRatio(AspectRatio.AspectRatio_FILL_PARENT);
        player.bindPlayerView(playerView);
        playerView.setRenderType(1);
        // videoContainer is emptied before playerView is added, because a view that already has a
        // parent cannot be added to another container.
        videoContainer.removeAllViews();
        videoContainer.addView(playerView);
    }

    /**
     * Splits seconds into zero-padded hours, minutes and seconds: 3725 gives 01:02:05. Hours are
     * not capped at two digits, so 360000 gives 100:00:00.
     */
    private String formatTime(int time) {
        String hh = String.format("%02d", time / 3600);
        String mm = String.format("%02d", time % 3600 / 60);
        String ss = String.format("%02d", time % 60);
        return hh + ":" + mm + ":" + ss;
    }

    /**
     * The adapter reads messages straight from the room's chat view model. The subscription only
     * calls notifyDataSetChanged on the main thread, and is kept so onDestroy can dispose it.
     */
    private void bindChatList() {
        if (room != null) {
            final ChatAdapter adapter = new ChatAdapter(this, room);
            chatListView.setAdapter(adapter);
            chatSubscription = room.getChatVM().getObservableOfNotifyDataChange().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe((Consumer<List<IMessageModel>>) iMessageModels -> adapter.notifyDataSetChanged());
            // Selecting the message count scrolls the list to its end.
            chatListView.setSelection(room.getChatVM().getMessageCount());
        }
    }

    /**
     * All three containers are emptied first because each view can have only one parent. The main
     * view always goes to pptContainer, and the other goes to fullscreenContainer in fullscreen or
     * to the small videoContainer otherwise.
     */
    @Override
    public void onPptVideoSwitch(boolean pptLarge, boolean fullscreen) {
        pptIsMain = pptLarge;
        fullscreenContainer.removeAllViews();
        pptContainer.removeAllViews();
        videoContainer.removeAllViews();
        if (pptLarge) {
            if (fullscreen) {
                pptContainer.addView(pptView);
                fullscreenContainer.addView(playerView);
                fullscreenContainer.setVisibility(View.VISIBLE);
            } else {
                pptContainer.addView(pptView);
                videoContainer.addView(playerView);
                videoWindowShown = true;
                closeVideoButton.setVisibility(View.VISIBLE);
                fullscreenContainer.setVisibility(View.GONE);
            }
        } else {
            if (fullscreen) {
                fullscreenContainer.addView(pptView);
                pptContainer.addView(playerView);
                fullscreenContainer.setVisibility(View.VISIBLE);
            } else {
                videoContainer.addView(pptView);
                pptContainer.addView(playerView);
                closeVideoButton.setVisibility(View.GONE);
                fullscreenContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Places the views the same way as onPptVideoSwitch, but also hides the bottom and status
     * areas in fullscreen and shows them again when leaving it.
     */
    @Override
    public void onScaleChange(boolean fullscreen, boolean pptLarge) {
        pptIsMain = pptLarge;
        fullscreenContainer.removeAllViews();
        pptContainer.removeAllViews();
        videoContainer.removeAllViews();
        if (fullscreen) {
            if (pptLarge) {
                pptContainer.addView(pptView);
                fullscreenContainer.addView(playerView);
            } else {
                fullscreenContainer.addView(pptView);
                pptContainer.addView(playerView);
            }
            fullscreenContainer.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            appStatusView.setVisibility(View.GONE);
        } else {
            if (pptLarge) {
                pptContainer.addView(pptView);
                videoContainer.addView(playerView);
                closeVideoButton.setVisibility(View.VISIBLE);
            } else {
                videoContainer.addView(pptView);
                pptContainer.addView(playerView);
                // Leaving fullscreen with video as the main view makes the small window visible
                // again, since it now holds the slides.
                baijiayunVideoLayout.setVisibility(View.VISIBLE);
                closeVideoButton.setVisibility(View.GONE);
            }
            fullscreenContainer.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            appStatusView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both buttons set leaveAllowed and exitAllowed to true before calling onBackPressed, so that
     * call passes the gate and closes the activity. The evaluate button first opens
     * LiveEvaluationActivity with liveType "2".
     */
    private void showEvaluateDialog() {
        final Dialog dlg = new Dialog(context, R.style.dialog_style);
        View view = LayoutInflater.from(context).inflate(R.layout.act_evaluate_dialog, null);
        Window dialogWindow = dlg.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        view.findViewById(R.id.sevaluate_leave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveAllowed = true;
                exitAllowed = true;
                onBackPressed();
                dlg.dismiss();
            }
        });
        view.findViewById(R.id.evaluate_evaluate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveAllowed = true;
                exitAllowed = true;
                Intent intent = new Intent(context, LiveEvaluationActivity.class);
                intent.putExtra("module", module);
                intent.putExtra("courseId", course.getId());
                intent.putExtra("liveType", "2");
                intent.putExtra("videoid", channelNumber);
                startActivity(intent);
                onBackPressed();
                dlg.dismiss();
            }
        });
        dlg.setContentView(view);
        dlg.show();
    }

    private void adjustVideoHeight() {
        ViewGroup.LayoutParams layoutParams = topLayout.getLayoutParams();
        // For example, a 1080-pixel-wide screen gives 1080 * 180 / 320 = 607 pixels after integer
        // division.
        layoutParams.height = this.getResources().getDisplayMetrics().widthPixels * aspectHeight / aspectWidth;
        topLayout.setLayoutParams(layoutParams);
    }


    /**
     * Builds a fresh room from the same source initPlayer uses: download models for local
     * playback, otherwise the ids and session key.
     */
    private void recreateRoom() {
        if (isLocal) {
            room = BJYPlayerSDK.newPlayBackRoom(BJYReplayChatRoomActivity.this, (DownloadModel) getIntent().getSerializableExtra("videoDownloadModel"), (DownloadModel) getIntent().getSerializableExtra("signalDownloadModel"));
        } else {
            room = BJYPlayerSDK.newPlayBackRoom(BJYReplayChatRoomActivity.this, liveId, vodId, sessionKey);
        }
    }


    /**
     * Shows loading for steps 1 to 3 of an online launch. The first later step clears
     * launchInProgress and hides loading, and local playback never shows it. The log percentage is
     * step * 100 / totalSteps, for example step 2 of 4 gives 50.
     */
    @Override
    public void onLaunchSteps(int step, int totalSteps) {
        if (launchInProgress && !isLocal) {
            if (step == 1 || step == 2 || step == 3) {
                showLoading("正在加载视频", true);
            } else {
                launchInProgress = false;
                hideLoading();
            }
        }
        BJLog.e("EnterSteps:Replay:", "enter Room " + step * 100 / totalSteps + "% at:" + System.currentTimeMillis());
    }

    /**
     * The error dialog's button finishes the activity, since playback cannot continue without a
     * room.
     */
    @Override
    public void onLaunchError(LPError lpError) {
        showErrorDialogWithListener("进入直播回放失败，\n请退出重新尝试进入", new ConfirmDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(int flag, View body) {
                finish();
            }
        });
        BJLog.e("onLaunchError:Replay:", "ErrorCode：" + lpError.getCode() + "*****************   ErrorCodeMessage" + lpError.getMessage());
    }

    @Override
    public void onLaunchSuccess(PBRoom pbRoom) {
        BJLog.e("EnterSuccess:Replay:", "enter Room Success at:" + System.currentTimeMillis());
        // Once the room has launched, its announcement is requested.
        room.requestAnnouncement();
    }


    /**
     * The current room is quit before a new one is made. Both strings must be decimal numbers:
     * Long.parseLong throws NumberFormatException otherwise, and these calls sit outside the try.
     */
    public void restartPlayer(String roomId, String token, String seekTimeStr, boolean willPlay) {
        if (room != null) {
            room.quitRoom();
        }
        liveId = Long.parseLong(roomId);
        vodId = Long.parseLong(seekTimeStr);
        sessionKey = token;
        try {
            // An exception from initPlayer is printed and swallowed, leaving the activity open
            // with whatever fields were set before it.
            initPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playVideo() {
        // Only starts when not already playing, whereas pauseVideo pauses whenever a player
        // exists; both also swap the play button icon.
        if (player != null && !player.isPlaying()) {
            player.play();
            mediaController.playButton.setImageResource(R.drawable.zhanshi_icon_pause);
        }
    }

    public void pauseVideo() {
        if (player != null) {
            player.pause();
            mediaController.playButton.setImageResource(R.mipmap.zhanshi_icon_play);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_referm:
                openCustomerService();
                break;
            case R.id.changepptvideo:
                // A click within a second of the previous swap is ignored.
                if (System.currentTimeMillis() - lastClickTime < 1000) {
                    // A fast repeat click breaks out before lastClickTime is updated, so the
                    // one-second window is counted from the last accepted swap.
                    break;
                }
                lastClickTime = System.currentTimeMillis();
                fullscreenContainer.removeAllViews();
                pptContainer.removeAllViews();
                videoContainer.removeAllViews();
                // With slides as main, the slides move into the small videoContainer and the video
                // into pptContainer. The close button is then hidden, because closing would hide
                // the slides, and the controller's click flag is toggled in step.
                if (pptIsMain) {
                    videoContainer.addView(pptView);
                    pptContainer.addView(playerView);
                    baijiayunVideoLayout.setVisibility(View.VISIBLE);
                    closeVideoButton.setVisibility(View.GONE);
                    mediaController.setisclicks(false);
                    pptIsMain = false;

                } else {
                    pptContainer.addView(pptView);
                    videoContainer.addView(playerView);
                    closeVideoButton.setVisibility(View.VISIBLE);
                    mediaController.setisclicks(true);
                    pptIsMain = true;
                }
                break;
            case R.id.close_baijiayun_video:
                // Hides the small window; the swap branch that moves slides into it and
                // onScaleChange make it visible again.
                videoWindowShown = false;
                baijiayunVideoLayout.setVisibility(View.GONE);
                break;

            case R.id.text_act_chat_room:
                // Replays do not accept messages, so this tab only shows a toast.
                ToastUtils.makeText(context,"回放课程不支持留言",Toast.LENGTH_SHORT).show();
                break;
            case R.id.text_chatroom:
                chatRoomTab.setTextColor(getResources().getColor(R.color.theme_bar_title));
                handoutsTab.setTextColor(getResources().getColor(R.color.gb3b3b3));
                chatLayout.setVisibility(View.VISIBLE);
                handoutsFrame.setVisibility(View.GONE);
                break;
            case R.id.text_handouts:
                chatRoomTab.setTextColor(getResources().getColor(R.color.gb3b3b3));
                handoutsTab.setTextColor(getResources().getColor(R.color.theme_bar_title));
                chatLayout.setVisibility(View.GONE);
                handoutsFrame.setVisibility(View.VISIBLE);
                // The handouts fragment is created once with its arguments and added to
                // chatroom_frame; later clicks only show it. The chat tab hides the frame, not the
                // fragment.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (handoutsFragment == null) {
                    handoutsFragment = new HandoutFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("kpid", channelNumber);
                    bundle.putString("title", videoTitle);
                    bundle.putString("kejianurl", courseware);
                    bundle.putInt("tag", 10);
                    handoutsFragment.setArguments(bundle);
                    transaction.add(R.id.chatroom_frame, handoutsFragment);
                } else {
                    transaction.show(handoutsFragment);
                }
                transaction.commit();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the customer-service chat with the account's uid as both SDK token and customer id,
     * plus nickname and username.
     */
    private void openCustomerService() {
        Map<String, String> info = new HashMap<>();
        info.put("sdk_token", App.getAccount(context).getUid());
        info.put("nick_name", App.getAccount(context).getNickname());
        info.put("cellphone", App.getAccount(context).getUsername());
        info.put("description", "用户");
        UdeskConfig.Builder builder = new UdeskConfig.Builder();
        builder.setdefaultUserInfo(info);
        UdeskSDKManager.getInstance().entryChat(context, builder.build(), App.getAccount(context).getUid());
    }

    @Override
    public void handleOtherMessage(Message msg) {
        super.handleOtherMessage(msg);
        switch (msg.what) {
            case 2748:
                // A save needs a channel, a module, at least one second played and the player in
                // STATE_STARTED. setResult marks the caller's result as OK before saving.
                if (TextUtils.isEmpty(channelNumber) || TextUtils.isEmpty(module) || currentPlayTime < 1 || !playing) {
                    return;
                }
                setResult(RESULT_OK);
                try {
                    // Failures here are printed and dropped, for example when liveParams is null.
                    watchRecorder.savePlayPosition(channelNumber, String.valueOf(currentPlayTime), module, liveParams.getLivetype(), videoTitle, course.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4882:
                // startPosition has to be set before setUpViews, because initPlayer seeks to it.
                startPosition = lastPosition;
                setUpViews();
                LiveEntryHelper.fetchEvaluationState(context, handler, "2", course.getId(), module, channelNumber);
                break;
            // Shows the error text from msg.obj, then finishes every activity and clears the
            // cache.
            case 1000:
                showErrorDialog(String.valueOf(msg.obj));
                App.finishAll();
                CacheCleaner.clear();
                break;
            case 4886:
                // msg.obj must be a Boolean; anything else throws ClassCastException.
                exitAllowed = (Boolean) msg.obj;
                break;
            // Every other message number, after the base class has seen it, also finishes all
            // activities and clears the cache.
            default:
                App.finishAll();
                CacheCleaner.clear();
                break;
        }
    }

    /**
     * On a network change, the status bar is made translucent and the root view stops fitting
     * system windows.
     */
    @Override
    public void onNetWorkChange() {
        PermissionUtils.setRootViewFitsSystemWindows(this, false);
        PermissionUtils.setTranslucentStatus(this);
    }

    /**
     * Returns five strings: link, title, description, summary and icon resource id. The category
     * comes from the categoryname extra, or else from the home courses' exam title. Any exception,
     * such as a null liveParams, makes it return null.
     */
    @Override
    public String[] getShareContent() {
        String[] args = null;
        try {
            String categoryName;
            categoryName = getIntent().getStringExtra("categoryname");
            if (categoryName == null) {
                categoryName = App.getInstance().homeCourses.getExamTitle();
            }
            args = new String[5];
            args[0] = "http://www.classroom.example/live/h5liveDetailsView?cid="
                    +Uri.encode(course.getId())+"&channelnumber="+Uri.encode(channelNumber)
                    +"&roomid="+Uri.encode(liveParams.getTalkroomid())+"&coursename="+Uri.encode(course.getTitle())
                    +"&livetitle="+Uri.encode(videoTitle)+"&source=YTK&categoryname="+Uri.encode(categoryName);
            args[1] = "直播回放" + "|" + categoryName + "《"+course.getTitle()+"》";
            args[2] = videoTitle;
            args[3] = "针对零基础学员的直播课程，互动式教学，真人在线直播。";
            // The icon is passed as its resource id printed in decimal.
            args[4] = String.valueOf(R.mipmap.applog);

        } catch (Exception e) {
            e.printStackTrace();
            args = null;
        }
        return args;
    }

    /**
     * An empty modelTitle is replaced by a fixed key before the dialog opens. The dialog's show
     * call receives whether the video and courseware are already cached.
     */
    @Override
    public void onDownload(boolean isLargeVideo) {
        if (modelTitle == null || modelTitle.isEmpty()) {
            modelTitle = "modelStateValue";
        }
        new DownloadChoiceDialog(context, new DownloadChoiceDialog.OnChoiceListener() {
            @Override
            public void onVideoSelected() {
                // Module "26" passes the course title as the category; other modules pass the
                // categoryname extra.
                if (module.equals("26")) {
                    DownloadStarter.startDownload(true, (BaseActivity) context, isLargeVideo, channelNumber,
                            roomId, token, videoTitle, course.getTitle(),
                            module, videoTitle, true, false, DownloadType.Playback, modelTitle);
                } else {
                    DownloadStarter.startDownload(true, (BaseActivity) context, isLargeVideo, channelNumber,
                            roomId, token, videoTitle, getIntent().getStringExtra("categoryname"),
                            module, videoTitle, true, false, DownloadType.Playback, modelTitle);
                }
            }

            @Override
            public void onCoursewareSelected() {
                // Courseware is saved only when liveParams carries a courseware URL. Its title is
                // the model title with the replay word replaced by the courseware word.
                if (liveParams != null && !TextUtils.isEmpty(liveParams.getKejian())) {
                    String coursewareTitle = modelTitle.replace("直播回放", "课件资料");
                    CourseCacheHelper.saveCourseware((BaseActivity) context, liveParams.getKejian(),
                            videoTitle, liveParams.getKejianId(), videoTitle, true, coursewareTitle);
                }
            }
        }).show(DownloadStarter.isCachedWithToast(context, roomId, DownloadType.Playback, false),
                CourseCacheHelper.isCoursewareCachedWithToast(context, liveParams.getKejianId(), false), videoTitle);
    }

    @Override
    public void onLockChange(boolean lock) {
        locked = lock;
    }

    @Override
    public void onBackBlockChange(boolean shouldBlock) {
        backBlocked = shouldBlock;
    }

    private void leaveRoom(){
        if (room != null) {
            if (room.getCurrentUser() != null) {
                room.quitRoom();
            }
        }
        if (room != null) {
            room.quitRoom();
        }
    }

    /**
     * Restarts the status and heartbeat checkers if paused. The class-type session starts only for
     * module "26", although onPause stops it for any module.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (pollingTaskRunner != null) {
            if (!pollingTaskRunner.isRunning()) {
                pollingTaskRunner.setRunning(true);
            }
        }
        if (TextUtils.equals(module, "26")) {
            if (classTypeHelper != null) {
                classTypeHelper.start();
            }
        }
        if (watchRecorder != null) {
            if (!watchRecorder.isRunning())
                watchRecorder.setRunning(true);
        }
    }

    /**
     * Stops every timer-driven checker while the activity is not visible, so no progress is saved
     * and no status is polled in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (pollingTaskRunner != null && pollingTaskRunner.isRunning()) {
            pollingTaskRunner.setRunning(false);
        }
        if (classTypeHelper != null) {
            classTypeHelper.stop();
        }
        if (watchRecorder != null && watchRecorder.isRunning()) {
            watchRecorder.setRunning(false);
        }
    }

    /**
     * Quits the room first, then stops the helpers. Pending handler messages such as 2748 or 4882
     * are removed so none run against a torn-down activity, and finally the slide view and chat
     * subscription are released.
     */
    @Override
    public void onDestroy() {
        leaveRoom();
        if (classTypeHelper != null) {
            classTypeHelper.stop();
        }
        if (pollingTaskRunner != null) {
            pollingTaskRunner.release();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (pptView != null) {
            pptView.destroy();
        }
        if (watchRecorder != null) {
            watchRecorder.release();
        }
        LPRxUtils.dispose(chatSubscription);
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        if (backBlocked) {
            return;
        }
        // In fullscreen, the first back press only leaves fullscreen.
        if (player != null && mediaController.isFullscreen()) {
            mediaController.setFullscreen(false);
        } else {
            if (leaveAllowed && exitAllowed) {
                super.onBackPressed();
            } else {
                showEvaluateDialog();
            }
        }
    }

    private Disposable chatSubscription;
    /**
     * Runs on the heartbeat checker's timer and passes the work to handler as message 2748 instead
     * of saving on the timer's thread.
     */
    private TimerTask saveProgressTask = new TimerTask() {
        @Override
        public void run() {
            handler.obtainMessage(2748).sendToTarget();
        }
    };
    /**
     * Filled by the last-position reply and reset to 0 before each parse.
     */
    private int lastPosition;
    /**
     * Starts true before any status arrives; the status listener then sets it to true only in
     * STATE_STARTED.
     */
    private boolean playing = true;
    /**
     * Playing time in seconds from the time listener, saved by the 2748 handler.
     */
    private long currentPlayTime = 0;

    /**
     * Reads every row live from the room's chat view model without copying, so the count and rows
     * reflect the room at each layout pass.
     */
    public class ChatAdapter extends BaseAdapter {
        private Context context;
        private PBRoom room;
        public ChatAdapter(Context context, PBRoom room) {
            this.context = context;
            this.room = room;
        }
        @Override
        public int getCount() {
            // A null room gives an empty list.
            return room == null ? 0 : room.getChatVM().getMessageCount();
        }
        @Override
        public Object getItem(int arg0) {
            return room.getChatVM().getMessage(arg0);
        }
        @Override
        public long getItemId(int arg0) {
            return arg0;
        }
        @Override
        public View getView(int position, View v, ViewGroup parent) {
            ViewHolder holder;
            // New row views are inflated only when none is recycled; the holder caches the avatar
            // and text views in the view's tag.
            if (v == null) {
                v = LayoutInflater.from(context).inflate(R.layout.list_baijiayun_replaychat_item, null);
                holder = new ViewHolder();
                holder.avatar = (CircleNetworkImage) v.findViewById(R.id.icon_left_list_chat_item);
                holder.content = (EmojiconTextView) v.findViewById(R.id.tvContent_left_list_chat_item);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            IMessageModel contnet = room.getChatVM().getMessage(position);
            holder.avatar.setImageUrl(contnet.getFrom().getAvatar(), App.imageLoader);
            holder.avatar.setDefaultImageResId(R.mipmap.logo_default);
            holder.avatar.setErrorImageResId(R.mipmap.logo_default);
            String name =contnet.getFrom().getName();
            // Names that DateUtils.isMaskable accepts are replaced by DateUtils.mask(name, 4)
            // before display.
            if(DateUtils.isMaskable(name)){
                name= DateUtils.mask(contnet.getFrom().getName(),4);}
            SpannableString spannableString = new SpannableString(name + "：" + contnet.getContent());
            // The host check uses the unmasked name. The span covers the displayed name plus the
            // separator: for "abc" it is 0 to 4, covering "abc：", and it is blue for a host and
            // grey for anyone else.
            if (contnet.getFrom().getName().indexOf("主持人") != -1) {
                spannableString.setSpan( new ForegroundColorSpan(context.getResources().getColor(R.color.g3880e6)), 0, name.length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gb3b3b3)), 0, name.length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            holder.content.setText(spannableString);
            return v;
        }
        class ViewHolder {
            public CircleNetworkImage avatar;
            public EmojiconTextView content;
        }
    }
}
