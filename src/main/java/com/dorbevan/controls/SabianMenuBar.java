/*
 * A horizontal bar holding one 18sp condensed title that stretches across the width and is centred
 * vertically; setTitle is the only way to change its text.
 */
package com.dorbevan.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A bar showing the screen's title.
 */
public class SabianMenuBar extends LinearLayout {

    private TextView txtTitle;

    public SabianMenuBar(Context context) {
        super(context);
        init(context);
    }

    public SabianMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SabianMenuBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        txtTitle = new SabianCondensedText(context);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Zero width with weight 1 gives the title all the row's width that other children don't
        // take at their own size.
        addView(txtTitle, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setTitle(String title) {
        txtTitle.setText(title);
    }
}
