/*
 * Binds a FreeVideoList to RecyclerView cards showing a cover loaded through the app's Volley
 * image loader, a title and a watch count. Taps go to an optional listener with the tapped view
 * and the holder's current adapter position.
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
import com.wellera.bean.FreeVideoList;

/**
 * Grid of free trial terms: cover, title and watch count. A tap reports the view and position.
 */
public class FreeVideoAdapter extends RecyclerView.Adapter<FreeVideoAdapter.VideoHolder> {

    /**
     * May be null or hold a null list; getItemCount then reports no items.
     */
    private FreeVideoList videoList;
    private OnItemClickListener listener;

    public FreeVideoAdapter(FreeVideoList videoList) {
        this.videoList = videoList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_free_video, parent, false);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
        FreeVideoList.ListBean item = videoList.getList().get(position);
        holder.cover.setImageUrl(item.getCover(), App.imageLoader);
        holder.title.setText(item.getTitle());
        // The count is shown with a fixed suffix text meaning "people watched".
        holder.watched.setText(item.getWatchedTimes() + "人观看");
        // The position is read when the tap happens rather than when the item is bound, so items
        // inserted or removed since binding do not shift the reported index. The value is
        // NO_POSITION (-1) if the holder has just been removed.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Guards both levels, so a missing list gives zero items and onBindViewHolder is never
        // called.
        return videoList != null && videoList.getList() != null ? videoList.getList().size() : 0;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Looks up its three views once per inflated item, so binding only sets their values.
     */
    static class VideoHolder extends RecyclerView.ViewHolder {
        NetworkImageView cover;
        TextView title;
        TextView watched;

        VideoHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.free_video_cover_iv);
            title = itemView.findViewById(R.id.free_video_title_tv);
            watched = itemView.findViewById(R.id.free_video_watched_tv);
        }
    }
}
