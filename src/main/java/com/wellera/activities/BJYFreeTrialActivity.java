/*
 * Shows a course's free trial lessons, split into recorded videos played inline through a
 * Baijiayun player and live classes shown as a cover image and opened through LiveCourseLauncher.
 * loadData resolves the subject and calls requestFreeTrialList, which refills videoItems and
 * liveItems from the server response and posts message 209696. handleMessage rebuilds the title,
 * list, buy bar and current item for the video tab on 209696 and for the live tab on 209697. Tab
 * selection and list clicks update tabType, videoIndex and liveIndex, which those rebuilds read to
 * restore the selection. Two timer tasks feed the study time and play record reporters, and
 * message 2 carries the periodic play record save into handleMessage.
 */
package com.wellera.activities;

import imageloader.ImageLoader;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.baijiayun.videoplayer.VideoPlayerFactory;
import com.baijiayun.videoplayer.listeners.OnPlayerStatusChangeListener;
import com.baijiayun.videoplayer.listeners.OnPlayingTimeChangeListener;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.render.AspectRatio;
import com.baijiayun.videoplayer.widget.BJYPlayerView;
import com.wellera.App;
import com.wellera.R;
import com.wellera.baijiayun.view.BJYVideoMediaController;
import com.wellera.bean.FreeTrialItem;
import com.wellera.utils.LiveCourseLauncher;
import com.wellera.utils.ApiRequest;
import com.wellera.utils.PlayRecordReporter;
import com.wellera.utils.StudyTimeReporter;
import com.wellera.view.ConsultDialog;
import com.wellera.view.ToastUtils;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import adapters.FreeTrialAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives enlarge and restore events from the media controller through onScaleChanged, and
 * uses the inherited handler and handleMessage to run list refreshes and play record saves.
 */
public class BJYFreeTrialActivity extends BaseActivity implements BJYVideoMediaController.OnScaleChangeListener {

    /**
     * One adapter serves both tabs; handleMessage swaps its data between videoItems and liveItems,
     * so a row position means a different item on each tab.
     */
    private FreeTrialAdapter adapter;
    public RelativeLayout topBarLayout;
    private RelativeLayout goBuyLayout;
    public TextView titleText;
    private TextView switchSubjectText, goBuyText, banxingText;
    private TabLayout tabLayout;
    private String categoryId;
    public String courseId;
    /**
     * Cleared and refilled on each response with errcode 0, so after a subject switch they hold
     * only that subject's items; entries with isLiveClass equal to 1 go to liveItems.
     */
    private ArrayList<FreeTrialItem.ListBean> videoItems = new ArrayList<>();
    private ArrayList<FreeTrialItem.ListBean> liveItems = new ArrayList<>();
    /**
     * Item last chosen or restored on either tab; its title goes with each play record, and on the
     * live tab its cover is the one shown.
     */
    private FreeTrialItem.ListBean currentItem;
    public String currentVideoId;
    /**
     * Position last read from the player by message 2; only that handler case reads or writes it.
     */
    private long playPosition = 0;
    /**
     * Each tab keeps its own selected row so switching tabs brings back that tab's selection;
     * handleMessage resets an index to 0 when it is past the end, e.g. videoIndex 4 with three
     * videos becomes 0.
     */
    private int videoIndex = 0;
    private int liveIndex = 0;

    private ImageView liveCoverImage;
    private RecyclerView recyclerView;
    private FreeTrialItem freeTrialItem;
    private boolean isTimerActive = false; //定时器开启状态
    /**
     * tabType is either "video" or "live" and decides what a list click does; placeholderId goes
     * with study time, play records and live launches.
     */
    private String placeholderId, tabType;
    public LinearLayout typeLayout;

