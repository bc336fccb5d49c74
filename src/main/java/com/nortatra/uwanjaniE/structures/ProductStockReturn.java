/*
 * Holds a stock record for goods that were issued and partly returned, and prices only the units
 * that were kept. The copy constructor copies stock fields and restores the return-specific values
 * from extras. getTotalReturns sums the return types, getTotalSoldItems subtracts that sum from
 * the issued count, and getTotalPrice uses the result. writeToExtras and readFromExtras must use
 * the same keys so that a written map can be read back.
 */
package com.nortatra.uwanjaniE.structures;

import com.google.gson.annotations.SerializedName;
import com.dorbevan.utilities.SabianUtilities;

import java.util.ArrayList;
import java.util.Map;

public class ProductStockReturn extends ProductStock {
    @SerializedName("WareHouseID")
    public long warehouseID;
    @SerializedName("FactoryID")
    public long factoryID;
    /**
     * Gson maps the JSON name "totalAmount" onto this quantity field.
     */
    @SerializedName("totalAmount")
    public int returnsQuantity;
    public int issuedItems;
    public float vat;
    public double afterVat;
    public double beforeVat;

    @SerializedName("Returns")
    public ProductReturnType[] returns;
    /**
     * getTotalReturns sums this list, not the returns array above.
     */
    public ArrayList<ProductReturnType> returnTypes = new ArrayList<>();

    public ProductStockReturn() {}

    public ProductStockReturn(ProductStock stock) {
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

        // Any parse failure is printed, not thrown, so fields assigned before the failing key keep
        // their parsed values.
        if(this.extras != null)
            try {
                readFromExtras(this.extras);
            }catch (Exception ex){
                ex.printStackTrace();
            }
    }

    /**
     * Adds up the amount of each return type; a null or empty list gives 0.
     */
    public int getTotalReturns(){
        int total = 0;

        if(returnTypes != null && returnTypes.size() > 0){
            for(ProductReturnType returnType: returnTypes){
                total += returnType.amount;
            }
        }

        return total;
    }

    /**
     * Clamped at zero: 10 issued with 3 returned gives 7, and 10 issued with 12 returned gives 0.
     */
    public int getTotalSoldItems(){
        int total = getTotalReturns();

        return Math.max(0, issuedItems - total);
    }

    /**
     * Sold units times the SKU price; sku must not be null.
     */
    public double getTotalSoldPrice(){
        return getTotalSoldItems() * this.sku.price;
    }

    @Override
    public double getTotalPrice(boolean vatAdded) {
        return getTotalSoldPrice();
    }

    @Override
    protected void writeToExtras(Map<String, String> extrasMap) {
        super.writeToExtras(extrasMap);

        extrasMap.put("returnsQuantity", "" + returnsQuantity);
        extrasMap.put("issuedItems", "" + issuedItems);
        extrasMap.put("vat", "" + vat);
        extrasMap.put("afterVat", "" + afterVat);
        extrasMap.put("beforeVat", "" + beforeVat);
        extrasMap.put("factoryID", "" + this.factoryID);
        extrasMap.put("warehouseID", "" + this.warehouseID);
    }

    @Override
    protected void readFromExtras(Map<String, String> extras) {
        super.readFromExtras(extras);

        this.returnsQuantity = Integer.parseInt(extras.get("returnsQuantity"));
        this.issuedItems = Integer.parseInt(extras.get("issuedItems"));
        this.vat = Float.parseFloat(extras.get("vat"));
        this.afterVat = Double.parseDouble(extras.get("afterVat"));
        this.beforeVat = Double.parseDouble(extras.get("beforeVat"));
        this.factoryID = Long.parseLong(extras.get("factoryID"));
        this.warehouseID = Long.parseLong(extras.get("warehouseID"));
        // Reached only when every key above has parsed.
        SabianUtilities.WriteLog("We're good");
    }
}
