/*
 * Loads one course commodity from the server and fills the goods page from it. onCreate picks the
 * commodity id from the intent, wires the buy button and sends the detail request. onJsonResponse
 * parses the reply into the commodity field, fills the header views and hands the same parsed
 * object to the introduction and teacher fragments. The buy button reads that field, so it does
 * nothing until the reply has arrived.
 */
package com.wellera.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.CommodityData;
import com.wellera.fragments.CourseIntroductionFragment;
import com.wellera.fragments.TeacherIntroFragment;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The course goods page of one commodity ("commodityId", or "id"): cover, title, price and sales, the course
 * introduction and its teachers. Buying goes to the VIP centre's price sheet for the goods' course.
 */
public class CourseCatalogueActivity extends BaseActivity {

    /**
     * Stays null until the detail reply is parsed, so the buy listener checks it and ignores a tap
     * made before then.
     */
    private CommodityData commodity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_catalogue);
        String commodityId = getIntent().getStringExtra("commodityId");
        // "commodityId" wins when both extras are present; "id" is read only when the first is
        // absent, so callers may use either key.
        if (commodityId == null) {
            commodityId = getIntent().getStringExtra("id");
        }
        findViewById(R.id.catalogue_buy).setOnClickListener(v -> {
            if (commodity != null) {
                // The categoryId is passed on from this activity's own intent, not from the
                // commodity; only courseid comes from the reply.
                startActivity(new Intent(this, VipCentreActivity.class).putExtra("courseId", commodity.getCourseid())
                        .putExtra("categoryId", getIntent().getStringExtra("categoryId")).putExtra("isBuy", true));
            }
        });
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("market", App.channel);
        params.put("commodityId", commodityId);
        // This request code must match the check in onJsonResponse; changing one without the other
        // makes the reply be dropped.
        requestApiWithCode(App.baseUrl + "/commodity/getCommodityDetail", "【选课】获取课程商品详情", params, 0x1991);
    }

    @Override
    protected void onJsonResponse(JSONObject jsonObject, int requestCode) {
        if (requestCode != 0x1991) {
            return;
        }
        // Gson maps the whole reply object onto CommodityData by field name.
        commodity = new Gson().fromJson(jsonObject.toString(), CommodityData.class);
        ((NetworkImageView) findViewById(R.id.catalogue_cover)).setImageUrl(commodity.getCover(), App.imageLoader);
        ((TextView) findViewById(R.id.catalogue_title)).setText(commodity.getTitle());
        ((TextView) findViewById(R.id.catalogue_price)).setText("￥" + commodity.getPrice());
        ((TextView) findViewById(R.id.catalogue_sales)).setText(commodity.getSalesVolume() + "人已购买");
        Bundle args = new Bundle();
        // Both fragments get the same Bundle, so they read the same serialized commodity under
        // "commodityData".
        args.putSerializable("commodityData", commodity);
        CourseIntroductionFragment introduction = new CourseIntroductionFragment();
        introduction.setArguments(args);
        TeacherIntroFragment teachers = new TeacherIntroFragment();
        teachers.setArguments(args);
        // commitAllowingStateLoss lets the replacement run even if the reply arrives after the
        // activity state was saved; in that case the fragments may not come back from saved state.
        getSupportFragmentManager().beginTransaction().replace(R.id.catalogue_introduction, introduction)
                .replace(R.id.catalogue_teachers, teachers).commitAllowingStateLoss();
    }
}
