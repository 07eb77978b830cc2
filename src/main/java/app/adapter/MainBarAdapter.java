/*
 * Drives a bar of MainBarList entries in a RecyclerView. bindItem sets each entry's title, badge
 * dot and icon, and the icon depends on whether the entry's type equals selectedType.
 * setSelectedType, setSixBadge and setEightBadge change that state and refresh every row. Clicks
 * go to the registered OnItemClickListener with the row position.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellera.R;
import com.wellera.bean.MainBarList;

import java.util.List;

import com.bumptech.glide.Glide;

public class MainBarAdapter extends RecyclerView.Adapter {
    public OnItemClickListener listener;
    private Context context;
    private List<MainBarList> items;
    private int selectedType;
    /**
     * Badge flags for entries whose type is the string "6" or "8". A dot shows only when the type
     * matches and its flag is true.
     */
    private boolean showSixBadge;
    private boolean showEightBadge;
    private boolean badgeEnabled = false;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MainBarViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public MainBarAdapter(int selTyp, Context context, List<MainBarList> list, boolean showSixBadge, boolean showEightBadge) {
        this.context = context;
        this.items = list;
        this.selectedType = selTyp;
        this.showSixBadge = showSixBadge;
        this.showEightBadge = showEightBadge;
    }

    public void setSixBadge(boolean showSixBadge) {
        this.showSixBadge = showSixBadge;
        notifyDataSetChanged();
    }

    public void setEightBadge(boolean showEightBadge) {
        this.showEightBadge = showEightBadge;
        notifyDataSetChanged();
    }

    public void setBadgeEnabled(boolean enabled) {
        this.badgeEnabled = enabled;
    }

    public boolean isBadgeEnabled() {
        return badgeEnabled;
    }

    public MainBarViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.mainbar_item, parent, false);
        return new MainBarViewHolder(view);
    }

    public void bindItem(MainBarViewHolder holder, int position) {

        // When either icon URL is missing, the local selector resource is used, and the selected
        // state set below picks its look.
        if (TextUtils.isEmpty(items.get(position).getIcon()) || TextUtils.isEmpty(items.get(position).getSelectionIcon())) {
            holder.icon.setImageResource(items.get(position).getSelectorIconId());
        }
        holder.titleView.setText(items.get(position).getTitle());

        if ((String.valueOf(6).equals(items.get(position).getType()) && showSixBadge)
                || (String.valueOf(8).equals(items.get(position).getType()) && showEightBadge)) {
            holder.redDot.setVisibility(View.VISIBLE);
        } else {
            holder.redDot.setVisibility(View.GONE);
        }

        // The type string is parsed as an integer for this comparison, so it must be numeric.
        if (selectedType == Integer.valueOf(items.get(position).getType())) {
            holder.titleView.setSelected(true);
            // Position 0 uses fixed home icons: the high icon only when selectedType is 1, and the
            // normal icon whenever it is not selected. If position 0 matches some other selected
            // type, it falls through to the selection-URL branch.
            if (selectedType == 1 && position == 0) {
                Glide.with(context).load(R.mipmap.main_icon_homepage_high).into(holder.icon);
            } else if (!TextUtils.isEmpty(items.get(position).getSelectionIcon())) {
                // The current drawable serves as the placeholder so the icon stays visible while
                // loading, and dontAnimate skips the fade.
                Glide.with(context).load(items.get(position).getSelectionIcon()).dontAnimate().placeholder(holder.icon.getDrawable()).into(holder.icon);
            } else {
                holder.icon.setSelected(true);
            }
        } else {
            holder.titleView.setSelected(false);
            if (position == 0) {
                Glide.with(context).load(R.mipmap.main_icon_homepage_normal).into(holder.icon);
            } else if (!TextUtils.isEmpty(items.get(position).getIcon())) {
                Glide.with(context).load(items.get(position).getIcon()).placeholder(holder.icon.getDrawable()).into(holder.icon);
            } else {
                holder.icon.setSelected(false);
            }
        }
        // The listener reports the position captured when this row was bound.
        holder.itemView.setOnClickListener(view -> dispatchClick(position, view));

        // Every bind shows the link layout and hides the home header.
        holder.linkLayout.setVisibility(View.VISIBLE);
        holder.homeHead.setVisibility(View.GONE);
    }

    private void dispatchClick(int position, View view) {
        // Clicks that arrive before a listener is set are dropped.
        if(listener != null) {
            listener.onItemClick(view, position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedType(int typ) {
        this.selectedType = typ;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    class MainBarViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView titleView;
        private TextView redDot;
        private RelativeLayout linkLayout;
        private RelativeLayout homeHead;

        public MainBarViewHolder(View view) {
            super(view);
            redDot = (TextView) view.findViewById(R.id.main_mybar_red_dot);
            icon = (ImageView) view.findViewById(R.id.main_mybar_iv);
            titleView = (TextView) view.findViewById(R.id.main_mybar_tv);
            linkLayout = (RelativeLayout) view.findViewById(R.id.main_mybar_ll);
            homeHead = (RelativeLayout) view.findViewById(R.id.home_go_head);
        }
    }
}
