/*
 * Fetches the course's membership goods from /commodity/getMemberGoods and parses the reply with
 * Gson into detailsData. It then shows one VipCentreDetailsFragment page per module, giving each
 * fragment only its index as "position". Once the adapter is set, the pager jumps without
 * animation to the first module whose title equals the "title" extra, and stays on page 0 when
 * none matches. The buy button replaces this screen with VipCentreActivity, passing isBuy true.
 * The pager's page count is read from detailsData, so the adapter is only attached after that
 * field is filled.
 */
package com.wellera.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.VipCentreAllData;
import com.wellera.fragments.VipCentreDetailsFragment;
import com.wellera.utils.SafeClickListener;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The VIP privileges one by one: a page (VipCentreDetailsFragment) per module of the course's
 * membership goods, opened at the module the VIP centre grid was tapped on ("title"). The button
 * carries the VIP centre's buy label and opens the VIP centre with its price sheet.
 */
public class VipCentreDetailsActivity extends BaseActivity {

    /**
     * Parsed reply of the membership-goods request. It is null until the reply arrives and is
     * replaced on every reply carrying request code 1114246.
     */
    public VipCentreAllData detailsData;

    private ViewPager pager;
    private String courseId;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_centre_details);
        // courseId is used twice: it goes into the goods request and is passed on to
        // VipCentreActivity. title only chooses the opening page.
        courseId = getIntent().getStringExtra("courseId");
        title = getIntent().getStringExtra("title");
        pager = findViewById(R.id.vip_details_vp);
        TextView buyButton = findViewById(R.id.vip_details_buy_tv);
        // The label is read as a CharSequence, so styled text from the caller keeps its spans.
        // Without the extra, the layout's own text stays.
        CharSequence buyLabel = getIntent().getCharSequenceExtra("VipOpenState_Btn");
        if (buyLabel != null) {
            buyButton.setText(buyLabel);
        }
        buyButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                startActivity(new Intent(context, VipCentreActivity.class)
                        .putExtra("courseId", courseId)
                        .putExtra("isBuy", true));
                // Finishing here means that pressing back from VipCentreActivity does not return
                // to this screen.
                finish();
            }
        });
        requestMemberGoods();
    }

    private void requestMemberGoods() {
        HashMap<String, String> params = new HashMap<>();
        // App.getInstance().homeCourses is dereferenced below without a check, so it must already
        // be loaded when this screen opens.
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("market", App.channel);
        params.put("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
        params.put("courseId", courseId);
        params.put("from", "androidapp");
        // The request code 1114246 is what ties the reply to the branch in onJsonResponse; the two
        // must change together.
        requestApiWithCode(App.baseUrl + "/commodity/getMemberGoods", "获取会员商品详情", params, 1114246);
    }

    @Override
    protected void onJsonResponse(JSONObject jsonObject, int requestCode) {
        super.onJsonResponse(jsonObject, requestCode);
        if (requestCode == 1114246) {
            // Gson maps the whole reply object onto VipCentreAllData. A reply without a module
            // list returns before any adapter is set, leaving the pager empty.
            detailsData = new Gson().fromJson(jsonObject.toString(), VipCentreAllData.class);
            if (detailsData.getModuleList() == null) {
                return;
            }
            // The adapter is set before setCurrentItem because the pager can only move to an index
            // its adapter counts. With modules A, B, C and title "B", the loop stops at i = 1 and
            // opens on B. A null title, or no match, leaves page 0.
            pager.setAdapter(new DetailsPagerAdapter());
            for (int i = 0; i < detailsData.getModuleList().size(); i++) {
                if (detailsData.getModuleList().get(i).getTitle() != null
                        && detailsData.getModuleList().get(i).getTitle().equals(title)) {
                    pager.setCurrentItem(i, false);
                    break;
                }
            }
        }
    }

    /**
     * Pages come from the activity's support fragment manager. The count is the size of
     * detailsData's module list, which is non-null whenever this adapter exists, since
     * onJsonResponse attaches it only after that check.
     */
    class DetailsPagerAdapter extends FragmentPagerAdapter {

        DetailsPagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            // Each page receives only its index; no module data travels in the fragment's
            // arguments.
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            VipCentreDetailsFragment fragment = new VipCentreDetailsFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return detailsData.getModuleList().size();
        }
    }
}
