/*
 * Runs a warehouse stock return screen: it loads the factory list, fills return types and current
 * stock returns from a WarehouseReturnData in a background job, then posts them to observers, lets
 * the user pick a factory, tracks per-stock return amounts through item edit callbacks and submits
 * through the repository. Warehouse state lives in a delegate that the overrides at the end
 * forward to. initViewModelElements must run before init(data), and a warehouse and a factory must
 * be set before post builds its parameters.
 */
package com.nortatra.uwanjaniE.modules.warehouse.viewModels

import android.app.Application
import android.graphics.Bitmap
import android.os.Bundle
import androidx.lifecycle.viewModelScope
import com.dorbevan.extensions.toArrayList
import com.dorbevan.modals.SabianListModal
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.helpers.NortatraSystem
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.adapters.stock.models.StockReturnItem
import com.nortatra.uwanjaniE.modules.factory.FactoryHelper
import com.nortatra.uwanjaniE.modules.warehouse.repositories.WarehouseReturnRepository
import com.nortatra.uwanjaniE.modules.warehouse.structures.WarehouseReturnData
import com.nortatra.uwanjaniE.modules.warehouse.viewModels.sources.IWarehouseViewModel
import com.nortatra.uwanjaniE.modules.warehouse.viewModels.sources.WarehouseViewModelImpl
import com.nortatra.uwanjaniE.structures.Factory
import com.nortatra.uwanjaniE.structures.ProductReturnType
import com.nortatra.uwanjaniE.structures.ProductStockReturn
import com.nortatra.uwanjaniE.structures.WareHouse
import com.nortatra.uwanjaniE.viewModels.ProductStockViewModel
import kotlinx.coroutines.launch

/**
 * The repository defaults to one built from the application; get and post are open so a subclass
 * can route requests another way.
 */
