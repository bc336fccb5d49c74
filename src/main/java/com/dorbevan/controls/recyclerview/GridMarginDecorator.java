package com.dorbevan.controls.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the given margins around every grid item; a negative margin leaves that side as it is.
 */
public class GridMarginDecorator extends RecyclerView.ItemDecoration {

    private final int left, top, right, bottom;

    public GridMarginDecorator(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (left >= 0) outRect.left = left;
        if (top >= 0) outRect.top = top;
        if (right >= 0) outRect.right = right;
        if (bottom >= 0) outRect.bottom = bottom;
    }
}
