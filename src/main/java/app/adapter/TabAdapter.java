/*
 * Drives a RecyclerView of tab titles with one selected index. setTitles and setSelectedPosition
 * both redraw every tab, and onBindViewHolder derives a tab's look by comparing the bound position
 * with selectedPosition. Taps only go to the listener; the adapter never changes the selection on
 * its own, so the caller has to call setSelectedPosition.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellera.R;

import java.util.List;

/**
 * A horizontal strip of course tabs; the selected tab is highlighted.
 */
public class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabViewHolder> {

    public interface TabClickListener {
        void onTabClick(int pos, View view);
    }

    private List<String> titles;
    /**
     * Starts at 0, so the first tab is highlighted until told otherwise; an index outside the list
     * highlights no tab.
     */
    private int selectedPosition;
    private TabClickListener listener;

    public void setTitles(List<String> titles) {
        this.titles = titles;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setOnTabClickListener(TabClickListener listener) {
        this.listener = listener;
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_tab, parent, false);
        return new TabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TabViewHolder holder, int position) {
        holder.titleText.setText(titles.get(position));
        boolean selected = position == selectedPosition;
        holder.titleText.setSelected(selected);
        // Selected tabs get color g222222 and the others g999999, alongside setSelected for any
        // state-based drawables.
        holder.titleText.setTextColor(holder.itemView.getResources().getColor(selected ? R.color.g222222 : R.color.g999999));
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read when the tap happens, not at bind time, so the index stays
                // right if items have moved since binding; it is NO_POSITION (-1) while the holder
                // is being removed.
                listener.onTabClick(holder.getAdapterPosition(), v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return titles == null ? 0 : titles.size();
    }

    static class TabViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        TabViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.course_tab_tv);
        }
    }
}
