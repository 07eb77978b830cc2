package com.wellera.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.wellera.App;
import com.wellera.bean.HomeSelectCourse;
import com.wellera.utils.HttpUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** A screen the app starts; no first-commit file holds its content. */
public class SelectSubjectActivity extends BaseActivity {

    /** Opens subject selection for the given courses of a category. */
    public static void start(Context context, List<HomeSelectCourse.CourseListBean> courseList, String categoryId, int mode, int showUnit) {
        Intent intent = new Intent(context, SelectSubjectActivity.class);
        intent.putExtra("courseList", new ArrayList<>(courseList));
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("mode", mode);
        intent.putExtra("showUnit", showUnit);
        context.startActivity(intent);
    }

    /**
     * Loads the courses of a category and hands them to the handler as message 1824 with the
     * HomeSelectCourse as obj.
     */
    public static void startForCategory(Context context, Handler handler, String categoryId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("examId", categoryId);
        params.put("uid", App.getAccount(context).getUid());
        params.put("type", "1");
        params.put("market", App.channel);
        HttpUtils.request(context, "SelectSubjectActivity", App.baseUrl + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表", params,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.optInt("errcode") == 0) {
                            HomeSelectCourse homeSelectCourse = new Gson().fromJson(response, HomeSelectCourse.class);
                            homeSelectCourse.setCategoryId(Integer.parseInt(categoryId));
                            handler.sendMessage(Message.obtain(handler, 1824, homeSelectCourse));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> BaseActivity.showNetworkErrorToast(context));
    }
}
