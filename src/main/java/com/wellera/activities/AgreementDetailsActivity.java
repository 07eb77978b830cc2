/*
 * Shows an agreement fetched from the server in a WebView, with the signer's details filled in,
 * and lets the user sign it after a ten-second countdown. onCreate binds views, starts the
 * countdown, copies the signer's details from the intent into a positional list and then requests
 * the agreement. handleResponse stores the text and any course names and posts message 1, which
 * handleOtherMessage turns into a WebView load. Once the countdown ends, tapping sign either sends
 * the sign request at once or first shows a bottom dialog listing the courses. The sign response
 * hides the agreement area and sets the result.
 */
package com.wellera.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellera.App;
import com.wellera.R;
import com.wellera.utils.EmptyCheckUtils;
import com.wellera.utils.NetworkUtils;
import com.wellera.utils.PermissionUtils;
import com.wellera.view.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述: 我的协议详情
 */

public class AgreementDetailsActivity extends BaseActivity implements View.OnClickListener {

    private WebView agreementWebView;
    private RelativeLayout agreementLayout;
    private TextView signTextView, countdownTextView;
    /**
     * Course names from the agreement response, appended by each successful response and shared by
     * reference with the dialog's adapter, so the dialog shows whatever this list holds when it
     * opens.
     */
    private final List<String> courseNames = new ArrayList<>();
    /**
     * Signer details from the intent, read by index: 0 linkman, 1 address, 2 idcard, 3 zip, 4
     * email, 5 kaoqi, 6 mobile, 7 courseId, 8 from, 9 idcardtype.
     */
    private List<String> userInfo;
    /**
     * Agreement HTML. It stays null until a successful response carries content, and is then
     * rewritten with the signer's details before display.
     */
    private String agreementContent;
    private AgreementDetailsActivity.CourseAdapter courseAdapter;
    /**
     * Countdown that gates the sign button. onDestroy cancels it so that onTick and onFinish never
     * touch the views of a destroyed activity.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agreement_details_activity);
        bindViews();
        loadUserInfo();
        requestAgreement();
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private void loadUserInfo() {
        // The ten extras are appended in index order. The capacity argument only sizes the backing
        // array, and each add(i, …) lands at the end because i always equals the current size.
        userInfo = new ArrayList<>(7);
        userInfo.add(0, getIntent().getStringExtra("linkman"));
        userInfo.add(1, getIntent().getStringExtra("address"));
        userInfo.add(2, getIntent().getStringExtra("idcard"));
        userInfo.add(3, getIntent().getStringExtra("zip"));
        userInfo.add(4, getIntent().getStringExtra("email"));
        userInfo.add(5, getIntent().getStringExtra("kaoqi"));
        userInfo.add(6, getIntent().getStringExtra("mobile"));
        userInfo.add(7, getIntent().getStringExtra("courseId"));
        userInfo.add(8, getIntent().getStringExtra("from"));
        userInfo.add(9, getIntent().getStringExtra("idcardtype"));
    }

    @Override
    public void setStatusBar() {
        super.setStatusBar();
        // setStatusBarDarkTheme reports whether dark status-bar content could be applied. Only
        // when it returns false is the fixed color below set instead.
        if (!PermissionUtils.setStatusBarDarkTheme(this, true)) {
            PermissionUtils.setStatusBarColor(
                    this,
                    1426063360);
        }
    }

    /**
     * 获取页面控件
     */
    private void bindViews() {
        signTextView = findViewById(R.id.sign_agreement_tv);
        countdownTextView = findViewById(R.id.enable_sign_agreement_tv);
        agreementLayout = findViewById(R.id.agreement_rl);
        signTextView.setOnClickListener(this);
        agreementWebView = findViewById(R.id.agreement_webview);
        // 倒计时结束后显示签署按钮
        timer = new CountDownTimer(10 * 1000, 1000) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates the remaining time, so 9,400 ms left shows as
                // "签署此协议(9S)".
                countdownTextView.setText("签署此协议(" + millisUntilFinished / 1000 + "S)");
            }

