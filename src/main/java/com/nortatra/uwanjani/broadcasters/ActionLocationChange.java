/*
 * Broadcasts a location update to observers as a Payload holding longitude, latitude and a
 * UwanjaniGeoService reference. Unlike most broadcasters here, it keeps no copy of the payload.
 */
package com.nortatra.uwanjani.broadcasters;

import com.nortatra.uwanjani.broadcasters.structures.SabianObserverable;
import com.nortatra.uwanjani.services.UwanjaniGeoService;

public class ActionLocationChange extends SabianObserverable {
    public void trigger(Payload payload){
        setChanged();
        notifyObservers(payload);
    }

    public static Payload payload() {
        return new Payload();
    }

    public static class Payload {
        /**
         * Both coordinates default to 0.0 when unset, which observers cannot tell apart from a
         * real reading at that point.
         */
        double longitude;
        double latitude;
        UwanjaniGeoService geoService;

        public double getLongitude() {
            return longitude;
        }

        public Payload setLongitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public double getLatitude() {
            return latitude;
        }

        public Payload setLatitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public UwanjaniGeoService getGeoService() {
            return geoService;
        }

        public Payload setGeoService(UwanjaniGeoService geoService) {
            this.geoService = geoService;
            return this;
        }
    }
}
