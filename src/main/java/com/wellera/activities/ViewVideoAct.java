/*
 * Plays a course's videos one at a time and keeps the rest of the screen in step with the current
 * video. onCreate reads the intent, builds the player and a three-page ViewPager, then requests
 * the course list. The parsed tree of groups, sections and, for grade 3, items goes into
 * videoList. Message 10 then picks the current entry, and requestVideoCode asks for a playable
 * address under request code 775. That response starts playback and posts message 11, which
 * updates history, handout and list. Two timer tasks report study time and playback position while
 * a video plays, and an ENDED state schedules a delayed advance along the tree using public static
 * index fields.
 */
package com.wellera.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.wellera.activities.ActionSheet.ActionSheetBuilder;
import com.wellera.settings.AppSettings;

import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.MotionVideoData;
import com.wellera.bean.VideolistOne;
import com.wellera.bean.VideolistThree;
import com.wellera.bean.VideolistTwo;
import com.wellera.exoplayer.BaseVideoActivity;
import com.wellera.exoplayer.ExoVideoTypes;
import com.wellera.exoplayer.ExoVideoView;
import com.wellera.fragments.HandoutFragment;
import com.wellera.fragments.TeacherIntroFragment;
import com.wellera.fragments.VideoListFragment;
import com.wellera.loginandregister.ChooseLoginModeActivity;
import com.wellera.offline.util.CourseCacheHelper;
import com.wellera.offline.util.LessonVideoCacheHelper;
import com.wellera.utils.CryptoUtils;
import com.wellera.utils.HttpUtils;
import com.wellera.utils.LiveHeartbeatChecker;
import com.wellera.utils.LiveStatusChecker;
import com.wellera.utils.NetworkUtils;
import com.wellera.utils.PermissionUtils;
import com.wellera.view.ToastUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the player's ControlListener to hear about control visibility, definition switches,
 * playback state, orientation and download requests. It also acts as the click listener for the
 * back button and the three tab headers.
 */
