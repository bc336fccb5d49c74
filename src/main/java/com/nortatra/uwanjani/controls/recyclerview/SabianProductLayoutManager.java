package com.nortatra.uwanjani.controls.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The linear layout manager of the product lists, which sit inside other lists: it runs no
 * predictive item animations, so rows changed by an outer list's rebind are laid out afresh.
 */
public class SabianProductLayoutManager extends LinearLayoutManager {

    public SabianProductLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
