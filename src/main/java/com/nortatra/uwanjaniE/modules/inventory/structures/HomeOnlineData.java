/*
 * Carries the data set for the inventory home screen: categories, catalog entries, the signed-in
 * sales person, related factories, warehouses, customers and sales people, plus conditions, stock
 * statuses, currency and routes.
 */
package com.nortatra.uwanjaniE.modules.inventory.structures;

import com.nortatra.uwanjani.structures.SabianRegion;
import com.nortatra.uwanjaniE.modules.sales.structures.Customer;
import com.nortatra.uwanjaniE.structures.Factory;
import com.nortatra.uwanjaniE.structures.SalesPerson;
import com.nortatra.uwanjaniE.structures.WareHouse;
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryCatalog;
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryCategory;
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryCondition;
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryStockStatus;

public class HomeOnlineData {
    public ProductInventoryCategory[] categories;
    public ProductInventoryCatalog[] inventory;
    public SalesPerson user;

    /**
     * These four arrays start empty, so a payload that omits them leaves zero-length arrays; the
     * other arrays stay null when absent.
     */
    public Factory[] factories = new Factory[0];
    public WareHouse[] wareHouses = new WareHouse[0];
    public Customer[] customers = new Customer[0];
    public SalesPerson[] salesPeople = new SalesPerson[0];

    public ProductInventoryCondition[] conditions;
    public ProductInventoryStockStatus[] stockStatuses;
    public String currency;
    public SabianRegion[] routes;
}
