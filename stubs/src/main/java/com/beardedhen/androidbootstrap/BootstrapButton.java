// Stand-in for Android-Bootstrap's BootstrapButton (com.beardedhen:androidbootstrap): a plain Button.
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class BootstrapButton extends Button {
    public BootstrapButton(Context context) { super(context); }
    public BootstrapButton(Context context, AttributeSet attrs) { super(context, attrs); }
    public BootstrapButton(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }
}
