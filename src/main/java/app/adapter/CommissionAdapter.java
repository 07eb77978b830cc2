/*
 * Shows commission records in a list widget, one row per entry with avatar, nickname, phone, time
 * and a signed amount. The adapter starts with no list; setItems swaps the list in and calls
 * notifyDataSetChanged so the widget rebuilds its rows. getView reuses recycled rows through a
 * CommissionViewHolder kept in the view tag and fills each field from the entry at that position.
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
import com.wellera.bean.RecommendCommissionListBean;
import com.wellera.view.CircleNetworkImage;

import java.util.List;

public class CommissionAdapter extends BaseAdapter {
    private Context context;
    private List<RecommendCommissionListBean.CommissionNumList> items;

    /**
     * Stores the given list reference and then asks the widget to redraw. Passing null makes
     * getCount return zero, so nothing is shown.
     */
    public void setItems(List<RecommendCommissionListBean.CommissionNumList> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public CommissionAdapter(Context context) {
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
        CommissionAdapter.CommissionViewHolder holder;

        if (convertView == null) {
            holder = new CommissionAdapter.CommissionViewHolder();
            // Inflating with the parent and attachToRoot false applies the parent's layout
            // parameters to the row but leaves attaching it to the list widget.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recommend_commissoin_list,
                    parent, false);

            holder.avatar = (CircleNetworkImage) convertView
                    .findViewById(R.id.iv_avatar);
            holder.nicknameText = (TextView) convertView
                    .findViewById(R.id.tv_nickname);
            holder.phoneText = (TextView) convertView
                    .findViewById(R.id.tv_phone);
            holder.timeText = (TextView) convertView
                    .findViewById(R.id.tv_time);
            holder.priceText = (TextView) convertView
                    .findViewById(R.id.tv_price);
            convertView.setTag(holder);
        } else {
            holder = (CommissionAdapter.CommissionViewHolder)
                    convertView.getTag();
        }
        // 绑定数据
        holder.avatar.setImageUrl(items.get(position).getIcon(),App.imageLoader);
        if (!TextUtils.isEmpty(items.get(position).getNickname())) {
            // A non-empty nickname is wrapped in parentheses. An empty or null one clears the text
            // so that a recycled row shows no stale name.
            holder.nicknameText.setText("(" + items.get(position).getNickname() + ")");
        } else {
            holder.nicknameText.setText("");
        }
        holder.phoneText.setText(items.get(position).getTel());
        holder.timeText.setText(items.get(position).getAddTime());
        if (!TextUtils.isEmpty(items.get(position).getMoney())) {
            // Any amount containing a minus sign is shown as a debit. Every '-' is removed and "-
            // ￥" is put in front, so "-12.50" becomes "- ￥12.50", while "12.50" becomes "+
            // ￥12.50". An empty amount clears the text.
            if (items.get(position).getMoney().contains("-")) {
                holder.priceText.setText("- ￥" + items.get(position).getMoney().replace("-",""));
            } else {
                holder.priceText.setText("+ ￥" + items.get(position).getMoney());
            }
        } else {
            holder.priceText.setText("");
        }
        return convertView;
    }

    class CommissionViewHolder {
        private CircleNetworkImage avatar;
        private TextView nicknameText;
        private TextView phoneText;
        private TextView timeText;
        private TextView priceText;
    }
}
