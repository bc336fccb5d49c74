/*
 * Adds strike-rate figures and nested strike-rate children to the penetration data, so one Gson
 * object carries both metric sets. visitedOutletsCount is read as an int and the rest as floats.
 */
package com.nortatra.uwanjani.admin.structures;

import com.google.gson.annotations.SerializedName;

public class CategoryStrikeRate extends CategoryPenetration {


    @SerializedName("StrikeRate")
    public float strikeRate;
    @SerializedName("StrikeRateProductCount")
    public float strikeRateProductCount;
    @SerializedName("TotalOutletsVisited")
    public int visitedOutletsCount;
    @SerializedName("OrdersOutletsCount")
    public float ordersOutletsCount = 0;
    @SerializedName("subStrikeRate")
    public CategoryStrikeRate[] subStrikeRate;

    public float getStrikeRate() {
        return strikeRate;
    }
}
