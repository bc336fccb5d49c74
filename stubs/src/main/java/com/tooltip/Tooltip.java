// Stand-in for Tooltip (com.tooltip, ViHtarb/Tooltip): a popup with a text beside its anchor view, on
// the side the android.view.Gravity names, closed by a tap when asked.
package com.tooltip;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public final class Tooltip {
    private final PopupWindow popup;

    private Tooltip(Builder builder) {
        Context context = builder.anchor.getContext();
        TextView text = new TextView(context);
        text.setText(builder.text);
        text.setTextColor(builder.textColor);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        // Only a rounded rectangle is drawn in this stub, with no arrow, while the Tooltip library
        // draws an arrow pointing at the anchor by default.
        GradientDrawable background = new GradientDrawable();
        background.setColor(builder.backgroundColor);
        background.setCornerRadius(builder.cornerRadius);
        text.setBackground(background);
        popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popup.setOutsideTouchable(builder.dismissOnClick);
        if (builder.dismissOnClick) text.setOnClickListener(v -> dismiss());
    }

    private void show(View anchor, int gravity) {
        View content = popup.getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = content.getMeasuredWidth(), h = content.getMeasuredHeight();
        int x, y;
        switch (gravity) {
            case Gravity.TOP: x = (anchor.getWidth() - w) / 2; y = -anchor.getHeight() - h; break;
            case Gravity.LEFT: case Gravity.START: x = -w; y = -(anchor.getHeight() + h) / 2; break;
            case Gravity.RIGHT: case Gravity.END: x = anchor.getWidth(); y = -(anchor.getHeight() + h) / 2; break;
            case Gravity.CENTER: x = (anchor.getWidth() - w) / 2; y = -(anchor.getHeight() + h) / 2; break;
            default: x = (anchor.getWidth() - w) / 2; y = 0; break;
        }
        popup.showAsDropDown(anchor, x, y);
    }

    public void dismiss() {
        popup.dismiss();
    }

    public static final class Builder {
        private final View anchor;
        private String text = "";
        private int gravity = Gravity.BOTTOM;
        private int backgroundColor = 0xFF616161;
        private int textColor = 0xFFFFFFFF;
        private float cornerRadius;
        private boolean dismissOnClick;

        public Builder(View anchor) {
            this.anchor = anchor;
        }

        public Builder setText(String text) { this.text = text; return this; }

        public Builder setGravity(int gravity) { this.gravity = gravity; return this; }

        public Builder setBackgroundColor(int color) { backgroundColor = color; return this; }

        public Builder setTextColor(int color) { textColor = color; return this; }

        public Builder setCornerRadius(int dimenRes) {
            cornerRadius = anchor.getResources().getDimension(dimenRes);
            return this;
        }

        public Builder setDismissOnClick(boolean dismiss) { dismissOnClick = dismiss; return this; }

        public Tooltip show() {
            Tooltip tooltip = new Tooltip(this);
            tooltip.show(anchor, gravity);
            return tooltip;
        }
    }
}
