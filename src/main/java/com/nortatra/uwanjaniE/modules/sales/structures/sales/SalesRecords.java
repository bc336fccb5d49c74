package com.nortatra.uwanjaniE.modules.sales.structures.sales;

import com.google.gson.annotations.SerializedName;
import com.nortatra.uwanjaniE.modules.sales.structures.orders.SaleOrderRecord;

/**
 * Class(SalesRecords containing sales and order history data)
 */
public class SalesRecords
{
    /** List of pending orders */
    @SerializedName("pendingOrders")
    public SaleOrderRecord[] pendingOrders;

    /** List of today's sales records */
    @SerializedName("todaysSales")
    public SaleRecord[] sales;
}
