/*
 * Drives full-screen pages, one per micro class, and binds only the cover image, through Glide.
 * The adapter copies the initial list into its own list. addData appends further items and reports
 * only the inserted range, so existing pages are not rebound.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.wellera.R;
import com.wellera.bean.HomepageMicroClass;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pages of the micro-class player, one per micro class: the player and its cover.
 * Keeps its own copy of the list; addData appends the next page.
 */
public class MicroclassAdapter extends RecyclerView.Adapter<MicroclassAdapter.PageHolder> {

    private Context context;
    private List<HomepageMicroClass> items = new ArrayList<>();

    /**
     * The items are copied, so later changes to the caller's list do not reach the adapter; the
     * argument must not be null.
     */
    public MicroclassAdapter(Context context, ArrayList<HomepageMicroClass> items) {
        this.context = context;
        this.items.addAll(items);
    }

    public void addData(List<HomepageMicroClass> more) {
        // The size must be read before addAll. For example, with 10 items and 5 appended, start is
        // 10 and positions 10 to 14 are reported as inserted.
        int start = items.size();
        items.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_microclass_play, parent, false);
        return new PageHolder(view);
    }

    @Override
    public void onBindViewHolder(PageHolder holder, int position) {
        // Glide replaces any earlier load into the same ImageView, so a recycled page does not end
        // up showing the previous item's cover.
        Glide.with(context).load(items.get(position).getCover()).into(holder.cover);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        ImageView cover;

        PageHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.coverimg);
        }
    }
}
