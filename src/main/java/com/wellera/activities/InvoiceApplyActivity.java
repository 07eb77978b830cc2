/*
 * Collects an invoice request and sends it to the server. On creation the views are bound, length
 * and decimal watchers are attached, and two requests start: the remaining invoiceable amount
 * (code 38180) and the account settings (code 1001). handleResponseWithExtra stores the amount in
 * maxInvoiceAmount and prefills the email from the settings. Clicks change the shared state
 * receiptType ("1" electronic, "0" paper) and personal, which decide the fields shown, what
 * validateAndSubmit checks and what submitInvoice sends. The paper address comes back from
 * AddAddressActivity through onActivityResult, and a successful submit (code 38179) opens
 * InvoiceApplySuccessActivity and finishes this screen.
 */
package com.wellera.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.udesk.AndroidBug5497Workaround;

import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.SetUpInfo;
import com.wellera.utils.DateUtils;
import com.wellera.utils.KeyboardUtils;
import com.wellera.utils.PermissionUtils;
import com.wellera.view.ConfirmDialog;
import com.wellera.view.MyScrollView;
import com.wellera.view.ToastUtils;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 申请发票
 */

public class InvoiceApplyActivity extends BaseActivity implements View.OnClickListener {


    //项目
    private TextView chooseText;

    //最高发票额度
    private TextView maxMoneyText;

    //纳税人标识号
    private RelativeLayout numberLayout;

    //个人or企业
    private boolean personal = false;

    //发票类型
    private String receiptType = "1";

    //电子发票联系的的替代布局
    private RelativeLayout emailLayout;

    //纸质发票联系方式替代布局
    private RelativeLayout messageLayout;

    //发票抬头
    private EditText headerEdit;

    //输入的发票金额
    private EditText moneyEdit;


    //纳税人识别号
    private EditText taxNumberEdit;

    //接收邮箱编辑
    private EditText emailEdit;

    //接收即地址的布局
    private View addressView;

    //备注
    private EditText remarkEdit;

    //选择项目弹框
    private Dialog chooseDialog;

    //账户信息
    private SetUpInfo setUpInfo;

    //接收人姓名
    private TextView nameText;

    //接收人手机号
    private TextView phoneText;

    //接收人地址
    private TextView addressText;

    //邮政编码
    private String zipCode;

    //可用发票最大金额
    private String maxInvoiceAmount = "-1";


    //设置信息请求码
    private final int requestCode = 1001;

