/*
 * Plays a free trial video in an ExoVideoView beside a list of the course's other free lessons.
 * onCreate reads the ids from the intent, binds the views and loads the playlist. The playlist
 * reply marks the current lesson and posts message 1, which redraws the list and asks
 * loadVideoAddress where to play it. playVideo either plays the video on this screen or hands off
 * to the BJY player and closes. While the screen is alive, two recorders run timer tasks: one
 * reports that a lesson is being watched, the other saves the position through message 2, and both
 * check isPlaying, which onPlaybackStateChanged keeps current.
 */
package com.wellera.activities;

import app.adapter.FreeListeningAdapter2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.FreeListeningBean.FreeListening;
import com.wellera.exoplayer.BaseVideoActivity;
import com.wellera.exoplayer.ExoVideoTypes;
import com.wellera.exoplayer.ExoVideoView;
import com.wellera.utils.HttpUtils;
import com.wellera.utils.LiveHeartbeatChecker;
import com.wellera.utils.LiveStatusChecker;
import com.wellera.utils.PermissionUtils;
import com.wellera.view.StatusBarHeightView;
import com.wellera.view.ToastUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeListeningPlayActivity extends BaseVideoActivity implements ExoVideoView.ControlListener {

    private ExoVideoView videoView;
    private String videoId;
    private String categoryId;
    private String courseId;
    /**
     * Fixed module value sent with every watch report and every progress save for free lessons.
     */
    private String moduleId = "99999";
    private String videoCode;
    private String coverUrl;
    /**
     * volatile so that a change made by onPlaybackStateChanged is seen by the timer tasks, which
     * may run on another thread; it is true only while the player reports PLAYING.
     */
    private volatile boolean isPlaying = false;
    private ListView listView;
    private LiveStatusChecker watchRecorder;
    private LiveHeartbeatChecker progressRecorder;
    private long playPosition = 0;
    private TextView titleView;
    private ArrayList<FreeListening> playlist = new ArrayList<>();
    private FreeListeningAdapter2 playlistAdapter;
    private StatusBarHeightView statusBarView;
    private LinearLayout bottomLayout;
    /**
     * Message 1 follows the playlist reply, and message 2 is posted by saveProgressTask.
     */
    private Handler playHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:                                         //显示播放列表页面
                    playlistAdapter.notifyDataSetChanged();
                    loadVideoAddress();
                    break;
                case 2:                                         //保存视频播放进度
                    if (isPlaying) {
                        // The position is divided by 1000 and kept as whole seconds, so 95400
                        // becomes 95; a value of 0 is not saved, so a lesson that has not passed
                        // its first second is never recorded.
                        playPosition = videoView.getCurrentPosition() / 1000;
                        if (!TextUtils.isEmpty(videoId) && playPosition > 0) {
                            progressRecorder.saveProgress(videoId, String.valueOf(playPosition), moduleId, titleView.getText().toString(), courseId);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Reports only while playing and when both ids are set, so pauses and the time before the
     * address loads are not counted.
     */
    private TimerTask reportWatchTask = new TimerTask() {
        @Override
        public void run() {
            if (isPlaying && !TextUtils.isEmpty(videoId) && !TextUtils.isEmpty(moduleId)) {
                watchRecorder.report(videoId, moduleId);
            }
        }
    };
    /***********************************************以下为定时保存视频播放进度**************************************************/
    private TimerTask saveProgressTask = new TimerTask() {
        @Override
        public void run() {
            // Does no work itself: it hands off to message 2 so the video view and the title are
            // read on the handler's thread.
            playHandler.obtainMessage(2).sendToTarget();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_listening_play);
        readIntentExtras(getIntent());
        // bindViews must run before loadPlaylist, because buildPlaylist writes titleView and
        // message 1 uses playlistAdapter.
        bindViews();
        loadPlaylist();

        //初始化观看记录器
        watchRecorder = new LiveStatusChecker(context);
        // Each recorder gets its task here; onResume then switches it on and onDestroy stops it.
        watchRecorder.setTask(reportWatchTask);
        //初始化视频播放进度记录器
        progressRecorder = new LiveHeartbeatChecker(context);
        progressRecorder.setTask(saveProgressTask);
    }

    /**
     * 读取 Intent 参数
     */
    private void readIntentExtras(Intent intent) {
        categoryId = intent.getStringExtra("categoryId");
        courseId = intent.getStringExtra("courseId");
        videoId = intent.getStringExtra("videoID");
    }

    /**
     * 获取播放列表
     */
    private void loadPlaylist() {
        playlist.clear();
        Map<String, String> params = new HashMap<>();
        params.put("categoryid", categoryId);
        params.put("pagesize", "1000");
        params.put("pageindex", "1");                //页码
        // type 2 with sortType 1 differs from the list screen's request to the same endpoint,
        // which sends type 0 and sortType 0.
        params.put("type", "2");
        params.put("courseId", courseId);
        params.put("sortType", "1");
        params.put("from", "androidapp");

        HttpUtils.request(context, logTag, App.baseUrl + "/video/getFreeVideoTermListByCategoryid", "获取试听课模块列表", params,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.has("list")) {                                          //返回数据包含列表
                                buildPlaylist(obj.optJSONArray("list"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Also posted after parse errors and on failure, so the list is redrawn
                        // and the video address is requested for the intent's videoID in every
                        // case.
                        playHandler.sendEmptyMessage(1);                               //更新页面数据

                    }
                }, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        playHandler.sendEmptyMessage(1);
                    }
                });
    }

    /**
     * 解析播放列表
     */
    private void buildPlaylist(JSONArray jsonArray) {
        // A null or empty array leaves the playlist empty and titleView unchanged.
        if (jsonArray == null || jsonArray.length() == 0) return;
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.optJSONObject(i);
            FreeListening video = new Gson().fromJson(obj.toString(), FreeListening.class);
            // The entry with the intent's videoID is marked as checked, and its courseId and title
            // replace the ones passed in, so loadVideoAddress uses the course the lesson belongs
            // to.
            if (TextUtils.equals(videoId, video.getId())) {
                video.setIscheck(true);
                courseId = video.getCourseId();
                titleView.setText(video.getTitle());
            }
            playlist.add(video);
        }
    }

    private void bindViews() {
        videoView = (ExoVideoView) findViewById(R.id.free_listening_exovideo);
        videoView.setControlListener(this);
        statusBarView = (StatusBarHeightView) findViewById(R.id.app_statu_view);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        titleView = (TextView) findViewById(R.id.play_title_now);
        listView = (ListView) findViewById(R.id.freeplaylistview);
        playlistAdapter = new FreeListeningAdapter2(context, playlist);
        listView.setAdapter(playlistAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the tapped entry through the adapter, then walks the playlist, unchecking
                // every entry and rechecking the ones that share the tapped entry's id.
                FreeListening tapped = (FreeListening) parent.getItemAtPosition(position);
                for (int i = 0; i < playlist.size(); i++) {
                    FreeListening video = playlist.get(i);
                    video.setIscheck(false);
                    if (TextUtils.equals(tapped.getId(), video.getId())) {
                        video.setIscheck(true);
                        // courseId, videoId and the title are updated before loadVideoAddress
                        // because the request and playVideo read them.
                        courseId = tapped.getCourseId();
                        videoId = tapped.getId();
                        titleView.setText(tapped.getTitle());
                        loadVideoAddress();
                    }
                }
                // One redraw after the loop shows where the check mark has moved.
                playlistAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 获取视频播放地址
     */
    private void loadVideoAddress() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        // This is the course id set from the playlist entry when there is one, otherwise the
        // intent's.
        params.put("courseId", courseId);
        params.put("termid", videoId);

        HttpUtils.request(context, logTag, App.baseUrl + "/video/getFreeVideoList", "【免费试听】获取新版试听视频列表_Cloned", params,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // optInt gives 0 when errcode is absent, so a reply with a list but no
                            // errcode is handled as a success.
                            int errcode = obj.optInt("errcode");
                            if (errcode == 0 && obj.has("list")) {
                                JSONArray jsonArray = obj.optJSONArray("list");
                                if (jsonArray.length() > 0) {
                                    // Only the first entry of the list is used; an empty list does
                                    // nothing.
                                    JSONObject json = (JSONObject) jsonArray.get(0);
                                    // If the entry holds a videoList, the first video in it is
                                    // played; otherwise the entry itself carries livesource and
                                    // the video fields.
                                    if (json.has("videoList")) {
                                        JSONArray videoList = json.optJSONArray("videoList");
                                        if (videoList.length() > 0) {
                                            JSONObject firstVideo = (JSONObject) videoList.get(0);
                                            String livesource = firstVideo.optString("livesource");
                                            //启动视频播放
                                            playVideo(livesource, firstVideo);
                                        }
                                    } else {
                                        //启动视频播放
                                        String livesource = json.optString("livesource");
                                        playVideo(livesource, json);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        ToastUtils.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //恢复计时任务
    @Override
    public void onResume() {
        super.onResume();
        // Starts each recorder on every resume when it is off; the recorders are created in
        // onCreate, which runs first.
        if (watchRecorder != null && !watchRecorder.isRunning()) {
            watchRecorder.setRunning(true);
        }
        if (progressRecorder != null && !progressRecorder.isRunning()) {
            progressRecorder.setRunning(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (watchRecorder != null) {
            watchRecorder.stop();
        }
        if (progressRecorder != null) {
            progressRecorder.stop();
        }
        if (playHandler != null) {
            // Drops messages already queued, so a queued redraw or progress save does not run
            // after the screen is destroyed.
            playHandler.removeCallbacksAndMessages(null);
        }
    }

    private void playVideo(String livesource, JSONObject json) {
        /**1：本页播放，3：跳转百家云播放页*/
        if (TextUtils.equals(livesource, "1")) {
            // VideoCode is kept in a field because onDefinitionChanged plays it again.
            videoCode = json.optString("VideoCode");
            coverUrl = json.optString("cover");
            // Loads the video with the current title through playUrlPaused, with the download
            // control turned off.
            videoView.setDownloadVisible(false).playUrlPaused(videoCode, titleView.getText().toString());
        } else if (TextUtils.equals(livesource, "3")) {
            startActivity(new Intent(context, BJYFreeListeningPlayActivity.class)
                    .putExtra("categoryId", categoryId).putExtra("courseId", courseId)
                    .putExtra("videoID", videoId));
            // finish removes this screen, so going back from the BJY player does not return to it.
            finish();
        }
    }

    @Override
    public ExoVideoView getVideoView() {
        return videoView;
    }

    @Override
    public void onRetryRequested() {

    }

    @Override
    public void onControlsShown() {

    }

    /**
     * 切换清晰度后重新播放
     */
    @Override
    public void onDefinitionChanged(int definitionId) {
        // Plays the stored videoCode again after the player switches definition.
        videoView.setDownloadVisible(false).playUrlPaused(videoCode, titleView.getText().toString());
        ToastUtils.makeText(context, "正在为您切换"+videoView.definitionLabel(true), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPlaybackStateChanged(ExoVideoView.PlaybackState state) {
        // Any state other than PLAYING clears the flag, which stops both the watch reports and the
        // progress saves.
        if (state == ExoVideoView.PlaybackState.PLAYING) {
            isPlaying = true;
        } else {
            isPlaying = false;
        }
    }

    @Override
    public void onOrientationChanged(ExoVideoTypes.ScreenOrientation orientation) {
        if (orientation == ExoVideoTypes.ScreenOrientation.LANDSCAPE) {
            // Landscape puts the content under a translucent status bar and hides the status bar
            // spacer and the bottom layout, so the video can fill the screen.
            PermissionUtils.setRootViewFitsSystemWindows(this, false);
            PermissionUtils.setTranslucentStatus(this);
            statusBarView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            // Portrait puts the root back inside the system windows and shows both views again.
            PermissionUtils.setRootViewFitsSystemWindows(this, true);
            statusBarView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 播放器锁定时屏蔽返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is swallowed while the player is locked; other keys, and every key
        // when the player is unlocked, go to the default handling.
        if (videoView != null && videoView.getIsLock()) {
            if (keyCode == KeyEvent.KEYCODE_BACK) return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
