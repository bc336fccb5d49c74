/*
 * Adds audit fields to stock figures and works out the audit variance from current stock,
 * confirmed stock and the non-saleable stock types marked canBeAudited. getVariance relies on
 * getTotalStock, which sums the amounts of the auditable entries in stockTypes. getVariance also
 * stores its result in the variance field, so that field is only current after a call.
 */
package com.nortatra.uwanjaniE.modules.auditors.strucutres;

import com.google.common.collect.Collections2;
import com.google.gson.annotations.SerializedName;
import com.nortatra.uwanjaniE.structures.ProductReturnType;
import com.nortatra.uwanjaniE.structures.ProductStock;

import java.util.ArrayList;
import java.util.Collection;

public class ProductAuditStock extends ProductStock {
    @SerializedName("StockTypes")
    public ProductReturnType[] stocks;

    public String remarks;
    public long variance;

    public ArrayList<ProductReturnType> stockTypes;

    public long getVariance(){
        //Negated (Current Stock - Confirmed Stock - auditable non-saleable stock)
        variance = -(currentStock - confirmedStock - (getTotalStock()));
        return variance;
    }

    public int getTotalStock(){
        Collection<ProductReturnType> stk = getAuditableNonSaleables();
        // A null or empty stockTypes list counts as zero auditable stock.
        if(stk == null) return 0;

        int total = 0;
        for(ProductReturnType type: stk){
            total += type.amount;
        }

        return total;
    }
    public Collection<ProductReturnType> getAuditableNonSaleables(){
        if((stockTypes != null && stockTypes.size() > 0)){
            // Guava's filter returns a live view, so the sum reflects stockTypes as it is when the
            // total is read.
            return Collections2.filter(stockTypes, type -> type.canBeAudited);
        }

        return null;
    }
}
