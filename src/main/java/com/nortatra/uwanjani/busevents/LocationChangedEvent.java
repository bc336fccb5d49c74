package com.nortatra.uwanjani.busevents;

/**
 * Posted on the event bus by the geo service each time it gets a new location.
 */
public class LocationChangedEvent {

    private final double latitude;
    private final double longitude;

    public LocationChangedEvent(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
