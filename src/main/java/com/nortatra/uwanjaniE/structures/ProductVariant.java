/*
 * Stock view that compares the quantity expected on receipt with the quantity actually received.
 * It reports the difference as a number and as a short text.
 */
package com.nortatra.uwanjaniE.structures;

public class ProductVariant extends ProductStock {
    /**
     * Copies stock fields into this instance and returns it. The owner fields, openingStock,
     * extras and isNewStock are not copied.
     */
    public ProductVariant getFrom(ProductStock stock){
        this.product = stock.product;
        this.sku = stock.sku;

        this.ID = stock.ID;
        this.maxReorderLevel = stock.maxReorderLevel;
        this.minReorderLevel = stock.minReorderLevel;
        this.preOrders = stock.preOrders;
        this.preOrderIsInItems = stock.preOrderIsInItems;
        this.currentStock = stock.currentStock;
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

        return this;
    }

    /**
     * A positive result means less arrived than expected. For example, 10 expected and 7 received
     * gives 3.
     */
    public long getVariance(){
        return this.receivingStock - this.receivedStock;
    }

    public String getVarianceDescription(){
        long variance = getVariance();

        // For example, 3 reads "Less 3 units", 0 reads "None", and -2 (10 expected, 12 received)
        // reads "Excess of 2 units".
        return variance > 0 ? String.format("Less %d units", variance): (variance == 0 ? "None": String.format("Excess of %d units", 0 - variance));
    }
}
