/*
 * Shows the details of one submitted invoice. onCreate binds the views, then loadFromIntent reads
 * the "id" extra and requests the detail under code 38181. handleResponse parses the whole reply
 * into detailsData, and bindDetails fills the views on the UI thread. detailsData is set only on a
 * success reply, so bindDetails must not run before it. Without an id no request is made, and the
 * layout stays as inflated.
 */
package com.wellera.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.InvoiceDetailsData;
import com.wellera.utils.DateUtils;
import com.wellera.utils.PermissionUtils;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 申请发票进度详情
 */

public class InvoiceDetailsActivity extends BaseActivity {


    private TextView typeText;

    private TextView stateText;

    private TextView propertyText;

    private TextView upText;

    private TextView taxpayerText;

    private TextView projectText;

    private TextView moneyText;

    private TextView emailText;

    private TextView remarkText;

    private TextView recipientText;

    private TextView recipientPhoneText;

    private TextView recipientAddressText;

    private TextView postcodeText;

    private TextView recipientRemarkText;

    private TextView courierCompanyText;

    private TextView courierNumberText;

    private LinearLayout electronicLayout;

    private LinearLayout recipientInfoLayout;

    private LinearLayout expressLayout;

    private RelativeLayout taxpayerLayout;


    /**
     * Set in handleResponse from the top level of the reply, and null until a successful detail
     * reply arrives.
     */
    private InvoiceDetailsData detailsData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_details);
        bindViews();
        loadFromIntent();
    }

    private void bindViews() {

        electronicLayout = findViewById(R.id.id_electronic_ll);
        recipientInfoLayout = findViewById(R.id.id_recipient_info_ll);
        expressLayout = findViewById(R.id.id_express_delivery_ll);
        typeText = findViewById(R.id.id_invoice_type);

        stateText = findViewById(R.id.id_invoice_state);

        propertyText = findViewById(R.id.id_invoice_property_value);

        upText = findViewById(R.id.id_invoice_up_value);
        taxpayerLayout = findViewById(R.id.id_rl_number);
        taxpayerText = findViewById(R.id.id_taxpayer_value);

        projectText = findViewById(R.id.id_project_value);

        moneyText = findViewById(R.id.id_money_value);

        emailText = findViewById(R.id.id_email_value);

        remarkText = findViewById(R.id.id_remark_value);

        recipientText = findViewById(R.id.id_recipient_value);

        recipientPhoneText = findViewById(R.id.id_recipient_phonenum_value);

        recipientAddressText = findViewById(R.id.id_recipient_address_value);

        postcodeText = findViewById(R.id.id_recipient_postcode_value);

        recipientRemarkText = findViewById(R.id.id_recipient_remark_value);

        courierCompanyText = findViewById(R.id.id_courier_company_value);

        courierNumberText = findViewById(R.id.id_courier_number_value);

    }

    private void loadFromIntent() {
        // Returns silently when the intent is missing or the "id" extra is missing or empty.
        if (getIntent() == null) return;
        String id = getIntent().getStringExtra("id");
        if (id == null || id.isEmpty()) return;
        requestDetail(id);
    }

    private void bindDetails() {
        // Receipt type "1" shows the email section and "0" the recipient and courier sections. Any
        // other value toggles neither, leaving the layout's default visibility and the type label
        // unchanged.
        if (detailsData.getReceiptType().equals("1")) {
            typeText.setText("电子发票:");
            recipientInfoLayout.setVisibility(View.GONE);
            expressLayout.setVisibility(View.GONE);
            electronicLayout.setVisibility(View.VISIBLE);
            emailText.setText(detailsData.getEmail());
            remarkText.setText(detailsData.getRemark());
        } else if (detailsData.getReceiptType().equals("0")) {
            typeText.setText("纸质发票:");
            electronicLayout.setVisibility(View.GONE);
            recipientInfoLayout.setVisibility(View.VISIBLE);
            expressLayout.setVisibility(View.VISIBLE);
            recipientText.setText(detailsData.getName());
            recipientPhoneText.setText(detailsData.getTel());
            recipientAddressText.setText(detailsData.getAddress());
            postcodeText.setText(detailsData.getZipCode());
            recipientRemarkText.setText(detailsData.getRemark());
            courierCompanyText.setText(detailsData.getExpCompany());
            courierNumberText.setText(detailsData.getExpNum());
        }
        // Maps the review state codes: "1" approved, "2" rejected, "0" pending, and any other
        // value unknown.
        if (detailsData.getState().equals("1")) {
            stateText.setText("已通过");
        } else if (detailsData.getState().equals("2")) {
            stateText.setText("已拒绝");
        } else if (detailsData.getState().equals("0")) {
            stateText.setText("待审核");
        } else {
            stateText.setText("未知");
        }
        // The taxpayer number decides whether its row shows and, further down, whether the invoice
        // is labelled enterprise or personal. This works because personal requests are submitted
        // with an empty number.
        if (detailsData.getTaxPayerNum() != null && !detailsData.getTaxPayerNum().isEmpty()) {
            taxpayerLayout.setVisibility(View.VISIBLE);
            taxpayerText.setText(detailsData.getTaxPayerNum());
        } else {
            taxpayerLayout.setVisibility(View.GONE);
        }
        upText.setText(detailsData.getReceiptName());
        // The amount string is parsed to a double and reformatted by DateUtils.formatMoney; for
        // example "150" goes in as 150.0.
        moneyText.setText(DateUtils.formatMoney(Double.parseDouble(detailsData.getSumPrice())));
        projectText.setText(detailsData.getProject());
        if (detailsData.getTaxPayerNum() != null && !detailsData.getTaxPayerNum().equals("")) {
            propertyText.setText("企业");
        } else {
            propertyText.setText("个人");
        }
    }

    private void requestDetail(String id) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.getAccount(context).getUid());
        map.put("sessionid", App.getAccount(context).getSessionid());
        map.put("id", id);
        // The reply arrives in handleResponse under code 38181.
        requestApiCore(App.baseUrl + "/userInfo/findInvoiceDetail", "【支付】获取开票详情", map, 38181, true, false);
    }

    @Override
    protected void handleResponse(String response, int requestCode) throws Exception {
        super.handleResponse(response, requestCode);
        hideLoading();
        switch (requestCode) {
            case 38181:
                JSONObject object = new JSONObject(response);
                // optInt gives 0 when "errcode" is missing, so such a reply is handled as success.
                // Any other code shows "errmsg" in an error dialog.
                int code = object.optInt("errcode");
                String errorInfo = object.optString("errmsg");
                if (code == 0) {
                    // Unlike the settings reply on the apply screen, the detail fields are read
                    // from the top level of the response.
                    detailsData = new Gson().fromJson(response, InvoiceDetailsData.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bindDetails();
                        }
                    });
                } else {
                    showErrorDialog(errorInfo);
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onErrorHandled(int requestCode) {
        super.onErrorHandled(requestCode);
        // Hides the loading indicator on failure, matching the reply path.
        hideLoading();
    }

    @Override
    protected void onNetworkError(int requestCode) {
        super.onNetworkError(requestCode);
        hideLoading();
    }

    @Override
    public void setStatusBar() {
        super.setStatusBar();
        // Uses the same status bar fallback as the other invoice screens.
        if (!PermissionUtils.setStatusBarDarkTheme(this, true)) {
            PermissionUtils.setStatusBarColor(this, 1426063360);
        }
    }
}
