/*
 * Bridges LocationGetter to the SmartLocation library: onStart remembers the getter weakly and
 * starts a continuous location request, and each fix received is forwarded to the getter's
 * onLocationUpdated. The request is built once, from the getter's distance and interval settings
 * at high accuracy, using an activity-based provider followed by a Play Services provider with
 * fallback. onStop and onResume stop and restart that same cached control.
 */
package com.nortatra.uwanjani.utilities.location.realtime.handlers;

import android.location.Location;
import android.os.Build;

import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.operations.NortatraPermissions;
import com.nortatra.uwanjani.utilities.location.realtime.LocationGetter;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;
import io.nlopez.smartlocation.location.providers.LocationBasedOnActivityProvider;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesWithFallbackProvider;
import io.nlopez.smartlocation.location.providers.MultiFallbackProvider;

import java.lang.ref.WeakReference;

public class SmartLocationHandler implements ILocationGetterHandler, OnLocationUpdatedListener {

    /**
     * Set only in onStart; calling onStop or onResume before onStart would dereference a null
     * reference when building the control.
     */
    private WeakReference<LocationGetter> getterReference;
    private SmartLocation.LocationControl locationControl = null;

    private LocationGetter getter() {
        return this.getterReference.get();
    }


    public SmartLocationHandler() {


    }

    @Override
    public void onStart(LocationGetter container) {
        this.getterReference = new WeakReference<>(container);

        getLocationControl().start(this);

    }

    private SmartLocation.LocationControl getLocationControl() {

        // Built once and reused, so later changes to the getter's settings do not reach the
        // running request.
        if (this.locationControl != null) {
            return this.locationControl;
        }


        LocationGetter getter = this.getter();


        LocationParams.Builder builder = new LocationParams.Builder()
                .setAccuracy(LocationAccuracy.HIGH)
                .setDistance(getter.getDistanceBetweenUpdates())
                .setInterval(getter.getTimeIntervalBetweenUpdates());

        LocationParams params = builder.build();

        // The activity callback only logs the detected activity and confidence; it returns the
        // same params whatever the activity.
        LocationBasedOnActivityProvider locationBasedOnActivityProvider = new LocationBasedOnActivityProvider( (l) -> {

            if (l != null) {
                SabianUtilities.WriteLog(String.format("The activity is %d and confidence is %d", l.getType(), l.getConfidence()));

            }

            return params;

        });

        LocationGooglePlayServicesWithFallbackProvider providerGoogleServices = new LocationGooglePlayServicesWithFallbackProvider(getter.getContext());

        MultiFallbackProvider.Builder primaryBuilder = new MultiFallbackProvider.Builder();

        boolean canUseActivityLocation = true;
        NortatraPermissions nortatraPermissions = new NortatraPermissions();
        //Check to see if location based on activity is permitted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !nortatraPermissions.checkPermissionForLocationActivity(getter.getContext())) {
            canUseActivityLocation = false;
        }

        if (canUseActivityLocation) {
            primaryBuilder.withProvider(locationBasedOnActivityProvider);
        }


        // Providers are tried in the order added: activity-based first when allowed, then Play
        // Services.
        primaryBuilder.withProvider(providerGoogleServices);

        MultiFallbackProvider multi = primaryBuilder.build();


        // config receives a fresh params object built from the same builder, so its values equal
        // those given to the activity provider.
        this.locationControl = SmartLocation.with(getter.getContext()).location(multi).continuous().config(builder.build());

        return this.locationControl;

    }

    @Override
    public void onStop() {
        getLocationControl().stop();
    }

    @Override
    public void onResume() {
        getLocationControl().start(this);
    }

    @Override
    public void onLocationUpdated(Location location) {

        // Null fixes stop here, so LocationGetter's null-fix failure path is not reached through
        // this handler.
        if (location != null) {
            SabianUtilities.WriteLog(String.format("SMLH : The smart location has received coordinates LatLng : %s %s Accuracy : %s", location.getLatitude(), location.getLongitude(), location.getAccuracy()));

            // The getter may have been collected; then the fix is discarded.
            if (getter() != null) {
                getter().onLocationUpdated(location);
            }
        }


    }
}
