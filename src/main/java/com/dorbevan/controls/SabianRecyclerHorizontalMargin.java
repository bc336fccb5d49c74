package com.dorbevan.controls;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces items apart horizontally by the margin (half on each side of an item).
 */
public class SabianRecyclerHorizontalMargin extends RecyclerView.ItemDecoration {

    private final int margin;

    public SabianRecyclerHorizontalMargin(int margin) {
        this.margin = margin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = margin / 2;
        outRect.right = margin - margin / 2;
    }
}
