/*
 * Extends the inventory home data with catalog and stock arrays split by holder: general, factory,
 * warehouse and sales person.
 */
package com.nortatra.uwanjaniE.modules.inventory.structures;

import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryCatalog;
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryStock;

public class InventoryData extends HomeOnlineData {
    /**
     * Every array here starts empty, so an omitted key yields a zero-length array rather than
     * null.
     */
    public ProductInventoryStock[] stock = new ProductInventoryStock[0];
    public ProductInventoryCatalog[] catalog = new ProductInventoryCatalog[0];
    public ProductInventoryStock[] factoryStock = new ProductInventoryStock[0];
    public ProductInventoryStock[] warehouseStock = new ProductInventoryStock[0];
    public ProductInventoryStock[] salesPersonStock = new ProductInventoryStock[0];
}
