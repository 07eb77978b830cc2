/*
 * Shows a membership centre for one course and runs the purchase of a membership tier. onCreate
 * reads the intent extras and binds views, then starts three server calls: member goods (request
 * code 1114246), price tiers (23) and account balance (1568). onJsonResponse stores each result
 * and, for goods and tiers, posts a message to messageHandler; that handler redraws the screen
 * through refreshUi or opens the tier dialog through handleDeepLink. A purchase runs through
 * requestBuyMember, then either showPayConfirmDialog and checkOrder or SafePaymentActivity, whose
 * result triggers a refetch. The signed flag, set once a purchase completes, stops refreshUi from
 * appending the content sections a second time.
 */
package com.wellera.activities;

import adapter.ExcellentClassAdapter;
import adapter.ModuleGridAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import dialog.ActionDialog;

import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.WxConfig;
import com.wellera.bean.HomeSelectCourse;
import com.wellera.bean.VipCentreAllData;
import com.wellera.bean.VipCentrePriceData;
import com.wellera.fragments.VipCentreCardFragment;
import com.wellera.fragments.VipCentreGridFragment;
import com.wellera.tools.ViewPagerAdapter.MyViewPager;
import com.wellera.tools.myGridView.MyGridView;
import com.wellera.utils.CourseNavigator;
import com.wellera.utils.DateUtils;
import com.wellera.utils.HttpUtils;
import com.wellera.utils.PermissionUtils;
import com.wellera.utils.PrefsHelper;
import com.wellera.utils.SafeClickListener;
import com.wellera.utils.TryLoginDialog;
import com.wellera.view.CircleNetworkImage;
import com.wellera.view.MyListView;
import com.wellera.view.ToastUtils;
import com.wellera.view.ViewPagerIndicator;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the expand/collapse text of the feature grid, which
 * refreshUi registers when there are more than nine features.
 */
public class VipCentreActivity extends BaseActivity implements View.OnClickListener{

    private TextView buyButton;
    private TextView stateText;
    private LinearLayout llOne;
    private LinearLayout llTwo;
    private LinearLayout llThree;
    private LinearLayout moduleContainer;
    private TextView openButton;
    private TextView openMoreText;
    private ModuleGridAdapter moduleAdapter;
    private LinearLayout functionLayout;
    /**
     * When true, the tier dialog opens by itself as soon as the tier list (response 23) arrives,
     * without the user tapping a buy button.
     */
    private boolean isBuy = false;
    private RelativeLayout rlOne;
    private RelativeLayout rlTwo;
    /**
     * Price string used to preselect a tier row in the dialog; handleDeepLink overwrites it with
     * the price of the tier whose id equals chooseMemberId.
     */
    private String choosePrice;
    /**
     * Tier id from the intent (SelectServicesActivity), preselected through its price.
     */
    private String chooseMemberId;
    private RelativeLayout rlThree;
    /**
     * Tier list from response 23; stays null until that arrives, and handleDeepLink shows a toast
     * and returns while it is null or empty.
     */
    private VipCentrePriceData priceData;
    /**
     * Index into priceData's list of the tier being bought; the pay button and the order response
     * (case 22) both read it.
     */
    private int selectedIndex = 0;
    /**
     * Scratch value rewritten for each tier row while the dialog is filled; only the row's text
     * keeps it.
     */
    private String perMonthPrice;
    /**
     * -1 means the balance response has not arrived; the order response then falls back to the
     * balance stored on the account.
     */
    private double balance = -1;
    private double orderPrice;
    /**
     * Order id, GUID and price come from the order response (case 22) and are forwarded to
     * SafePaymentActivity by every path that opens it.
     */
    private String orderId;
    private String orderGuid;
    /**
     * Becomes true after a purchase completes or the payment screen returns RESULT_OK, so later
     * refreshUi calls skip rebuilding the content sections.
     */
    private boolean signed = false;
    /**
     * Course context taken from the intent or filled in by initHeader; it goes into the request
     * parameters and into every pager fragment's arguments.
     */
    public String categoryId;
    public String courseId;
    public String courseTitle;
    /**
     * Created on first use by showPayOverDialog and reused afterwards.
     */
    private ActionDialog payDialog;
    /**
     * Tier id of the last order placed, forwarded to SafePaymentActivity.
     */
    private String memberSystemId;


