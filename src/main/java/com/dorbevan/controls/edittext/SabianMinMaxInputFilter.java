/*
 * An input filter that rebuilds the text as it would be after the edit. It keeps the edit only if
 * that text is empty, a lone minus when min is negative, a whole number from min to max, or a
 * non-negative prefix that more digits could still bring into range. Returning null keeps the
 * edit, and an empty string drops it.
 */
package com.dorbevan.controls.edittext;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts only whole numbers from min to max; an empty box is allowed.
 */
public class SabianMinMaxInputFilter implements InputFilter {

    private final int min;
    private final int max;

    public SabianMinMaxInputFilter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Joins the text before the edit point, the new characters, and the text after the
        // replaced range.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        if (result.isEmpty() || (result.equals("-") && min < 0)) return null;
        try {
            long value = Long.parseLong(result);
            // For min 10 and max 50, typing 3 is kept, since 30 to 39 lie in range.
            return (value >= min && value <= max) || (value >= 0 && value < min && canReach(value)) ? null : "";
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * Widens value into the span of numbers that start with it and have k more digits, stopping
     * once the lowest is above max; with min 100 and max 150, value 2 gives 20..29 and then 200,
     * which is above 150, so it is refused.
     */
    private boolean canReach(long value) {
        long low = value;
        long high = value;
        for (int k = 0; k <= 10 && low <= max; k++) {
            if (high >= min) return true;
            low = low * 10;
            high = high * 10 + 9;
        }
        return false;
    }
}
