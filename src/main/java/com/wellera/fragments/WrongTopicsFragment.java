/*
 * Fetches and shows the user's wrong-answer questions for the host
 * WrongTopicsAndCollectionActivity. When the view is created, it sends a request to
 * findWrongQuestionList with the session, user id, channel, category and course ids. The reply is
 * handled in onJsonResponse under tag 1: when errcode is 0, Gson maps it to WrongTopics, which is
 * bound to the title, tip and list views. A non-empty "from" value on the activity switches both
 * the request parameter and the adapter to the "www" variant.
 */
package com.wellera.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.WrongTopicsAndCollectionActivity;
import com.wellera.bean.WrongTopics;
import com.google.gson.Gson;

import adapter.WrongTopicsAdapter;

import java.util.HashMap;

import org.json.JSONObject;

public class WrongTopicsFragment extends BaseFragment {

    private TextView examTitleText;//考试标题
    private TextView tipsText;//提示
    private ListView listView;//列表
    private WrongTopicsAdapter topicsAdapter;//错题适配器
    private WrongTopicsAndCollectionActivity topicsActivity;//错题与收藏activity

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with attachToRoot false leaves adding the view to the container to the
        // fragment framework.
        rootView = inflater.inflate(R.layout.wrong_topics_fragment_layout, container, false);
        topicsActivity = (WrongTopicsAndCollectionActivity) getActivity();
        initView();
        return rootView;
    }

    private void initView() {
        loadWrongTopics();
    }

    /**
     * 加载错题
     */
    private void loadWrongTopics() {
        HashMap<String, String> param = new HashMap<>();
        // The session id and uid come from the stored account that App.getAccount returns for this
        // context.
        param.put("sessionid", App.getAccount(context).getSessionid());
        param.put("uid", App.getAccount(context).getUid());
        param.put("market", App.channel);
        // A non-empty "from" adds the fixed value "www" to the request; the activity's own "from"
        // value is never sent.
        if(((WrongTopicsAndCollectionActivity) getActivity()) != null){
            if(((WrongTopicsAndCollectionActivity) getActivity()).from!=null && !((WrongTopicsAndCollectionActivity) getActivity()).from.isEmpty()){
                param.put("from","www");
            }
        }
        // categoryId and courseIds are read straight from the host activity's fields.
        param.put("categoryId", topicsActivity.categoryId);
        param.put("courseIds", topicsActivity.courseIds);
        showLoading(false);
        // Tag 1 marks this request so that onJsonResponse can tell its reply apart; the Chinese
        // label only describes the request.
        sendRequest(App.baseUrl + "/myStudyCenter/findWrongQuestionList", "【错题与收藏】错题课程列表", param, 1);
    }

    @Override
    protected void onJsonResponse(JSONObject json, int tag) throws Exception {
        // optInt returns 0 when errcode is missing, so a reply without errcode is handled as a
        // success. Any other code is ignored and nothing is shown.
        switch (json.optInt("errcode")) {
            case 0:
                switch (tag) {
                    case 1:
                        Gson gson = new Gson();
                        // The whole JSON object is parsed again into WrongTopics as text.
                        WrongTopics topics = gson.fromJson(json.toString(), WrongTopics.class);
                        // The views are looked up in rootView, which is saved in onCreateView, so
                        // the binding depends on the reply arriving after onCreateView has run.
                        bindTopics(rootView, topics);
                        break;
                }
                break;
            default:
                break;
        }

    }

    /**
     * 绑定错题
     */
    private void bindTopics(View view, WrongTopics topics) {
        examTitleText = (TextView) view.findViewById(R.id.wrong_title_tv);
        examTitleText.setText(topics.getExamTitle());
        tipsText = (TextView) view.findViewById(R.id.tips_wrong_tv);
        tipsText.setText(topics.getTip());
        listView = (ListView) view.findViewById(R.id.wrong_topics_lv);
        // The adapter gets "www" under the same condition that added the request parameter; if the
        // fragment is detached, or "from" is empty, it gets an empty string.
        if(((WrongTopicsAndCollectionActivity) getActivity()) != null){
            if(((WrongTopicsAndCollectionActivity) getActivity()).from!=null && !((WrongTopicsAndCollectionActivity) getActivity()).from.isEmpty()){
                topicsAdapter = new WrongTopicsAdapter(context, topics, "www");
            }else {
                topicsAdapter = new WrongTopicsAdapter(context, topics, "");
            }
        }else {
            topicsAdapter = new WrongTopicsAdapter(context, topics, "");
        }
        // A new adapter replaces the old one on every successful reply, so the list always shows
        // the latest result.
        listView.setAdapter(topicsAdapter);
    }
}
