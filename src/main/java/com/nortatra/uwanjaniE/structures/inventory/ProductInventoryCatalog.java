/*
 * Extends the inventory product with catalog details read from JSON: stock entries, service and
 * expiry dates kept as strings, cost, currency and status flags. The date getters turn the stored
 * strings into Joda DateTime values on demand, and getCost turns the raw double into a BigDecimal.
 * A click listener can be attached for list screens; it is transient, so Gson neither reads nor
 * writes it.
 */
package com.nortatra.uwanjaniE.structures.inventory;

import com.google.gson.annotations.SerializedName;
import com.dorbevan.utilities.SabianUtilities;

import java.math.BigDecimal;

import org.joda.time.DateTime;

public class ProductInventoryCatalog extends ProductInventory{
    @SerializedName("Stock")
    public ProductInventoryStock[] stock;
    @SerializedName("NextServiceDate")
    public String nextServiceDate;
    @SerializedName("Remarks")
    public String remarks;
    @SerializedName("Condition")
    public String condition;
    @SerializedName("StockStatus")
    public String stockStatus;
    @SerializedName("InsuranceExpiryDate")
    public String insuranceExpiryDate;
    @SerializedName("Code")
    public String code;
    @SerializedName("LicenseExpiry")
    public String licenceExpiry;
    @SerializedName("Cost")
    public double cost;
    @SerializedName("currency")
    public String currency = "USD";
    @SerializedName("IsInsured")
    public boolean isInsured;
    @SerializedName("IsAvailable")
    public boolean isAvailable;
    private transient OnCatalogActionListener onCatalogActionListener;

    /**
     * Any run of whitespace is replaced by "T", so a value holding a date, a space and a time
     * becomes the ISO 8601 form that DateTime.parse accepts. A null or unparsable string throws
     * inside the try, is logged, and null is returned, so callers must handle null.
     */
    public DateTime getNextServiceDateTime(){
        try{
            return DateTime.parse(nextServiceDate.replaceAll("\\s+", "T"));
        }catch (Exception e){
            SabianUtilities.WriteLog("Could not get next service date time "+e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the same whitespace-to-"T" conversion and the same log-and-return-null path as
     * getNextServiceDateTime.
     */
    public DateTime getInsuranceExpiryDateTime(){
        try{
            return DateTime.parse(insuranceExpiryDate.replaceAll("\\s+", "T"));
        }catch (Exception e){
            SabianUtilities.WriteLog("Could not get insurance date time "+e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns this so the listener can be set in a chain, for example while binding a list row.
     */
    public ProductInventoryCatalog setOnCatalogActionListener(OnCatalogActionListener onCatalogActionListener) {
        this.onCatalogActionListener = onCatalogActionListener;
        return this;
    }

    public OnCatalogActionListener getOnCatalogActionListener() {
        return onCatalogActionListener;
    }

    /**
     * BigDecimal.valueOf uses the double's shortest string form, so 0.1 stays exactly 0.1 before
     * it is passed to SabianUtilities.roundOf with scale 2.
     */
    public BigDecimal getCost() {
        return SabianUtilities.roundOf(BigDecimal.valueOf(cost), 2, true);
    }

    public String getCurrency() {
        // Returns an empty string whenever SabianUtilities.IsStringEmpty reports the field empty,
        // so display code gets a string back rather than the raw field.
        return SabianUtilities.IsStringEmpty(currency) ? "" : currency;
    }

    public interface OnCatalogActionListener{
        void onClick(ProductInventoryCatalog inventory, int position);
    }

}
