// Stand-in for Android-Bootstrap's BootstrapCircleThumbnail (com.beardedhen:androidbootstrap): an
// ImageView that draws its image clipped to a circle.
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Clips each draw to the largest circle centred in the view; setImage centre-crops a drawable
 * resource into it.
 */
public class BootstrapCircleThumbnail extends ImageView {
    private final Path clip = new Path();

    public BootstrapCircleThumbnail(Context context) { super(context); }
    public BootstrapCircleThumbnail(Context context, AttributeSet attrs) { super(context, attrs); }
    public BootstrapCircleThumbnail(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public void setImage(int drawableRes) {
        setScaleType(ScaleType.CENTER_CROP);
        setImageResource(drawableRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
