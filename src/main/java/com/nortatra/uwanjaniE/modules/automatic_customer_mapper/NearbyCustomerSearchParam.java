/*
 * Collects the inputs of a nearby-customer search: a location, a radius, a list of category names
 * and the current user. Each setter returns this so calls can be chained, and addCategory builds
 * the category list lazily, ignoring empty names, lowercasing the rest and skipping duplicates.
 */
package com.nortatra.uwanjaniE.modules.automatic_customer_mapper;

import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.structures.SabianUser;
import com.nortatra.uwanjani.utilities.location.Coordinates;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class NearbyCustomerSearchParam {
    private Coordinates location;
    /**
     * Stays 0 until setRadius is called.
     */
    private int radius;

    private ArrayList<String> categories;

    private SabianUser currentUser;

    public NearbyCustomerSearchParam(Coordinates coordinates){
        this.location = coordinates;
    }

    public Coordinates getLocation() {
        return location;
    }

    public NearbyCustomerSearchParam setLocation(Coordinates location) {
        this.location = location;
        return this;
    }

    public int getRadius() {
        return radius;
    }

    public NearbyCustomerSearchParam setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    /**
     * Returns the internal list itself, or null when no category was ever set or added.
     */
    public List<String> getCategories() {
        return categories;
    }

    /**
     * The given list is stored as is, so its entries skip addCategory's lowercasing and duplicate
     * check, and later addCategory calls change that same list.
     */
    public NearbyCustomerSearchParam setCategories(ArrayList<String> categories) {
        this.categories = categories;
        return this;
    }

    public NearbyCustomerSearchParam addCategory(String category){
        if(SabianUtilities.IsStringEmpty(category)) {
            return this;
        }
        if(categories == null) categories = new ArrayList<>();
        // Lowercasing happens before the contains check, so adding "Shop" and then "shop" stores a
        // single "shop".
        category = StringUtils.lowerCase(category);

        if(categories.contains(category)) return this;

        categories.add(category);

        return this;
    }

    public SabianUser getCurrentUser() {
        return currentUser;
    }

    public NearbyCustomerSearchParam setCurrentUser(SabianUser currentUser) {
        this.currentUser = currentUser;
        return this;
    }
}
