/*
 * Collects a feedback text and a phone number and posts them, with the account's session id and
 * uid, to the settings advise endpoint. onClick validates the input, then submitFeedback sends the
 * request through HttpUtils behind a loading indicator, and the Volley listeners hide it again. A
 * zero errcode shows a success toast and closes the screen. Any other errcode shows the server's
 * errmsg, while a body that is not valid JSON or a failed request shows the network error string.
 */
package com.wellera.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.utils.PermissionUtils;
import com.wellera.utils.HttpUtils;
import com.wellera.view.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private EditText opinionEt, phoneEt;
    private TextView submitTv;
    private String opinion, phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity_layout);
        bindViews();
    }

    private void bindViews() {
        opinionEt = findViewById(R.id.opinion_et);
        phoneEt = findViewById(R.id.enter_telnum_et);
        submitTv = findViewById(R.id.submission_tv);
        submitTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submission_tv:
                // The opinion is trimmed, so whitespace-only text counts as empty; the phone is
                // taken exactly as typed.
                opinion = opinionEt.getText().toString().trim();
                phone = phoneEt.getText().toString();
                if (opinion.isEmpty()) {
                    ToastUtils.makeText(context,"意见不能为空",Toast.LENGTH_LONG).show();
                    return;
                }
                // An empty phone prompts for a number; otherwise only the length is checked, so 11
                // or more characters is sent and, for example, a 10-digit entry shows the format
                // error.
                if (!"".equals(phone)) {
                    if (phone.length() >= 11) {
                        submitFeedback(phone, opinion);
                    } else {
                        ToastUtils.makeText(context,"手机格式有误，请重新输入~",Toast.LENGTH_LONG).show();
                    }
                } else {
                    ToastUtils.makeText(context,"请输入您的手机号~",Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    private void submitFeedback(String phone, String opinion) {
        HashMap params = new HashMap<>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("mobile", phone);
        params.put("content", opinion);
        showLoadingDefault(false);
        HttpUtils.sendRequest(context, logTag, App.baseUrl + "/setting/addAdvise", "【设置】意见反馈", params, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                parseResponse((String) response);
            }
            public void parseResponse(String responseString) {
                // The loading view is hidden on every path, including when the body is not valid
                // JSON.
                hideLoading();
                try {
                    JSONObject responseObj = new JSONObject(responseString);
                    // optInt returns 0 when errcode is absent, so a JSON body without errcode is
                    // treated as success.
                    int errCode = responseObj.optInt("errcode");
                    String errMsg = responseObj.optString("errmsg");
                    if (errCode == 0) {
                        ToastUtils.makeText(context,"提交意见成功",Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        ToastUtils.makeText(context,errMsg,Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToastById(R.string.network_error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                showToastById(R.string.network_error);
            }
        });
    }

    @Override
    public void setStatusBar() {
        super.setStatusBar();
        if (!PermissionUtils.setStatusBarDarkTheme(this, true)) {
            PermissionUtils.setStatusBarColor(this, 0x55000000);
        }
    }
}
