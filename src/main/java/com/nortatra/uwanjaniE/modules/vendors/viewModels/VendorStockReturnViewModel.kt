/*
 * Runs the screen for returning stock to a vendor. It loads a VendorReturnRecord, works out which
 * warehouse is chosen, lets the user edit return counts for each stock line, checks them, and
 * posts the return with two signatures. The init call runs loadData on the IO dispatcher, then
 * afterloadData on the UI dispatcher, which pushes the results to live data. Edits come back
 * through the StockReturnItem listener callbacks and go into editItem. The fields _warehouses,
 * _selectedWarehouse and _returnTypes hold the state that loading, selection, validation and
 * posting all share.
 */
package com.nortatra.uwanjaniE.modules.vendors.viewModels

import android.app.Application
import android.graphics.Bitmap

import androidx.lifecycle.viewModelScope

import com.dorbevan.extensions.toArrayList
import com.dorbevan.modals.SabianListModal
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.broadcasters.ActionViewModelLoad
import com.nortatra.uwanjani.helpers.NortatraSystem
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.utilities.network.IResponseAction
import com.nortatra.uwanjaniE.adapters.sales.models.StockSalesReturnItem
import com.nortatra.uwanjaniE.adapters.stock.models.StockReturnItem
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesWarehouseViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISellViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl.SalesCurrentWarehouseViewModelImpl
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl.SalesViewModelImpl
import com.nortatra.uwanjaniE.modules.vendors.repositories.VendorStockReturnRepository
import com.nortatra.uwanjaniE.modules.vendors.structures.VendorReturnRecord
import com.nortatra.uwanjaniE.modules.vendors.viewModels.sources.IVendorViewModel
import com.nortatra.uwanjaniE.modules.vendors.viewModels.sources.impl.VendorViewModelImpl
import com.nortatra.uwanjaniE.structures.ProductReturnType
import com.nortatra.uwanjaniE.structures.ProductStockReturn
import com.nortatra.uwanjaniE.structures.WareHouse
import com.nortatra.uwanjaniE.viewModels.ProductStockViewModel

import kotlinx.coroutines.launch

/**
 * Warehouse, vendor and sales behaviour come from the delegate implementations, and the class
 * itself listens for return edits made on stock items.
 */
