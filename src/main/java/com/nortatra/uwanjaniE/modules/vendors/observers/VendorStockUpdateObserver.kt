/*
 * Applies stock changes from vendor issue records to the stock of the customer who issued them.
 * update ignores payloads whose record is not a VendorIssueRecord. It creates the stock manager
 * and settings from the payload on first use, then loads the customer's current stock. The payload
 * source decides the change: "issue" adds, "order" either resets to 0 or subtracts, and any other
 * source uses each item's own type. Each item goes through setCurrentStock, then the update, then
 * resetStock on the shared manager.
 */
package com.nortatra.uwanjaniE.modules.vendors.observers

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjani.helpers.UwanjaniSettings
import com.nortatra.uwanjani.structures.SabianAppSettings
import com.nortatra.uwanjaniE.modules.sales.structures.ProductStockUpdatePayload
import com.nortatra.uwanjaniE.modules.sales.structures.ProductStockUpdateType
import com.nortatra.uwanjaniE.modules.vendors.structures.VendorIssueRecord
import com.nortatra.uwanjaniE.structures.ProductStock
import com.nortatra.uwanjaniE.utilities.ProductStockManager
import java.util.Observable

class VendorStockUpdateObserver(private var stockManager: ProductStockManager? = null,
                                private var settings : SabianAppSettings? = null) : SabianObserver() {


    override fun update(o: Observable?, arg: Any?) {
        SabianUtilities.WriteLog("Updating stock")
        val payload = (arg as? ProductStockUpdatePayload) ?: return

        val record = payload.record
        if (record !is VendorIssueRecord) {
            //Not interested in other data types
            return
        }

        // Lazy creation happens once, and values passed to the constructor are never replaced.
        if (stockManager == null) {
            stockManager = ProductStockManager(payload.context, payload.sql)
        }

        if (settings == null) {
            settings = UwanjaniSettings.getSettings(payload.context, false)
        }

        val customerID = record.customerID

        val currentStockList = stockManager!!.getAll("customer", customerID)
        // The keys are ProductStock objects, and later lookups use a freshly built ProductStock. A
        // hit therefore depends on ProductStock equality, and a miss starts the item from 0.
        val currentStockMap = currentStockList.associateWith { it.currentStock }

        //Load the type
        var chosenType: ProductStockUpdateType? = null;

        // If the setting is missing, the default is true, so returns reset stock.
        val resetVendorStockAfterReturn = settings?.vendors?.resetVendorStockAfterReturn ?: true

        if (payload.source == "issue") {
            chosenType = ProductStockUpdateType.ADD;
        } else if (payload.source == "order") {
            // Example: with current stock 12 and quantity 5, a reset gives REPLACE with 0, so the
            // stock becomes 0. With no reset, the type is MINUS, which removes 5.
            chosenType = if (resetVendorStockAfterReturn) ProductStockUpdateType.REPLACE else ProductStockUpdateType.MINUS;
        }

        for (item in payload.items) {
            //If reset to 0 is true on type return, we don't need any other data
            val data = if (payload.source == "order" && resetVendorStockAfterReturn) 0 else item.quantity;

            val manager = stockManager!!
            val stock = item.stock
            // chosenType is null only when the source is neither "issue" nor "order", so only then
            // does the item's own type apply.
            val type = chosenType ?: item.type

            val stockModel = ProductStock()
            stockModel.product = stock.product
            stockModel.sku = stock.sku
            stockModel.currentStock = currentStockMap[stockModel] ?: 0
            stockModel.ownerID = customerID
            stockModel.ownerType = "customer"

            manager.setCurrentStock(stockModel)

            when (type) {
                ProductStockUpdateType.ADD -> manager.add(data)
                ProductStockUpdateType.REPLACE -> manager.replace(data)
                ProductStockUpdateType.MINUS -> manager.remove(data)
                else -> {}
            }

            // resetStock closes each item's setCurrentStock before the next item sets its own.
            manager.resetStock()
        }
    }

    override fun getID(): String {
        // The id is fixed, so every instance reports the same id.
        return "VendorStockUpdateObserver"
    }
}
