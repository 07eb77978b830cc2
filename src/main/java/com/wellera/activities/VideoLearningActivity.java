/*
 * Lists a course's video modules and past live terms, and opens the matching player or live page
 * for a tapped row. onCreate reads the course from the launching bundle, builds the list, then
 * requests the rows under code 25137. onJsonResponse fills videoList and leaves the switch between
 * the list and the empty layout to uiHandler. A tap on a module 26 row opens LiveLearningActivity;
 * any other row stores its module and title in fields and requests its video source under code
 * 25138. That reply goes through dispatchModule, which either fetches the knowledge-point tree for
 * TvActivity (module 14) or opens ViewVideoAct.
 */
package com.wellera.activities;

import adapter.VideoLearningAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.ClassListBaen;
import com.wellera.bean.HomeSelectCourse;
import com.wellera.bean.VideoLearningListBean;
import com.wellera.utils.PermissionUtils;
import com.wellera.utils.PrefsHelper;
import com.wellera.utils.HttpUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频课程学习界面
 */
public class VideoLearningActivity extends BaseActivity {

    private ImageView backImage;
    private TextView titleView;
    private RecyclerView recyclerView;
    private RelativeLayout emptyLayout;
    private VideoLearningAdapter adapter;

    /**
     * Semicolon-joined label built in onItemClick and sent as the modelTitle extra to both
     * TvActivity and ViewVideoAct.
     */
    private String modelTitle;
    private String categoryId;
    /**
     * module and title hold the last tapped row and are read again when the 25138 reply arrives,
     * so dispatchModule acts on whatever row was tapped most recently.
     */
    private String module;
    private String title;
    private String termId;
    /**
     * Must be non-null once loadArguments returns, since setUpViews reads its title and every
     * request sends its id.
     */
    private HomeSelectCourse.CourseListBean course;

    /**
     * Module rows come first and live-term rows after, each in server order; the same list object
     * is handed to the adapter.
     */
    private final List<VideoLearningListBean> videoList = new ArrayList<>();
    /**
     * Last knowledge-point tree parsed in openTvActivity and passed whole to TvActivity.
     */
    private ClassListBaen classList;
    /**
     * Created in onCreate before any reply can arrive; openTvActivity reads the last played course
     * and point from it.
     */
    public PrefsHelper preferences;

    @Override
    public void setStatusBar() {
        super.setStatusBar();
        // 状态栏样式设置失败时改为设置状态栏颜色
        if (!PermissionUtils.setStatusBarDarkTheme(this, true))
            PermissionUtils.setStatusBarColor(this, 1426063360);
    }

    /**
     * The order matters. loadArguments sets course, setUpViews reads course's title and
     * creates the adapter and back button, and bindListeners and loadCourseVideos then use those.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_learning);
        preferences = new PrefsHelper(context, null, Context.MODE_PRIVATE);
        loadArguments(getIntent());
        setUpViews();
        bindListeners();
        loadCourseVideos();
    }

    private void loadArguments(Intent intent) {
        // getBundleExtra returns null when the extra is absent, so every launch of this screen
        // must carry myCourseBundle.
        Bundle bundle = intent.getBundleExtra("myCourseBundle");
        categoryId = bundle.getString("categoryId");
        course = (HomeSelectCourse.CourseListBean) bundle.getSerializable("course");
        // A serialized course in the bundle takes priority; only when it is missing does the
        // app-wide current course stand in.
        if (course == null) {
            course = App.getInstance().currentCourse;
        }
    }

    private void setUpViews() {
        backImage = findViewById(R.id.gobcak_iv);
        titleView = findViewById(R.id.title_tv);
        emptyLayout = findViewById(R.id.relayout_live);
        recyclerView = findViewById(R.id.video_learning_rv);

        titleView.setText(course.getTitle());
        adapter = new VideoLearningAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

    private void onCloseClicked(View view) {
        finish();
    }

    private void bindListeners() {
        backImage.setOnClickListener(this::onCloseClicked);
        adapter.setOnItemClickListener(this::onItemClick);
    }

    private void onItemClick(View view, VideoLearningListBean bean, int position) {
        module = bean.getModule();
        title = bean.getTitle();
        if (!"".equals(bean.getTermid()) || bean.getTermid() != null) {
            termId = bean.getTermid();
        }
        if (TextUtils.equals("26", module)) { // 26为直播模块，按期号进入直播详情
            if (termId != null) {
                openLiveLearning(termId, bean.getCover());
            }
        } else {
            // With exam title A, short title B and row title C, this gives "A;B;视频课程;B-C".
            modelTitle = App.getInstance().homeCourses.getExamTitle() + ";" +
                    course.getShortTitle() + ";视频课程;" +
                    course.getShortTitle() + "-" + bean.getTitle();
            // Rows missing a module or a title start no request, so the tap does nothing.
            if (module != null && title != null) {
                loadModuleVideoSource(module);
            }
        }
    }

    /**
     * 【班级】获取某个课程的视频和往期直播模块
     */
    private void loadCourseVideos() {
        // Request code 25137 routes the reply to onJsonResponse and onNetworkError below.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(this).getUid());
        params.put("sessionid", App.getAccount(this).getSessionid());
        params.put("courseid", course.getId());
        requestApiWithCode(App.baseUrl + "/video/getvideoAndTermLiveModulelistbycid", "【班级】获取某个课程的视频和往期直播模块", params, 25137);
    }

