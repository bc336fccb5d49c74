// Stand-in for Autocomplete's AutocompletePresenter (com.otaliastudios:autocomplete): makes the popup's
// view, answers queries and reports the item the user clicks.
package com.otaliastudios.autocomplete;

import android.content.Context;
import android.view.ViewGroup;

public abstract class AutocompletePresenter<T> {
    public static class PopupDimensions {
        public int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    interface ClickProvider<T> {
        void click(T item);
    }

    private final Context context;
    private ClickProvider<T> clickProvider;

    public AutocompletePresenter(Context context) {
        this.context = context;
    }

    public final Context getContext() {
        return context;
    }

    void setClickProvider(ClickProvider<T> provider) {
        clickProvider = provider;
    }

    protected final void dispatchClick(T item) {
        if (clickProvider != null) clickProvider.click(item);
    }

    protected PopupDimensions getPopupDimensions() {
        return new PopupDimensions();
    }

    protected abstract ViewGroup getView();

    protected void onViewShown() {
    }

    protected abstract void onQuery(CharSequence query);

    protected void onViewHidden() {
    }
}
