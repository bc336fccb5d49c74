/*
 * Maps an expense category to and from the shared CategoryType record. write() packs the ID and
 * name with the fixed "expense" type string, and read() copies the ID and name back. Equality and
 * hashing use the ID alone, so two instances with the same ID but different names count as the
 * same category.
 */
package com.nortatra.uwanjaniE.structures.expenses;

import com.google.gson.annotations.SerializedName;
import com.nortatra.uwanjani.structures.SabianBase;
import com.nortatra.uwanjani.structures.categories.CategoryType;
import com.nortatra.uwanjani.structures.categories.ICategoryType;

public class ProductExpenseCategory extends SabianBase implements ICategoryType {
    public static final String CATEGORY_TYPE = "expense";
    public long ID;
    @SerializedName("Name") public String name;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProductExpenseCategory that = (ProductExpenseCategory) o;
        return ID == that.ID;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit ID into an int by XOR-ing its high and low halves, so IDs differing
        // only in the upper 32 bits still hash differently.
        return (int) (ID ^ (ID >>> 32));
    }

    @Override
    public CategoryType write() {
        return new CategoryType(this.ID, CATEGORY_TYPE, this.name);
    }

    @Override
    public void read(CategoryType item) {
        this.ID = item.getID();
        this.name = item.getName();
    }
}
