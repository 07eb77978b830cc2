/*
 * Shows orders in a list widget, one row per entry with avatar, nickname, phone, time, title and
 * real price. setItems swaps the list in and calls notifyDataSetChanged. getView reuses recycled
 * rows through an OrderViewHolder kept in the view tag and fills each field from the entry at that
 * position.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.RecommendOrderListBean;
import com.wellera.view.CircleNetworkImage;

import java.util.List;

public class OrderAdapter extends BaseAdapter {
    private Context context;
    private List<RecommendOrderListBean.OrderNumList> items;

    /**
     * Keeps the list reference and calls notifyDataSetChanged so the widget asks for rows again. A
     * null list shows nothing, because getCount then returns zero.
     */
    public void setItems(List<RecommendOrderListBean.OrderNumList> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public OrderAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderAdapter.OrderViewHolder holder;

        if (convertView == null) {
            holder = new OrderAdapter.OrderViewHolder();
            // The parent supplies layout parameters for the row's root, while attachToRoot false
            // leaves attaching the row to the list widget.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recommend_order_list,
                    parent, false);

            holder.avatar = (CircleNetworkImage) convertView
                    .findViewById(R.id.iv_avatar);
            holder.nicknameText = (TextView) convertView
                    .findViewById(R.id.tv_nickname);
            holder.phoneText = (TextView) convertView
                    .findViewById(R.id.tv_phone);
            holder.timeText = (TextView) convertView
                    .findViewById(R.id.tv_time);
            holder.titleText = (TextView) convertView
                    .findViewById(R.id.tv_title);
            holder.priceText = (TextView) convertView
                    .findViewById(R.id.tv_price);
            convertView.setTag(holder);
        } else {
            // A recycled row carries the OrderViewHolder that was set in its tag when it was first
            // inflated, so no view lookup is repeated.
            holder = (OrderViewHolder) convertView.getTag();
        }
        // 绑定数据
        holder.avatar.setImageUrl(items.get(position).getIcon(),App.imageLoader);
        // A present nickname is wrapped in parentheses. An empty or null one sets empty text
        // instead of being skipped, so a recycled row never shows another entry's name.
        if (!TextUtils.isEmpty(items.get(position).getNickname())) {
            holder.nicknameText.setText("(" + items.get(position).getNickname() + ")");
        } else {
            holder.nicknameText.setText("");
        }
        holder.phoneText.setText(items.get(position).getTel());
        holder.timeText.setText(items.get(position).getAddTime());
        holder.titleText.setText(items.get(position).getTitle());
        // The real price is prefixed with "￥" and shown only when non-empty.
        if (!TextUtils.isEmpty(items.get(position).getRealPrice())) {
            holder.priceText.setText("￥" + items.get(position).getRealPrice());
        } else {
            holder.priceText.setText("");
        }
        return convertView;
    }

    class OrderViewHolder {
        private CircleNetworkImage avatar;
        private TextView nicknameText;
        private TextView phoneText;
        private TextView timeText;
        private TextView titleText;
        private TextView priceText;
    }
}
