/*
 * Sale history entry that adds the warehouse, the customer, a Type (RETURN or SALE) and a count of
 * units sold to a product sale. Its price overrides base totals on unit price times totalSold, and
 * the final total always asks for the unit-price variant.
 */
package com.nortatra.uwanjaniE.modules.sales.structures.history;

import com.google.gson.annotations.SerializedName;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjaniE.modules.sales.structures.Customer;
import com.nortatra.uwanjaniE.structures.ProductSell;
import com.nortatra.uwanjaniE.structures.WareHouse;

public class ProductSaleHistory extends ProductSell {
    /**
     * Gson reads this field from the JSON key "warehouse".
     */
    @SerializedName("warehouse")
    public WareHouse wareHouse;

    public Type type;
    public Customer customer;

    public int totalSold;

    public ProductSaleHistory() {
    }

    /**
     * Each constant pairs a display title with a drawable resource for its icon.
     */
    public enum Type {
        RETURN("Vendor", R.drawable.vc_add_shopping_cart_24dp),
        SALE("Customer", R.drawable.vc_person_24dp);

        String title;
        int icon;

        Type(String title, int icon) {
            this.title = title;
            this.icon = icon;
        }

        public String getTitle() {
            return title;
        }

        public int getIcon() {
            return icon;
        }
    }

    @Override
    public double getTotalPrice(boolean useUnitPrice) {
        if (useUnitPrice)
            return getUnitPrice() * totalSold;
        // Calls the no-argument getTotalPrice below, which passes true back in, so a false flag
        // still yields unit price × totalSold.
        return getTotalPrice();
    }

    @Override
    public double getTotalPrice() {
        return getTotalPrice(true);
    }

    @Override
    public double getFinalTotalPrice() {
        // Always passes true, so the final total is requested on the unit-price basis.
        return getFinalTotalPrice(true);
    }
}
