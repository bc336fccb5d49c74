/*
 * Matches a price tied to a region but to no customer or customer type, and not a special price,
 * at priority 3. Outlets and users find their region in different ways.
 */
package com.nortatra.uwanjani.structures.pricing.finders;

import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.structures.SabianOutlet;
import com.nortatra.uwanjani.structures.SabianRegion;
import com.nortatra.uwanjani.structures.SabianUser;
import com.nortatra.uwanjani.structures.pricing.SabianProductPricing;

public class RegionalPriceFinder extends com.nortatra.uwanjani.structures.pricing.finders.IPricingFinder {

    @Override
    public boolean hasAMatch(SabianProductPricing pricing, SabianOutlet outlet) {
        // An outlet's region resolves to its parent when one exists, so a price set on the parent
        // covers its child regions; with no region the -1 stays and nothing matches.
        long regionID = -1;
        if( outlet.region != null){
            regionID = outlet.region.ID;
            if(outlet.region.parent != null){
                regionID = outlet.region.parent.ID;
            }
        }
        if((regionID > 0 && pricing.regionID == regionID) && (pricing.customerID <= 0 && !pricing.type.equals("SPECIAL_PRICE") && pricing.customerTypeID <= 0)){
            SabianUtilities.WriteLog("The regional price has been found "+pricing.price);
            return true;
        }
        return false;
    }

    @Override
    public boolean hasAMatch(SabianProductPricing pricing,SabianUser user) {
        // For a user the current route's own ID is used, with no step up to a parent.
        SabianRegion region = user.getCurrentRoute();
        long routeID = -1;
        if(region != null){
            routeID = region.ID;
        }

        if((routeID > 0 && pricing.regionID == routeID) && (pricing.customerID <= 0 && !pricing.type.equals("SPECIAL_PRICE") && pricing.customerTypeID <= 0)){
            SabianUtilities.WriteLog("The regional price has been found "+pricing.price);
            return true;
        }
        return false;
    }

    @Override
    public String getID() {
        return "RegionalPriceFinder";
    }

    @Override
    public int getPriority() {
        return 3;
    }
}
