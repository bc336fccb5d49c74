/*
 * A Picasso transformation that paints the source through a shader into a rounded rectangle on a
 * new ARGB bitmap of the same size. It leaves a margin-wide border and the cut corners
 * transparent. The source is recycled, and the key carries the radius and margin so each pair is
 * cached separately.
 */
package com.dorbevan.controls.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Rounds the image's corners by radius pixels, inset by margin pixels on each side.
 */
public class RoundedImageTransform implements Transformation {

    private final int radius;
    private final int margin;

    public RoundedImageTransform(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // With a 200 by 100 source and margin 10, the shape spans 10..190 by 10..90, and pixels
        // outside it stay transparent.
        new Canvas(output).drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin),
                radius, radius, paint);
        // Picasso expects the source to be recycled when a different bitmap is returned.
        if (source != output) source.recycle();
        return output;
    }

    @Override
    public String key() {
        return "rounded(radius=" + radius + ", margin=" + margin + ")";
    }
}
