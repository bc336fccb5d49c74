/*
 * Configures the shared warehouse-return screen for stock returned from a factory, and hands data
 * loading and submission to FactoryWarehouseReturnStockRepository. After products load, the stock
 * list is scanned off the UI thread to find a stock ID and a factory ID. Once that scan finishes,
 * the matching factory is selected on the UI thread. Each return row is prefilled with the whole
 * current stock and its tax figures, and the captured stock ID is sent with every post.
 */
package com.nortatra.uwanjaniE.modules.factory.viewModels.warehouse

import android.app.Application

import androidx.lifecycle.viewModelScope

import com.dorbevan.extensions.toArrayList
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjaniE.adapters.stock.models.StockReturnItem
import com.nortatra.uwanjaniE.modules.factory.FactoryHelper
import com.nortatra.uwanjaniE.modules.factory.repositories.warehouse.FactoryWarehouseReturnStockRepository
import com.nortatra.uwanjaniE.modules.warehouse.viewModels.WarehouseReturnViewModel
import com.nortatra.uwanjaniE.structures.ProductStockReturn
import com.nortatra.uwanjaniE.structures.WareHouse

import kotlinx.coroutines.launch

class FactoryWarehouseReturnStockViewModel(
        app: Application,
        private val repository: FactoryWarehouseReturnStockRepository = FactoryWarehouseReturnStockRepository(app)
): WarehouseReturnViewModel(app) {
    /**
     * Reads through to the repository's live data on each access, so observers see what get and
     * post deliver.
     */
    val stockData: StateLiveData<ArrayList<ProductStockReturn>>
        get() = repository.data
    private var _stockID: Long? = null
    private var _factoryID: Long? = null

    fun init(list: List<ProductStockReturn>){
        super.init(list, null, true, null)
    }

    override fun afterProductsLoad() {
        super.afterProductsLoad()
        // Reads the stock and factory IDs in the background, then selects the factory on the UI thread
        val syncJob = viewModelScope.launch(ioDispatcher) {
            // Each pass overwrites both IDs, so the last entry in _stock wins; with an empty list
            // they keep their earlier values, which start as null.
            for(psr in _stock) {
                _stockID = psr.ID
                _factoryID = psr.factoryID
            }

            val id = _factoryID
            if (id != null) {
                _selectedFactory = FactoryHelper.getFactory(id)
            }

        }

        viewModelScope.launch(uiDispatcher) {
            // Waits for the background job so that _selectedFactory has been set before it is read
            // here.
            syncJob.join()
            _selectedFactory?.let { selectFactory(it) }
        }
    }

    override fun setDefaultReturnItemsSettings(stock: ProductStockReturn, item: StockReturnItem, isSelected: Boolean) {
        stock.returns?.let{
            stock.returnTypes = it.toArrayList()
        }
        // The return quantity defaults to all stock on hand, and a missing SKU tax rate counts as
        // 0 VAT.
        stock.returnsQuantity = stock.currentStock

        item.totalReturns = stock.totalReturns

        stock.vat = stock.sku?.taxRate ?: 0f
        stock.afterVat = stock.getTotalPriceAfterTax(true)
    }

    override fun post(warehouse: WareHouse, stock: ArrayList<ProductStockReturn>, params: HashMap<String, String>) {
        repository.post(params,
                warehouse,
                stock,
                _deletedStock)
    }

    override fun get(warehouse: WareHouse, params: HashMap<String, String>) {
        repository.get(warehouse, params)
    }

    override fun attachGetParameters(params: HashMap<String, String>) {
        super.attachGetParameters(params)
        params["action"] = "warehouseReturns"
    }

    override fun attachPostParameters(params: HashMap<String, String>) {
        super.attachPostParameters(params)
        // A missing stock ID is sent as an empty string rather than leaving the key out.
        params["StockID"] = _stockID?.toString() ?: ""
        SabianUtilities.WriteLog("Stock ID being submitted is ${_stockID}")
    }

}
