/*
 * Builds the account ("我的") tab: a profile header, a set of entries that open other screens, three
 * red count badges, and a title bar that fades in as the page scrolls. onCreateView resolves and
 * stores the course category, then onActivityCreated sends three requests (unread notices, order
 * list, agreement list) unless the app is offline. Each reply reaches onJsonResponse under its
 * action ID, stores a count in a field, and posts a handler message. onHandlerMessage then paints
 * the matching badge and sets the main tab bar badge from the sum of all three counts.
 * onActivityResult re-sends the one request that the returning screen could have changed, and
 * onResume re-runs initViews so the header follows the current account.
 */
package com.wellera.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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

import androidx.core.content.ContextCompat;

import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.CollectedLessonsActivity;
import com.wellera.activities.DetailsOfTheReportActivity;
import com.wellera.activities.InvoiceApplyActivity;
import com.wellera.activities.MainActivity;
import com.wellera.activities.ModifyMyDataActivity;
import com.wellera.activities.MyAgreementActivity;
import com.wellera.activities.MyCouponActivity;
import com.wellera.activities.MyCourseActivity;
import com.wellera.activities.MyOrderActivity;
import com.wellera.activities.MyRecommendGiftActivity;
import com.wellera.activities.MyVIPCourseActivity;
import com.wellera.activities.MyWalletActivity;
import com.wellera.activities.NoticeActivity;
import com.wellera.activities.SetMoreActivity;
import com.wellera.activities.SetUpActivity;
import com.wellera.activities.VIPCoursesActivity;
import com.wellera.activities.WrongTopicsAndCollectionActivity;
import com.wellera.offline.activity.MyCacheActivity;
import com.wellera.utils.ConfigUtils;
import com.wellera.utils.LogUtils;
import com.wellera.utils.PrefsHelper;
import com.wellera.utils.TryLoginDialog;
import com.wellera.utils.WechatContactDialog;
import com.wellera.view.CircleNetworkImage;
import com.wellera.view.MyScrollView;

