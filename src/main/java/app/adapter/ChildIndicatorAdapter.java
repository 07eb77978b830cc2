/*
 * Draws one indicator dot per fragment in the pages list and highlights the dot whose index equals
 * the selected value given at construction. The highlight is just the dot view's selected state.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.wellera.R;

import java.util.List;

/**
 * One dot per pager page; the dot of the selected page is highlighted.
 */
public class ChildIndicatorAdapter extends RecyclerView.Adapter<ChildIndicatorAdapter.DotHolder> {

    private List<Fragment> pages;
    /**
     * Nothing in this class changes it after construction, so moving the highlight needs a new
     * adapter.
     */
    private int selected;
    private Context context;

    public ChildIndicatorAdapter(List<Fragment> pages, int selected, Context context) {
        this.pages = pages;
        this.selected = selected;
        this.context = context;
    }

    @Override
    public DotHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_child_indicator, parent, false);
        return new DotHolder(view);
    }

    @Override
    public void onBindViewHolder(DotHolder holder, int position) {
        // Set on every bind, not only for the selected dot, so a recycled dot drops an old
        // highlight.
        holder.dot.setSelected(position == selected);
    }

    @Override
    public int getItemCount() {
        // A null pages list gives no dots.
        return pages != null ? pages.size() : 0;
    }

    static class DotHolder extends RecyclerView.ViewHolder {
        ImageView dot;

        DotHolder(View itemView) {
            super(itemView);
            dot = itemView.findViewById(R.id.indicator_dot_iv);
        }
    }
}
