/*
 * Stock category type that converts to and from the generic CategoryType under the "stockType"
 * category. Equality and hashing use the ID only.
 */
package com.nortatra.uwanjaniE.structures;

import com.google.gson.annotations.SerializedName;
import com.nortatra.uwanjani.structures.categories.CategoryType;
import com.nortatra.uwanjani.structures.categories.ICategoryType;

public class ProductStockType implements ICategoryType {
    public static final String CATEGORY_TYPE = "stockType";
    public long ID;
    @SerializedName("Name")
    public String name;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ProductStockType)) return false;

        ProductStockType that = (ProductStockType) o;

        return ID == that.ID;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit ID into an int, the same way Long.hashCode does, so equal IDs hash
        // alike.
        return (int) (ID ^ (ID >>> 32));
    }

    @Override
    public CategoryType write() {
        return new CategoryType(this.ID, CATEGORY_TYPE, this.name);
    }

    @Override
    public void read(CategoryType categoryType) {
        this.ID = categoryType.getID();
        this.name = categoryType.getName();
    }
}
