/*
 * A Button on a teal oval background with white text, set up the same way by every constructor.
 * The oval stretches to the view's bounds, so it is a circle only when the width and height match.
 */
package com.dorbevan.controls;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button on a round background.
 */
public class SabianRoundButton extends Button {

    public SabianRoundButton(Context context) {
        super(context);
        init();
    }

    public SabianRoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SabianRoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(0xFF00897B);
        setBackground(shape);
        setTextColor(0xFFFFFFFF);
    }
}