    /**
     * 【班级】根据模块ID获取视频模块视频源
     */
    private void loadModuleVideoSource(String mod) {
        // Returns without a request when App has no current course, although the courseid sent
        // comes from this activity's own course field.
        if (App.getInstance().currentCourse == null) return;
        HashMap<String, String> param = new HashMap<>();
        param.put("module", mod);
        param.put("courseid", course.getId());
        requestApiWithCode(App.baseUrl + "/video/getModuleVideoSource", "【班级】根据模块ID获取视频模块视频源", param, 25138);
    }

    @Override
    protected void onJsonResponse(JSONObject json, int requestCode) {
        super.onJsonResponse(json, requestCode);
        switch (requestCode) {
            case 25137: {
                // Cleared first so that a repeated 25137 reply replaces the rows rather than
                // appending to them.
                videoList.clear();
                // optJSONArray gives null for a missing key or a non-array, so either part may be
                // absent; if both are absent the list stays empty and uiHandler shows the empty
                // layout.
                JSONArray videoModuleList = json.optJSONArray("videomodulelist");
                JSONArray liveTermArray = json.optJSONArray("liveTermList");

                if (videoModuleList != null) {
                    for (int i = 0; i < videoModuleList.length(); i++) {
                        VideoLearningListBean item;
                        try {
                            // Each element is turned back into text and parsed by Gson into a row
                            // bean.
                            item = new Gson().fromJson(videoModuleList.get(i).toString(), VideoLearningListBean.class);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            item = null;
                        }
                        videoList.add(item);
                    }
                }

                // Live terms are appended after the modules, so they show below them in the list.
                if (liveTermArray != null) {
                    for (int i = 0; i < liveTermArray.length(); i++) {
                        VideoLearningListBean item;
                        try {
                            item = new Gson().fromJson(liveTermArray.get(i).toString(), VideoLearningListBean.class);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            item = null;
                        }
                        videoList.add(item);
                    }
                }
                // The list and empty views are switched in uiHandler, not inline.
                uiHandler.sendEmptyMessage(25137);
                break;
            }
            case 25138:
                // Posted so that dispatchModule, and the activity it starts, run from uiHandler's
                // thread.
                uiHandler.post(() -> onVideoSourceResponse(json));
                break;
        }
    }

    private void onVideoSourceResponse(JSONObject json) {
        // optInt gives 0 when videosource is missing.
        dispatchModule(json.optInt("videosource"), module, title);
    }

    private void showUnknownError() {
        showErrorDialog(getString(R.string.unknown_error));
    }

    @Override
    protected void onNetworkError(int requestCode) {
        // Both codes end in the same unknown-error dialog: here it is posted through uiHandler,
        // while onErrorHandled shows it directly.
        switch (requestCode) {
            case 25137:
            case 25138:
                uiHandler.post(this::showUnknownError);
                break;
        }
    }

