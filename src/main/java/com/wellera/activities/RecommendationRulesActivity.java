/*
 * Shows the recommendation rules as a list of common questions loaded from the server. onCreate
 * binds the ListView, then loadRules sends request 111 with no parameters. onJsonResponse turns
 * each item of the reply's "list" array into a ProblemData through Gson and attaches a new
 * ProblemListAdapter over them. setStatusBar asks for dark status bar content and falls back to a
 * fixed status bar color when that fails.
 */
package com.wellera.activities;

import app.adapter.ProblemListAdapter;

import android.os.Bundle;
import android.widget.ListView;

import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.ProblemData;
import com.wellera.utils.PermissionUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推广规则（常见问题）页
 */
public class RecommendationRulesActivity extends BaseActivity {
    private ListView rulesListView;
    private ProblemListAdapter rulesAdapter;
    /**
     * Filled only in onJsonResponse and never cleared, so each reply with code 111 appends to the
     * rows already held.
     */
    private List<ProblemData> problems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommendation_rules);
        setUpViews();
    }

    /**
     * 初始化组件
     */
    private void setUpViews() {
        rulesListView =  findViewById(R.id.rules_lv);
        loadRules();
    }

    /**
     * 发起网络请求
     */
    private void loadRules() {
        requestCommonProblems();
    }

    /**
     * 发起网络请求
     */
    public void requestCommonProblems() {
        HashMap<String, String> map = new HashMap<>();
        // The empty map means the request carries no user or paging fields. 111 is the code
        // matched in onJsonResponse.
        requestApiWithCode(App.baseUrl + "/fanli/getCommonProblem", "【推荐有礼】推广常见问题", map, 111);
    }

    /**
     * 请求数据解析
     */
    @Override
    protected void onJsonResponse(JSONObject response, int reqCode) {
        super.onJsonResponse(response, reqCode);
        switch (reqCode) {
            case 111:
                JSONArray jsonArray = response.optJSONArray("list");
                // Each element is turned back into a string so Gson can bind it to ProblemData,
                // keeping the server's order.
                for (int i = 0; i < jsonArray.length(); i++) {
                    problems.add(new Gson().fromJson(jsonArray.optJSONObject(i).toString(), ProblemData.class));
                }
                // A new adapter is made for each reply, over the same problems list.
                rulesAdapter = new ProblemListAdapter(context,problems);
                rulesListView.setAdapter(rulesAdapter);
                break;
        }
    }

    @Override
    public void setStatusBar() {
        super.setStatusBar();
        // The color is applied only when setStatusBarDarkTheme returns false.
        if (!PermissionUtils.setStatusBarDarkTheme(this, true)) {
            PermissionUtils.setStatusBarColor(this, 0x55000000);
        }
    }
}
