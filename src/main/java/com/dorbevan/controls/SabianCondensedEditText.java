package com.dorbevan.controls;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * An EditText in the condensed face that keeps its text watchers so they can all be removed.
 */
public class SabianCondensedEditText extends EditText {

    private ArrayList<TextWatcher> watchers;

    public SabianCondensedEditText(Context context) {
        super(context);
        SabianCondensedText.condense(this);
    }

    public SabianCondensedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        SabianCondensedText.condense(this);
    }

    public SabianCondensedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        SabianCondensedText.condense(this);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // Called from the super constructor before the field is set.
        if (watchers == null) watchers = new ArrayList<>();
        watchers.add(watcher);
        super.addTextChangedListener(watcher);
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        if (watchers != null) watchers.remove(watcher);
        super.removeTextChangedListener(watcher);
    }

    /** Removes every watcher added through addTextChangedListener. */
    public void clearTextChangedListeners() {
        if (watchers == null) return;
        for (TextWatcher watcher : watchers) super.removeTextChangedListener(watcher);
        watchers.clear();
    }
}
