/*
 * Card-style button that inflates control_button_card into this FrameLayout and drives its
 * container, title, icon and disabled-mask views. The constructors inflate first and then apply
 * XML attributes through the same public setters used at runtime, so the child views must exist
 * before any setter runs. Disabling shows a mask, makes the card unclickable and leaves clicks to
 * a listener set on the mask. A flag set by the vector icon setters ties icon tinting to
 * setIconColor.
 */
package com.nortatra.uwanjani.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.squareup.picasso.Picasso;
import com.nortatra.uwanjani.R;

public class SabianButtonCard extends FrameLayout {

    /**
     * Sentinel for no value: size and color setters skip it, and attribute lookups use it as their
     * default.
     */
    private static final int NO_RES_ID = -1;

    public enum ButtonType {
        NORMAL(R.drawable.control_button_card_bg),
        DANGER(R.drawable.control_button_card_bg_danger),
        SUCCESS(R.drawable.control_button_card_bg_success);

        /**
         * Holds a drawable resource id that setButtonType applies as the container background.
         */
        int bgColor;

        ButtonType(int bgColor) {
            this.bgColor = bgColor;
        }

        public int getBgColor() {
            return bgColor;
        }
    }

    private RelativeLayout cdContainer;

    private ImageView imgIcon;

    private View vEnabledMask;

    private TextView txtTitle;

    private Context context;

    /**
     * Set once a vector icon is loaded; after that setIconColor also tints the icon. The Picasso
     * setters do not clear it.
     */
    private boolean isIconVector = false;

    private boolean isEnabled = true;

    private ButtonType buttonType;

    public SabianButtonCard(Context context) {
        super(context);
        init_elements(context);
    }

    public SabianButtonCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_elements(context);
        // Attributes are applied after inflation because each setter they call works on the child
        // views.
        init_attributes(attrs);
    }

    public SabianButtonCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_elements(context);
        init_attributes(attrs);
    }

    private void init_elements(Context context) {
        this.context = context;
        // Inflated without attaching, so the returned view is the layout's root, which addView
        // then adds as the only child.
        View v = LayoutInflater.from(context).inflate(R.layout.control_button_card, this, false);
        cdContainer = v.findViewById(R.id.cd_ControlButtonCardContainer);
        txtTitle = v.findViewById(R.id.sct_ControlButtonCardText);
        imgIcon = v.findViewById(R.id.img_ControlButtonCardIcon);
        vEnabledMask = v.findViewById(R.id.vv_DisabledMask);
        addView(v);
        setClickable(true);
    }

    public void setImageIcon(int drawable) {
        // fit() waits until imgIcon has been measured, then the image is scaled to fill those
        // bounds and the overflow is cropped.
        Picasso.get().load(drawable).fit().centerCrop().into(imgIcon);
    }

    public void setImageIcon(String url) {
        Picasso.get().load(url).fit().centerCrop().into(imgIcon);
    }

    public void setImageVectorIcon(int vectorRessource, int tintColorRes) {
        VectorDrawableCompat vectorDrawable = VectorDrawableCompat.create(context.getResources(), vectorRessource, null);
        imgIcon.setImageDrawable(vectorDrawable);

        // tintColorRes is a color resource id resolved through ContextCompat; passing NO_RES_ID
        // leaves the drawable untinted.
        if (tintColorRes != NO_RES_ID) {
            imgIcon.setColorFilter(ContextCompat.getColor(context, tintColorRes));
        }

        isIconVector = true; //Flags that the vector was loaded
    }

    public void setImageVectorIcon(int vectorRessource) {
        setImageVectorIcon(vectorRessource, NO_RES_ID);
    }

    public void setBackgroundColor(int color) {
        if (color == NO_RES_ID) return;
        StateListDrawable sDrawable = (StateListDrawable) cdContainer.getBackground();
    }

    public void setText(String text) {
        txtTitle.setText(text);
    }

    public void setTextSize(int size) {
        if (size == NO_RES_ID) return;
        // getDimensionPixelSize already yields pixels, so the size is applied in px so it is not
        // scaled a second time as sp.
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setIconSize(int iconSizeInPx) {
        if (iconSizeInPx == NO_RES_ID) return;
        // The existing layout params are edited in place, so requestLayout is needed before the
        // new size is measured.
        imgIcon.getLayoutParams().width = iconSizeInPx;
        imgIcon.getLayoutParams().height = iconSizeInPx;
        imgIcon.requestLayout();
    }

    public void setIconColor(int color) {
        // The title always takes the color; the icon is tinted only when a vector icon was loaded.
        txtTitle.setTextColor(color);
        if (isIconVector) {
            imgIcon.setColorFilter(color);
        }
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
        cdContainer.setEnabled(isEnabled);
        txtTitle.setEnabled(isEnabled);
        // The mask is visible only while the card is disabled; the listener from
        // setOnDisableClickListener is attached to this mask.
        vEnabledMask.setVisibility(isEnabled ? GONE : VISIBLE);
        setClickable(isEnabled);
    }

    private void init_attributes(AttributeSet attrs) {
        context.getResources();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SabianButtonCard);
        int c = a.getIndexCount();
        // Indices into the SabianButtonCard styleable
        for (int i = 0; i < c; i++) {
            // Only attributes actually present in the XML are visited, so absent ones keep their
            // current state and are not reset to the NO_RES_ID defaults.
            int index = a.getIndex(i);
            if (index == R.styleable.SabianButtonCard_sbc_backgroundColor) {
                this.setBackgroundColor(a.getColor(index, NO_RES_ID));
            } else if (index == R.styleable.SabianButtonCard_sbc_iconColor) {
                this.setIconColor(a.getColor(index, NO_RES_ID));
            } else if (index == R.styleable.SabianButtonCard_sbc_text) {
                this.setText(a.getString(index));
            } else if (index == R.styleable.SabianButtonCard_sbc_iconSize) {
                this.setIconSize(a.getDimensionPixelSize(index, NO_RES_ID));
            } else if (index == R.styleable.SabianButtonCard_sbc_textSize) {
                this.setTextSize(a.getDimensionPixelSize(index, NO_RES_ID));
            } else if (index == R.styleable.SabianButtonCard_sbc_enabled){
                this.setEnabled(a.getBoolean(index, true));
            }
        }
        // Returns the TypedArray for reuse; it must not be read after this call.
        a.recycle();
    }

    public void setOnDisableClickListener(final OnClickListener onDisableClickListener) {
        vEnabledMask.setOnClickListener(onDisableClickListener);
    }

    public void setButtonType(ButtonType buttonType){
        this.buttonType = buttonType;
        // Replaces whatever background the container had, including one set in the layout.
        cdContainer.setBackgroundResource(buttonType.getBgColor());
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // View.setOnClickListener makes the view clickable again, so a disabled card is switched
        // back to unclickable afterwards.
        super.setOnClickListener(l);
        if(isEnabled == false) setClickable(false);
    }
}
