/*
 * Drives the course tabs above the cache lists. setItems replaces the list and redraws. Each tab
 * shows its title in one of two colours depending on isChoose. A tap goes to the listener set with
 * setOnItemClickListener as an index into the list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellera.R;
import com.wellera.bean.MyCacheGridData;

import java.util.ArrayList;
import java.util.List;

/**
 * The course tabs above the cache lists; the chosen tab is highlighted and a tap reports its
 * position.
 */
public class CacheGridAdapter extends RecyclerView.Adapter<CacheGridAdapter.GridViewHolder> {

    public interface OnGridItemClickListener {
        void onGridItemClick(int position);
    }

    private Context context;
    /**
     * The list starts empty so getItemCount works before setItems. setItems keeps the list it
     * receives, not a copy.
     */
    private List<MyCacheGridData> items = new ArrayList<>();
    private OnGridItemClickListener listener;

    public CacheGridAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<MyCacheGridData> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnGridItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GridViewHolder(LayoutInflater.from(context).inflate(R.layout.item_cache_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, final int position) {
        MyCacheGridData item = items.get(position);
        holder.titleText.setText(item.getTitle());
        // The chosen tab uses gFFAE00 and the others use ga4abb3. Both cases are set on every
        // bind, so a recycled holder never keeps the old colour.
        holder.titleText.setTextColor(context.getResources().getColor(item.isChoose() ? R.color.gFFAE00 : R.color.ga4abb3));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The index reported is the one this row was bound with. The listener is
                    // looked up at tap time, so setting it after binding still works.
                    listener.onGridItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class GridViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        GridViewHolder(View itemView) {
            super(itemView);
            // The title view is looked up once per holder and reused on every bind.
            titleText = (TextView) itemView.findViewById(R.id.cache_grid_title);
        }
    }
}
