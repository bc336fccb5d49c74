/*
 * An ImageButton on a teal oval background with 16dp padding and 6dp elevation, set up the same
 * way by every constructor. The image comes from a drawable resource and can be tinted with a
 * colour resource. Disabling the button halves its opacity.
 */
package com.dorbevan.controls;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

/**
 * A round floating action button showing a drawable.
 */
public class SabianButtonFloat extends ImageButton {

    public SabianButtonFloat(Context context) {
        super(context);
        init();
    }

    public SabianButtonFloat(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SabianButtonFloat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0xFF00897B);
        setBackground(circle);
        // Density turns dp into pixels; at density 2 the padding is 32 pixels on each side.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setElevation(6 * getResources().getDisplayMetrics().density);
    }

    public void setImageVector(int drawableRes) {
        setImageDrawable(ContextCompat.getDrawable(getContext(), drawableRes));
    }

    /** The drawable tinted with the colour resource. */
    public void setImageVector(int drawableRes, int colorRes) {
        setImageVector(drawableRes);
        // Tinting is applied after the drawable is set, so it colours the new image.
        setColorFilter(ContextCompat.getColor(getContext(), colorRes));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Half alpha is the only disabled look, and enabling again restores full opacity.
        setAlpha(enabled ? 1f : 0.5f);
    }
}
