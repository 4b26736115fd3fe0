/*
 * Spaces fixed-width grid cells evenly across a RecyclerView: the width left after mSpanCount
 * cells of mItemSize is split into mSpanCount+1 gaps, and each column's left and right offsets are
 * sized so that neighbouring offsets add up to one gap.
 */
package org.valbelor.common;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int mSpanCount;
    private float mItemSize;

    public GridSpacingItemDecoration(int spanCount, int itemSize) {
        this.mSpanCount = spanCount;
        this.mItemSize = itemSize;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        int column = position % mSpanCount; // item column
        int spacing = (int) (parent.getWidth() - (mItemSize*mSpanCount))/(mSpanCount+1);

        // Width 1080, size 300, 3 spans: spacing is 45, and the columns get left/right 45/15,
        // 30/30 and 15/45.
        outRect.left = spacing - column * spacing / mSpanCount;
        outRect.right = (column + 1) * spacing / mSpanCount;

        if (position < mSpanCount) { // top edge
            outRect.top = spacing;
        }
        outRect.bottom = spacing; // item bottom
    }
}
