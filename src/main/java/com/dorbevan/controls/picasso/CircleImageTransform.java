/*
 * A Picasso transformation that cuts the centre square out of the image and paints it through a
 * circular shader onto a new bitmap of the same size. It recycles the source and the square it
 * made, and returns only the new bitmap. The fixed key "circle" makes every instance share cache
 * entries.
 */
package com.dorbevan.controls.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Crops the image to a centred circle.
 */
public class CircleImageTransform implements Transformation {

    public CircleImageTransform() {
    }

    public CircleImageTransform(Context context) {
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // Centre offsets: a 400 by 300 source gives size 300, x 50 and y 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        // createBitmap can return the source itself when the crop covers all of it, and recycling
        // it then would destroy the square.
        if (squared != source) source.recycle();

        // A null config falls back to ARGB_8888.
        Bitmap.Config config = squared.getConfig() != null ? squared.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap output = Bitmap.createBitmap(size, size, config);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // A circle inscribed in the square, so only the square's own pixels are painted.
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        squared.recycle();
        return output;
    }

    @Override
    public String key() {
        return "circle";
    }
}
