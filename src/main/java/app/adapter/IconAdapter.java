/*
 * Binds module models to a RecyclerView grid, where each item loads its icon through the app's
 * Volley image loader, with a default image, and shows the title. Taps and long presses go to one
 * optional IconItemClickListener. A tap passes the current adapter position, and a long press
 * passes only the view.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.Model;

import java.util.List;

/**
 * Grid of module icons with their titles. A tap reports the position, a long press the view.
 */
public class IconAdapter extends RecyclerView.Adapter<IconAdapter.IconHolder> {

    private List<Model> models;
    private IconItemClickListener listener;

    public IconAdapter(List<Model> models) {
        this.models = models;
    }

    public void setItemClickListener(IconItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public IconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_icon, parent, false);
        return new IconHolder(view);
    }

    @Override
    public void onBindViewHolder(IconHolder holder, int position) {
        Model model = models.get(position);
        // The default image is set before the URL, so a recycled holder shows the default instead
        // of the previous module's icon while the new one loads.
        holder.icon.setDefaultImageResId(R.mipmap.ic_module_default);
        holder.icon.setImageUrl(model.getIcon(), App.imageLoader);
        holder.title.setText(model.getTitle());
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read at tap time, so later inserts or removals do not shift it;
                // it can be -1 for a holder just removed.
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onViewClick(v);
            }
            // The long press is consumed only when a listener received it; without a listener it
            // returns false and the platform handles the press as usual.
            return listener != null;
        });
    }

    @Override
    public int getItemCount() {
        // A null model list gives an empty grid.
        return models != null ? models.size() : 0;
    }

    /**
     * onViewClick is the long-press path and receives no position.
     */
    public interface IconItemClickListener {
        void onItemClick(View view, int position);

        void onViewClick(View view);
    }

    static class IconHolder extends RecyclerView.ViewHolder {
        NetworkImageView icon;
        TextView title;

        IconHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.home_icon_iv);
            title = itemView.findViewById(R.id.home_icon_tv);
        }
    }
}
