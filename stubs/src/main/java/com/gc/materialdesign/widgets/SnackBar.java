// Stand-in for MaterialDesignLibrary's SnackBar (com.github.navasmdc:MaterialDesign): a dialog at the
// bottom of the activity showing its text and one action button; unless indeterminate it goes away
// by itself after a few seconds.
package com.gc.materialdesign.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds a dark bottom bar with the message and, when buttonText is given, an action button that
 * dismisses the bar before running onClick. show does nothing for a finishing activity and, unless
 * indeterminate, dismisses after SHOW_MILLIS.
 */
public class SnackBar extends Dialog {
    private static final long SHOW_MILLIS = 3500;
    private final Activity activity;
    private boolean indeterminate;

    public SnackBar(Activity activity, String text, String buttonText, View.OnClickListener onClick) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout bar = new LinearLayout(activity);
        bar.setBackgroundColor(Color.rgb(0x33, 0x33, 0x33));
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        bar.setPadding(pad, pad, pad, pad);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView message = new TextView(activity);
        message.setText(text);
        message.setTextColor(Color.WHITE);
        bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        if (buttonText != null) {
            Button action = new Button(activity, null, android.R.attr.borderlessButtonStyle);
            action.setText(buttonText);
            action.setTextColor(Color.rgb(0x80, 0xCB, 0xC4));
            action.setOnClickListener(v -> {
                dismiss();
                if (onClick != null) onClick.onClick(v);
            });
            bar.addView(action);
        }
        setContentView(bar);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    public void setIndeterminate(boolean indeterminate) { this.indeterminate = indeterminate; }

    @Override
    public void show() {
        if (activity.isFinishing()) return;
        super.show();
        if (!indeterminate) getWindow().getDecorView().postDelayed(() -> { if (isShowing()) dismiss(); }, SHOW_MILLIS);
    }
}
