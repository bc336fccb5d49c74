// Stand-in for Smart Location's LocationGooglePlayServicesWithFallbackProvider (io.nlopez.smartlocation):
// Google Play Services can't be had here, so this always takes its fallback, Android's LocationManager.
package io.nlopez.smartlocation.location.providers;

import android.content.Context;

public class LocationGooglePlayServicesWithFallbackProvider extends LocationManagerProvider {
    public LocationGooglePlayServicesWithFallbackProvider(Context context) {
    }
}
