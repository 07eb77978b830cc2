/*
 * Binds promotion account rows from a list of commission records, with the type passed to the
 * constructor choosing how each row reads. getView inflates item_account only when no view is
 * recycled and keeps its three TextViews in a ViewHolder tag. It then fills the title, amount and
 * time from the record at that position. The adapter keeps the list reference it was given, so
 * later changes by the caller show after notifyDataSetChanged.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.bean.RecommendCommissionListBean;

import java.util.List;

/**
 * Rows of the promotion account details. Type 1 lists the commission income (who, when, "+ ￥"),
 * type 2 the withdrawals (when, "- ￥").
 */
public class AccountAdapter extends BaseAdapter {

    private Context context;
    private List<RecommendCommissionListBean.CommissionNumList> items;
    /**
     * Only the value 1 is tested: 1 gives income rows, and any other value gives withdrawal rows.
     */
    private int type;

    public AccountAdapter(Context context, List<RecommendCommissionListBean.CommissionNumList> items, int type) {
        this.context = context;
        this.items = items;
        this.type = type;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return items == null ? 0 : items.size();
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_account, parent, false);
            holder = new ViewHolder();
            holder.titleText = convertView.findViewById(R.id.account_title_tv);
            holder.timeText = convertView.findViewById(R.id.account_time_tv);
            holder.moneyText = convertView.findViewById(R.id.account_money_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RecommendCommissionListBean.CommissionNumList item = items.get(position);
        // Every minus sign is removed because the row type supplies the sign. For example,
        // "-12.50" becomes "12.50" and shows as "- ￥12.50" on a withdrawal row. A null amount
        // shows the bare prefix.
        String money = item.getMoney() == null ? "" : item.getMoney().replace("-", "");
        if (type == 1) {
            // TextUtils.isEmpty treats null and "" alike, so either one falls back to the phone
            // number.
            holder.titleText.setText(TextUtils.isEmpty(item.getNickname()) ? item.getTel() : item.getNickname());
            holder.moneyText.setText("+ ￥" + money);
        } else {
            holder.titleText.setText("提现");
            holder.moneyText.setText("- ￥" + money);
        }
        // The time is shown as the record holds it, with no formatting.
        holder.timeText.setText(item.getAddTime());
        return convertView;
    }

    class ViewHolder {
        TextView titleText;
        TextView timeText;
        TextView moneyText;
    }
}
