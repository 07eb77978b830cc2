/*
 * Pages through the category's micro classes into a two-column grid. onCreate sends page 1 and
 * adds a scroll listener that asks for the next page, using the same params map, once the grid
 * cannot scroll further down. onJsonResponse appends each page to microClasses, which the adapter
 * and the click handler share. loading and hasMore gate the listener so that only one page request
 * is out at a time.
 */
package com.wellera.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MicroClassAdapter;

import com.google.gson.Gson;
import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.HomepageMicroClass;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/** 微课: the micro classes of the exam (categoryId) in two columns; a tap plays it in MicroclassPlayActivity. */
public class MicroclassActivity extends BaseActivity {

    private String categoryId;
    /**
     * The adapter shows this list, and a tap passes it whole to the player along with the tapped
     * position.
     */
    private final ArrayList<HomepageMicroClass> microClasses = new ArrayList<>();
    private int pageIndex = 1;
    /**
     * Starts true because page 1 is requested in onCreate, so scrolling cannot request again until
     * that reply clears it.
     */
    private boolean loading = true;
    /**
     * Updated after each reply: a page with fewer than 10 items ends the paging.
     */
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_microclass);
        categoryId = getIntent().getStringExtra("categoryId");
        RecyclerView grid = findViewById(R.id.microclass_rv);
        grid.setLayoutManager(new GridLayoutManager(this, 2));
        MicroClassAdapter adapter = new MicroClassAdapter(this, microClasses);
        adapter.setOnItemClickListener((view, position) -> startActivity(new Intent(this, MicroclassPlayActivity.class)
                .putExtra("ID", microClasses.get(position).getId())
                .putExtra("microclasslist", microClasses)
                .putExtra("selectpostion", position)
                .putExtra("categoryId", categoryId)));
        grid.setAdapter(adapter);
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("market", App.channel);
        params.put("categoryId", categoryId);
        params.put("pageIndex", "1");
        // The page size of 10 must match the ">= 10" check in onJsonResponse that decides whether
        // more pages exist.
        params.put("pageSize", "10");
        requestApiWithCode(App.baseUrl + "/index/getMicroClassroomList", "获取微课堂列表", params, 2430280);
        grid.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) returning false means the grid has reached its bottom.
                if (!loading && hasMore && !recyclerView.canScrollVertically(1)) {
                    loading = true;
                    // The listener changes the captured params map in place. The pre-increment
                    // means pageIndex already holds the requested page when its reply arrives.
                    params.put("pageIndex", String.valueOf(++pageIndex));
                    requestApiWithCode(App.baseUrl + "/index/getMicroClassroomList", "获取微课堂列表", params, 2430280);
                }
            }
        });
    }

    @Override
    protected void onJsonResponse(JSONObject jsonObject, int code) {
        JSONArray list = jsonObject.optJSONArray("list");
        // Only page 1 clears the list; later pages append to it.
        if (pageIndex == 1) microClasses.clear();
        for (int i = 0; list != null && i < list.length(); i++) {
            microClasses.add(new Gson().fromJson(list.optJSONObject(i).toString(), HomepageMicroClass.class));
        }
        loading = false;
        // A reply of 10 items keeps paging; 7 items, or a missing list, sets hasMore false.
        hasMore = list != null && list.length() >= 10;
        ((RecyclerView) findViewById(R.id.microclass_rv)).getAdapter().notifyDataSetChanged();
    }
}
