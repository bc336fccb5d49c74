package com.dorbevan.utilities;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A full-size error panel (title, subtitle and an optional retry button) shown inside a parent
 * container in place of its other children, which come back when the error is hidden.
 */
public class SabianErrorView {

    private final LinearLayout view;
    private final TextView txtTitle;
    private final TextView txtSubTitle;
    private final Button btnRetry;
    private ViewGroup parentContainer;
    private final Map<View, Integer> hiddenChildren = new HashMap<>();

    public SabianErrorView(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (24 * density);
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        view.setPadding(pad, pad, pad, pad);

        txtTitle = new TextView(context);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        txtTitle.setGravity(Gravity.CENTER);
        txtSubTitle = new TextView(context);
        txtSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        txtSubTitle.setGravity(Gravity.CENTER);
        btnRetry = new Button(context);
        btnRetry.setText("Retry");
        btnRetry.setVisibility(View.GONE);

        view.addView(txtTitle);
        view.addView(txtSubTitle);
        view.addView(btnRetry, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setParentContainer(ViewGroup parentContainer) {
        hideError();
        this.parentContainer = parentContainer;
    }

    public void setErrorTitle(String title) {
        txtTitle.setText(title);
    }

    public void setErrorSubTitle(String subTitle) {
        txtSubTitle.setText(subTitle);
    }

    public void setErroButtonText(String text) {
        btnRetry.setText(text);
    }

    public void setShowRetryButton(boolean show) {
        btnRetry.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setOnErrorButtonListener(View.OnClickListener listener) {
        btnRetry.setOnClickListener(listener);
    }

    public void setOnErrorButtonListener(final Function1<SabianErrorView, Unit> listener) {
        btnRetry.setOnClickListener(listener == null ? null : v -> listener.invoke(this));
    }

    public boolean isOpen() {
        return view.getParent() != null;
    }

    public void showError() {
        if (parentContainer == null || isOpen()) return;
        for (int i = 0; i < parentContainer.getChildCount(); i++) {
            View child = parentContainer.getChildAt(i);
            hiddenChildren.put(child, child.getVisibility());
            child.setVisibility(View.GONE);
        }
        parentContainer.addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hideError() {
        if (!isOpen()) return;
        ((ViewGroup) view.getParent()).removeView(view);
        for (Map.Entry<View, Integer> entry : hiddenChildren.entrySet()) entry.getKey().setVisibility(entry.getValue());
        hiddenChildren.clear();
    }
}