import compat.ResourcesHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/***
 * 我的
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {

    View rootView;
    /**
     * Empty until onCreateView resolves it; once it is known it is saved to preferences so
     * loadUnreadNoticeCount can recover it later.
     */
    private String categoryId = "";
    private MainActivity mainActivity;
    private RelativeLayout moreLayout;
    private TextView titleView;
    /**
     * Set to true inside initViews; onClick reads it to choose what the headmaster_tv and
     * my_course_tv entries open.
     */
    private boolean vipVersion = false;
    /**
     * Badge counts filled from server replies. They start at 0, so updateMainBadge treats a
     * request that has not answered yet as having nothing pending.
     */
    private int orderNotBuyCount,unreadNoticeCount, pendingSignCount;
    private TextView orderNotBuyNumView;
    private TextView noticeNumView;
    /**
     * Sent unchanged as the "state" parameter of every agreement list request.
     */
    private String agreementState = "2";
    private RelativeLayout noticesLayout;
    private RelativeLayout collectionCourseLayout;
    private RelativeLayout agreementLayout;
    private FrameLayout extensionContainer;
    private RelativeLayout serviceCenterLayout;

    private PrefsHelper prefs;

    /**
     * Shared by every onClick branch; each branch builds a fresh Intent into it before starting
     * its screen.
     */
    private Intent intent;

    private RelativeLayout userInfoLayout;
    private RelativeLayout loginOrRegisterLayout;

    private CircleNetworkImage headPortraitView;

    private ImageView sexView;
    private TextView nicknameView;
    private TextView usernameView;
    private TextView notSignedNumberView;
    private RelativeLayout headmasterLayout;
    private TextView myCourseView;
    private TextView myCacheView;
    private TextView mistitledCollectionView;
    private TextView learningReportView;
    private LinearLayout walletLayout;
    private LinearLayout orderLayout;
    private LinearLayout couponLayout;
    private LinearLayout extensionLayout;
    private RelativeLayout setUpLayout;
    private RelativeLayout recommendLayout;
    private RelativeLayout headPortraitLayout;
    private RelativeLayout vipCourseLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent and attachToRoot false, the inflater returns the bare view tree and
        // the fragment framework attaches it. initViews must run on it before anything reads the
        // view fields.
        rootView = inflater.inflate(R.layout.bkkt_my_fragment_layout, null, false);
        initViews(rootView);

        // The cast throws if the host is not a MainActivity. The field is later checked for null
        // before the static tab bar adapter is touched.
        mainActivity = (MainActivity) getActivity();

        // Category sources are tried in order: first the home course list, then the course
        // selected in MainActivity. If neither exists, categoryId stays "" and nothing is saved
        // below.
        if (App.getInstance().homeCourses != null) {
            categoryId = App.getInstance().homeCourses.getCategoryId() + "";
        } else {
            if (mainActivity != null && MainActivity.selectedCourse != null) {
                categoryId = MainActivity.selectedCourse.getCategoryId() + "";
            }
        }

        prefs = new PrefsHelper(context, null, Context.MODE_PRIVATE);
        // Only a non-empty value is stored, so an empty one never overwrites a category saved
        // earlier.
        if (!TextUtils.isEmpty(categoryId)) {
            PrefsHelper.PrefsEditor editor = prefs.edit();
            editor.putString("categoryId", categoryId);
            editor.apply();
        }

        // The ad request is skipped in offline mode as well as when ads are off. It reads
        // App.getInstance().currentCourse, so that course must already be set when this runs.
        if (App.showAds && !App.offlineMode) {
            MainActivity.fetchAdList("modalBanner", categoryId, App.getInstance().currentCourse.getId(), "1",
                    "10", context, "我的");
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // In offline mode no request is sent, so all three counts stay 0 and every badge stays
        // hidden.
        if (!App.offlineMode) {
            loadAgreementList();
            loadOrderList();
            loadUnreadNoticeCount();
        }
    }

    /**
     * Public so other code can refresh the notice badge; the reply comes back through
     * onJsonResponse with action ID 1537.
     */
    public void loadUnreadNoticeCount() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        // categoryId can still be "" here if neither course source existed in onCreateView. In
        // that case the value saved earlier is used, or "10" if nothing was ever saved.
        if(TextUtils.isEmpty(categoryId)){
            categoryId=prefs.getString("categoryId","10");
        }
        params.put("masterId", categoryId);

        sendRequest(App.baseUrl + "/notice/getUnreadNum", "【通知】通知获取未读数量", params, 1537);
    }

    /**
     * The reply's top-level "total" field becomes orderNotBuyCount. Only orders with state "0" are
     * requested.
     */
    private void loadOrderList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("market", App.channel);
        params.put("state", "0");

        sendRequest(App.baseUrl + "/order/myOrderList", "【我的订单】我的订单列表", params, 1);
    }

    /**
     * Asks for the first page only, because only the reply's "total" is read and the list itself
     * is not used.
     */
    private void loadAgreementList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getAccount(getActivity()).getSessionid());
        params.put("uid", App.getAccount(getActivity()).getUid());
        params.put("pageCurrent", String.valueOf(1));
        params.put("state", agreementState);
        params.put("market", App.channel);
        sendRequest(App.baseUrl + "/setting/myAgreement", "【我的协议】获取我的协议列表", params, 65539, false, false);
    }

    /**
     * Runs on creation and again on every onResume, so it must stay repeatable. Each run finds the
     * same views, replaces their listeners, and re-applies visibility from the current account and
     * mode state.
     */
    private void initViews(View rootView) {
        moreLayout = rootView.findViewById(R.id.id_more_rl);

        titleView = (TextView) rootView.findViewById(R.id.title_tv);
        //添加滚动布局
        MyScrollView myScrollView = rootView.findViewById(R.id.id_scroll_one);

        int mColor = getResources().getColor(R.color.theme_bar_other_title_text);
        // Splits the packed ARGB colour into red, green and blue so the title can be redrawn at
        // any alpha. For 0xFF336699 this gives {0x33, 0x66, 0x99}.
        final int[] mRGB = {(mColor & 0xff0000) >> 16, (mColor & 0x00ff00) >> 8, (mColor & 0x0000ff)};

        // Starts the title at the alpha that matches the current scroll offset, using the same
        // doubling and the same 255 cap as the listener below.
        titleView.setTextColor(Color.argb(Math.min(myScrollView.getScrollY() * 2, 255), mRGB[0], mRGB[1], mRGB[2]));
        //设置标题栏渐变动画
        myScrollView.setScrollViewListener((scrollView, x, y, oldx, oldy) -> {
            if (titleView.getVisibility() == View.GONE) {
                titleView.setVisibility(View.VISIBLE);
            }
            if (y == 0) {
                titleView.getBackground().mutate().setAlpha(0);
                titleView.setTextColor(Color.argb(0, mRGB[0], mRGB[1], mRGB[2]));
            } else if (y >= 0 && y < 160) {
                int alpha = y * 2;
                titleView.getBackground().mutate().setAlpha(alpha >= 255 ? 255 : alpha);
                titleView.setTextColor(Color.argb(alpha >= 255 ? 255 : alpha, mRGB[0], mRGB[1], mRGB[2]));
            } else if (y >= 160) {
                titleView.getBackground().mutate().setAlpha(255);
                titleView.setTextColor(mColor);
            }
        });
        //设置
        setUpLayout = (RelativeLayout) rootView.findViewById(R.id.set_up_rl);
        setUpLayout.setOnClickListener(this);
        //收藏课程
        collectionCourseLayout = (RelativeLayout) rootView.findViewById(R.id.collection_course_rl);
        collectionCourseLayout.setOnClickListener(this);

        switch ("") {
            case "1230":
            case "1218":
                rootView.findViewById(R.id.about_my_ll).setVisibility(View.GONE);
                break;
        }

        extensionContainer = (FrameLayout) rootView.findViewById(R.id.extension_fl);
        if (ConfigUtils.isHidden(0)) {
            extensionContainer.setVisibility(View.GONE);
        }
        // 客户服务
        serviceCenterLayout = (RelativeLayout) rootView.findViewById(R.id.service_center_rl);
        serviceCenterLayout.setOnClickListener(this);
        userInfoLayout = (RelativeLayout) rootView.findViewById(R.id.info_rl);
        loginOrRegisterLayout = (RelativeLayout) rootView.findViewById(R.id.login_or_regist_rl);

        sexView = (ImageView) rootView.findViewById(R.id.sex_iv);
        nicknameView = (TextView) rootView.findViewById(R.id.nickname_tv);
        usernameView = (TextView) rootView.findViewById(R.id.username_tv);
        notSignedNumberView = (TextView) rootView.findViewById(R.id.not_signe_number);//未签收签署协议数

        headPortraitView = (CircleNetworkImage) rootView.findViewById(R.id.head_portrait_cnwi);
        headPortraitLayout = (RelativeLayout) rootView.findViewById(R.id.head_portrait_rl);
        //点击进入个人资料
        headPortraitLayout.setOnClickListener(this);
        //我的VIP课程
        vipCourseLayout = (RelativeLayout) rootView.findViewById(R.id.VIPCourse);
        if ("1414".equals("")) {
            vipCourseLayout.setVisibility(View.GONE);
        }
        vipCourseLayout.setOnClickListener(this);

        // The App.hasUpdate branch takes the path marked as guest mode below. Otherwise a non-null
        // session id chooses between the filled profile header and the login/register prompt.
        if (!App.hasUpdate) {
            if (App.getAccount(context).getSessionid() != null) {
                // Sex "1" selects the man icon; any other value, including null, falls through to
                // the woman icon.
                if ("1".equals(App.getAccount(context).getSex())) {
                    sexView.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.man));
                } else {
                    sexView.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.woman));
                }
                usernameView.setText(App.getAccount(context).getUsername());
                nicknameView.setText(App.getAccount(context).getNickname());

                TextView userLevelView = (TextView) rootView.findViewById(R.id.id_user_vip);
                userLevelView.setOnClickListener(this);
                // Levels "1", "2" and "3" map to three member labels. Any other non-empty value
                // shows the ordinary user label, and a null or empty level hides the label.
                if (App.getAccount(context) != null &&
                        App.getAccount(context).getLevel() != null &&
                        !App.getAccount(context).getLevel().isEmpty()) {
                    userLevelView.setVisibility(View.VISIBLE);
                    if ("1".equals(App.getAccount(context).getLevel())) {
                        userLevelView.setText("白金会员");
                    } else if ("2".equals(App.getAccount(context).getLevel())) {
                        userLevelView.setText("高级会员");
                    } else if ("3".equals(App.getAccount(context).getLevel())) {
                        userLevelView.setText("黑卡会员");
                    } else {
                        userLevelView.setText("普通用户");
                    }
                } else {
                    userLevelView.setVisibility(View.GONE);
                }
                userInfoLayout.setVisibility(View.VISIBLE);
                loginOrRegisterLayout.setVisibility(View.GONE);
                headPortraitView.setImageUrl(App.getAccount(context).getIcon(), App.imageLoader);
            } else {
                userInfoLayout.setVisibility(View.GONE);
                loginOrRegisterLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // 游客模式
            nicknameView.setText("游客");
            // In guest mode only the nickname, the default avatar and the hidden level label are
            // set. userInfoLayout and loginOrRegisterLayout keep whatever visibility they already
            // had.
            headPortraitView.setDefaultImageResId(R.mipmap.default_icon);
            TextView userLevelView = (TextView) rootView.findViewById(R.id.id_user_vip);
            userLevelView.setVisibility(View.GONE);
        }
        headmasterLayout = (RelativeLayout) rootView.findViewById(R.id.headmaster_tv);
        headmasterLayout.setOnClickListener(this);
        //我的课程
        myCourseView = (TextView) rootView.findViewById(R.id.my_course_tv);
        myCourseView.setOnClickListener(this);
        //我的缓存
        myCacheView = (TextView) rootView.findViewById(R.id.my_cache_tv);
        myCacheView.setOnClickListener(this);
        //学习报告
        learningReportView = (TextView) rootView.findViewById(R.id.learing_report_tv);
        switch ("") {
            case "1230":
            case "1218":
                myCourseView.setVisibility(View.GONE);
                break;
        }
        learningReportView.setOnClickListener(this);
        //错题/收藏
        mistitledCollectionView = (TextView) rootView.findViewById(R.id.mistitled_collection_tv);
        mistitledCollectionView.setOnClickListener(this);

        walletLayout = (LinearLayout) rootView.findViewById(R.id.wallet_ll);
        walletLayout.setOnClickListener(this);

        noticesLayout = (RelativeLayout) rootView.findViewById(R.id.my_notices_iv);
        noticesLayout.setOnClickListener(this);

        orderLayout = (LinearLayout) rootView.findViewById(R.id.order_ll);
        orderLayout.setOnClickListener(this);

        agreementLayout = (RelativeLayout) rootView.findViewById(R.id.my_agreement_rl);
        agreementLayout.setOnClickListener(this);

        recommendLayout = (RelativeLayout) rootView.findViewById(R.id.rl_recommend);
        recommendLayout.setOnClickListener(this);

        orderNotBuyNumView = (TextView) rootView.findViewById(R.id.order_notbuy_num);
        noticeNumView = (TextView) rootView.findViewById(R.id.not_notice_number);
        couponLayout = (LinearLayout) rootView.findViewById(R.id.coupon_ll);
        extensionLayout = (LinearLayout) rootView.findViewById(R.id.extension_ll);
        extensionLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        rootView.findViewById(R.id.my_vip).setOnClickListener(this);
        rootView.findViewById(R.id.id_apply_invoice).setOnClickListener(this);

        // This branch hides several entries, relabels others, and shows the "more", agreement copy
        // and invoice copy rows. It also sets vipVersion to true, which changes what two entries
        // open in onClick.
        if ("com.wellera".equals("com.wellera")) {
            collectionCourseLayout.setVisibility(View.GONE);
            serviceCenterLayout.setVisibility(View.GONE);
            noticesLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.serivce_center_ll).setVisibility(View.GONE);
            rootView.findViewById(R.id.my_vip).setVisibility(View.GONE);
            TextView myVipCourse = (TextView) rootView.findViewById(R.id.id_teacher);
            myVipCourse.setText("我的VIP课");
            myVipCourse.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.mipmap.icon_my_vip), null , null, null);
            myCourseView.setText("开始学习");
            vipVersion = true;
            myCacheView.setText("我的下载");
            learningReportView.setText("刷题报告");

            TextView chooseVip = (TextView) rootView.findViewById(R.id.id_choose_vip);
            chooseVip.setText("购买课程");
            chooseVip.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.mipmap.my_set_buy), null , null, null);

            moreLayout.setVisibility(View.VISIBLE);
            moreLayout.setOnClickListener(this);

            // The *_copy rows share onClick cases with their originals, so each copy opens the
            // same screen as its original.
            RelativeLayout agreement = (RelativeLayout) rootView.findViewById(R.id.my_agreement_rl_copy);
            agreement.setVisibility(View.VISIBLE);
            agreement.setOnClickListener(this);

            RelativeLayout apply = (RelativeLayout) rootView.findViewById(R.id.id_apply_invoice_copy);
            apply.setVisibility(View.VISIBLE);
            apply.setOnClickListener(this);
        } else {
            headmasterLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-running initViews on every resume re-reads App.getAccount, so the header shows the
        // current nickname, avatar and level after another screen changes them.
        initViews(rootView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_more_rl:
                intent = new Intent(getActivity(), SetMoreActivity.class);
                intent.putExtra("categoryId", categoryId);
                startActivity(intent);
                break;
            case R.id.service_center_rl:
                showServicePhoneDialog();
                break;
            case R.id.set_up_rl:
                if (!App.hasUpdate) {
                    if(App.offlineMode){
                        showMessageDialog("离线模式暂不支持");
                        return;
                    }
                    intent = new Intent(getActivity(), SetUpActivity.class);
                    startActivity(intent);
                } else {
                    TryLoginDialog.showTryLoginDialog(context);
                }
                break;
            case R.id.head_portrait_rl:
            case R.id.id_user_vip:
                if (!App.hasUpdate) {
                    if(App.offlineMode){
                        showMessageDialog("离线模式暂不支持");
                        return;
                    }
                    intent = new Intent(getActivity(), ModifyMyDataActivity.class);
                    startActivity(intent);
                } else {
                    TryLoginDialog.showTryLoginDialog(context);
                }
                break;
            case R.id.VIPCourse:
                if (!App.hasUpdate) {
                    if(App.offlineMode){
                        showMessageDialog("离线模式暂不支持");
                        return;
                    }
                    intent = new Intent(getActivity(), VIPCoursesActivity.class);
                    startActivity(intent);
                } else {
                    TryLoginDialog.showTryLoginDialog(context);
                }
                break;
            case R.id.wallet_ll:
                if (!App.hasUpdate) {
                    if(App.offlineMode){
                        showMessageDialog("离线模式暂不支持");
                        return;
                    }
                    intent = new Intent(getActivity(), MyWalletActivity.class);
                    startActivity(intent);
                } else {
                    TryLoginDialog.showTryLoginDialog(context);
                }
                break;
            case R.id.headmaster_tv:
                // With vipVersion set, this entry opens the same screen as my_vip, behind the
                // usual guest and offline checks.
                if (vipVersion) {
                    if (!App.hasUpdate) {
                        if(App.offlineMode){
                            showMessageDialog("离线模式暂不支持");
                            return;
                        }
                        intent = new Intent(getActivity(), MyVIPCourseActivity.class);
                        startActivity(intent);
                    } else {
                        TryLoginDialog.showTryLoginDialog(context);
                    }
                } else {
                    // This branch checks offline mode but not App.hasUpdate, so guests reach
                    // the head teacher's WeChat dialog directly. It is never taken (vipVersion is
                    // always true), and nothing here knows the head teacher's WeChat id.
                    if(App.offlineMode){
                        showMessageDialog("离线模式暂不支持");
                        return;
                    }
                    new WechatContactDialog(context, "", "").show();
                }
                break;
            case R.id.my_course_tv:
                // With vipVersion set, this entry skips the guest check and reopens MainActivity
                // with showtag 5; only the offline check applies.
                if (vipVersion) {
                    if(App.offlineMode){
                        showMessageDialog("离线模式暂不支持");
                        return;
                    }
                    intent = new Intent(context, MainActivity.class);
                    intent.putExtra("showtag", 5);
                    startActivity(intent);
                } else {
                    if (!App.hasUpdate) {
                        if(App.offlineMode){
                            showMessageDialog("离线模式暂不支持");
                            return;
                        }
                        intent = new Intent(getActivity(), MyCourseActivity.class);
                        intent.putExtra("examId", categoryId);
                        startActivity(intent);
                    } else {
                        TryLoginDialog.showTryLoginDialog(context);
                    }
                }
                break;
            case R.id.my_cache_tv:
                // The only entry with no offline check, so the cache screen can still be opened in
                // offline mode.
                if (!App.hasUpdate) {
                    intent = new Intent(getActivity(), MyCacheActivity.class);
                    startActivity(intent);
                } else {
                    TryLoginDialog.showTryLoginDialog(context);
                }
                break;
            case R.id.learing_report_tv:
                if (!App.hasUpdate) {
                    if(App.offlineMode){
                        showMessageDialog("离线模式暂不支持");
                        return;
                    }

                    intent = new Intent(getActivity(), DetailsOfTheReportActivity.class);
                    // Passes the current course's id and title, so currentCourse must be set
                    // whenever this entry is tapped.
                    intent.putExtra("courseId", App.getInstance().currentCourse.getId());
                    intent.putExtra("coursetitle", App.getInstance().currentCourse.getTitle());
                    startActivity(intent);
                } else {
                    TryLoginDialog.showTryLoginDialog(context);
                }
                break;
            case R.id.mistitled_collection_tv:
                if (!App.hasUpdate) {
                    if(App.offlineMode){
                        showMessageDialog("离线模式暂不支持");
                        return;
                    }
                    intent = new Intent(getActivity(), WrongTopicsAndCollectionActivity.class);
                    startActivity(intent);
                } else {
                    TryLoginDialog.showTryLoginDialog(context);
                }
                break;
            case R.id.my_notices_iv:
                if (!App.hasUpdate) {
                    if(App.offlineMode){
                        showMessageDialog("离线模式暂不支持");
                        return;
                    }
                    intent = new Intent(getActivity(), NoticeActivity.class);
                    // Request code 1281 comes back in onActivityResult and reloads the unread
                    // notice count.
                    startActivityForResult(intent, 1280 + 1);
                } else {
                    TryLoginDialog.showTryLoginDialog(context);
                }
                break;
            case R.id.order_ll:
                if (!App.hasUpdate) {
                    if(App.offlineMode){
                        showMessageDialog("离线模式暂不支持");
                        return;
                    }
                    intent = new Intent(getActivity(), MyOrderActivity.class);
                    // Request code 3 comes back in onActivityResult and reloads the order list
                    // count.
                    startActivityForResult(intent, 2 + 1);
                } else {
                    TryLoginDialog.showTryLoginDialog(context);
                }
                break;
            case R.id.my_agreement_rl:
            case R.id.my_agreement_rl_copy:
                if (!App.hasUpdate) {
                    if(App.offlineMode){
                        showMessageDialog("离线模式暂不支持");
                        return;
                    }
                    intent = new Intent(getActivity(), MyAgreementActivity.class);
                    // 0x01 + 1 is 2, the request code that onActivityResult maps to
                    // loadAgreementList.
                    startActivityForResult(intent, 0x01 + 1);
                } else {
                    TryLoginDialog.showTryLoginDialog(context);
                }
                break;
            case R.id.collection_course_rl:
                if (!App.hasUpdate) {
                    if(App.offlineMode){
                        showMessageDialog("离线模式暂不支持");
                        return;
                    }
                    intent = new Intent(getActivity(), CollectedLessonsActivity.class);
                    startActivity(intent);
                } else {
                    TryLoginDialog.showTryLoginDialog(context);
                }
                break;
            case R.id.my_vip:
                if (!App.hasUpdate) {
                    if(App.offlineMode){
                        showMessageDialog("离线模式暂不支持");
                        return;
                    }
                    intent = new Intent(getActivity(), MyVIPCourseActivity.class);
                    startActivity(intent);
                } else {
                    TryLoginDialog.showTryLoginDialog(context);
                }
                break;
            case R.id.coupon_ll:
                if (!App.hasUpdate) {
                    if(App.offlineMode){
                        showMessageDialog("离线模式暂不支持");
                        return;
                    }
                    intent = new Intent(getActivity(), MyCouponActivity.class);
                    startActivity(intent);
                } else {
                    TryLoginDialog.showTryLoginDialog(context);
                }
                break;
            case R.id.extension_ll:
                if (!App.hasUpdate) {
                    if(App.offlineMode){
                        showMessageDialog("离线模式暂不支持");
                        return;
                    }
                    // extension_ll and rl_recommend both open MyRecommendGiftActivity behind the
                    // same checks.
                    intent = new Intent(getActivity(), MyRecommendGiftActivity.class);
                    startActivity(intent);
                } else {
                    TryLoginDialog.showTryLoginDialog(context);
                }
                break;
            case R.id.rl_recommend:
                if (!App.hasUpdate) {
                    if(App.offlineMode){
                        showMessageDialog("离线模式暂不支持");
                        return;
                    }
                    intent = new Intent(getActivity(), MyRecommendGiftActivity.class);
                    startActivity(intent);
                } else {
                    TryLoginDialog.showTryLoginDialog(context);
                }
                break;
            case R.id.id_apply_invoice:
            case R.id.id_apply_invoice_copy:
                if (!App.hasUpdate) {
                    if(App.offlineMode){
                        showMessageDialog("离线模式暂不支持");
                        return;
                    }
                    intent = new Intent(getActivity(), InvoiceApplyActivity.class);
                    startActivity(intent);
                } else {
                    TryLoginDialog.showTryLoginDialog(context);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads on any result code, including a plain back press, so the badge is refreshed
        // whether or not the returning screen set a result.
        switch (requestCode) {
            case 2:
                loadAgreementList();
                break;
            case 2 + 1:
                loadOrderList();
                break;
            case 1280 + 1:
                loadUnreadNoticeCount();
                break;
        }
    }

    @Override
    protected void onRequestFailed(int actionId, int errCode, String msg) {
        // Only two actions are handled here. For unread notices, a toast and a log line appear
        // only on error code 40002, and other codes are ignored. Agreement list errors are only
        // logged. Every other action, including the order list, goes to BaseFragment.
        switch (actionId) {
            case 1537:// 未读通知数量
                if (errCode == 40002) {
                    showToast(R.string.unknown_error);
                    LogUtils.e(pageName, "----ACTIONID_NOTREDNOTICESNUM ----errcode: " + errCode + " errmsg:" + msg);
                }
                break;
            case 65539:// 我的协议列表
                LogUtils.e(pageName, "----ACTIONID_MYSIGNE ----errcode: " + errCode + " errmsg:" + msg);
                break;
            default:
                super.onRequestFailed(actionId, errCode, msg);
        }
    }

    @Override
    protected void onJsonResponse(JSONObject response, int msgID) throws Exception {
        // Reply IDs match the action IDs given to sendRequest. getInt throws if "total" or
        // "unRead" is missing, which propagates out of this method. optInt turns a missing
        // agreement total into 0.
        super.onJsonResponse(response, msgID);
        switch (msgID) {
            case 1:// 我的订单列表
                orderNotBuyCount = response.getInt("total");
                handler.sendEmptyMessage(769);
                break;
            case 1537:// 未读通知数量
                unreadNoticeCount = response.getInt("unRead");
                handler.sendEmptyMessage(1280 + 1);
                break;
            case 65539:// 我的协议列表
                JSONObject val = response.getJSONObject("val");
                pendingSignCount = val.optInt("total");
                // Handler message 1 is the agreement badge. It is separate from action ID 1, which
                // is the order list in this switch.
                handler.sendEmptyMessage(1);
                break;
        }
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        // Runs before the switch on every message, so the tab bar badge reflects all counts
        // received so far, even for a message ID that matches no case.
        updateMainBadge();

        switch (msg.what) {
            case 769:
                showBadgeCount(orderNotBuyNumView, orderNotBuyCount);
                break;
            case 1280 + 1:
                showBadgeCount(noticeNumView, unreadNoticeCount);
                break;
            case 1:// 我的签收角标显示的数量
                showBadgeCount(notSignedNumberView, pendingSignCount);
                break;
        }
    }

    /**
     * Counts above 99 show "99+" on their own background drawable, and counts from 1 to 99 show
     * the number itself. For 150 the text is "99+"; for 7 it is "7". Zero, negative counts, or a
     * detached fragment hide the badge. isAdded() must hold before getResources() is called, since
     * a detached fragment throws there.
     */
    public void showBadgeCount(TextView textView, int number) {
        if (number > 0  && isAdded()) {
            textView.setVisibility(View.VISIBLE);
            if (number > 99) {
                textView.setBackground(ResourcesHelper.getDrawable(getResources(), R.drawable.notice_red_background, null));
                textView.setText("99+");
            } else {
                textView.setBackground(ResourcesHelper.getDrawable(getResources(), R.drawable.notice_red_background_main, null));
                textView.setText(String.valueOf(number));
            }
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    public void updateMainBadge() {
        // The tab bar badge is a single on/off flag. With 0 orders, 3 notices and 0 agreements the
        // sum is 3, so it is shown; it clears only when all three counts are 0.
        if (mainActivity != null && MainActivity.mainBarAdapter != null) {
            MainActivity.mainBarAdapter.setSixBadge(pendingSignCount + unreadNoticeCount + orderNotBuyCount > 0);
        }
    }
    /**
     * 客服电话dialog
     */
    private void showServicePhoneDialog() {
        // The dialog sits at the bottom, with a transparent, zero-padded decor view and a window
        // sized to the full display, so the inflated layout alone decides where its content
        // appears.
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.com_dial_phone_popw_layout, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // requestWindowFeature has to come before content is added, and setContentView is called
        // only further down.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getAttributes();
        Display defaultDisplay = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attr = window.getAttributes();
        // Uses the display's full pixel size, so the window covers the screen and the dim area
        // around the content also belongs to the dialog.
        attr.height = defaultDisplay.getHeight();
        attr.width = defaultDisplay.getWidth();
        window.setAttributes(attr);
        View dialView = view.findViewById(R.id.dial_phone_tv);
        dialView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialPhone("4000000000"); //直接拨号
                        // The dialog is dismissed right after the dial intent is started, so it is
                        // gone when the user returns from the dialer.
                        dialog.dismiss();
                    }
                });
        View cancelView = view.findViewById(R.id.cancel_tv);
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 拨打电话
     *
     * @param phoneNumber
     */
    public void dialPhone(String phoneNumber) {
        // ACTION_DIAL only opens the dialer with the number filled in. The user still places the
        // call, so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        startActivity(intent);
    }
}
