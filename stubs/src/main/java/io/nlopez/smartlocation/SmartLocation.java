// Stand-in for Smart Location (io.nlopez.smartlocation): location updates from a LocationProvider to a
// listener, continuous or one fix, with the given params.
package io.nlopez.smartlocation;

import android.content.Context;

import io.nlopez.smartlocation.location.LocationProvider;
import io.nlopez.smartlocation.location.config.LocationParams;

public final class SmartLocation {
    private final Context context;

    private SmartLocation(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    public LocationControl location(LocationProvider provider) {
        return new LocationControl(context, provider);
    }

    public static final class LocationControl {
        private final LocationProvider provider;
        private LocationParams params = new LocationParams.Builder().build();
        private boolean oneFix = true;

        LocationControl(Context context, LocationProvider provider) {
            this.provider = provider;
            provider.init(context);
        }

        public LocationControl config(LocationParams params) {
            this.params = params;
            return this;
        }

        public LocationControl continuous() {
            oneFix = false;
            return this;
        }

        public void start(OnLocationUpdatedListener listener) {
            provider.start(listener, params, oneFix);
        }

        public void stop() {
            provider.stop();
        }
    }
}
