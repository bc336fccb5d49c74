// Stand-in for Autocomplete (com.otaliastudios:autocomplete): while its EditText has focus, each text
// change goes to the presenter as a query and the presenter's view shows in a popup under the field;
// a clicked item goes to the callback, which closes the popup by returning true.
package com.otaliastudios.autocomplete;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

public final class Autocomplete<T> implements TextWatcher {
    private final EditText source;
    private final AutocompletePresenter<T> presenter;
    private final AutocompleteCallback<T> callback;
    private final PopupWindow popup;

    private Autocomplete(Builder<T> builder) {
        source = builder.source;
        presenter = builder.presenter;
        callback = builder.callback;
        popup = new PopupWindow(source.getContext());
        popup.setElevation(builder.elevation);
        popup.setBackgroundDrawable(builder.background);
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(() -> {
            presenter.onViewHidden();
            if (callback != null) callback.onPopupVisibilityChanged(false);
        });
        presenter.setClickProvider(item -> {
            if (callback == null || callback.onPopupItemClicked(source.getText(), item)) dismissPopup();
        });
        source.addTextChangedListener(this);
    }

    public static <T> Builder<T> on(EditText source) {
        return new Builder<>(source);
    }

    private void showPopup(CharSequence query) {
        if (!popup.isShowing()) {
            if (source.getWindowToken() == null) return;
            AutocompletePresenter.PopupDimensions dims = presenter.getPopupDimensions();
            ViewGroup view = presenter.getView();
            popup.setContentView(view);
            popup.setWidth(dims.width == ViewGroup.LayoutParams.MATCH_PARENT ? source.getWidth() : dims.width);
            popup.setHeight(dims.height);
            popup.showAsDropDown(source);
            presenter.onViewShown();
            if (callback != null) callback.onPopupVisibilityChanged(true);
        }
        presenter.onQuery(query);
    }

    private void dismissPopup() {
        if (popup.isShowing()) popup.dismiss();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit made while focused shows the popup and queries the presenter, even one that
        // empties the field, whereas the library's default policy hides the popup when the text is
        // empty.
        if (source.hasFocus()) showPopup(s);
    }

    public static final class Builder<T> {
        private final EditText source;
        private AutocompletePresenter<T> presenter;
        private AutocompleteCallback<T> callback;
        private float elevation;
        private Drawable background;

        private Builder(EditText source) {
            this.source = source;
        }

        public Builder<T> with(float elevation) { this.elevation = elevation; return this; }

        public Builder<T> with(Drawable background) { this.background = background; return this; }

        public Builder<T> with(AutocompletePresenter<T> presenter) { this.presenter = presenter; return this; }

        public Builder<T> with(AutocompleteCallback<T> callback) { this.callback = callback; return this; }

        public Autocomplete<T> build() {
            if (presenter == null) throw new IllegalStateException("Autocomplete needs a presenter");
            return new Autocomplete<>(this);
        }
    }
}
