/*
 * Carries product inventory and warehouse arrays that Gson maps from the JSON keys "Inventory" and
 * "WareHouses". These two arrays are added to the fields inherited from OnlineSyncData.
 */
package com.nortatra.uwanjaniE.modules.sales.structures.models;

import com.google.gson.annotations.SerializedName;
import com.nortatra.uwanjani.structures.data.OnlineSyncData;
import com.nortatra.uwanjaniE.structures.WareHouse;
import com.nortatra.uwanjaniE.structures.inventory.ProductInventory;

public class SalesData extends OnlineSyncData {


    @SerializedName(value = "Inventory")
    public ProductInventory[] inventories;


    @SerializedName(value = "WareHouses")
    public WareHouse[] wareHouses;


}
