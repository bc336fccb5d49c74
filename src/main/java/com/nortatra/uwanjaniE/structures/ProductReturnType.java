/*
 * Holds a return reason and the quantity returned under it, and converts to and from CategoryType
 * under the "returnType" type string. The canBeSold and canBeAudited flags travel as
 * "true"/"false" strings in extras. Equality and hash use ID alone, so a set or map keyed by it
 * merges entries of one reason whatever their amount. clone gives a separate copy whose amount can
 * then change on its own.
 */
package com.nortatra.uwanjaniE.structures;

import com.google.gson.annotations.SerializedName;
import com.nortatra.uwanjani.structures.categories.CategoryType;
import com.nortatra.uwanjani.structures.categories.ICategoryType;

import java.util.HashMap;
import java.util.Map;

/**
 * The reason a returned quantity comes back (e.g. damaged, expired), with the amount returned under
 * it. Identity rests on ID alone, so returns of one type group together.
 */
public class ProductReturnType implements ICategoryType, Cloneable {
    public static final String CATEGORY_TYPE = "returnType";
    public long ID;
    @SerializedName("Name")
    public String title;
    @SerializedName("CanBeSold")
    public boolean canBeSold;
    @SerializedName("CanBeAudited")
    public boolean canBeAudited;
    public int amount;

    @Override
    public ProductReturnType clone() {
        try {
            return (ProductReturnType) super.clone();
        } catch (CloneNotSupportedException e) {
            // super.clone cannot throw here because the class implements Cloneable, so reaching
            // this line is treated as an error rather than a checked failure.
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ProductReturnType)) return false;
        return ID == ((ProductReturnType) o).ID;
    }

    @Override
    public int hashCode() {
        return (int) (ID ^ (ID >>> 32));
    }

    @Override
    public String toString() {
        return title;
    }

    @Override
    public CategoryType write() {
        Map<String, String> extras = new HashMap<>();
        extras.put("canBeSold", "" + canBeSold);
        extras.put("canBeAudited", "" + canBeAudited);
        return new CategoryType(this.ID, CATEGORY_TYPE, this.title, extras);
    }

    @Override
    public void read(CategoryType categoryType) {
        this.ID = categoryType.getID();
        this.title = categoryType.getName();
        Map<?, ?> extras = categoryType.getExtras();
        if (extras != null && extras.containsKey("canBeSold"))
            canBeSold = Boolean.parseBoolean(String.valueOf(extras.get("canBeSold")));
        if (extras != null && extras.containsKey("canBeAudited"))
            canBeAudited = Boolean.parseBoolean(String.valueOf(extras.get("canBeAudited")));
    }
}
