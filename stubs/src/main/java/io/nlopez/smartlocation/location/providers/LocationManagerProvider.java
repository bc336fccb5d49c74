// Part of the Smart Location stand-in (io.nlopez.smartlocation): location updates from Android's
// LocationManager, by GPS for high accuracy and by the network otherwise, whichever is enabled.
package io.nlopez.smartlocation.location.providers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.location.LocationProvider;
import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;

public class LocationManagerProvider implements LocationProvider {
    private LocationManager manager;
    private LocationListener listener;

    @Override
    public void init(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void start(OnLocationUpdatedListener updates, LocationParams params, boolean singleUpdate) {
        if (manager == null) throw new IllegalStateException("LocationManager is not available");
        stop();
        String[] order = params.getAccuracy() == LocationAccuracy.HIGH
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
        String source = null;
        for (String name : order) {
            if (manager.isProviderEnabled(name)) { source = name; break; }
        }
        if (source == null) throw new IllegalStateException("No location source is enabled");
        listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                updates.onLocationUpdated(location);
                if (singleUpdate) stop();
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        manager.requestLocationUpdates(source, params.getInterval(), params.getDistance(), listener, Looper.getMainLooper());
    }

    @Override
    public void stop() {
        if (manager != null && listener != null) manager.removeUpdates(listener);
        listener = null;
    }
}
