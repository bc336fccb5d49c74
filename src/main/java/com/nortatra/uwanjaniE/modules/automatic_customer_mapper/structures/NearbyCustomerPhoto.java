/*
 * Gson mapping of one place photo, with its photo_reference as ID plus height and width.
 */
package com.nortatra.uwanjaniE.modules.automatic_customer_mapper.structures;

import com.google.gson.annotations.SerializedName;

public class NearbyCustomerPhoto {
    @SerializedName("photo_reference")
    public String ID;
    public int height;
    public int width;
}
