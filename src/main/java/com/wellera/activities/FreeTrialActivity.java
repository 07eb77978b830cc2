/*
 * Shows a course's free trial lessons in two tabs, recorded videos and live classes, and plays the
 * chosen video in an embedded player. loadCourse resolves the category and course ids, requests
 * the trial list and selects the video tab. The response fills trialItem and splits its items into
 * videoList and liveList by isLiveClass. Handler messages 209696 and 209697 then rebuild the
 * title, list, player or live cover and purchase bar for the current mode. The mode and index
 * fields carry the selection across tab switches and reloads. Two reporter tasks, started in
 * onResume and released in onDestroy, record the play position and save study progress while a
 * video is playing.
 */
package com.wellera.activities;

import ab.g_2;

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

import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.FreeTrialItem;
import com.wellera.exoplayer.BaseVideoActivity;
import com.wellera.exoplayer.ExoVideoView;
import com.wellera.exoplayer.OrientationWatcher;
import com.wellera.exoplayer.PlayerScreenHelper;
import com.wellera.utils.LiveCourseLauncher;
import com.wellera.utils.ApiRequest;
import com.wellera.utils.PlayRecordReporter;
import com.wellera.utils.StudyTimeReporter;
import com.wellera.view.ConsultDialog;
import com.wellera.view.ToastUtils;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;

import adapter.FreeTrialAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the player's callbacks so that play state, source switches, orientation and
 * full-screen changes come back to this activity.
 */
public class FreeTrialActivity extends BaseVideoActivity implements ExoVideoView.VideoCallback {

    public RelativeLayout topBarLayout;
    public TextView titleText;
    private TextView switchSubjectText;
    public LinearLayout typeLayout;
    private TabLayout tabLayout;
    private ImageView liveCoverView;
    private ExoVideoView videoView;
    private RecyclerView recyclerView;
    private RelativeLayout goBuyLayout;
    private TextView goBuyText;

    /**
     * Shows trialItem's getBanxing text inside the purchase bar when the course has not been
     * bought.
     */
    private TextView banxingText;

    private FreeTrialAdapter listAdapter;
    /**
     * Both lists are cleared and refilled from each successful response: items with isLiveClass 1
     * go to liveList and all others go to videoList.
     */
    private ArrayList<FreeTrialItem.ListBean> videoList = new ArrayList<>();
    private ArrayList<FreeTrialItem.ListBean> liveList = new ArrayList<>();
    /**
     * Last recorded position, in the whole units produced by dividing the player's position by
     * 1000.
     */
    private long playPosition = 0;
    private String categoryId, shortTitle;
    public String courseId;
    /**
     * Id of the video loaded in the player; both reporting paths skip their work while it is
     * empty.
     */
    public String currentVideoId;
    private PlayRecordReporter watchRecorder;
    private StudyTimeReporter progressReporter;
    /**
     * Selected row in each tab. It is kept across tab switches and reset to 0 when a reload leaves
     * it past the end of its list.
     */
    private int videoIndex = 0, liveIndex = 0;
    /**
     * Changed only by onPlayStateChanged, and it gates both reporting paths.
     */
    private boolean playing = false;
    /**
     * Passed unchanged to both reporters and to LiveCourseLauncher; nothing in this class changes
     * it.
     */
    private String reportTag = "99999";
    /**
     * Either "video" or "live", set by the tab listener; it decides what a list click does.
     */
    private String mode = "video";
    private FreeTrialItem.ListBean currentItem;
    private FreeTrialItem trialItem;
    /**
     * Only posts message 2, so the player is read inside handleMessage on the handler's thread
     * rather than inside the task.
     */
    private TimerTask heartbeatTask = new TimerTask() {
        @Override
        public void run() {

            handler.obtainMessage(2).sendToTarget();
        }
    };
    private TimerTask saveProgressTask = new TimerTask() {

        @Override
        public void run() {

            // Progress is saved only while playing, and only when both the video id and the report
            // tag are non-empty.
            if (playing && !(TextUtils.isEmpty(currentVideoId) || TextUtils.isEmpty(reportTag))) {
                progressReporter.saveProgress(currentVideoId, reportTag);
            }
        }
    };

    @Override
    public ExoVideoView getVideoView() {
        return videoView;
    }

    /**
     * Previous and next requests from the player are ignored; the list is the only way to change
     * videos.
     */
    @Override
    public void onPlayPrevious() {
    }

    @Override
    public void onPlayNext() {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_free_trial);

        // Any of these extras may be null; loadCourse then falls back to the app's selected
        // category and course.
        categoryId = getIntent().getStringExtra("categoryId");
        courseId = getIntent().getStringExtra("courseId");

        shortTitle = getIntent().getStringExtra("shortTitle");

        initViews();
        initListeners();

        loadCourse(categoryId, courseId);

