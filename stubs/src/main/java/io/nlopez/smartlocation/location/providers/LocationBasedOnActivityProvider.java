// Stand-in for Smart Location's LocationBasedOnActivityProvider (io.nlopez.smartlocation): the user's
// activity can't be recognised here (no Play Services), so the listener is asked once for the params of
// an unknown (null) activity, and updates come from Android's LocationManager with those params.
package io.nlopez.smartlocation.location.providers;

import com.google.android.gms.location.DetectedActivity;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.location.config.LocationParams;

public class LocationBasedOnActivityProvider extends LocationManagerProvider {
    public interface LocationBasedOnActivityListener {
        LocationParams locationParamsForActivity(DetectedActivity detectedActivity);
    }

    private final LocationBasedOnActivityListener activityListener;

    public LocationBasedOnActivityProvider(LocationBasedOnActivityListener listener) {
        activityListener = listener;
    }

    @Override
    public void start(OnLocationUpdatedListener updates, LocationParams params, boolean singleUpdate) {
        LocationParams forActivity = activityListener.locationParamsForActivity(null);
        super.start(updates, forActivity != null ? forActivity : params, singleUpdate);
    }
}
