/*
 * Matches a special price set for this exact outlet: the price's customer ID must equal the
 * outlet's ID and it must carry no customer type. Priority 1 makes it beat every other outlet
 * finder.
 */
package com.nortatra.uwanjani.structures.pricing.finders;

import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.structures.SabianOutlet;
import com.nortatra.uwanjani.structures.pricing.SabianProductPricing;

public class SpecialPriceFinder extends com.nortatra.uwanjani.structures.pricing.finders.IPricingFinder {

    @Override
    public boolean hasAMatch(SabianProductPricing pricing, SabianOutlet outlet) {
        if((pricing.type.equals("SPECIAL_PRICE")) && (pricing.customerID == outlet.OutletID && pricing.customerTypeID <= 0)){
            SabianUtilities.WriteLog("The special price has been found "+pricing.price);
            return true;
        }
        return false;
    }

    @Override
    public String getID() {
        return "SpecialPriceFinder";
    }

    @Override
    public int getPriority() {
        return 1;
    }
}
