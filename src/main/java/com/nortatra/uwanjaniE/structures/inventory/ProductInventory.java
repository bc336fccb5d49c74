/*
 * Describes an inventory product read from JSON through Gson, with its category, type, stock level
 * and photo. getName builds the display label from the name, category name and type name, and
 * toString returns that label. Identity rests solely on the numeric ID, so hash-based collections
 * treat entries with equal IDs as one product.
 */
package com.nortatra.uwanjaniE.structures.inventory;

import com.google.common.base.Joiner;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProductInventory {

    public long ID;
    @SerializedName("Name")
    public String name;
    public ProductInventoryCategory[] categories = new ProductInventoryCategory[0];
    /**
     * Starts as an empty category rather than null, so getName adds the bracket pair even before a
     * real category is set: a name of "Drill" alone gives "Drill ()".
     */
    public ProductInventoryCategory category = new ProductInventoryCategory();
    public ProductInventoryType type;

    @SerializedName("CurrentStock")
    public int currentStock;
    @SerializedName("CanBeIssuedToCustomer")
    public boolean canBeIssuedToCustomer;
    @SerializedName("Photo")
    public String photo;

    public String serialNumber;

    /**
     * Example: name "Drill", category "Power", type "Cordless" gives "Drill (Power Cordless )".
     * Null parts, such as a missing name or category name, are skipped by the Joiner.
     */
    public String getName(){
        ArrayList<CharSequence> parts = new ArrayList<>();
        parts.add(this.name);
        // The brackets open and close only when a category or type object exists, so a product
        // with both null yields just its name.
        boolean hasExtra = this.category != null || this.type != null;
        if (hasExtra)
            parts.add(" (");
        if (this.category != null)
            parts.add(this.category.name);
        if (this.type != null)
            parts.add(" "+this.type.name+" ");
        if (hasExtra)
            parts.add(")");
        // The parts are joined with no separator, which is why the type text carries its own
        // leading and trailing spaces.
        return Joiner.on("").skipNulls().join(parts);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProductInventory that = (ProductInventory) o;
        return ID == that.ID;
    }

    @Override
    public int hashCode() {
        // Same 64-bit-to-int fold as the other ID-keyed classes, keeping hashCode consistent with
        // the ID-only equals.
        return (int) (ID ^ (ID >>> 32));
    }

    @Override
    public String toString() {
        return this.getName();
    }
}
