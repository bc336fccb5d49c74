/*
 * Gson mapping of a place's geometry, holding its latitude and longitude under location.
 */
package com.nortatra.uwanjaniE.modules.automatic_customer_mapper.structures;

public class NearbyGeometry {
    public NearbyLocation location;


    public static class NearbyLocation{
        public double lat;
        public double lng;
    }
}
