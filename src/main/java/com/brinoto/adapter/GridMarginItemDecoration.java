/*
 * Puts half of spaceHeight on every side of each item, so neighbours are spaced by the full value
 * and the outer edges by half. For 16, that is 8 per side and a 16 px gap.
 */
package com.brinoto.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridMarginItemDecoration extends RecyclerView.ItemDecoration {

    private int spaceHeight;

    public GridMarginItemDecoration(int spaceHeight) {
        this.spaceHeight = spaceHeight;

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
            if (outRect != null) {
                // Integer division rounds down, so 15 gives 7 per side and a 14 px gap between
                // items.
                outRect.top = spaceHeight/2;
                outRect.left = spaceHeight/2;
                outRect.right = spaceHeight/2;
                outRect.bottom = spaceHeight/2;
            }
    }
}
