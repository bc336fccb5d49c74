/*
 * Gson model for a vendor home response whose vendor object holds the current stock list.
 */
package com.nortatra.uwanjaniE.modules.vendors.structures;

import com.google.gson.annotations.SerializedName;
import com.nortatra.uwanjaniE.structures.ProductStock;

public class VendorSalesHomeData {

    @SerializedName(value = "vendor")
    public VendorData data;

    /**
     * Nested so the JSON shape vendor.currentStock maps directly.
     */
    public static class VendorData {
        @SerializedName(value = "currentStock")
        public ProductStock[] currentStock;
    }
}
