// Stand-in for Smart Location's LocationParams (io.nlopez.smartlocation): accuracy, least distance in
// metres and interval in milliseconds between location updates.
package io.nlopez.smartlocation.location.config;

public final class LocationParams {
    private final LocationAccuracy accuracy;
    private final float distance;
    private final long interval;

    private LocationParams(LocationAccuracy accuracy, float distance, long interval) {
        this.accuracy = accuracy;
        this.distance = distance;
        this.interval = interval;
    }

    public LocationAccuracy getAccuracy() { return accuracy; }

    public float getDistance() { return distance; }

    public long getInterval() { return interval; }

    public static final class Builder {
        private LocationAccuracy accuracy = LocationAccuracy.MEDIUM;
        private float distance = 150f;
        private long interval = 2500;

        public Builder setAccuracy(LocationAccuracy accuracy) { this.accuracy = accuracy; return this; }

        public Builder setDistance(float distance) { this.distance = distance; return this; }

        public Builder setInterval(long interval) { this.interval = interval; return this; }

        public LocationParams build() { return new LocationParams(accuracy, distance, interval); }
    }
}
