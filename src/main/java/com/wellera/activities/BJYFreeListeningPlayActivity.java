/*
 * Plays free trial lessons with the BJY video player, beside a playlist of the lessons in the same
 * category. onCreate reads the ids from the intent, builds the list and the player, then fetches
 * the playlist. Success or failure, handler message 1 then refreshes the list and requests details
 * for the current video id. The details either hand off to FreeListeningPlayActivity or start BJY
 * playback from a vid and token. Two timer tasks share the ids: one checks watch status, and the
 * other posts message 2 to report the play position.
 */
package com.wellera.activities;

import app.adapter.FreeListeningAdapter2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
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
import com.wellera.bean.FreeListeningBean;
import com.wellera.utils.HttpUtils;
import com.wellera.utils.LiveHeartbeatChecker;
import com.wellera.utils.LiveStatusChecker;
import com.wellera.view.StatusBarHeightView;
import com.wellera.view.ToastUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the controller's lock and scale listener. The controller's lock state decides
 * whether back is ignored, and its fullscreen state hides the status bar spacer and the bottom
 * panel.
 */
public class BJYFreeListeningPlayActivity extends BaseActivity implements BJYVideoMediaController.OnLockChangeListener, BJYVideoMediaController.OnScaleChangeListener {
    private BJYVideoMediaController mediaController;
    /**
     * Token and vid parsed from the "parameters" JSON of a livesource "3" video and handed to the
     * player.
     */
    private String bjyVid, playToken;
    private LiveStatusChecker watchRecordTimer;
    private LiveHeartbeatChecker progressReporter;
    /**
     * Current selection. videoId and courseId change when a playlist row is tapped or when the
     * playlist marks the intent's video, and both go into every detail request and progress
     * report.
     */
    private String categoryId, courseId, videoId, videoTitle;
    private ListView playlistView;
    private FreeListeningAdapter2 playlistAdapter;
    private TextView titleTextView;
    private StatusBarHeightView statusBarView;
    private LinearLayout bottomLayout;
    private View videoContainer;
    private BJYPlayerView playerView;
    private IBJYVideoPlayer player;
    /**
     * Playlist entries, shared by reference with playlistAdapter, so changes show after
     * notifyDataSetChanged. The list is cleared before each fetch.
     */
    private ArrayList<FreeListeningBean.FreeListening> listenings = new ArrayList<>();
    /**
     * Set when back actually leaves the activity, so later player status callbacks stop touching
     * the controller views.
     */
    private boolean exiting = false;
    /**
     * Mirrors the controller's lock. While it is true, back presses are swallowed.
     */
    private boolean locked = false;
    /**
     * Reference 320 by 180 (16:9) frame from which adjustVideoHeight derives the height of the
     * video area.
     */
    private int refWidth = 320;
    private int refHeight = 180;
    /**
     * Last position read from the player, in milliseconds. Only message 2 updates it.
     */
    private long playPosition = 0L;
    /**
     * Sent unchanged as the last-video argument of every status check and heartbeat. Nothing in
     * this class reassigns it.
     */
    private String lastVideoId = "99999";
    /**
     * Only posts message 2, so reading the player and the title view happens on the handler's
     * thread rather than the task's.
     */
    private final TimerTask progressTask = new TimerTask() {
        @Override
        public void run() {
            playHandler.obtainMessage(2).sendToTarget();
        }
    };
    private final TimerTask watchRecordTask = new TimerTask() {
        @Override
        public void run() {
            // Skipped while either id is empty. Unlike progressTask, this task calls the checker
            // directly.
            if (!TextUtils.isEmpty(videoId) && !TextUtils.isEmpty(lastVideoId)) {
                watchRecordTimer.checkStatus(videoId, lastVideoId);
            }
        }
    };
    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper.
     */
    private Handler playHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1 follows every playlist response, success or failure: the rows are
                // refreshed, then details for the current videoId are requested.
                case 1:
                    playlistAdapter.notifyDataSetChanged();
                    loadVideoInfo();
                    break;
                case 2:
                    if (player != null) {
                        // The position is read in milliseconds and sent in whole seconds, so
                        // 65,400 ms is reported as "65". Nothing is sent before playback passes 0
                        // or while no video is selected.
                        playPosition = player.getCurrentPosition();
                        if (!TextUtils.isEmpty(videoId) && playPosition > 0) {
                            progressReporter.sendHeartbeat(videoId, String.valueOf(playPosition / 1000), lastVideoId, titleTextView.getText().toString(), courseId);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_listening_bjy_play);
        // Order matters. The views must exist before loadPlaylist, because parsePlaylist writes
        // the title. The player must exist before any response reaches playVideo.
        readIntent(getIntent());
        initPlaylistViews();
        initPlayer();
        loadPlaylist();
        // The reporters are created after the playlist request is queued. They are switched on
        // with setRunning(true) only in onResume, which follows onCreate.
        watchRecordTimer = new LiveStatusChecker(context);
        watchRecordTimer.setTask(watchRecordTask);
        progressReporter = new LiveHeartbeatChecker(context);
        progressReporter.setTask(progressTask);
    }

