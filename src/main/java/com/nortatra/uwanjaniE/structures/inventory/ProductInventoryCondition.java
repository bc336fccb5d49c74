/*
 * Describes one condition of stock together with the number of units in it. Fluent setters return
 * this so a condition can be built in one chain. A placeholder "unselected" entry is created with
 * a negative ID and recognised by isUnselectedCopy. Equality and hashing use the ID alone, and
 * clone builds a new instance by hand instead of calling Object.clone.
 */
package com.nortatra.uwanjaniE.structures.inventory;

import com.google.gson.annotations.SerializedName;
import com.dorbevan.utilities.SabianUtilities;

import javax.annotation.Nullable;

public class ProductInventoryCondition implements Cloneable {
    @SerializedName("Name")
    public String name;
    public long ID;
    /**
     * Defaults to false, so a condition counts as usable only when this is set explicitly.
     */
    public boolean canBeUsed = false;
    public int amount;
    public int oldAmount;

    public ProductInventoryCondition setOldAmount(int oldAmount) {
        this.oldAmount = oldAmount;
        return this;
    }

    public ProductInventoryCondition setAmount(int amount) {
        this.amount = amount;
        return this;
    }

    public ProductInventoryCondition setCanBeUsed(boolean canBeUsed) {
        this.canBeUsed = canBeUsed;
        return this;
    }

    public ProductInventoryCondition setID(long ID) {
        this.ID = ID;
        return this;
    }

    public ProductInventoryCondition setName(String name) {
        this.name = name;
        return this;
    }

    public static ProductInventoryCondition getCopy(ProductInventoryCondition productInventoryCondition) {
        // Delegates to the hand-written clone, so the copy has the fields that method assigns and
        // shares no object with the source.
        return (ProductInventoryCondition) productInventoryCondition.clone();
    }

    // A negative ID marks the placeholder "unselected" entry
    public static ProductInventoryCondition getUnselectedCopy() {
        ProductInventoryCondition copy =  new ProductInventoryCondition();
        // Each call takes the current timestamp at that moment, so placeholders made at different
        // times get different IDs and are not equal to each other.
        copy.setID(SabianUtilities.GetCurrentTimestamp() * -1)
            .setName("Select Condition")
            .setAmount(0);
        return copy;
    }

    public static boolean isUnselectedCopy(@Nullable ProductInventoryCondition condition) {
        // A null condition is treated the same as the placeholder, so callers can pass an empty
        // selection without checking it first.
        return condition == null || condition.ID < 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProductInventoryCondition that = (ProductInventoryCondition) o;
        return ID == that.ID;
    }

    @Override
    public int hashCode() {
        return (int) (ID ^ (ID >>> 32));
    }

    @Override
    public Object clone() {
        // Copies ID, name, canBeUsed and amount into a freshly constructed object.
        ProductInventoryCondition inventoryCondition = new ProductInventoryCondition();
        inventoryCondition.ID = ID;
        inventoryCondition.name = name;
        inventoryCondition.canBeUsed = canBeUsed;
        inventoryCondition.amount = amount;
        return inventoryCondition;
    }
}
