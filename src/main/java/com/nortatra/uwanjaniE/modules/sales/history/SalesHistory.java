/*
 * Sales history payload that adds a report and the customers, warehouses, return types and sale
 * types it refers to. The lookup arrays start empty, so an omitted key leaves a zero-length array,
 * and the getters return the stored objects directly.
 */
package com.nortatra.uwanjaniE.modules.sales.history;

import com.google.gson.annotations.SerializedName;
import com.nortatra.uwanjani.history.structures.History;
import com.nortatra.uwanjaniE.modules.sales.structures.Customer;
import com.nortatra.uwanjaniE.structures.ProductReturnType;
import com.nortatra.uwanjaniE.structures.ProductSaleType;
import com.nortatra.uwanjaniE.structures.WareHouse;

public class SalesHistory extends History {

    public SalesHistoryReport salesReport;
    public Customer[] customers = new Customer[0];

    /**
     * Read from the lowercase warehouses key.
     */
    @SerializedName("warehouses")
    public WareHouse[] wareHouses = new WareHouse[0];

    @SerializedName("returnTypes")
    public ProductReturnType[] returnTypes = new ProductReturnType[0];

    @SerializedName("saleTypes")
    public ProductSaleType[] saleTypes = new ProductSaleType[0];

    public SalesHistoryReport getSalesReport() {
        return salesReport;
    }

    public Customer[] getCustomers() {
        return customers;
    }

    public WareHouse[] getWareHouses() {
        return wareHouses;
    }

}
