/*
 * Builds a sale item from a returned stock line, taking its totals and quantity from the return's
 * final figures.
 */
package com.nortatra.uwanjaniE.modules.vendors.structures;

import com.nortatra.uwanjaniE.modules.sales.structures.sales.SaleRecordItem;
import com.nortatra.uwanjaniE.structures.ProductStockReturn;

public class VendorReturnSaleRecordItem extends SaleRecordItem {

    public VendorReturnSaleRecordItem() {
        super();
    }

    public VendorReturnSaleRecordItem(ProductStockReturn item) {
       this();
       this.setFromStock(item);
       // The totals are assigned after setFromStock, so these final figures override any totals
       // setFromStock may have set. The quantity is the line's sold count.
       this.manuallyCalculatePrices = false;

       this.totalPriceAfterTax = item.getFinalTotalPrice();
       this.totalPriceBeforeTax = item.getFinalTotalPriceBeforeTax();
       this.totalTax = item.getFinalTotalTax();
       this.quantity = item.getTotalSoldItems();
    }
}
