/*
 * Loads a question-bank leaderboard for a category and course, either daily or monthly, and shows
 * the list along with the current user's own entry. loadRanking posts the request; a successful
 * response is parsed into rankingData and a message to rankingHandler runs updateRankingViews. The
 * day and month buttons set rankType and reload. updateRankingViews fills the user's entry in one
 * of two ways, depending on the response's rank field.
 */
package com.wellera.activities;

import app.adapter.RankingListAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.RankingData;
import com.wellera.utils.HttpUtils;
import com.wellera.utils.LogUtils;
import com.wellera.utils.PermissionUtils;
import com.wellera.utils.SafeClickListener;
import com.wellera.view.CircleNetworkImage;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RankingListActivity extends BaseActivity {

    private ListView listView;
    private RankingListAdapter adapter;
    private TextView rankText;
    private TextView nameText;
    private TextView countText;
    private ImageView rankImage;
    private CircleNetworkImage headPortrait;
    private TextView dayButton;
    private TextView monthButton;
    private ImageView dayImage;
    private ImageView monthImage;
    private TextView singleNameText;
    private LinearLayout topThreeLayout;

    /**
     * The day button sets "1" and the month button sets "2"; it is sent as the "type" parameter.
     */
    private String rankType = "1";
    private RankingData rankingData;
    private String categoryId;
    private String courseId;

    private final int refreshWhat = 1002;
    /**
     * Created without an explicit Looper, so it uses the looper of the thread that builds the
     * activity, and updateRankingViews runs there.
     */
    private Handler rankingHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == refreshWhat) {
                updateRankingViews();
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking_list);

        setUpViews();
    }

    private void setUpViews() {
        listView = (ListView) findViewById(R.id.id_list);
        adapter = new RankingListAdapter(this);
        listView.setAdapter(adapter);

        rankText = findViewById(R.id.id_rank_list);
        nameText = findViewById(R.id.id_name);
        singleNameText = findViewById(R.id.id_name_one);
        countText = findViewById(R.id.id_tv_number);
        rankImage = findViewById(R.id.id_rank_image);
        headPortrait = findViewById(R.id.head_portrait_cnwi);
        topThreeLayout = findViewById(R.id.id_ll_three);
        dayButton = findViewById(R.id.id_tv_day);
        monthButton = findViewById(R.id.id_tv_moth);
        dayImage = findViewById(R.id.id_image_day);
        monthImage = findViewById(R.id.id_image_moth);

        dayButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                switchRankType(true);
            }
        });
        monthButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                switchRankType(false);
            }
        });
        findViewById(R.id.title_bar_back).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        // A request is made only when an intent exists; missing extras are sent as null values.
        if (intent != null) {
            categoryId = intent.getStringExtra("categoryId");
            courseId = intent.getStringExtra("courseId");
            loadRanking();
        }
    }

    /**
     * Every call, including each switch between day and month, sends a new request and overwrites
     * rankingData on success.
     */
    public void loadRanking() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("categoryId", categoryId);
        params.put("courseId", courseId);
        params.put("type", rankType);
        params.put("market", App.channel);

        HttpUtils.request(context, logTag, App.baseUrl + "/index/getBKWQuestionBankRank",
                "【首页】获取帮考题库排行榜", params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideLoading();
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            int errcode = jsonObj.optInt("errcode");
                            if (errcode == 0) {
                                // The raw response text is mapped straight onto the bean.
                                rankingData = new Gson().fromJson(response, RankingData.class);
                                rankingHandler.sendEmptyMessage(refreshWhat);
                            } else {
                                // Server errors are only logged, so the views keep showing the
                                // previous data.
                                LogUtils.log("VolleyHttpUtil", jsonObj.optString("errmsg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure shows a toast and nothing retries the request.
                        showNetworkErrorToast(context);
                    }
                });
    }

    private void updateRankingViews() {
        if (rankingData == null) return;

        if (rankingData.getList() != null) {
            // The adapter list is replaced only when the response carries one.
            adapter.setItems(rankingData.getList());
        }

        // When rank is "1", the user's entry is found in the list by isMine "1". The 0-based index
        // maps to a medal image for indexes 0 to 2, and to the number index+1 otherwise (index 4
        // shows "5"). If no row is flagged, myRank stays 0 and the first row's data is shown.
        if (rankingData.getRank().equals("1")) {
            int myRank = 0;
            for (int i = 0; i < rankingData.getList().size(); i++) {
                if (rankingData.getList().get(i).getIsMine().equals("1")) {
                    myRank = i;
                    break;
                }
            }
            if (myRank == 0) {
                rankText.setVisibility(View.GONE);
                rankImage.setVisibility(View.VISIBLE);
                rankImage.setImageResource(R.mipmap.ranking_one);
            } else if (myRank == 1) {
                rankText.setVisibility(View.GONE);
                rankImage.setVisibility(View.VISIBLE);
                rankImage.setImageResource(R.mipmap.ranking_two);
            } else if (myRank == 2) {
                rankText.setVisibility(View.GONE);
                rankImage.setVisibility(View.VISIBLE);
                rankImage.setImageResource(R.mipmap.ranking_three);
            } else {
                rankText.setVisibility(View.VISIBLE);
                rankImage.setVisibility(View.GONE);
                rankText.setText(String.valueOf(myRank + 1));
            }
            // In this branch the name line is shown and the top-three layout is hidden; avatar,
            // count and name come from the located list row.
            nameText.setVisibility(View.VISIBLE);
            topThreeLayout.setVisibility(View.GONE);
            loadHeadImage(headPortrait, rankingData.getList().get(myRank).getHeadImg());
            countText.setText(rankingData.getList().get(myRank).getCount());
            nameText.setText(rankingData.getList().get(myRank).getNickName());
        } else {
            nameText.setVisibility(View.GONE);
            topThreeLayout.setVisibility(View.VISIBLE);
            singleNameText.setText(rankingData.getNickName());
            countText.setText(rankingData.getCount());
            loadHeadImage(headPortrait, rankingData.getHeadImg());
            rankText.setVisibility(View.INVISIBLE);
            rankImage.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty URL is replaced by an empty string before it is passed to setImageUrl.
     */
    private void loadHeadImage(CircleNetworkImage imageView, String url) {
        if (url != null && url.length() > 0) {
            imageView.setImageUrl(url, App.imageLoader);
        } else {
            imageView.setImageUrl("", App.imageLoader);
        }
    }

    /**
     * Only one underline image is visible at a time; the list reloads for the new type.
     */
    private void switchRankType(boolean day) {
        if (day) {
            dayImage.setVisibility(View.VISIBLE);
            monthImage.setVisibility(View.INVISIBLE);
            rankType = "1";
        } else {
            monthImage.setVisibility(View.VISIBLE);
            dayImage.setVisibility(View.INVISIBLE);
            rankType = "2";
        }
        loadRanking();
    }

    @Override
    public void setStatusBar() {
        super.setStatusBar();
        // Same status bar handling as the other activities: dark text if possible, otherwise a
        // fixed colour.
        if (!PermissionUtils.setStatusBarDarkTheme(this, true)) {
            PermissionUtils.setStatusBarColor(this, 1426063360);
        }
    }
}
