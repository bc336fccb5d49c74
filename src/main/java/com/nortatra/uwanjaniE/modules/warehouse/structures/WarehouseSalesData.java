/*
 * Extends the warehouse online data with stock issues plus stock and sale types, so one response
 * carries both stock and sales lookups.
 */
package com.nortatra.uwanjaniE.modules.warehouse.structures;

import com.google.gson.annotations.SerializedName;
import com.nortatra.uwanjaniE.structures.ProductSaleType;
import com.nortatra.uwanjaniE.structures.ProductStockIssue;
import com.nortatra.uwanjaniE.structures.ProductStockType;

public class WarehouseSalesData extends WarehouseOnlineData {

    public ProductStockIssue[] issues;

    @SerializedName(value = "stockTypes")
    public ProductStockType[] stockTypes;

    @SerializedName(value = "saleTypes")
    public ProductSaleType[] saleTypes;
}
