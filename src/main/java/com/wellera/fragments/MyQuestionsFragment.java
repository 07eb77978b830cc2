/*
 * Lists the user's questions for one course and category, ten per page, with pull-down refresh and
 * pull-up load more. onRefresh and onLoadMore set refreshing and pageIndex, then call
 * loadQuestions. Its callback, onQuestionsLoaded, drops replies for a page other than pageIndex,
 * clears the list on a refresh, appends the page and decides whether more pages can be pulled.
 * Loads start when the fragment first becomes visible, on each resume, on a tap on the empty view
 * and on return from the details screen. A failed load-more steps pageIndex back, so the next pull
 * asks for the same page again.
 */
package com.wellera.fragments;

import app.adapter.QuestionAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.MyQuestionsDetailsActivity;
import com.wellera.bean.MyQuestions;
import com.wellera.utils.DateUtils;
import com.wellera.utils.HttpUtils;
import com.wellera.utils.LogUtils;
import com.wellera.view.ToastUtils;
import com.wellera.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyQuestionsFragment extends BaseFragment implements View.OnClickListener , XListView.XListViewListener{

    /**
     * Identifies replies from the details screen. It sets no result, so a return from it comes
     * back as RESULT_CANCELED, the details result code.
     */
    private static int questionRequestCode = 0x1111;
    /**
     * A RESULT_OK return with questionRequestCode reloads page 1 and shows the submitted toast;
     * detailsResultCode reloads without the toast.
     */
    private static int questionResultCode = Activity.RESULT_OK;
    private static int detailsResultCode = Activity.RESULT_CANCELED;
    private XListView listView;
    private QuestionAdapter adapter;
    /**
     * Makes setUserVisibleHint start a load only the first time the fragment becomes visible.
     */
    private boolean hasLoaded;
    private String categoryId;
    private String courseId;
    /**
     * Set to -1 when the argument is missing; loadQuestions then sends no state filter.
     */
    private int state;
    /**
     * Created in initViews only when null, so it outlives a recreated view while this fragment
     * instance lives.
     */
    private ArrayList<MyQuestions.ListBean> questions;
    /**
     * The page most recently requested; onQuestionsLoaded ignores any reply for a different page.
     */
    private int pageIndex = 1;
    /**
     * When true, the next successful reply clears the list before appending, so the page replaces
     * the list instead of extending it.
     */
    private boolean refreshing = true;

    /**
     * The category is stored under "CategoryId" with a capital C, and onCreateView must read the
     * same keys.
     */
    public static MyQuestionsFragment newInstance(int state,String courseId,String categoryId) {
        MyQuestionsFragment fragment = new MyQuestionsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("state", state);
        bundle.putString("courseId",courseId);
        bundle.putString("CategoryId",categoryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_my_qustion, null);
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
        adapter = new QuestionAdapter(getActivity());
        listView.setAdapter(adapter);
        // The list shows this layout while the adapter is empty, and the click listener set above
        // turns a tap on it into onRefresh.
        listView.setEmptyView(contentView.findViewById(R.id.no_questions_layout));
        if (null == questions){
            questions = new ArrayList<>();
        }
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));
    }


    private void onItemClick(AdapterView parent, View view, int position, long id) {

        MyQuestions.ListBean listBean = (MyQuestions.ListBean) parent.getItemAtPosition(position);
        // The details screen gets the clicked item and the state filter; its return is matched by
        // questionRequestCode in onActivityResult.
        startActivityForResult(new Intent(context, MyQuestionsDetailsActivity.class).putExtra("questions", listBean)
                .putExtra("state", state), questionRequestCode);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // onResume also calls onRefresh, so the first showing can send two page-1 requests; the
        // page check in onQuestionsLoaded accepts both, and each clears and refills the list.
        if (!hasLoaded && isVisibleToUser) {
            hasLoaded = true;
            onRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 1 on every resume and replaces the list.
        onRefresh();
    }

    /**
     * Both values arrive as strings; state is parsed back, so "-1" (no argument given) leaves the
     * "state" parameter out.
     */
    private void loadQuestions(String pageIndex, String state) {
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
        // The lambda keeps the page string it asked for, so the reply can be checked against the
        // current pageIndex.
        HttpUtils.request(context, pageName, App.baseUrl + "/study/getQuestionList", "【新官网学习中心】获取提问列表", params, response -> onQuestionsLoaded(pageIndex, response), error -> onLoadError(error));
    }

    private void onQuestionsLoaded(String pageIndex,String response) {
        // Stale-reply guard: if load-more asked for page 2 and a refresh then reset pageIndex to
        // 1, the late page-2 reply is dropped instead of being appended to the refreshed list.
        if (Integer.parseInt(pageIndex) != this.pageIndex) {
            return;
        }
        try {
            JSONObject object = new JSONObject(response);
            if (object.optInt("errcode") == 0){
                stopRefreshing(true);
                MyQuestions myQuestions = new Gson().fromJson(object.toString(), MyQuestions.class);
                if (myQuestions != null) {
                    if (refreshing) {
                        questions.clear();
                    }
                    // More can be pulled only while the loaded page is below pagecount; for
                    // example, page 2 of 3 enables it and page 3 of 3 disables it.
                    if ( (Integer.parseInt(pageIndex) >= 1)  &&
                            (Integer.parseInt(pageIndex) < Integer.parseInt(myQuestions.getPagecount()))) {
                        listView.setPullLoadEnable(true);
                    } else {
                        listView.setPullLoadEnable(false);
                    }
                    // Appended after the optional clear: a refresh replaces the list and a
                    // load-more extends it.
                    questions.addAll(myQuestions.getList());
                    adapter.setQuestions(questions);
                }
            } else {
                // A non-zero errcode stops the indicators without a new time and leaves the list
                // unchanged.
                stopRefreshing(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            stopRefreshing(false);
        }
    }

    private void onLoadError(VolleyError error) {
        stopRefreshing(false);
        // For example, a load-more that moved pageIndex from 2 to 3 and failed puts it back to 2,
        // so the next pull asks for page 3 again.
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
        refreshing = true;
        pageIndex = 1;
        loadQuestions("" + pageIndex, "" + state);
    }

    @Override
    public void onLoadMore() {
        refreshing = false;
        // Incremented before the request, so pageIndex always names the page in flight.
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
        super.onActivityResult(requestCode, resultCode, data);
        // Both accepted result codes reload from page 1; any other code, or another request code,
        // changes nothing.
        if (questionResultCode == resultCode) {
            if (requestCode == questionRequestCode) {
                // 刷新列表
                refreshing = true;
                pageIndex = 1;
                loadQuestions("" + pageIndex, "" + state);
                ToastUtils.makeText(context, "成功提交问题，\n请等待处理......", Toast.LENGTH_SHORT).show();
            }
        }else if (detailsResultCode == resultCode){
            if (requestCode == questionRequestCode){
                refreshing = true;
                pageIndex = 1;
                loadQuestions("" + pageIndex, "" + state);
            }
        }
    }
}
