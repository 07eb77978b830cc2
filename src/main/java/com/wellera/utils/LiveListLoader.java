/*
 * Requests a live course list for one course, category and live ID and hands the parsed result to
 * a callback. loadLiveList builds form parameters from the logged-in account and the constructor
 * values, then sends them through HttpUtils, tagged with the class name. The reply goes to
 * parseLiveList and network failures go to onLoadError. Only a reply whose errcode is 0 reaches
 * the callback; the other outcomes end in a toast.
 */
package com.wellera.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.BaseActivity;
import com.wellera.bean.LiveList;
import com.wellera.view.ToastUtils;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取直播正式课列表
 */
public class LiveListLoader {

    /**
     * Simple class name, passed to HttpUtils.request as the request tag.
     */
    private String tag = getClass().getSimpleName();
    private BaseActivity activity;
    private String courseId;//课程Id
    private String categoryId;//云校Id
    private String liveId;//直播Id

    public LiveListLoader(BaseActivity activity, String courseId, String categoryId, String liveId) {
        this.activity = activity;
        this.courseId = courseId;
        this.categoryId = categoryId;
        this.liveId = liveId;
    }

    public void loadLiveList(final LiveListCallback callback) {
        HashMap<String, String> params = new HashMap<>();//请求参数
        params.put("uid", App.getAccount(activity).getUid());//用户Id
        params.put("sessionid", App.getAccount(activity).getSessionid());
        // Only an exactly empty categoryId falls back to the home course category. A null one is
        // not equal to "" and is sent as it is.
        String cateId = TextUtils.equals(categoryId, "") ?
                String.valueOf(App.getInstance().homeCourses.getCategoryId()) : categoryId;
        params.put("categoryid", cateId);//云校Id
        params.put("courseid", courseId);//课程Id
        params.put("State", "1");//课程状态
        params.put("liveid", liveId);//直播Id
        // Page 1 with size 1000 asks for the whole list in one request; this class never fetches
        // further pages.
        params.put("pageindex", "1");//页索引
        params.put("pagesize", "1000");//页大小

        HttpUtils.request(activity,
                tag,
                App.baseUrl + "/live/getlivelist",
                "【直播】获取直播正式课列表",//功能名称
                params,
                response -> parseLiveList(callback, response),
                error -> onLoadError(error));
    }

    private void parseLiveList(LiveListCallback callback, String response) {
        try {
            JSONObject result = new JSONObject(response);
            // optInt yields 0 when errcode is absent or not numeric, so such a reply counts as
            // success.
            int errCode = result.optInt("errcode");
            String errmsg = result.optString("errmsg");
            if (errCode == 0) {
                //数据解析
                Gson gson = new Gson();
                // Gson maps the whole reply object, errcode and errmsg included, onto LiveList;
                // fields missing from the reply keep their defaults.
                LiveList liveList = gson.fromJson(result.toString(), LiveList.class);
                if (callback != null) {
                    callback.loadCompleted(liveList);
                }
            } else {
                LogUtils.error(activity.getClass().getSimpleName(),
                        "-----getEvaluation 错误信息：" + errmsg + "-------");
                ToastUtils.makeText(activity, errmsg, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            // Reached on malformed JSON, on a Gson mapping failure, or on an exception thrown by
            // the callback, since loadCompleted runs inside the try block.
            ToastUtils.makeText(activity, R.string.unknown_error,
                    Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Network or HTTP failures only show a toast; the callback is not invoked, so the caller gets
     * no completion signal.
     */
    private void onLoadError(VolleyError error) {
        ToastUtils.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
    }

    public interface LiveListCallback {
        void loadCompleted(LiveList liveList);
    }
}
