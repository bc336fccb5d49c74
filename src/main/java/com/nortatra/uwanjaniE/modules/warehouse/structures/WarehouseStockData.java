/*
 * Gson model listing current stock as stock orders, with the same two unreceived counts as the
 * warehouse online data.
 */
package com.nortatra.uwanjaniE.modules.warehouse.structures;

import com.google.gson.annotations.SerializedName;
import com.nortatra.uwanjaniE.structures.ProductStockOrder;

public class WarehouseStockData {

    public ProductStockOrder[] currentStock;

    @SerializedName(value = "UnReceivedStockCount")
    public int unReceivedStockCount;

    @SerializedName(value = "UnReceivedCount")
    public int unReceivedCount;
}
