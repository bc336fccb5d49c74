/*
 * Matches the base price that no region, customer type or customer narrows, at priority 5, so it
 * is the last resort in both lookups.
 */
package com.nortatra.uwanjani.structures.pricing.finders;

import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.structures.SabianOutlet;
import com.nortatra.uwanjani.structures.SabianUser;
import com.nortatra.uwanjani.structures.pricing.SabianProductPricing;

public class NormalPriceFinder extends com.nortatra.uwanjani.structures.pricing.finders.IPricingFinder {

    @Override
    public boolean hasAMatch(SabianProductPricing pricing, SabianOutlet outlet) {
        // For outlets only an entry typed as a retail price qualifies.
        if((pricing.type.equals("RETAIL_PRICE")) && (pricing.regionID <= 0 && pricing.customerTypeID <= 0 && pricing.customerID <= 0)){
            SabianUtilities.WriteLog("The retail price has been found "+pricing.price);
            return true;
        }
        return false;
    }

    @Override
    public boolean hasAMatch(SabianProductPricing pricing, SabianUser user) {
        // For users any type except a special price qualifies, so a general entry of another type
        // also counts here, unlike the outlet check.
        return !pricing.type.equals("SPECIAL_PRICE") && pricing.regionID <= 0 && pricing.customerTypeID <= 0 && pricing.customerID <= 0;
    }

    @Override
    public String getID() {
        return "NormalPriceFinder";
    }

    @Override
    public int getPriority() {
        return 5;
    }
}
