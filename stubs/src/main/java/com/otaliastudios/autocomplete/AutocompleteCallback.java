// Stand-in for Autocomplete's AutocompleteCallback (com.otaliastudios:autocomplete): told when a popup
// item is clicked (returning true closes the popup) and when the popup shows or hides.
package com.otaliastudios.autocomplete;

import android.text.Editable;

public interface AutocompleteCallback<T> {
    boolean onPopupItemClicked(Editable editable, T item);

    void onPopupVisibilityChanged(boolean shown);
}