    private void readIntent(Intent intent) {
        categoryId = intent.getStringExtra("categoryId");
        courseId = intent.getStringExtra("courseId");
        videoId = intent.getStringExtra("videoID");
        videoTitle = intent.getStringExtra("title");
    }

    private void loadPlaylist() {
        // Cleared before the request so that a reload does not duplicate rows. The adapter is
        // refreshed only later, by message 1.
        listenings.clear();
        HashMap<String, String> params = new HashMap<>();
        params.put("categoryid", categoryId);
        // Fetches up to 1000 lessons on page 1 in a single request, so the list is never paged.
        params.put("pagesize", "1000");
        params.put("pageindex", "1");
        params.put("type", "2");
        params.put("courseId", courseId);
        params.put("sortType", "1");
        params.put("from", "androidapp");
        HttpUtils.request(context, logTag, App.baseUrl + "/video/getFreeVideoTermListByCategoryid", "获取试听课模块列表", params, this::onPlaylistResponse, this::onPlaylistError);
    }

    private void onPlaylistResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // A response without "list", or one that fails to parse, still sends message 1, so
            // video info is requested with the ids from the intent.
            if (json.has("list")) {
                parsePlaylist(json.optJSONArray("list"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        playHandler.sendEmptyMessage(1);
    }

    private void onPlaylistError(VolleyError error) {
        // A failed playlist request still sends message 1, so the intent's video is requested
        // anyway.
        playHandler.sendEmptyMessage(1);
    }

    private void parsePlaylist(JSONArray freeModuleList) {
        // An absent or empty array leaves the list empty. Playback still proceeds through message
        // 1 with the intent's ids.
        if (freeModuleList == null || freeModuleList.length() == 0) {
            return;
        }
        for (int i = 0; i < freeModuleList.length(); i++) {
            JSONObject moduleInfo = freeModuleList.optJSONObject(i);
            // Each entry is mapped with Gson. The entry whose id equals videoId is marked checked
            // and supplies the courseId and the visible title, overriding the intent's values.
            FreeListeningBean.FreeListening freeListening = new Gson().fromJson(moduleInfo.toString(), FreeListeningBean.FreeListening.class);
            if (TextUtils.equals(videoId, freeListening.getId())) {
                freeListening.setIscheck(true);
                courseId = freeListening.getCourseId();
                titleTextView.setText(freeListening.getTitle());
            }
            listenings.add(freeListening);
        }
    }

    private void initPlaylistViews() {
        statusBarView = findViewById(R.id.app_statu_view);
        bottomLayout = findViewById(R.id.bottom_layout);
        titleTextView = findViewById(R.id.play_title_now);
        playlistView = findViewById(R.id.freeplaylistview);
        playlistAdapter = new FreeListeningAdapter2(context, listenings);
        playlistView.setAdapter(playlistAdapter);
        playlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears every check mark, then marks the tapped lesson, switches videoId and
                // courseId to it and requests its details. The playing video changes only when
                // that response arrives.
                FreeListeningBean.FreeListening moduleItem = (FreeListeningBean.FreeListening) parent.getItemAtPosition(position);
                for (int i = 0; i < listenings.size(); i++) {
                    FreeListeningBean.FreeListening freeListening = listenings.get(i);
                    freeListening.setIscheck(false);
                    if (TextUtils.equals(moduleItem.getId(), freeListening.getId())) {
                        freeListening.setIscheck(true);
                        videoId = moduleItem.getId();
                        courseId = moduleItem.getCourseId();
                        titleTextView.setText(moduleItem.getTitle());
                        loadVideoInfo();
                    }
                }
                playlistAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initPlayer() {
        videoContainer = findViewById(R.id.fragment_video_layout);
        playerView = findViewById(R.id.activity_new_video_fl);
        mediaController = findViewById(R.id.fragment_video_alivc_controller);
        adjustVideoHeight();
        playerView.setBackgroundResource(R.mipmap.defualt_video_cover_image);
        // Breakpoint play is on, while looping and background audio are off. The definitions list
        // gives the preferred order, from 1080P down to SD.
        player = new VideoPlayerFactory.Builder()
                .setSupportLooping(false)
                .setSupportBackgroundAudio(false)
                .setSupportBreakPointPlay(true, context)
                .setPreferredDefinitions(new ArrayList<VideoDefinition>() {
                    {
                        add(VideoDefinition._1080P);
                        add(VideoDefinition._720P);
                        add(VideoDefinition.SHD);
                        add(VideoDefinition.HD);
                        add(VideoDefinition.SD);
                    }
                })
                .setLifecycle(getLifecycle())
                .build();
        player.bindPlayerView(playerView);
        playerView.setAspectRatio(AspectRatio.AspectRatio_16_9);
        playerView.setRenderType(0);
        // The intent's title shows until the detail response supplies the video's own Title.
        mediaController.setTitle(videoTitle);
        mediaController.setOnScaleChangeListener(this);
        mediaController.setParentLayout(videoContainer);
        mediaController.setOnLockChangeListener(this);
        // The controller gets this player so its buttons drive playback. It reports lock and
        // fullscreen changes back through the listeners set above.
        mediaController.setPlayer(player);
        mediaController.setDownbtnvisibility(View.GONE);
        addPlayerListeners();
        player.supportLooping(false);
    }

    /**
     * The height follows the screen width at 180/320. A screen 1080 px wide gives 1080 * 180 / 320
     * = 607 px after integer division.
     */
    private void adjustVideoHeight() {
        ViewGroup.LayoutParams videoParams = videoContainer.getLayoutParams();
        videoParams.height = getResources().getDisplayMetrics().widthPixels * refHeight / refWidth;
        videoContainer.setLayoutParams(videoParams);
    }

    private void addPlayerListeners() {
        player.addOnPlayingTimeChangeListener(new OnPlayingTimeChangeListener() {
            @Override
            public void onPlayingTimeChange(int current, int duration) {
                // The player reports seconds. The controller's fields keep milliseconds, while the
                // seek bar and labels use seconds. For example, 75 of 600 gives 75,000 and 600,000
                // ms, progress 75 of max 600, and labels 00:01:15 and 00:10:00.
                mediaController.currentPosition = current * 1000;
                mediaController.duration = duration * 1000;
                mediaController.seekBar.setMax(duration);
                mediaController.seekBar.setProgress(current);
                mediaController.currentTimeText.setText(formatTime(current));
                mediaController.totalTimeText.setText(formatTime(duration));
            }
        });

        player.addOnPlayerStatusChangeListener(new OnPlayerStatusChangeListener() {
            @Override
            public void onStatusChange(PlayerStatus status) {
                // Once back has started leaving the activity, status changes are ignored so that
                // no controller view is updated during teardown.
                if (exiting) {
                    return;
                }
                switch (status) {
                    case STATE_PAUSED:
                        mediaController.playButton.setImageResource(R.mipmap.zhanshi_icon_play);
                        break;
                    case STATE_STARTED:
                        mediaController.loadingView.setVisibility(View.GONE);
                        mediaController.playButton.setImageResource(R.drawable.zhanshi_icon_pause);
                        break;
                    case STATE_PREPARED:
                        // When the controller has asked to pause at preparation, playback pauses
                        // immediately and the controls are shown instead.
                        if (mediaController.pauseWhenPrepared) {
                            player.pause();
                            mediaController.playState = 1;
                            mediaController.overlayView.setVisibility(View.GONE);
                            mediaController.showControls();
                            mediaController.loadingView.setVisibility(View.GONE);
                        } else {
                            mediaController.overlayView.setVisibility(View.GONE);
                            mediaController.hintView.setVisibility(View.GONE);
                            mediaController.loadingView.setVisibility(View.GONE);
                        }
                        break;
                    case STATE_INITIALIZED:
                        mediaController.controlLayout.setVisibility(View.VISIBLE);
                        mediaController.loadingView.setVisibility(View.VISIBLE);
                        break;
                    case STATE_PLAYBACK_COMPLETED:
                        player.pause();
                        mediaController.updatePlayState(0);
                        mediaController.controlLayout.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }

    @Override
    public void onLockChange(boolean isLocked) {
        locked = isLocked;
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while locked. In fullscreen it first returns to the normal layout.
        // Only otherwise does it set exiting and leave.
        if (locked) {
            return;
        }
        if (player != null && mediaController.isFullscreen()) {
            mediaController.setFullscreen(false);
        } else {
            exiting = true;
            super.onBackPressed();
        }
    }

    private String formatTime(int rawTime) {
        // Splits whole seconds into hours, minutes and seconds, each zero-padded to two digits.
        // For example, 3725 gives 01:02:05. Hours above 99 print with more digits.
        int hours = rawTime / 3600;
        int minutesLeft = rawTime % 3600;
        int minutes = minutesLeft / 60;
        int seconds = minutesLeft % 60;
        return String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reporters are switched on at every resume, including the first one after onCreate.
        // onPause leaves them running and only pauses the player.
        if (watchRecordTimer != null && !watchRecordTimer.isRunning()) {
            watchRecordTimer.setRunning(true);
        }
        if (progressReporter != null && !progressReporter.isRunning()) {
            progressReporter.setRunning(true);
        }
        if (player != null) {
            player.play();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops both reporters and drops pending messages 1 and 2 so that none run after destroy,
        // then releases the player.
        super.onDestroy();
        if (watchRecordTimer != null) {
            watchRecordTimer.stop();
        }
        if (progressReporter != null) {
            progressReporter.stop();
        }
        if (playHandler != null) {
            playHandler.removeCallbacksAndMessages(null);
        }
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void onScaleChange(boolean isFullscreen) {
        // Fullscreen hides the status-bar spacer and the bottom panel; leaving fullscreen restores
        // both.
        if (isFullscreen) {
            statusBarView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            statusBarView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Details are requested by course id, with the current videoId sent as termid. The uid and
     * session id come from the account held by App.
     */
    private void loadVideoInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("courseId", courseId);
        params.put("termid", videoId);
        HttpUtils.request(context, logTag, App.baseUrl + "/video/getFreeVideoList", "【免费试听】获取新版试听视频列表_Cloned", params, this::onVideoInfoResponse, this::onVideoInfoError);
    }

    private void onVideoInfoResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // A non-zero errcode, a missing or empty list, or a parse failure plays nothing and
            // shows no message.
            if (json.optInt("errcode") == 0) {
                if (json.has("list")) {
                    JSONArray listJSONArray = json.optJSONArray("list");
                    if (listJSONArray.length() > 0) {
                        JSONObject freeListeningInfo = (JSONObject) listJSONArray.get(0);
                        // When the first item has a videoList, the first video in that list plays.
                        // Otherwise the item itself is taken as the video. Either way, its Title
                        // replaces the controller title.
                        if (freeListeningInfo.has("videoList")) {
                            JSONArray videoListJSONArray = freeListeningInfo.optJSONArray("videoList");
                            if (videoListJSONArray.length() > 0) {
                                JSONObject videoInfo = (JSONObject) videoListJSONArray.get(0);
                                String livesource = videoInfo.optString("livesource");
                                String title = videoInfo.optString("Title");
                                mediaController.setTitle(title);
                                playVideo(livesource, videoInfo);
                            }
                        } else {
                            String livesource = freeListeningInfo.optString("livesource");
                            String title = freeListeningInfo.optString("Title");
                            mediaController.setTitle(title);
                            playVideo(livesource, freeListeningInfo);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onVideoInfoError(VolleyError error) {
        // Only a network failure of the details request shows a toast.
        ToastUtils
                .makeText(context, R.string.network_error, Toast.LENGTH_SHORT)
                .show();
    }

    private void playVideo(String livesource, JSONObject videoInfo) {
        // livesource "1" reopens the same ids in FreeListeningPlayActivity and finishes this
        // activity. "3" plays here through BJY. Any other value does nothing.
        if (TextUtils.equals(livesource, "1")) {
            Intent intent = new Intent(context, FreeListeningPlayActivity.class);
            intent.putExtra("categoryId", categoryId);
            intent.putExtra("courseId", courseId);
            intent.putExtra("videoID", videoId);
            startActivity(intent);
            finish();
        } else if (TextUtils.equals(livesource, "3")) {
            // The parameters field is itself a JSON string that holds the token and vid.
            String parameters = videoInfo.optString("parameters");
            try {
                JSONObject jsonObject = new JSONObject(parameters);
                playToken = jsonObject.optString("token");
                bjyVid = jsonObject.optString("vid");
                // vid must be a decimal number; a missing or non-numeric vid is not played.
                player.setupOnlineVideoWithId(Long.parseLong(bjyVid), playToken);
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }

    }
}
