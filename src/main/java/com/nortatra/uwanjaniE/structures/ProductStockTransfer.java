/*
 * Stock record for a transfer that flags a total larger than the available stock.
 */
package com.nortatra.uwanjaniE.structures;

public class ProductStockTransfer extends ProductStock {
    public int totalItems;

    public boolean isExceeded(){
        return totalItems > getAvailableStock();
    }
}
