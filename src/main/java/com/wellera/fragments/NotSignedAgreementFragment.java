/*
 * Shows one paged list of the user's agreements, filtered by the state code in state, from
 * /setting/myAgreement in an XListView with pull-to-refresh and load-more. onStart and onRefresh
 * reset page to 1, and onLoadMore advances it before each request. Failures step page back so a
 * retry asks for the same page. onJsonResponse parses the reply into agreements and posts handler
 * message 1, whose handler pushes the list to the adapter and toggles the empty text.
 */
package com.wellera.fragments;

import app.adapter.MyAgreementAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.SignAnAgreementActivity;
import com.wellera.bean.MyAgreement;
import com.wellera.utils.DateUtils;
import com.wellera.utils.LogUtils;
import com.wellera.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotSignedAgreementFragment extends BaseFragment implements XListView.XListViewListener {
    private XListView listView;

    /**
     * Holds the "total" from the latest reply; it is 0 before any reply arrives.
     */
    private int totalCount;

    private MyAgreementAdapter adapter;
    protected List<MyAgreement> agreements = new ArrayList<>();
    private TextView emptyTextView;
    private TextView allAgreementsView;

    private int page = 1;
    private int pageSize = 10;
    /**
     * Sent as the "state" request parameter; state code 2 per the note.
     */
    protected String state = "2";//2:未签署

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.not_signe_fragment_layout, container, false);
        initViews(view);
        return view;
    }

    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public void onStart() {
        // Runs on every start, so returning to the page reloads from the first page.
        page = 1;
        requestAgreements();
        super.onStart();
    }

    @Override
    protected void onRequestFailed(int requestCode, int errcode, String errmsg) {
        switch (requestCode) {
            // A failure for this list logs the error code and message, then goes through
            // onRequestEnd so page is rolled back and the list animations stop. Other request
            // codes fall through to the base class.
            case 65539:
                LogUtils.e(pageName, "----ACTIONID_MYSIGNE ----errcode: " + errcode + " errmsg:" + errmsg);
                onRequestEnd(requestCode);
                break;

            default:
                super.onRequestFailed(requestCode, errcode, errmsg);
                break;
        }
    }

    private void initViews(View view) {
        listView = (XListView) view.findViewById(R.id.not_signed_lv);
        //empty view
        emptyTextView = (TextView) view.findViewById(R.id.no_content_tv);
        allAgreementsView = (TextView) view.findViewById(R.id.all_myagreement);
        adapter = new MyAgreementAdapter(context);
        listView.setAdapter(adapter);
        // Load-more starts enabled, and onJsonResponse turns it off once the last page is reached.
        listView.setPullLoadEnable(true);//上拉加载更多
        listView.setPullRefreshEnable(true);//下拉刷新
        listView.setXListViewListener(this);
        allAgreementsView.setOnClickListener(v -> onAllAgreementsClick(v));
    }

    private void onAllAgreementsClick(View v) {
        Intent intent = new Intent(getActivity(), SignAnAgreementActivity.class);
        intent.putExtra("allSigne", true);
        startActivity(intent);
    }



    private void requestAgreements() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("sessionid", App.getAccount(getActivity()).getSessionid());
        map.put("uid", App.getAccount(getActivity()).getUid());
        // page and pageSize are sent as strings; page is changed by the caller before each call.
        map.put("pageCurrent", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        map.put("state", state);
        map.put("market", App.channel);
        sendRequest(App.baseUrl + "/setting/myAgreement", "【我的协议】获取我的协议列表", map, 65539);
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        LogUtils.info(pageName, "我的协议-未签署--下拉刷新开始！");
        page = 1;
        requestAgreements();
    }

    //上拉加载更多
    @Override
    public void onLoadMore() {
        LogUtils.info(pageName, "我的协议-未签署--上拉加载更多开始！");
        // page is advanced before the request so it asks for the next page, and it is stepped back
        // if the request fails.
        page++;
        requestAgreements();
    }

    /**
     * Stops both the refresh and load-more animations in every case, but stamps the refresh time
     * only after a successful reply.
     */
    private void finishLoading(boolean isSuccesed) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (isSuccesed) {
            listView.setRefreshTime(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
        }
    }

    @Override
    protected void onRequestError(int requestCode) {
        super.onRequestError(requestCode);
        // Rolls back the advance made by onLoadMore; page never drops below 1.
        if (page > 1)
            page--;
        finishLoading(false);
    }

    @Override
    protected void onRequestEnd(int requestCode) {
        super.onRequestEnd(requestCode);
        if (page > 1) {
            page--;
        }
        finishLoading(false);
    }

    @Override
    protected void onJsonResponse(JSONObject json, int actionId) throws Exception {
        super.onJsonResponse(json, actionId);
        // Runs for every action id before the switch, so the animations stop even for replies this
        // fragment does not handle.
        finishLoading(true);
        switch (actionId) {
            case 65539:
                totalCount = json.getJSONObject("val").optInt("total");
                int pagecount = json.getJSONObject("val").optInt("pagecount");
                // Load-more stays on only while pages remain. Example: with pagecount 3, pages 1
                // and 2 keep it on and page 3 turns it off; pagecount 0 turns it off at once.
                if (page >= 1 && page < pagecount)
                    listView.setPullLoadEnable(true);//上拉加载更多
                else
                    listView.setPullLoadEnable(false);
                JSONArray array = json.getJSONObject("val").optJSONArray("data");
                if (array != null && array.length() > 0) {
                    int lenght = array.length();
                    // Page 1 replaces the list and later pages append to it.
                    if (1 == page)
                        agreements.clear();
                    for (int i = 0; i < lenght; i++) {
                        agreements.add(new Gson().fromJson(array.optJSONObject(i).toString(), MyAgreement.class));
                    }
                } else {
                    // An empty later page leaves the loaded items as they are.
                    if (1 == page)
                        agreements.clear();//防止数据取出来是空时，列表还展示旧数据
                }
                // The adapter and views are updated through handler message 1 rather than in this
                // callback.
                handler.sendEmptyMessage(1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onHandlerMessage(Message m) {
        switch (m.what) {
            case 1:
                // Both branches hand the list to the adapter. The empty text shows only when the
                // list is empty, and the all-agreements link is hidden in both cases.
                if (agreements.size() > 0) {
                    adapter.setData(agreements);
                    emptyTextView.setVisibility(View.GONE);
                    allAgreementsView.setVisibility(View.GONE);
                } else {
                    adapter.setData(agreements);
                    emptyTextView.setVisibility(View.VISIBLE);
                    allAgreementsView.setVisibility(View.GONE);
                }
                break;
        }
    }
}
