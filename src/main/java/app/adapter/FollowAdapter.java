/*
 * Shows followers in a list widget, one row each with avatar, nickname, phone and subscribe time.
 * setItems swaps the list in and calls notifyDataSetChanged. getView reuses recycled rows through
 * a FollowViewHolder kept as the view tag and fills each field from the entry at that position.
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
import com.wellera.bean.RecommendListBean;
import com.wellera.view.CircleNetworkImage;

import java.util.List;

public class FollowAdapter extends BaseAdapter {
    private Context context;
    private List<RecommendListBean.FollowNumList> items;

    /**
     * Keeps the given list reference. A null list makes getCount report zero rows, while getItem
     * and getView need a non-null list.
     */
    public void setItems(List<RecommendListBean.FollowNumList> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public FollowAdapter(Context context) {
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
        FollowAdapter.FollowViewHolder holder;

        if (convertView == null) {
            holder = new FollowAdapter.FollowViewHolder();
            // Uses the same item_recommend_list layout as RegisterAdapter, so both depend on the
            // four view IDs looked up below.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recommend_list,
                    parent, false);

            holder.avatar = (CircleNetworkImage) convertView
                    .findViewById(R.id.iv_avatar);
            holder.nicknameText = (TextView) convertView
                    .findViewById(R.id.tv_nickname);
            holder.phoneText = (TextView) convertView
                    .findViewById(R.id.tv_phone);
            holder.timeText = (TextView) convertView
                    .findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (FollowAdapter.FollowViewHolder)
                    convertView.getTag();
        }
        // 绑定数据
        holder.avatar.setImageUrl(items.get(position).getAvatar(),App.imageLoader);
        holder.nicknameText.setText(items.get(position).getNickname());
        // A non-empty phone is shown in parentheses. An empty or null phone clears the text, so a
        // recycled row keeps no old number.
        if (!TextUtils.isEmpty(items.get(position).getPhone())) {
            holder.phoneText.setText("(" + items.get(position).getPhone() + ")");
        } else {
            holder.phoneText.setText("");
        }
        holder.timeText.setText(items.get(position).getSubscribeTime());
        return convertView;
    }

    /**
     * Holds the four views looked up at inflation, so later binds only set data.
     */
    class FollowViewHolder {
        private CircleNetworkImage avatar;
        private TextView nicknameText;
        private TextView phoneText;
        private TextView timeText;
    }
}
