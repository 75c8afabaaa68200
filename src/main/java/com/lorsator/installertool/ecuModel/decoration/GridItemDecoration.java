/*
 * Spaces the cells of a RecyclerView grid by converting the dp gaps to pixels once, at
 * construction, then giving every cell half of each gap on every side, so two neighbouring cells
 * together leave one full gap.
 */
package com.lorsator.installertool.ecuModel.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Even spacing around the cells of a grid list: horizontal and vertical gaps given in dp. */
public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalPx;
    private final int verticalPx;

    public GridItemDecoration(Context context, int horizontalDp, int verticalDp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 10 dp at density 2.75
        // is 27.5 + 0.5 = 28 px.
        this.horizontalPx = (int) (horizontalDp * density + 0.5f);
        this.verticalPx = (int) (verticalDp * density + 0.5f);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Integer halving drops an odd pixel: 27 px gives 13 + 13 = 26 between cells. Outer edges
        // of the grid get only the half gap.
        outRect.left = horizontalPx / 2;
        outRect.right = horizontalPx / 2;
        outRect.top = verticalPx / 2;
        outRect.bottom = verticalPx / 2;
    }
}
