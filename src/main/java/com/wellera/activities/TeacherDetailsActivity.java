/*
 * Requests one teacher's details from /video/getTeacherDetails using the teacher_ID extra. On
 * reply it fills the photo, name, main subject and description. It then parses the reply's list
 * array into TeacherDetailsData.ListBean items and shows them through CommentAdapter. Missing
 * fields show as empty text.
 */
package com.wellera.activities;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.CommentAdapter;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.TeacherDetailsData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** A teacher (teacher_ID): name, photo, subject and introduction, and the evaluations of the teacher's lessons. */
public class TeacherDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_details);
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("teacherid", getIntent().getStringExtra("teacher_ID"));
        // The handler below does not read request code 0, since this screen makes only one
        // request.
        requestApiWithCode(App.baseUrl + "/video/getTeacherDetails", "【视频】获取教师详情", params, 0);
    }

    @Override
    protected void onJsonResponse(JSONObject jsonObject, int code) {
        ((NetworkImageView) findViewById(R.id.teacher_icon_iv)).setImageUrl(jsonObject.optString("teacherIcon"), App.imageLoader);
        ((TextView) findViewById(R.id.teacher_name_tv)).setText(jsonObject.optString("teacherName"));
        ((TextView) findViewById(R.id.teacher_mainspeak_tv)).setText(jsonObject.optString("mainspeak"));
        ((TextView) findViewById(R.id.teacher_detail_tv)).setText(jsonObject.optString("teacherDetail"));
        // Each element is turned back into text and mapped by Gson, so the bean's field names must
        // match the JSON keys.
        List<TeacherDetailsData.ListBean> comments = new ArrayList<>();
        JSONArray list = jsonObject.optJSONArray("list");
        // The null test is in the loop condition, so a missing list array gives an empty ListView
        // instead of an error.
        for (int i = 0; list != null && i < list.length(); i++) {
            comments.add(new Gson().fromJson(list.optJSONObject(i).toString(), TeacherDetailsData.ListBean.class));
        }
        ((ListView) findViewById(R.id.comment_lv)).setAdapter(new CommentAdapter(this, comments));
    }
}
