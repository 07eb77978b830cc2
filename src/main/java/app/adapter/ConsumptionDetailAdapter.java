/*
 * Lists account transactions. Each ConsumptionDetail becomes a row with a title, an optional order
 * number, a time, and an icon and amount text chosen by the sign of its amount. The caller
 * supplies data through setDetails, which also triggers a redraw; until then the list shows no
 * rows. Row views are recycled through a ViewHolder held in the view's tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.bean.ConsumptionDetail;
import com.wellera.utils.DateUtils;

import java.util.List;

public class ConsumptionDetailAdapter extends BaseAdapter {

    private List<ConsumptionDetail> details;
    private Context context;


    /**
     * Replaces the whole list and calls notifyDataSetChanged so the list view rebinds; passing
     * null empties the list, since getCount then reports zero.
     */
    public void setDetails(List<ConsumptionDetail> details) {
        this.details = details;
        notifyDataSetChanged();
    }

    public ConsumptionDetailAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return details != null ? details.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // Only a missing convertView inflates a new row, attached to parent for layout params but
        // not added to it. Otherwise the cached holder from the tag is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.consumption_details_adapter_item, parent, false);
            holder.typeIcon = (ImageView) view.findViewById(R.id.buy_type_iv);
            holder.typeText = (TextView) view.findViewById(R.id.buy_type_tv);
            holder.orderNumberText = (TextView) view.findViewById(R.id.order_number_tv);
            holder.timeText = (TextView) view.findViewById(R.id.consumption_time_tv);
            holder.amountText = (TextView) view.findViewById(R.id.consumption_tv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        ConsumptionDetail ConsumptionDetail = details.get(position);

        // A negative amount is treated as a purchase and any other, including zero, as a top-up.
        // The same test later picks the sign shown in the amount text.
        holder.typeIcon.setImageResource(ConsumptionDetail.getAmount().doubleValue() < 0.0 ? R.mipmap.buy_commodity :
                R.mipmap.recharge_icon);
        holder.typeText.setText(ConsumptionDetail.getTitle());
        String orID= ConsumptionDetail.getOrderid();

        // A blank or whitespace-only order id hides the order line. The text is also cleared, so a
        // recycled row cannot keep an older order number.
        if (orID.trim().length() > 0) {
            holder.orderNumberText.setVisibility(View.VISIBLE);
            holder.orderNumberText.setText(String.format(context.getString(R.string.set_order_id),
                    orID));
        } else {
            holder.orderNumberText.setVisibility(View.GONE);
            holder.orderNumberText.setText("");
        }

        holder.timeText.setText(ConsumptionDetail.getAddtime());
        // Negative amounts are shown as formatMoney returns them, while the rest get a leading
        // "+". For example, an amount of 50 shows as "+" followed by formatMoney's text for 50.
        holder.amountText.setText(ConsumptionDetail.getAmount().doubleValue() < 0.0 ? DateUtils.formatMoney(ConsumptionDetail.getAmount()) :
                "+" + DateUtils.formatMoney(ConsumptionDetail.getAmount()));
        return view;
    }


    class ViewHolder {
        private ImageView typeIcon;//购买类型Icon
        private TextView typeText;//购买类型
        private TextView orderNumberText;//订单号
        private TextView timeText;//消费时间
        private TextView amountText;//消费金额
    }

}
