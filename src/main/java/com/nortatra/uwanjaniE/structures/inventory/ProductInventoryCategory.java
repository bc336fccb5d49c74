/*
 * Models an inventory category read from JSON, with its name and nested types. Equality and
 * hashing use only the ID. The types array starts empty, so code that loops over it works when no
 * types have been assigned.
 */
package com.nortatra.uwanjaniE.structures.inventory;

import com.google.gson.annotations.SerializedName;
import com.nortatra.uwanjani.structures.SabianBase;

public class ProductInventoryCategory extends SabianBase {

    public long ID;
    @SerializedName("Name")
    public String name;
    @SerializedName("Types")
    public ProductInventoryType[] types = new ProductInventoryType[0];

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProductInventoryCategory that = (ProductInventoryCategory) o;
        return ID == that.ID;
    }

    @Override
    public int hashCode() {
        // Folds the long ID into an int, consistent with the ID-only equals.
        return (int) (ID ^ (ID >>> 32));
    }

    @Override
    public String toString() {
        // Shows only the name, not the ID or types.
        return "ProductInventoryCategory{" +
                "name='" + name + '\'' +
                '}';
    }
}
