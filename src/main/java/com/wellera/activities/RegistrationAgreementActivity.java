/*
 * Loads either the user registration agreement or the privacy policy from the server and shows it
 * as HTML in a WebView. The boolean extra "isUserRpt" chooses which one. onCreate binds the views
 * first, because loadAgreement writes the title into them. loadAgreement then picks the endpoint
 * and title, requestAgreement sends the request, and handleResponse loads the reply's "content"
 * field into the WebView.
 */
package com.wellera.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellera.App;
import com.wellera.R;
import com.wellera.utils.PermissionUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 注册协议、隐私政策页面
 */
public class RegistrationAgreementActivity extends BaseActivity {
    private ImageView backButton;
    private TextView titleView;
    private WebView agreementView;

    private String title, typeCode, content;
    private boolean isUserReport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_register__agreement_layout);
        // Defaults to true, so a caller that passes nothing gets the registration agreement.
        isUserReport = getIntent().getBooleanExtra("isUserRpt", true);
        setUpViews();
        loadAgreement();
    }

    @Override
    public void setStatusBar() {
        super.setStatusBar();
        if (!PermissionUtils.setStatusBarDarkTheme(this, true)) {
            PermissionUtils.setStatusBarColor(this, 0x55000000);
        }
    }

    /**
     * 初始化组件
     */
    private void setUpViews() {
        backButton =  findViewById(R.id.gobcak_iv);
        backButton.setOnClickListener((view)->{onCloseClicked(view);});
        titleView =  findViewById(R.id.tetle_tv);
        agreementView =  findViewById(R.id.register_agreement_wv);
        // Matches the UTF-8 encoding that handleResponse passes to loadDataWithBaseURL.
        agreementView.getSettings().setDefaultTextEncodingName("UTF-8");
    }

    /**
     * 关闭页面
     */
    private void onCloseClicked(View view) {
        finish();
    }

    /**
     * 发起网络请求
     */
    private void loadAgreement() {
        String url;
        if (isUserReport) {
            title = "用户注册协议";
            url = "/userInfo/getYTKRegistrationAgreement";
        } else {
            title = "隐私政策";
            url = "/userInfo/getYTKPrivacyAgreement";
        }
        // Both documents are requested with type "2"; only the endpoint and the title differ.
        typeCode = "2";
        titleView.setText(title);
        requestAgreement(url, typeCode);
    }


    private void requestAgreement(String url, String typeCode) {
        // Holds the single "type" field; 6 is only the initial capacity.
        final HashMap<String, String> map = new HashMap<>(6);
        map.put("type", typeCode);
        // The label passed after the URL differs by document, while the parameters are the same
        // for both.
        requestApi(App.baseUrl + url, isUserReport ? "【登录_注册】" : "【登录_注册】获取新隐私协议_示例产品", map);
    }

    @Override
    protected void handleResponse(String content, int type) throws Exception {
        super.handleResponse(content, type);
        // new JSONObject throws if the body is not a JSON object, and the throws clause passes
        // that on to the caller. optString gives an empty string when "content" is missing, which
        // loads a blank page.
        JSONObject object = new JSONObject(content);
        this.content = object.optString("content");
        // With a null base URL the HTML is loaded as inline data and decoded as UTF-8.
        agreementView.loadDataWithBaseURL(null, this.content, "text/html", "UTF-8", null);
    }
}
