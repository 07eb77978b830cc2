/*
 * Shows either the list or a separate empty view, never both, depending on whether the adapter has
 * items. An adapter observer re-checks this whenever the adapter reports a change in its item
 * count.
 */
package com.wellera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that swaps in an empty view while its adapter has no items.
 */
public class MyRecycleView extends RecyclerView {

    private View emptyView;

    /**
     * Only count-changing events are handled. Item changes and moves leave getItemCount unchanged,
     * so they cannot flip the empty state.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public MyRecycleView(Context context) {
        super(context);
    }

    public MyRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    /**
     * The previous adapter is unregistered first, so its later updates can no longer toggle the
     * views. The state is re-checked at the end because the new adapter may already be empty or
     * full.
     */
    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        updateEmptyView();
    }

    /**
     * Without an empty view this does nothing, so the list's own visibility is left as the caller
     * set it.
     */
    private void updateEmptyView() {
        if (emptyView == null) {
            return;
        }
        // A null adapter counts as empty.
        boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        setVisibility(empty ? GONE : VISIBLE);
    }
}
