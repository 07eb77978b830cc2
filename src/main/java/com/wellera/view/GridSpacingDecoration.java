/*
 * Adds even gaps between grid cells by splitting each column gap across the neighbouring cells'
 * left and right offsets. A gap goes below every row except the last. The span count comes from
 * the GridLayoutManager, and the row count comes from the adapter passed in.
 */
package com.wellera.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps (8dp) between the cells of a grid; the last row gets no gap below it.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final RecyclerView.Adapter<?> adapter;

    public GridSpacingDecoration(Context context, RecyclerView.Adapter<?> adapter) {
        this.spacing = (int) (8 * context.getResources().getDisplayMetrics().density);
        this.adapter = adapter;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Any layout manager other than GridLayoutManager is treated as a single column.
        int spanCount = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        int position = parent.getChildAdapterPosition(view);
        // A view being removed has no adapter position, so it keeps zero offsets.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % spanCount;
        // With a spacing of 24 and 3 columns, column 0 gets left 0 and right 16, column 1 gets 8
        // and 8, and column 2 gets 16 and 0, so every gap is 24 and every cell loses 16.
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        // Rounds up: 7 items in 3 columns make 3 rows, so items in rows 0 and 1 get bottom spacing
        // and the last row gets none.
        int rows = (adapter.getItemCount() + spanCount - 1) / spanCount;
        outRect.bottom = position / spanCount < rows - 1 ? spacing : 0;
    }
}
