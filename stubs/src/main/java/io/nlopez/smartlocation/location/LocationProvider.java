// Stand-in for Smart Location's LocationProvider (io.nlopez.smartlocation): a source of location updates.
package io.nlopez.smartlocation.location;

import android.content.Context;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.location.config.LocationParams;

public interface LocationProvider {
    void init(Context context);

    /** Starts updates; throws when this provider can't give any (no permission, no enabled source). */
    void start(OnLocationUpdatedListener listener, LocationParams params, boolean singleUpdate);

    void stop();
}
