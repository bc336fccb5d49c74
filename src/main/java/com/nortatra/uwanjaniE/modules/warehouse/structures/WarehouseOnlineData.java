/*
 * Gson model for a warehouse snapshot: current stock, unreceived counts, return types and
 * warehouses, with capitalised JSON keys mapped onto camel-case fields.
 */
package com.nortatra.uwanjaniE.modules.warehouse.structures;

import com.google.gson.annotations.SerializedName;
import com.nortatra.uwanjaniE.structures.ProductReturnType;
import com.nortatra.uwanjaniE.structures.ProductStock;
import com.nortatra.uwanjaniE.structures.WareHouse;

public class WarehouseOnlineData {
    public ProductStock[] currentStock;

    /**
     * Two separate counts arrive under different keys, and each stays 0 when its key is absent.
     */
    @SerializedName(value = "UnReceivedStockCount")
    public int unReceivedStockCount;

    @SerializedName(value = "UnReceivedCount")
    public int unReceivedCount;

    @SerializedName(value = "returnTypes")
    public ProductReturnType[] returnTypes;

    @SerializedName(value = "WareHouses")
    public WareHouse[] wareHouses;
}
