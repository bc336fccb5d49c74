/*
 * A ViewPager that, when allowSwipe is false, neither intercepts nor handles touches, so swipes
 * don't change pages while code still can. allowSwipe starts true and can be flipped at any time.
 */
package com.dorbevan.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be turned off, leaving page changes to code.
 */
public class SabianViewPager extends ViewPager {

    private boolean allowSwipe = true;

    public SabianViewPager(Context context) {
        super(context);
    }

    public SabianViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAllowSwipe(boolean allowSwipe) {
        this.allowSwipe = allowSwipe;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves the touches to the page's children.
        return allowSwipe && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Short-circuits: with swiping off, the parent's handler never runs, so no drag starts.
        return allowSwipe && super.onTouchEvent(ev);
    }
}
