/*
 * Handles receiving stock into a warehouse. Unreceived stock is fetched through
 * WarehouseStockRepository, and its result is exposed as data. Users edit confirmed quantities per
 * list item, then post the selection with a signature. Warehouse state comes from the delegated
 * IWarehouseViewModel: initWarehouse runs during view-model init and afterInitWarehouse during UI
 * init. The get and post overloads that take no warehouse dereference _warehouse with !!, so they
 * throw if it is still null.
 */
package com.nortatra.uwanjaniE.modules.warehouse.viewModels

import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.viewModelScope
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjaniE.modules.factory.FactoryHelper
import com.nortatra.uwanjaniE.modules.warehouse.adapters.stock.StockReceiveItem
import com.nortatra.uwanjaniE.modules.warehouse.repositories.WarehouseStockRepository
import com.nortatra.uwanjaniE.modules.warehouse.viewModels.sources.IWarehouseViewModel
import com.nortatra.uwanjaniE.modules.warehouse.viewModels.sources.WarehouseViewModelImpl
import com.nortatra.uwanjaniE.structures.ProductStock
import com.nortatra.uwanjaniE.structures.WareHouse
import com.nortatra.uwanjaniE.viewModels.ProductStockViewModel
import kotlinx.coroutines.launch

class WarehouseStockViewModel(app: Application, private var repository:WarehouseStockRepository = WarehouseStockRepository(app)) :
    ProductStockViewModel<ProductStock, StockReceiveItem>(app, ProductStock::class.java,
        StockReceiveItem::class.java),
    StockReceiveItem.OnListItemEditListener,IWarehouseViewModel by WarehouseViewModelImpl(){

    /**
     * ID of the last entry in _stock after products load; it is sent as stockID on confirmation.
     */
    private var _stockID:Long? = null

    val data: StateLiveData<ArrayList<ProductStock>>
        get() = repository.data

    @Throws(SabianException::class)
    override fun initViewModelElements() {
        super.initViewModelElements()
        initWarehouse(bundle,this)
        FactoryHelper.init()
    }

    override fun initUIElements() {
        super.initUIElements()
        afterInitWarehouse(this)
    }

    fun init(list: List<ProductStock>) {
        init(list, null, true)
    }

    override fun afterProductsLoad() {
        super.afterProductsLoad()

        // Keeps the ID of the last loaded stock entry
        viewModelScope.launch (ioDispatcher){
            // Each pass overwrites the value, so the final ID wins; an empty _stock leaves any
            // earlier value unchanged.
            for (stock in _stock){
                _stockID = stock.ID
            }
        }
    }

    fun get(warehouse: WareHouse, params: HashMap<String, String>) {
        repository.get(warehouse, params)
    }

    /**
     * The default map is a new HashMap on each call, so parameters from one call do not leak into
     * the next.
     */
    fun get(params: HashMap<String, String> = HashMap()) {
        attachUserParameters(params)
        params["action"] = "unreceived"
        get(_warehouse!!, params)
    }

    fun post(
        warehouse: WareHouse,
        stock: ArrayList<ProductStock>,
        params: HashMap<String, String>
    ) {
        repository.post(warehouse, stock, params)
    }

    /**
     * Without a signature it reports a validation error and returns before any parameters are
     * built or anything is posted.
     */
    fun post(remarks:String?,signature: Bitmap?, params: HashMap<String, String> = HashMap()) {

        signature ?: run {
            validateError("No signature","Please attach signature")
            return
        }

        attachUserParameters(params)
        params["action"] = "confirmStock"
        params["WarehouseID"] = _warehouse!!.ID.toString()
        params["signature"] = SabianUtilities.getImageToBase64(signature, 10)
        params["remarks"] = remarks ?: ""
        // A null ID is sent as an empty string, while 42 is sent as "42".
        params["stockID"] = if(_stockID == null) "" else _stockID.toString()
        params["deviceTime"] = SabianUtilities.getDateTimeNowString(currentApplication, null)

        post(_warehouse!!, _selectedStock, params)
    }

    override fun onBeforeSingleStockConfirmed(stock: ProductStock) {
        stock.confirmedStock = stock.confirmedStock
    }

    override fun setDefaultListItemSettings(stock: ProductStock, item: StockReceiveItem, selected: Boolean) {

        // A confirmed quantity of zero or less falls back to the current stock. For example,
        // confirmed 0 with current 15 becomes 15, while confirmed 8 stays 8.
        stock.confirmedStock = if (stock.confirmedStock <= 0) stock.currentStock else stock.confirmedStock
        item.confirmedStock = stock.confirmedStock

        super.setDefaultListItemSettings(stock, item, selected)
        // Registers this view model so that quantity edits on the item reach onConfirmStockEdit.
        item. onListItemEditListener = this
    }

    /**
     * Copies the edited value to the item and to its ProductStock when present, so a later post
     * sends the edited quantity.
     */
    override fun onConfirmStockEdit(currentValue: Int, item: StockReceiveItem) {
        item.confirmedStock = currentValue
        item.productStock?.confirmedStock = item.confirmedStock
        editItem(item, true)
    }
}
