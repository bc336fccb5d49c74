/*
 * Matches a customer-category price tied to the outlet's region. The region used is the outlet's
 * region ID, or its parent's when it has one, and it must equal the price's region. The outlet's
 * category must equal the price's customer type, and the price must name no customer and not be a
 * special price.
 */
package com.nortatra.uwanjani.structures.pricing.finders;

import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.structures.SabianOutlet;
import com.nortatra.uwanjani.structures.pricing.SabianProductPricing;

public class CustomerTypeRegionalPriceFinder extends com.nortatra.uwanjani.structures.pricing.finders.IPricingFinder {
    @Override
    public boolean hasAMatch(SabianProductPricing pricing, SabianOutlet outlet) {
        long regionID = -1;
        if( outlet.region != null){
            regionID = outlet.region.ID;
            // Only one level up is taken: with a parent present, a price set on the outlet's own
            // region no longer matches.
            if(outlet.region.parent != null){
                regionID = outlet.region.parent.ID;
            }
        }
        if((regionID > 0 && pricing.regionID == regionID) && (pricing.customerID <= 0 && !pricing.type.equals("SPECIAL_PRICE")) && (pricing.customerTypeID > 0 && (outlet.category != null && outlet.category.ID == pricing.customerTypeID))){
            SabianUtilities.WriteLog("The regional customer type price has been found "+pricing.price);
            return true;
        }
        return false;
    }

    @Override
    public String getID() {
        return "CustomerTypeRegionalPriceFinder";
    }

    @Override
    public int getPriority() {
        return 2;
    }
}
