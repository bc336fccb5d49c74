/*
 * A TextView that swaps its typeface for the system's condensed sans-serif after construction,
 * keeping any bold or italic style it was given. The static condense helper is package-visible, so
 * other widgets here apply the same face.
 */
package com.dorbevan.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the system's condensed sans-serif face, keeping the style (bold, italic) it is given.
 */
public class SabianCondensedText extends TextView {

    public SabianCondensedText(Context context) {
        super(context);
        condense(this);
    }

    public SabianCondensedText(Context context, AttributeSet attrs) {
        super(context, attrs);
        condense(this);
    }

    public SabianCondensedText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        condense(this);
    }

    static void condense(TextView view) {
        Typeface current = view.getTypeface();
        // When the view has no typeface yet, the style falls back to normal.
        view.setTypeface(Typeface.create("sans-serif-condensed", current != null ? current.getStyle() : Typeface.NORMAL));
    }
}
