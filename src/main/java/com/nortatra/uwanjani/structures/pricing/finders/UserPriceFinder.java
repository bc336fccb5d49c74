/*
 * Matches a price entry set for one user by customer ID, at top priority 1 in the user list; it
 * never matches an outlet.
 */
package com.nortatra.uwanjani.structures.pricing.finders;

import com.nortatra.uwanjani.structures.SabianOutlet;
import com.nortatra.uwanjani.structures.SabianUser;
import com.nortatra.uwanjani.structures.pricing.SabianProductPricing;

public class UserPriceFinder extends com.nortatra.uwanjani.structures.pricing.finders.IPricingFinder {

    @Override
    public boolean hasAMatch(SabianProductPricing pricing, SabianOutlet outlet) {
        return false;
    }

    @Override
    public boolean hasAMatch(SabianProductPricing pricing, SabianUser user) {
        // The entry's type is not checked, so a special price for this user also matches.
        return (pricing.customerID == user.UserID);
    }

    @Override
    public String getID() {
        return "UserPriceFinder";
    }

    @Override
    public int getPriority() {
        return 1;
    }
}
