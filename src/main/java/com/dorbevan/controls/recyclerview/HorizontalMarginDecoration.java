package com.dorbevan.controls.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces the items of a horizontal list by the margin; a verticalMargin of 0 or more is also put above
 * and below each item (a negative one, such as -1, leaves them as they are).
 */
public class HorizontalMarginDecoration extends RecyclerView.ItemDecoration {

    private final int margin;
    private final int verticalMargin;

    public HorizontalMarginDecoration(int margin, int verticalMargin) {
        this.margin = margin;
        this.verticalMargin = verticalMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) outRect.right = margin;
        if (verticalMargin >= 0) {
            outRect.top = verticalMargin;
            outRect.bottom = verticalMargin;
        }
    }
}
