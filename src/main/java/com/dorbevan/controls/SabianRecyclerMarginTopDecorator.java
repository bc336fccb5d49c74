/*
 * An item decoration that puts margin pixels above every item. When applyTopAndBottom is set, it
 * also puts them below the last item, so the list ends with the same gap. The setter returns the
 * decorator for chaining.
 */
package com.dorbevan.controls;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts a top margin above every item; with applyTopAndBottom also a bottom margin below the last.
 */
public class SabianRecyclerMarginTopDecorator extends RecyclerView.ItemDecoration {

    private final int margin;
    private boolean applyTopAndBottom = false;

    public SabianRecyclerMarginTopDecorator(int margin) {
        this.margin = margin;
    }

    public SabianRecyclerMarginTopDecorator setApplyTopAndBottom(boolean applyTopAndBottom) {
        this.applyTopAndBottom = applyTopAndBottom;
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = margin;
        // A view with no adapter position gets NO_POSITION, and then only the top margin.
        int position = parent.getChildAdapterPosition(view);
        // With 5 items, only position 4 gets the bottom margin.
        if (applyTopAndBottom && position != RecyclerView.NO_POSITION && position == state.getItemCount() - 1) {
            outRect.bottom = margin;
        }
    }
}
