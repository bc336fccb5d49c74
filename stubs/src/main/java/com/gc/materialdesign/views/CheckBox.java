// Stand-in for MaterialDesignLibrary's CheckBox (com.github.navasmdc:MaterialDesign): Android's
// CheckBox, keeping its checked state, tinted with the selected colour and reporting changes to an
// OnCheckListener.
package com.gc.materialdesign.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class CheckBox extends android.widget.CheckBox {
    public interface OnCheckListener {
        void onCheck(CheckBox view, boolean check);
    }

    public CheckBox(Context context) { super(context); }
    public CheckBox(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setOnCheckListener(OnCheckListener listener) {
        setOnCheckedChangeListener(listener == null ? null : (button, checked) -> listener.onCheck(this, checked));
    }

    public void setTypeFace(Typeface typeface) {
        setTypeface(typeface);
    }

    public void setSelectedColor(int color) {
        setButtonTintList(ColorStateList.valueOf(color));
    }
}
