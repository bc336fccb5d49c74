/*
 * Describes the kind of a sale line and converts it to and from CategoryType under the "saleType"
 * type string, carrying isSaleable and nonSaleablePrice as strings in extras. Identity rests on ID
 * alone, as for the payment and return types.
 */
package com.nortatra.uwanjaniE.structures;

import com.google.gson.annotations.SerializedName;
import com.nortatra.uwanjani.structures.categories.CategoryType;
import com.nortatra.uwanjani.structures.categories.ICategoryType;

import java.util.HashMap;
import java.util.Map;

/**
 * The kind of a sale line (a sale, or a line given out at a fixed non-saleable price). Identity rests
 * on ID alone.
 */
public class ProductSaleType implements ICategoryType {
    public static final String CATEGORY_TYPE = "saleType";
    public long ID;
    @SerializedName("Name")
    public String name;
    @SerializedName("IsSaleable")
    public boolean isSaleable = true;
    @SerializedName("NonSaleablePrice")
    public double nonSaleablePrice;

    public boolean isSaleAble() {
        return isSaleable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ProductSaleType)) return false;
        return ID == ((ProductSaleType) o).ID;
    }

    @Override
    public int hashCode() {
        return (int) (ID ^ (ID >>> 32));
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public CategoryType write() {
        Map<String, String> extras = new HashMap<>();
        extras.put("isSaleable", "" + isSaleable);
        // A double becomes its Java text, for example 12.5 as "12.5", which parseDouble in read()
        // turns back into 12.5.
        extras.put("nonSaleablePrice", "" + nonSaleablePrice);
        return new CategoryType(this.ID, CATEGORY_TYPE, this.name, extras);
    }

    @Override
    public void read(CategoryType categoryType) {
        this.ID = categoryType.getID();
        this.name = categoryType.getName();
        Map<?, ?> extras = categoryType.getExtras();
        if (extras != null) {
            if (extras.containsKey("isSaleable")) isSaleable = Boolean.parseBoolean(String.valueOf(extras.get("isSaleable")));
            // A value that is not numeric text makes parseDouble throw NumberFormatException,
            // leaving ID and name already set and isSaleable possibly updated.
            if (extras.containsKey("nonSaleablePrice")) nonSaleablePrice = Double.parseDouble(String.valueOf(extras.get("nonSaleablePrice")));
        }
    }
}
