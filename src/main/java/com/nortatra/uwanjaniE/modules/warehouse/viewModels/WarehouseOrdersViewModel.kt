/*
 * A view model for a list of stock orders. It loads the orders held by WarehouseOrderHelper into
 * the base ProductStockViewModel list, and it copies successful add, update and delete changes,
 * plus every select or unselect, back into that helper. Setup runs in two stages:
 * initViewModelElements resolves the warehouse from the bundle and initialises the helper, then
 * initUIElements fills the list with the helper's orders, all preselected. Submitting merges the
 * selected stock with the signature, remarks, date and warehouse ID, and the repository's result
 * arrives through getData.
 */
package com.nortatra.uwanjaniE.modules.warehouse.viewModels

import android.app.Application
import android.graphics.Bitmap
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.helpers.NortatraSystem
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjaniE.modules.warehouse.adapters.orders.StockOrderItem
import com.nortatra.uwanjaniE.modules.warehouse.helpers.WarehouseOrderHelper
import com.nortatra.uwanjaniE.modules.warehouse.repositories.WarehouseOrdersRepository
import com.nortatra.uwanjaniE.modules.warehouse.viewModels.sources.IWarehouseViewModel
import com.nortatra.uwanjaniE.modules.warehouse.viewModels.sources.WarehouseViewModelImpl
import com.nortatra.uwanjaniE.structures.ProductStockOrder
import com.nortatra.uwanjaniE.viewModels.ProductStockViewModel

class WarehouseOrdersViewModel(app: Application, var repository: WarehouseOrdersRepository = WarehouseOrdersRepository(app)) : ProductStockViewModel<ProductStockOrder, StockOrderItem>(app, ProductStockOrder::class.java, StockOrderItem::class.java), StockOrderItem.OnOrderEditListener, IWarehouseViewModel by WarehouseViewModelImpl() {
    fun getData() : StateLiveData<ArrayList<ProductStockOrder>>{
        return repository.data
    }

    override fun initViewModelElements() {
        super.initViewModelElements()

        initWarehouse(bundle, this)
        WarehouseOrderHelper.init()
    }

    override fun initUIElements() {
        super.initUIElements()

        afterInitWarehouse(this)
        init(WarehouseOrderHelper.orders, preSelectAll = true)
    }

    fun post(stock: ArrayList<ProductStockOrder>, params: HashMap<String, String>){
        repository.post(stock, params)
    }

    /**
     * The caller's params map is changed in place, and these fixed keys overwrite any values it
     * already holds. _warehouse!! throws if initWarehouse resolved no warehouse, so this must not
     * run before initViewModelElements. Only _selectedStock is sent, so rows that are not selected
     * are left out.
     */
    fun post(remarks: String?, signature: Bitmap?, params: HashMap<String, String> = HashMap()){
        attachUserParameters(params)

        params["signature"] = SabianUtilities.getImageToBase64(signature, 100)
        params["remarks"] = remarks ?: ""
        params["date"] = NortatraSystem.getCurrentDateString()
        params["WarehouseID"] = _warehouse!!.ID.toString()

        post(_selectedStock, params)
    }

    override fun onBeforeSingleStockConfirmed(stock: ProductStockOrder) {
        super.onBeforeSingleStockConfirmed(stock)

        // Confirming a single order takes the whole ordered amount, so an orderCount of 12 gives a
        // confirmedStock of 12.
        stock.confirmedStock = stock.orderCount
    }

    override fun setDefaultListItemSettings(stock: ProductStockOrder, item: StockOrderItem, isSelected: Boolean) {
        super.setDefaultListItemSettings(stock, item, isSelected)

        item.orderStock = stock
        item.onOrderEditListener = this
        // Removing a row goes through deleteItem with the flag true before the log line runs. The
        // safe-call chain logs "null" when the item has no order or product attached.
        item.setAction("Remove Order", { obj ->
            deleteItem(item, true)

            SabianUtilities.WriteLog("Remove order for ${obj.orderStock?.product?.description}")
        })
    }

    /**
     * The value argument is ignored. The new count is read from item.orderItems instead. If the
     * item has no orderStock, the count assignment is skipped, but editItem still runs with the
     * item.
     */
    override fun onOrderEdit(value: Int, item: StockOrderItem) {
        val productStock = item.orderStock
        productStock?.orderCount = item.orderItems

        item.orderStock = productStock
        editItem(item, true)
    }

    override fun addStock(stock: ProductStockOrder, preSelect: Boolean, updateUI: Boolean): Boolean {
        val result = super.addStock(stock, preSelect, updateUI)
        if(result){
            // The helper is updated only when the base list accepted the change, so a rejected
            // add, update or delete leaves the helper untouched.
            WarehouseOrderHelper.updateOrder(stock, false)
        }

        return result
    }

    override fun deleteStock(stock: ProductStockOrder, updateContent: Boolean, updateUI: Boolean): Boolean {
        val result = super.deleteStock(stock, updateContent, updateUI)
        if(result){
            WarehouseOrderHelper.deleteOrder(stock)
        }

        return result
    }

    override fun updateStock(stock: ProductStockOrder, updateUI: Boolean): Boolean {
        val result = super.updateStock(stock, updateUI)
        if(result){
            WarehouseOrderHelper.updateOrder(stock, false)
        }

        return result
    }

    override fun selectOrUnselectStock(
        productStock: ProductStockOrder,
        isSelected: Boolean,
        updateContent: Boolean,
        updateUI: Boolean,
        isPartOfBatch: Boolean
    ) {
        super.selectOrUnselectStock(
            productStock,
            isSelected,
            updateContent,
            updateUI,
            isPartOfBatch
        )

        // Unlike add, update and delete, the helper is updated whatever the base call did.
        // Unselecting removes the order and selecting adds it again, so the helper's orders follow
        // the current selection.
        if(!isSelected)
            WarehouseOrderHelper.deleteOrder(productStock)
        else
            WarehouseOrderHelper.addOrder(productStock, false)
    }

    override fun getProductStockFrom(item: StockOrderItem, isEdit: Boolean): ProductStockOrder {
        return super.getProductStockFrom(item, isEdit)
    }
}
