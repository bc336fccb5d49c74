/*
 * Top-level Gson mapping of a nearby search response: the places, a status string and the
 * next_page_token for paging.
 */
package com.nortatra.uwanjaniE.modules.automatic_customer_mapper.structures;

import com.google.gson.annotations.SerializedName;

public class NearbyCustomerResults {
    public NearbyCustomer[] results;
    public String status;

    @SerializedName("next_page_token")
    public String nextPageID;
}
