/*
 * Builds the home screen of a course: it loads one home-data response, fills the practice
 * statistics, a top banner carousel and a middle ad strip, and routes taps to other screens or
 * dialogs. onCreateView binds the views and calls loadHomeData; the Volley response goes to
 * parseHomeData, which fills the fields and text views and then posts MSG_INIT_BANNER so the
 * carousel is built in onHandlerMessage. The daily-practice button sends a second request whose
 * reply is handled by DayExamResponseListener. The quiz screen is started with request code 3, so
 * onActivityResult reloads the statistics when it returns. Pull-to-refresh reloads only after a
 * successful parse has set needsRefresh.
 */
package home2;

import adapter.BannerPagerAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.BaseActivity;
import com.wellera.activities.FeaturedCourseActivity;
import com.wellera.activities.HeadmasterActivity;
import com.wellera.activities.LearningReportActivity;
import com.wellera.activities.MainActivity;
import com.wellera.activities.SignAnAgreementActivity;
import com.wellera.bean.ADMData;
import com.wellera.bean.JumpParam;
import com.wellera.bean.TeacherInfo;
import com.wellera.bean.TestPaperNew;
import com.wellera.bean.ViewPagerBanner;
import com.wellera.fragments.BaseFragment;
import com.wellera.loginandregister.ChooseLoginModeActivity;
import com.wellera.question.QuestionAct;
import com.wellera.tools.ViewPagerAdapter.MyViewPager;
import com.wellera.utils.DensityUtils;
import com.wellera.utils.EmptyCheckUtils;
import com.wellera.utils.HttpUtils;
import com.wellera.utils.NetworkUtils;
import com.wellera.utils.PageJumper;
import com.wellera.utils.PrefsHelper;
import com.wellera.view.ConfirmDialog;
import com.wellera.view.HomePageViewImageView;
import com.wellera.view.ToastUtils;
import com.wellera.view.ViewPagerIndicatorADM;
import com.wellera.view.VpSwipeRefreshLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dialog.ActionDialog;
import settings.AppSettings;

