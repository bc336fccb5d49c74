/*
 * Drives a warehouse sales-return screen: it loads the warehouses and return types, lets the user
 * pick a warehouse, turns stock with items on hand into editable return items, checks the entered
 * returns against stock, and sends them with two signatures. init fills the state on the IO
 * dispatcher, then a UI job publishes the warehouses or reports a fatal error. Item edits come
 * back through the return-item listener callbacks. validate guards the submission, and get and
 * post hand parameters to the repository, whose results come out through getData. get and post
 * both need the sales person set up in initViewModelElements, because they dereference
 * _salesPerson with !!.
 */
package com.nortatra.uwanjaniE.modules.warehouse.viewModels.sales

import android.app.Application
import android.graphics.Bitmap

import androidx.lifecycle.viewModelScope

import com.dorbevan.extensions.toArrayList
import com.dorbevan.modals.SabianListModal
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjaniE.adapters.sales.models.StockSalesReturnItem
import com.nortatra.uwanjaniE.adapters.stock.models.StockReturnItem
import com.nortatra.uwanjaniE.modules.warehouse.helpers.WarehouseHelper
import com.nortatra.uwanjaniE.modules.warehouse.repositories.sales.WarehouseSalesReturnRepository
import com.nortatra.uwanjaniE.modules.warehouse.structures.WarehouseSalesReturnData
import com.nortatra.uwanjaniE.modules.warehouse.viewModels.sales.sources.IWarehouseSalesViewModel
import com.nortatra.uwanjaniE.modules.warehouse.viewModels.sales.sources.WarehouseSalesViewModelImpl
import com.nortatra.uwanjaniE.structures.ProductReturnType
import com.nortatra.uwanjaniE.structures.ProductStockReturn
import com.nortatra.uwanjaniE.structures.WareHouse
import com.nortatra.uwanjaniE.viewModels.ProductStockViewModel

import kotlinx.coroutines.launch

