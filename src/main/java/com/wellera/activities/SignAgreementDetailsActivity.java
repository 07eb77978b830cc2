/*
 * Shows the text of one signed agreement. It hides the bottom area of the agreement layout, asks
 * /setting/findAgreement with type "2" and the "Agreementid" extra, and loads the reply's content
 * field into the WebView as HTML.
 */
package com.wellera.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.wellera.App;
import com.wellera.R;

import java.util.HashMap;

import org.json.JSONObject;

/** A signed agreement's text, asked for by the agreement's id; opened from the signed list. */
public class SignAgreementDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agreement_details_activity);
        // This screen only shows text, so the layout's bottom area is hidden.
        findViewById(R.id.agreement_bottom_fl).setVisibility(View.GONE);
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("from", "androidapp");
        params.put("agreementid", getIntent().getStringExtra("Agreementid"));
        params.put("type", "2");
        requestApiWithCode(App.baseUrl + "/setting/findAgreement", "【我的协议】获取协议", params, 65540);
    }

    @Override
    protected void handleResponse(String responseStr, int requestCode) throws Exception {
        WebView webView = findViewById(R.id.agreement_webview);
        // A null base URL loads the HTML straight from the string; a missing content field gives
        // an empty page through optString.
        webView.loadDataWithBaseURL(null, new JSONObject(responseStr).optString("content"), "text/html", "UTF-8", null);
    }
}
