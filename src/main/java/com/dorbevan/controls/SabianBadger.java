/*
 * Draws a badge that is either a filled circle or, for type 2, a pill-shaped rounded rectangle
 * with centred text, both filled with one background paint. The Builder collects the type, colours
 * and text, and build() passes the builder to the private constructor, which copies them into two
 * paints. Layout asks getIntrinsicWidth and getIntrinsicHeight for a size, then draw() fills
 * whatever bounds it was given. setAlpha changes both paints and redraws.
 */
package com.dorbevan.controls;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A badge drawable: type 2 is a rounded label holding text1, any other type a plain dot.
 */
public class SabianBadger extends Drawable {

    private static final float TEXT_SIZE = 30f;

    private final int type;
    private final String text;
    private final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private SabianBadger(Builder builder) {
        this.type = builder.type;
        // A null text1 becomes an empty string, so measureText and drawText in the pill branch
        // never get null.
        this.text = builder.text1 == null ? "" : builder.text1;
        background.setColor(builder.badgeColor);
        textPaint.setColor(builder.textColor);
        textPaint.setTextSize(TEXT_SIZE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (type != 2) {
            // The dot uses the smaller side so it stays round in non-square bounds; for bounds 40
            // by 30 the radius is 15.
            float radius = Math.min(bounds.width(), bounds.height()) / 2f;
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, background);
            return;
        }
        // Half the height as the corner radius turns both ends of the rectangle into semicircles.
        float radius = bounds.height() / 2f;
        canvas.drawRoundRect(new RectF(bounds), radius, radius, background);
        // Moves the baseline so the glyphs' vertical middle lands on the centre of the bounds;
        // ascent is negative, so with ascent -28 and descent 7 the baseline sits 10.5 below
        // centre.
        float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        // The pill is the text width plus one TEXT_SIZE of side padding, so text 60 wide gives 90;
        // the dot is 30 square.
        return type == 2 ? (int) (textPaint.measureText(text) + TEXT_SIZE) : (int) TEXT_SIZE;
    }

    @Override
    public int getIntrinsicHeight() {
        // 30 times 1.6 gives a pill height of 48.
        return type == 2 ? (int) (TEXT_SIZE * 1.6f) : (int) TEXT_SIZE;
    }

    @Override
    public void setAlpha(int alpha) {
        background.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        background.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        /**
         * With the default type 1 the badge draws the dot, and only type 2 gives the labelled
         * pill.
         */
        private int type = 1;
        private int badgeColor = 0xFF9E9E9E;
        private int textColor = 0xFFFFFFFF;
        private String text1;

        public Builder type(int type) {
            this.type = type;
            return this;
        }

        public Builder badgeColor(int color) {
            this.badgeColor = color;
            return this;
        }

        public Builder textColor(int color) {
            this.textColor = color;
            return this;
        }

        public Builder text1(String text) {
            this.text1 = text;
            return this;
        }

        public SabianBadger build() {
            return new SabianBadger(this);
        }
    }
}
