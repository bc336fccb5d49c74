/*
 * Adapts the stock transfer view model to confirming pending transfers. loadData takes the
 * transfer list and the source warehouse from the transfer data and asks init to preselect all
 * items, and afterLoadData publishes the source warehouse. The GET and POST parameter hooks set
 * the action to pendingTransfers and confirmTransfer. Warehouse validation is a no-op,
 * validateAgainstCurrentStock returns false, and new list items use the confirm item type.
 */
package com.nortatra.uwanjaniE.modules.warehouse.viewModels.transfers

import android.app.Application
import android.graphics.Bitmap

import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjaniE.adapters.stock.models.StockConfirmTransferItem
import com.nortatra.uwanjaniE.adapters.stock.models.StockTransferItem
import com.nortatra.uwanjaniE.modules.warehouse.structures.WarehouseTransferData
import com.nortatra.uwanjaniE.structures.ProductStockTransfer
import com.nortatra.uwanjaniE.structures.WareHouse

class WarehouseTransferConfirmViewModel(app: Application) : WarehouseTransferViewModel(app) {

    private var _fromWarehouse: WareHouse? = null

    var fromWarehouse = ViewModelData<WareHouse>()

    override
    suspend fun loadData(data: WarehouseTransferData) {

        // A null transfers list becomes empty, so init still runs.
        val stocks = data.transfers?.toList() ?: emptyList()

        _fromWarehouse = data.from

        // if we are editing
        init(stocks, preSelectAll = true)
    }

    override
    fun afterLoadData(data: WarehouseTransferData) {

        fromWarehouse.postValue(_fromWarehouse)
    }

    override
    fun validateSelectedWarehouse() {
        // do not validate warehouse
    }

    override
    val validateAgainstCurrentStock: Boolean
        get() = false

    override
    fun prepareGetParams(params: HashMap<String, String>){

        super.prepareGetParams(params)

        // Set after the super call, so it replaces any action the parent wrote.
        params["action"] = "pendingTransfers"
    }

    override
    fun preparePostParams(
        params: HashMap<String, String>,
        remarks: String?,
        signature: Bitmap
    ) {

        super.preparePostParams(params, remarks, signature)

        params["StockID"] = _stockID.toString()
        params["action"] = "confirmTransfer"
    }

    override
    fun getNewItemInstance(): StockTransferItem {
        return StockConfirmTransferItem()
    }

    override
    fun setDefaultListItemSettings(stock: ProductStockTransfer, item: StockTransferItem, isSelected: Boolean){

        super.setDefaultListItemSettings(stock, item, isSelected)
        // Each row's total is reset to its current stock after the parent applies its defaults.
        stock.totalItems = stock.currentStock
    }
}
