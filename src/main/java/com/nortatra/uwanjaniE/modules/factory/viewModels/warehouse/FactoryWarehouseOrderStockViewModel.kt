/*
 * Variant of the warehouse stock view model used to confirm orders. It turns off packaging units
 * and publishes the factory list after products load. It also sets the order action on fetch and
 * submit parameters.
 */
package com.nortatra.uwanjaniE.modules.factory.viewModels.warehouse

import android.app.Application
import android.graphics.Bitmap

import com.nortatra.uwanjaniE.modules.factory.FactoryHelper

class FactoryWarehouseOrderStockViewModel: FactoryWarehouseStockViewModel {
    constructor(app: Application) : super(app)

    override val usePackagingUnits: Boolean
        get() = false

    override fun afterProductsLoad() {
        super.afterProductsLoad()

        FactoryHelper.init()
        // FactoryHelper is initialised before the list is read. The array and the current
        // selection are then posted.
        _factories = FactoryHelper.getFactories().toTypedArray()
        this.factories.postValue(this._factories)
        this.selectedFactory.postValue(this._selectedFactory)
    }

    override fun prepareSubmitParams(
        params: HashMap<String, String>,
        signature: Bitmap?,
        remarks: String?
    ) {
        super.prepareSubmitParams(params, signature, remarks)
        // Only the first selected stock's ID is sent; it is an empty string when nothing is
        // selected.
        val stockID = _selectedStock.firstOrNull()?.ID?.toString() ?: ""

        params["stockID"] = stockID
        // Set after the super call, so it replaces any action the parent wrote.
        params["action"] = "confirmOrder"
    }

    override fun get(params: HashMap<String, String>) {
        // The action is set before delegating, so the parent's get receives it.
        params["action"] = "warehouseOrders"
        super.get(params)
    }


}
