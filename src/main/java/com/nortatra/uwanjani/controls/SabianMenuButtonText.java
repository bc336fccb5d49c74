/*
 * SabianButtonText variant that fills the inherited view fields from its own layout,
 * control_menu_button_text, and keeps the rest of the parent's behaviour.
 */
package com.nortatra.uwanjani.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.dorbevan.controls.SabianButtonText;
import com.dorbevan.controls.SabianCondensedEditText;
import com.nortatra.uwanjani.R;

public class SabianMenuButtonText extends SabianButtonText {

    public SabianMenuButtonText(Context context) {
        super(context);
    }

    public SabianMenuButtonText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SabianMenuButtonText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init_elements(Context context) {
        this._context = context;
        inflater = LayoutInflater.from(context);
        // With attachToRoot true the layout is added to this view and inflate returns this, so the
        // lookups below search the new children. Any of the three ids that is absent from the
        // layout leaves its field null.
        View v = inflater.inflate(R.layout.control_menu_button_text, this, true);
        this.icon = (FontAwesomeText) v.findViewById(R.id.fat_ControlButtonText);
        this.imgIcon = (ImageView) v.findViewById(R.id.img_ControlButtonText);
        this.editText = (SabianCondensedEditText) v.findViewById(R.id.txt_ControlButtonText);
    }
}
