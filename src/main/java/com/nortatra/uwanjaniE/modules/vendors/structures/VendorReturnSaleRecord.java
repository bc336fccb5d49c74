/*
 * Converts a vendor return record into a sale record so a return can use the sales model. The
 * constructor copies IDs, signatures, remarks and amounts, wraps each returned stock line as a
 * sale item, and then recalculates totals. The calculateTotalFromList override sums item
 * quantities, tax and prices. It sets totalPaid from either the received amount or the after-tax
 * total, depending on a vendors setting.
 */
package com.nortatra.uwanjaniE.modules.vendors.structures;

import com.nortatra.uwanjani.structures.SabianAppSettings;
import com.nortatra.uwanjaniE.modules.sales.structures.sales.SaleRecord;
import com.nortatra.uwanjaniE.modules.sales.structures.sales.SaleRecordItem;
import com.nortatra.uwanjaniE.structures.ProductStockReturn;

import java.util.ArrayList;

public class VendorReturnSaleRecord extends SaleRecord {

    /**
     * Defaults to true, so totalPaid comes from receivedAmount unless settings turn the flag off.
     */
    private boolean treatReturnedAmountAsTotalPaid = true;
    private double receivedAmount = 0;
    private double expectedAmount = 0;

    public VendorReturnSaleRecord() {
        super();
    }

    /**
     * The region ID lands in RouteID and dateCreated in deviceTime.
     */
    public VendorReturnSaleRecord(VendorReturnRecord r, SabianAppSettings settings) {
        this();
        this.ID = r.ID;
        this.customerID = r.customerID;
        this.UserID = r.userID;
        this.warehouseID = r.warehouseID;
        this.RouteID = r.regionID;
        this.salesSignature = r.signature;
        this.customerSignature = r.customerSignature;
        this.remarks = r.remarks;
        this.deviceTime = r.dateCreated;
        this.isOffline = r.isOffline;
        this.receivedAmount = r.receivedAmount;
        this.expectedAmount = r.expectedAmount;

        // Without settings or a vendors section, the default of true is kept.
        if (settings != null && settings.vendors != null) {
            this.treatReturnedAmountAsTotalPaid = settings.vendors.treatReturnedAmountAsTotalPaid;
        }
        this.totalQuantity = 0;

        ArrayList<SaleRecordItem> itemArrayList = null;
        if (r.currentStockReturns != null) {
            itemArrayList = new ArrayList<>();
            for (ProductStockReturn psr :
                    r.currentStockReturns) {
                itemArrayList.add(new VendorReturnSaleRecordItem(psr));
            }
        }
        // When currentStockReturns is null, sales keeps its superclass value and no totals or
        // totalPaid are computed here. An empty array still reaches calculateTotalFromList and
        // sets totalPaid.
        if (itemArrayList != null) {
            this.sales = itemArrayList.toArray(new SaleRecordItem[0]);
            // Runs last because it reads receivedAmount and the flag, both assigned above.
            calculateTotalFromList(sales);
        }
    }

    @Override
    protected void calculateTotalFromList(SaleRecordItem[] itemArrayList) {
        // A null or empty list leaves the totals untouched instead of zeroing them, but totalPaid
        // is still set below.
        if (itemArrayList != null && itemArrayList.length > 0) {


            totalQuantity = 0;
            totalBeforeTax = 0;
            totalTax = 0;
            totalAfterTax = 0;

            for (SaleRecordItem itm :
                    itemArrayList) {
                totalQuantity += itm.quantity;
                totalTax += itm.totalTax;
                totalBeforeTax += itm.totalPriceBeforeTax;
                totalAfterTax += itm.totalPriceAfterTax;
            }

        }

        // With items totalling 120 after tax and receivedAmount 100, totalPaid is 100 when the
        // flag is on and 120 when it is off.
        if (treatReturnedAmountAsTotalPaid) {
            this.totalPaid = this.receivedAmount;
        } else {
            this.totalPaid = totalAfterTax;
        }
    }

    @Override
    public String getTransactionType() {
        return "return";
    }
}
