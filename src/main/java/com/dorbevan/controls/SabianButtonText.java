/*
 * A horizontal bordered row of a hidden icon and a condensed text box that stretches to fill the
 * rest of the row. Each constructor builds the children with init_elements and adds the default
 * border only when no background came from the layout or style. When attributes exist, it then
 * copies the text, hint and input type into the text box. Setting a click listener switches the
 * text box between an editable field and a button. The text watcher is attached only once and
 * reads the current listener field on each change.
 */
package com.dorbevan.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A bordered field of an optional icon and a text box. With a click listener set it acts as a button
 * (the text box takes no focus and a click anywhere goes to the listener); otherwise the text is
 * edited in place. Reads android:text, android:hint and android:inputType from its layout.
 */
public class SabianButtonText extends LinearLayout {

    /**
     * The position of each attribute here is the index read from the TypedArray in
     * init_attributes, so this order must match the getText and getInt calls.
     */
    private static final int[] ATTRS = {android.R.attr.text, android.R.attr.hint, android.R.attr.inputType};

    protected Context _context;
    protected LayoutInflater inflater;
    /** The glyph icon of layouts that have one. */
    protected View icon;
    /**
     * Plain image icon built in init_elements, hidden until setImageVectorIcon gives it a
     * drawable.
     */
    protected ImageView imgIcon;
    protected SabianCondensedEditText editText;

    private Function1<String, Unit> onTextChangeListener;
    /**
     * Stops a second watcher from being added when the listener is replaced, so each change
     * reaches the current listener exactly once.
     */
    private boolean isWatching = false;

    public SabianButtonText(Context context) {
        super(context);
        init_elements(context);
        init_style();
    }

    public SabianButtonText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_elements(context);
        init_style();
        init_attributes(attrs);
    }

    public SabianButtonText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_elements(context);
        init_style();
        init_attributes(attrs);
    }

    /** Builds the icon and the text box; subclasses may inflate their own layout holding them. */
    protected void init_elements(Context context) {
        this._context = context;
        this.inflater = LayoutInflater.from(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // A 24dp square icon with an 8dp gap before the text box.
        int size = dp(24);
        imgIcon = new ImageView(context);
        imgIcon.setVisibility(GONE);
        LayoutParams iconParams = new LayoutParams(size, size);
        iconParams.setMarginEnd(dp(8));
        addView(imgIcon, iconParams);
        editText = new SabianCondensedEditText(context);
        // Dropping the text box's own background leaves only the row's border visible.
        editText.setBackground(null);
        // Zero width with weight 1 lets the text box take all the width the icon leaves.
        addView(editText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }

    private void init_style() {
        // A background from the layout or a style is kept, and then the default padding is not
        // applied either.
        if (getBackground() == null) {
            GradientDrawable border = new GradientDrawable();
            border.setColor(0xFFFFFFFF);
            border.setStroke(dp(1), 0xFFBDBDBD);
            border.setCornerRadius(dp(4));
            setBackground(border);
            setPadding(dp(8), dp(2), dp(8), dp(2));
        }
    }

    private void init_attributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, ATTRS);
        try {
            CharSequence text = a.getText(0);
            CharSequence hint = a.getText(1);
            // -1 marks an absent inputType, so the text box keeps its own input type.
            int inputType = a.getInt(2, -1);
            if (text != null) editText.setText(text);
            if (hint != null) editText.setHint(hint);
            if (inputType != -1) editText.setInputType(inputType);
        } finally {
            // Recycling in finally returns the array even if a setter throws.
            a.recycle();
        }
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public String getHint() {
        CharSequence hint = editText.getHint();
        return hint == null ? null : hint.toString();
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public SabianCondensedEditText getEditText() {
        return editText;
    }

    public Function1<String, Unit> getOnTextChangeListener() {
        return onTextChangeListener;
    }

    /** Called with the whole text on every change, including changes made through setText. */
    public void setOnTextChangeListener(Function1<String, Unit> listener) {
        this.onTextChangeListener = listener;
        // Later calls only swap the listener that the existing watcher reads.
        if (isWatching) return;
        isWatching = true;
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Setting the listener to null silences the watcher without removing it.
                if (onTextChangeListener != null) onTextChangeListener.invoke(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /** Shows the drawable (vector or bitmap) as the icon. */
    public void setImageVectorIcon(int drawableRes) {
        imgIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), drawableRes));
        imgIcon.setVisibility(VISIBLE);
        // An icon view from a subclass layout is hidden, so only one icon shows.
        if (icon != null) icon.setVisibility(GONE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.6f);
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        super.setOnClickListener(listener);
        // The View constructor sets android:onClick before the text box exists.
        if (editText == null) return;
        boolean isButton = listener != null;
        // With a listener the text box can't take focus or show a cursor, so a tap won't open the
        // keyboard; passing null restores editing.
        editText.setFocusable(!isButton);
        editText.setFocusableInTouchMode(!isButton);
        editText.setCursorVisible(!isButton);
        // The text box's own clicks are forwarded with this row as the view, so callers see the
        // whole row clicked.
        editText.setOnClickListener(isButton ? v -> listener.onClick(this) : null);
    }

    private int dp(int value) {
        // Truncates toward zero, so dp(1) at density 1.5 gives 1.
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