class VendorStockReturnViewModel(
    app: Application,
    private var repository: VendorStockReturnRepository = VendorStockReturnRepository(app),
    ): ProductStockViewModel<ProductStockReturn, StockSalesReturnItem>(app,
    ProductStockReturn::class.java, StockSalesReturnItem::class.java),
    ISalesWarehouseViewModel by SalesCurrentWarehouseViewModelImpl(),
    IVendorViewModel by VendorViewModelImpl(),
    ISalesViewModel by SalesViewModelImpl(),
    StockReturnItem.OnReturnItemsEditListener,
    ISellViewModel {


    /**
     * Template list of return types, copied into every stock line by setDefaultListItemSettings.
     */
    private var _returnTypes: ArrayList<ProductReturnType> = ArrayList<ProductReturnType>()

    private var _selectedWarehouse: WareHouse? = null

    private val _warehouseTerm by lazy {
        terms._warehouseTerm
    }

    private val _warehouseTerms by lazy {
        terms._warehouseTerms
    }

    /**
     * Only a list with exactly one entry triggers a selection here, and it does not update the UI;
     * longer or empty lists leave _selectedWarehouse unchanged.
     */
    override var _warehouses = emptyList<WareHouse>()
        set(value) {
            if (value.isNotEmpty() && value.count() == 1) {
                selectWarehouse(value.first(), false)
            }
            field = value
        }

    /**
     * With updateUI false the warehouse is only stored; with true it is also posted to
     * selectedWarehouse.
     */
    private fun selectWarehouse(warehouse: WareHouse, updateUI: Boolean = false) {
        _selectedWarehouse = warehouse
        if (updateUI) {
            selectedWarehouse.postValue(warehouse)
        }
    }

    /**
     * Each picker entry carries its WareHouse as the value, which selectWarehouse() casts back
     * when the user picks one.
     */
    private val selectItems: List<SabianListModal.ListItem>
        get() = _warehouses.map {
            SabianListModal.ListItem(it.ID, it.name).setValue(it)
        }

    /**
     * Used by the picker callback, so a user's choice always reaches the UI.
     */
    private fun selectWarehouse(warehouse: WareHouse) {
        selectWarehouse(warehouse, true)
    }

    var selectedWarehouse = ViewModelData<WareHouse>()
    val data: StateLiveData<VendorReturnRecord>
        get() = repository.data

    /**
     * The delegates are initialised with the bundle here, and their after-init hooks run in the
     * same order in initUIElements.
     */
    override fun initViewModelElements() {
        super.initViewModelElements()
        initWarehouse(bundle, this)
        initSales(bundle, this)
        initVendor(bundle, this)
    }



    override fun initUIElements() {
        super.initUIElements()
        afterInitWarehouse(this)
        afterInitSales(this)
        afterInitVendor(this)
    }


    ////DATA LOADING

    fun init(data:VendorReturnRecord) {
        // loadData runs off the main thread, and the before-load observers fire only after it
        // finishes.
        val job = viewModelScope.launch(ioDispatcher) {
            loadData(data)
            callLoadObservers(ActionViewModelLoad.VIEWMODEL_BEFORE_LOAD_DATA)
        }

        viewModelScope.launch(uiDispatcher) {
            // Waiting on the job ensures afterloadData sees the fully loaded state; its
            // SabianException is turned into a fatal error.
            job.join()
            try {
                afterloadData()
                callLoadObservers(ActionViewModelLoad.VIEWMODEL_LOAD_DATA)
            }catch (ex: SabianException) {
                fatalError(ex)
            }
        }

    }

    private fun loadData(data: VendorReturnRecord) {

        initCurrentUser()

        // A null warehouse list from the record keeps the previously held warehouses.
        _warehouses = (data.wareHouses?.toList() ?: _warehouses)


        // Swaps the current warehouse for the equal instance from the loaded list.
        _currentWarehouse?.let { currentWarehouse ->
            _warehouses.find { it == _currentWarehouse }?.let {
                _currentWarehouse = it
            }
        }

        // When a current warehouse exists, the list shrinks to it alone. For example, three loaded
        // warehouses with the second as current become [second], and the next step selects it.
        _currentWarehouse?.let { currentWarehouse ->
            _warehouses = listOf(currentWarehouse)
        }

        if (_warehouses.count() == 1) {
            _selectedWarehouse = _warehouses.first()
        } else {
            // With several warehouses, an earlier selection survives only if its ID is still in
            // the list; otherwise it becomes null.
            _selectedWarehouse?.let {
                _selectedWarehouse = _warehouses.find { _warehouse ->
                    _warehouse.ID == it.ID
                }
            }
        }

        // A warehouse ID passed in the bundle overrides the selection
        bundle?.getLong("intentSelectWarehouse", -1L)?.takeIf { it != -1L }?.let {
            // An ID not found in the list leaves the selection as it was.
            _warehouses.find { _warehouse -> _warehouse.ID == it }?.let {
                _selectedWarehouse = it
            }
        }

        // Return types are replaced only when the record supplies them.
        data.returnTypes?.let {
            _returnTypes = ArrayList<ProductReturnType>()
            _returnTypes.addAll(it.toList())
        }

        // Only stock with a positive current stock becomes a return line.
        data.currentStockReturns.filter { it.currentStock > 0 }.let { items ->
            init(items, null,true,null)
        }

    }

    @Throws(SabianException::class)
     fun afterloadData() {

        // Thrown before anything is posted, so observers never receive an empty warehouse list.
        if (_warehouses.isEmpty()) {
            throw SabianException("No $_warehouseTerms", "No $_warehouseTerms could be loaded. You cannot issue products without selecting $_warehouseTerm")
        }
        currentWarehouse.postValue(_currentWarehouse)
        warehouses.postValue(_warehouses)
        selectedWarehouse.postValue(_selectedWarehouse)
        postCurrentUser()
    }

    fun selectWarehouse() {
        listAlert("Select $_warehouseTerm", selectItems, true) {
            selectWarehouse(it.value as WareHouse)
        }
    }

    override fun setDefaultListItemSettings(stock: ProductStockReturn, item: StockSalesReturnItem, isSelected: Boolean) {
        super.setDefaultListItemSettings(stock, item, isSelected)
        // Each stock gets fresh copies of the return types, so editing amounts on one line changes
        // neither other lines nor the template.
        stock.returnTypes = ArrayList<ProductReturnType>().let {
            _returnTypes.forEach { type ->
                it.add(ProductReturnType().apply {
                    ID = type.ID
                    amount = type.amount
                    title = type.title
                    canBeSold = type.canBeSold
                })
            }
            it.toArrayList()
        }

        // Issued and total items start at the stock's current level.
        stock.issuedItems = stock.currentStock
        item.productStockReturn = stock
        item.totalItems = stock.currentStock
        item.onReturnItemsEditListener = this
    }

    //EDIT RETURNS
    override fun onTotalReturnsEdit(value:Int, item: StockReturnItem) {
        // The edited item is refreshed through editItem with the flag set to true.
        item.productStockReturn?.returnsQuantity = value
        editItem(item as StockSalesReturnItem, true)
    }

    override fun onSingleReturnTypeEdit(
        value: Int,
        type: ProductReturnType,
        item: StockReturnItem
    ) {
        type.amount = value
        // A type not in the item's list is logged and ignored, and the item is not re-edited.
        val index = item.productStockReturn?.returnTypes?.indexOf(type) ?: -1

        if (index <= -1) {
            SabianUtilities.WriteLog("No return type found for ${type}")
            return
        }
        item.productStockReturn?.returnTypes!!.set(index, type)
        editItem(item as StockSalesReturnItem, true)
    }

    override fun onBeforeSingleStockConfirmed(stock: ProductStockReturn) {
        super.onBeforeSingleStockConfirmed(stock)

        // The returns quantity is recomputed from the total returns, which overrides the value set
        // in onTotalReturnsEdit. VAT falls back to 0 when there is no sku.
        stock.returnsQuantity = stock.getTotalReturns()
        stock.vat = stock.sku?.taxRate ?: 0f
        stock.afterVat = stock.getTotalPriceAfterTax(true)
        stock.beforeVat = stock.getTotalPriceBeforeTax(true)

    }


    /**
     * Requires a selected warehouse, and every selected stock's total returns must not exceed its
     * current stock. For example, a current stock of 5 with 6 returns throws, naming the product
     * and sku.
     */
    override suspend fun validate() {
        super.validate()
        if (_selectedWarehouse == null) {
            throw SabianException("No $_warehouseTerm has been selected")
        }

        _selectedStock.forEach {
            val currentStock = it.currentStock

            val returns = it.getTotalReturns()

            if (currentStock < returns) {
                throw SabianException(
                    "Error",
                    "The provided return items are greater than the current stock for ${it.product?.description} ${it.sku?.name}. Current stock is $currentStock. Returned items are $returns"
                )
            }
        }
    }


    fun get(params: HashMap<String, String> = hashMapOf()) {
        attachUserParameters(params)
        // Expects _vendor to be set; if it is null, the call throws.
        repository.get(_vendor!!, params)
    }

    //POST

    fun post(remarks: String?, signature: Bitmap?, salesSignature:Bitmap?,receivedAmount:Double,expectedAmount: Double,isConfirmed:Boolean = false,actions: HashMap<String, IResponseAction>,params: HashMap<String,String> = hashMapOf()) {

        // A missing signature reports a validation error and returns without posting; the sales
        // signature is checked the same way.
        if (signature == null) {
            validateError("No signature", "Please attach your signature")
            return
        }

        if (salesSignature == null) {
            validateError("No sales signature", "Please attach sales person's signature")
            return
        }

        attachUserParameters(params)

        // The same remarks fill both Remarks and SalesRemarks, and a null value becomes an empty
        // string. Missing warehouse or route IDs are also sent as empty strings.
        params.apply {
            put("Date", NortatraSystem.getCurrentDateString())
            put("Signature", SabianUtilities.getImageToBase64(signature,100))
            put("SalesSignature",SabianUtilities.getImageToBase64(salesSignature,100))
            put("receivedAmount",receivedAmount.toString())
            put("expectedAmount",expectedAmount.toString())
            put("Remarks", remarks ?: "")
            put("SalesRemarks", remarks ?: "")
            put("WarehouseID", _selectedWarehouse?.ID?.toString() ?: "")
            put("RegionID", _currentRoute?.ID?.toString() ?: "")
            put("IsConfirmed",isConfirmed.toString())
        }

        // Sends the currently selected stock lines together with the built parameters and the
        // response actions.
        repository.post(_vendor!!, _selectedStock, params, actions)
    }

}
