/*
 * Adds returned stock lines to the warehouse online data model.
 */
package com.nortatra.uwanjaniE.modules.warehouse.structures;

import com.nortatra.uwanjaniE.structures.ProductStockReturn;

public class WarehouseReturnData extends WarehouseOnlineData {

    public ProductStockReturn[] currentStockReturns;
}
