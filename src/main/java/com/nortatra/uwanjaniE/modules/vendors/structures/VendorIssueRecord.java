/*
 * Holds one vendor stock issue as mapped by Gson: the customer, user, warehouse and region it
 * belongs to, two signatures, remarks, the issued stock lines, and lookup lists of stock, return
 * and sale types plus warehouses. Either signature string may carry a numeric local media ID,
 * which the two getters parse out. The fluent setters let a caller chain both signature
 * assignments.
 */
package com.nortatra.uwanjaniE.modules.vendors.structures;

import com.google.gson.annotations.SerializedName;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.structures.SabianBase;
import com.nortatra.uwanjaniE.structures.ProductReturnType;
import com.nortatra.uwanjaniE.structures.ProductSaleType;
import com.nortatra.uwanjaniE.structures.ProductStockIssue;
import com.nortatra.uwanjaniE.structures.ProductStockType;
import com.nortatra.uwanjaniE.structures.WareHouse;

public class VendorIssueRecord extends SabianBase {
    public String signature;

    public String customerSignature;

    public long customerID;

    public String remarks;

    public String dateCreated;

    public ProductStockIssue[] issues;

    public boolean isOffline;

    public long userID;

    public long warehouseID;

    public long regionID;

    public long ID;

    public int unReceivedStockCount;

    @SerializedName(value = "stockTypes")
    public ProductStockType[] stockTypes;

    @SerializedName(value = "returnTypes")
    public ProductReturnType[] returnTypes;

    @SerializedName(value = "saleTypes")
    public ProductSaleType[] saleTypes;

    /**
     * The JSON key is WareHouses with a capital W, unlike the Java field name.
     */
    @SerializedName(value = "WareHouses")
    public WareHouse[] wareHouses;

    public VendorIssueRecord() {
    }

    /**
     * A warehouse ID of zero is read as no warehouse, so only a non-zero ID counts.
     */
    public boolean belongsToWarehouse(){
        return warehouseID != 0;
    }

    /**
     * Returns null when IsStringEmpty reports the signature empty or when it does not parse as a
     * long. For example "42" gives 42, while "abc" or "4.2" gives null, so a null result means no
     * numeric reference is stored.
     */
    public Long getLocalCustomerSignatureMediaID() {
        if (SabianUtilities.IsStringEmpty(customerSignature)) {
            return null;
        }
        Long id = null;
        try {
            id = Long.parseLong(customerSignature);
        } catch (NumberFormatException e) {
            return null;
        }
        return id;
    }
    /**
     * Parses the sales signature field the same way as the customer variant.
     */
    public Long getLocalSalesSignatureMediaID() {
        if (SabianUtilities.IsStringEmpty(signature)) {
            return null;
        }
        Long id = null;
        try {
            id = Long.parseLong(signature);
        } catch (NumberFormatException e) {
            return null;
        }
        return id;
    }

    /**
     * Returns this so calls chain, e.g. record.setCustomerSignature(a).setSalesSignature(b).
     */
    public VendorIssueRecord setCustomerSignature(String customerSignature) {
        this.customerSignature = customerSignature;
        return this;
    }

    public VendorIssueRecord setSalesSignature(String signature) {
        this.signature = signature;
        return this;
    }
}
