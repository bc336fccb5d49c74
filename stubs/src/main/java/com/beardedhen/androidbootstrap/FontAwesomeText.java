// Stand-in for Android-Bootstrap's FontAwesomeText (com.beardedhen:androidbootstrap): a TextView that
// shows a Font Awesome icon name ("fa-check") as a plain symbol, the icon font not being shipped.
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontAwesomeText extends TextView {
    private String icon;

    public FontAwesomeText(Context context) { super(context); }
    public FontAwesomeText(Context context, AttributeSet attrs) { super(context, attrs); }
    public FontAwesomeText(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public void setIcon(String faIcon) {
        icon = faIcon;
        setText(symbolFor(faIcon));
    }

    public String getIcon() { return icon; }

    static String symbolFor(String name) {
        if (name == null) return "";
        switch (name) {
            case "fa-check": return "\u2714";
            case "fa-check-square": return "\u2611";
            case "fa-eye": return "\u25C9";
            case "fa-edit": return "\u270E";
            case "fa-spinner": return "\u25CC";
            case "fa-clock-o": return "\u25F7";
            case "fa-exclamation-circle": return "\u24D8";
            case "fa-exclamation-triangle": return "\u26A0";
            case "fa-times": case "fa-close": return "\u2716";
            default:
                // Unknown icons show the first letter of their name.
                String word = name.startsWith("fa-") ? name.substring(3) : name;
                return word.isEmpty() ? "" : word.substring(0, 1).toUpperCase();
        }
    }
}
