/*
 * Builds, in code, a title, a scrolling body and a button footer. The body holds a message above a
 * FrameLayout for one custom view. By default the footer sits inside the scrolling content, so the
 * buttons scroll with the body; setFooterFixed moves the footer under root instead. Subclasses use
 * the protected views and the matchWrap and dp helpers to add their own content. Setters return
 * this. Those that set a button's text or listener also make that button visible, and the title
 * and message hide themselves when given null or empty text.
 */
package com.dorbevan.modals;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

/**
 * A dialog of a title, a scrolling body (a message and/or a view) and a footer with an okay and an
 * optional cancel button. The okay button calls its listener and leaves closing to it (without a
 * listener it closes the modal); the cancel button closes the modal, then calls its listener. The
 * cancel button shows once its text or listener is set.
 */
public class SabianModal extends Dialog {

    protected final LinearLayout root;
    protected final TextView txtTitle;
    protected final NestedScrollView scrollView;
    protected final LinearLayout scrollContent;
    protected final TextView txtMessage;
    protected final FrameLayout body;
    protected final LinearLayout footer;
    protected final Button btnOkay;
    protected final Button btnCancel;

    private View.OnClickListener onOkayClickListener;
    private View.OnClickListener onCancelClickListener;

    public SabianModal(Context context) {
        super(context);
        // Requested before setContentView, since window features cannot be added after content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(16);

        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, dp(8));

        txtTitle = new TextView(context);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        txtTitle.setPadding(0, 0, 0, dp(8));
        txtTitle.setVisibility(View.GONE);
        root.addView(txtTitle, matchWrap());

        scrollView = new NestedScrollView(context);
        scrollContent = new LinearLayout(context);
        scrollContent.setOrientation(LinearLayout.VERTICAL);
        txtMessage = new TextView(context);
        txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        txtMessage.setVisibility(View.GONE);
        body = new FrameLayout(context);
        scrollContent.addView(txtMessage, matchWrap());
        scrollContent.addView(body, matchWrap());
        // NestedScrollView takes a single child, so the message, the body and the initial footer
        // are grouped in scrollContent.
        scrollView.addView(scrollContent, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Zero height with weight 1 gives the scroll view only the root's leftover height, so a
        // fixed footer below it stays on screen while long content scrolls.
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        footer = new LinearLayout(context);
        footer.setOrientation(LinearLayout.HORIZONTAL);
        footer.setGravity(Gravity.END);
        btnCancel = new Button(context);
        btnCancel.setText("Cancel");
        btnCancel.setVisibility(View.GONE);
        btnCancel.setBackground(null);
        btnOkay = new Button(context);
        btnOkay.setText("Okay");
        btnOkay.setBackground(null);
        footer.addView(btnCancel);
        footer.addView(btnOkay);
        // The footer starts inside the scrolling content; setFooterFixed relies on it always
        // having a ViewGroup parent.
        scrollContent.addView(footer, matchWrap());

        btnOkay.setOnClickListener(v -> {
            // With a listener set, the modal stays open until the listener dismisses it.
            if (onOkayClickListener != null) onOkayClickListener.onClick(v);
            else dismiss();
        });
        btnCancel.setOnClickListener(v -> {
            // dismiss runs first, so the cancel listener is called with the modal already closing.
            dismiss();
            if (onCancelClickListener != null) onCancelClickListener.onClick(v);
        });

        setContentView(root);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        // Applied on each start, stretching the dialog to full width while its height follows the
        // content.
        if (window != null) window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public SabianModal setTitle(String title) {
        txtTitle.setText(title);
        // A null or empty title hides the title view, so no blank gap is left above the body.
        txtTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public SabianModal setMessage(String message) {
        txtMessage.setText(message);
        txtMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        return this;
    }

    /** Puts the view in the body, in place of any earlier one. */
    public SabianModal setView(View view) {
        body.removeAllViews();
        // Detached from any earlier parent, because adding a view that already has a parent throws
        // IllegalStateException.
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        body.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public SabianModal setOkayButtonText(String text) {
        btnOkay.setText(text);
        // Setting the text also shows the button, which undoes a hide such as the one
        // SabianListModal applies to okay.
        btnOkay.setVisibility(View.VISIBLE);
        return this;
    }

    public SabianModal setCancelButtonText(String text) {
        btnCancel.setText(text);
        btnCancel.setVisibility(View.VISIBLE);
        return this;
    }

    public SabianModal setOnOkayClickListener(View.OnClickListener listener) {
        this.onOkayClickListener = listener;
        btnOkay.setVisibility(View.VISIBLE);
        return this;
    }

    public SabianModal setOnCancelClickListener(View.OnClickListener listener) {
        this.onCancelClickListener = listener;
        btnCancel.setVisibility(View.VISIBLE);
        return this;
    }

    public SabianModal setTitleColor(int colorRes) {
        // colorRes is a colour resource id, which ContextCompat resolves; a raw ARGB value here
        // fails the resource lookup.
        txtTitle.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        return this;
    }

    public SabianModal setOkayButtonColor(int colorRes) {
        btnOkay.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        return this;
    }

    public SabianModal setCancelButtonColor(int colorRes) {
        btnCancel.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        return this;
    }

    /** With true the buttons stay below the scrolling body; otherwise they scroll with it. */
    public SabianModal setFooterFixed(boolean fixed) {
        ((ViewGroup) footer.getParent()).removeView(footer);
        // The footer is first removed from whichever parent holds it, so repeated calls just move
        // it. With fixed, it is added after the scroll view at the bottom of root.
        if (fixed) root.addView(footer, matchWrap());
        else scrollContent.addView(footer, matchWrap());
        return this;
    }

    protected LinearLayout.LayoutParams matchWrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    protected int dp(int value) {
        // Truncates rather than rounds: 15 dp at density 1.5 gives 22 px, not 23.
        return (int) (value * getContext().getResources().getDisplayMetrics().density);
    }
}
