/*
 * Shows one combined list of coupons from two sources. Positions below the size of the
 * question-bank list map to BkktData entries, and the rest map to MyCoupn entries offset by that
 * size. Both kinds fill the same row through bind. Each row builds an Intent for
 * CommondityChooseActivity that carries the coupon's id, goods type, amounts and end time, and
 * whether it is a question-bank coupon. The state given at construction and the showStateCover
 * flag decide whether the row offers that Intent behind its use button or shows a state label
 * instead.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.activities.CommondityChooseActivity;
import com.wellera.bean.MyCoupn;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's coupons of one state (0 usable, 1 used, 2 expired): first the question-bank coupons
 * (BkktData), then the other coupons. A usable coupon's button opens the goods it can be used on.
 */
public class CouponAdapter extends BaseAdapter {

    private Context context;
    private int state;
    private boolean showStateCover;
    private List<MyCoupn> coupons = new ArrayList<>();
    /**
     * Both lists start empty so getCount works before setData. setData then replaces them by
     * reference.
     */
    private List<MyCoupn.BkktData> bkktCoupons = new ArrayList<>();

    public CouponAdapter(Context context, int state) {
        this.context = context;
        this.state = state;
    }

    /**
     * When true, used and expired coupons carry their state label instead of the use button.
     */
    public void setShowStateCover(boolean showStateCover) {
        this.showStateCover = showStateCover;
        notifyDataSetChanged();
    }

    public void setData(List<MyCoupn> coupons, List<MyCoupn.BkktData> bkktCoupons) {
        this.coupons = coupons;
        this.bkktCoupons = bkktCoupons;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // For example, 2 question-bank and 3 other coupons give 5 rows: positions 0 to 1 and 2 to
        // 4.
        return bkktCoupons.size() + coupons.size();
    }

    @Override
    public Object getItem(int position) {
        // With 2 question-bank coupons, position 3 maps to index 1 of coupons.
        return position < bkktCoupons.size() ? bkktCoupons.get(position) : coupons.get(position - bkktCoupons.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder is created once per inflated row and kept as its tag, so recycled rows skip
        // the view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_coupon, parent, false);
            holder = new ViewHolder();
            holder.priceText = convertView.findViewById(R.id.coupon_price_tv);
            holder.conditionText = convertView.findViewById(R.id.coupon_condition_tv);
            holder.titleText = convertView.findViewById(R.id.coupon_title_tv);
            holder.timeText = convertView.findViewById(R.id.coupon_time_tv);
            holder.useText = convertView.findViewById(R.id.coupon_use_tv);
            holder.stateText = convertView.findViewById(R.id.coupon_state_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Built on every bind because its extras depend on the coupon at this position. The click
        // lambda captures this instance.
        final Intent intent = new Intent(context, CommondityChooseActivity.class).putExtra("isMyCoupon", true);
        if (position < bkktCoupons.size()) {
            MyCoupn.BkktData coupon = bkktCoupons.get(position);
            bind(holder, coupon.getDiscountMoney(), coupon.getNeedMoney(), coupon.getTitle(), coupon.getEndTime());
            intent.putExtra("isBkkt", true)
                    .putExtra("couponId", coupon.getId())
                    .putExtra("commidityType", coupon.getCommidityType())
                    .putExtra("discountMoney", coupon.getDiscountMoney())
                    .putExtra("needMoney", coupon.getNeedMoney())
                    .putExtra("endTime", coupon.getEndTime());
        } else {
            MyCoupn coupon = coupons.get(position - bkktCoupons.size());
            bind(holder, coupon.getDiscountMoney(), coupon.getNeedMoney(), coupon.getTitle(), coupon.getEndTime());
            // couponType is sent only for the other coupons. The question-bank branch leaves it
            // out.
            intent.putExtra("isBkkt", false)
                    .putExtra("couponId", coupon.getId())
                    .putExtra("commidityType", coupon.getCommidityType())
                    .putExtra("discountMoney", coupon.getDiscountMoney())
                    .putExtra("needMoney", coupon.getNeedMoney())
                    .putExtra("endTime", coupon.getEndTime())
                    .putExtra("couponType", coupon.getCouponType());
        }
        // The label replaces the button only when the cover is on and the state is not 0. Usable
        // coupons, and any state when the cover is off, keep the button. State 1 gets the used
        // label, and every other non-zero state gets the expired one.
        if (showStateCover && state != 0) {
            holder.useText.setVisibility(View.GONE);
            holder.stateText.setVisibility(View.VISIBLE);
            holder.stateText.setText(state == 1 ? "已使用" : "已过期");
            // Clears any listener a recycled row still holds from a usable coupon.
            holder.useText.setOnClickListener(null);
        } else {
            // Both visibilities are set in each branch because a recycled row may come from the
            // other branch.
            holder.useText.setVisibility(View.VISIBLE);
            holder.stateText.setVisibility(View.GONE);
            holder.useText.setOnClickListener(v -> context.startActivity(intent));
        }
        return convertView;
    }

    private void bind(ViewHolder holder, String discountMoney, String needMoney, String title, String endTime) {
        // The discount amount is shown as given, after the currency sign.
        holder.priceText.setText("￥" + discountMoney);
        // needMoney that is null, empty or numerically zero means no minimum spend. "0.00" also
        // counts as zero because it is compared as a number. Otherwise the threshold is shown, so
        // "100" gives a label with 100. A non-empty value must be numeric, since parseDouble
        // throws otherwise.
        if (needMoney == null || needMoney.isEmpty() || Double.parseDouble(needMoney) == 0) {
            holder.conditionText.setText("无门槛使用");
        } else {
            holder.conditionText.setText("满" + needMoney + "使用");
        }
        holder.titleText.setText(title);
        holder.timeText.setText("有效期至" + endTime);
    }

    class ViewHolder {
        TextView priceText;
        TextView conditionText;
        TextView titleText;
        TextView timeText;
        TextView useText;
        TextView stateText;
    }
}
