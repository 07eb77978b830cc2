/*
 * Shows a course's learning report. onCreate calls loadReportDetail, and its success callback
 * parses the response into report and calls bindReportViews. bindReportViews fills a pie chart,
 * the percentage labels, an estimated score, the knowledge-point total and three tabs (not
 * mastered, weak, mastered). Click listeners are attached only in bindReportViews, so onClick
 * always runs after report and fragmentManager are set. Each tab swaps its ReportDetailsFragment
 * into report_fl, or shows an empty-state text when the tab's count is 0. The share icon saves a
 * bundled image to a file and sends it to WeChat through shareToWeChat.
 */
package com.wellera.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.DetailsReport;
import com.wellera.fragments.ReportDetailsFragment;
import com.wellera.utils.LogUtils;
import com.wellera.utils.BitmapFileUtil;
import com.wellera.utils.PermissionUtils;
import com.wellera.utils.HttpUtils;
import com.wellera.utils.ConfigUtils;
import com.wellera.view.PieChart;
import com.wellera.view.ToastUtils;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the three tab rows and the share icon.
 */
public class DetailsOfTheReportActivity extends BaseActivity implements View.OnClickListener {
    private FragmentManager fragmentManager = null;
    private LinearLayout notMasteredLl;                         // 未掌握
    private LinearLayout weakLl;                                // 薄弱
    private LinearLayout masteredLl;                            // 已掌握
    private TextView notMasteredTv;
    private TextView weakTv;
    private TextView masteredTv;
    /**
     * One underline view per tab; onClick makes the selected tab's line VISIBLE and the other two
     * INVISIBLE, so the row keeps its layout.
     */
    private View reportLine1;
    private View reportLine2;
    private View reportLine3;
    private PieChart pieChart;
    private TextView titleTv;
    private ImageView shareIv;
    private TextView unMasteredPercentTv;
    private TextView weakPercentTv;
    private TextView masteredPercentTv;
    private TextView estimatedScoreTv;
    private TextView defaultScoreTv;
    private TextView knowPointCountTv;
    /**
     * One fragment per tab. The not-mastered one is built in bindReportViews and the other two on
     * their first click. All are then reused on later clicks.
     */
    private ReportDetailsFragment unMasteredFragment;
    private ReportDetailsFragment weakFragment;
    private ReportDetailsFragment masteredFragment;
    private String courseId;
    private DetailsReport report;
    private int unMasteredCount;  //根据未掌握列表的内容进行判断
    private int weakCount; //根据薄弱列表的内容，进行判断
    private int masteredCount; //根据已掌握列表的内容，进行判断
    private int totalKnowPointCount;//知识点总数
    private String courseTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_of_the_report_activity_layout);
        Intent intent = getIntent();
        // The extras are read under the keys "courseId" and "coursetitle". courseId is sent in the
        // report request and passed to every tab fragment.
        courseId = intent.getStringExtra("courseId");
        courseTitle = intent.getStringExtra("coursetitle");
        titleTv = (TextView) findViewById(R.id.title_tv);
        if ("1414".equals("")) {
            findViewById(R.id.layout_left).setVisibility(View.GONE);
        }
        titleTv.setText(courseTitle);
        // Nothing else is bound here; the rest of the screen is filled in bindReportViews once the
        // report request succeeds.
        loadReportDetail();
    }

    /**
     * Holds the pie slices in the order not mastered, weak, mastered; it stays {0, 0, 0} until a
     * report is bound.
     */
    private int[] percents = new int[]{0, 0, 0};//扇形百分比

    /**
     * Fills every report view from report, which the response callback must already have set. It
     * ends by showing the not-mastered tab: the fragment is committed into report_fl when that tab
     * has items, otherwise the empty-state text is shown.
     */
    private void bindReportViews() {
        LogUtils.log(logTag, "initView: DetailsReport=======" + report.toString());
        pieChart = (PieChart) findViewById(R.id.details_pc);
        // Percentages arrive as text such as "35%"; removing "%" leaves "35", which becomes the
        // slice value 35. Text that isn't a whole number after removing "%" throws
        // NumberFormatException.
        percents[0] = Integer.valueOf(report.getUnMasteredPercent().replace("%", ""));
        percents[1] = Integer.valueOf(report.getWeakPecent().replace("%", ""));
        percents[2] = Integer.valueOf(report.getMasteredPecent().replace("%", ""));
        pieChart.setData(percents);
        shareIv = (ImageView) findViewById(R.id.share_iv);
        if (ConfigUtils.isShareHidden(0)) {
            shareIv.setVisibility(View.GONE);
        } else {
            shareIv.setVisibility(View.VISIBLE);
        }
        shareIv.setOnClickListener(this);
        unMasteredPercentTv = (TextView) findViewById(R.id.unmaster_tv);
        unMasteredPercentTv.setText(report.getUnMasteredPercent());
        weakPercentTv = (TextView) findViewById(R.id.weak_1_tv);
        weakPercentTv.setText(report.getWeakPecent());
        masteredPercentTv = (TextView) findViewById(R.id.master_tv);
        masteredPercentTv.setText(report.getMasteredPecent());

        notMasteredLl = (LinearLayout) findViewById(R.id.not_mastered_ll);
        estimatedScoreTv = (TextView) findViewById(R.id.estimated_score_tv);
        defaultScoreTv = (TextView) findViewById(R.id.estimated_defaulscore_tv);
        //预估分数
        if (report.getPreScore() > 0) {
            estimatedScoreTv.setText(String.valueOf(report.getPreScore()));
            estimatedScoreTv.setVisibility(View.VISIBLE);
            defaultScoreTv.setVisibility(View.GONE);
        } else {
            estimatedScoreTv.setVisibility(View.GONE);
            defaultScoreTv.setVisibility(View.VISIBLE);
        }
        knowPointCountTv = (TextView) findViewById(R.id.examination_points_tv);
        knowPointCountTv.setText(report.getTotalKnowPointCount() + "");
        totalKnowPointCount = report.getTotalKnowPointCount();
        weakLl = (LinearLayout) findViewById(R.id.weak_ll);
        masteredLl = (LinearLayout) findViewById(R.id.mastered_ll);
        notMasteredTv = (TextView) findViewById(R.id.not_mastered_tv);
        weakTv = (TextView) findViewById(R.id.weak_tv);
        masteredTv = (TextView) findViewById(R.id.mastered_tv);
        reportLine1 = findViewById(R.id.report_line1);
        reportLine2 = findViewById(R.id.report_line2);
        reportLine3 = findViewById(R.id.report_line3);
        notMasteredLl.setOnClickListener(this);
        weakLl.setOnClickListener(this);
        masteredLl.setOnClickListener(this);

        // Adds up knowledge points across groups. If a group has no knowledge-point list, the
        // count becomes the number of groups and the loop stops. Example: groups with 3 and 2
        // points give 5, but if the second group's list is null the count becomes 2 (the group
        // count), replacing the 3 already added.
        for (DetailsReport.UnMasterListBean unMasterListBean : report.getUnMasterList()) {
            if (unMasterListBean.getKnowPointList() == null) {
                unMasteredCount = report.getUnMasterList().size();
                break;
            }
            unMasteredCount += unMasterListBean.getKnowPointList().size();
        }
        // Same counting rule as above, applied to the weak groups.
        for (DetailsReport.UnMasterListBean weakListBean : report.getWeakList()) {
            if (weakListBean.getKnowPointList() == null) {
                weakCount = report.getWeakList().size();
                break;
            }
            weakCount += weakListBean.getKnowPointList().size();
        }
        // Same counting rule again, applied to the mastered groups.
        for (DetailsReport.UnMasterListBean masterListBean : report.getMasterList()) {
            if (masterListBean.getKnowPointList() == null) {
                masteredCount = report.getMasterList().size();
                break;
            }
            masteredCount += masterListBean.getKnowPointList().size();
        }

        LogUtils.log(logTag, "initView: =====未掌握=====" + unMasteredCount + "====薄弱====" + weakCount + "====已掌握=====" + masteredCount);
        notMasteredTv.setText("未掌握(" + unMasteredCount + ")");
        weakTv.setText("薄弱(" + weakCount + ")");
        masteredTv.setText("已掌握(" + masteredCount + ")");

        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        unMasteredFragment = new ReportDetailsFragment(report.getUnMasterList(), courseId);
        //页面加载先显示未掌握的列表内容，列表为空时显示无数据页面
        if (unMasteredCount >= 0 && unMasteredCount < 1) {
            findViewById(R.id.no_content_tv).setVisibility(View.VISIBLE);
            findViewById(R.id.report_fl).setVisibility(View.GONE);
        } else {
            findViewById(R.id.no_content_tv).setVisibility(View.GONE);
            findViewById(R.id.report_fl).setVisibility(View.VISIBLE);
            transaction.replace(R.id.report_fl, unMasteredFragment);
            transaction.commit();
        }
    }


    /**
     * 请求学习报告的详情
     */
    private void loadReportDetail() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("courseId", courseId);
        showLoadingDefault(false);
        HttpUtils.request(context, logTag,
                App.baseUrl + "/myStudyCenter/findLearningReport", "【学习报告】获取报告详情信息",
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The loading indicator is hidden on every successful response, including
                        // one with a non-zero errcode, which leaves the screen unbound.
                        hideLoading();
                        try {
                            JSONObject obj = new JSONObject(response);
                            // optInt returns 0 when errcode is missing, so a response without it
                            // is treated as success.
                            if (obj.optInt("errcode") == 0) {
                                // Gson maps the whole response object onto DetailsReport, so the
                                // report fields are read from the top level of the JSON.
                                report = new Gson().fromJson(obj.toString(), DetailsReport.class);
                                bindReportViews();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        onReportError(volleyError);
                    }
                });
    }

    /**
     * A Volley failure only shows the network-error toast; the report views stay unbound and their
     * listeners unattached.
     */
    private void onReportError(VolleyError volleyError) {
        showNetworkErrorToastHere();
    }

    @Override
    public void onClick(View v) {
        // Each click begins one transaction and commits it at the end, whichever case ran. For the
        // share icon or an empty tab nothing is added, so the commit changes no fragments.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (v.getId()) {
            case R.id.not_mastered_ll://未掌握列表页
                // This fragment is normally already built in bindReportViews; it is created here
                // only if it is still null.
                if (unMasteredFragment == null) {
                    unMasteredFragment = new ReportDetailsFragment(report.getUnMasterList(), courseId);
                }
                if (unMasteredCount >= 0 && unMasteredCount < 1) {
                    findViewById(R.id.no_content_tv).setVisibility(View.VISIBLE);
                    findViewById(R.id.report_fl).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.no_content_tv).setVisibility(View.GONE);
                    findViewById(R.id.report_fl).setVisibility(View.VISIBLE);
                    transaction.replace(R.id.report_fl, unMasteredFragment);
                }
                // The selected tab gets the visible underline and the theme_bar_title color; the
                // other two revert to the g333333 text color.
                reportLine1.setVisibility(View.VISIBLE);
                reportLine2.setVisibility(View.INVISIBLE);
                reportLine3.setVisibility(View.INVISIBLE);

                notMasteredTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                masteredTv.setTextColor(getResources().getColor(R.color.g333333));
                weakTv.setTextColor(getResources().getColor(R.color.g333333));
                break;
            case R.id.share_iv:
                // The share runs on the main thread 100 ms after the click. It decodes the bundled
                // share_wx image, writes it through BitmapFileUtil.saveBitmap under
                // "/SignShare.png", and passes the returned path to shareToWeChat. The empty title
                // and description select the image branch, and scene 1 posts to the timeline.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.share_wx, null);
                        shareToWeChat(1, BitmapFileUtil.saveBitmap(context, bitmap, "/SignShare.png"), "", "", 0);
                    }
                }, 100);
                break;
            case R.id.weak_ll://薄弱列表页
                // Created on the first click of this tab and reused afterwards.
                if (weakFragment == null) {
                    weakFragment = new ReportDetailsFragment(report.getWeakList(), courseId);
                }
                if (weakCount >= 0 && weakCount < 1) {
                    findViewById(R.id.no_content_tv).setVisibility(View.VISIBLE);
                    findViewById(R.id.report_fl).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.no_content_tv).setVisibility(View.GONE);
                    findViewById(R.id.report_fl).setVisibility(View.VISIBLE);
                    transaction.replace(R.id.report_fl, weakFragment);
                }
                reportLine1.setVisibility(View.INVISIBLE);
                reportLine2.setVisibility(View.VISIBLE);
                reportLine3.setVisibility(View.INVISIBLE);

                weakTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                notMasteredTv.setTextColor(getResources().getColor(R.color.g333333));
                masteredTv.setTextColor(getResources().getColor(R.color.g333333));
                break;
            case R.id.mastered_ll://已掌握列表页
                if (masteredFragment == null) {
                    masteredFragment = new ReportDetailsFragment(report.getMasterList(), courseId);
                }
                // no_content_tv and report_fl are shared by all three tabs, so every case sets
                // both, or a previous tab's state would show through.
                if (masteredCount >= 0 && masteredCount < 1) {
                    findViewById(R.id.no_content_tv).setVisibility(View.VISIBLE);
                    findViewById(R.id.report_fl).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.no_content_tv).setVisibility(View.GONE);
                    findViewById(R.id.report_fl).setVisibility(View.VISIBLE);
                    transaction.replace(R.id.report_fl, masteredFragment);
                }

                reportLine1.setVisibility(View.INVISIBLE);
                reportLine2.setVisibility(View.INVISIBLE);
                reportLine3.setVisibility(View.VISIBLE);
                masteredTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                notMasteredTv.setTextColor(getResources().getColor(R.color.g333333));
                weakTv.setTextColor(getResources().getColor(R.color.g333333));
                break;
        }
        transaction.commit();
    }

    /**
     * 检查权限，未授权时申请
     */
    @Override
    public void setStatusBar() {
        super.setStatusBar();
        if (!PermissionUtils.setStatusBarDarkTheme(this, true)) {
            // Used only when dark status bar icons can't be set.
            PermissionUtils.setStatusBarColor(this, 1426063360);
        }
    }

    /**
     * 分享图片或网页到微信
     */
    public void shareToWeChat(int scene, String shareUrl, String title, String description, int thumbId) {
        // Without WeChat installed, only a long toast is shown and nothing is sent.
        if (!isWeChatInstalled()) {
            ToastUtils.makeText(context, "安装微信可分享", Toast.LENGTH_LONG).show();
            return;
        }
        WXMediaMessage msg;
        // When both texts are empty, the message is an image share and shareUrl is read as a local
        // file path. Otherwise shareUrl is a web page link, with a thumbnail from thumbId, or from
        // the applog icon when thumbId is 0.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(description)) {
            msg = new WXMediaMessage();
            attachImageThumb(msg, shareUrl);
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareUrl;
            msg = new WXMediaMessage(webpage);
            if (thumbId == 0) {
                Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.applog);
                msg.setThumbImage(thumb);
                // The thumbnail bitmap is recycled right after setThumbImage has taken it.
                thumb.recycle();
            } else {
                Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), thumbId);
                msg.setThumbImage(thumb);
                thumb.recycle();
            }
        }
        msg.title = title;
        msg.description = description;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id for this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Scene 0 sends to a chat session; any other value, such as the 1 used by the share icon,
        // posts to the timeline.
        req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    /**
     * 分享图片到微信
     */
    private void attachImageThumb(WXMediaMessage msg, String shareUrl) {
        Bitmap bitmap;
        // Try-with-resources closes the stream on both paths. A missing file raises
        // FileNotFoundException, which is an IOException, and ends as a null bitmap.
        try (FileInputStream in = new FileInputStream(shareUrl)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            bitmap = null;
        }
        if (bitmap == null) {
            return;
        }
        msg.mediaObject = new WXImageObject(bitmap);

        //设置缩略图
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        msg.setThumbImage(thumbBmp);
        bitmap.recycle();
    }

    /**
     * 判断微信是否安装
     *
     * @return true 微信已安装;false 微信未安装
     */
    private boolean isWeChatInstalled() {
        // Registers wxAppId with a fresh API instance before asking whether the WeChat app is
        // present.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, null);
        iwxapi.registerApp(wxAppId);
        return iwxapi.isWXAppInstalled();
    }

}