    /**
     * Parsed member goods data; null until response 1114246 arrives and replaced on every refetch.
     */
    public VipCentreAllData vipData;
    private ImageView tipsImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_centre);
        initData();
    }

    private void initData() {
        if (getIntent() != null) {
            isBuy = getIntent().getBooleanExtra("isBuy",false);
            choosePrice = getIntent().getStringExtra("choosePrice");
            chooseMemberId = getIntent().getStringExtra("memberSystemid");
            courseId = getIntent().getStringExtra("courseId");
            courseTitle = getIntent().getStringExtra("courseTitle");
            categoryId = getIntent().getStringExtra("categoryId");
        }
        tipsImage = findViewById(R.id.openvip_activity_tips);
        moduleContainer = findViewById(R.id.id_ll_father_view);
        stateText = findViewById(R.id.id_tv_state);
        openButton = findViewById(R.id.id_tv_open);
        functionLayout = findViewById(R.id.id_ll_vip_function);

        openButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // While App.hasUpdate is set, the login-trial dialog is shown instead of the tier
                // dialog; the buy button and the handler apply the same check.
                if (!App.hasUpdate) {
                    handleDeepLink();
                } else {
                    TryLoginDialog.showTryLoginDialog(context);
                }

            }
        });

        // initHeader must run before the requests, because it fills categoryId and courseId, which
        // the request parameters read; initFields must run before refreshUi, which feeds
        // moduleAdapter.
        initHeader();
        initFields();
        requestMemberGoods();
        requestUpgradeGoods();
        requestBalance();

    }

    private void initHeader() {
        CircleNetworkImage circleNetworkImage = findViewById(R.id.head_portrait_cnwi);
        TextView tvName = findViewById(R.id.id_tv_name);
        circleNetworkImage.setImageUrl(App.getAccount(context).getIcon(), App.imageLoader);
        tvName.setText(App.getAccount(context).getNickname());
        TextView courseNameTextView = findViewById(R.id.id_tv_course_name);
        // Without a category extra, the category of the home courses is used.
        if (categoryId == null || categoryId.isEmpty()) {
            categoryId = String.valueOf(App.getInstance().homeCourses.getCategoryId());
        }
        // Course comes from the intent extras first, then from App's currentCourse, then from the
        // default course saved as JSON in the per-user preferences.
        if (courseId == null || courseId.isEmpty()) {
            if (App.getInstance().currentCourse != null) {
                courseNameTextView.setText(App.getInstance().currentCourse.getTitle());
                courseId = App.getInstance().currentCourse.getId();
            } else {
                PrefsHelper prefsHelper = new PrefsHelper(context, "user_" + App.getAccount(context).getUid(), Context.MODE_PRIVATE);
                //使用本地保存的默认课程
                HomeSelectCourse.CourseListBean defaultCourse = new Gson().fromJson(prefsHelper.getString("default_course", ""), HomeSelectCourse.CourseListBean.class);
                courseNameTextView.setText(defaultCourse.getTitle());
                courseId = defaultCourse.getId();
            }
        } else {
            // With a course id in the intent, the displayed name is the courseTitle extra rather
            // than a looked-up title.
            courseNameTextView.setText(courseTitle);
        }



        buyButton = findViewById(R.id.id_to_buy);
        buyButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (!App.hasUpdate) {
                    handleDeepLink();
                } else {
                    TryLoginDialog.showTryLoginDialog(context);
                }
            }
        });
    }

    private void initFields() {
        moduleAdapter = new ModuleGridAdapter(VipCentreActivity.this);
        MyGridView myGridView = findViewById(R.id.id_my_grid);
        myGridView.setAdapter(moduleAdapter);
        // A grid tap opens the details screen for the module at that position in vipData's module
        // list, and passes the current buy button label so that screen can show the same
        // open/renew state.
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(VipCentreActivity.this, VipCentreDetailsActivity.class);
                intent.putExtra("courseId", courseId);
                String title = vipData.getModuleList().get(position).getTitle();
                intent.putExtra("title",title);
                intent.putExtra("VipOpenState_Btn",buyButton.getText());
                startActivity(intent);
            }
        });
    }

    /**
     * Adds a list section for the entry at position in vipData's section list; an entry with a
     * null or empty item list adds nothing. Its "more" view opens a CourseNavigator target
     * carrying the current course and category.
     */
    private void addExcellentModule(int position, String title) {
        if (vipData.getList().get(position).getModuleList() == null || vipData.getList().get(position).getModuleList().isEmpty()) return;
        View childView = LayoutInflater.from(VipCentreActivity.this).inflate(R.layout.item_vip_centre_ll_two, null);
        TextView title2 = childView.findViewById(R.id.model_title_2);
        MyListView myListView = childView.findViewById(R.id.excellent_class_mylv);
        if (!TextUtils.isEmpty(title)) title2.setText(title);
        moduleContainer.addView((childView));
        myListView.setAdapter(new ExcellentClassAdapter(vipData.getList().get(position).getModuleList(), courseId));
        View tvMoreView = childView.findViewById(R.id.id_tv_more);
        tvMoreView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                CourseNavigator courseNavigator = new CourseNavigator(4353, "视频课程",VipCentreActivity.this);
                courseNavigator.setCourseId(courseId);
                courseNavigator.setCategoryId(categoryId);
                courseNavigator.openTarget();
            }
        });

    }

    /**
     * Adds a paged grid section in which every page holds two items, so the page count is the item
     * count divided by two, rounded up: 5 items give 5/2+1 = 3 pages, 4 items give 2. Each page is
     * a VipCentreGridFragment, and all pages receive the whole item list through
     * ModulePagerAdapter.
     */
    private void addBannerModule(int position, String title) {
        if (vipData.getList().get(position).getModuleList() == null || vipData.getList().get(position).getModuleList().isEmpty()) return;
        int pageSize;
        View childView = LayoutInflater.from(VipCentreActivity.this).inflate(R.layout.item_vip_centre_ll_one, null);
        moduleContainer.addView((childView));
        TextView title1 = childView.findViewById(R.id.model_title_1);
        MyViewPager myViewPager = childView.findViewById(R.id.homepage_vp);
        ViewPagerIndicator viewPagerIndicator = childView.findViewById(R.id.viewPagerIndicator);
        if (!TextUtils.isEmpty(title)) title1.setText(title);
        List<Fragment> vipBannerFragments = new ArrayList<>();
        if (vipData.getList().get(position).getModuleList().size() % 2 == 1) {
            pageSize = vipData.getList().get(position).getModuleList().size()/2 + 1;
        } else {
            pageSize = vipData.getList().get(position).getModuleList().size()/2;
        }
        for (int i = 1; i <= pageSize; i++) {
            vipBannerFragments.add(new VipCentreGridFragment());
        }
        // Each inflated section carries the same pager id from its layout; FragmentPagerAdapter
        // tags its fragments by container id, so a fresh id keeps pages of different sections from
        // being mixed up.
        myViewPager.setId(ViewCompat.generateViewId());
        myViewPager.setAdapter(new ModulePagerAdapter(getSupportFragmentManager(), vipBannerFragments, vipData.getList().get(position).getModuleList(), position));
        // The indicator receives the same page count as the adapter, so its dots match the pages.
        viewPagerIndicator.setViewPager(pageSize, myViewPager);
    }

    /**
     * Adds a card pager section with one VipCentreCardFragment and one indicator dot per item. Its
     * "more" view launches a mini program page taken from the section entry.
     */
    private void addCardModule(int position, String title) {
        if (vipData.getList().get(position).getModuleList() == null || vipData.getList().get(position).getModuleList().isEmpty()) return;
        View childView = LayoutInflater.from(VipCentreActivity.this).inflate(R.layout.item_vip_centre_ll_three, null);
        TextView title3 = childView.findViewById(R.id.model_title_3);
        if (!TextUtils.isEmpty(title)) title3.setText(title);
        moduleContainer.addView((childView));
        MyViewPager cardViewPager = childView.findViewById(R.id.homepage_vp_card);
        ViewPagerIndicator vpiCard = childView.findViewById(R.id.viewPagerIndicator_card);
        childView.findViewById(R.id.id_tv_more_card).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Read at click time by section index, so the values come from whatever vipData
                // holds when the user taps.
                String miniPage = vipData.getList().get(position).getMiniPage();
                String miniOriginId = vipData.getList().get(position).getMiniOriginId();
                if (!miniPage.isEmpty()) {
                    if (wxApi != null) {
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        // The entry's own origin id is used when present; otherwise the request
                        // falls back to WxConfig.followAccountId.
                        if (TextUtils.isEmpty(miniOriginId)) {
                            req.userName = WxConfig.followAccountId;
                        } else {
                            req.userName = miniOriginId;
                        }
                        req.path = miniPage;
                        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                        wxApi.sendReq(req);
                    } else {
                        ToastUtils.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
        List<Fragment> vipCardFragments = new ArrayList<>();
        for (int i = 0; i < vipData.getList().get(position).getModuleList().size(); i++){
            vipCardFragments.add(new VipCentreCardFragment());
        }
        cardViewPager.setId(ViewCompat.generateViewId());
        cardViewPager.setAdapter(new ModulePagerAdapter(getSupportFragmentManager(), vipCardFragments,
                vipData.getList().get(position).getModuleList(), position));
        vpiCard.setViewPager(vipData.getList().get(position).getModuleList().size(), cardViewPager);

    }

    /**
     * Redraws the screen from vipData; it does nothing until the goods response has been parsed.
     */
    private void refreshUi() {
        if (vipData == null) return;
        // The tips image is hidden only for an isActivity value of exactly "0"; any other value,
        // null included, shows it.
        if ("0".equals(vipData.getIsActivity())) {
            tipsImage.setVisibility(View.GONE);
        } else {
            tipsImage.setVisibility(View.VISIBLE);
        }
        // isBuy "1" means the membership is valid, "-1" expired and "2" not opened; any other
        // value, null included, is treated like "2". The first two set the renew label and the
        // last two the open label.
        if (vipData.getIsBuy() != null && vipData.getIsBuy().equals("1")) {
            //有效期内(buy)
            stateText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            String timeStr = "有效期至" + vipData.getEndTime();
            stateText.setText(timeStr);
            openButton.setBackgroundResource(R.mipmap.vip_right_go_on);
            buyButton.setText("立即续费");
        } else if (vipData.getIsBuy() != null && vipData.getIsBuy().equals("-1")) {
            //已过期，显示续费
            stateText.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.viip_gt,0,0);
            stateText.setText("已过期");
            buyButton.setText("立即续费");
            openButton.setBackgroundResource(R.mipmap.vip_right_go_on);
        } else if (vipData.getIsBuy() != null && vipData.getIsBuy().equals("2")) {
            //未开通，显示开通
            stateText.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.viip_gt,0,0);
            buyButton.setText("立即开通");
            stateText.setText("未开通");
            openButton.setBackgroundResource(R.mipmap.vip_right_open);
        } else {
            stateText.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.viip_gt,0,0);
            buyButton.setText("立即开通");
            stateText.setText("未开通");
            openButton.setBackgroundResource(R.mipmap.vip_right_open);
        }
        // Up to nine features show in full; more than nine start collapsed, with the toggle text
        // that onClick handles.
        if (vipData.getModuleList() != null && vipData.getModuleList().size() > 0) {
            functionLayout.setVisibility(View.VISIBLE);
            if (vipData.getModuleList().size() > 9) {
                openMoreText = findViewById(R.id.id_open_more);
                openMoreText.setOnClickListener(this);
                openMoreText.setVisibility(View.VISIBLE);
                moduleAdapter.setCollapsedList(vipData.getModuleList());
            } else {
                moduleAdapter.setFullList(vipData.getModuleList());
            }
        } else {
            functionLayout.setVisibility(View.GONE);
        }
        // Sections are appended to moduleContainer rather than replaced, so they are built only
        // before a purchase; later refetches update just the state texts above.
        if (!signed) {
            if (vipData.getList() != null && vipData.getList().size() > 0) {
                for (int i = 0; i < vipData.getList().size(); i++) {
                    addModule(vipData.getList().get(i).getType(), vipData.getList().get(i).getTitle(), i);
                }
            }
        } else if (vipData.getIsBuy()!= null && vipData.getIsBuy().equals("1")) {
            if (buyButton != null) buyButton.setText("立即续费");
        }
    }

    /**
     * Section type "1" is the paged grid, "2" the list and "3" the card pager; any other type is
     * skipped.
     */
    private void addModule(String type, String title, int position){
        switch (type) {
            case "1":
                //banner
                addBannerModule(position, title);
                break;
            case "2":
                //精品模块
                addExcellentModule(position, title);
                break;
            case "3":
                //card模块
                addCardModule(position, title);
                break;
            default:
                break;
        }
    }

    /**
     * Builds and shows the bottom tier dialog from priceData. A single tier gets its own one-row
     * layout; otherwise up to three selectable rows are filled, and the pay button orders the tier
     * at selectedIndex.
     */
    public void handleDeepLink() {
        if (priceData == null || priceData.getList() == null || priceData.getList().size() == 0){
            ToastUtils.makeText(this, "数据初始化失败,请重新进入", Toast.LENGTH_LONG).show();
            return;
        }
        // If several tiers share chooseMemberId, the last one wins; if none matches, choosePrice
        // keeps its intent value.
        for (VipCentrePriceData.ListBean tier : priceData.getList()) {
            if (tier.getMemberSystemid().equals(chooseMemberId)) {
                choosePrice = tier.getPrice();
            }
        }
        // Exactly one tier switches to the one-row layout; two or more use the selectable rows.
        boolean isOnePriceShow = priceData.getList().size() == 1;
        //加载底部选择板的布局
        final View view = View.inflate(context, R.layout.dialog_vip_centre,null);
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        if (isOnePriceShow) {
            //只有一个价格显示的dialog
            LinearLayout linearLayout = view.findViewById(R.id.id_ll_only_one);
            linearLayout.setVisibility(View.VISIBLE);
            LinearLayout moreChoose = view.findViewById(R.id.id_ll_more_choose);
            moreChoose.setVisibility(View.GONE);
            TextView textView = view.findViewById(R.id.id_tv_title);
            TextView priceText = view.findViewById(R.id.id_tv_price);
            TextView tvDeletePrice = view.findViewById(R.id.id_tv_delete_price);
            TextView costPrice = view.findViewById(R.id.id_moth_money);
            // Adds the strike-through flag while keeping the paint's other flags, so the original
            // price shows crossed out.
            tvDeletePrice.getPaint().setFlags(tvDeletePrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            TextView toBuy = view.findViewById(R.id.id_to_buy);
            String price = priceData.getList().get(0).getPrice();
            String priceStr = "";
            String monthPrice;
            if (priceData.getList().get(0).getExpirationDate() != null) {
                // expirationDate is a number of months: 12 gives the one-year label, any other
                // value gives an n-month label. The monthly figure is price divided by months,
                // e.g. a price of "120" over 12 months gives 10, formatted by
                // DateUtils.formatMoney.
                int times = Integer.parseInt(priceData.getList().get(0).getExpirationDate());
                if (times == 12) {
                    priceStr = "1年";
                } else {
                    priceStr = times + "个月";
                }
                monthPrice = DateUtils.formatMoney(Double.parseDouble(price) / times);
            } else {
                // Without a duration, the tier's own title is shown and the full price stands in
                // as the monthly figure.
                priceStr = priceData.getList().get(0).getTitle();
                monthPrice = price;
            }
            toBuy.setText("确认支付" + price + "学币");
            textView.setText(priceStr);
            priceText.setText(price);
            tvDeletePrice.setText("￥"+ priceData.getList().get(0).getCostPrice());
            costPrice.setText("折合"+ monthPrice + "元/月");
            selectedIndex = 0;
        } else {
            //多个价格显示
            //初始化
            TextView titleOne = view.findViewById(R.id.id_title_one);
            TextView titleTwo = view.findViewById(R.id.id_title_two);
            TextView titleThree = view.findViewById(R.id.id_title_three);
            TextView priceOne = view.findViewById(R.id.id_price_one);
            TextView priceTwo = view.findViewById(R.id.id_price_two);
            TextView priceThree = view.findViewById(R.id.id_price_three);
            TextView tvDeletePriceOne = view.findViewById(R.id.id_tv_delete_price_one);
            TextView tvDeletePriceTwo = view.findViewById(R.id.id_tv_delete_price_two);
            TextView tvDeletePriceThree = view.findViewById(R.id.id_tv_delete_price_three);
            tvDeletePriceOne.getPaint().setFlags(tvDeletePriceOne.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            tvDeletePriceTwo.getPaint().setFlags(tvDeletePriceTwo.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            tvDeletePriceThree.getPaint().setFlags(tvDeletePriceThree.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            TextView costPriceOne = view.findViewById(R.id.id_moth_money_one);
            TextView costPriceTwo = view.findViewById(R.id.id_moth_money_two);
            TextView costPriceThree = view.findViewById(R.id.id_moth_money_three);
            TextView tvRecommendOne = view.findViewById(R.id.id_tv_recommend_one);
            TextView tvRecommendTwo = view.findViewById(R.id.id_tv_recommend_two);
            TextView tvRecommendThree = view.findViewById(R.id.id_tv_recommend_three);
            // Recommend tags start hidden; the loop below shows one only for a tier whose
            // isActivity is "1".
            tvRecommendOne.setVisibility(View.GONE);
            tvRecommendTwo.setVisibility(View.GONE);
            tvRecommendThree.setVisibility(View.GONE);
            final TextView toBuy = view.findViewById(R.id.id_to_buy);
            // The pay label starts with the first tier's price, matching the first row's default
            // highlight.
            toBuy.setText("确认支付" + priceData.getList().get(0).getPrice() + "学币");
            llOne = view.findViewById(R.id.id_ll_one);
            llTwo = view.findViewById(R.id.id_ll_two);
            llThree = view.findViewById(R.id.id_ll_three);
            rlOne = view.findViewById(R.id.id_rl_one);
            rlTwo = view.findViewById(R.id.id_rl_two);
            rlThree = view.findViewById(R.id.id_rl_three);
            // The third row stays hidden unless the list has a third tier; the loop's i == 2
            // branch makes it visible.
            rlThree.setVisibility(View.GONE);
            llOne.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
            // Each row's click sets selectedIndex to that row and moves the highlight and the pay
            // label to it; the pay button reads selectedIndex only when tapped.
            llOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = 0;
                    String txt = "确认支付"+ priceData.getList().get(selectedIndex).getPrice()+"学币";
                    toBuy.setText(txt);
                    llOne.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
                    llTwo.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                    llThree.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                }
            });
            llTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = 1;
                    String txt = "确认支付"+ priceData.getList().get(selectedIndex).getPrice()+"学币";
                    toBuy.setText(txt);
                    llOne.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                    llTwo.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
                    llThree.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                }
            });
            llThree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = 2;
                    String txt = "确认支付"+ priceData.getList().get(selectedIndex).getPrice()+"学币";
                    toBuy.setText(txt);
                    llOne.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                    llTwo.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                    llThree.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
                }
            });

            // Only the first three tiers get a row; list entries beyond index 2 fall through every
            // branch and are not shown.
            for (int i = 0; i < priceData.getList().size(); i++) {
                if (i == 0) {
                    if (priceData.getList().get(0) != null) {
                        if (!TextUtils.isEmpty(priceData.getList().get(0).getIsActivity()) && priceData.getList().get(0).getIsActivity().equals("1")) {
                            tvRecommendOne.setVisibility(View.VISIBLE);
                        } else {
                            tvRecommendOne.setVisibility(View.GONE);
                        }
                    }
                    String title;
                    // A tier whose price equals choosePrice becomes the preselected row; when
                    // several match, the later row wins, since each match resets the highlight.
                    if (choosePrice != null && !choosePrice.isEmpty() && choosePrice.equals(priceData.getList().get(i).getPrice())) {
                        selectedIndex = 0;
                        llOne.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
                        llTwo.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                        llThree.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                    }
                    if (priceData.getList().get(i).getExpirationDate() != null) {
                        int times = Integer.parseInt(priceData.getList().get(i).getExpirationDate());
                        if (times == 12) {
                            title = "1年";
                        } else {
                            title = times + "个月";
                        }
                        // Per-month value is price over months, e.g. "90" over 3 months gives 30.
                        perMonthPrice = DateUtils.formatMoney(Double.parseDouble(priceData.getList().get(i).getPrice()) / times);
                    } else {
                        title = priceData.getList().get(0).getTitle();
                        // Without a duration, the tier's day price is what appears as the
                        // per-month amount.
                        perMonthPrice = DateUtils.formatMoney(Double.parseDouble(priceData.getList().get(i).getDayPrice()));
                    }
                    titleOne.setText(title);
                    priceOne.setText(priceData.getList().get(i).getPrice());
                    tvDeletePriceOne.setText("￥"+ priceData.getList().get(i).getCostPrice());
                    costPriceOne.setText("每月"+ perMonthPrice + "元");
                } else if (i == 1){
                    if (priceData.getList().get(i) != null) {
                        if (!TextUtils.isEmpty(priceData.getList().get(i).getIsActivity()) && priceData.getList().get(i).getIsActivity().equals("1")) {
                            tvRecommendTwo.setVisibility(View.VISIBLE);
                        } else {
                            tvRecommendTwo.setVisibility(View.GONE);
                        }
                    }
                    String title;
                    if (choosePrice != null && !choosePrice.isEmpty() && choosePrice.equals(priceData.getList().get(i).getPrice())) {
                        selectedIndex = 1;
                        llOne.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                        llTwo.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
                        llThree.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                    }
                    if (priceData.getList().get(i).getExpirationDate() != null) {
                        int times = Integer.parseInt(priceData.getList().get(i).getExpirationDate());
                        if (times == 12) {
                            title = "1年";
                        } else {
                            title = times + "个月";
                        }
                        perMonthPrice = DateUtils.formatMoney(Double.parseDouble(priceData.getList().get(i).getPrice()) / times);
                    } else {
                        title = priceData.getList().get(i).getTitle();
                        perMonthPrice = DateUtils.formatMoney(Double.parseDouble(priceData.getList().get(i).getDayPrice()));
                    }
                    titleTwo.setText(title);
                    priceTwo.setText(priceData.getList().get(i).getPrice());
                    tvDeletePriceTwo.setText("￥"+ priceData.getList().get(i).getCostPrice());
                    costPriceTwo.setText("每月"+ perMonthPrice + "元");
                } else if (i == 2) {
                    if (priceData.getList().get(i) != null) {
                        if (!TextUtils.isEmpty(priceData.getList().get(i).getIsActivity()) && priceData.getList().get(i).getIsActivity().equals("1")) {
                            tvRecommendThree.setVisibility(View.VISIBLE);
                        } else {
                            tvRecommendThree.setVisibility(View.GONE);
                        }
                    }
                    String title;
                    if (choosePrice != null && !choosePrice.isEmpty() && choosePrice.equals(priceData.getList().get(i).getPrice())) {
                        selectedIndex = 2;
                        llOne.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                        llTwo.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre_write));
                        llThree.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
                    }
                    if (priceData.getList().get(i).getExpirationDate() != null) {
                        int times = Integer.parseInt(priceData.getList().get(i).getExpirationDate());
                        if (times == 12) {
                            title = "1年";
                        } else {
                            title = times + "个月";
                        }
                        perMonthPrice = DateUtils.formatMoney(Double.parseDouble(priceData.getList().get(i).getPrice()) / times);
                    } else {
                        title = priceData.getList().get(i).getTitle();
                        perMonthPrice = DateUtils.formatMoney(Double.parseDouble(priceData.getList().get(i).getDayPrice()));
                    }
                    rlThree.setVisibility(View.VISIBLE);
                    titleThree.setText(title);
                    priceThree.setText(priceData.getList().get(i).getPrice());
                    tvDeletePriceThree.setText("￥"+ priceData.getList().get(i).getCostPrice());
                    costPriceThree.setText("每月"+ perMonthPrice + "元");
                }
            }
        }

        TextView content = view.findViewById(R.id.id_content);
        TextView toBuy = view.findViewById(R.id.id_to_buy);
        // Orders the tier at selectedIndex as it stands when the button is tapped, through
        // requestBuyMember.
        toBuy.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                requestBuyMember(priceData.getList().get(selectedIndex).getMemberSystemid());
            }
        });
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // The window is anchored to the bottom and first sized to wrap its content. The pre-draw
        // listener then resets its height before each draw, capping it at 70% of the screen: on a
        // 2000 px screen the cap is 1400, so an 1800 px view is cut to 1400 and a 900 px view
        // keeps 900.
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    int height = view.getMeasuredHeight();
                    int width = view.getMeasuredWidth();
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    DisplayMetrics dm = new DisplayMetrics();
                    wm.getDefaultDisplay().getMetrics(dm);
                    int reHeight = dm.heightPixels;
                    int recHeight = (int)(reHeight * 0.7);
                    if (height < recHeight)
                        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, height);
                    else
                        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, recHeight);
                    // Returning true lets the current draw go ahead; the listener stays registered
                    // and runs again before later draws.
                    return true;
                }
            });
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#656565")));
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        }
    }

    /**
     * Shows the purchase-done dialog; its close view dismisses the shared payDialog through
     * onCloseClicked.
     */
    private void showPayOverDialog() {
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_vip_centre_pay_over, null);
        if (payDialog == null) {
            payDialog = new ActionDialog(
                    context,
                    0,
                    0,
                    view,
                    R.style.MyDialogStyle);
        }
        view.findViewById(R.id.id_close).setOnClickListener(l -> onCloseClicked(l));
        payDialog.show();
    }

    private void onCloseClicked(View v) {
        if (payDialog != null) payDialog.dismiss();
    }
    /**
     * Asks the user to confirm spending the order total from the balance; confirming dismisses the
     * dialog and hands the same order values to checkOrder.
     */
    private void showPayConfirmDialog(final String orderguid, final String orderid, final double totalprice) {
        String price = DateUtils.formatMoney(totalprice) + "学币";
        final String message = "您将花费" + price + "，确认购买？";

        View view = View.inflate(context, R.layout.dialog_balance_fill, null);
        final ActionDialog confirmDialog = new ActionDialog(
                context,
                0,
                0,
                view,
                R.style.MyDialogStyle);

        view.findViewById(R.id.id_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                checkOrder(orderguid, orderid, totalprice);
            }
        });
        view.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });

        // A failure while building the span is only printed; the dialog still shows, without the
        // styled text.
        try {
            // Colours just the price within the message: the span runs from where price starts for
            // price.length() characters.
            int index = message.indexOf(price);
            SpannableString spannableString = new SpannableString(message);
            spannableString.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.gff5252)),
                    index,
                    index + price.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            );
            TextView tv_payment = (TextView) view.findViewById(R.id.safepay_payment);
            tv_payment.setText(spannableString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        confirmDialog.show();
    }
    /**
     * 获取会员商品详情
     */
    private void requestMemberGoods() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("market", App.channel);
        params.put("categoryId", categoryId);
        params.put("courseId", courseId);
        params.put("from", "androidapp");

        showLoadingDefault(false);
        // Request code 1114246 routes the reply to the matching case in onJsonResponse, which
        // parses it into vipData.
        requestApiWithCode(App.baseUrl + "/commodity/getMemberGoods", "获取会员商品详情", params, 1114246);
    }

    public void requestUpgradeGoods() {
        HashMap<String, String> params = new HashMap<>();
        params.put("courseid", courseId);
        params.put("market", App.channel);
        params.put("uid", App.getAccount(context).getUid());
        params.put("type", "3");
        // Request code 23 routes the tier list to onJsonResponse, where it becomes priceData.
        requestApiWithCode(App.baseUrl + "/commodity/getUpgradeMembersByCourse", "【选课】根据课程id获取升级题库会员制商品列表", params, 23);
    }

    private void requestBuyMember(String memberId) {
        // Kept so the payment screen opened after the order response receives the tier id.
        this.memberSystemId = memberId;
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("memberSystemid", memberId);
        params.put("market", App.channel);
        // Request code 22: the reply carries the new order's id, GUID and price.
        requestApiWithCode(App.baseUrl + "/order/buymember", "【支付】生成会员制课程模块订单", params, 22);
    }

    private void requestBalance() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        // Request code 1568: the reply sets the balance field used to choose between balance
        // payment and the payment screen.
        requestApiCore(App.baseUrl + "/userInfo/myBalance", "【支付】获取用户余额", params, 1568, true, true);
    }


    private void checkOrder(String orderguid, String orderid, double totalprice) {
        // Both the balance amount and the total are the formatted order total, and amountdue is
        // "0", so the check asks to cover the whole order from the balance.
        final String balance = DateUtils.formatMoney(totalprice);
        String totalPrice = DateUtils.formatMoney(totalprice);

        Map<String, String> data = new HashMap<>();
        data.put("sessionid", App.getAccount(context).getSessionid());
        data.put("uid", App.getAccount(context).getUid());
        data.put("orderguid", orderguid);
        data.put("orderid", orderid);
        data.put("totalprice", totalPrice);
        data.put("balance", balance);
        data.put("amountdue", "0");

        // Sent through HttpUtils with its own callbacks, so the reply goes to handleCheckOrder
        // instead of onJsonResponse.
        HttpUtils.request(context, logTag, App.baseUrl + "/order/checkorder", "【支付】检查订单", data,
                response -> handleCheckOrder(response),
                error -> handleRequestError(error));
    }

    /**
     * With errcode 0, steps "qianyue" and "donothing" mark the purchase complete, refetch the
     * goods and show the done dialog, while "zhifu" opens the payment screen; any other step does
     * nothing. A nonzero errcode also opens the payment screen. Unparsable JSON is only printed.
     */
    private void handleCheckOrder(String response) {
        hideLoading();
        try {
            JSONObject jsonObject = new JSONObject(response);
            int errcode = jsonObject.optInt("errcode");
            if (errcode == 0) {
                String step = jsonObject.optString("step");
                if ("qianyue".equals(step)) {
                    signed = true;
                    requestMemberGoods();
                    showPayOverDialog();

                } else if ("zhifu".equals(step)) {
                            // Uses the order fields stored from response 22, which hold the same
                            // values checkOrder was called with.
                            Intent intent = new Intent(this, SafePaymentActivity.class);
                            intent.putExtra("orderguid", orderGuid);
                            intent.putExtra("orderid", orderId);
                            intent.putExtra("orderprice", orderPrice);
                            intent.putExtra("accountRecharge", false);
                            intent.putExtra("needSuccesssReturn", true);
                            intent.putExtra("memberSystemid", memberSystemId);
                            // Request code 0 is the one onActivityResult checks before refetching.
                            startActivityForResult(intent, 0);
                } else if ("donothing".equals(step)) {
                    signed = true;
                    requestMemberGoods();
                    showPayOverDialog();
                }
            } else {
                        Intent intent = new Intent(this, SafePaymentActivity.class);
                        intent.putExtra("orderguid", orderGuid);
                        intent.putExtra("orderid", orderId);
                        intent.putExtra("orderprice", orderPrice);
                        intent.putExtra("accountRecharge", false);
                        intent.putExtra("needSuccesssReturn", true);
                        intent.putExtra("memberSystemid", memberSystemId);
                        startActivityForResult(intent, 0);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Network failure of the order check: the loading state is cleared and a toast shown; no order
     * state changes.
     */
    private void handleRequestError(VolleyError error) {
        hideLoading();
        ToastUtils.makeText(context, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A paid order (RESULT_OK from SafePaymentActivity) redraws the membership as step "donothing" does.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            signed = true;
            requestMemberGoods();
        }
    }

    @Override
    protected void onJsonResponse(JSONObject jsonResponse, int requestCode) {
        super.onJsonResponse(jsonResponse, requestCode);
        // Codes match the ones passed by the request methods: 1568 balance, 1114246 goods, 22 new
        // order, 23 tiers.
        switch (requestCode) {
            case 1568:
                //获取账户余额
                this.balance = jsonResponse.optDouble("balance");
                break;
            case 1114246:
                //获取会员制商品信息
                String json = jsonResponse.toString();
                vipData = new Gson().fromJson(json, VipCentreAllData.class);
                // The parsed data is handed to messageHandler, which calls refreshUi.
                messageHandler.sendEmptyMessage(1114246);
                break;
            case 22:
                //生成会员制课程模块订单
                this.orderGuid = jsonResponse.optString("orderguid");
                this.orderId = jsonResponse.optString("orderid");
                this.orderPrice = jsonResponse.optDouble("orderprice");
                // If the balance reply has not come yet, the balance stored on the account is used
                // instead.
                if (balance == -1 && App.getAccount(this) != null) balance = App.getAccount(this).getBalance();
                // Balance payment is offered only when the balance is strictly greater than the
                // selected tier's price: a balance of 100 against a price of "100" goes to the
                // payment screen. The comparison uses the tier price, not orderPrice.
                if (balance > Double.parseDouble(priceData.getList().get(selectedIndex).getPrice())) {
                    showPayConfirmDialog(orderGuid, orderId, orderPrice);
                } else {
                            Intent intent = new Intent(this, SafePaymentActivity.class);
                            intent.putExtra("orderguid", orderGuid);
                            intent.putExtra("orderid", orderId);
                            intent.putExtra("orderprice", orderPrice);
                            intent.putExtra("accountRecharge", false);
                            intent.putExtra("needSuccesssReturn", true);
                            intent.putExtra("memberSystemid", memberSystemId);
                            startActivityForResult(intent, 0);
                }
                break;
            case 23:
                // The handler then opens the tier dialog if the activity was started to buy.
                priceData = new Gson().fromJson(jsonResponse.toString(), VipCentrePriceData.class);
                messageHandler.sendEmptyMessage(23);
                break;
        }
    }

    @Override
    public void setStatusBar() {
        super.setStatusBar();
        // A fixed status bar colour is used only when dark status bar icons can't be set.
        if (!PermissionUtils.setStatusBarDarkTheme(this, true)) {
            PermissionUtils.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    public void onClick(View v) {
        // The toggle's own text decides the direction: the expand label switches to the full list
        // and shows the collapse label, and anything else collapses again.
        if (v.getId() == R.id.id_open_more) {
            if (openMoreText.getText().toString().trim().equals("展开")) {
                openMoreText.setText("收起");
                moduleAdapter.setFullList(vipData.getModuleList());
            } else {
                openMoreText.setText("展开");
                moduleAdapter.setCollapsedList(vipData.getModuleList());
            }
        }

    }

    /**
     * Created with the thread that builds the activity, so its callbacks run on the main thread.
     * Goods data triggers a redraw; tier data opens the dialog only when isBuy was passed in, with
     * the same hasUpdate check as the buttons.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1114246) {
                refreshUi();
            } else if (msg.what == 23) {
                if (isBuy) {
                    if (!App.hasUpdate) {
                        handleDeepLink();
                    } else {
                        TryLoginDialog.showTryLoginDialog(context);
                    }

                }
            }
            return false;
        }
    });

    /**
     * ViewPager适配器
     */
    class ModulePagerAdapter extends FragmentPagerAdapter {

        /**
         * Page fragments are created up front by the section builders; this adapter only attaches
         * arguments to them and hands them out by index.
         */
        private List<Fragment> fragments;
        private int listPosition;
        /**
         * Holds its own copy of the section's item list, made in the constructor, so replacing
         * vipData later does not change the items of pages already set up.
         */
        private List<VipCentreAllData.ListBean.ModuleListBeanX> moduleItems = new ArrayList<>();

        public ModulePagerAdapter(FragmentManager fm, List<Fragment> fragments, List<VipCentreAllData.ListBean.ModuleListBeanX> moduleList, int listPosition) {
            super(fm);
            this.fragments = fragments;
            this.listPosition = listPosition;
            moduleItems.clear();
            moduleItems.addAll(moduleList);
        }

        @Override
        public Fragment getItem(int position) {
            // Every page gets its index, its section's index, the course context and the full item
            // list, stored as a Serializable through the cast below.
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            bundle.putInt("listPosition", listPosition);
            bundle.putString("categoryId", categoryId);
            bundle.putString("courseId", courseId);
            bundle.putSerializable("moduleList", (Serializable) moduleItems);
            this.fragments.get(position).setArguments(bundle);
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            // Page count is the number of prebuilt fragments, or 0 for a null list.
            return fragments == null ? 0 : fragments.size();
        }

    }
}
