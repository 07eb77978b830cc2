package com.wellera.fragments;

import app.adapter.MyAgreementAdapter;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.MyAgreement;
import com.wellera.utils.DateUtils;
import com.wellera.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已回签的协议书: the same list as NotSignedAgreementFragment, asked for with state 1.
 */
public class SignedAgreementFragment extends BaseFragment implements XListView.XListViewListener {
    private XListView listView;
    private MyAgreementAdapter adapter;
    private List<MyAgreement> agreements = new ArrayList<>();
    private TextView emptyTextView;

    private int page = 1;
    private int pageSize = 10;
    private String state = "1";//1:已签署

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.not_signe_fragment_layout, container, false);
        listView = (XListView) view.findViewById(R.id.not_signed_lv);
        emptyTextView = (TextView) view.findViewById(R.id.no_content_tv);
        view.findViewById(R.id.all_myagreement).setVisibility(View.GONE);
        adapter = new MyAgreementAdapter(context);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        return view;
    }

    @Override
    public void onStart() {
        requestAgreements();
        super.onStart();
    }

    private void requestAgreements() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("sessionid", App.getAccount(getActivity()).getSessionid());
        map.put("uid", App.getAccount(getActivity()).getUid());
        map.put("pageCurrent", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        map.put("state", state);
        map.put("market", App.channel);
        sendRequest(App.baseUrl + "/setting/myAgreement", "【我的协议】获取我的协议列表", map, 65540);
    }

    @Override
    public void onRefresh() {
        page = 1;
        requestAgreements();
    }

    @Override
    public void onLoadMore() {
        page++;
        requestAgreements();
    }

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
        if (page > 1)
            page--;
        finishLoading(false);
    }

    @Override
    protected void onJsonResponse(JSONObject json, int actionId) throws Exception {
        super.onJsonResponse(json, actionId);
        finishLoading(true);
        if (actionId == 65540) {
            int pagecount = json.getJSONObject("val").optInt("pagecount");
            listView.setPullLoadEnable(page >= 1 && page < pagecount);
            JSONArray array = json.getJSONObject("val").optJSONArray("data");
            if (1 == page)
                agreements.clear();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    agreements.add(new Gson().fromJson(array.optJSONObject(i).toString(), MyAgreement.class));
                }
            }
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onHandlerMessage(Message m) {
        if (m.what == 1) {
            adapter.setData(agreements);
            emptyTextView.setVisibility(agreements.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }
}
