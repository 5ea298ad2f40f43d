/*
 * Sets item offsets for a grid RecyclerView: every item gets a bottom gap, and every item except
 * the first in each row of spanCount gets the same gap on its left.
 */
package com.ralvodor.module.tools;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralvodor.util.DensityUtils;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private int spanCount;

    public GridSpacingItemDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Shares the width left after four items across three gaps, each item being what dip2px
        // returns for 52; width 1080 with 156 px per item gives (1080 − 624) / 3 = 152.
        int gap = (parent.getMeasuredWidth() - DensityUtils.dip2px(view.getContext(), 52.0F) * 4) /3;
        outRect.bottom = gap;
        int itemPosition = parent.getChildLayoutPosition(view);
        if ((itemPosition % spanCount) == 0) {
            outRect.left = 0;
        } else {
            outRect.left = gap;
        }
    }
}
