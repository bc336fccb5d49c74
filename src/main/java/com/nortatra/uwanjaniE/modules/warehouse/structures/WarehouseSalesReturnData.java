/*
 * Sales data that also carries returned stock lines from the currentStockReturns key.
 */
package com.nortatra.uwanjaniE.modules.warehouse.structures;

import com.nortatra.uwanjaniE.structures.ProductStockReturn;

public class WarehouseSalesReturnData extends WarehouseSalesData {

    public ProductStockReturn[] currentStockReturns;
}
