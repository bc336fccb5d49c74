package com.nortatra.uwanjani.structures.pricing.finders;

import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.structures.SabianOutlet;
import com.nortatra.uwanjani.structures.pricing.SabianProductPricing;

/**
 * Matches a price set for the outlet's customer category. Priority 4, so special,
 * regional-category and regional prices all win over it.
 */
public class CustomerTypePriceFinder extends com.nortatra.uwanjani.structures.pricing.finders.IPricingFinder {
    @Override
    public boolean hasAMatch(SabianProductPricing pricing, SabianOutlet outlet) {
        // Only a category price with no region counts here; one tied to the outlet's region is the
        // regional category finder's, and one tied to another region does not apply.
        if((outlet.category != null && (pricing.customerTypeID == outlet.category.ID)) && (pricing.customerID <= 0 && !pricing.type.equals("SPECIAL_PRICE") && pricing.regionID <= 0)){
            SabianUtilities.WriteLog("The customer type price has been found "+pricing.price);
            return true;
        }
        return false;
    }

    @Override
    public String getID() {
        return "CustomerTypePriceFinder";
    }

    @Override
    public int getPriority() {
        return 4;
    }
}
