/*
 * Lists the user's questions for one course and category, ten per page, with pull-down refresh and
 * pull-up load more. loadQuestions sends the request, and onQuestionsLoaded clears the list when
 * refreshing is set, appends the page, and tells the list and the adapter whether more pages
 * remain. Unlike onRefresh, replies are not checked against pageIndex. onRefresh loads only when
 * both ids are non-empty, while onResume and onLoadMore load without that check. A tap on an item
 * opens the details screen, with a two-second gap enforced between taps.
 */
package com.wellera.fragments;

import app.adapter.QuestionListAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.MyQuestionsDetailsActivity;
import com.wellera.bean.MyQuestions;
import com.wellera.utils.DateUtils;
import com.wellera.utils.HttpUtils;
import com.wellera.utils.LogUtils;
import com.wellera.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyQuestionsListFragment extends BaseFragment implements View.OnClickListener, XListView.XListViewListener{

    /**
     * Request code for the details screen; onActivityResult here does nothing with the result.
     */
    private static int requestCode = 0x1111;

    private XListView listView;
    private QuestionListAdapter adapter;
    private boolean hasLoaded;
    private int pageIndex = 1;
    private boolean refreshing = true;
    /**
     * These defaults are overwritten in onCreateView whenever arguments exist, and getString gives
     * null for a missing key.
     */
    private String courseId = "";
    private String categoryId = "";
    private int state;
    /**
     * Total pages from the last good reply; optInt gives 0 when the field is absent.
     */
    private int pageCount;
    /**
     * Time of the last tap that opened details, used for the two-second tap gap.
     */
    private long lastClickTime = 0;
    private ArrayList<MyQuestions.ListBean> questions;

    public static MyQuestionsListFragment newInstance(int state,String courseId,String categoryId) {
        MyQuestionsListFragment fragment = new MyQuestionsListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("state", state);
        bundle.putString("courseId",courseId);
        bundle.putString("CategoryId",categoryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_my_qustion_list, null);
        if (getArguments() != null){
            state = getArguments().getInt("state",-1);
            categoryId = getArguments().getString("CategoryId");
            courseId = getArguments().getString("courseId");
        }
        initViews(contentView);
        return contentView;
    }

    private void initViews(View contentView) {
        listView = (XListView) contentView.findViewById(R.id.list_my_question);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        contentView.findViewById(R.id.no_questions_layout).setOnClickListener(this);
        adapter = new QuestionListAdapter(getActivity(), new QuestionListAdapter.OnQuestionClickListener() {
            @Override
            public void onQuestionClick(int position, MyQuestions.ListBean listBean) {
                // Taps within 2000 ms of the last accepted one are ignored; for example, a second
                // tap after 1500 ms does nothing, while one after 2100 ms opens details.
                if (System.currentTimeMillis() - lastClickTime < 2 * 1000) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                startActivityForResult(new Intent(context, MyQuestionsDetailsActivity.class).putExtra("questions", listBean)
                        .putExtra("state", state), requestCode);
            }
        });
        listView.setAdapter(adapter);
        listView.setEmptyView(contentView.findViewById(R.id.no_questions_layout));
        if (null == questions){
            questions = new ArrayList<>();
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!hasLoaded && isVisibleToUser) {
            hasLoaded = true;
            // Goes through onRefresh, so nothing loads here when either id is an empty string.
            onRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 1 directly, skipping the empty-id check in onRefresh.
        refreshing = true;
        pageIndex = 1;
        loadQuestions("" + pageIndex, "" + state);
    }

    private void loadQuestions(String pageIndex,String state){
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("categoryid", categoryId);
        params.put("courseid", courseId);
        params.put("pagesize", "10");
        params.put("pageindex", pageIndex);
        if (Integer.parseInt(state) != -1) {
            params.put("state", state);
        }
        HttpUtils.request(context, pageName, App.baseUrl + "/study/getQuestionList", "【新官网学习中心】获取提问列表", params, response -> onQuestionsLoaded(pageIndex, response), error -> onLoadError(error));
    }

    /**
     * There is no check against pageIndex, so a late reply for an older page is still applied to
     * the list.
     */
    private void onQuestionsLoaded(String pageIndex,String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.optInt("errcode") == 0){
                stopRefreshing(true);
                pageCount = object.optInt("pagecount");
                MyQuestions myQuestions = new Gson().fromJson(object.toString(), MyQuestions.class);
                if (myQuestions != null) {
                    if (refreshing) {
                        questions.clear();
                    }
                    // More can be pulled while the loaded page is below the reply's pagecount;
                    // page 3 of 3 disables it.
                    if ( (Integer.parseInt(pageIndex) >= 1)  &&
                            (Integer.parseInt(pageIndex) < Integer.parseInt(myQuestions.getPagecount()))) {
                        listView.setPullLoadEnable(true);
                    } else {
                        listView.setPullLoadEnable(false);
                    }
                    // Marks the end only when the loaded page equals pagecount; for example, page
                    // 3 with pagecount 3 sets it, and pagecount 0 never does.
                    if (Integer.parseInt(pageIndex) == pageCount){
                        adapter.setLoadEnd(true);
                    }else {
                        adapter.setLoadEnd(false);
                    }
                    // Appended after the optional clear, so a refresh replaces the list and a
                    // load-more extends it.
                    questions.addAll(myQuestions.getList());
                    adapter.setQuestions(questions);
                }
            } else {
                stopRefreshing(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onLoadError(VolleyError error) {
        stopRefreshing(false);
        // A failed load-more steps pageIndex back, so the next pull asks for the same page again.
        if (!refreshing && pageIndex > 1) {
            pageIndex -= 1;
        }
        LogUtils.logError("获取提问列表",error.getMessage());
    }

    private void stopRefreshing(boolean isTime) {
        listView.stopLoadMore();
        listView.stopRefresh();
        if (isTime) {
            listView.setRefreshTime(DateUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss"));
        }
    }

    @Override
    public void onRefresh() {
        // Loads only when neither id is an empty string; a null id from missing arguments passes
        // this check.
        if (!"".equals(courseId) && (!"".equals(categoryId))){
            refreshing = true;
            pageIndex = 1;
            loadQuestions("" + pageIndex, "" + state);
        }
    }

    @Override
    public void onLoadMore() {
        // Loads the next page without the id check that onRefresh applies.
        refreshing = false;
        pageIndex += 1;
        loadQuestions("" + pageIndex, "" + state);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_questions_layout:
                // 重新加载数据
                onRefresh();
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result from the details screen does not reload the list here. onResume runs on return
        // and reloads from the first page.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
