/*
 * Shows an expired course's name, with its type after a dash when one is given, and its validity
 * date. A tap sends the course id to /myStudyCenter/fasterRelearn. A successful reply shows the
 * server's errmsg as a toast and closes the screen.
 */
package com.wellera.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.wellera.App;
import com.wellera.R;
import com.wellera.view.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

/** 申请重学: an expired course's name and validity, and a button that asks the server to open it again. */
public class SubmitRestudyInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_restudy_info);
        // An empty type drops the dash, so a name "Math" with type "" shows "Math" and not
        // "Math-".
        String type = getIntent().getStringExtra("coursetype");
        // Without a validity the line is left blank instead of showing the prefix alone.
        String validity = getIntent().getStringExtra("validity");
        ((TextView) findViewById(R.id.restudy_course_tv)).setText(getIntent().getStringExtra("coursename")
                + (TextUtils.isEmpty(type) ? "" : "-" + type));
        ((TextView) findViewById(R.id.restudy_validity_tv)).setText(TextUtils.isEmpty(validity) ? "" : "有效期至" + validity);
        findViewById(R.id.restudy_submit_tv).setOnClickListener(v -> {
            HashMap<String, String> params = new HashMap<>();
            params.put("uid", App.getAccount(context).getUid());
            params.put("sessionid", App.getAccount(context).getSessionid());
            params.put("courseid", getIntent().getStringExtra("courseId"));
            // a refusal shows its errmsg in BaseActivity's error dialog
            requestApiWithCode(App.baseUrl + "/myStudyCenter/fasterRelearn", "【我的课程】快速重学课程", params, 1);
        });
    }

    @Override
    protected void onJsonResponse(JSONObject json, int requestCode) {
        // The application context is used because the toast outlives this screen, which finishes
        // right after.
        ToastUtils.makeText(getApplicationContext(), json.optString("errmsg"), Toast.LENGTH_SHORT).show();
        finish();
    }
}
