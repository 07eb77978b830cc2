/*
 * Lists purchasable items in a ListView in one of two modes, chosen by whichever setter ran last.
 * setShoppingData supplies normal commodities plus coupon fields, and setShopBkktData switches to
 * a separate list of course packages. getCount and getView read isBkktMode to pick a list, and
 * each row shows a cover image, a title and a price after a yen sign. Tapping a package row opens
 * its course catalogue; tapping a normal row opens the commodity detail or the live merchandise
 * detail, depending on commodityType.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.CommodityDetailsActivity;
import com.wellera.activities.CourseCatalogueActivity;
import com.wellera.bean.RedCouponDetail;
import com.wellera.bean.Shopping;
import com.wellera.recentLive.LiveMerchandiseDetailActivity;
import com.wellera.utils.DateUtils;
import com.wellera.utils.SafeClickListener;
import com.wellera.view.CircleNetworkImage;

import java.util.List;

public class ShoppingAdapter extends BaseAdapter {


    private Context context;
    private List<Shopping> shoppingList;
    private List<Shopping.ShopBkkt> shopBkktList;
    private String commodityType;
    /**
     * Coupon values from setShoppingData, copied into the coupon info built for each normal row;
     * setShopBkktData leaves them as they were.
     */
    private String discountMoney,endTime,couponType,needMoney,couponId;
    /**
     * Selects which list getCount and getView read; set by whichever data setter ran last.
     */
    private boolean isBkktMode = false;
    private RedCouponDetail redCouponDetail;
    private RedCouponDetail.CouponInfo couponInfo;
    /**
     * The coupon id from the constructor, passed to the commodity detail screen; it is separate
     * from couponId, which comes from setShoppingData.
     */
    private String selectedCouponId;

    public ShoppingAdapter(Context context, String couponId) {
        this.context = context;
        this.selectedCouponId = couponId;
    }

    @Override
    public int getCount() {
        if (isBkktMode) {
            return shopBkktList != null ? shopBkktList.size() : 0;
        }
        return shoppingList != null ? shoppingList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getShopping(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Reads only the normal commodity list, whatever the mode.
     */
    public Shopping getShopping(int position) {
        return shoppingList.get(position);
    }

    private class ViewHolder {
        private CircleNetworkImage coverImage;
        private TextView titleText, priceText,tipText;
        private RelativeLayout itemLayout;

    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mulHolder;

        if (null == convertView) {
            mulHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.commonditychoose_item, null);
            mulHolder.itemLayout = (RelativeLayout) convertView
                    .findViewById(R.id.shopping);
            mulHolder.coverImage = (CircleNetworkImage) convertView
                    .findViewById(R.id.shopping_img);
            mulHolder.titleText = (TextView) convertView
                    .findViewById(R.id.shopping_title);
            mulHolder.priceText = (TextView) convertView
                    .findViewById(R.id.shopping_price);
            mulHolder.tipText = (TextView) convertView
                    .findViewById(R.id.text_ts);
            convertView.setTag(mulHolder);
        } else {
            mulHolder = (ViewHolder) convertView.getTag();
        }

        if (isBkktMode) {
            Shopping.ShopBkkt shopping = shopBkktList.get(position);
            // A cover that is empty or only whitespace is handled like a missing one and falls
            // back to the placeholder image.
            if (shopping.getCover() != null && shopping.getCover().trim().length() > 0) {
                mulHolder.coverImage.setImageUrl(shopping.getCover(),
                        App.imageLoader);
                mulHolder.coverImage.setErrorImageResId(R.mipmap.freelisteningdefaultimage);
            } else {
                mulHolder.coverImage.setImageUrl("",
                        App.imageLoader);
                mulHolder.coverImage.setDefaultImageResId(R.mipmap.freelisteningdefaultimage);
            }
            // Joins the category title, title and banxing value with hyphens, e.g. "A", "B" and
            // "C" give "A-B-C".
            String title = shopping.getCategoryTitle() + "-" + shopping.getTitle() + "-" + shopping.getBanxing();
            mulHolder.titleText.setText(title);
            String wholePrice = DateUtils.formatMoney(Double.valueOf(shopping.getPrice()));
            mulHolder.priceText.setText("¥" + wholePrice);
            // The listener is re-created on each bind and captures this row's package, so a
            // recycled row opens the catalogue for its current item, passing the package id as
            // "commodityId".
            mulHolder.itemLayout.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    Intent intent = new Intent(context, CourseCatalogueActivity.class);
                    intent.putExtra("commodityId", shopping.getId());
                    context.startActivity(intent);
                }
            });
        } else {
            final Shopping shopping = getShopping(position);
            if (shopping.getCoverUrl() != null && shopping.getCoverUrl().trim().length() > 0) {
                mulHolder.coverImage.setImageUrl(shopping.getCoverUrl(),
                        App.imageLoader);
                mulHolder.coverImage.setErrorImageResId(R.mipmap.freelisteningdefaultimage);
            } else {
                mulHolder.coverImage.setImageUrl("",
                        App.imageLoader);
                mulHolder.coverImage.setDefaultImageResId(R.mipmap.freelisteningdefaultimage);
            }
            mulHolder.titleText.setText(shopping.getLongTitle());
            String wholePrice = DateUtils.formatMoney(Double.valueOf(shopping.getGoodsPrice()));
            mulHolder.priceText.setText("¥" + wholePrice);
            //把需要的值添加到实体类中
            redCouponDetail = new RedCouponDetail();
            couponInfo = new RedCouponDetail.CouponInfo();
            redCouponDetail.setCouponInfo(couponInfo);
            // Parsed only when non-empty; a value that is not a number makes Integer.parseInt
            // throw NumberFormatException here, during binding.
            if (!TextUtils.isEmpty(commodityType)) {
                couponInfo.setCommidityType(Integer.parseInt(commodityType));
            }
            couponInfo.setDiscountMoney(discountMoney);
            couponInfo.setEndtime(endTime);
            couponInfo.setCouponType(couponType);
            couponInfo.setCouponId(couponId);
            couponInfo.setNeedMoney(needMoney);
            couponInfo.setIsDraw("1");
            couponInfo.setMystate("0");

            mulHolder.itemLayout.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // Routing: an empty commodityType or "3" opens the commodity detail with the
                    // item id, the constructor's coupon id and the course id. Any other non-empty
                    // value, e.g. "1", opens the live merchandise detail with the coupon detail,
                    // the item id and the whole item under "ytkmess".
                    if(!TextUtils.isEmpty(commodityType)){
                        if (TextUtils.equals("3", commodityType)) {
                            Intent intent = new Intent(context, CommodityDetailsActivity.class);
                            intent.putExtra("id", getShopping(position).getId());
                            intent.putExtra("couponId",selectedCouponId);
                            intent.putExtra("courseId",getShopping(position).getCourseId());
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, LiveMerchandiseDetailActivity.class);
                            intent.putExtra("redCouponDetail",redCouponDetail);
                            intent.putExtra("commodityId", shopping.getId());
                            intent.putExtra("ytkmess", shopping);
                            context.startActivity(intent);
                        }
                    }else {
                        Intent intent = new Intent(context, CommodityDetailsActivity.class);
                        intent.putExtra("id", getShopping(position).getId());
                        intent.putExtra("couponId",selectedCouponId);
                        intent.putExtra("courseId",getShopping(position).getCourseId());
                        context.startActivity(intent);
                    }
                }
            });
        }

        return convertView;
    }


    /**
     * Switches to normal mode, keeps the caller's list by reference along with the coupon fields,
     * then refreshes.
     */
    public void setShoppingData(List<Shopping> shoppingList,String commodityType, String discountMoney, String endTime,
                                String couponType,String needMoney,String couponId) {
        this.isBkktMode = false;
        this.shoppingList = shoppingList;
        this.commodityType = commodityType;
        this.discountMoney = discountMoney;
        this.endTime = endTime;
        this.couponType = couponType;
        this.needMoney = needMoney;
        this.couponId = couponId;
        notifyDataSetChanged();
    }

    /**
     * Switches to package mode; the earlier normal list and coupon fields stay in memory and show
     * again only after setShoppingData, which overwrites them.
     */
    public void setShopBkktData(String couponId, List<Shopping.ShopBkkt> shopBkktList, String commodityType) {
        this.isBkktMode = true;
        this.shopBkktList = shopBkktList;
        this.commodityType = commodityType;
        notifyDataSetChanged();
    }


}
