/*
 * Feeds HomepageMicroClass items into a RecyclerView, showing a cover image loaded through
 * App.imageLoader, a title and a learner count for each item. Row taps go through onItemClick to
 * the OnMicroClassClickListener set with setOnItemClickListener. That listener must be registered
 * before any row can be tapped, because onItemClick calls it without a check. The horizontal
 * padding alternates by position parity to space two columns.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.HomepageMicroClass;
import com.wellera.view.HomePageViewImageView;

import java.util.ArrayList;

public class MicroClassAdapter extends RecyclerView.Adapter<MicroClassAdapter.MicroClassViewHolder> {

    private Context context;
    /**
     * The list must be non-null, since getItemCount and onBindViewHolder read it directly.
     */
    private ArrayList<HomepageMicroClass> items;
    private OnMicroClassClickListener listener;

    public MicroClassAdapter(Context context, ArrayList<HomepageMicroClass> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public MicroClassViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_page_micro_class, parent, false);
        return new MicroClassViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MicroClassViewHolder holder, int position) {
        HomepageMicroClass hmc = items.get(position);
        holder.coverView.setImageUrl(hmc.getCover(), App.imageLoader);
        // The lambda captures the position as it was at bind time.
        holder.itemView.setOnClickListener(view -> {
            onItemClick(position, view);
        });
        holder.titleView.setText(hmc.getTitle());
        // The parenthesised sum is evaluated before the "人学过" suffix is appended.
        holder.numView.setText((hmc.getFictLearnNum() + hmc.getPlayNum()) + "人学过");
        // 两列布局：奇数位置左侧留白，偶数位置右侧留白
        if (position % 2 == 1) {
            // The values are raw pixels. For example, position 3 gets 20 px on the left and
            // position 4 gets 20 px on the right.
            holder.itemView.setPadding(20, 0, 0, 0);
        } else {
            holder.itemView.setPadding(0, 0, 20, 0);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MicroClassViewHolder extends RecyclerView.ViewHolder {

        private HomePageViewImageView coverView;
        private TextView titleView;
        private TextView numView;

        public MicroClassViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.item_homepage_microclass_icon);
            titleView = itemView.findViewById(R.id.item_homepage_microclass_titletv);
            numView = itemView.findViewById(R.id.item_homepage_microclass_studynumtv);
        }

    }

    public void setOnItemClickListener(OnMicroClassClickListener listener) {
        this.listener = listener;
    }

    /**
     * Forwards the tap to the listener with the arguments reordered to (view, position).
     */
    private void onItemClick(int position, View view) {
        listener.onItemClick(view, position);
    }

    /**
     * Implemented by the screen that hosts the list, to react to a tapped micro class.
     */
    public interface OnMicroClassClickListener {
        void onItemClick(View view, int position);
    }

}
