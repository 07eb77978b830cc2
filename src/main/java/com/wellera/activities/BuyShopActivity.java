/*
 * Requests up to 100 commodities of the home course category from /fanli/getCommodityList. It
 * fills the public courseGoods list from the commodityList array, and only then places a
 * BuyShopFragment for the requested course id in the container.
 */
package com.wellera.activities;

import android.os.Bundle;
import android.text.TextUtils;

import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.CourseGood;
import com.wellera.fragments.BuyShopFragment;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The course goods of the current exam on sale, shown by a BuyShopFragment for the "courseId"
 * extra ("-99", the default, shows all courses).
 */
public class BuyShopActivity extends BaseActivity {

    /**
     * Public, and filled before the fragment is added, so it is complete by the time the fragment
     * exists.
     */
    public List<CourseGood> courseGoods = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_shop);
        HashMap<String, String> map = new HashMap<>();
        map.put("market", App.channel);
        map.put("isHomePage", "0");
        // A single page of 100 items; commodities past that are not requested.
        map.put("pageSize", "100");
        map.put("pageIndex", "1");
        map.put("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
        map.put("isRecommend", "0");
        map.put("uid", App.getAccount(context).getUid());
        requestApiWithCode(App.baseUrl + "/fanli/getCommodityList", "【推荐有礼】获取商品列表", map, 2305);
    }

    @Override
    protected void onJsonResponse(JSONObject json, int requestCode) {
        if (requestCode == 2305) {
            // Cleared first, so a repeated response replaces the goods instead of adding to them.
            courseGoods.clear();
            JSONArray ary = json.optJSONArray("commodityList");
            if (ary != null) {
                for (int i = 0; i < ary.length(); i++) {
                    courseGoods.add(new Gson().fromJson(ary.optJSONObject(i).toString(), CourseGood.class));
                }
            }
            String courseId = getIntent().getStringExtra("courseId");
            // A missing or empty extra becomes "-99".
            BuyShopFragment fragment = BuyShopFragment.newInstance(TextUtils.isEmpty(courseId) ? "-99" : courseId);
            fragment.setUserVisibleHint(true);
            // commitAllowingStateLoss lets the transaction go through even if the response arrives
            // after the activity's state was saved, where commit would throw.
            getSupportFragmentManager().beginTransaction().replace(R.id.buy_shop_container, fragment).commitAllowingStateLoss();
        }
    }
}
