/*
 * Shows one goods item with its coupon and the price after the coupon; the buy button opens
 * CourseCatalogueActivity with the goods' course id and the commodityId passed in to this screen.
 */
package com.wellera.recentLive;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.BaseActivity;
import com.wellera.activities.CourseCatalogueActivity;
import com.wellera.bean.RedCouponDetail;
import com.wellera.bean.Shopping;
import com.wellera.utils.DateUtils;

/** A goods ("ytkmess") with the chosen coupon ("redCouponDetail"): its price after the coupon; buying opens the goods page. */
public class LiveMerchandiseDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_merchandise_detail);
        Shopping goods = (Shopping) getIntent().getSerializableExtra("ytkmess");
        RedCouponDetail.CouponInfo coupon = ((RedCouponDetail) getIntent().getSerializableExtra("redCouponDetail")).getCouponInfo();
        double price = Double.parseDouble(goods.getGoodsPrice());
        // Both strings must parse as numbers, or parseDouble throws; the final price is clamped at
        // zero, so a price of 30 with a discount of 50 shows 0.
        double discount = Double.parseDouble(coupon.getDiscountMoney());
        ((NetworkImageView) findViewById(R.id.merchandise_cover)).setImageUrl(goods.getCoverUrl(), App.imageLoader);
        ((TextView) findViewById(R.id.merchandise_title)).setText(goods.getLongTitle());
        ((TextView) findViewById(R.id.merchandise_price)).setText("￥" + DateUtils.formatMoney(price));
        ((TextView) findViewById(R.id.merchandise_coupon)).setText("优惠券抵扣￥" + DateUtils.formatMoney(discount) + "，有效期至" + coupon.getEndtime());
        ((TextView) findViewById(R.id.merchandise_final_price)).setText("券后价￥" + DateUtils.formatMoney(Math.max(price - discount, 0)));
        // commodityId is forwarded from this screen's own intent, not taken from the goods.
        findViewById(R.id.merchandise_buy).setOnClickListener(v -> startActivity(new Intent(this, CourseCatalogueActivity.class)
                .putExtra("commodityId", getIntent().getStringExtra("commodityId")).putExtra("courseId", goods.getCourseId())));
    }
}
