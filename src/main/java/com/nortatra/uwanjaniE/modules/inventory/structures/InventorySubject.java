/*
 * Describes a party that holds or receives inventory: an ID, display names, a kind from the nested
 * Type enum, an image, contacts, an optional backing object and region and route IDs. The
 * constructor sets the three core fields, and each setter returns this so calls can be chained.
 */
package com.nortatra.uwanjaniE.modules.inventory.structures;

import com.google.gson.annotations.SerializedName;
import com.nortatra.uwanjani.structures.SabianBase;

public class InventorySubject {
    public long ID;
    public String names;
    /**
     * The JSON key for the kind is userType, and its values are the lowercase names given on each
     * Type constant.
     */
    @SerializedName("userType")
    public Type type;
    /**
     * Holds a placeholder value until setImage replaces it.
     */
    public String image = "http://sabian_no_image";
    public String contacts;

    public SabianBase personObject;
    /**
     * Region and route IDs stay at -1 until one is assigned.
     */
    public long regionID = -1;
    public long routeID = -1;

    public InventorySubject(long ID, String names, Type type) {
        this.ID = ID;
        this.names = names;
        this.type = type;
    }

    public InventorySubject setID(long ID) {
        this.ID = ID;

        return this;
    }

    public InventorySubject setNames(String names) {
        this.names = names;

        return this;
    }

    public InventorySubject setType(Type type) {
        this.type = type;

        return this;
    }

    public InventorySubject setImage(String image) {
        this.image = image;

        return this;
    }

    public InventorySubject setPersonObject(SabianBase personObject) {
        this.personObject = personObject;

        return this;
    }

    public InventorySubject setRegionID(long regionID) {
        this.regionID = regionID;

        return this;
    }

    public InventorySubject setRouteID(long routeID) {
        this.routeID = routeID;

        return this;
    }

    public enum Type {
        @SerializedName("sales")
        SALES("sales"),
        @SerializedName("customer")
        CUSTOMER("customer"),
        @SerializedName("warehouse")
        WAREHOUSE("warehouse"),
        @SerializedName("factory")
        FACTORY("factory"),
        @SerializedName("factoryWarehouse")
        FACTORY_WAREHOUSE("factoryWarehouse"),
        @SerializedName("unknown")
        UNKNOWN("unknown");

        public String typeName;

        Type(String typeName) {
            this.typeName = typeName;
        }

        /**
         * Returns the same string used as the JSON name, e.g. FACTORY_WAREHOUSE prints as
         * factoryWarehouse.
         */
        @Override
        public String toString() {
            return typeName;
        }
    }
}