public class ViewVideoAct extends BaseVideoActivity implements View.OnClickListener,
        ExoVideoView.ControlListener {

    /**
     * Starts from the kpid extra and is then overwritten by the list selection, by
     * requestVideoCode and by both playNext methods, so it always names the video last requested
     * or selected.
     */
    public String videoId;
    public String title;
    /**
     * Sent as the type parameter of every list and address request. loadVideoList and
     * refreshVideoList return without a request while this or courseId is null.
     */
    public String module;

    /**
     * Set from isshare only by the first list response handler and handed to the list page in its
     * arguments.
     */
    private String isShare;
    /**
     * Taken from the intent, then replaced by memberSysId from the first list response; onBuyClick
     * forwards it to the purchase screens.
     */
    private String memberSystemId;
    /**
     * Once true, back navigation skips the evaluation dialog. It is set by a server flag of "1" in
     * the address response or by either button of the evaluation dialog.
     */
    private boolean evaluated = false;

    private View statusBarBackground;
    private RelativeLayout titleBar;
    public TextView titleText;

    private ExoVideoView player;

    /* tags for ViewPage */
    private LinearLayout shipingLayout;
    private LinearLayout jiangyiLayout;
    private LinearLayout teacherLayout;
    private TextView shipingTv;
    private TextView jiangyiTv;
    private TextView teacherTv;
    private View lineShiping;
    private View lineJiangyi;
    private View lineTeacher;
    private ViewPager viewPager;
    private VideoPagerAdapter pagerAdapter;
    /**
     * Order is fixed as list, handout and teacher pages, matching positions 0 to 2 used by the tab
     * clicks, onPageSelected and the adapter's getItem.
     */
    private List<Fragment> fragments;
    private VideoListFragment listFragment;
    private HandoutFragment handoutFragment;

    /**
     * Latches true at the first PLAYING state and never resets, so a user who never started a
     * video can leave without the evaluation dialog.
     */
    private boolean hasPlayed = false;
    /**
     * True only while the player reports PLAYING; both timer tasks send nothing while it is false.
     */
    public boolean isPlaying = false;

    /**
     * Its timer runs studyTask; it is started in onResume and stopped in onDestroy.
     */
    private LiveStatusChecker studyTimeTracker;
    /**
     * Its timer runs progressTask, which routes through message 2 to report the position.
     */
    private LiveHeartbeatChecker progressReporter;
    /**
     * Last position read from the player in milliseconds; -1 until the first progress tick.
     */
    private long lastPosition = -1;

    /* data for list items */
    private ArrayList<VideolistOne> videoList = new ArrayList<>();
    public VideolistThree currentVideoThree;
    public VideolistTwo currentVideoTwo;
    public String courseId;
    /**
     * Any value other than 2 or 3 from the server leaves videoList unparsed and skips selection
     * and auto-advance.
     */
    private int grade = 2;// 2二级视频列表，3三级视频列表

    private MotionVideoData motionVideoData = null;
    private boolean isPushPage;
    private boolean isHomeVideo;
    public String historyTitle;
    public String coverUrl;
    private String modelTitle;
    private boolean controlsShown = false;
    /**
     * Incremented by every requestVideoCode call, including definition switches; the ENDED handler
     * compares it with 1 to decide whether to advance.
     */
    private int playCount = 0;
    // 当前章节、小节、视频
    public static int groupIndex;
    /**
     * The *Index fields hold the selected group, section and item. Because they are static, they
     * outlive this activity, and when a later list load matches nothing the values left from
     * before are used.
     */
    public static int subIndex;
    public static int itemIndex;
    private String videoTitle;
    /**
     * Both playNext methods start from and advance these *Pos fields. Within this class nothing
     * else writes them.
     */
    public static int groupPos;
    public static int subPos;
    public static int itemPos;
    public boolean isUnit;

    /**
     * Handles 10 (list parsed, pick and load a video), 11 (address received, update history,
     * handout and list), 12 (ignored) and 2 (progress tick). Other codes go to the base class.
     */
    @Override
    protected void handleOtherMessage(Message msg) {
        switch (msg.what) {
            case 10:
                //解析完请求列表数据，开始选视频
                if (grade == 2) {
                    // Selection must run before reloadCurrentVideo, because it rewrites videoId to
                    // the chosen entry's vid.
                    selectCurrentGradeTwo();
                } else if (grade == 3) {
                    selectCurrentGradeThree();
                }
                reloadCurrentVideo();
                break;
            case 11:
                // 往历史记录添加数据
                AppSettings.getInstance().addVideoHistory(context, motionVideoData.getTitle(), courseId, videoId);
                // handoutFragment is created in initVideoViews and recreated if null in
                // refreshFragments, so the handout normally receives the new courseware URL here.
                if (handoutFragment != null) {
                    // 把课件数据传给讲义页
                    handoutFragment.loadHandout(motionVideoData.getKejianurl(), motionVideoData.getTitle(), videoId);
                }
                if (grade == 2) {
                    listFragment.refreshGradeTwoList();
                } else if (grade == 3) {
                    listFragment.refreshGradeThreeList();
                }
                break;
            case 12:
                break;
            case 2:
                // 同步播放进度
                lastPosition = player.getCurrentPosition();
                if (!TextUtils.isEmpty(videoId) && lastPosition > 0 && isPlaying) {
                    progressReporter.reportProgress(videoId, String.valueOf(lastPosition / 1000),
                            module, videoTitle, courseId);
                }
                break;
            default:
                super.handleOtherMessage(msg);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.pendingRefresh = true;
        setContentView(R.layout.act_video_new);
        // Must come before initVideoViews, which sets the title bar text from title.
        readIntentExtras(getIntent());
        initVideoViews();
        // The trackers are built only after this request is sent; its reply arrives later through
        // onVideoListLoaded.
        this.loadVideoList(module);
        studyTimeTracker = new LiveStatusChecker(context);
        studyTimeTracker.setTask(studyTask);
        progressReporter = new LiveHeartbeatChecker(context);
        progressReporter.setCourse(App.getInstance().currentCourse);
        progressReporter.setTask(progressTask);
    }

    /**
     * Reads all launch parameters. Missing string extras stay null, which stops loadVideoList when
     * courseId or module is absent.
     */
    private void readIntentExtras(Intent intent) {
        this.isPushPage = intent.getBooleanExtra("isPushPage", false);

        this.videoId = intent.getStringExtra("kpid");
        this.title = intent.getStringExtra("title");
        this.module = intent.getStringExtra("module");
        this.courseId = intent.getStringExtra("courseId");
        this.historyTitle = intent.getStringExtra("videohistoryTitle");

        this.isHomeVideo = intent.getBooleanExtra("isHomeVideo", false);
        this.isUnit = intent.getBooleanExtra("isUnit", false);
        this.memberSystemId = intent.getStringExtra("memberSystemid");
        this.modelTitle = intent.getStringExtra("modelTitle");
    }

    /**
     * Creates the three page fragments and wires the title bar, player, tab headers and pager. The
     * ended-screen text tells the user the next video follows automatically.
     */
    private void initVideoViews() {
        fragments = new ArrayList<>();
        listFragment = new VideoListFragment();
        handoutFragment = new HandoutFragment();
        fragments.add(listFragment);
        fragments.add(handoutFragment);
        fragments.add(new TeacherIntroFragment());

        statusBarBackground = findViewById(R.id.statu_background);
        titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        findViewById(R.id.act_tv_back).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title_bar_name);
        titleText.setText(title);

        player = (ExoVideoView) findViewById(R.id.exo_video_player);
        player.setControlListener(this);
        player.setEndedMessage("视频已播放完成，点击重新播放\n即将自动进入下一个视频");
        player.hideBackButtons();

        shipingLayout = (LinearLayout) findViewById(R.id.shiping_ll);
        jiangyiLayout = (LinearLayout) findViewById(R.id.jiangyi_ll);
        teacherLayout = (LinearLayout) findViewById(R.id.teacher_ll);
        shipingTv = (TextView) findViewById(R.id.shiping_tv);
        jiangyiTv = (TextView) findViewById(R.id.jiangyi_Tv);
        teacherTv = (TextView) findViewById(R.id.teacher_Tv);
        lineShiping = findViewById(R.id.lineforbuypre1s);
        lineJiangyi = findViewById(R.id.lineforbuypre2s);
        lineTeacher = findViewById(R.id.lineforbuypre3s);

        shipingLayout.setOnClickListener(this);
        jiangyiLayout.setOnClickListener(this);
        teacherLayout.setOnClickListener(this);


        viewPager = (ViewPager) findViewById(R.id.id_view_pager);
        //设置缓存limit个page，预加载更流畅
        viewPager.setOffscreenPageLimit(2);
        // An offscreen limit of 2 with three pages keeps every page alive, so switching tabs does
        // not rebuild them.
        pagerAdapter = new VideoPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps the tab highlight in sync when the user swipes rather than taps a header.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        showShipingTab();
                        break;
                    case 1:
                        showJiangyiTab();
                        break;
                    case 2:
                        showTeacherTab();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Fetches the course's video tree and shows a loading indicator until one of the two handlers
     * hides it.
     */
    public void loadVideoList(String module) {
        if (courseId == null || module == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("courseid", courseId);
        params.put("type", module);
        params.put("ip", NetworkUtils.getIpAddress());
        params.put("from", "androidapp");
        showLoadingDefault(false);
        HttpUtils.request(context, logTag,
                App.baseUrl + "/video/getvideolist", "【动态视频】获取视频列表", params,
                (String result) -> onVideoListLoaded(result),
                (VolleyError e) -> onVideoListError(e));
    }

    /**
     * A nonzero errcode returns before message 10, so nothing is selected or played. A JSON parse
     * error still posts message 10, with videoList holding whatever it had before.
     */
    private void onVideoListLoaded(String result) {
        hideLoading();
        try {
            JSONObject json = new JSONObject(result);
            if (json.optInt("errcode") != 0) {
                return;
            }

            // grade decides both the parse shape here and the selection and advance paths later.
            grade = json.optInt("grade");
            memberSystemId = json.optString("memberSysId");
            isShare = json.optString("isshare");

            if (json.has("list")) {
                JSONArray list = json.optJSONArray("list");
                if (grade == 2) {
                    parseGradeTwoList(list);
                } else if (grade == 3) {
                    parseGradeThreeList(list);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handler.sendEmptyMessage(10);
    }

    /**
     * Only hides the loader and shows a toast; no video is requested.
     */
    private void onVideoListError(VolleyError e) {
        hideLoading();
        showToastById(R.string.network_error);
    }

    /**
     * Sends the same list request as loadVideoList, but its reply only rebuilds the pager pages.
     * It does not post message 10, so the current video keeps playing.
     */
    public void refreshVideoList() {
        if (courseId == null || module == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("courseid", courseId);
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("type", module);
        params.put("ip", NetworkUtils.getIpAddress());
        params.put("from", "androidapp");
        showLoadingDefault(false);
        HttpUtils.request(context, logTag,
                App.baseUrl + "/video/getvideolist", "【动态视频】获取视频列表", params,
                (String result) -> onRefreshLoaded(result),
                (VolleyError error) -> onRefreshError(error));
    }

    private void onRefreshLoaded(String result) {
        hideLoading();
        try {
            JSONObject json = new JSONObject(result);
            if (json.optInt("errcode") != 0) {
                return;
            }

            grade = json.optInt("grade");
            if (json.has("list")) {
                JSONArray list = json.optJSONArray("list");
                if (grade == 2) {
                    parseGradeTwoList(list);
                } else if (grade == 3) {
                    parseGradeThreeList(list);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Rebuilding the fragments makes getItem run again, so the list page receives the freshly
        // parsed videoList in its arguments.
        if (pagerAdapter != null) {
            pagerAdapter.refreshFragments();
        }

    }

    private void onRefreshError(VolleyError e) {
        hideLoading();
        showToastById(R.string.network_error);
    }


    /**
     * Builds two-level entries: each group holds sections parsed by Gson from onelist. A null or
     * empty array returns before clearing, so the previous list survives.
     */
    private void parseGradeTwoList(JSONArray array) {
        if (array == null || array.length() == 0) {
            return;
        }

        videoList.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            VideolistOne videolistOne = new VideolistOne();
            videolistOne.setOne(object.optString("one"));
            JSONArray oneList = object.optJSONArray("onelist");
            ArrayList<VideolistTwo> onelist = new ArrayList<>();
            // A group with no onelist never gets setOnelist; the selection loops skip groups whose
            // list is null.
            if (oneList != null && oneList.length() != 0) {
                for (int ii = 0; ii < oneList.length(); ii++) {
                    JSONObject oneObject = oneList.optJSONObject(ii);
                    onelist.add(new Gson().fromJson(oneObject.toString(), VideolistTwo.class));
                }
                videolistOne.setOnelist(onelist);
            }
            videoList.add(videolistOne);
        }
    }

    /**
     * Builds three levels: group, section and item. Besides parsing, it marks the very first
     * section expanded and its first item checked, so the list opens on the first video by
     * default.
     */
    private void parseGradeThreeList(JSONArray array) {
        if (array == null || array.length() == 0) {
            return;
        }

        videoList.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            VideolistOne videolistOne = new VideolistOne();
            videolistOne.setOne(object.optString("one"));
            JSONArray oneList = object.optJSONArray("onelist");
            ArrayList<VideolistTwo> onelist = new ArrayList<>();
            if (oneList != null && oneList.length() != 0) {
                for (int ii = 0; ii < oneList.length(); ii++) {
                    JSONObject oneObject = oneList.optJSONObject(ii);
                    VideolistTwo videolistTwo = new VideolistTwo();
                    videolistTwo.setTwo(oneObject.optString("two"));
                    if (i == 0 && ii == 0) {
                        videolistTwo.setExpland(true);
                    }
                    JSONArray twoList = oneObject.optJSONArray("twolist");
                    ArrayList<VideolistThree> twolist = new ArrayList<>();
                    if (twoList != null && twoList.length() != 0) {
                        for (int iii = 0; iii < twoList.length(); iii++) {
                            JSONObject twoObject = twoList.optJSONObject(iii);
                            VideolistThree videolistThree = new Gson().fromJson(twoObject.toString(), VideolistThree.class);
                            if (i == 0 && ii == 0 && iii == 0) {
                                videolistThree.setIscheck(true);
                            }
                            twolist.add(videolistThree);
                        }
                        videolistTwo.setTwolist(twolist);
                    }
                    onelist.add(videolistTwo);
                }
                videolistOne.setOnelist(onelist);
            }
            videoList.add(videolistOne);
        }

    }

    // 根据vid或历史标题选中当前视频
    private void selectCurrentGradeTwo() {
        if (videoList == null) {
            return;
        }

        // The loops do not break, so if several entries match, the last one wins. If videoId is
        // empty, matching falls back to historyTitle, and with both empty no index changes.
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).getOnelist() == null) {
                continue;
            }

            for (int j = 0; j < videoList.get(i).getOnelist().size(); j++) {
                VideolistTwo video = videoList.get(i).getOnelist().get(j);
                if (!TextUtils.isEmpty(videoId)) {
                    if (TextUtils.equals(videoId, video.getVid())) {
                        groupIndex = i;
                        subIndex = j;
                    }
                } else {
                    if (!TextUtils.isEmpty(historyTitle)) {
                        if (TextUtils.equals(video.getTitle(), historyTitle)) {
                            groupIndex = i;
                            subIndex = j;
                        }
                    }

                }

            }
        }
        // Example: stored indices 4 and 0 against a two-group list throw, so the catch falls back
        // to group 0, section 0, unless that group is empty. In that case it returns with
        // currentVideoTwo and videoId unchanged.
        if (videoList.size() > 0) {
            try {
                currentVideoTwo = videoList.get(groupIndex).getOnelist().get(subIndex);
            } catch (IndexOutOfBoundsException | NullPointerException e) {
                groupIndex = 0;
                subIndex = 0;
                if (videoList.get(0).getOnelist() == null || videoList.get(0).getOnelist().isEmpty()) {
                    return;
                }
                currentVideoTwo = videoList.get(groupIndex).getOnelist().get(subIndex);
            }
            videoId = currentVideoTwo.getVid();
            // Marks the chosen section as checked so the list page highlights it.
            videoList.get(groupIndex).getOnelist().get(subIndex).setIscheck(true);
        }
    }

    // 根据vid或历史标题选中当前视频
    private void selectCurrentGradeThree() {
        if (videoList == null) {
            return;
        }

        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).getOnelist() == null) {
                continue;
            }
            for (int j = 0; j < videoList.get(i).getOnelist().size(); j++) {
                if (videoList.get(i).getOnelist().get(j).getTwolist() == null) {
                    continue;
                }

                for (int k = 0; k < videoList.get(i).getOnelist().get(j).getTwolist().size(); k++) {
                    VideolistThree video = videoList.get(i).getOnelist().get(j).getTwolist().get(k);
                    if (!TextUtils.isEmpty(videoId)) {
                        if (TextUtils.equals(videoId, video.getVid())) {
                            groupIndex = i;
                            subIndex = j;
                            itemIndex = k;
                        }
                    } else {
                        if (!TextUtils.isEmpty(historyTitle)) {
                            if (TextUtils.equals(video.getTitle(), historyTitle)) {
                                groupIndex = i;
                                subIndex = j;
                                itemIndex = k;
                            }
                        }
                    }
                }


            }
        }
        // On an out-of-range index, selection falls back to the first item of the first section of
        // the first group.
        if (videoList.size() > 0) {
            try {
                currentVideoThree = videoList.get(groupIndex).getOnelist().get(subIndex).getTwolist().get(itemIndex);
            } catch (IndexOutOfBoundsException e) {
                groupIndex = 0;
                subIndex = 0;
                itemIndex = 0;
                currentVideoThree = videoList.get(groupIndex).getOnelist().get(subIndex).getTwolist().get(itemIndex);
            }
            videoId = currentVideoThree.getVid();
            // Expands the section holding the chosen item so the list shows it.
            videoList.get(groupIndex).getOnelist().get(subIndex).setExpland(true);
        }
    }

    // 刷新完数据后继续播放

    private void reloadCurrentVideo() {
        // Shows the loading indicator, unlike the silent request made after a definition change.
        requestCurrentVideo(true);
    }

    private void requestCurrentVideo(boolean showProgress) {
        requestVideoCode(courseId, module, videoId, showProgress);
    }

    // 请求视频地址
    public void requestVideoCode(String courseId, String module, String vid, boolean showProgress) {
        // 记录请求次数
        playCount++;
        // Stored before the request so later reports and cache actions use the requested id even
        // before the reply arrives.
        this.videoId = vid;

        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("courseid", courseId);
        params.put("type", module);
        // For push-opened pages, the vid is wrapped in a small JSON object with an empty date and
        // encrypted with CryptoUtils.encrypt before sending; otherwise it is sent as is.
        if (isPushPage) {
            params.put("vid", CryptoUtils.encrypt("{\"vid\":\"" + vid + "\",\"date\":\"\"}", "YOUR_VID_ENCRYPT_KEY"));
        } else {
            params.put("vid", vid);
        }

        params.put("ip", NetworkUtils.getIpAddress());
        //增加默认清晰度
        params.put("definition", player.getDefinition());
        params.put("market", App.channel);
        // Request code 775 ties this call to the 775 branches in onJsonResponse and
        // sendErrorMessage.
        requestApiCore(App.baseUrl + "/video/getvideocode",
                "【动态视频】获取视频地址",
                params, 775, showProgress, true);
    }

    /**
     * Handles the address reply. It plays the returned URL from the saved position, converting
     * seconds to milliseconds (e.g. 95 becomes 95 000 ms), then posts message 11.
     */
    @Override
    protected void onJsonResponse(JSONObject response, int requestCode) {
        switch (requestCode) {
            case 775:
                motionVideoData = new Gson().fromJson(response.toString(), MotionVideoData.class);
                if (motionVideoData != null) {
                    // Any value other than "1" leaves evaluated as it was; it is never reset to
                    // false here.
                    if ("1".equals(motionVideoData.getIsEvaluation())) {
                        evaluated = true;
                    }
                    videoTitle = motionVideoData.getTitle();
                    player.setCoverUrl(motionVideoData.getCover())
                            .hideBackButtons()
                            // 默认从上次阅读的位置开始继续播放
                            .playUrlWithStart(motionVideoData.getVideocode(), motionVideoData.getTitle(), motionVideoData.getLastposition() * 1000L);
                    // The player is tagged with the current videoId after playback starts.
                    player.setChannelNumber(videoId);
                    handler.sendEmptyMessage(11);
                } else {
                    showErrorDialogById(R.string.unknown_error);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps server error codes for the address request to dialogs. 40036 (not purchased) offers
     * purchase or back, 10003 (agreement unsigned) offers signing or back, and 20003 shows the
     * login dialog. Any other code shows the server message and finishes the activity when
     * dismissed.
     */
    @Override
    protected void sendErrorMessage(int requestCode, int errcode, String errmsg) {
        switch (requestCode) {
            case 775:
                if (errcode == 40036) {
                    showTwoButtonDialogCancelable(null,
                            "您尚未购买，无法学习本视频内容", "去购买",
                            this::onBuyClick, "返 回",
                            this::onExitClick, true);
                } else if (errcode == 10003) {
                    showTwoButtonDialogCancelable(null,
                            "您还未签署相关协议，\n请签署后再来学习。", "去签署",
                            this::onSignClick, "返 回",
                            this::onCancelClick, true);
                } else if (errcode == 20003) {
                    showLoginDialog();
                } else {
                    showErrorDialogWithListener(errmsg, this::onDismissClick);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Picks the purchase screen. Home videos go to service selection with a transfer flag, unit
     * videos go to the commodity page keyed by memberSystemId, and everything else goes to the VIP
     * course list.
     */
    private void onBuyClick(int which, View view) {
        if (isHomeVideo) {
            Intent intent = new Intent(this, SelectServicesActivity.class);
            intent.putExtra("memberSystemid", memberSystemId);
            intent.putExtra("IsIL_Transfer", true);
            intent.putExtra("courseId", courseId);
            intent.putExtra("module", module);
            startActivity(intent);
        } else {
            if (isUnit) {
                Intent intent = new Intent(context, CommodityDetailsActivity.class);
                intent.putExtra("id", memberSystemId);
                intent.putExtra("courseId", courseId);
                startActivity(intent);
            } else {
                context.startActivity(new Intent(context, VIPCoursesActivity.class));
            }
        }

    }

    /**
     * The dialog's back choice closes the player, since no video can play without the purchase.
     */
    private void onExitClick(int which, View view) {
        finish();
    }

    /**
     * Opens the agreement screen without closing this activity.
     */
    private void onSignClick(int which, View view) {
        context.startActivity(new Intent(context,
                SignAnAgreementActivity.class)
                .putExtra("courseId", courseId)
                .putExtra("from", false));
    }

    private void onCancelClick(int which, View view) {
        finish();
    }

    private void onDismissClick(int which, View view) {
        finish();
    }

    /**
     * Each of the three show*Tab methods colors one header with the theme color, greys the other
     * two and shows only that header's underline.
     */
    private void showShipingTab() {
        shipingTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
        jiangyiTv.setTextColor(getResources().getColor(R.color.g333333));
        teacherTv.setTextColor(getResources().getColor(R.color.g333333));
        lineShiping.setVisibility(View.VISIBLE);
        lineJiangyi.setVisibility(View.GONE);
        lineTeacher.setVisibility(View.GONE);
    }

    private void showJiangyiTab() {
        jiangyiTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
        shipingTv.setTextColor(getResources().getColor(R.color.g333333));
        teacherTv.setTextColor(getResources().getColor(R.color.g333333));
        lineShiping.setVisibility(View.GONE);
        lineJiangyi.setVisibility(View.VISIBLE);
        lineTeacher.setVisibility(View.GONE);
    }

    private void showTeacherTab() {
        teacherTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
        shipingTv.setTextColor(getResources().getColor(R.color.g333333));
        jiangyiTv.setTextColor(getResources().getColor(R.color.g333333));
        lineShiping.setVisibility(View.GONE);
        lineJiangyi.setVisibility(View.GONE);
        lineTeacher.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.act_tv_back) {
            onBackPressed();
        } else if (id == R.id.shiping_ll) {
            // The highlight is also set directly because the pager may not report a page change,
            // such as when the tapped tab is already shown.
            viewPager.setCurrentItem(0);
            showShipingTab();
        } else if (id == R.id.jiangyi_ll) {
            viewPager.setCurrentItem(1);
            showJiangyiTab();
        } else if (id == R.id.teacher_ll) {
            viewPager.setCurrentItem(2);
            showTeacherTab();
        }
    }

    // 视频下载请求：缓存视频或课件
    @Override
    public void onDownloadRequested(final boolean isDownloadVideo) {

        // A missing module title is replaced with a fixed value before it is passed to the cache
        // helpers.
        if (modelTitle == null || modelTitle.isEmpty()) {
            modelTitle = "modelStateValue";
        }
        // The sheet is told whether this video and its courseware are already cached. Caching
        // courseware needs a non-empty courseware URL and swaps "视频课程" for "课件资料" in the module
        // title, so "会计视频课程" becomes "会计课件资料".
        new ActionSheetBuilder(this, new ActionSheetBuilder.ActionSheetListener() {

            @Override
            public void onCacheVideo() {
                // 缓存视频
                LessonVideoCacheHelper.cacheVideoAndCoursewareWithFlag(ViewVideoAct.this, isDownloadVideo, player.getDownloadUrl(), getVideoTitle(), videoId, module, title, true, false, modelTitle);
            }

            @Override
            public void onCacheCourseware() {
                // 缓存课件
                if (motionVideoData != null && !TextUtils.isEmpty(motionVideoData.getKejianurl())) {
                    String model = modelTitle.replace("视频课程", "课件资料");
                    CourseCacheHelper.saveCourseware((BaseActivity) context, motionVideoData.getKejianurl(), getVideoTitle(), videoId, getVideoTitle(), true, model);
                }
            }

        }).show(LessonVideoCacheHelper.isVideoCachedWithToast(context, videoId, false),
                CourseCacheHelper.isCoursewareCachedWithToast(context, videoId, false), getVideoTitle());
    }


    @Override
    public void onControlsVisibilityChanged(boolean show) {
        // controlsShown records whether the player controls are shown. The ENDED handler uses it to
        // cancel auto-advance.
        this.controlsShown = show;
    }

    /**
     * Re-requests the current address without a loading indicator. requestVideoCode sends the
     * player's definition, so the new quality is applied to the reply.
     */
    @Override
    public void onDefinitionChanged(int newQuality) {
        requestCurrentVideo(false);
        String label = player.definitionLabel(true);
        ToastUtils.makeText(context, "正在为您切换" + label, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPlaybackStateChanged(ExoVideoView.PlaybackState state) {
        // Any state other than PLAYING clears isPlaying, which pauses both timer reports.
        this.isPlaying = state == ExoVideoView.PlaybackState.PLAYING;
        if (!hasPlayed && isPlaying) {
            hasPlayed = true;
        }
        // 播放完成之后 顺次播放下一个视频
        if (state == ExoVideoView.PlaybackState.ENDED) {
            controlsShown = false;
            // Waits 3000 ms before advancing. controlsShown was cleared just above, so if the controls
            // are shown during the wait, onControlsVisibilityChanged sets it and the advance is
            // skipped.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (controlsShown) {
                        return;
                    }
                    // Example: after the first and only address request, playCount is 1, so the
                    // first end raises it to 2 without advancing. A later end, or any end after
                    // another request, advances.
                    if (playCount == 1) {
                        playCount++;
                    } else {
                        // 自动进入下一个视频
                        if (grade == 2) {
                            playNextGradeTwo();
                        } else if (grade == 3) {
                            playNextGradeThree();
                        }
                    }

                }
            }, 3000);
        }

    }

    /**
     * Runs on the timer's thread and only posts message 2, so the player position is read in
     * handleOtherMessage on the handler instead.
     */
    private TimerTask progressTask = new TimerTask() {
        @Override
        public void run() {
            handler.obtainMessage(2).sendToTarget();
        }
    };

    /**
     * Reads videoId and isPlaying on the timer's thread and reports study time only while a video
     * with an id is playing.
     */
    private TimerTask studyTask = new TimerTask() {
        @Override
        public void run() {
            if (TextUtils.isEmpty(videoId)) {
                return;
            }
            if (isPlaying) {
                studyTimeTracker.reportStudyTime(videoId, module);
            }
        }
    };

    /**
     * Maps an empty or null title to null so cache helpers receive a single absent value.
     */
    public String getVideoTitle() {
        return !TextUtils.isEmpty(videoTitle) ? videoTitle : null;
    }

    /**
     * Starts both trackers when not running, and on every resume checks whether the list must be
     * reloaded.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (studyTimeTracker != null && !studyTimeTracker.isRunning()) {
            studyTimeTracker.setRunning(true);
        }
        if (progressReporter != null && !progressReporter.isRunning()) {
            progressReporter.setRunning(true);
        }

        // 需要时重新刷新课程列表数据
        if (AppSettings.getInstance().shouldRefreshVideoList(context)) {
            // A full reload posts message 10, which reselects and re-requests the current video.
            loadVideoList(module);
        }
        // The flag is static on SelectServicesActivity and is cleared here after one refresh, so
        // it triggers once per purchase flow.
        if (isUnit && SelectServicesActivity.needRefresh) {
            refreshVideoList();
            SelectServicesActivity.needRefresh = false;
        }

    }

    /**
     * Stops both timers and removes all pending handler work, including a queued 3000 ms
     * auto-advance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (studyTimeTracker != null) {
            studyTimeTracker.stop();
        }
        if (progressReporter != null) {
            progressReporter.stop();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Back first leaves fullscreen. After that, a user who has played a video but not yet
     * evaluated sees the evaluation dialog instead of leaving.
     */
    @Override
    public void onBackPressed() {
        if (player != null && player.isFullscreen()) {
            player.setFullscreen(false);
            return;
        }
        if (evaluated || !hasPlayed) {
            super.onBackPressed();
        } else {
            showEvaluateDialog();
        }
    }

    /**
     * 显示视频评价弹框
     */
    private void showEvaluateDialog() {
        // Builds a full-width, content-height dialog with a transparent background. Both buttons
        // set evaluated before calling onBackPressed, so that call finishes the activity instead
        // of reopening the dialog.
        Dialog dialog = new Dialog(this, R.style.dialog_style);
        View evaluate = LayoutInflater.from(this).inflate(R.layout.act_evaluate_dialog, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Dialog背景完全透明
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // 点击后直接返回
        evaluate.findViewById(R.id.sevaluate_leave).setOnClickListener(v -> onEvaluateLeave(dialog, v));
        evaluate.findViewById(R.id.evaluate_evaluate).setOnClickListener(v -> onEvaluateSubmit(dialog, v));
        dialog.setContentView(evaluate);
        dialog.show();
    }

    /**
     * Setting evaluated first makes the following onBackPressed close the activity rather than
     * loop back to this dialog.
     */
    private void onEvaluateLeave(Dialog dialog, View v) {
        evaluated = true;
        onBackPressed();
        dialog.dismiss();
    }

    private void onEvaluateSubmit(Dialog dialog, View v) {
        // Marked as evaluated first, so the onBackPressed below finishes the activity while
        // LiveEvaluationActivity opens.
        evaluated = true;
        Intent intent = new Intent(this, LiveEvaluationActivity.class);
        intent.putExtra("module", module);
        intent.putExtra("videoid", videoId);
        startActivity(intent);
        onBackPressed();
        dialog.dismiss();
    }

    /**
     * 本地登录弹出框
     */
    public void showLoginDialog() {
        // Cannot be dismissed by touch or the back key; only its two buttons close it.
        Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View evaluate = LayoutInflater.from(context).inflate(R.layout.com_brush_login_popw, null);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dialog背景完全透明
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        evaluate.findViewById(R.id.popw_btn).setOnClickListener(v -> onLoginClick(dialog, v));
        evaluate.findViewById(R.id.close_iv).setOnClickListener(v -> onLoginCancel(dialog, v));
        dialog.setContentView(evaluate);
        dialog.show();
    }

    /**
     * The login screen opens on top and this activity stays underneath.
     */
    private void onLoginClick(Dialog dialog, View v) {
        startActivity(new Intent(context, ChooseLoginModeActivity.class));
        dialog.dismiss();
    }

    /**
     * Closing the login prompt also closes the player, since the address request failed on the
     * login check.
     */
    private void onLoginCancel(Dialog dialog, View v) {
        dialog.dismiss();
        finish();
    }

    /**
     * Landscape hides the status bar background, title bar, tab row and pager so the player fills
     * the screen. Portrait restores them and hides the player's back buttons.
     */
    @Override
    public void onOrientationChanged(ExoVideoTypes.ScreenOrientation orientation) {
        if (orientation == ExoVideoTypes.ScreenOrientation.LANDSCAPE) {
            // 全屏
            PermissionUtils.setStatusBarDarkTheme(this, false);
            PermissionUtils.setTranslucentStatus(ViewVideoAct.this);
            statusBarBackground.setVisibility(View.GONE);
            titleBar.setVisibility(View.GONE);
            findViewById(R.id.video_view_tab).setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
        } else {
            // 半屏/竖屏
            PermissionUtils.setStatusBarDarkTheme(this, true);
            statusBarBackground.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.VISIBLE);
            findViewById(R.id.video_view_tab).setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            // 隐藏按钮
            player.hideBackButtons();
        }
    }

    @Override
    public void setStatusBar() {
        super.setStatusBar();
        // 设置状态栏颜色
        if (!PermissionUtils.setStatusBarDarkTheme(this, true)) {
            // Fallback status bar color used when setStatusBarDarkTheme returns false.
            PermissionUtils.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    public ExoVideoView getVideoView() {
        return player;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏幕锁定时屏蔽返回键
        if (player != null && player.getIsLock() && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Supplies pages from the activity's fragments list and sets their arguments from the
     * activity's current state each time a page is created.
     */
    class VideoPagerAdapter extends FragmentStatePagerAdapter {

        private FragmentManager fragmentManager;

        public VideoPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        /**
         * Position 0 receives the list data and selection hints, position 1 the courseware data
         * when an address reply exists, and position 2 the video data, which may be null.
         */
        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            if (position == 0) {
                //目录
                bundle.putString("kpid", videoId);
                bundle.putString("module", module);
                bundle.putBoolean("isExpand", true);
                bundle.putSerializable("beanlist", videoList);
                bundle.putString("videohistoryTitle", historyTitle);
                // The grade is passed under the key "gradle"; the list page must read that same
                // key.
                bundle.putInt("gradle", grade);
                bundle.putString("isshare", isShare);
                bundle.putString("courseId", courseId);
                bundle.putString("module", module);
                if (isPushPage) {
                    bundle.putBoolean("isPushPage", true);
                }
                fragments.get(position).setArguments(bundle);
            } else if (position == 1) {
                //课件
                if (motionVideoData != null) {
                    bundle.putSerializable("motionVideoData", motionVideoData);
                    bundle.putString("title", motionVideoData.getTitle());
                    bundle.putString("kejianurl", motionVideoData.getKejianurl());
                }
                // kpid is always set, so the handout page knows the video even before
                // motionVideoData arrives.
                bundle.putString("kpid", videoId);
                fragments.get(position).setArguments(bundle);
            } else if (position == 2) {
                //老师
                bundle.putSerializable("motionVideoData", motionVideoData);
                fragments.get(position).setArguments(bundle);
            }
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Removes every fragment the manager holds and rebuilds the three-page list, reusing the
         * list and handout instances. commitAllowingStateLoss lets the removal go through even
         * after the state has been saved.
         */
        public void refreshFragments() {
            List<Fragment> fragments = fragmentManager.getFragments();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            for (Fragment fragment : fragments) {
                fragmentTransaction.remove(fragment);
            }
            fragmentTransaction.commitAllowingStateLoss();
            ViewVideoAct.this.fragments.clear();
            if (listFragment == null) {
                listFragment = new VideoListFragment();
            }
            if (handoutFragment == null) {
                handoutFragment = new HandoutFragment();
            }
            ViewVideoAct.this.fragments.add(listFragment);
            ViewVideoAct.this.fragments.add(handoutFragment);
            ViewVideoAct.this.fragments.add(new TeacherIntroFragment());
            // Together with getItemPosition returning POSITION_NONE, this makes the pager drop
            // every page and call getItem again.
            notifyDataSetChanged();
        }

        /**
         * Reporting every page as gone forces a full rebuild on each notifyDataSetChanged.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Advances to the next item, then the next section, then the next group, wrapping to the first
     * item overall. Example: groupPos 0, subPos 1, itemPos 2 in a three-item section with two
     * sections and one group moves to item 3 (too many), section 2 (too many) and group 1 (too
     * many), so it wraps to 0, 0, 0.
     */
    private void playNextGradeThree() {
        // 更换前存档
        groupIndex = groupPos;
        subIndex = subPos;
        itemIndex = itemPos + 1;
        int groupSize = videoList.size();
        int subGroupSize = videoList.get(groupPos).getOnelist().size();
        // The item count comes from the list page's adapter, while the section and group counts
        // come from videoList.
        int videoSize = listFragment.listAdapter.getSection(groupPos, subPos).getTwolist().size();

        itemPos++;
        if (itemPos < videoSize) {
            videoId = listFragment.listAdapter.getSection(groupPos, subPos).getTwolist().get(itemPos).getVid();
        } else {
            itemPos = 0;
            itemIndex = itemPos;
            subPos++;
            subIndex = subPos;
            // Moving into a new section expands it in the list page's adapter.
            if (subPos < subGroupSize) {
                videoId = listFragment.listAdapter.getSection(groupPos, subPos).getTwolist().get(0).getVid();
                listFragment.listAdapter.getSection(groupPos, subPos).setExpland(true);
            } else {
                subPos = 0;
                subIndex = subPos;
                itemPos = 0;
                itemIndex = itemPos;
                groupPos++;
                groupIndex = groupPos;
                if (groupPos < groupSize) {
                    videoId = listFragment.listAdapter.getSection(groupPos, 0).getTwolist().get(0).getVid();
                    listFragment.listAdapter.getSection(groupPos, subPos).setExpland(true);
                } else {
                    // 本课全部播放完成
                    groupPos = 0;
                    groupIndex = groupPos;
                    subPos = 0;
                    subIndex = subPos;
                    itemPos = 0;
                    groupIndex = groupPos;
                    videoId = listFragment.listAdapter.getSection(0, 0).getTwolist().get(0).getVid();
                    listFragment.listAdapter.getSection(0, 0).setExpland(true);
                }
            }


        }
        // The final entry is read from the adapter at the updated positions, and its vid, title
        // and cover replace the current ones before the address request.
        currentVideoThree = listFragment.listAdapter.getSection(groupPos, subPos).getTwolist().get(itemPos);
        videoId = currentVideoThree.getVid();
        historyTitle = currentVideoThree.getTitle();
        coverUrl = currentVideoThree.getCover();
        requestVideoCode(courseId, module, currentVideoThree.getVid(), true);
    }

    /**
     * Advances to the next section in the group, then to the first section of the next group,
     * wrapping to 0, 0 after the last. Example: with five sections in group 0 and one group,
     * subPos 4 becomes 5, which is out of range, so the position wraps to group 0, section 0.
     */
    public void playNextGradeTwo() {
        // 更换前存档
        groupIndex = groupPos;
        subIndex = subPos + 1;
        subPos++;
        int groupSize = videoList.size();
        // The section count is taken from the group being left, before groupPos can change.
        int subGroupSize = videoList.get(groupIndex).getOnelist().size();

        if (subPos < subGroupSize) {
            subIndex = subPos;
        } else {
            subPos = 0;
            subIndex = subPos;
            groupPos++;
            if (groupPos < groupSize) {
                groupIndex = groupPos;
            } else {
                // 全部播放完
                groupPos = 0;
                groupIndex = groupPos;
                subPos = 0;
                subIndex = subPos;
            }
        }
        // Reads from videoList rather than the list page's adapter, then requests the address with
        // a loading indicator.
        currentVideoTwo = videoList.get(groupPos).getOnelist().get(subPos);
        coverUrl = currentVideoTwo.getCover();
        videoId = currentVideoTwo.getVid();
        historyTitle = currentVideoTwo.getTitle();
        requestVideoCode(courseId, module, currentVideoTwo.getVid(), true);
    }
}
