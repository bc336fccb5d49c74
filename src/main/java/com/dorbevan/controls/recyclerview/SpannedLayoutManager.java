/*
 * Gives every item an equal share of the list's inner size along its orientation by rewriting the
 * width or height of each layout params object the manager creates. checkLayoutParams rejects
 * params whose size no longer matches the current share. RecyclerView then regenerates them
 * through the same span path when the item count or the list's size changes.
 */
package com.dorbevan.controls.recyclerview;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager that shares the list's width (or height) equally among its items, so a few
 * items fill the whole row.
 */
public class SpannedLayoutManager extends LinearLayoutManager {

    public SpannedLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return span(super.generateDefaultLayoutParams());
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, android.util.AttributeSet attrs) {
        return span(super.generateLayoutParams(c, attrs));
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return span(super.generateLayoutParams(lp));
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        // With no items there is no share to compare against, so any params pass.
        return super.checkLayoutParams(lp) && (getItemCount() == 0 || (getOrientation() == HORIZONTAL
                ? lp.width == spanSize() : lp.height == spanSize()));
    }

    private RecyclerView.LayoutParams span(RecyclerView.LayoutParams lp) {
        // Returning early also avoids dividing by a zero item count in spanSize.
        if (getItemCount() == 0) return lp;
        if (getOrientation() == HORIZONTAL) lp.width = spanSize();
        else lp.height = spanSize();
        return lp;
    }

    private int spanSize() {
        int space = getOrientation() == HORIZONTAL
                ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
        // Example: a 1000 px wide list with 20 px padding on each side and 7 items gives round(960
        // / 7) = 137 px per item. Rounding can leave the row a pixel or so short or over, and max
        // keeps the result from going below zero.
        return Math.max(0, Math.round((float) space / getItemCount()));
    }
}
