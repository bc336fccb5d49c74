/*
 * Builds its whole layout in code: a coloured header row with an icon and a title, a
 * NestedScrollView that takes the leftover height and holds one caller view, and a right-aligned
 * accept button with a rounded background. The icon and title stay hidden until enabled. A click
 * on accept goes to the set listener, which then decides whether to close; without a listener the
 * click dismisses the dialog. onStart stretches the window to full width each time the dialog
 * starts, and the setters return this for chaining.
 */
package com.dorbevan.modals;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

/**
 * A dialog with a coloured header (icon and title), a scrolling body and an accept button. The
 * accept button calls its listener, or closes the dialog when there is none.
 */
public class SabianMaterialAlert extends Dialog {

    private final LinearLayout header;
    private final ImageView imgHeaderIcon;
    private final TextView txtHeaderTitle;
    private final NestedScrollView scrollView;
    private final Button btnAccept;
    /**
     * Kept as a field so setButtonAcceptColor recolours the same drawable and keeps its corner
     * radius.
     */
    private final GradientDrawable acceptBackground = new GradientDrawable();
    private View.OnClickListener onAcceptButtonClickListener;

    public SabianMaterialAlert(Context context) {
        super(context);
        // Must run before setContentView, because window features cannot be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        // 16 dp in pixels: at density 2 this is 32 px, and pad / 2 gives the 16 px used for
        // smaller gaps.
        int pad = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(pad, pad, pad, pad);
        header.setBackgroundColor(0xFF00897B);
        imgHeaderIcon = new ImageView(context);
        imgHeaderIcon.setImageResource(android.R.drawable.ic_dialog_info);
        imgHeaderIcon.setVisibility(View.GONE);
        txtHeaderTitle = new TextView(context);
        txtHeaderTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        txtHeaderTitle.setTextColor(0xFFFFFFFF);
        txtHeaderTitle.setPadding(pad / 2, 0, 0, 0);
        txtHeaderTitle.setVisibility(View.GONE);
        header.addView(imgHeaderIcon);
        header.addView(txtHeaderTitle);
        root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        scrollView = new NestedScrollView(context);
        scrollView.setPadding(pad, pad, pad, 0);
        // Zero height with weight 1 gives the body only the height left after the header and the
        // button, so long content scrolls instead of pushing the button off screen.
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        btnAccept = new Button(context);
        btnAccept.setText("Okay");
        btnAccept.setTextColor(0xFFFFFFFF);
        acceptBackground.setColor(0xFF00897B);
        // A 4 dp radius, for example 12 px at density 3.
        acceptBackground.setCornerRadius(4 * density);
        btnAccept.setBackground(acceptBackground);
        LinearLayout.LayoutParams acceptParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        acceptParams.gravity = Gravity.END;
        acceptParams.setMargins(pad, pad / 2, pad, pad);
        root.addView(btnAccept, acceptParams);
        btnAccept.setOnClickListener(v -> {
            // A listener replaces the default close, so it must call dismiss itself if the dialog
            // should close.
            if (onAcceptButtonClickListener != null) onAcceptButtonClickListener.onClick(v);
            else dismiss();
        });

        setContentView(root);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        // Runs on each start and stretches the dialog to full width, while its height follows the
        // content.
        if (window != null) window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Only sets the text; the title stays hidden until setDisplayHeaderText(true) is called.
     */
    public SabianMaterialAlert setTitle(String title) {
        txtHeaderTitle.setText(title);
        return this;
    }

    public SabianMaterialAlert setDisplayHeaderText(boolean display) {
        txtHeaderTitle.setVisibility(display ? View.VISIBLE : View.GONE);
        return this;
    }

    public SabianMaterialAlert setDisplayHeaderIcon(boolean display) {
        imgHeaderIcon.setVisibility(display ? View.VISIBLE : View.GONE);
        return this;
    }

    public SabianMaterialAlert setHeaderColor(int color) {
        header.setBackgroundColor(color);
        return this;
    }

    public SabianMaterialAlert setButtonAcceptColor(int color) {
        acceptBackground.setColor(color);
        return this;
    }

    public SabianMaterialAlert setButtonAcceptText(String text) {
        btnAccept.setText(text);
        return this;
    }

    public SabianMaterialAlert setView(View view) {
        // Earlier content is removed because a NestedScrollView holds a single direct child.
        scrollView.removeAllViews();
        // A view still attached elsewhere is detached first, since adding a view that has a parent
        // throws IllegalStateException.
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        scrollView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public NestedScrollView getScrollView() {
        return scrollView;
    }

    public SabianMaterialAlert setOnAcceptButtonClickListener(View.OnClickListener listener) {
        this.onAcceptButtonClickListener = listener;
        return this;
    }
}
