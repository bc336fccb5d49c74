// Stand-in for RibbonView (com.mohan.ribbonview): a TextView label on a ribbon of a fill colour.
package com.mohan.ribbonview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class RibbonView extends TextView {
    private final GradientDrawable ribbon = new GradientDrawable();

    public RibbonView(Context context) { this(context, null); }

    public RibbonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ribbon.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
        ribbon.setCornerRadius(2 * context.getResources().getDisplayMetrics().density);
        setBackground(ribbon);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
        setPadding(2 * pad, pad / 2, 2 * pad, pad / 2);
    }

    public void setRibbonFillColor(int color) {
        ribbon.setColor(color);
        invalidate();
    }
}
