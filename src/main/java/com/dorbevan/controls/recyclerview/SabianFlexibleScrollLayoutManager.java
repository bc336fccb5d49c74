/*
 * Wraps LinearLayoutManager so each scroll direction can be switched off at runtime. A direction
 * scrolls only when its flag is set and the layout's orientation already allows it. The setters
 * return this for chaining, and RecyclerView reads the flags each time it asks whether it may
 * scroll.
 */
package com.dorbevan.controls.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A LinearLayoutManager whose scrolling can be switched off per direction.
 */
public class SabianFlexibleScrollLayoutManager extends LinearLayoutManager {

    private boolean canScrollVertically = true;
    private boolean canScrollHorizontally = true;

    public SabianFlexibleScrollLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public SabianFlexibleScrollLayoutManager setCanScrollVertically(boolean canScrollVertically) {
        this.canScrollVertically = canScrollVertically;
        return this;
    }

    public SabianFlexibleScrollLayoutManager setCanScrollHorizontally(boolean canScrollHorizontally) {
        this.canScrollHorizontally = canScrollHorizontally;
        return this;
    }

    @Override
    public boolean canScrollVertically() {
        // Both checks must pass, so setting the vertical flag to true on a horizontal list still
        // gives false here.
        return canScrollVertically && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return canScrollHorizontally && super.canScrollHorizontally();
    }
}