    @Override
    protected void onErrorHandled(int requestCode) {
        switch (requestCode) {
            case 25137:
            case 25138: {
                showErrorDialog(getString(R.string.unknown_error));
                break;
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000: {
                    showErrorDialog(String.valueOf(msg.obj));
                    break;
                }
                case 25137: {
                    // An empty videoList only swaps the views and does not touch the adapter,
                    // which keeps the rows it last received.
                    if (videoList.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        adapter.setData(videoList);
                    }
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Branches on the module field; moduleId carries the same value because onVideoSourceResponse
     * passes that field. A null module starts nothing.
     */
    private void dispatchModule(int videoSource, String moduleId, String title) {
        if (module != null) {
            switch (module) {
                case "14":  // 模块14直接请求知识点列表进入播放页
                    loadKnowPoints(videoSource, title);
                    break;
                // Every module other than 14 goes straight to ViewVideoAct.
                default:
                    openViewVideo(videoSource, title, moduleId);
                    break;
            }
        }
    }

    /**
     * Unlike the coded requests, this one goes through HttpUtils with its own callbacks and shows
     * a loading indicator, which the success path and the error path both hide.
     */
    private void loadKnowPoints(int videoSource, String title) {
        HashMap<String, String> param = new HashMap<>();
        param.put("uid", App.getAccount(context).getUid());
        param.put("courseid", course.getId());
        param.put("sessionid", App.getAccount(context).getSessionid());

        showLoadingDefault(false);
        HttpUtils.request(context, logTag,
                App.baseUrl + "/knowPoint/getlist",
                "【章节课】获取章节考点列表",
                param,
                response -> openTvActivity(videoSource, title, response),
                this::onKnowPointError);
    }

    private void openTvActivity(int videoSource, String title, String json) {
        hideLoading();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optInt reads a missing errcode as 0, so a reply without errcode is handled as a
            // success.
            int errcode = jsonObject.optInt("errcode");
            String errmsg = jsonObject.optString("errmsg");
            if (errcode == 0) {
                classList = new Gson().fromJson(jsonObject.toString(), ClassListBaen.class);
                // Requires the first chapter's first section to have a non-null first point; when
                // it does not, nothing starts and no message is shown.
                if (classList != null && classList.getFst().size() > 0 &&
                        classList.getFst().get(0).getSnd().get(0).getTrd().get(0) != null) {
                    String pointId = "";
                    // When the stored courseid_gjjcjj equals this course's id, the point stored in
                    // kpid_gjjcjj_lastPlay is used, and the first point is the fallback when that
                    // key is unset.
                    if (preferences.getString("courseid_gjjcjj", "").equals(course.getId())) {  //同一课程则从上次播放位置开始
                        pointId = preferences.getString("kpid_gjjcjj_lastPlay", classList.getFst().get(0).getSnd().get(0).getTrd().get(0).getId());
                    } else {    //不同的话则第一个开始播放
                        pointId = classList.getFst().get(0).getSnd().get(0).getTrd().get(0).getId();
                    }

                    // Every videoSource (3 is Baijiayun) opens the knowledge-point tree of TvActivity.
                    Intent intent = new Intent(this, TvActivity.class);
                    intent.putExtra("ClassListBaen", classList);
                    intent.putExtra("kpid", pointId);
                    intent.putExtra("title", title);
                    intent.putExtra("module", module);
                    intent.putExtra("isClass", 1);
                    intent.putExtra("courseId", course.getId());
                    intent.putExtra("modelTitle", modelTitle);
                    startActivity(intent);
                }
            } else showErrorDialog(errmsg);
        } catch (JSONException e) {
            // Only the JSONObject parse throws this; it is logged, and the loader has already been
            // hidden.
            e.printStackTrace();
        }
    }

    /**
     * A failed knowledge-point request gives a toast instead of the error dialog used for the
     * coded requests.
     */
    private void onKnowPointError(VolleyError error) {
        hideLoading();
        showToastById(R.string.network_error);
    }

    private void openViewVideo(int videoSource, String title, String moduleId) {
        // Every videoSource (3 is Baijiayun) plays in ViewVideoAct, from the URL the server gives.
        Intent intent = new Intent(context, ViewVideoAct.class);
        // The row title is sent under both title and typeTitle.
        intent.putExtra("title", title);
        intent.putExtra("typeTitle", title);
        intent.putExtra("module", moduleId);
        intent.putExtra("courseId", course.getId());
        intent.putExtra("modelTitle", modelTitle);
        startActivity(intent);
    }

    /**
     * 跳转到直播详情
     *
     * @param mTermid 所属期号
     */
    private void openLiveLearning(String mTermid, String cover) {
        Intent intent = new Intent(this, LiveLearningActivity.class);
        // Without a course or a categoryId the tap opens nothing; categoryId is set only from the
        // launching bundle.
        if (course != null && categoryId != null) {
            intent.putExtra("termid", mTermid);
            intent.putExtra("categoryId", categoryId);
            intent.putExtra("courseId", course.getId());
            intent.putExtra("cover", cover);
            intent.putExtra("isFromVideo", true);
            startActivity(intent);
        }
    }
}
