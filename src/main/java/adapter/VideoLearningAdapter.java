/*
 * RecyclerView adapter for a course's video modules and past live terms. setData replaces the list
 * and redraws, and each row shows a cover and a title. A tap is passed to the listener registered
 * with setOnItemClickListener, together with the bean and the row's current adapter position.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.VideoLearningListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Video modules and past live terms of a course, one row each with cover and title.
 */
public class VideoLearningAdapter extends RecyclerView.Adapter<VideoLearningAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, VideoLearningListBean bean, int position);
    }

    /**
     * The list starts empty so binding works before setData. Passing null to setData also gives
     * zero rows through getItemCount.
     */
    private List<VideoLearningListBean> data = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public void setData(List<VideoLearningListBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_learning, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VideoLearningListBean bean = data.get(position);
        // A module the server sent malformed is kept in the list as null; its row stays empty.
        if (bean == null) {
            // Clearing the placeholder, URL, title and click listener keeps a recycled row from
            // showing the previous item's cover, text or tap action.
            holder.coverView.setDefaultImageResId(0);
            holder.coverView.setImageUrl(null, App.imageLoader);
            holder.titleView.setText("");
            holder.itemView.setOnClickListener(null);
            return;
        }
        // null_agreement shows while the cover loads.
        holder.coverView.setDefaultImageResId(R.mipmap.null_agreement);
        holder.coverView.setImageUrl(bean.getCover(), App.imageLoader);
        holder.titleView.setText(bean.getTitle());
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                // getAdapterPosition is read at tap time, so it reflects inserts or moves since
                // the bind, which the bound position argument would not. The listener is also
                // looked up at tap time, so one set after binding still receives taps.
                onItemClickListener.onItemClick(v, bean, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * The class is static, so holders keep no reference to the adapter.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final NetworkImageView coverView;
        final TextView titleView;

        ViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.video_learning_cover_iv);
            titleView = itemView.findViewById(R.id.video_learning_title_tv);
        }
    }
}
