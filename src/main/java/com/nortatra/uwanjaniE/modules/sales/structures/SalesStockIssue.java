/*
 * Product stock issue that also records the customer and the warehouse involved.
 */
package com.nortatra.uwanjaniE.modules.sales.structures;

import com.nortatra.uwanjaniE.structures.ProductStockIssue;
import com.nortatra.uwanjaniE.structures.WareHouse;

public class SalesStockIssue extends ProductStockIssue {
    public Customer customer;
    public WareHouse warehouse;
}
