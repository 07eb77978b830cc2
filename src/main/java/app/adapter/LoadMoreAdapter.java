/*
 * Wraps another RecyclerView adapter and adds one footer row after its items. Positions before the
 * last go to the wrapped adapter for creation and binding. The last position is the footer, whose
 * look follows footerState as set through setFooterState. In a GridLayoutManager the footer spans
 * the whole row. EndlessScrollListener works on its own: subclasses get onLoadMore when scrolling
 * stops at the last row after a downward move.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellera.R;

/**
 * 上拉翻页Adapter
 */
public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RecyclerView.Adapter wrappedAdapter;

    final private int TYPE_ITEM = 0;
    final private int TYPE_FOOTER = 1;

    /**
     * VISIBLE and HIDDEN toggle the tip layout and text. COLLAPSED shrinks the footer to 0×0, and
     * EXPANDED restores wrap-content height and full width. These are instance fields, so callers
     * read them through an adapter reference.
     */
    public final int STATE_VISIBLE = 1;
    public final int STATE_HIDDEN = 2;
    public final int STATE_COLLAPSED = 3;
    public final int STATE_EXPANDED = 4;

    private int footerState = STATE_VISIBLE;

    public LoadMoreAdapter(RecyclerView.Adapter wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
    }


    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer. With 5 wrapped items the count is 6, position 5
        // is the footer and positions 0–4 are items.
        if (position + 1 == getItemCount()) {//added footer
            return TYPE_FOOTER;
        }
        // Every item row reports type 0, so the wrapped adapter's onCreateViewHolder always
        // receives viewType 0, whatever its own types are.
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_drop_down_refresh, parent, false);
            return new FooterViewHolder(view);
        }
        //handled by wrapped adapter
        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // Only the branch for the current state runs. Any other value leaves the footer as it
            // was.
            switch (footerState) {
                case STATE_VISIBLE:
                    footerHolder.tipsLayout.setVisibility(View.VISIBLE);
                    footerHolder.tipsText.setVisibility(View.VISIBLE);
                    break;
                case STATE_HIDDEN:
                    footerHolder.tipsLayout.setVisibility(View.GONE);
                    footerHolder.tipsText.setVisibility(View.GONE);
                    break;
                case STATE_COLLAPSED:
                    footerHolder.setExpanded(false);
                    break;
                case STATE_EXPANDED:
                    footerHolder.setExpanded(true);
                    break;
            }
        } else {
            //handled by wrapped adapter
            wrappedAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, present even when the wrapped adapter is empty.
        return wrappedAdapter.getItemCount() + 1;
    }

    //use to calculate the span size in grid layout
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The footer takes the full span count, for example 3 of 3, to fill its row;
                    // each item takes 1.
                    return (getItemViewType(position) == TYPE_FOOTER) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    public static abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

        /**
         * True when the latest scroll moved with dy > 0; an upward or zero scroll clears it.
         */
        private boolean loading = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Casts to LinearLayoutManager, which GridLayoutManager also extends.
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int visibleItemCount = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            int totalItemCount = linearLayoutManager.getItemCount();

            // Fires only when three things hold: scrolling has settled, the last fully visible row
            // is the final row, and the last movement had dy > 0. With 11 rows and row 10 fully
            // visible, onLoadMore runs.
            if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                    visibleItemCount == totalItemCount - 1 &&
                    loading) {
                onLoadMore();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            loading = (dy > 0);
        }


        public abstract void onLoadMore();

    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {

        LinearLayout tipsLayout;
        TextView tipsText;

        FooterViewHolder(View view) {
            super(view);
            tipsLayout = (LinearLayout) view.findViewById(R.id.layoutTips);
            tipsText = (TextView) view.findViewById(R.id.tips);
        }

        private void setExpanded(boolean expanded) {
            if (expanded) {
                ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                itemView.setLayoutParams(lp);
            } else {
                ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                lp.height = 0;
                lp.width = 0;
                itemView.setLayoutParams(lp);
            }
        }

    }

    public void setFooterState(int footerState) {
        this.footerState = footerState;
        // A full refresh rebinds the footer with the new state.
        notifyDataSetChanged();
    }
}
