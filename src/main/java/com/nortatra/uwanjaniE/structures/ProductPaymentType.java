/*
 * Maps a payment method and the amount paid with it to and from the shared CategoryType form under
 * the "paymentType" type string. write() carries ID, title and description (in extras) out, and
 * read() takes them back while leaving amount as it was, so amount lives only on this object. The
 * fluent setters return this so one can be built in a single chain. equals and hashCode compare ID
 * alone, so two objects with one ID but different titles or amounts are equal in sets and maps.
 */
package com.nortatra.uwanjaniE.structures;

import com.google.gson.annotations.SerializedName;
import com.nortatra.uwanjani.structures.categories.CategoryType;
import com.nortatra.uwanjani.structures.categories.ICategoryType;

import java.util.HashMap;
import java.util.Map;

/**
 * A way of paying (cash, mobile money, cheque...) and the amount paid with it. Identity rests on ID
 * alone.
 */
public class ProductPaymentType implements ICategoryType {
    public static final String CATEGORY_TYPE = "paymentType";
    public long ID;
    @SerializedName("Name")
    public String title;
    @SerializedName("Description")
    public String description;
    public double amount;

    public ProductPaymentType setID(long ID) {
        this.ID = ID;
        return this;
    }

    public ProductPaymentType setTitle(String title) {
        this.title = title;
        return this;
    }

    public ProductPaymentType setAmount(double amount) {
        this.amount = amount;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ProductPaymentType)) return false;
        return ID == ((ProductPaymentType) o).ID;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit ID into an int as Long.hashCode does: ID 2^32 gives 2^32 ^ 1, whose low
        // 32 bits are 1.
        return (int) (ID ^ (ID >>> 32));
    }

    @Override
    public String toString() {
        return title;
    }

    @Override
    public CategoryType write() {
        Map<String, String> extras = new HashMap<>();
        if (description != null) extras.put("description", description);
        return new CategoryType(this.ID, CATEGORY_TYPE, this.title, extras);
    }

    @Override
    public void read(CategoryType categoryType) {
        this.ID = categoryType.getID();
        this.title = categoryType.getName();
        Map<?, ?> extras = categoryType.getExtras();
        // With extras present but no "description" key, description becomes null; with no extras
        // it keeps its old value.
        if (extras != null) description = (String) extras.get("description");
    }
}