open class WarehouseSalesReturnViewModel(
    app: Application,
    private val repository: WarehouseSalesReturnRepository = WarehouseSalesReturnRepository(app)
) : ProductStockViewModel<ProductStockReturn, StockSalesReturnItem>(
    app,
    ProductStockReturn::class.java,
    StockSalesReturnItem::class.java
), IWarehouseSalesViewModel by WarehouseSalesViewModelImpl(), StockReturnItem.OnReturnItemsEditListener {

    var warehouses = ViewModelData<Array<WareHouse>>()
    var selectedWarehouse = ViewModelData<WareHouse>()
    var _selectedWarehouse: WareHouse? = null
    /**
     * When the list holds exactly one warehouse, the setter selects it without posting to the UI.
     * selectWarehouse runs before the field is assigned, but it only uses the value passed to it.
     */
    private var _warehouses = arrayOf<WareHouse>()
        set(value) {
            if (value.size == 1) selectWarehouse(
                value.first(),
                updateUI = false
            )
            field = value
        }
    private var _returnTypes = ArrayList<ProductReturnType>()

    internal val _warehouseTerm by lazy { terms._warehouseTerm }
    internal val _warehouseTerms by lazy { terms._warehouseTerms }

    fun getData(): StateLiveData<WarehouseSalesReturnData> {
        return repository.data
    }

    /**
     * Each warehouse becomes a list entry built from its ID and name, and the WareHouse itself is
     * kept as the value so the selection callback can cast it back.
     */
    private fun getSelectItems(): List<SabianListModal.ListItem> {
        return _warehouses.map {
            SabianListModal.ListItem(
                it.ID,
                it.name
            ).setValue(it)
        }
    }

    /**
     * The setter passes updateUI = false, so only the stored selection changes; init posts
     * selectedWarehouse later.
     */
    private fun selectWarehouse(
        wareHouse: WareHouse,
        updateUI: Boolean = true
    ) {
        _selectedWarehouse = wareHouse
        if (updateUI) selectedWarehouse.postValue(wareHouse)
    }

    override fun initViewModelElements() {
        super.initViewModelElements()
        // The sales person is set up from the bundle only after the base elements are initialised.
        initSalesPerson(bundle, this)
    }

    override fun initUIElements() {
        super.initUIElements()
        afterInitSalesPerson(this)
    }

    fun init(data: WarehouseSalesReturnData) {
        // Loading runs on the IO dispatcher. An empty or missing cached list returns early and
        // leaves _warehouses empty, which the UI job below reports as fatal.
        val initJob = viewModelScope.launch(ioDispatcher) {
            initCurrentUser()

            _warehouses = data.wareHouses ?: emptyArray()
            if (_warehouses.isEmpty()) {
                val cachedWarehouses = WarehouseHelper.getWareHouses()
                if (cachedWarehouses.isNullOrEmpty()) {
                    return@launch
                }
                _warehouses = cachedWarehouses!!.toTypedArray()
            }

            // The single-warehouse rule wins. Otherwise an earlier selection is looked up again by
            // ID in the new list, so with 3 warehouses and a previous ID that is absent, the
            // selection becomes null.
            _selectedWarehouse = if (_warehouses.size == 1)
                _warehouses.first()
            else if (_selectedWarehouse != null)
                _warehouses.find { it.ID == _selectedWarehouse?.ID }
            else null

            // Select the warehouse passed in the bundle, if any
            bundle?.let {
                // The default of -1 means the key is absent. An ID that matches no warehouse
                // leaves the choice made above in place.
                val intentSelectWarehouse =
                    it.getLong("intentSelectWarehouse", -1)
                if (intentSelectWarehouse != -1L) {
                    val selectedWh = _warehouses.find { wh -> wh.ID == intentSelectWarehouse }
                    if (selectedWh != null) {
                        _selectedWarehouse = selectedWh
                    }
                }
            }


            // Return types are replaced only when the data supplies them; otherwise the previous
            // list stays.
            data.returnTypes?.let {
                _returnTypes = ArrayList()
                _returnTypes.addAll(it.toList())
            }

            // Only stock with a positive current stock is listed, and every listed line is
            // preselected.
            val currentStock = data.currentStockReturns.filter { r -> r.currentStock > 0 }
            init(currentStock, preSelectAll = true)
        }

        viewModelScope.launch(uiDispatcher) {
            // Waiting for the IO job makes sure _warehouses is final before it is checked and
            // posted.
            initJob.join()
            try {
                if (_warehouses.isEmpty()) {
                    throw SabianException(
                        "No $_warehouseTerms",
                        "No $_warehouseTerms could be loaded. You cannot issue products without selecting $_warehouseTerm"
                    )
                }
                warehouses.postValue(_warehouses)
                selectedWarehouse.postValue(_selectedWarehouse)
            } catch (ex: SabianException) {
                fatalError(ex)
            }
        }
    }

    fun selectWarehouse() {
        listAlert(
            "Select $_warehouseTerm",
            getSelectItems()
        ) { selectedItem ->
            selectWarehouse(selectedItem.value as WareHouse)
        }
    }

    override fun setDefaultListItemSettings(
        stock: ProductStockReturn,
        item: StockSalesReturnItem,
        isSelected: Boolean
    ) {
        super.setDefaultListItemSettings(stock, item, isSelected)

        // Each stock line gets fresh copies of the return types, so editing an amount on one item
        // changes neither _returnTypes nor any other item.
        stock.returnTypes = _returnTypes.map {
            val obj = ProductReturnType()
            obj.ID = it.ID
            obj.amount = it.amount
            obj.title = it.title
            obj.canBeSold = it.canBeSold
            return@map obj
        }.toArrayList()

        // Both the issued count and the item total start at the full current stock.
        stock.issuedItems = stock.currentStock

        item.productStockReturn = stock
        item.totalItems = stock.currentStock
        item.onReturnItemsEditListener = this
    }

    override fun onTotalReturnsEdit(value: Int, item: StockReturnItem) {
        // The new total is written to the item's stock before the item is re-edited, so the list
        // sees the updated quantity.
        val obj = item.productStockReturn
        obj?.returnsQuantity = value
        editItem(item as StockSalesReturnItem, true)
    }

    override fun onSingleReturnTypeEdit(
        value: Int,
        type: ProductReturnType,
        item: StockReturnItem
    ) {
        val obj = item.productStockReturn
        val returnTypes = obj?.returnTypes
        // The amount is set on the passed type before the lookup, so it stays changed even when
        // the lookup fails.
        type.amount = value

        val index = returnTypes?.indexOf(type) ?: -1
        // When the stock has no return types, or the type is not among them, the edit is only
        // logged and editItem is not called.
        if (index <= -1) {
            SabianUtilities.WriteLog("No return type found for $type")
            return
        }

        item.productStockReturn?.returnTypes!![index] = type
        editItem(item as StockSalesReturnItem, true)
    }

    override fun onBeforeSingleStockConfirmed(stock: ProductStockReturn) {
        super.onBeforeSingleStockConfirmed(stock)

        // returnsQuantity is recomputed from getTotalReturns before pricing. VAT falls back to 0
        // when the SKU or its tax rate is missing.
        stock.returnsQuantity = stock.getTotalReturns()
        stock.vat = stock.sku?.taxRate ?: 0f
        stock.afterVat = stock.getTotalPriceAfterTax(true)
        stock.beforeVat = stock.getTotalPriceBeforeTax(true)
    }

    override suspend fun validate() {
        super.validate()

        // A warehouse must be chosen before any stock line is checked.
        if (_selectedWarehouse == null) throw SabianException("No $_warehouseTerm has been selected")

        _selectedStock.forEach {
            val currentStock = it.currentStock
            val totalReturns = it.getTotalReturns()

            // For example, a current stock of 5 with 6 returns throws an error naming the product
            // and SKU, while 5 returns pass.
            if (currentStock < totalReturns) {
                val product = it.product
                val sku = it.sku
                throw SabianException(
                    "Error",
                    "The provided return items are greater than the current stock for ${product?.description} ${sku?.name}. Current stock is $currentStock. Returned items are $totalReturns"
                )
            }
        }
    }

    fun get(params: HashMap<String, String> = HashMap()) {
        attachUserParameters(params)
        // The !! throws if no sales person was set up.
        repository.get(_salesPerson!!, params)
    }

    fun post(
        remarks: String?,
        signature: Bitmap?,
        salesSignature: Bitmap?,
        receivedAmount: Double,
        expectedAmount: Double,
        params: HashMap<String, String> = HashMap()
    ) {
        // Both signatures are checked first; a missing one reports a validation error and returns
        // without contacting the repository.
        if (signature == null) {
            validateError("No signature", "Please attach your signature")
            return
        }

        if (salesSignature == null) {
            validateError("No sales signature", "Please attach sales person's signature")
            return
        }

        attachUserParameters(params)
        params["receivedAmount"] = receivedAmount.toString()
        params["expectedAmount"] = expectedAmount.toString()
        // A missing route or warehouse is sent as an empty string, and a missing UserID as -1.
        params["RegionID"] = _salesPerson?.getRoute(false)?.ID?.toString() ?: ""
        params["WarehouseID"] = _selectedWarehouse?.ID?.toString() ?: ""
        params["SalesID"] = (_salesPerson?.UserID ?: -1).toString()
        // Both signature bitmaps are encoded as Base64 strings with the value 100 passed to the
        // encoder.
        params["Signature"] =
            SabianUtilities.getImageToBase64(
                signature,
                100
            )
        params["SalesSignature"] =
            SabianUtilities.getImageToBase64(
                salesSignature,
                100
            )
        params["Remarks"] = remarks ?: ""
        // The same remarks text fills both remark fields.
        params["SalesRemarks"] = remarks ?: ""
        params["Date"] = SabianUtilities.getDateTimeNowString(currentApplication, null)
        // Only the selected stock lines are posted, together with the collected parameters.
        repository.post(_salesPerson!!, _selectedStock, params)
    }

}
