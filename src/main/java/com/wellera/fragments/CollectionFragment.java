/*
 * Loads and shows the user's collected course list for the hosting
 * WrongTopicsAndCollectionActivity. loadCollectionList posts the session, uid, channel and the
 * activity's category and course IDs to the findCollectList endpoint with request code 1.
 * onJsonResponse then parses a successful reply with Gson into Collectiontips, and bindData fills
 * in the title, the tip and the list. The request runs from onCreateView and again on every
 * onResume, so the list reloads each time the page returns to the foreground.
 */
package com.wellera.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.CollectionAdapter;

import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.WrongTopicsAndCollectionActivity;
import com.wellera.bean.Collectiontips;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CollectionFragment extends BaseFragment {

    private View rootView;
    private CollectionAdapter adapter;
    private TextView titleTv;
    private TextView tipsTv;
    private ListView listView;

    private WrongTopicsAndCollectionActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.collection_fragment_layout, container, false);
        // Cached here because loadCollectionList reads categoryId and courseIds from it, so it
        // must be set before init runs.
        activity = (WrongTopicsAndCollectionActivity) getActivity();

        init();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadCollectionList();
    }

    private void init() {

        loadCollectionList();
    }


    private void loadCollectionList() {

        HashMap<String, String> map = new HashMap<>();

        map.put("sessionid", App.getAccount(context).getSessionid());
        map.put("uid", App.getAccount(context).getUid());
        map.put("market", App.channel);

        map.put("categoryId", activity.categoryId);
        map.put("courseIds", activity.courseIds);
        // "from" is added, with the fixed value "www", only when the activity's from field is
        // non-null and non-empty.
        if (((WrongTopicsAndCollectionActivity) getActivity()) != null &&
                (((WrongTopicsAndCollectionActivity) getActivity()).from != null) &&
                !((WrongTopicsAndCollectionActivity) getActivity()).from.isEmpty()) {
            map.put("from", "www");
        }

        showLoading(false);
        // onJsonResponse checks for request code 1 to recognise this reply.
        sendRequest(App.baseUrl + "/myStudyCenter/findCollectList", "【错题与收藏】收藏课程列表", map, 1);

    }

    @Override
    protected void onJsonResponse(JSONObject response, int what) throws Exception {

        dismissLoading();
        // A non-zero errcode is dropped once the loading indicator is dismissed, so the earlier
        // list stays on screen.
        if (response.optInt("errcode") == 0) {

            if (what == 1) {
                Collectiontips collectiontips = new Gson().fromJson(response.toString(),
                        Collectiontips.class);
                bindData(rootView, collectiontips);
            }
        }
    }

    /**
     * Looks up the views on each call and replaces the adapter with a new one built from the
     * latest response.
     */
    private void bindData(View rootView, Collectiontips collectiontips) {
        titleTv = (TextView) rootView.findViewById(R.id.collection_title_tv);
        titleTv.setText(collectiontips.getExamTitle());

        tipsTv = (TextView) rootView.findViewById(R.id.collection_tips_tv);
        tipsTv.setText(collectiontips.getTip());

        listView = (ListView) rootView.findViewById(R.id.collection_lv);


        // The adapter's third argument follows the same rule as the request's "from": "www" when
        // the activity's from is set, otherwise an empty string, including when no activity is
        // attached.
        if (((WrongTopicsAndCollectionActivity) getActivity()) != null) {
            if (((WrongTopicsAndCollectionActivity) getActivity()).from != null && !((WrongTopicsAndCollectionActivity) getActivity()).from.isEmpty()) {
                adapter = new CollectionAdapter(context, collectiontips, "www");
            } else {
                adapter = new CollectionAdapter(context, collectiontips, "");
            }
        } else {
            adapter = new CollectionAdapter(context, collectiontips, "");
        }

        listView.setAdapter(adapter);
    }
}
