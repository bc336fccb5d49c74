/*
 * Callbacks for LocationGetter: accepted fixes arrive as coordinates, failures as exceptions;
 * success hook optional.
 */
package com.nortatra.uwanjani.utilities.location.realtime;

public interface OnLocationListener {

    void onLocationChanged(double latitude, double longitude);

    void onLocationFailed(Exception e);

    default void onLocationSuccess(double latitude, double longitude){


    }

}
