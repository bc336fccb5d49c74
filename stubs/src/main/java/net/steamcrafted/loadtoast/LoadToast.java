// Stand-in for LoadToast (net.steamcrafted:load-toast): a small pill at the top of the activity with a
// spinner and a text; success() or error() marks it with a tick or a cross and hides it shortly after.
package net.steamcrafted.loadtoast;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadToast {
    private static final long HIDE_DELAY_MILLIS = 1000;
    private final LinearLayout view;
    private final ProgressBar progress;
    private final TextView label;
    private final TextView mark;
    private final GradientDrawable background = new GradientDrawable();
    private final ViewGroup root;
    private float translationY;
    private final Runnable hide = this::hide;

    public LoadToast(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        view = new LinearLayout(context);
        view.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (8 * density);
        view.setPadding(pad, pad, 2 * pad, pad);
        background.setColor(Color.WHITE);
        background.setCornerRadius(24 * density);
        view.setBackground(background);
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        mark = new TextView(context);
        mark.setTextSize(18);
        label = new TextView(context);
        label.setPadding(pad, 0, 0, 0);
        int size = (int) (24 * density);
        view.addView(progress, new LinearLayout.LayoutParams(size, size));
        view.addView(mark, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.addView(label);
        view.setVisibility(View.GONE);
        Activity activity = activityOf(context);
        root = activity == null ? null : activity.findViewById(android.R.id.content);
        if (root != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            params.topMargin = (int) (16 * density);
            root.addView(view, params);
        }
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public LoadToast setText(String message) {
        label.setText(message);
        return this;
    }

    public LoadToast setTextColor(int color) {
        label.setTextColor(color);
        mark.setTextColor(color);
        return this;
    }

    public LoadToast setBackgroundColor(int color) {
        background.setColor(color);
        return this;
    }

    public LoadToast setProgressColor(int color) {
        progress.setIndeterminateTintList(ColorStateList.valueOf(color));
        return this;
    }

    public LoadToast setTranslationY(int pixels) {
        translationY = pixels;
        view.setTranslationY(pixels);
        return this;
    }

    public LoadToast show() {
        view.removeCallbacks(hide);
        progress.setVisibility(View.VISIBLE);
        mark.setVisibility(View.GONE);
        view.setTranslationY(translationY);
        view.setVisibility(View.VISIBLE);
        view.bringToFront();
        return this;
    }

    public void success() {
        finish("\u2714", Color.rgb(0x43, 0xA0, 0x47));
    }

    public void error() {
        finish("\u2716", Color.rgb(0xE5, 0x39, 0x35));
    }

    private void finish(String symbol, int color) {
        progress.setVisibility(View.GONE);
        mark.setText(symbol);
        mark.setTextColor(color);
        mark.setVisibility(View.VISIBLE);
        view.removeCallbacks(hide);
        view.postDelayed(hide, HIDE_DELAY_MILLIS);
    }

    /**
     * Hides the toast at once by setting it to GONE, with no animation, and only when the delayed
     * call posted in finish runs. The library's LoadToast animates its tick or cross and slides
     * out, and it also offers hide() as a public method.
     */
    private void hide() {
        view.setVisibility(View.GONE);
    }
}
