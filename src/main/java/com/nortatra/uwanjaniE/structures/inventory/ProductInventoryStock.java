/*
 * Represents one stock record of a catalog item, tracking how its units split across conditions.
 * Conditions live in two views, an array filled from JSON and a working list. getConditionList
 * builds the list from the array, and refreshConditions writes the list back to the array.
 * Selecting a condition narrows both views to that one entry and ties its amount to currentStock,
 * and setCurrentStock keeps that link current. Totals sum the condition amounts when there are
 * any, and the cost multiplies them by the catalog's unit cost.
 */
package com.nortatra.uwanjaniE.structures.inventory;

import com.google.gson.annotations.SerializedName;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjaniE.modules.inventory.structures.InventorySubject;
import com.nortatra.uwanjaniE.structures.Factory;
import com.nortatra.uwanjaniE.structures.ProductStock;
import com.nortatra.uwanjaniE.structures.SalesPerson;
import com.nortatra.uwanjaniE.structures.WareHouse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProductInventoryStock extends ProductStock {
    /**
     * Assigned from the current timestamp by setLocal for records created on the device.
     */
    public long ID;

    public String condition;
    public String remarks;
    public String currency = "";
    protected boolean isLocal = false;

    public InventorySubject inventorySubject;
    public WareHouse wareHouse;
    public SalesPerson salesPerson;
    public Factory factory;
    @SerializedName("FactoryID")
    public long factoryID;

    @SerializedName("WarehouseID")
    public long warehouseID;

    public ProductInventoryCatalog inventory;
    public ProductInventoryCondition[] conditions;

    public ProductInventoryCondition selectedCondition;
    public ArrayList<ProductInventoryCondition> conditionList = new ArrayList<>();

    public ProductInventoryStock setLocal(boolean local) {
        isLocal = local;
        // A local record gets a timestamp as its ID whenever setLocal is called, whether the flag
        // passed is true or false.
        ID = SabianUtilities.GetCurrentTimestamp();
        return this;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public boolean hasConditions() {
        // Checks both views, because a record read from JSON may have only the array while a
        // locally edited one may have only the list.
        return (this.conditionList != null && this.conditionList.size() > 0) ||
                this.conditions != null && this.conditions.length > 0;
    }

    public ArrayList<ProductInventoryCondition> getConditionList() {
        // The list is rebuilt only when it is null or empty and the array exists. Arrays.asList is
        // copied into a new ArrayList so that later clear and add calls work on a resizable list.
        if ((this.conditionList == null || this.conditionList.size() == 0) && this.conditions != null) {
            this.conditionList = new ArrayList<ProductInventoryCondition>();
            List<ProductInventoryCondition> conditionList = Arrays.asList(this.conditions);
            this.conditionList.addAll(conditionList);
        }
        return this.conditionList;
    }

    private void refreshConditions() {
        // With no selection the views are left untouched. Otherwise both are replaced by a single
        // entry, the selected condition, so the array and the list stay in step.
        if (this.selectedCondition != null) {
            if (this.conditionList != null) {
                this.conditionList.clear();
            } else {
                this.conditionList = new ArrayList<>();
            }
            this.conditionList.add(this.selectedCondition);
            this.conditions = this.conditionList.toArray(new ProductInventoryCondition[this.conditionList.size()]);
        }
    }

    public ProductInventoryStock setSelectedCondition(ProductInventoryCondition selectedCondition) {
        this.selectedCondition = selectedCondition;
        if (selectedCondition != null){
            // This writes into the passed object itself, so any other holder of the same condition
            // instance sees its amount change to currentStock.
            this.selectedCondition.amount = this.currentStock;
            this.condition = selectedCondition.name;
            refreshConditions();
        }
        return this;
    }

    @Override
    public ProductInventoryStock setCurrentStock(int currentStock) {
        super.setCurrentStock(currentStock);
        if (this.selectedCondition != null) {
            // Keeps the selected condition's amount equal to the stock whichever of the two
            // setters is called first.
            this.selectedCondition.amount = this.currentStock;
        }
        return this;
    }

    public int getTotalItems() {
        // Example: conditions with amounts 3 and 5 give 8 whatever currentStock holds, and with no
        // conditions currentStock is returned as it is.
        if (!this.hasConditions()) {
            return this.currentStock;
        } else {
            int amount = 0;
            for (ProductInventoryCondition condition : this.getConditionList()) {
                amount += condition.amount;
            }
            return amount;
        }
    }

    public double getTotalCost() {
        int units = this.getTotalItems();
        // Uses the raw cost field, not the rounded getCost, so 8 units at 12.5 give 100.0; without
        // a catalog item the result is 0.
        double price = this.inventory !=null ? this.inventory.cost : 0;
        return (double) units * price;
    }

    @Override
    public boolean equals(Object object) {
        // Check for self
        if (this == object) return true;
        // Check type
        if (!(object instanceof ProductInventoryStock)) return false;
        // Main comparison
        if (this.inventory == null) return false;
        // Two records are equal when their catalog items share an ID; a record with no catalog
        // item equals only itself.
        ProductInventoryStock other = (ProductInventoryStock) object;
        if (other.inventory == null) return false;
        return this.inventory.equals(other.inventory);
    }

    @Override
    public int hashCode() {
        int superEquals = super.hashCode();
        // Uses the catalog item's hash when one is present, so it matches equals; otherwise it
        // falls back to the inherited hash.
        return this.inventory == null ? superEquals : this.inventory.hashCode();
    }

    @Override
    public String toString() {
        // Returns the raw name field of the catalog item, not the bracketed label that getName
        // builds.
        return this.inventory != null ? this.inventory.name : super.toString();
    }

    @Override
    public String toString(boolean pureName) {
        // Ignores the flag and always gives the same text as toString().
        return this.toString();
    }
}
