/*
 * A vertical pair of a small grey label and a condensed text box, each full width. init builds
 * both views on every path. Only when layout attributes exist does it copy the text and input type
 * into the text box and the hint into both the label and the hint. Afterwards, setLabel and
 * setHint change the label and the hint separately.
 */
package com.dorbevan.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A text box with its label above it. android:hint sets both the label and the hint; android:text
 * and android:inputType go to the text box.
 */
public class SabianFloatLabel extends LinearLayout {

    /**
     * The order here must match the indices 0, 1 and 2 read in init.
     */
    private static final int[] ATTRS = {android.R.attr.text, android.R.attr.hint, android.R.attr.inputType};

    private TextView txtLabel;
    private SabianCondensedEditText editText;

    public SabianFloatLabel(Context context) {
        super(context);
        init(context, null);
    }

    public SabianFloatLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SabianFloatLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        txtLabel = new SabianCondensedText(context);
        txtLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        txtLabel.setTextColor(0xFF616161);
        editText = new SabianCondensedEditText(context);
        addView(txtLabel, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(editText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Instances built in code have no attributes to read, so only the two views are set up.
        if (attrs == null) return;
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        try {
            CharSequence text = a.getText(0);
            CharSequence hint = a.getText(1);
            // -1 marks an absent inputType, and the text box then keeps its default.
            int inputType = a.getInt(2, -1);
            if (text != null) editText.setText(text);
            if (hint != null) {
                // One hint both titles the field and fills it while it is empty.
                txtLabel.setText(hint);
                editText.setHint(hint);
            }
            if (inputType != -1) editText.setInputType(inputType);
        } finally {
            // finally returns the TypedArray even if a setter throws.
            a.recycle();
        }
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    /**
     * Only the text box's hint changes; the label keeps its text.
     */
    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setLabel(String label) {
        txtLabel.setText(label);
    }

    public SabianCondensedEditText getEditText() {
        return editText;
    }
}
