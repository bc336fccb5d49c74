/*
 * Extends a stock record with an issuing quantity, kept as an item count and a unit count, with
 * issuingType choosing which one is read directly. An optional sale type can replace the SKU price
 * when the sale type is not saleable. The copy constructor takes over an existing stock's fields
 * and then reapplies its extras, and the issuing fields are added to the Extras map alongside the
 * parent's keys.
 */
package com.nortatra.uwanjaniE.structures;

import com.dorbevan.utilities.SabianUtilities;

import java.util.Map;

public class ProductStockIssue extends ProductStock {

    public static final String ISSUING_TYPE_UNITS = "Units";
    public static final String ISSUING_TYPE_ITEMS = "Items";

    public ProductSaleType saleType;

    public int issuingItems;
    public int issuingUnits;
    /**
     * Defaults to units, so getIssuingUnits returns issuingUnits as is unless the type is set to
     * items.
     */
    public String issuingType = ISSUING_TYPE_UNITS;

    public ProductStockIssue() {
    }

    /**
     * Copies references, so product, sku and the extras map are shared with the source stock
     * rather than duplicated.
     */
    public ProductStockIssue(ProductStock stock) {
        this.ID = stock.ID;
        this.ownerID = stock.ownerID;
        this.ownerType = stock.ownerType;
        this.product = stock.product;
        this.sku = stock.sku;
        this.maxReorderLevel = stock.maxReorderLevel;
        this.minReorderLevel = stock.minReorderLevel;
        this.preOrders = stock.preOrders;
        this.preOrderIsInItems = stock.preOrderIsInItems;
        this.currentStock = stock.currentStock;
        this.openingStock = stock.openingStock;
        this.oldCurrentStock = stock.oldCurrentStock;
        this.currentStockUnits = stock.currentStockUnits;
        this.createdOn = stock.createdOn;
        this.isApproved = stock.isApproved;
        this.dateAdded = stock.dateAdded;
        this.batchNumber = stock.batchNumber;
        this.expiryDate = stock.expiryDate;
        this.productionDate = stock.productionDate;
        this.confirmedStock = stock.confirmedStock;
        this.calculatePackageUnits = stock.calculatePackageUnits;
        this.receivedStock = stock.receivedStock;
        this.receivingStock = stock.receivingStock;
        this.extras = stock.extras;
        this.isNewStock = stock.isNewStock;
        try {
            // Extras from a plain ProductStock lack the issuing keys: the parent's four fields are
            // set, then parsing issuingItems throws, is caught, and the issuing fields keep their
            // defaults.
            if (extras != null) readFromExtras(extras);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For the items type it returns issuingItems; otherwise it multiplies, e.g. 3 units of 12
     * items gives 36.
     */
    public int getReceiving() {
        if (issuingType.equals(ISSUING_TYPE_ITEMS))
            return issuingItems;
        return issuingUnits * issuingItems;
    }

    /**
     * For the items type it returns the truncated quotient issuingUnits / issuingItems, never
     * below 0.
     */
    public int getIssuingUnits() {
        if (issuingType.equals(ISSUING_TYPE_UNITS))
            return issuingUnits;
        return Math.max(0, issuingUnits / issuingItems);
    }

    @Override
    public double getFinalTotalPrice(boolean usingCurrentStock) {
        if (saleType != null && !saleType.isSaleAble())
            return saleType.nonSaleablePrice * (double) currentStock;
        return super.getFinalTotalPrice(usingCurrentStock);
    }

    @Override
    public double getUnitPrice() {
        if (saleType != null && !saleType.isSaleAble())
            return saleType.nonSaleablePrice;
        return super.getUnitPrice();
    }

    @Override
    public String toString() {
        return "ProductStockIssue{" +
                "saleType=" + saleType +
                ", issuingItems=" + issuingItems +
                ", issuingUnits=" + issuingUnits +
                ", product=" + product +
                ", sku=" + sku +
                '}';
    }

    @Override
    protected void writeToExtras(Map<String, String> map) {
        super.writeToExtras(map);
        map.put("issuingItems", "" + issuingItems);
        map.put("issuingUnits", "" + issuingUnits);
        map.put("issuingType", issuingType);
    }

    @Override
    protected void readFromExtras(Map<String, String> map) {
        super.readFromExtras(map);
        issuingItems = Integer.parseInt(map.get("issuingItems"));
        issuingUnits = Integer.parseInt(map.get("issuingUnits"));
        issuingType = map.get("issuingType");
        SabianUtilities.WriteLog("We're good");
    }
}
