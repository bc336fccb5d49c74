/*
 * Replaces the default smooth scroll with a LinearSmoothScroller whose speed is set here, made
 * anew for each request and handed to startSmoothScroll; all else behaves as a plain
 * LinearLayoutManager.
 */
package com.nortatra.uwanjani.controls.recyclerview;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A linear layout manager whose smoothScrollToPosition glides slowly to the position, for lists
 * that scroll on their own.
 */
public class SmoothScrollLayoutManager extends LinearLayoutManager {

    private static final float MILLISECONDS_PER_INCH = 200f;

    public SmoothScrollLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // The scroller takes this as milliseconds per pixel: at 400 dpi, 200 / 400 = 0.5
                // ms per pixel, so a 1000 px scroll takes about half a second. A larger
                // MILLISECONDS_PER_INCH scrolls slower.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
