/*
 * Keeps the device's latest latitude and longitude in memory and persists them as JSON under one
 * stored option. storeCurrentCoordinatesAsync skips values equal to the cached pair, cancels any
 * pending store, then writes on a background task. On success the result becomes the cached map
 * and is pushed to onChange subscribers. getCurrentCoordinates serves the cached map, parses the
 * stored JSON when nothing is cached, and falls back to zeros when nothing has been stored.
 */
package com.nortatra.uwanjani.helpers;

import android.content.Context;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.dorbevan.utilities.SabianUtilities;
import com.dorbevan.utilities.threads.Callback;
import com.dorbevan.utilities.threads.SabianAsyncTask;

import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class NortatraLocationHelper {
    public static final String LATITUDE_KEY = "latitude";
    public static final String LONGITUDE_KEY = "longitude";
    private static final String CURRENT_COORDINATES_KEY = "current_cordinates";
    /**
     * We have initially saved the location information in Options table so as to ease retrieval
     * and as the said data is generic enough.
     */
    private static BehaviorSubject<Map<String, Double>> onChange = BehaviorSubject.create();
    private static Map<String, Double> currentCoordinates;
    /**
     * The only pending store; each new store request cancels it before starting another.
     */
    private static SabianAsyncTask storeTask;

    /**
     * A BehaviorSubject replays its latest value to each new subscriber, so a late subscriber
     * still gets the last successfully stored pair.
     */
    public static BehaviorSubject<Map<String, Double>> getOnChange() {
        return onChange;
    }

    public static void storeCurrentCoordinatesAsync(final Context c, final double latitude, final double longitude) {

        // Check if coordinates are same as previous stored
        if (areCoordinatesSameWithCurrent(latitude, longitude)) {
            SabianUtilities.WriteLog("ALH", String.format("Coordinates are the same. No need to update %s : %s against %s : %s", latitude, longitude, getLatitude(c), getLongitude(c)));
            return;
        }

        if (storeTask != null) {
            storeTask.cancel();
            storeTask = null;
        }

        storeTask = new SabianAsyncTask();
        storeTask.executeAsync(new LocationStoreTask(c, latitude, longitude), new Callback<LinkedHashMap<String, Double>>() {
            @Override
            public void onBefore() {
                SabianUtilities.WriteLog("ALH", "Storing coordinates");
            }

            @Override
            public void onError(Throwable t) {
                SabianUtilities.WriteLog("ALH", "Could not store current coordinates " + t.getMessage());
                t.printStackTrace();
                // On failure the requested pair still becomes the cached map, so later lookups see
                // it, but it is not persisted and onChange emits nothing.
                currentCoordinates = new LinkedHashMap<>();
                currentCoordinates.put(LATITUDE_KEY, latitude);
                currentCoordinates.put(LONGITUDE_KEY, longitude);
            }

            @Override
            public void onComplete(LinkedHashMap<String, Double> result) {
                currentCoordinates = result;
                onChange.onNext(currentCoordinates);
                SabianUtilities.WriteLog("ALH", String.format("Stored coordinates as %,.8f, %,.8f", currentCoordinates.get(LATITUDE_KEY), currentCoordinates.get(LONGITUDE_KEY)));
                // Cleared only on success; after an error the finished task stays referenced until
                // the next request cancels it.
                storeTask = null;
            }
        });
    }

    /**
     * Uses exact equality with the cached pair, so any change in either value, however small,
     * triggers a store.
     */
    private static boolean areCoordinatesSameWithCurrent(double latitude, double longitude) {
        // Nothing cached yet counts as different, so the first reading is always stored.
        if (currentCoordinates == null) return false;
        Double current_latitude = currentCoordinates.get(LATITUDE_KEY);
        Double current_longitude = currentCoordinates.get(LONGITUDE_KEY);
        SabianUtilities.WriteLog("ALH", String.format("Comparing coordinates %s : %s against %s : %s", latitude, longitude, current_latitude, current_longitude));
        return current_latitude == latitude && current_longitude == longitude;
    }

    public static Map<String, Double> getCurrentCoordinates(Context c) {
        return getCurrentCoordinates(c, false);
    }

    /**
     * reset forces the stored JSON to be read again instead of returning the cached map.
     */
    public static Map<String, Double> getCurrentCoordinates(Context c, boolean reset) {
        if (reset) {
            currentCoordinates = null;
        }
        if (currentCoordinates != null) {
            return currentCoordinates;
        }

        Map<String, Double> coordinates = new HashMap<>();
        coordinates.put(LATITUDE_KEY, 0.0D);
        coordinates.put(LONGITUDE_KEY, 0.0D);

        NortatraOptions.init(c);

        Gson gson = SabianUtilities.GetStandardGson();

        String cordsJson = NortatraOptions.getOption(CURRENT_COORDINATES_KEY);
        // The zero pair is returned without being cached, so each call keeps checking storage
        // until coordinates are saved; getLatitude(Context) yields 0.0 meanwhile.
        if (cordsJson == null) return coordinates;

        currentCoordinates = gson.fromJson(cordsJson, new TypeToken<Map<String, Double>>() {
        }.getType());

        return currentCoordinates;
    }

    public static double getLatitude(Context c) {
        return getCurrentCoordinates(c).get(LATITUDE_KEY);
    }

    public static double getLongitude(Context c) {
        return getCurrentCoordinates(c).get(LONGITUDE_KEY);
    }

    /**
     * These overloads read the cached map directly, so they need a prior store, or a
     * context-taking lookup that found stored coordinates, to have filled it.
     */
    public static double getLatitude() {
        return currentCoordinates.get(LATITUDE_KEY);
    }

    public static double getLongitude() {
        return currentCoordinates.get(LONGITUDE_KEY);
    }

    private static class LocationStoreTask implements Callable<LinkedHashMap<String, Double>> {
        private final Context context;
        private final Double latitude;
        private final Double longitude;

        public LocationStoreTask(Context context, Double latitude, Double longitude) {
            this.context = context;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        public LinkedHashMap<String, Double> call() throws Exception {

            LinkedHashMap<String, Double> coordinates = new LinkedHashMap<>();
            // LinkedHashMap keeps insertion order, so the JSON lists longitude before latitude,
            // for example {"longitude":36.8,"latitude":-1.3}; keys are read back by name, so the
            // order does not matter when parsing.
            coordinates.put(NortatraLocationHelper.LONGITUDE_KEY, this.longitude);
            coordinates.put(NortatraLocationHelper.LATITUDE_KEY, this.latitude);

            Gson gson = SabianUtilities.GetStandardGson();
            String cordsJson = gson.toJson(coordinates);

            NortatraOptions.init(context);

            // Overwrite is on, so each new pair replaces the previous one; the map is returned
            // whether or not the write succeeded.
            if (NortatraOptions.addOption(CURRENT_COORDINATES_KEY, cordsJson, true)) {
                SabianUtilities.WriteLog("LST", "Stored current coordinates");
            }

            return coordinates;
        }
    }
}