open class WarehouseReturnViewModel(app: Application,
                                    private val repository: WarehouseReturnRepository = WarehouseReturnRepository(app))
 : ProductStockViewModel<ProductStockReturn, StockReturnItem>(app, ProductStockReturn::class.java, StockReturnItem::class.java), IWarehouseViewModel, StockReturnItem.OnReturnItemsEditListener {

    private val warehouseDelegate = WarehouseViewModelImpl()

    private var _returnTypes : List<ProductReturnType> = emptyList()
    private var _factories : List<Factory> = emptyList()
    /**
     * Set by selectFactory, by the single-factory case at startup or by a factory id in the
     * bundle; validate and attachPostParameters read it.
     */
    var _selectedFactory : Factory? = null
        protected set

    private val get_factoryTerm : String
        get() = terms._factoryTerm
    private val get_factoryTerms : String
        get() = terms._factoryTerms

    /**
     * Rebuilt on every read from _factories; each list item carries its Factory as the value so
     * the selection callback can cast it back.
     */
    private val selectItems : List<SabianListModal.ListItem>
        get() = _factories.map { SabianListModal.ListItem(it.ID, it.name).setValue(it) }

    var factories : ViewModelData<List<Factory>> = ViewModelData()
    var selectedFactory : ViewModelData<Factory?> = ViewModelData()
    var returnTypes : ViewModelData<List<ProductReturnType>> = ViewModelData()

    /**
     * With exactly one factory it is selected without posting, since observers receive the
     * selection later in init(data).
     */
    private fun set_factories(value : List<Factory>)
    {
        if(value.isNotEmpty() && value.size == 1)
            selectFactory(value.first(), updateUI = false)

        _factories = value
    }

    val data : StateLiveData<WarehouseReturnData>
        get() = repository.data

    override fun initViewModelElements() {
        super.initViewModelElements()

        initWarehouse(bundle, this)

        FactoryHelper.init()
        set_factories(FactoryHelper.getFactories())

        // The message is built from the factory terms, so it reads "No " followed by the plural
        // term.
        if(_factories.isEmpty())
            throw SabianException("No $get_factoryTerms", "No $get_factoryTerms could be loaded. You cannot issue products without selecting a $get_factoryTerm")

        if(_factories.size == 1)
            _selectedFactory = _factories.first()
    }

    override fun initUIElements() {
        super.initUIElements()

        afterInitWarehouse(this)
    }

    fun init(data : WarehouseReturnData) {

        var exception : Exception? = null
        // Loads on the IO dispatcher; any exception is stored rather than thrown, so the UI
        // coroutine below can report it.
        val job = viewModelScope.launch(ioDispatcher) {
            try {

                initCurrentUser()

                _returnTypes = data.returnTypes.toList()

                // A valid factory id under "intentSelectFactory" overrides the single-factory
                // default; -1 means no id was passed, and an unknown id keeps the current
                // selection.
                bundle?.apply {
                    val factoryId = getLong("intentSelectFactory", -1L)
                    if(factoryId != -1L) {
                        val factory = FactoryHelper.getFactory(factoryId)
                        if(factory != null)
                            _selectedFactory = factory
                    }

                }

                // Null current stock returns are passed on as an empty list.
                init(data.currentStockReturns?.toList() ?: emptyList())
            }
            catch (e : Exception) { exception = e }
        }

        viewModelScope.launch(uiDispatcher){
            // Waiting for the load job ensures the values posted below are the ones it filled in.
            job.join()

            when {
                exception != null -> fatalError(SabianException(currentApplication.getString(R.string.status_error_internal_title), currentApplication.getString(R.string.status_error_internal_message)))
                else -> {
                    postCurrentUser()
                    returnTypes.postValue(_returnTypes)
                    factories.postValue(_factories)
                    selectedFactory.postValue(_selectedFactory)
                }
            }
        }
    }

    /**
     * The chosen item's value is cast back to Factory and posted to observers.
     */
    fun selectFactory() {
        listAlert(title = "Select $get_factoryTerm", items = selectItems) { item -> selectFactory(item.value as Factory) }
    }

    fun selectFactory(factory : Factory) = selectFactory(factory, true)
    /**
     * updateUI is false only from set_factories during startup.
     */
    private fun selectFactory(factory : Factory, updateUI : Boolean = true) {
        _selectedFactory = factory

        if(updateUI)
            selectedFactory.postValue(factory)
    }

    /**
     * Adds the user parameters and action "returns", then loads for the current warehouse; the !!
     * throws if no warehouse is set.
     */
    fun get(params : HashMap<String, String> = HashMap()) {
        attachGetParameters(params)
        get(_warehouse!!, params)
    }

    fun post(remarks : String?, signature : Bitmap?, params : HashMap<String, String> = HashMap()) {
        // Without a signature the call stops here with a validation error and no request is sent.
        if(signature == null)
            return validateError(SabianException("No Signature", "Please attach signature"))

        params["Signature"] = SabianUtilities.getImageToBase64(signature, 100)
        // A null remark is sent as an empty string.
        params["Remarks"] = remarks.orEmpty()

        attachPostParameters(params)
        post(_warehouse!!, _selectedStock, params)
    }

    open fun get(warehouse: WareHouse, params : HashMap<String, String>) { repository.get(warehouse, params) }
    open fun post(warehouse: WareHouse, stock : ArrayList<ProductStockReturn>, params : HashMap<String, String>) { repository.post(warehouse, stock, params) }

    open fun attachGetParameters(params: HashMap<String, String> = HashMap()) {
        attachUserParameters(params)

        params["action"] = "returns"
    }

    /**
     * Both the warehouse and the selected factory must be set, or the !! operators throw.
     */
    open fun attachPostParameters(params: HashMap<String, String>) {
        attachUserParameters(params)

        params["WarehouseID"] = _warehouse!!.ID.toString()
        params["Date"] = NortatraSystem.getCurrentDateString()
        params["FactoryID"] = _selectedFactory!!.ID.toString()
    }

    /**
     * Runs the base checks first, then rejects a missing factory.
     */
    override suspend fun validate() {
        super.validate()

        if(_selectedFactory == null)
            throw SabianException("No $get_factoryTerm selected")
    }

    /**
     * Removing and then appending keeps this stock once in _selectedStock and moves it to the end
     * of the list.
     */
    override fun updateStock(stock: ProductStockReturn, updateUI: Boolean): Boolean {
        val updated = super.updateStock(stock, updateUI)
        _selectedStock.remove(stock)

        val hasReturns = (stock.returnsQuantity > 0)
        val totalReturns = stock.totalReturns

        if(!_selectedStock.contains(stock))
            _selectedStock.add(stock)

        return updated
    }

    override fun setDefaultListItemSettings(stock: ProductStockReturn, item: StockReturnItem, isSelected: Boolean) {
        super.setDefaultListItemSettings(stock, item, isSelected)

        setDefaultReturnItemsSettings(stock, item, isSelected)
    }

    override fun setDefaultListItemSettings(item: StockReturnItem, isSelected: Boolean) {
        super.setDefaultListItemSettings(item, isSelected)

        item.onReturnItemsEditListener = this
    }

    /**
     * The returns quantity starts at the current stock, e.g. 12 in stock gives 12 returns. Each
     * stock gets its own new list, built by calling clone() on every shared return type, before
     * the item's total is shown.
     */
    protected open fun setDefaultReturnItemsSettings(stock: ProductStockReturn, item: StockReturnItem, isSelected: Boolean) {

        stock.returnsQuantity = stock.currentStock
        stock.returnTypes = ArrayList()
        stock.returnTypes = _returnTypes.map { it.clone() }.toArrayList()

        item.totalReturns = stock.totalReturns
    }

    /**
     * A direct edit of the total overwrites returnsQuantity; editItem is called with false.
     */
    override fun onTotalReturnsEdit(value: Int, item: StockReturnItem) {
        item.productStockReturn?.returnsQuantity = value
        editItem(item, false)
    }

    /**
     * The type's amount is set first, then the type is located in the stock's list with indexOf,
     * which uses equality, and written back at that index; if it is not found, the miss is logged
     * instead.
     */
    override fun onSingleReturnTypeEdit(value: Int, type: ProductReturnType, item: StockReturnItem) {
        val returnTypes = item.productStockReturn?.returnTypes
        type.amount = value
        returnTypes?.indexOf(type).let {
            if(it!! > -1)
            {
                item.productStockReturn?.returnTypes!![it] = type
                editItem(item, false)
            }
            else SabianUtilities.WriteLog("No return type found for $type")
        }
    }

    /**
     * Recomputes returnsQuantity as the sum of all return type amounts, e.g. 2, 3 and 0 give 5,
     * replacing any total typed in earlier; null return types give 0.
     */
    override fun onBeforeSingleStockConfirmed(stock: ProductStockReturn) {
        var total = 0
        stock.returnTypes?.forEach {

            total += it.amount
        }

        stock.returnsQuantity = total
    }

    /**
     * Both warehouse properties read and write the delegate, so get, post and the parameter
     * builders see the state it loaded.
     */
    override var warehouse: ViewModelData<WareHouse>
        get() = warehouseDelegate.warehouse
        set(value) { warehouseDelegate.warehouse = value }

    override var _warehouse: WareHouse?
        get() = warehouseDelegate._warehouse
        set(value) { warehouseDelegate._warehouse = value }

    /**
     * initWarehouse is called from initViewModelElements and afterInitWarehouse from
     * initUIElements, in that order.
     */
    override fun initWarehouse(bundle: Bundle?, viewModel: SabianViewModel) = warehouseDelegate.initWarehouse(bundle, viewModel)
    override fun afterInitWarehouse(viewModel: SabianViewModel) = warehouseDelegate.afterInitWarehouse(viewModel)
    override fun postWarehouse() = warehouseDelegate.postWarehouse()

}
