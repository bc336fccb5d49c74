/*
 * Sale history entry for returns. It adds the return types, read from the JSON key "returnTypes",
 * and counts of units issued and returned.
 */
package com.nortatra.uwanjaniE.modules.sales.structures.history;

import com.google.gson.annotations.SerializedName;
import com.nortatra.uwanjaniE.structures.ProductReturnType;

public class ProductSaleReturnHistory extends ProductSaleHistory {
    @SerializedName("returnTypes")
    public ProductReturnType[] returns;

    public int totalIssued;
    public int totalReturned;

    public ProductSaleReturnHistory() {
    }
}
