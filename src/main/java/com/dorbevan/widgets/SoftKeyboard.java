/*
 * Watches each global layout pass of the given layout and turns the change in covered height into
 * show and hide calls on one registered callback. The constructor attaches the listener at once,
 * so passes before a callback is set still update the stored state without calling anything.
 * unRegisterSoftKeyboardCallback both detaches the listener and drops the callback.
 */
package com.dorbevan.widgets;

import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Tells when the soft keyboard shows or hides, by watching how much of the layout's root stays
 * visible: a keyboard covers more than a sixth of it.
 */
public class SoftKeyboard implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardChanged {
        void onSoftKeyboardHide();

        void onSoftKeyboardShow();
    }

    private final ViewGroup layout;
    private final InputMethodManager imm;
    private SoftKeyboardChanged callback;
    private boolean isShown = false;

    public SoftKeyboard(ViewGroup layout, InputMethodManager imm) {
        this.layout = layout;
        this.imm = imm;
        layout.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setSoftKeyboardCallback(SoftKeyboardChanged callback) {
        this.callback = callback;
    }

    public void unRegisterSoftKeyboardCallback() {
        layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        callback = null;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        layout.getWindowVisibleDisplayFrame(visible);
        int rootHeight = layout.getRootView().getHeight();
        if (rootHeight == 0) return;
        // Example: a root 1800 px high with a visible frame 1000 px high leaves 800 px covered,
        // more than 1800 / 6 = 300, so the keyboard counts as shown if the input method manager is
        // also active.
        boolean shown = rootHeight - visible.height() > rootHeight / 6 && imm.isActive();
        // Only a change against the last seen state reaches the callback, so repeated layout
        // passes with the keyboard up call onSoftKeyboardShow once.
        if (shown == isShown) return;
        isShown = shown;
        if (callback == null) return;
        if (shown) callback.onSoftKeyboardShow();
        else callback.onSoftKeyboardHide();
    }
}
