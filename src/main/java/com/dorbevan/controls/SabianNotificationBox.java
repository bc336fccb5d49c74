/*
 * A vertical card with rounded corners, teal by default, holding a white title, a white
 * description and an action button hidden until shown. init builds all three views and keeps the
 * background drawable in a field. setNotificationColorRes can therefore recolour the card in place
 * and give the button text the same colour. The button's background, text, visibility and click
 * listener are each set through their own method.
 */
package com.dorbevan.controls;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * A coloured notice with a title, a description and an optional action button.
 */
public class SabianNotificationBox extends LinearLayout {

    private TextView txtTitle;
    private TextView txtDescription;
    private Button btnAction;
    private GradientDrawable background;

    public SabianNotificationBox(Context context) {
        super(context);
        init(context);
    }

    public SabianNotificationBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SabianNotificationBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // All sizes are dp turned into pixels; at density 3 the padding is 36 pixels and the
        // corner radius 18.
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        setOrientation(VERTICAL);
        setPadding(pad, pad, pad, pad);
        background = new GradientDrawable();
        background.setCornerRadius(6 * density);
        background.setColor(0xFF00897B);
        setBackground(background);

        txtTitle = new SabianCondensedText(context);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        txtTitle.setTextColor(0xFFFFFFFF);
        txtDescription = new SabianCondensedText(context);
        txtDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        txtDescription.setTextColor(0xFFFFFFFF);
        btnAction = new Button(context);
        // GONE rather than INVISIBLE, so the hidden button takes no space.
        btnAction.setVisibility(GONE);

        addView(txtTitle);
        addView(txtDescription);
        LayoutParams buttonParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Places the button at the end edge of the card.
        buttonParams.gravity = Gravity.END;
        addView(btnAction, buttonParams);
    }

    public void setTitle(String title) {
        txtTitle.setText(title);
    }

    public void setDescription(String description) {
        txtDescription.setText(description);
    }

    public void setButtonText(String text) {
        btnAction.setText(text);
    }

    public void setDisplayButton(boolean display) {
        btnAction.setVisibility(display ? VISIBLE : GONE);
    }

    public void setOnButtonClickListener(OnClickListener listener) {
        btnAction.setOnClickListener(listener);
    }

    /** Colours the box, and the button's text to match. */
    public void setNotificationColorRes(int colorRes) {
        int color = ContextCompat.getColor(getContext(), colorRes);
        // Recolours the kept drawable directly, changing the card without replacing its
        // background.
        background.setColor(color);
        btnAction.setTextColor(color);
    }

    public void setButtonColorRes(int colorRes) {
        // Each call builds a fresh drawable, replacing the button's background with a 4dp rounded
        // fill.
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        shape.setColor(ContextCompat.getColor(getContext(), colorRes));
        btnAction.setBackground(shape);
    }
}