        // Each reporter is given its task here; onResume starts the reporters and onDestroy
        // releases them.
        progressReporter = new StudyTimeReporter(context);
        progressReporter.setTask(saveProgressTask);

        watchRecorder = new PlayRecordReporter(context);
        watchRecorder.setTask(heartbeatTask);

    }

    private void initViews() {

        videoView = findViewById(R.id.free_trial_exovideo);
        topBarLayout = findViewById(R.id.free_trial_topbar_rl);
        titleText = findViewById(R.id.free_trial_title_tv);
        switchSubjectText = findViewById(R.id.switch_subject_tv);
        typeLayout = findViewById(R.id.audition_type_ll);
        tabLayout = findViewById(R.id.audition_tablayout);
        liveCoverView = findViewById(R.id.free_trial_live_cover);
        videoView = findViewById(R.id.free_trial_exovideo);
        recyclerView = findViewById(R.id.free_trial_rv);
        goBuyLayout = findViewById(R.id.free_trial_go_buy_Rl);
        goBuyText = findViewById(R.id.free_trial_go_buy_tv);
        banxingText = findViewById(R.id.banxing_tv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        listAdapter = new FreeTrialAdapter();
        recyclerView.setAdapter(listAdapter);
    }

    private void initListeners() {

        // The player is initialised and its callback registered before any item can be played.
        videoView.initPlayer();
        videoView.setVideoCallback(this);
        switchSubjectText.setOnClickListener(this::showCoursePicker);

        listAdapter.setOnItemClickListener((view, position) -> {

            // The clicked row is highlighted in both modes before the mode-specific action runs.
            listAdapter.setSelectedPosition(position);
            if (mode.equals("video")) {

                videoIndex = position;

                currentItem = videoList.get(position);

                // A video item with a video code loads into this player without auto-play. An item
                // without one hands the same course to BJYFreeTrialActivity and closes this
                // screen.
                if (!TextUtils.isEmpty(currentItem.getVideoCode())) {

                    videoView.setCover(currentItem.getCover()).setAutoPlay(false).play(currentItem.getVideoCode(), currentItem.getTitle());
                } else {

                    startActivity(new Intent(FreeTrialActivity.this, BJYFreeTrialActivity.class)
                            .putExtra("shortTitle", shortTitle)
                            .putExtra("categoryId", categoryId)
                            .putExtra("courseId", courseId));

                    finish();
                }
            } else if (mode.equals("live")) {

                // A live item opens through LiveCourseLauncher with its channel number; an isBuy
                // value of 1 is passed as true.
                liveIndex = position;
                LiveCourseLauncher launcher = new LiveCourseLauncher(FreeTrialActivity.this,
                        liveList.get(position).getChannelnumber(),
                        reportTag,
                        courseId,
                        trialItem.getIsBuy() == 1,
                        trialItem.getId(),
                        trialItem.getBanxing(),
                        true
                );

                launcher.launch();
            }
        });

        goBuyText.setOnClickListener(this::openCatalogue);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Tab 0 is video mode and tab 1 is live mode. Each switch hides the other mode's
                // view and posts the message that rebuilds the list for the new mode.
                if (tab.getPosition() == 0) {
                    mode = "video";
                    videoView.setVisibility(View.VISIBLE);
                    if (playing) {
                        videoView.pause();
                    }
                    liveCoverView.setVisibility(View.GONE);
                    handler.sendEmptyMessage(209696);
                } else if (tab.getPosition() == 1) {
                    mode = "live";
                    videoView.setVisibility(View.GONE);
                    // The player is paused unconditionally here because it is hidden in live mode.
                    videoView.pause();
                    liveCoverView.setVisibility(View.VISIBLE);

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

    /**
     * Opens ConsultDialog over the top bar with the app's home course list. A pick updates
     * courseId and shortTitle, then reloads through loadCourse with the dialog's category id,
     * which is not stored in the field.
     */
    final void showCoursePicker(View view) {

        new ConsultDialog(this, courseId,
                (selectedBean, categoryId, courseId1, flag) -> {

                    courseId = courseId1;
                    shortTitle = selectedBean.getShortTitle();

                    loadCourse(categoryId, courseId1);

                }, topBarLayout, App.getInstance().homeCourses.getCourseList());
    }

    /**
     * Uses trialItem's id as commodityId, so it relies on a list response having been parsed
     * first.
     */
    final void openCatalogue(View view) {

        startActivity(new Intent(this, CourseCatalogueActivity.class)
                .putExtra("commodityId", trialItem.getId())
                .putExtra("courseId", courseId));
    }


    /**
     * Empty or null ids fall back to the app's selected category and course. For example,
     * loadCourse(null, "12") requests course 12 with the selected category.
     */
    public void loadCourse(String categoryId, String courseId) {

        String categoryId1;
        if (TextUtils.isEmpty(categoryId)) {

            // Appending "" turns the category id into a String.
            categoryId1 = App.getInstance().selectedCategory.getCategoryId() + "";
        } else {
            categoryId1 = categoryId;
        }
        String courseId1;
        if (TextUtils.isEmpty(courseId)) {

            courseId1 = App.getInstance().selectedCourse.getId();
        } else {
            courseId1 = courseId;
        }
        requestVideoList(categoryId1, courseId1);
        // TabLayout fires onTabSelected only if another tab was selected. If tab 0 is already
        // selected, the reselect callback runs instead, and it does nothing.
        tabLayout.getTabAt(0).select();
    }

    private void requestVideoList(String categoryId, String courseId) {

        // Only uid, sessionid and courseId are sent.
        HashMap params = new HashMap<>();
        params.put("uid", App.getUser(context).getUid());
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("courseId", courseId);
        ApiRequest.request(context, tag, App.baseUrl + "/video/getFreeVideoList", "【免费试听】获取新版试听视频列表_Cloned", params, response -> {

            try {
                JSONObject object = new JSONObject(response);
                int errcode = object.optInt("errcode");
                if (errcode == 0) {

                    // On errcode 0 the whole response is parsed into trialItem, and the list array
                    // is then walked again item by item.
                    trialItem = new Gson().fromJson(object.toString(), FreeTrialItem.class);
                    videoList.clear();
                    liveList.clear();

                    if (object.has("list")) {

                        JSONArray listArray = object.optJSONArray("list");

                        for (int i = 0; i < listArray.length(); i++) {

                            // Each entry is either a group holding a videoList array or a single
                            // item. Both shapes are sorted into the two lists by isLiveClass.
                            JSONObject group = (JSONObject) listArray.get(i);
                            if (group.has("videoList")) {

                                JSONArray bandArray = group.optJSONArray("videoList");
                                for (int a = 0; a < bandArray.length(); a++) {

                                    FreeTrialItem.ListBean bean = new Gson().fromJson(bandArray.get(a).toString(), FreeTrialItem.ListBean.class);
                                    if (bean.getIsLiveClass() == 1) {
                                        //添加直播类数据
                                        liveList.add(bean);
                                    } else {
                                        //添加视频类数据
                                        videoList.add(bean);
                                    }
                                }


                            } else {
                                FreeTrialItem.ListBean videoBean = new Gson().fromJson(group.toString(), FreeTrialItem.ListBean.class);
                                if (videoBean.getIsLiveClass() == 1) {
                                    //添加直播类数据
                                    liveList.add(videoBean);
                                } else {
                                    //添加视频类数据
                                    videoList.add(videoBean);
                                }
                            }

                            // Posted once per entry of list. If the list key is missing or errcode
                            // is non-zero, nothing is posted and the screen keeps its previous
                            // content.
                            handler.sendEmptyMessage(209696);
                        }

                    }

                }

            } catch (JSONException e) {
                // A malformed response is only printed; the lists may be left cleared or partly
                // filled.
                e.printStackTrace();
            }

        }, error -> {

            // A network failure only shows a toast and leaves the current lists as they are.
            Toast customToast = ToastUtils.makeText(context, R.string.network_error, Toast.LENGTH_SHORT);
            customToast.show();
            VdsAgent.showToast(customToast);
        });
    }

    /**
     * Handles three messages: 2 records the play position, 209696 rebuilds video mode and 209697
     * rebuilds live mode.
     */
    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {

            case 2:
                if (playing) {
                    // The player's position is divided by 1000 into whole units, so 95400 becomes
                    // 95.
                    playPosition = videoView.getCurrentPosition() / 1000;
                    // Nothing is saved without a video id or while the divided position is still
                    // 0.
                    if (TextUtils.isEmpty(currentVideoId) || playPosition <= 0) {
                        break;
                    }
                    watchRecorder.saveRecord(currentVideoId, String.valueOf(playPosition), reportTag, videoView.getTitle(), courseId);
                }
                break;

            case 209696:

                titleText.setText(shortTitle + "视频试听");

                if (videoList.size() > 0) {

                    findViewById(R.id.video_free_trial_content).setVisibility(View.VISIBLE);
                    findViewById(R.id.free_trial_no_content_tv).setVisibility(View.GONE);

                    // Keeps the selection in range after a reload; for example, videoIndex 5 with
                    // a new list of 3 items goes back to 0.
                    if (videoIndex >= videoList.size()) {
                        videoIndex = 0;
                    }

                    listAdapter.setSelectedPosition(videoIndex);
                    currentItem = videoList.get(videoIndex);
                    // Set here so that both reporting paths refer to the item now loaded.
                    currentVideoId = currentItem.getId();

                    // Auto-play is off, so the user starts playback from the cover.
                    videoView.setCover(currentItem.getCover()).setAutoPlay(false).play(currentItem.getVideoCode(), currentItem.getTitle());

                    // The purchase bar shows only when isBuy is not 1 and banxing text exists.
                    if (trialItem.getIsBuy() != 1 && !TextUtils.isEmpty(trialItem.getBanxing())) {

                        banxingText.setText(trialItem.getBanxing());
                        goBuyLayout.setVisibility(View.VISIBLE);

                    } else {

                        goBuyLayout.setVisibility(View.GONE);
                    }

                    listAdapter.setData(videoList);

                } else {

                    // With no items of this kind, the content area is hidden and the no-content
                    // text is shown.
                    findViewById(R.id.video_free_trial_content).setVisibility(View.GONE);
                    findViewById(R.id.free_trial_no_content_tv).setVisibility(View.VISIBLE);
                }

                break;

            case 209697://直播试听模式

                titleText.setText(shortTitle + "直播试听");

                if (liveList.size() > 0) {

                    findViewById(R.id.video_free_trial_content).setVisibility(View.VISIBLE);
                    findViewById(R.id.free_trial_no_content_tv).setVisibility(View.GONE);

                    if (liveList.size() <= liveIndex) {
                        liveIndex = 0;
                    }

                    // Stops the hidden player from starting once it is ready.
                    videoView.setPlayWhenReady(false);
                    listAdapter.setSelectedPosition(liveIndex);
                    currentItem = liveList.get(liveIndex);

                    g_2.a(this).a(currentItem.getCover()).a(liveCoverView);

                    if (trialItem.getIsBuy() != 1 && !TextUtils.isEmpty(trialItem.getBanxing())) {

                        banxingText.setText(trialItem.getBanxing());
                        goBuyLayout.setVisibility(View.VISIBLE);

                    } else {

                        goBuyLayout.setVisibility(View.GONE);
                    }

                    listAdapter.setData(liveList);

                } else {

                    findViewById(R.id.video_free_trial_content).setVisibility(View.GONE);
                    findViewById(R.id.free_trial_no_content_tv).setVisibility(View.VISIBLE);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Starts both reporters if they are not running. Then, once an item has been shown and live
     * items exist, it reapplies the live selection and its cover.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (null != progressReporter && !progressReporter.isRunning()) {
            progressReporter.setRunning((Boolean) (true));
        }
        if (null != watchRecorder && !watchRecorder.isRunning()) {
            watchRecorder.setRunning((Boolean) (true));
        }
        if (listAdapter != null && currentItem !=null && liveList.size() > 0) {
            currentItem = liveList.get(liveIndex);
            g_2.a(this).a(currentItem.getCover()).a(liveCoverView);
            listAdapter.setSelectedPosition(liveIndex);
        }
    }

    /**
     * Releases both reporters and clears every pending handler message, so no queued rebuild or
     * record message runs after destruction.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (null != progressReporter) {
            progressReporter.release();
        }
        if (null != watchRecorder) {
            watchRecorder.release();
        }
        if (null != handler) {
            handler.removeCallbacksAndMessages((Object) (null));
        }
    }

    @Override
    public void onPlayStateChanged(ExoVideoView.PlayState state) {
        // Any state other than PLAYING counts as not playing.
        if (state == ExoVideoView.PlayState.PLAYING) {
            playing = true;
        } else {

            playing = false;
        }
    }

    /**
     * Reloads currentItem after the player changes source; the position argument is not used.
     */
    @Override
    public void onSwitchSource(int position) {
        currentVideoId = currentItem.getId();
        videoView.setCover(currentItem.getCover()).setAutoPlay(false).play(currentItem.getVideoCode(), currentItem.getTitle());
        ToastUtils.makeText(context, "正在为您切换" + videoView.getSourceName(true), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onOrientationChanged(OrientationWatcher.Orientation orientation) {

        // Landscape hides the top bar, tab row, purchase bar and background; any other orientation
        // shows all of them again.
        if (orientation == OrientationWatcher.Orientation.LANDSCAPE) {

            topBarLayout.setVisibility(View.GONE);
            typeLayout.setVisibility(View.GONE);
            goBuyLayout.setVisibility(View.GONE);
            findViewById(R.id.main_view_background).setVisibility(View.GONE);

        } else {

            topBarLayout.setVisibility(View.VISIBLE);
            typeLayout.setVisibility(View.VISIBLE);
            goBuyLayout.setVisibility(View.VISIBLE);

            findViewById(R.id.main_view_background).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScaleChanged(boolean isFullScreen) {

        // Full-screen and back handling are delegated to PlayerScreenHelper.
        PlayerScreenHelper.setFullScreen(this, isFullScreen);
    }

    @Override
    public void onBackClick() {
        PlayerScreenHelper.handleBack(this);
    }

}