    /**
     * Raw phone number from the address picker. It is sent as "tel", while phoneText shows the
     * formatted form from DateUtils.formatPhone, so the raw value has to be kept here.
     */
    private String phoneNumber = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_apply);
        AndroidBug5497Workaround.assistActivity(this);
        // bindViews also fires the two startup requests, so the content view must be set before it
        // runs.
        bindViews();
    }

    private void bindViews() {


        chooseText = findViewById(R.id.id_choose_tv);

        maxMoneyText = findViewById(R.id.id_max_money);

        numberLayout = findViewById(R.id.id_rl_number);

        emailLayout = findViewById(R.id.id_rl_email);

        messageLayout = findViewById(R.id.id_ll_message);

        moneyEdit = findViewById(R.id.id_et_money);

        headerEdit = findViewById(R.id.id_tv_heart_value);

        taxNumberEdit = findViewById(R.id.id_tv_number_value);

        emailEdit = findViewById(R.id.id_et_email);

        remarkEdit = findViewById(R.id.id_remark);

        addressView = findViewById(R.id.id_address_view);

        nameText = findViewById(R.id.id_tv_name);

        phoneText = findViewById(R.id.id_tv_phone);

        addressText = findViewById(R.id.id_tv_address_value);

        // Warns once the header reaches 35 characters. It only shows a toast and does not cut the
        // text, and it fires again on each later change while the length stays above 34.
        headerEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() > 34) {
                    ToastUtils.makeText(InvoiceApplyActivity.this, "最多输入35个字符", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Unlike the other watchers, this one checks in beforeTextChanged, so s is the text before
        // the edit. The toast appears on the first edit made while the field already holds 25 or
        // more characters: typing a 26th character shows it, but typing the 25th does not.
        taxNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (s.toString().length() > 24) {
                    ToastUtils.makeText(InvoiceApplyActivity.this, "最多输入25个字符", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Gives the same toast-only warning for the remark, from 50 characters on.
        remarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() > 49) {
                    ToastUtils.makeText(InvoiceApplyActivity.this, "最多输入50个字符", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            //金额最多保留两位小数
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String price = s.toString();
                // Cuts anything beyond two digits after the first dot. For "12.345" the dot is at
                // index 2, so end becomes 5; since 5 < 6, the text becomes "12.34". setText fires
                // this watcher again with "12.34", and there end 5 is not below length 5, so the
                // re-entry stops. setSelection keeps the cursor at the end after the replace.
                if (price.contains(".")) {
                    int end = price.indexOf(".");
                    end = end + 3;
                    if (end < price.length()) {
                        price = price.substring(0, end);
                        moneyEdit.setText(price);
                        moneyEdit.setSelection(price.length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        MyScrollView myScrollView = findViewById(R.id.scroll_layout);
        // Forwards scroll events to onScrollChanged below.
        myScrollView.setScrollViewListener((scrollView, x, y, oldx, oldy) -> {
            onScrollChanged(scrollView, x, y, oldx, oldy);
        });

        findViewById(R.id.id_electronic).setOnClickListener(this);
        findViewById(R.id.id_paper).setOnClickListener(this);
        findViewById(R.id.id_enterprise).setOnClickListener(this);
        findViewById(R.id.id_personal).setOnClickListener(this);
        findViewById(R.id.id_commit).setOnClickListener(this);
        findViewById(R.id.id_invoice_records).setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        chooseText.setOnClickListener(this);

        // Both requests start as soon as the screen opens, and their replies arrive in
        // handleResponseWithExtra under codes 38180 and 1001. Until 38180 answers,
        // maxInvoiceAmount stays "-1".
        requestInvoiceSurplus();
        requestSettingInfo();

    }

    //向上滚动时收起键盘
    private void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Hides the keyboard when the current offset is smaller than the previous one, e.g. y 250
        // after oldy 300. Movement the other way leaves the keyboard open.
        if (oldy > y) {
            KeyboardUtils.hideKeyboard(context);
        }
    }

    //查询设置
    private void requestSettingInfo() {
        // Request code 1001 (the requestCode field) routes the reply to the branch that fills the
        // email field.
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.getAccount(context).getUid());
        map.put("sessionid", App.getAccount(context).getSessionid());
        map.put("market", App.channel);
        requestApiCore(App.baseUrl + "/setting/getSettingInfo", "【设置】获取设置界面手机号", map, requestCode, true, false);
    }

    //查询可开票剩余金额
    private void requestInvoiceSurplus() {
        // The reply, under code 38180, sets maxInvoiceAmount, which validateAndSubmit uses as the
        // upper limit.
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.getAccount(context).getUid());
        map.put("sessionid", App.getAccount(context).getSessionid());
        map.put("market", App.channel);
        requestApiCore(App.baseUrl + "/userInfo/findInvoiceSurplus", "【支付】获取可开发票金额", map, 38180, true, false);
    }

    //申请发票
    private void submitInvoice() {
        // Called from validateAndSubmit only after every check passes. The fields common to both
        // types go in first. receiptType then adds the email for electronic, or the address, zip
        // code, addressee and raw phone for paper; SumPrice is sent in either branch. The reply
        // comes back under code 38179.
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.getAccount(context).getUid());
        map.put("sessionid", App.getAccount(context).getSessionid());
        map.put("market", App.channel);
        map.put("project", chooseText.getText().toString().trim());
        map.put("ReceiptName", headerEdit.getText().toString());
        map.put("remark", remarkEdit.getText().toString().trim());
        map.put("receipttype", receiptType);
        if (receiptType.equals("1")) {
            map.put("email", emailEdit.getText().toString());
            map.put("SumPrice", moneyEdit.getText().toString().trim());
        } else {
            map.put("address", addressText.getText().toString());
            map.put("zipNum", zipCode);
            map.put("Addressee", nameText.getText().toString());
            map.put("tel", phoneNumber);
            map.put("SumPrice", moneyEdit.getText().toString().trim());
        }
        // Personal invoices send an empty taxpayer number even if the hidden field still holds
        // text typed in enterprise mode.
        if (personal) {
            map.put("taxpayernumber", "");
        } else {
            map.put("taxpayernumber", taxNumberEdit.getText().toString());
        }
        requestApiCore(App.baseUrl + "/userInfo/AddInvoice", "【支付】添加发票接口", map, 38179, true, false);
    }

    //判断信息填写是否完整
    private void validateAndSubmit() {

        // Checks run in a fixed order and stop at the first failure with a toast. The order is:
        // amount present, header, taxpayer number in enterprise mode, then for electronic an email
        // that is present and well formed or for paper a picked address, and finally the numeric
        // amount.
        if (TextUtils.isEmpty(moneyEdit.getText().toString())) {
            ToastUtils.makeText(this, "请输入开票金额", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(headerEdit.getText().toString())) {
            ToastUtils.makeText(this, "请输入发票抬头", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!personal) {
            if (TextUtils.isEmpty(taxNumberEdit.getText().toString())) {
                ToastUtils.makeText(context, "请输入纳税人识别号", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (receiptType.equals("1")) {
            if (TextUtils.isEmpty(emailEdit.getText().toString())) {
                ToastUtils.makeText(context, "请输入接收邮箱", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!DateUtils.isEmail(emailEdit.getText().toString())) {
                ToastUtils.makeText(context, "请输入正确的邮箱", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            // For paper only the address text is checked; the name and phone are filled from the
            // same picker result.
            if (TextUtils.isEmpty(addressText.getText().toString())) {
                ToastUtils.makeText(context, "请选择收件人地址", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        Double money;
        // Input such as "." passes the empty check but fails parsing here, and it gets the same
        // "enter amount" toast.
        try {
            money = Double.parseDouble(moneyEdit.getText().toString().trim());
        } catch (NumberFormatException e) {
            ToastUtils.makeText(context, "请输入开票金额", Toast.LENGTH_SHORT).show();
            return;
        }
        // Zero or negative amounts clear the field so the user re-enters it.
        if (money <= 0) {
            ToastUtils.makeText(context, "开票金额必须大于0", Toast.LENGTH_SHORT).show();
            moneyEdit.getText().clear();
            return;
        }
        // Compares against the last surplus from the server. If that never arrived or lacked
        // "suplus", the limit is -1, so every positive amount shows the over-limit dialog, whose
        // button clears the amount. Only amounts up to the limit, e.g. 100 against "150.00", reach
        // submitInvoice.
        if (money > Double.parseDouble(maxInvoiceAmount)) {
            showErrorDialogWithListener("输入开票金额超出可开票金额", new ConfirmDialog.ButtonClickListener() {
                @Override
                public void onButtonClick(int i, View view) {
                    moneyEdit.getText().clear();
                }
            });
        } else {
            submitInvoice();
        }

    }

    //选择项目
    private void showChooseDialog() {

        // The dialog view is inflated anew each time the dialog opens and stored in chooseDialog,
        // which onClick dismisses after a pick.
        View view = View.inflate(context, R.layout.dialog_invoice_apply, null);

        chooseDialog = new Dialog(context, R.style.dialog_style);

        TextView one = view.findViewById(R.id.id_tv_one);

        TextView two = view.findViewById(R.id.id_tv_two);

        TextView three = view.findViewById(R.id.id_tv_three);

        view.findViewById(R.id.id_close).setOnClickListener(this);

        one.setOnClickListener(this);

        two.setOnClickListener(this);

        three.setOnClickListener(this);

        // Highlights the option whose text matches the current project, so reopening shows the
        // earlier choice. When nothing matches, no option is highlighted.
        if (chooseText.getText().toString().equals(one.getText().toString().trim())) {
            one.setTextColor(getResources().getColor(R.color.theme_bar_title));
        } else if (chooseText.getText().toString().equals(two.getText().toString().trim())) {
            two.setTextColor(getResources().getColor(R.color.theme_bar_title));
        } else if (chooseText.getText().toString().equals(three.getText().toString().trim())) {
            three.setTextColor(getResources().getColor(R.color.theme_bar_title));
        }


        chooseDialog.setContentView(view);
        chooseDialog.setCanceledOnTouchOutside(true);
        chooseDialog.show();

        // The window settings are applied after show().
        Window window = chooseDialog.getWindow();
        if (null != chooseDialog && null != window) {
            window.setGravity(Gravity.BOTTOM);
            //得到当前布局高度
            // The listener is never removed and returns true, so it runs before every draw. The
            // height is therefore capped again on each draw.
            view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    int view_height = view.getMeasuredHeight();
                    int view_width = view.getMeasuredWidth();
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    DisplayMetrics dm = new DisplayMetrics();
                    if (wm != null) {
                        wm.getDefaultDisplay().getMetrics(dm);
                    }
                    // Caps the dialog at 70% of the screen height. On a 2000px-tall display
                    // windowHeight is 1400, so a 900px view keeps 900 and a 1600px view gets 1400.
                    int windowHeight = (int) (dm.heightPixels * 0.7);
                    if (view_height < windowHeight) {  //如果内容的高度小于窗口高度的70%，高度就是内容的高度
                        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                                view_height);
                    } else {   //其他情况就是高度的70%
                        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                                windowHeight);
                    }
                    return true;
                }
            });

            chooseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#656565")));
            // This WRAP_CONTENT layout takes effect right away, then the pre-draw listener
            // replaces it with its own size once the view is measured and drawn.
            chooseDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

    }

    @Override
    public void setStatusBar() {
        super.setStatusBar();
        // Falls back to a fixed status bar color when the dark status bar theme cannot be applied.
        if (!PermissionUtils.setStatusBarDarkTheme(this, true)) {
            PermissionUtils.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    public void onClick(View v) {

        // One listener serves both the screen's buttons and the dialog's options, so ids from both
        // layouts share this switch.
        switch (v.getId()) {
            case R.id.id_tv_one:
                // Each option writes a fixed project name into chooseText; submitInvoice sends it
                // as "project" and the success screen shows it.
                chooseText.setText("培训费");
                if (chooseDialog != null) {
                    chooseDialog.dismiss();
                }
                break;
            case R.id.id_tv_two:
                chooseText.setText("技术培训费");
                if (chooseDialog != null) {
                    chooseDialog.dismiss();
                }
                break;
            case R.id.id_tv_three:
                chooseText.setText("学习软件使用费");
                if (chooseDialog != null) {
                    chooseDialog.dismiss();
                }
                break;
            case R.id.id_close:
                if (chooseDialog != null) {
                    chooseDialog.dismiss();
                }
                break;
            case R.id.id_electronic:
                // Electronic mode shows the email row and hides the paper contact and address
                // rows. Validation and submission follow receiptType, not these visibility
                // changes.
                receiptType = "1";
                emailLayout.setVisibility(View.VISIBLE);
                messageLayout.setVisibility(View.GONE);
                addressView.setVisibility(View.GONE);
                break;
            case R.id.id_paper:
                receiptType = "0";
                emailLayout.setVisibility(View.GONE);
                messageLayout.setVisibility(View.VISIBLE);
                addressView.setVisibility(View.VISIBLE);
                break;
            case R.id.id_enterprise:
                // Enterprise is the initial mode, because personal starts false; in this mode the
                // taxpayer number is required.
                personal = false;
                numberLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.id_personal:
                numberLayout.setVisibility(View.GONE);
                personal = true;
                break;
            case R.id.id_ll_message:
                // Uses request code 1, and the picked address returns through onActivityResult.
                startActivityForResult(new Intent(this, AddAddressActivity.class).putExtra("address", "InvoiceApply").putExtra("frompage", "InvoiceApply"), 1);
                break;
            case R.id.id_choose_tv:
                showChooseDialog();
                break;
            case R.id.id_commit:
                validateAndSubmit();
                break;
            case R.id.id_invoice_records:
                // Starts the records screen with a plain start, so this screen stays underneath.
                startActivity(new Intent(this, InvoiceRecordsActivity.class));
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked; the request code parameter, which hides the field of
        // the same name, is not compared. The extras are read under the keys "zipcode", "adress",
        // "linkman" and "phonenumber" as spelled. refreshAddressViews runs even when data is null,
        // and in that case the earlier values stay in place.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                zipCode = data.getStringExtra("zipcode");
                addressText.setText(data.getStringExtra("adress"));
                nameText.setText(data.getStringExtra("linkman"));
                phoneNumber = data.getStringExtra("phonenumber");
                phoneText.setText(DateUtils.formatPhone(phoneNumber,4));
            }
            refreshAddressViews();
        }
    }


    @Override
    protected void handleResponseWithExtra(String response, int requestCode, Object msg) throws Exception {
        // Dispatches on the request code given with each request. View updates in this method are
        // posted with runOnUiThread.
        super.handleResponseWithExtra(response, requestCode, msg);
        hideLoading();
        switch (requestCode) {
            case 1001:
                JSONObject object = new JSONObject(response);
                JSONObject info = object.optJSONObject("info");
                // Parses only the "info" object. A response without it makes info null, and
                // toString then throws.
                setUpInfo = new Gson().fromJson(info.toString(), SetUpInfo.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a non-empty saved email replaces the field; otherwise whatever the
                        // user typed stays.
                        if (setUpInfo.getEmail() != null && !setUpInfo.getEmail().isEmpty()) {
                            emailEdit.setText(setUpInfo.getEmail());
                        }
                    }
                });
                break;
            case 38180:
                JSONObject surplusJson = new JSONObject(response);
                // The key is read as "suplus". The raw string is kept for the limit check and
                // formatted only for display.
                if (surplusJson.has("suplus")) {
                    maxInvoiceAmount = surplusJson.optString("suplus");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            maxMoneyText.setText(DateUtils.formatMoney(Double.parseDouble(maxInvoiceAmount)) + "元");
                        }
                    });
                } else {
                    // Resetting to "-1" makes every positive amount exceed the limit, so
                    // validateAndSubmit blocks submission.
                    maxInvoiceAmount = "-1";
                }

                break;
            case 38179:
                // The label joins the invoice type and the project and goes to the success screen
                // as "state", together with the entered amount as "money". finish() then closes
                // the form.
                String invoiceType;
                if (receiptType.equals("1")) {
                    invoiceType = "电子发票 | " + chooseText.getText().toString().trim();
                } else {
                    invoiceType = "纸质发票 | " + chooseText.getText().toString().trim();
                }
                startActivity(new Intent(this, InvoiceApplySuccessActivity.class)
                        .putExtra("state", invoiceType)
                        .putExtra("money", moneyEdit.getText().toString().trim()));
                finish();
                break;
            default:
                break;
        }
    }

    //邮寄地址
    private void refreshAddressViews() {
        // Shows the placeholder title and value while any of name, phone or address is blank, and
        // shows the three filled rows only when all three have text.
        TextView addressViewTitle = findViewById(R.id.id_tv_address);
        TextView addressViewValue = findViewById(R.id.id_et_address);

        if (nameText.getText().toString().trim().isEmpty() || phoneText.getText().toString().trim().isEmpty() || addressText.getText().toString().trim().isEmpty()) {
            addressViewValue.setVisibility(View.VISIBLE);
            addressViewTitle.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.GONE);
            phoneText.setVisibility(View.GONE);
            addressText.setVisibility(View.GONE);
        } else {
            addressViewValue.setVisibility(View.GONE);
            addressViewTitle.setVisibility(View.GONE);
            nameText.setVisibility(View.VISIBLE);
            phoneText.setVisibility(View.VISIBLE);
            addressText.setVisibility(View.VISIBLE);
        }

    }


    @Override
    protected void onErrorHandled(int requestCode) {
        super.onErrorHandled(requestCode);
        // Hides the loading indicator after a failed request, as handleResponseWithExtra does
        // after a reply.
        hideLoading();
    }

    @Override
    protected void onNetworkError(int requestCode) {
        super.onNetworkError(requestCode);
        hideLoading();
    }
}
