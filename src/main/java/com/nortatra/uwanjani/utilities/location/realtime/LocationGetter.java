/*
 * Collects location fixes from a pluggable handler and forwards those that pass its filters to a
 * listener. Callers configure it through chained setters, set a listener, then call startUpdates,
 * which hands this object to the handler; the handler reads the interval and distance settings
 * from its getters and calls onLocationUpdated for each fix. onLocationUpdated rejects null and
 * mock fixes, records coordinates, then drops fixes whose reported accuracy radius exceeds the
 * minimum before notifying the listener. stopUpdates and resumeUpdates pause and restart the same
 * handler.
 */
package com.nortatra.uwanjani.utilities.location.realtime;

import android.content.Context;
import android.location.Location;

import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.structures.SabianException;
import com.nortatra.uwanjani.utilities.location.LocationAccuracyStatus;
import com.nortatra.uwanjani.utilities.location.realtime.handlers.ILocationGetterHandler;
import com.nortatra.uwanjani.utilities.location.realtime.handlers.SmartLocationHandler;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class LocationGetter {


    /**
     * Defaults: an interval of 1 passed to the handler as is, and a distance of 0 so no minimum
     * movement is required between updates.
     */
    private static final long MIN_TIME_BW_UPDATES = 1;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 0;
    private static final float NO_DISTANCE_ACCURACY = 0;
    /**
     * Default largest accepted accuracy radius, compared against Location.getAccuracy, which is in
     * meters.
     */
    private static final float MIN_DISTANCE_ACCURACY = 50;
    private long timeIntervalBetweenUpdates = MIN_TIME_BW_UPDATES;
    private float distanceBetweenUpdates = MIN_DISTANCE_CHANGE_FOR_UPDATES;
    private float minimumAccuracy = MIN_DISTANCE_ACCURACY;
    private double latitude; // latitude
    private double longitude; // longitude

    private boolean includeLocationUpdater = false;

    private boolean hasLocationDetails = false;

    private boolean useBothNetworkAndGps = false;

    private boolean onlyUseGps = false;

    private OnLocationListener onLocationListener;

    private WeakReference<OnLocationListener> onLocationListenerWeakReference;

    private boolean checkForAccuracy = true;

    private boolean includeLastKnownLocation;

    private WeakReference<Context> contextWeakReference;
    /**
     * Keyed by handler type; the constructor registers only the library handler, which
     * currentHandler selects.
     */
    private HashMap<String, ILocationGetterHandler> handlers;

    private String currentHandler = HANDLER_TYPE_LIBRARY;
    private static final String HANDLER_TYPE_LIBRARY = "library";


    public LocationGetter(Context context) {
        contextWeakReference = new WeakReference<>(context);
        handlers = new HashMap<>();
        handlers.put(HANDLER_TYPE_LIBRARY, new SmartLocationHandler());
    }


    private ILocationGetterHandler getHandler() {
        // Returns null if currentHandler names an unregistered type; only the library key exists
        // here.
        return handlers.get(currentHandler);
    }

    /**
     * Handler failures are logged. A failed start gives no updates and is reported through the
     * listener's failure callback.
     */
    public void startUpdates() {
        try {
            // The library handler builds its request from these settings on first use and caches
            // it, so setters called after the first start have no effect on that handler.
            getHandler().onStart(this);
            SabianUtilities.WriteLog("Location getter using library to track activity");
        } catch (Exception e) {
            SabianUtilities.WriteLog("Something wrong with the location manager " + e.getMessage());
            if (onLocationListener != null) {
                onLocationListener.onLocationFailed(new SabianException("Location updates could not start " + e.getMessage()));
            }
        }
    }


    public void stopUpdates() {

        try {

            // Failures when stopping or resuming are only logged; the listener is not told.
            getHandler().onStop();

        } catch (Exception ex) {
            SabianUtilities.WriteLog("Something went wrong with the location library");
            ex.printStackTrace();
        }

    }

    public void resumeUpdates() {

        try {

            getHandler().onResume();

        } catch (Exception ex) {
            SabianUtilities.WriteLog("Something went wrong with the location library");
            ex.printStackTrace();
        }

    }


    public LocationGetter setTimeIntervalBetweenUpdates(long timeIntervalBetweenUpdates) {
        this.timeIntervalBetweenUpdates = timeIntervalBetweenUpdates;
        return this;
    }

    public LocationGetter setDistanceBetweenUpdates(float distanceBetweenUpdates) {
        this.distanceBetweenUpdates = distanceBetweenUpdates;
        return this;
    }

    public LocationGetter setUseBothNetworkAndGps(boolean useBothNetworkAndGps) {
        this.useBothNetworkAndGps = useBothNetworkAndGps;
        return this;
    }

    public boolean isIncludeLocationUpdater() {
        return includeLocationUpdater;
    }

    public LocationGetter setIncludeLocationUpdater(boolean includeLocationUpdater) {
        this.includeLocationUpdater = includeLocationUpdater;
        return this;
    }

    public OnLocationListener getOnLocationListener() {
        return onLocationListener;
    }

    public LocationGetter setOnLocationListener(OnLocationListener onLocationListener) {

        // Drops any previous weak reference before wrapping the new listener; the strong field
        // also keeps the listener, so it stays reachable while set.
        if (onLocationListenerWeakReference != null) {
            onLocationListenerWeakReference.clear();
            onLocationListenerWeakReference = null;
        }

        onLocationListenerWeakReference = new WeakReference<>(onLocationListener);
        this.onLocationListener = onLocationListenerWeakReference.get();
        return this;
    }

    public double getLongitude() {
        return this.longitude;
    }

    /**
     * Function to get latitude
     */
    public double getLatitude() {
        return this.latitude;
    }

    private void setLocationDetails(Location location) {

        this.longitude = location.getLongitude();
        this.latitude = location.getLatitude();
        this.hasLocationDetails = true;

    }

    public boolean isHasLocationDetails() {
        return hasLocationDetails;
    }

    public LocationGetter setOnlyUseGps(boolean onlyUseGps) {
        this.onlyUseGps = onlyUseGps;
        // Choosing GPS only also switches off the combined network-and-GPS flag.
        useBothNetworkAndGps = false;
        return this;
    }

    public LocationGetter setIncludeLastKnownLocation(boolean includeLastKnownLocation) {
        this.includeLastKnownLocation = includeLastKnownLocation;
        return this;
    }

    public LocationGetter setMinimumAccuracy(float minimumAccuracy) {
        this.minimumAccuracy = minimumAccuracy;
        return this;
    }


    public void onLocationUpdated(Location location) {


        // A null fix is reported to the listener as a failure.
        if (location == null) {
            SabianUtilities.WriteLog("No location has been published yet. Disregarding");

            if (onLocationListener != null) {

                onLocationListener.onLocationFailed(new SabianException("No location published"));
            }

            return;
        }

        //Disregard if the location is a mock location
        LocationAccuracyStatus locationAccuracyStatus = new LocationAccuracyStatus(getContext());
        // Mock fixes are dropped silently, without any listener callback; isMockLocation does not
        // touch the context, so a collected context does not matter here.
        if (locationAccuracyStatus.isMockLocation(location)) {
            SabianUtilities.WriteLog("The location is a mock location. Disregarding");
            return;
        }

        SabianUtilities.WriteLog(String.format("The location handler has received coordinates LatLng : %s %s Accuracy : %s", location.getLatitude(), location.getLongitude(), location.getAccuracy()));

        // Coordinates are stored before the accuracy filter, so getLatitude and getLongitude may
        // reflect a fix the listener never received.
        setLocationDetails(location);

        float accuracy = location.getAccuracy();

        // An accuracy of 0 means the fix carries no accuracy estimate, so it bypasses the filter.
        // Example: with the default 50, a fix at 72.5 is dropped and one at 30 is delivered.
        if (this.checkForAccuracy && accuracy != 0) {


            if (accuracy > minimumAccuracy) {
                SabianUtilities.WriteLog(String.format("The coordinates shared are not accurate enough. Disregarding. Required accuracy %s Accuracy Found %s", minimumAccuracy, accuracy));
                return;
            }


        }


        updateLocation(location);


    }

    private void updateLocation(Location location) {

        if (onLocationListener != null) {
            // Only latitude and longitude reach the listener; accuracy and other Location data are
            // not passed on.
            onLocationListener.onLocationChanged(location.getLatitude(), location.getLongitude());
        }

    }


    /**
     * May return null once the context is collected; the library handler passes it straight to
     * location providers.
     */
    public Context getContext() {
        return contextWeakReference.get();
    }

    public long getTimeIntervalBetweenUpdates() {
        return timeIntervalBetweenUpdates;
    }

    public float getDistanceBetweenUpdates() {
        return distanceBetweenUpdates;
    }

    public float getMinimumAccuracy() {
        return minimumAccuracy;
    }

    public boolean isCheckForAccuracy() {
        return checkForAccuracy;
    }

    public boolean isIncludeLastKnownLocation() {
        return includeLastKnownLocation;
    }
}
