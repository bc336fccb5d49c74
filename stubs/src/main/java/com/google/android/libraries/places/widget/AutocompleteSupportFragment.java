// Stand-in for the Places SDK's AutocompleteSupportFragment (com.google.android.libraries.places): a
// search field; the Places service can't be had, so the typed place is looked up with Android's
// Geocoder within the set countries, and the first match (or an error Status) goes to the listener.
package com.google.android.libraries.places.widget;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AutocompleteSupportFragment extends Fragment {
    private List<Place.Field> fields = new ArrayList<>();
    private List<String> countries = new ArrayList<>();
    private PlaceSelectionListener listener;

    public AutocompleteSupportFragment setPlaceFields(List<Place.Field> placeFields) {
        fields = new ArrayList<>(placeFields);
        return this;
    }

    public AutocompleteSupportFragment setCountries(String... countryCodes) {
        countries = Arrays.asList(countryCodes);
        return this;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A plain EditText that searches only on the search or Enter key stands in for the SDK's
        // search bar, which opens the Places autocomplete screen with suggestions as the user
        // types.
        EditText search = new EditText(inflater.getContext());
        search.setHint(android.R.string.search_go);
        search.setSingleLine(true);
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        search.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) return false;
            search(view.getText().toString().trim());
            return true;
        });
        return search;
    }

    private void search(String query) {
        if (listener == null || query.isEmpty()) return;
        try {
            List<Address> found = new Geocoder(requireContext()).getFromLocationName(query, 10);
            for (Address address : found == null ? new ArrayList<Address>() : found) {
                if (!address.hasLatitude() || (!countries.isEmpty() && !countries.contains(address.getCountryCode()))) continue;
                String name = address.getFeatureName() != null ? address.getFeatureName() : query;
                LatLng latLng = fields.contains(Place.Field.LAT_LNG) ? new LatLng(address.getLatitude(), address.getLongitude()) : null;
                // The id given is the typed query text, not a Places place id as the SDK returns.
                listener.onPlaceSelected(new Place(fields.contains(Place.Field.ID) ? query : null,
                        fields.contains(Place.Field.NAME) ? name : null,
                        fields.contains(Place.Field.ADDRESS) ? address.getAddressLine(0) : null, latLng));
                return;
            }
            listener.onError(new Status(CommonStatusCodes.ERROR, "No place found for " + query));
        } catch (Exception e) {
            listener.onError(new Status(CommonStatusCodes.NETWORK_ERROR, e.getMessage()));
        }
    }
}
