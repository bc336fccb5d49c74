/*
 * Home response model whose capitalised WareHouse JSON key Gson maps to the warehouse online data.
 */
package com.nortatra.uwanjaniE.modules.warehouse.structures;

import com.google.gson.annotations.SerializedName;
import com.nortatra.uwanjaniE.structures.json.HomeData;

public class WarehouseHomeOnlineData extends HomeData {

    @SerializedName(value = "WareHouse")
    public WarehouseOnlineData data;
}
