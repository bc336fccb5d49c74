// Stand-in for MaterialDesignLibrary's ButtonFlat (com.github.navasmdc:MaterialDesign): a borderless Button.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A plain borderless Button here, without the library's ripple.
 */
public class ButtonFlat extends Button {
    public ButtonFlat(Context context) { this(context, null); }
    public ButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.borderlessButtonStyle);
    }
}
