/*
 * Base type for rules that decide whether one price entry applies to an outlet or a user, each
 * with a priority where a lower value wins. Finders compare equal by ID alone, so a map keyed by
 * finders keeps at most one price per finder.
 */
package com.nortatra.uwanjani.structures.pricing.finders;

import com.nortatra.uwanjani.structures.SabianOutlet;
import com.nortatra.uwanjani.structures.SabianUser;
import com.nortatra.uwanjani.structures.pricing.SabianProductPricing;

public abstract class IPricingFinder {

    public abstract boolean hasAMatch(SabianProductPricing pricing,SabianOutlet outlet);

    /**
     * By default user lookups match nothing unless a finder overrides this.
     */
    public boolean hasAMatch(SabianProductPricing pricing,SabianUser user) {
        return false;
    }

    public abstract String getID();
    public abstract int getPriority();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        IPricingFinder that = (com.nortatra.uwanjani.structures.pricing.finders.IPricingFinder) o;
        return this.getID().equals(that.getID());
    }

    @Override
    public int hashCode() {
        return this.getID().hashCode();
    }
}
