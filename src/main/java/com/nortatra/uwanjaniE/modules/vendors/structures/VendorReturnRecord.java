/*
 * Adds to an issue record the expected and received amounts and the returned stock lines that
 * VendorReturnSaleRecord converts.
 */
package com.nortatra.uwanjaniE.modules.vendors.structures;

import com.nortatra.uwanjaniE.structures.ProductStockReturn;

public class VendorReturnRecord extends VendorIssueRecord {

    public double expectedAmount;

    public double receivedAmount;

    public ProductStockReturn[] currentStockReturns;

    public VendorReturnRecord() {
        super();
    }
}
