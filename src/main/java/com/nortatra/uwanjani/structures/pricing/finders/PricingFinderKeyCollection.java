/*
 * Picks the one price entry of a SKU that applies to an outlet or a user. Two fixed finder lists
 * are built once per instance, one for each kind of buyer. Each lookup sorts its list by priority,
 * runs every finder on every price entry, and keeps the last entry each finder matched. It then
 * returns the entry of the matching finder with the lowest priority value. Null means the SKU has
 * no price entries or none matched.
 */
package com.nortatra.uwanjani.structures.pricing.finders;

import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.structures.SabianOutlet;
import com.nortatra.uwanjani.structures.SabianProductSku;
import com.nortatra.uwanjani.structures.SabianUser;
import com.nortatra.uwanjani.structures.pricing.SabianProductPricing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

public class PricingFinderKeyCollection {
    /**
     * Finder lists under the keys "user" and "outlet", built in the constructor; the getters
     * return these same list objects.
     */
    private HashMap<String, ArrayList<IPricingFinder>> keys;

    public PricingFinderKeyCollection(){
        this.initPricingFinders();
    }

    public ArrayList<IPricingFinder> getForOutlets(){
        return this.keys.get("outlet");
    }

    public ArrayList<IPricingFinder> getForUsers(){
        return this.keys.get("user");
    }

    private void initPricingFinders(){
        // Guard makes a repeat call a no-op, so the lists are built only once.
        if(keys != null){
            return;
        }
        keys = new HashMap<>();
        ArrayList<IPricingFinder> userFinders = new ArrayList<>();
        userFinders.add(new UserPriceFinder());
        userFinders.add(new RegionalPriceFinder());
        userFinders.add(new NormalPriceFinder());
        keys.put("user", userFinders);
        ArrayList<IPricingFinder> outletFinders = new ArrayList<>();
        outletFinders.add(new SpecialPriceFinder());
        outletFinders.add(new CustomerTypeRegionalPriceFinder());
        outletFinders.add(new RegionalPriceFinder());
        outletFinders.add(new CustomerTypePriceFinder());
        outletFinders.add(new NormalPriceFinder());
        keys.put("outlet", outletFinders);
    }

    @Nullable
    public SabianProductPricing getPricingFor(SabianProductSku sku, SabianOutlet outlet){
        if(sku.pricing.length <= 0){
            return null;
        }
        LinkedHashMap<IPricingFinder, SabianProductPricing> prices = new LinkedHashMap<>();
        ArrayList<IPricingFinder> finders = this.getForOutlets();
        // Sorts the shared outlet list in place, so later calls find it already ordered.
        Collections.sort(finders, (o1, o2) -> o1.getPriority() - o2.getPriority());
        for(SabianProductPricing pricing : sku.pricing){
            SabianUtilities.WriteLog("Pricing for "+sku.ID+" is "+pricing);
            for(IPricingFinder finder : finders){
                if(finder.hasAMatch(pricing,outlet)){
                    // put keeps one entry per finder, since finders are equal by ID: if two price
                    // entries both pass the regional check, the later one in sku.pricing replaces
                    // the earlier.
                    prices.put(finder, pricing);
                }
            }
        }
        if(prices.size() == 0){
            return null;
        }
        return this.getBestPricing(prices);
    }

    @Nullable
    public SabianProductPricing getPricingFor(SabianProductSku sku, SabianUser user){
        if(sku.pricing.length <= 0){
            return null;
        }
        LinkedHashMap<IPricingFinder, SabianProductPricing> prices = new LinkedHashMap<>();
        ArrayList<IPricingFinder> finders = this.getForUsers();
        Collections.sort(finders, (o1, o2) -> o1.getPriority() - o2.getPriority());
        for(SabianProductPricing pricing : sku.pricing){
            SabianUtilities.WriteLog("Pricing for "+sku.ID+" is "+pricing);
            for(IPricingFinder finder : finders){
                if(finder.hasAMatch(pricing,user)){
                    prices.put(finder, pricing);
                }
            }
        }
        if(prices.size() == 0){
            return null;
        }
        return this.getBestPricing(prices);
    }

    // The matching finder with the lowest priority value wins
    private SabianProductPricing getBestPricing(LinkedHashMap<IPricingFinder,SabianProductPricing> prices){
        Comparator<IPricingFinder> comparator = (o1, o2) -> o1.getPriority() - o2.getPriority();
        Set<IPricingFinder> set = prices.keySet();
        List<com.nortatra.uwanjani.structures.pricing.finders.IPricingFinder> finders = new ArrayList<>(set);
        // With outlet matches for priorities 3 and 5 the list sorts to [3, 5], so the regional
        // entry beats the retail one. The sort is stable, so equal priorities keep the order in
        // which finders first matched.
        Collections.sort(finders, comparator);
        return prices.get(finders.get(0));
    }
}
