/*
 * Gson mapping of one place in a nearby search response, with its place_id, address, icon,
 * position, business status, rating, types and photos. Equality and hashing rest on the place_id
 * alone, so two entries with the same place_id count as one in sets and maps.
 */
package com.nortatra.uwanjaniE.modules.automatic_customer_mapper.structures;

import com.google.gson.annotations.SerializedName;

public class NearbyCustomer {
    @SerializedName("reference")
    public String reference;

    public NearbyCustomerPhoto[] photos;

    @SerializedName("place_id")
    public String ID;

    @SerializedName("icon_background_color")
    public String iconColor;

    @SerializedName("icon")
    public String iconUrl;
    @SerializedName("vicinity")
    public String address;
    public NearbyGeometry geometry;
    public String name;
    @SerializedName("business_status")
    public String status;
    public double rating;
    @SerializedName("user_ratings_total")
    public int total_ratings;

    public String[] types;

    /**
     * Two customers are the same if they have the same ID
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NearbyCustomer that = (NearbyCustomer) o;
        // ID must not be null here or in hashCode, or a NullPointerException is thrown.
        return ID.equals(that.ID);
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }
}
