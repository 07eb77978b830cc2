/*
 * Shows registered users in a list widget, one row per entry with avatar, nickname, phone and add
 * time. setItems swaps the list in and calls notifyDataSetChanged. getView reuses recycled rows
 * through a RegisterViewHolder kept in the view tag and fills each field from the entry at that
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
import com.wellera.bean.RecommendRegisterListBean;
import com.wellera.view.CircleNetworkImage;

import java.util.List;

public class RegisterAdapter extends BaseAdapter {
    private Context context;
    private List<RecommendRegisterListBean.RegisterNumList> items;

    /**
     * Keeps the given list reference. A null list makes getCount return zero, while getItem and
     * getView need a non-null list.
     */
    public void setItems(List<RecommendRegisterListBean.RegisterNumList> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public RegisterAdapter(Context context) {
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
        RegisterAdapter.RegisterViewHolder holder;

        if (convertView == null) {
            holder = new RegisterAdapter.RegisterViewHolder();
            // Shares item_recommend_list with FollowAdapter and relies on the same iv_avatar,
            // tv_nickname, tv_phone and tv_time IDs.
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
            holder = (RegisterViewHolder)
                    convertView.getTag();
        }
        // 绑定数据
        holder.avatar.setImageUrl(items.get(position).getIcon(),App.imageLoader);
        holder.nicknameText.setText(items.get(position).getNickname());
        // The phone comes from getTel. A non-empty value is shown in parentheses; otherwise the
        // text is cleared so a recycled row shows no stale number.
        if (!TextUtils.isEmpty(items.get(position).getTel())) {
            holder.phoneText.setText("(" + items.get(position).getTel() + ")");
        } else {
            holder.phoneText.setText("");
        }
        holder.timeText.setText(items.get(position).getAddTime());
        return convertView;
    }

    /**
     * Holds the four views looked up at inflation, so each bind only sets data.
     */
    class RegisterViewHolder {
        private CircleNetworkImage avatar;
        private TextView nicknameText;
        private TextView phoneText;
        private TextView timeText;
    }
}