    // 播放器
    private View videoLayout;
    /**
     * The player view, its media controller and the player instance are wired together in
     * initVideoPlayer and used by the tab, click and status handlers.
     */
    private BJYPlayerView playerView;
    private BJYVideoMediaController mediaController;
    private IBJYVideoPlayer videoPlayer;//播放器实例
    private StudyTimeReporter studyTimeReporter; //计算学时类
    private PlayRecordReporter playRecordReporter;//上传播放记录类
    /**
     * Subject name placed before the tab title text in handleMessage; showSwitchDialog replaces it
     * when the subject changes.
     */
    private String shortTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views and the adapter must exist before initVideoPlayer and initListeners use them, and
        // the listeners must be in place before loadData selects the first tab.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_trial_bjy);
        placeholderId = "99999";
        tabType = "video";
        categoryId = getIntent().getStringExtra("categoryId");
        courseId = getIntent().getStringExtra("courseId");
        shortTitle = getIntent().getStringExtra("shortTitle");
        initViews();
        initVideoPlayer();
        initListeners();
        loadData(categoryId, courseId);

        // The reporters are built here but started in onResume, which runs after onCreate, so each
        // gets its timer task before it starts.
        studyTimeReporter = new StudyTimeReporter(context);
        studyTimeReporter.setTimerTask(saveProgressTask);
        playRecordReporter = new PlayRecordReporter(context);
        // The play record reporter takes the course held by App at creation time, not the courseId
        // passed in the intent.
        playRecordReporter.setCourse(App.getInstance().currentCourse);
        playRecordReporter.setTimerTask(heartbeatTask);
    }

    private void initViews() {
        topBarLayout = findViewById(R.id.free_trial_topbar_rl);
        titleText = findViewById(R.id.free_trial_title_tv);
        switchSubjectText = findViewById(R.id.switch_subject_tv);
        typeLayout = findViewById(R.id.audition_type_ll);
        tabLayout = findViewById(R.id.audition_tablayout);
        liveCoverImage = findViewById(R.id.free_trial_live_cover);
        recyclerView = findViewById(R.id.free_trial_rv);
        goBuyLayout = findViewById(R.id.free_trial_go_buy_Rl);
        goBuyText = findViewById(R.id.free_trial_go_buy_tv);
        banxingText = findViewById(R.id.banxing_tv);

        // 设置RecyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts empty; rows appear only when handleMessage hands it a list.
        adapter = new FreeTrialAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void initVideoPlayer() {
        videoLayout = findViewById(R.id.fragment_video_layout);
        playerView = findViewById(R.id.activity_new_video_fl);
        mediaController = findViewById(R.id.fragment_video_alivc_controller);
        // The default cover stays as the view background until the player renders a video.
        playerView.setAspectRatio(AspectRatio.AspectRatio_MATCH_PARENT);
        playerView.setBackgroundResource(R.mipmap.defualt_video_cover_image);
        // 设置预设清晰度为 SD
        videoPlayer = new VideoPlayerFactory.Builder()
                .setSupportLooping(false)
                .setSupportBackgroundAudio(false)
                .setSupportBreakPointPlay(true, context)
                .setPreferredDefinitions(new ArrayList<VideoDefinition>() {{
                    add(VideoDefinition.SD);
                }})
                .setLifecycle(getLifecycle())
                .build();
        // Binding the view before the controller gets the player lets the controller act on a
        // player that already has its output surface.
        videoPlayer.bindPlayerView(playerView);
        playerView.setRenderType(0);

        // The controller reports scale changes back here, takes videoLayout as the layout to
        // resize, and drives the same player instance.
        mediaController.setOnScaleChangeListener(this);
        mediaController.setParentLayout(videoLayout); // 设置父布局
        mediaController.setPlayer(videoPlayer);
        bindPlayerListeners(); //绑定事件回调

        videoPlayer.supportLooping(false);
    }

    private void initListeners() {
        switchSubjectText.setOnClickListener(new SwitchSubjectClickListener(this));
        // The clicked row is highlighted first, then handled by the current tabType.
        adapter.setOnItemClickListener((view, position) -> {
            adapter.setSelectedPosition(position);
            if (tabType.equals("video")) {
                videoIndex = position;
                currentItem = videoItems.get(position);
                // A video plays in place only when both its vid and its token are present; vid is
                // parsed as a long, so it must be numeric.
                if (!TextUtils.isEmpty(currentItem.getParameters().getVid()) && !TextUtils.isEmpty(currentItem.getParameters().getToken())) {
                    videoPlayer.setupOnlineVideoWithId(Long.parseLong(currentItem.getParameters().getVid()), currentItem.getParameters().getToken());
                } else {
                    // Without a vid and token, the same subject reopens in FreeTrialActivity with
                    // the same extras, and this screen closes.
                    startActivity(new Intent(this, FreeTrialActivity.class)
                            .putExtra("shortTitle", shortTitle)
                            .putExtra("categoryId", categoryId)
                            .putExtra("courseId", courseId));
                    finish();
                }
            } else if (tabType.equals("live")) {
                liveIndex = position;
                // Live rows start the live class from the clicked item's channel number, passing
                // whether the commodity is bought (isBuy equal to 1), its id and banxing.
                LiveCourseLauncher liveCourseLauncher = new LiveCourseLauncher
                        (this
                                , liveItems.get(position).getChannelnumber()
                                , placeholderId
                                , courseId
                                , freeTrialItem.getIsBuy() == 1
                                , freeTrialItem.getId()
                                , freeTrialItem.getBanxing(), true);
                liveCourseLauncher.launch();
            }
        });

        goBuyText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Opens the catalogue for the commodity loaded in freeTrialItem along with the
                // current courseId.
                startActivity(new Intent(BJYFreeTrialActivity.this, CourseCatalogueActivity.class)
                        .putExtra("commodityId", freeTrialItem.getId())
                        .putExtra("courseId", courseId));
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 shows the player and hides the live cover; the running video is paused,
                // and message 209696 reloads the item at videoIndex.
                if (tab.getPosition() == 0) {
                    tabType = "video";
                    liveCoverImage.setVisibility(View.GONE);
                    videoLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(videoLayout, View.VISIBLE);
                    if (videoPlayer.isPlaying()) {
                        videoPlayer.pause();
                    }
                    handler.sendEmptyMessage(209696);
                } else if (tab.getPosition() == 1) {
                    tabType = "live";
                    videoLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(videoLayout, View.GONE);
                    // The live tab hides the player and pauses it without checking its state, then
                    // message 209697 loads the live list and the cover at liveIndex.
                    videoPlayer.pause();
                    liveCoverImage.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessage(209697);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    // 显示切换科目弹窗
    final void showSwitchDialog(View view) {
        // The dialog callback stores the new courseId and shortTitle before calling loadData, so
        // the rebuilt title carries the new subject name.
        new ConsultDialog(this, courseId, (bean, categoryId, courseId, extra) -> {
            this.courseId = courseId;
            this.shortTitle = bean.getShortTitle();
            loadData(categoryId, courseId);
        }, topBarLayout, App.getInstance().homeCourses.getCourseList());
    }

    /**
     * Set once on back press; after that the status listener ignores all player events, so the
     * controller views are not touched while the screen closes.
     */
    private boolean isBackPressed = false;

    @Override
    public void onBackPressed() {
        isBackPressed = true;
        super.onBackPressed();
    }

    // 加载数据方法
    public void loadData(String categoryId, String courseId) {
        // Empty or null arguments fall back to the category and course held by App, so a bare
        // intent still loads the current subject.
        categoryId = TextUtils.isEmpty(categoryId) ? App.getInstance().currentCategory.getCategoryId() + "" : categoryId;
        courseId = TextUtils.isEmpty(courseId) ? App.getInstance().currentCourse.getId() : courseId;
        // Only uid, sessionid and courseId are sent in the request; categoryId is passed along but
        // not added to the parameters.
        requestFreeTrialList(categoryId, courseId);
        // If tab 0 is already selected, TabLayout reports a reselection, which is ignored here, so
        // the refresh for a new subject comes from the message posted by the request.
        tabLayout.getTabAt(0).select();
    }

    private void bindPlayerListeners() {
        //视频时间更新回调
        videoPlayer.addOnPlayingTimeChangeListener(new OnPlayingTimeChangeListener() {
            @Override
            public void onPlayingTimeChange(int currentTime, int totalTime) {
                // The callback values are treated as seconds: the controller's position and
                // duration fields are given them times 1000, while the seek bar and time labels
                // use them unchanged.
                mediaController.currentPosition = currentTime * 1000;
                mediaController.duration = totalTime * 1000;
                mediaController.seekBar.setMax(totalTime);
                mediaController.seekBar.setProgress(currentTime);
                mediaController.currentTimeText.setText(formatTime(currentTime));
                mediaController.totalTimeText.setText(formatTime(totalTime));
            }
        });

        //视频播放器状态回调
        videoPlayer.addOnPlayerStatusChangeListener(new OnPlayerStatusChangeListener() {
            @Override
            public void onStatusChange(PlayerStatus status) {
                // Once back has been pressed, every player status change is ignored.
                if (isBackPressed) {
                    return;
                }
                switch (status) {
                    case STATE_INITIALIZED:
                        mediaController.playControlLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(mediaController.playControlLayout, View.VISIBLE);
                        mediaController.logoLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(mediaController.logoLayout, View.VISIBLE);
                        break;
                    case STATE_PREPARED://准备完成
                        // With pauseOnPrepared set, the prepared video is held paused with
                        // playState 1 and the pause controls shown, and the cover view is left in
                        // place; otherwise the cover and centre play view are hidden.
                        if (mediaController.pauseOnPrepared) {
                            videoPlayer.pause();
                            mediaController.playState = 1;//设置播放器状态为暂停
                            mediaController.centerPlayView.setVisibility(View.GONE);
                            mediaController.showPauseState();
                            //隐藏logo
                            mediaController.logoLayout.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(mediaController.logoLayout, View.GONE);
                            break;
                        }
                        mediaController.centerPlayView.setVisibility(View.GONE);
                        mediaController.coverView.setVisibility(View.GONE);

                        mediaController.logoLayout.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(mediaController.logoLayout, View.GONE);
                        break;
                    case STATE_STARTED:
                        mediaController.logoLayout.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(mediaController.logoLayout, View.GONE);
                        mediaController.playButton.setImageResource(R.drawable.zhanshi_icon_pause);
                        break;
                    case STATE_PAUSED:
                        mediaController.playButton.setImageResource(R.mipmap.zhanshi_icon_play);
                        break;
                    // Looping is off, so a finished video reaches this state; it is paused and the
                    // control bar is replaced by the replay layout.
                    case STATE_PLAYBACK_COMPLETED: //播放完成时显示重播
                        videoPlayer.pause();
                        //显示重播按钮
                        mediaController.replayLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(mediaController.replayLayout, View.VISIBLE);
                        //隐藏播放控制栏
                        mediaController.playControlLayout.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(mediaController.playControlLayout, View.GONE);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void requestFreeTrialList(final String categoryId, final String courseId) {
        HashMap<String, String> params = new HashMap<>();
        // The user id and session id come from the stored user info on each request.
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        params.put("courseId", courseId);

        ApiRequest.request(context, tag, App.baseUrl + "/video/getFreeVideoList", "【免费试听】获取新版试听视频列表_Cloned", params, responseStr -> {
            try {
                JSONObject response = new JSONObject(responseStr);
                // For any errcode other than 0 nothing changes: the lists are not cleared and no
                // refresh message is sent.
                if (response.optInt("errcode") == 0) {
                    freeTrialItem = new Gson().fromJson(response.toString(), FreeTrialItem.class); // 用 Gson 解析数据
                    videoItems.clear();
                    liveItems.clear();
                    if (response.has("list")) {
                        JSONArray listArray = response.optJSONArray("list");
                        for (int i = 0; i < listArray.length(); i++) {
                            JSONObject listObj = (JSONObject) listArray.get(i);
                            // A list entry with a videoList is a group whose children are sorted
                            // one by one; an entry without one is itself an item.
                            if (listObj.has("videoList")) {
                                JSONArray videoListArray = listObj.optJSONArray("videoList");
                                for (int j = 0; j < videoListArray.length(); j++) {
                                    FreeTrialItem.ListBean listBean = new Gson().fromJson(videoListArray.get(j).toString(), FreeTrialItem.ListBean.class);
                                    // isLiveClass equal to 1 marks a live item; any other value,
                                    // including a missing one read as 0 by Gson, counts as a
                                    // video.
                                    if (listBean.getIsLiveClass() == 1) {
                                        liveItems.add(listBean);
                                    } else {
                                        videoItems.add(listBean);
                                    }
                                }
                            } else {
                                FreeTrialItem.ListBean listBean = new Gson().fromJson(listObj.toString(), FreeTrialItem.ListBean.class); // 用 Gson 解析数据
                                if (listBean.getIsLiveClass() == 1) {
                                    liveItems.add(listBean);
                                } else {
                                    videoItems.add(listBean);
                                }
                            }
                            // Posted once for each top-level entry; an empty or missing list posts
                            // nothing, so the screen keeps whatever it showed before.
                            handler.sendEmptyMessage(209696);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            // Network failures only show a toast; the lists and the screen stay as they were.
            Toast toast = ToastUtils.makeText(context, R.string.network_error, Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
        });
    }


    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 209696: // 显示视频试听列表
                // Rebuilds the video tab: the content area is shown when there are videos,
                // otherwise the empty message replaces it.
                titleText.setText(shortTitle + "视频试听");
                if (videoItems.size() > 0) {
                    View contentView = findViewById(R.id.video_free_trial_content);
                    contentView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(contentView, View.VISIBLE);
                    View noContentView = findViewById(R.id.free_trial_no_content_tv);
                    noContentView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(noContentView, View.GONE);

                    if (videoIndex > videoItems.size() - 1) {
                        videoIndex = 0;
                    }
                    adapter.setSelectedPosition(videoIndex);
                    currentItem = videoItems.get(videoIndex);
                    currentVideoId = currentItem.getId();
                    // Each refresh sets up the selected video again through its vid and token.
                    videoPlayer.setupOnlineVideoWithId(Long.parseLong(currentItem.getParameters().getVid()), currentItem.getParameters().getToken());
                    // The buy bar is hidden when the commodity is bought (isBuy equal to 1) or has
                    // no banxing text; otherwise banxing is shown in it.
                    if (freeTrialItem.getIsBuy() == 1 || TextUtils.isEmpty(freeTrialItem.getBanxing())) {
                        goBuyLayout.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(goBuyLayout, View.GONE);
                    } else {
                        banxingText.setText(freeTrialItem.getBanxing());
                        goBuyLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(goBuyLayout, View.VISIBLE);
                    }
                    // The list data is set after the selection so the adapter highlights the
                    // restored row.
                    adapter.setData(videoItems);
                } else {
                    View contentView = findViewById(R.id.video_free_trial_content);
                    contentView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(contentView, View.GONE);
                    View noContentView = findViewById(R.id.free_trial_no_content_tv);
                    noContentView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(noContentView, View.VISIBLE);
                }
                break;
            case 209697: // 显示直播试听列表
                // Rebuilds the live tab in the same way as the video tab, but loads the selected
                // item's cover instead of setting up a video.
                titleText.setText(shortTitle + "直播试听");
                if (liveItems.size() > 0) {
                    View contentView = findViewById(R.id.video_free_trial_content);
                    contentView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(contentView, View.VISIBLE);
                    View noContentView = findViewById(R.id.free_trial_no_content_tv);
                    noContentView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(noContentView, View.GONE);
                    if (liveIndex > liveItems.size() - 1) {
                        liveIndex = 0;
                    }
                    adapter.setSelectedPosition(liveIndex);
                    currentItem = liveItems.get(liveIndex);
                    ImageLoader.with(this).load(currentItem.getCover()).into(liveCoverImage);
                    if (freeTrialItem.getIsBuy() == 1 || TextUtils.isEmpty(freeTrialItem.getBanxing())) {
                        goBuyLayout.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(goBuyLayout, View.GONE);
                    } else {
                        banxingText.setText(freeTrialItem.getBanxing());
                        goBuyLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(goBuyLayout, View.VISIBLE);
                    }
                    adapter.setData(liveItems);
                } else {
                    View contentView = findViewById(R.id.video_free_trial_content);
                    contentView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(contentView, View.GONE);
                    View noContentView = findViewById(R.id.free_trial_no_content_tv);
                    noContentView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(noContentView, View.VISIBLE);
                }
                break;
            case 2:
                // Message 2 comes from heartbeatTask; a record is saved only for a known video
                // whose position is above 0.
                if (videoPlayer != null) {
                    playPosition = videoPlayer.getCurrentPosition();
                    if (!TextUtils.isEmpty(currentVideoId) && playPosition > 0) {
                        // The position is divided by 1000 with integer division and sent as a
                        // string, so 65432 becomes "65".
                        playRecordReporter.savePlayRecord(currentVideoId, String.valueOf(playPosition / 1000), placeholderId, currentItem.getTitle(), courseId);
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each reporter starts only if it is not already running, so repeated resumes do not start
        // it twice.
        if (studyTimeReporter != null && !studyTimeReporter.isStarted()) {
            studyTimeReporter.start(true);
        }
        if (playRecordReporter != null && !playRecordReporter.isStarted()) {
            playRecordReporter.start(true);
        }
        // On return, for example from a live class, the cover and row highlight are restored from
        // liveIndex, and currentItem becomes that live item.
        if (adapter != null && currentItem != null && liveItems.size() > 0) {
            currentItem = liveItems.get(liveIndex);
            ImageLoader.with(this).load(currentItem.getCover()).into(liveCoverImage);
            adapter.setSelectedPosition(liveIndex);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (studyTimeReporter != null) {
            studyTimeReporter.cancel();
        }
        if (playRecordReporter != null) {
            playRecordReporter.cancel();
        }
        if (handler != null) {
            // Removing all pending messages stops heartbeat and refresh messages from reaching
            // handleMessage after the player is released below.
            handler.removeCallbacksAndMessages(null);
        }
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

    // 定时上报学时
    private TimerTask saveProgressTask = new TimerTask() {
        @Override
        public void run() {
            // Study time is submitted only while isTimerActive is set and both the video id and
            // placeholderId are non-empty.
            if (isTimerActive && !TextUtils.isEmpty(currentVideoId) && !TextUtils.isEmpty(placeholderId)) {
                studyTimeReporter.submitStudyTime(currentVideoId, placeholderId);
            }
        }
    };

    // 定时触发保存播放记录
    private TimerTask heartbeatTask = new TimerTask() {
        @Override
        public void run() {
            // The task does not read the player itself; it posts message 2 so the position is read
            // and saved in handleMessage.
            handler.obtainMessage(2).sendToTarget();
        }
    };

    @Override
    public void onScaleChanged(boolean isZoom) {
        // Enlarging hides the top bar, tab bar, buy bar and page background so only the player
        // remains; restoring makes all four visible again.
        if (isZoom) {
            topBarLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(topBarLayout, View.GONE);
            typeLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(typeLayout, View.GONE);
            goBuyLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(goBuyLayout, View.GONE);
            View background = findViewById(R.id.main_view_background);
            background.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(background, View.GONE);
        } else {
            topBarLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(topBarLayout, View.VISIBLE);
            typeLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(typeLayout, View.VISIBLE);
            goBuyLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(goBuyLayout, View.VISIBLE);
            View background = findViewById(R.id.main_view_background);
            background.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(background, View.VISIBLE);
        }
    }

    /**
     * Splits a second count into two-digit fields, e.g. 3725 gives 3725 / 3600 = 1, 125 / 60 = 2
     * and 125 % 60 = 5, so "01:02:05"; hours above 99 print with more digits.
     */
    private String formatTime(int seconds) {
        String hours = String.format("%02d", seconds / 3600);
        String min = String.format("%02d", (seconds % 3600) / 60);
        String sec = String.format("%02d", (seconds % 3600) % 60);
        return hours + ":" + min + ":" + sec;
    }
}