/**
 * Listens for clicks on its own views so that every tap goes through the single switch in onClick.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private TextView  startProblemView; // 开始每日一练
    private TextView startRewritingView; // 开始重写
    private LinearLayout materialsLayout; // 申请资料
    private TextView totalNumView;// 总练题数量
    private TextView accuracyView;// 准确率
    private LinearLayout vipFeaturedLayout;// vip特色

    // Banner
    private RelativeLayout topBannerContainer;
    private MyViewPager topBannerPager;
    private LinearLayout topIndexContainer;

    private BannerPagerAdapter bannerAdapter;

    private RelativeLayout networkErrorLayout;
    /**
     * Held per instance. It is reassigned each time onCreateView runs.
     */
    private MainActivity mainActivity;
    /**
     * Read from the App singleton in onCreateView and sent with both requests, so they stay fixed
     * for the life of this view.
     */
    private String categoryId, courseId;
    /**
     * Filled by parseHomeData from the response with optString, so a missing key leaves an empty
     * string rather than null.
     */
    private String totalNum, studyNum, accuracy, paperId, isStudy, date;
    private LinearLayout assessmentLayout;
    private LinearLayout registerQuestionsLayout;
    private TextView studyNumView, dateView; // 已有人完成，日期


    private FrameLayout admContainer;
    private MyViewPager admViewPager;
    private ViewPagerIndicatorADM admIndicator;

    /**
     * When this list is non-empty, a top banner is kept only if topAdType is "0". When it is
     * empty, every matching banner is kept.
     */
    private List<ViewPagerBanner> previousTopBanners = new ArrayList<>();
    private String topAdType;
    private ArrayList<ViewPagerBanner> topBanners = new ArrayList<>();

    /**
     * Applies the same rule to middle ads, checked against middleAdType.
     */
    private ArrayList<ADMData.ListBean> previousMiddleAds = new ArrayList<>();
    private String middleAdType;
    private ArrayList<ADMData.ListBean> middleAds = new ArrayList<>();
    /**
     * Set to true by each successful parse and cleared by completeRefresh, so one pull reloads at
     * most once per parsed response.
     */
    private boolean needsRefresh;
    private VpSwipeRefreshLayout swipeRefreshLayout;
    private TextView courseNameView;
    private ImageView customerServiceIcon; // 客服
    private TeacherInfo teacherInfo;

    private PrefsHelper preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment's container attaches the returned view.
        rootView = inflater.inflate(R.layout.home_fragment_two_layout, null, false);
        mainActivity = (MainActivity) getActivity();
        bindViews();
        // Both ids must be set before loadHomeData below, which puts them into the request
        // parameters.
        categoryId = String.valueOf(App.getInstance().homeCourses.getCategoryId());
        courseId = App.getInstance().currentCourse.getId();
        courseNameView.setText(App.getInstance().homeCourses.getExamTitle());
        loadHomeData(true);
        // Preferences are kept per user by adding the uid to the file name, for example "user_42"
        // for uid 42.
        String s = "user_" + App.getAccount(mainActivity).getUid();
        preferences = new PrefsHelper(context, s, Context.MODE_PRIVATE);
        PrefsHelper.PrefsEditor preferenceEditor = preferences.edit();
        preferenceEditor.apply();
        // 未登录的游客记录为试用登录
        if (!App.hasUpdate) {
            // Runs only while App.hasUpdate is false. A guest with an empty username sets the
            // flag, so later views skip this block until the flag is cleared elsewhere.
            if (TextUtils.isEmpty(App.getAccount(mainActivity).getUsername())) {
                App.hasUpdate = true;
                preferenceEditor.putBoolean("isTryLogin", App.hasUpdate);
                preferenceEditor.apply();
            }
        }
        // The returned view is the one that bindViews searched, so every field above points into
        // it.
        return rootView;
    }



    /**
     * Looks up every view once and registers the click, refresh and banner listeners. It must run
     * before anything that touches these fields.
     */
    private void bindViews() {
        assessmentLayout = rootView.findViewById(R.id.assessment_ll);// 学习报告
        registerQuestionsLayout = rootView.findViewById(R.id.register_questions_ll); // 注册刷题
        materialsLayout = rootView.findViewById(R.id.materials_ll);// 申请资料
        vipFeaturedLayout = rootView.findViewById(R.id.vip_featured_ll);// VIP 特色

        networkErrorLayout = rootView.findViewById(R.id.rl_network);
        totalNumView = rootView.findViewById(R.id.tv_number);
        accuracyView = rootView.findViewById(R.id.tv_accuracy);

        // 顶部Banner
        topBannerContainer = rootView.findViewById(R.id.top_bannner_rl);
        topIndexContainer = rootView.findViewById(R.id.top_index_container);
        topBannerPager = rootView.findViewById(R.id.vp_banner_top);

        startProblemView = rootView.findViewById(R.id.start_problem_tv); // 开始每日一练
        startRewritingView = rootView.findViewById(R.id.start_rewriting_tv); // 开始重写

        // 中部广告
        admContainer = rootView.findViewById(R.id.homepage_fl_adm);
        admViewPager = rootView.findViewById(R.id.homepage_vp_adm);
        admIndicator = rootView.findViewById(R.id.viewPagerIndicator_adm);
        customerServiceIcon = rootView.findViewById(R.id.home_customer_service); // 客服
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_container);
        studyNumView = rootView.findViewById(R.id.study_number_tv); // 已有人完成
        dateView = rootView.findViewById(R.id.date_tv); // 日期
        courseNameView = rootView.findViewById(R.id.course_name_tv); // 课程名字

        // 点击事件
        customerServiceIcon.setOnClickListener(this);
        vipFeaturedLayout.setOnClickListener(this);
        startProblemView.setOnClickListener(this);
        materialsLayout.setOnClickListener(this);
        startRewritingView.setOnClickListener(this);
        assessmentLayout.setOnClickListener(this);
        registerQuestionsLayout.setOnClickListener(this);
        // The refresh button on the network error layout is handled in onClick like the other
        // taps.
        rootView.findViewById(R.id.no_network_refresh).setOnClickListener(this);
        // 下拉刷新机制
        swipeRefreshLayout.setOnRefreshListener(() -> scheduleRefresh());

        // One adapter is kept for the fragment's life. Each banner rebuild only gives it new data.
        bannerAdapter = new BannerPagerAdapter(context);
        bannerAdapter.setOnItemClickListener((pos, sourceView) -> onBannerClick(pos, sourceView));
    }


    /**
     * Looks up the tapped banner in topBanners by the position the adapter reports and passes it
     * to PageJumper inside a JumpParam.
     */
    private void onBannerClick(int pos, HomePageViewImageView sourceView) {
        ViewPagerBanner banner = topBanners.get(pos);
        if(banner != null)
        {
            PageJumper.getInstance().jump(context,new JumpParam(banner));
        }
    }





    /**
     * Request code 3 is the one used to start the quiz screen, so a returning quiz reloads the
     * statistics with the loading indicator shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3) {
            loadHomeData(true);
        }
    }

    @Override
    public void onResume() {
        // When notifications are switched off and the stored state is 2, the state is set back to
        // 1. Any other state is left unchanged.
        if (mainActivity != null && !mainActivity.isNotificationEnabled(context)) {
            if (AppSettings.getInstance().getNotificationState(context) == 2)
                AppSettings.getInstance().setNotificationState(context, 1);
        }
        super.onResume();
    }

    /**
     * 下拉刷新，延时1秒后完成
     */
    private void scheduleRefresh() {
        // The reload is delayed by 1000 ms, so the spinner shows for at least a second before
        // completeRefresh runs.
        swipeRefreshLayout.postDelayed(() -> completeRefresh(), 1000);
    }

    private void completeRefresh() {
        // Reloads only if a current course exists and a successful parse has happened since the
        // last pull. loadHomeData(false) then skips the loading dialog because the spinner is
        // already showing.
        if (!EmptyCheckUtils.isEmpty(MainActivity.currentCourse) && needsRefresh) {
            App.bootComplete = true;
            needsRefresh = false;
            loadHomeData(false);
        }
        // Stops the spinner whether or not a reload was started.
        swipeRefreshLayout.setRefreshing(false);
    }


    /**
     * 显示中部广告位
     */
    public void showMiddleAds(ArrayList<ADMData.ListBean> result) {
        // A null or empty list hides the container and the indicator. Only a non-empty list builds
        // the pager.
        if (result != null) {
            if (result.size() > 0) {
                // getChildFragmentManager only works while the fragment is attached, so a reply
                // that arrives after detaching is dropped here.
                if (!isAdded())
                    return;
                admContainer.setVisibility(View.VISIBLE);
                // Binds the indicator to the pager before giving it data, and then refreshes it so
                // the pages are created.
                admIndicator.bindViewPager(getChildFragmentManager(), admViewPager);

                admIndicator.setData(result, R.layout.fragment_am, this);
                admIndicator.refresh();
                admIndicator.setVisibility(View.GONE);
                // A single ad hides the indicator, for example one item gives setVisible(false)
                // and three give setVisible(true).
                if (result.size() == 1)
                    admIndicator.setVisible(false);
                else
                    admIndicator.setVisible(true);
            } else {
                admContainer.setVisibility(View.GONE);
                admIndicator.setVisible(false);
            }
        } else {
            admContainer.setVisibility(View.GONE);
            admIndicator.setVisible(false);
        }

    }

    /**
     * 关注微信dialog
     */
    private void showWeChatDialog() {
        // teacherInfo is null until a response carrying teacher data has been parsed, and in that
        // case the tap does nothing.
        if (teacherInfo == null)
            return;
        View view=View.inflate(context,R.layout.home_two_dialog_wx_attention,null);
        ActionDialog dialog=new ActionDialog(context,0,0,view, R.style.MyDialogStyle);
        NetworkImageView code = dialog.findViewById(R.id.wx_code);
        // The QR image is fetched from the teacher's URL through the shared Volley image loader.
        code.setImageUrl(teacherInfo.getQrcode(), App.imageLoader);
        if(dialog.getWindow()!=null)
            dialog.getWindow().setWindowAnimations(R.style.copy_wx_dialog_animation);
        if (!dialog.isShowing()){
            dialog.show();
        }
        //dialog确定按钮
        dialog.findViewById(R.id.btn_go).setOnClickListener(v ->onWeChatGoClick(dialog, v));
        //dialog关闭按钮
        dialog.findViewById(R.id.dialog_close).setOnClickListener(v ->onDialogCloseClick(dialog, v));

    }

    /**
     * Dismisses the dialog and then opens the headmaster screen with the teacher's WeChat id.
     */
    private void onWeChatGoClick(ActionDialog dialog, View v) {
        dialog.dismiss();
        HeadmasterActivity.start(context,teacherInfo.getWeixinhao());
    }

    /**
     * Static because it only uses the dialog passed in.
     */
    private static void onDialogCloseClick(ActionDialog dialog, View v) {

        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id that bindViews registered. Ids with no case are ignored.
        switch (v.getId()) {
            // 开始每日一练
            case R.id.start_problem_tv:
                // optString turns a missing paperId into "", so an absent paper shows the
                // "updating" toast instead of sending a request.
                if (EmptyCheckUtils.isEmpty(paperId)) {
                    ToastUtils.makeText(context, "题库正在更新中...", Toast.LENGTH_SHORT).show();
                } else {
                    startDayExam();
                }
                break;
            case R.id.materials_ll:
                // 关注微信公众号
                showWeChatDialog();
                break;
            case R.id.assessment_ll:
                context.startActivity(new Intent(context, LearningReportActivity.class));
                break;
            case R.id.register_questions_ll:
                PageJumper.getInstance().openUdeskChat(context);
                break;
            // vip特色
            case R.id.vip_featured_ll:
                context.startActivity(new Intent(context, FeaturedCourseActivity.class));
                break;
            // Reloads only when a current course is set, because the request needs its id.
            case R.id.no_network_refresh:
                if (App.getInstance().currentCourse != null) {
                    loadHomeData(true);
                }
                break;
            // 客服
            case R.id.home_customer_service:
                PageJumper.getInstance().openUdeskChat(context);
                break;
        }
    } // end onClick

    /**
     * 请求每日一练试卷数据
     */
    private void startDayExam() {
        // Builds the paper request from the account session, the course and the paper id from the
        // last home-data parse. Type "133" matches the learnType passed on to the quiz screen.
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("courseid", courseId);
        params.put("paperid", paperId);
        params.put("type", "133");
        dayExamResponseListener = new DayExamResponseListener();
        HttpUtils.request(context, pageName, App.baseUrl + "/dayExam/getDayExamPaper", "【每日一练】获取每日一练试卷", params, dayExamResponseListener, null);
    }

    /**
     * Replaced with a new instance on each start, so only the most recent request keeps a
     * reference here.
     */
    private DayExamResponseListener dayExamResponseListener;

    /**
     * 处理每日一练试卷接口返回数据
     */
    class DayExamResponseListener implements Response.Listener {
        /**
         * Parses the reply and branches on errcode. A value of 0 opens the quiz, 10004 and 10003
         * ask the user to sign an agreement, 20004 shows the login popup, and any other value
         * shows errmsg. A missing errcode reads as 0.
         */
        @Override
        public void onResponse(Object o) {
            try {
                // Any exception thrown while parsing or branching is caught below and only
                // printed, so a bad reply leaves the screen unchanged.
                JSONObject responseJsonObject = new JSONObject(o.toString());
                int errorCode = responseJsonObject.optInt("errcode");
                String errmsg = responseJsonObject.optString("errmsg");
                if (errorCode == 0) {
                    App app = App.getInstance();
                    TestPaperNew tpn = TestPaperNew.parse(responseJsonObject);
                    // The parsed paper is stored on the App singleton before the quiz screen
                    // starts, so the quiz can read it from there.
                    app.currentTestPaper = tpn;

                    // The quiz starts only when the paper has at least one question. An empty
                    // paper is stored but nothing opens.
                    if (tpn != null && tpn.getQuestionList().size() > 0) {
                        Intent intent = new Intent();
                        // The user must have studied today and the paper state must both be "1" to
                        // get mode "1". Any other pair, such as isStudy "1" with state "0", gives
                        // "3".
                        if ("1".equals(isStudy) && "1".equals(tpn.getState())) { // 解析模式
                            intent.putExtra("isAnalysisMode", "1");
                        } else { // 正常考试
                            intent.putExtra("isAnalysisMode", "3");
                        }
                        intent.putExtra("learnType", "133");
                        intent.putExtra("typetitle", "每日一练");
                        intent.putExtra("unitid", paperId);
                        intent.putExtra("courseId", courseId);
                        intent.setClass(context, QuestionAct.class);
                        // Request code 3 makes onActivityResult reload the statistics when the
                        // quiz returns.
                        startActivityForResult(intent, 3);
                    }
                } else if (errorCode == 10004) {
                    // The sign button opens the agreement screen for the current course. The back
                    // button only closes the loading indicator.
                    showTwoButtonDialog(null, "您还未签署相关协议，\n请签署后再来学习。", "立即签署", new ConfirmDialog.ButtonClickListener() {
                        @Override
                        public void onButtonClick(int what, View view) {
                            context.startActivity(new Intent(context, SignAnAgreementActivity.class).putExtra("courseId", courseId).putExtra("from", false));
                        }
                    }, "返 回", new ConfirmDialog.ButtonClickListener() {
                        @Override
                        public void onButtonClick(int what, View view) {
                            dismissLoading();
                        }
                    });
                } else if (errorCode == 10003) {
                    getResources();
                    // The same prompt, but the agreement screen receives the fixed course id
                    // "1475" instead of courseId.
                    showTwoButtonDialog(null, "您还未签署相关协议，\n请签署后再来学习。", "立即签署", new ConfirmDialog.ButtonClickListener() {
                        @Override
                        public void onButtonClick(int what, View view) {
                            context.startActivity(new Intent(context, SignAnAgreementActivity.class).putExtra("courseId", "1475").putExtra("from", false));

                        }
                    }, "返 回", new ConfirmDialog.ButtonClickListener() {
                        @Override
                        public void onButtonClick(int what, View view) {
                            dismissLoading();
                        }
                    });
                } else if (errorCode == 20004) {
                    // Here the user must register or log in before practising.
                    showLoginPopup();
                } else {
                    // The server message is shown as is for any other errcode.
                    showMessageDialog(errmsg);
                }
            } catch (Exception e) {
                // The stack trace is printed and the exception goes no further.
                e.printStackTrace();
            }
        }
    }



    /**
     * 获取首页数据
     *
     */
    public void loadHomeData(boolean showLoading) {
        // Offline, a toast is shown and nothing is cleared or requested, so the last data stays on
        // screen.
        if (!NetworkUtils.isAvailable(context)) {
            BaseActivity.showNetworkErrorToast(context);
            return;
        }

        // The session, uid, market, course and category identify the account and the content the
        // server returns.
        Map<String, String> params = new HashMap<>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("market", App.market);
        params.put("courseId", courseId);
        params.put("categoryId", categoryId);

        // The pull-to-refresh path passes false because its spinner is already showing.
        if (showLoading)
            showLoading(false);

        // The success reply goes to parseHomeData and the failure reply to onHomeDataError. Both
        // are delivered through Volley's listeners.
        HttpUtils.request(context, pageName, App.baseUrl + "/index/getBKWIndexData",
                "【首页】获取帮考题库首页数据", params, new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        parseHomeData(result);
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        onHomeDataError(volleyError);
                    }
                });
    }

    /**
     * Clears the banner and ad lists, shows the content area and sets needsRefresh before reading
     * the JSON. Because of that, a reply that is not valid JSON still hides the error layout and
     * returns with empty lists.
     */
    private void parseHomeData(String result) {
        dismissLoading();
        topBanners.clear();
        middleAds.clear();
        needsRefresh = true;
        setContentVisible(true);

        dismissLoading();
        // A malformed body is printed and the method returns before any field or text view
        // changes.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // The two ad types decide later whether banners are kept while the previous lists are
        // non-empty.
        topAdType = jsonObject.optString("topAdType");
        middleAdType = jsonObject.optString("middleAdType");

        totalNum = jsonObject.optString("totalNum");
        studyNum = jsonObject.optString("studyNum");
        accuracy = jsonObject.optString("accuracy");
        paperId = jsonObject.optString("paperId");
        isStudy = jsonObject.optString("isStudy");
        date = jsonObject.optString("date");

        // Gson returns null for an empty string, so a missing teacherInfo key leaves teacherInfo
        // null and turns the WeChat dialog off.
        String teacherInfoStr = jsonObject.optString("teacherInfo");
        Gson gson = new Gson();
        teacherInfo = gson.fromJson(teacherInfoStr, TeacherInfo.class);


        //top banner
        JSONArray adList = jsonObject.optJSONArray("adList");
        // Each entry is parsed twice: into a ViewPagerBanner for its fields, and as JSON to check
        // imgUrl.
        if (adList != null && adList.length() > 0) {
            for (int i = 0; i < adList.length(); i++) {
                JSONObject obj = adList.optJSONObject(i);
                gson = new Gson();
                ViewPagerBanner banner = gson.fromJson(obj.toString(), ViewPagerBanner.class);
                // An entry is kept only if it has a non-empty imgUrl and its position is
                // "topBanner". Entries for other positions or with no image are skipped.
                if (!TextUtils.isEmpty(obj.optString("imgUrl")) && "topBanner".equals(banner.getPosition())) {
                    // With previous banners present, new ones are added only when topAdType is
                    // "0". Otherwise every matching entry is added.
                    if (previousTopBanners.size() > 0) {
                        if ("0".equals(topAdType)) {
                            topBanners.add(banner);
                        }
                    } else {
                        topBanners.add(banner);
                    }
                }
            }

        }


        //middle ads
        if (App.needLoadMiddleAds) {
            // The flag is cleared at once, so later loads skip this block and reuse App adData
            // until something sets the flag again.
            App.needLoadMiddleAds = false;
            App.getInstance().adData = null;
            // The cached ads are dropped before rebuilding, so a reply with no middle ads leaves
            // adData null and the strip hidden.
            middleAds.clear();

            JSONArray adMiddleList = jsonObject.optJSONArray("middleAdList");
            if (adMiddleList != null && adMiddleList.length() > 0) {
                for (int i = 0; i < adMiddleList.length(); i++) {
                    JSONObject obj = adMiddleList.optJSONObject(i);
                    gson = new Gson();
                    ADMData.ListBean listBean = gson.fromJson(obj.toString(), ADMData.ListBean.class);
                    // Kept only with a non-empty imgUrl and position "middleBanner", under the
                    // same previous-list rule keyed on middleAdType.
                    if (!TextUtils.isEmpty(obj.optString("imgUrl")) && "middleBanner".equals(listBean.getPosition())) {
                        if (previousMiddleAds.size() > 0) {
                            if ("0".equals(middleAdType)) {
                                middleAds.add(listBean);
                            }
                        } else {
                            middleAds.add(listBean);
                        }
                    }

                }

            }


            // The cache is created only for a non-empty list, so zero matches leave adData null.
            if (middleAds.size() > 0) {
                App.getInstance().adData = new ADMData();
                App.getInstance().adData.setList(middleAds);
            }
        }



        // The strip is drawn from the App-wide cache, not from this reply, so loads that skip the
        // parsing block still show the cached ads.
        if (App.getInstance().adData != null) {
            if (App.getInstance().adData.getList().size() > 0) {
                admContainer.setVisibility(View.VISIBLE);
                // Copies the cached list into a new list before handing it to showMiddleAds.
                middleAds = new ArrayList<ADMData.ListBean>(App.getInstance().adData.getList());
                showMiddleAds(middleAds);
            } else {
                admContainer.setVisibility(View.GONE);
            }
        } else {
            admContainer.setVisibility(View.GONE);
        }

        // The button text changes only to the studied state. A later reply with isStudy not "1"
        // does not set it back.
        if ("1".equals(isStudy)) { // 今日已学习
            startProblemView.setText("查看习题");
        }
        dateView.setText(date);
        studyNumView.setText("今日已有" + studyNum + "人完成");
        totalNumView.setText(totalNum);
        // Strips the percent sign, for example "85%" becomes "85", because the layout shows the
        // unit separately.
        accuracyView.setText(accuracy.replaceAll("%", ""));

        // The banner is built in the MSG_INIT_BANNER case of onHandlerMessage, after all text
        // views have been filled.
        handler.sendEmptyMessage(MSG_INIT_BANNER);

    } // end parse home data


    /**
     * The Volley error is not inspected. Every failure goes to onRequestError with the argument 1.
     */
    private void onHomeDataError(VolleyError volleyError) {
        onRequestError(1);
    }


    /**
     * Two message codes are used: one advances the carousel a page and one builds it from
     * topBanners.
     */
    private static final int MSG_BANNER_AUTO_SCROLL = 10000;
    private static final int MSG_INIT_BANNER = 10001;
    /**
     * The delay, in milliseconds, before the first auto-scroll message.
     */
    private int bannerDelay;
    /**
     * Created once and reused, so every rebuild can remove it before adding it again.
     */
    ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Handles the two banner messages. MSG_INIT_BANNER shows or hides the carousel, and
     * MSG_BANNER_AUTO_SCROLL moves it one page forward.
     */
    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case MSG_BANNER_AUTO_SCROLL:
                // Advances one page from the current item. The wrap-around relies on the large
                // starting index set at build time.
                topBannerPager.setCurrentItem(topBannerPager.getCurrentItem() + 1);
                break;
            case MSG_INIT_BANNER:
                // An empty list hides the whole carousel.
                if (topBanners.size() > 0) {
                    topBannerContainer.setVisibility(View.VISIBLE);
                    bannerAdapter.setData(topBanners);
                    topBannerPager.setAdapter(bannerAdapter);
                    bannerAdapter.notifyDataSetChanged();
                    topBannerPager.setPageMargin(DensityUtils.dp2px(context, 16));
                    int bannerCount = topBanners.size();
                    // 广告图少于2张，不滚动，没有指示器
                    if (bannerCount < 2) {
                        // With one banner this selects item 1. No dots are added and no
                        // auto-scroll is scheduled.
                        topBannerPager.setCurrentItem(bannerCount);
                    } else {
                        // For two or more banners, the dot matching position modulo the dot count
                        // is enabled. For example, with 3 dots, page 3001 enables dot 1.
                        if (pageChangeListener == null) {
                            pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
                                @Override
                                public void onPageSelected(int position) {
                                    int count = topIndexContainer.getChildCount();
                                    for (int i = 0; i < count; i++)
                                        topIndexContainer.getChildAt(i).setEnabled(i == position % count);
                                }
                            };
                        }
                        // Removing before adding keeps one registration even though each reload
                        // runs this branch again.
                        topBannerPager.removeOnPageChangeListener(pageChangeListener);
                        topBannerPager.addOnPageChangeListener(pageChangeListener);
                        addIndicators(bannerCount);
                        // Starting at count times 1000 leaves room to scroll either way, and it
                        // lines up with the first dot: with 3 banners the start is 3000, and 3000
                        // % 3 is 0.
                        topBannerPager.setCurrentItem(bannerCount * 1000);
                        // Schedules one forward step after bannerDelay.
                        handler.sendEmptyMessageDelayed(MSG_BANNER_AUTO_SCROLL, bannerDelay);
                    }
                } else {
                    topBannerContainer.setVisibility(View.GONE);
                }
                break;
        }
    }



    /**
     * 绘制指示器
     */
    private void addIndicators(int size) {
        // The old dots are removed first, so reloading does not add a second set.
        topIndexContainer.removeAllViews();
        for (int i = 0; i < size; i++) {
            LinearLayout.LayoutParams lp;
            ImageView mIndexView = new ImageView(context);
            // One dot is created per banner, and every dot after the first gets a 3 dp left
            // margin.
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // 设置每个小圆点距离左边的间距
            if (i != 0)
                lp.leftMargin = DensityUtils.dp2px(context, 3);
            mIndexView.setLayoutParams(lp);
            // 默认显示的是第一张，所以第一个小圆点默认是选中状态
            mIndexView.setBackgroundResource(R.drawable.homefragment_bottom_indicator);
            // The selected dot is the enabled one. Only the first dot starts enabled, to match the
            // starting page.
            mIndexView.setEnabled(false);
            if (i == 0) {
                mIndexView.setEnabled(true);
            }
            topIndexContainer.addView(mIndexView);
        }
    }


    /**
     * @param visible true 显示有数据 false 显示网络错误无数据
     */
    private void setContentVisible(boolean visible) {
        // The content area is looked up on each call instead of being kept in a field. It and the
        // error layout are always shown opposite to each other.
        View view = rootView.findViewById(R.id.layout);
        if (visible) {
            view.setVisibility(View.VISIBLE);
            networkErrorLayout.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.GONE);
            networkErrorLayout.setVisibility(View.VISIBLE);
        }
    }





    /**
     * 弹出注册或登录框
     */
    public void showLoginPopup() {
        // Builds a dialog that cannot be cancelled by touching outside it or by pressing back.
        // Only its two buttons close it.
        final Dialog brushLoginDialog = new Dialog(context, R.style.dialog_style);
        brushLoginDialog.setCanceledOnTouchOutside(false);
        brushLoginDialog.setCancelable(false);
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        View layout = mLayoutInflater.inflate(R.layout.com_brush_login_popw, null);

        Window dialogWindow = brushLoginDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        // Requested before setContentView below, which Android requires for window features to
        // apply.
        brushLoginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

        final WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The dialog window takes the full width and height of the activity's display, with a
        // transparent, unpadded background.
        Display d = mainActivity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        lp.height = d.getHeight();
        lp.width = d.getWidth();
        dialogWindow.setAttributes(lp);

        // Opens the login mode screen first and then dismisses the dialog.
        layout.findViewById(R.id.popw_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChooseLoginModeActivity.class);
                startActivity(intent);
                brushLoginDialog.dismiss();
            }
        });

        layout.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                brushLoginDialog.dismiss();
            }
        });
        // The layout is attached only after both listeners are set, and then the dialog is shown.
        brushLoginDialog.setContentView(layout);
        brushLoginDialog.show();
    }



}
