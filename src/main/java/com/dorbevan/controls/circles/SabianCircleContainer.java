/*
 * A FrameLayout whose background is a grey oval kept in a field, so setFillColor can recolour it
 * without building a new drawable.
 */
package com.dorbevan.controls.circles;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A container drawn as a filled circle behind its children.
 */
public class SabianCircleContainer extends FrameLayout {

    private final GradientDrawable circle = new GradientDrawable();

    public SabianCircleContainer(Context context) {
        super(context);
        init();
    }

    public SabianCircleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SabianCircleContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // OVAL fills the view's bounds, so it is a true circle only when the width and height are
        // equal.
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0xFF9E9E9E);
        setBackground(circle);
    }

    public void setFillColor(int color) {
        // Changing the kept drawable's colour updates the background in place.
        circle.setColor(color);
    }
}
