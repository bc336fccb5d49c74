// Stand-in for Android-Bootstrap's BootstrapButton (com.beardedhen:androidbootstrap): a Button whose
// bootstrap type sets its colours ("themed" ones in the app's green) and which can show a Font Awesome
// icon, as a plain symbol, left of its text.
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Gives the button a rounded background and text colour from a fixed table keyed by the type
 * string, with null or unknown types getting light grey and dark text; setLeftIcon puts a Symbol
 * drawable at the start, drawn in the button's current text colour.
 */
public class BootstrapButton extends Button {
    public BootstrapButton(Context context) { super(context); }
    public BootstrapButton(Context context, AttributeSet attrs) { super(context, attrs); }
    public BootstrapButton(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public void setBootstrapType(String type) {
        int background, text = 0xFFFFFFFF;
        switch (type == null ? "" : type) {
            case "themed": background = 0xFF1B5E20; break;
            case "themed_alt": background = 0xFFE8F5E9; text = 0xFF1B5E20; break;
            case "themed_success": case "success": background = 0xFF43A047; break;
            case "primary": background = 0xFF1E88E5; break;
            case "info": background = 0xFF039BE5; break;
            case "warning": background = 0xFFF9A825; text = 0xFF212121; break;
            case "danger": background = 0xFFE53935; break;
            case "inverse": background = 0xFF212121; break;
            default: background = 0xFFEEEEEE; text = 0xFF212121; break;
        }
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(background);
        shape.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        setBackground(shape);
        setTextColor(text);
    }

    public void setLeftIcon(String faIcon) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(new Symbol(FontAwesomeText.symbolFor(faIcon)), null, null, null);
        setCompoundDrawablePadding((int) (6 * getResources().getDisplayMetrics().density));
    }

    /** A symbol drawn in the button's text size and colour. */
    private final class Symbol extends Drawable {
        private final String symbol;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Symbol(String symbol) {
            this.symbol = symbol;
            paint.setTextSize(getTextSize());
        }

        @Override
        public int getIntrinsicWidth() { return (int) Math.ceil(paint.measureText(symbol)); }

        @Override
        public int getIntrinsicHeight() { return (int) Math.ceil(paint.getFontSpacing()); }

        @Override
        public void draw(Canvas canvas) {
            paint.setColor(getCurrentTextColor());
            canvas.drawText(symbol, getBounds().left, getBounds().bottom - paint.descent(), paint);
        }

        @Override
        public void setAlpha(int alpha) { paint.setAlpha(alpha); }

        @Override
        public void setColorFilter(ColorFilter filter) { paint.setColorFilter(filter); }

        @Override
        public int getOpacity() { return PixelFormat.TRANSLUCENT; }
    }
}
