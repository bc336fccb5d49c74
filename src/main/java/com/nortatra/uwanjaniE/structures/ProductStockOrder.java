/*
 * Turns a ProductStock into an order line and prices it as order count times the SKU price. The
 * copy constructor copies the stock's fields and seeds the count from the stock's confirmed
 * quantity. It then reloads any extras map through readFromExtras. The SKU setter also sets the
 * product, and both setters return this so calls can be chained.
 */
package com.nortatra.uwanjaniE.structures;

import com.nortatra.uwanjani.structures.SabianProduct;
import com.nortatra.uwanjani.structures.SabianProductSku;

public class ProductStockOrder extends ProductStock {
    /**
     * Number of units ordered; the copy constructor fills it from confirmedStock.
     */
    public int orderCount;

    /**
     * Needs a non-null sku; for example, 3 units at a price of 12.5 give 37.5.
     */
    public double getTotalAmount() {
        return orderCount * sku.price;
    }

    public ProductStockOrder() {}

    public ProductStockOrder(ProductStock stock) {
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
        // The order starts at the stock's confirmed quantity, which is also kept in confirmedStock
        // below.
        this.orderCount = stock.confirmedStock;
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

        // A failure while parsing extras is printed and swallowed, so the object keeps the copied
        // fields and whatever was parsed before the failure.
        try {
            if(this.extras != null)
                readFromExtras(this.extras);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public ProductStockOrder setSku(SabianProductSku sku) {
        super.setSku(sku);

        if(sku != null && sku.product != null)
            setProduct(sku.product);

        return this;
    }

    @Override
    public ProductStockOrder setProduct(SabianProduct product) {
        super.setProduct(product);
        return this;
    }
}
