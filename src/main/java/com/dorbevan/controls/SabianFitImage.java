/*
 * An ImageView that, given a known width, sets its height from the image's aspect ratio instead of
 * measuring in the usual way.
 */
package com.dorbevan.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height follows its width in the proportions of its image.
 */
public class SabianFitImage extends ImageView {

    public SabianFitImage(Context context) {
        super(context);
    }

    public SabianFitImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SabianFitImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // Falls back to normal measuring when there is no image, the image has no intrinsic size,
        // or the width is unconstrained, since then there is no ratio or no width to scale from.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division truncates: width 300 with a 400 by 300 image gives height 225. The
        // height spec is ignored.
        int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        setMeasuredDimension(width, height);
    }
}
