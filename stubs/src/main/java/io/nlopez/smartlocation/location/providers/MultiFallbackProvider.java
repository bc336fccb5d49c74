// Stand-in for Smart Location's MultiFallbackProvider (io.nlopez.smartlocation): starts the first of its
// providers, in the order given, that can start (logging when none can), and stops the one that runs.
package io.nlopez.smartlocation.location.providers;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.location.LocationProvider;
import io.nlopez.smartlocation.location.config.LocationParams;

public class MultiFallbackProvider implements LocationProvider {
    private final List<LocationProvider> providers;
    private LocationProvider running;

    private MultiFallbackProvider(List<LocationProvider> providers) {
        this.providers = providers;
    }

    @Override
    public void init(Context context) {
        for (LocationProvider provider : providers) provider.init(context);
    }

    @Override
    public void start(OnLocationUpdatedListener listener, LocationParams params, boolean singleUpdate) {
        stop();
        RuntimeException failure = null;
        for (LocationProvider provider : providers) {
            try {
                provider.start(listener, params, singleUpdate);
                running = provider;
                return;
            } catch (RuntimeException e) {
                failure = e;
            }
        }
        if (failure != null) Log.w("SmartLocation", "No location provider could start", failure);
    }

    @Override
    public void stop() {
        if (running != null) running.stop();
        running = null;
    }

    public static class Builder {
        private final List<LocationProvider> providers = new ArrayList<>();

        public Builder withProvider(LocationProvider provider) {
            providers.add(provider);
            return this;
        }

        public MultiFallbackProvider build() {
            return new MultiFallbackProvider(providers);
        }
    }
}