            @Override
            public void onFinish() {
                signTextView.setVisibility(View.VISIBLE);
                countdownTextView.setVisibility(View.GONE);
            }

        };
        // Started inside bindViews, so the countdown runs while the agreement request is still in
        // flight.
        timer.start();
    }

    /**
     * 我的协议
     */
    private void requestAgreement() {
        // The request sends the signer's source (index 8) and course id (index 7, as
        // supplementid), with type fixed at "2". Code 65540 routes the response to the first case
        // of handleResponse.
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getAccount(context).getSessionid());// 用户标识符
        params.put("uid", App.getAccount(context).getUid()); // 用户uid
        params.put("from", userInfo.get(8));
        params.put("supplementid", userInfo.get(7));
        params.put("type", "2");
        requestApiWithCode(App.baseUrl + "/setting/findAgreement", "【我的协议】获取协议", params, 65540);

    }

    @Override
    protected void handleResponse(String responseStr, int requestCode) throws Exception {
        switch (requestCode) {
            case 65540:
                JSONObject agreementResult = new JSONObject(responseStr);
                // When errcode is non-zero nothing is stored, so agreementContent keeps its
                // earlier value (null on the first load) and the emptiness check below skips
                // display.
                if (agreementResult.optInt("errcode") == 0) {
                    agreementContent = agreementResult.optString("content");
                    JSONArray courseList = agreementResult.optJSONArray("courseList");
                    if (null != courseList) {
                        for (int i = 0; i < courseList.length(); i++) {
                            // Names are appended to the shared list that the confirm dialog shows
                            // later.
                            courseNames.add(courseList.optString(i));
                        }
                    }
                }

                if (!EmptyCheckUtils.isEmpty(agreementContent)) {
                    // Placeholders are replaced with the signer's name, ID number, phone and
                    // email. The ID-number label is replaced by the passed ID type followed by the
                    // same full-width colon.
                    agreementContent = agreementContent.replace("{LinkMan}", userInfo.get(0))
                            .replace("{IDCard}", userInfo.get(2))
                            .replace("{Tel}", userInfo.get(6))
                            .replace("{Email}", userInfo.get(4))
                            .replace("身份证号：", userInfo.get(9) + "：");
                    // The WebView is not loaded here. Message 1 is picked up by
                    // handleOtherMessage, which does the load.
                    handler.sendEmptyMessage(1);
                }
                break;
            // 65543 is the code used by the sign request in signAgreement. A response here hides the
            // agreement area and reports success.
            case 65543:
                agreementLayout.setVisibility(View.GONE);
                ToastUtils.makeText(context, "协议签署成功！", Toast.LENGTH_SHORT).show();
                setResult(0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleOtherMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // 加载合同内容
                agreementWebView.getSettings().setDefaultTextEncodingName("UTF-8");
                // With a null base URL the content loads from a string alone. UTF-8 is declared
                // both in the settings and in the call so that the substituted text is decoded as
                // UTF-8.
                agreementWebView.loadDataWithBaseURL(null, agreementContent, "text/html;charset=UTF-8", "UTF-8", null);
                break;
            default:
                break;
        }
    }

    /**
     * Bottom sheet listing the courses that the agreement covers. It is reached only from onClick
     * when courseNames is non-empty, which setListHeight relies on because it measures row 0.
     */
    public void showCourseConfirmDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog_style);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.agreement_details_more, null);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // requestWindowFeature has to run before setContentView, which is called at the end;
            // requesting a feature after content is added throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            // The window is full width, content height, anchored to the bottom edge, and has no
            // decor padding.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        ListView listview = dialogView.findViewById(R.id.home_list_drop_more);
        courseAdapter = new AgreementDetailsActivity.CourseAdapter(context, courseNames);
        listview.setAdapter(courseAdapter);
        setListHeight(listview);
        dialogView.findViewById(R.id.cancel_tv).setOnClickListener(v -> dismissDialog(dialog, v));
        dialogView.findViewById(R.id.queren_iv).setOnClickListener(v -> onConfirmClick(dialog, v));
        // Outside taps are ignored, so the dialog closes only through cancel or confirm.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogView);
        dialog.show();
    }

    private static void dismissDialog(final Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void onConfirmClick(final Dialog dialog, View v) {
        // The sign request is sent before the dialog closes. Its result arrives later in
        // handleResponse under code 65543.
        signAgreement();
        dialog.dismiss();
    }

    private void setListHeight(ListView listView) {
        // 获取ListView对应的Adapter
        courseAdapter = (AgreementDetailsActivity.CourseAdapter) listView.getAdapter();
        if (courseAdapter == null) {
            return;
        }
        int totalHeight = 0;
        View listItem = courseAdapter.getView(0, null, listView);
        listItem.measure(0, 0); // 计算子项View 的宽高
        int singleItemHeight = listItem.getMeasuredHeight();  // 每个子项的高度
        int itemSize = courseAdapter.getCount(); // 子项总数
        // 计算当前列表的总高度
        if (itemSize > 6) {
            totalHeight = singleItemHeight * 6;  // listView显示6个子项
        } else {
            totalHeight = singleItemHeight * itemSize;
        }
        // add in LinearLayout
        // 重新定义listView的高度
        listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, totalHeight));
    }

    /* 课程列表适配器 */
    public class CourseAdapter extends BaseAdapter {

        private final Context context;
        private final List<String> courses;

        /**
         * Keeps the caller's list by reference, so rows follow later additions to courseNames.
         */
        public CourseAdapter(Context context, List<String> list) {
            this.context = context;
            this.courses = list;
        }

        public int getCount() {
            return courses.size();
        }

        public Object getItem(int position) {
            return courses.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @SuppressLint({"InflateParams", "ViewHolder"})
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call without reusing convertView. setListHeight also
            // calls this with a null convertView to measure row 0.
            LayoutInflater inflater = LayoutInflater.from(context);
            View itemView = inflater.inflate(R.layout.item_coure, null);
            TextView name = itemView.findViewById(R.id.course_name_tv);
            name.setText(courses.get(position));
            return itemView;
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sign_agreement_tv) {
            // When there are course names, the user first confirms them in the dialog, whose
            // confirm button signs. When there are none, the sign request is sent at once.
            if (courseNames.size() > 0) {
                showCourseConfirmDialog();
            } else {
                signAgreement();
            }
        }
    }

    // 签署协议
    private void signAgreement() {
        // Sends every signer detail except zip, plus the device IP from NetworkUtils. Spaces are
        // stripped from the mobile number, so "123 456" is sent as "123456".
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getAccount(this).getSessionid());// 用户标识符
        params.put("uid", App.getAccount(this).getUid());// 用户uid
        params.put("supplementid", userInfo.get(7));
        params.put("linkman", userInfo.get(0));
        params.put("address", userInfo.get(1));
        params.put("ipaddress", NetworkUtils.getIpAddress());
        params.put("idcard", userInfo.get(2));
        params.put("email", userInfo.get(4));
        params.put("kaoqi", userInfo.get(5));
        params.put("mobile", userInfo.get(6).replace(" ", ""));
        params.put("from", userInfo.get(8));
        params.put("idcardtype", userInfo.get(9));// 身份类型
        requestApiWithCode(App.baseUrl + "/setting/signAgreement", "【我的协议】签订协议", params, 65543);
    }
}
