/*
 * Describes one stock transfer: its ID, the source warehouse under the key from, the transferred
 * lines under the JSON key stock, and a warehouses list.
 */
package com.nortatra.uwanjaniE.modules.warehouse.structures;

import com.google.gson.annotations.SerializedName;
import com.nortatra.uwanjaniE.structures.ProductStockTransfer;
import com.nortatra.uwanjaniE.structures.WareHouse;

public class WarehouseTransferData {

    public long ID;

    @SerializedName(value = "from")
    public WareHouse from;

    @SerializedName(value = "stock")
    public ProductStockTransfer[] transfers;

    @SerializedName(value = "warehouses")
    public WareHouse[] wareHouses;
}
