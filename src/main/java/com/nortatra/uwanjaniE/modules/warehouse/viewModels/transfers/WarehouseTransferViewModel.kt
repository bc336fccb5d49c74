/*
 * Lets the user move product stock from the current warehouse to another warehouse and submit the
 * transfer with remarks and a signature. The init method runs loadData on the IO dispatcher, then
 * on the UI dispatcher either reports a fatal error or publishes the destination list and any
 * preselected destination. The current warehouse and its live data live in a
 * WarehouseViewModelImpl delegate, while the chosen destination is kept in _selectedWarehouse. The
 * validate method prunes and bounds-checks the selected stock, and post needs a signature before
 * the repository sends anything.
 */
package com.nortatra.uwanjaniE.modules.warehouse.viewModels.transfers

import android.app.Application
import android.graphics.Bitmap
import android.os.Bundle

import androidx.lifecycle.viewModelScope

import com.dorbevan.modals.SabianListModal
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.helpers.NortatraSystem
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.adapters.stock.models.StockTransferItem
import com.nortatra.uwanjaniE.modules.warehouse.repositories.WarehouseTransferRepository
import com.nortatra.uwanjaniE.modules.warehouse.structures.WarehouseTransferData
import com.nortatra.uwanjaniE.modules.warehouse.viewModels.sources.IWarehouseViewModel
import com.nortatra.uwanjaniE.modules.warehouse.viewModels.sources.WarehouseViewModelImpl
import com.nortatra.uwanjaniE.structures.ProductStockTransfer
import com.nortatra.uwanjaniE.structures.WareHouse
import com.nortatra.uwanjaniE.viewModels.ProductStockViewModel

import kotlinx.coroutines.launch

/**
 * Unless a repository is passed in, a new WarehouseTransferRepository is built from the
 * application, and item edits come back through onTransferAmountEdit.
 */
open class WarehouseTransferViewModel constructor(app: Application, private var repository: WarehouseTransferRepository = WarehouseTransferRepository(app)) :
        ProductStockViewModel<ProductStockTransfer, StockTransferItem>(app, ProductStockTransfer::class.java, StockTransferItem::class.java), IWarehouseViewModel,
        StockTransferItem.OnTransferItemEditListener {

    protected var _stockID: Long = 0
    private var _selectedWarehouse: WareHouse? = null
    private val warehouseDelegate = WarehouseViewModelImpl()

    /**
     * Subclasses can override this to false so that validateStock accepts amounts above the
     * available stock.
     */
    protected open val validateAgainstCurrentStock get() = true

    /**
     * Holds the candidate destinations filled by loadData, which never include the current
     * warehouse.
     */
    private var _warehouses = listOf<WareHouse>()

    var warehouses = ViewModelData<List<WareHouse>>()

    var selectedWareHouse = ViewModelData<WareHouse>()

    val data get() = repository.data

    override fun initViewModelElements() {
        super.initViewModelElements()
        initWarehouse(bundle, this)
    }

    override fun initUIElements() {
        super.initUIElements()
        afterInitWarehouse(this)
    }

    fun init(data: WarehouseTransferData) {
        // The IO coroutine writes error, and the UI coroutine reads it only after join, so the UI
        // coroutine sees the final value.
        var error: Throwable? = null
        // Load on the IO dispatcher, then report the error or publish the results on the UI dispatcher
        val loadJob = viewModelScope.launch(ioDispatcher) {
            try {
                loadData(data)
            } catch (e: Exception) {
                error = e
            }
        }

        viewModelScope.launch(uiDispatcher) {
            loadJob.join()

            // A SabianException is shown as it is; any other error is wrapped with the title
            // "Error" and its message, or its toString when the message is null.
            error?.let { throwable ->
                if (throwable is SabianException) {
                    fatalError(throwable)
                } else
                    fatalError(SabianException("Error", throwable.message ?: throwable.toString()))
            } ?: afterLoadData(data)
        }
    }

    /**
     * _selectedWarehouse is still null here when there is more than one destination, because the
     * user has not picked one yet.
     */
    protected open fun afterLoadData(data: WarehouseTransferData) {
        warehouses.postValue(_warehouses)
        selectedWareHouse.postValue(_selectedWarehouse)
    }

    protected open suspend fun loadData(data: WarehouseTransferData) {
        // The current warehouse is dropped so stock cannot be moved into itself, and a null list
        // becomes empty; for example, [A, B, C] with current B gives [A, C], while [B] alone gives
        // an empty list and the exception below.
        _warehouses = data.wareHouses?.filter {
            it != _warehouse
        } ?: listOf()

        if (_warehouses.isEmpty()) {
            throw SabianException("0 warehouses", "No warehouses found")
        }

        // A single destination is chosen automatically, while two or more must be picked through
        // selectWarehouse.
        if (_warehouses.size == 1) {
            _selectedWarehouse = _warehouses.first()
        }

        val transfers = data.transfers.toList()
        val availableTransfers = transfers.filter {
            it.totalItems > 0
        }

        // Passes the base-class init the full list and the subset whose totalItems is above zero.
        init(transfers, null, false, availableTransfers)
    }

    override fun afterProductsLoad() {
        super.afterProductsLoad()
        viewModelScope.launch(ioDispatcher) {
            // After the loop, _stockID holds the ID of the last entry; when _stock is empty it
            // keeps its previous value.
            _stock.forEach {
                _stockID = it.ID
            }
        }
    }

    override fun setDefaultListItemSettings(stock: ProductStockTransfer, item: StockTransferItem, isSelected: Boolean) {

        // A confirmed amount of zero or less falls back to the current stock, so confirmedStock 0
        // with currentStock 12 becomes 12 before the base settings run.
        if (stock.confirmedStock <= 0) {
            stock.confirmedStock = stock.currentStock
        }

        super.setDefaultListItemSettings(stock, item, isSelected)

        item.displayAsUnitsAndItems = true
        item.transferStock = stock
        item.onTransferItemEditListener = this
    }

    override fun onBeforeSingleStockConfirmed(stock: ProductStockTransfer) {
        // Confirming a single stock copies the amount entered for transfer into confirmedStock.
        stock.confirmedStock = stock.totalItems
    }

    /**
     * Writes the edited amount into the item's transfer stock and refreshes the item before
     * editItem; when transferStock is null, no amount is set.
     */
    override fun onTransferAmountEdit(value: Int, item: StockTransferItem) {
        val transferStock = item.transferStock
        transferStock?.totalItems = value
        item.setProductStock(transferStock)
        editItem(item, true)
    }

    override fun addNewEditedItemsToSelectedStock(stock: ProductStockTransfer): Boolean {
        // Only stocks with a positive transfer amount join the selection.
        return stock.totalItems > 0
    }

    /**
     * Base checks run first, then the destination check, then the stock check.
     */
    override suspend fun validate() {
        super.validate()
        validateSelectedWarehouse()
        validateStock()
    }

    protected open fun validateSelectedWarehouse() {
        if (_selectedWarehouse == null) {
            throw SabianException("No ${terms._warehouseTerm} select", "Please select a ${terms._warehouseTerm}")
        }
    }

    protected open fun validateStock() {
        // Mutates the selection, so a later post sends only positive amounts; amounts [5, 0, 3]
        // leave [5, 3].
        _selectedStock.removeAll {
            it.totalItems <= 0
        }
        if (_selectedStock.isEmpty()) {
            throw SabianException("No stock selected", "Please select stock")
        }
        _selectedStock.forEach {
            // The first entry over its available stock stops validation, and the message shows
            // both numbers.
            if (it.isExceeded() && validateAgainstCurrentStock) {
                val stock = it.getAvailableStock()
                val totalItems = it.totalItems
                val warehouseTerm = terms._warehouseTerm
                throw SabianException("Stock Exceeded",
                        "The amount specified for ${it.toString(true)} is above the available stock for the current $warehouseTerm (Amount specified : $totalItems. Available $warehouseTerm stock : $stock)")
            }
        }
    }

    fun selectWarehouse() {
        // Each list entry carries its WareHouse as the value, which the callback casts back to
        // WareHouse and publishes.
        listAlert("Select ${terms._warehouseTerm}", _warehouses.map {
            SabianListModal.ListItem(it.ID, it.name).setValue(it)
        }, true) {
            _selectedWarehouse = it.getValue() as WareHouse
            selectedWareHouse.postValue(_selectedWarehouse)
        }
    }

    /**
     * Adds the user parameters and action=transfers, then fetches for the current warehouse, which
     * must already be set or the !! throws.
     */
    fun get(params: HashMap<String, String> = hashMapOf()) {
        prepareGetParams(params)
        get(_warehouse!!, params)
    }

    fun get(warehouse: WareHouse, params: HashMap<String, String>) {
        repository.get(warehouse, params)
    }

    fun post(warehouse: WareHouse, stock: ArrayList<ProductStockTransfer>, params: HashMap<String, String>) {
        repository.post(warehouse, stock, params)
    }

    fun post(remarks: String?, signature: Bitmap?, params: HashMap<String, String> = hashMapOf()) {
        // A missing signature is reported through validateError, and nothing is sent.
        if (signature == null) {
            validateError("No signature", "Please attach signature")
            return
        }
        preparePostParams(params, remarks, signature)
        post(_warehouse!!, _selectedStock, params)
    }

    protected open fun prepareGetParams(params: HashMap<String, String>) {
        attachUserParameters(params)
        params["action"] = "transfers"
    }

    protected open fun preparePostParams(params: HashMap<String, String>, remarks: String?, signature: Bitmap) {
        attachUserParameters(params)
        params["WarehouseID"] = _warehouse!!.ID.toString()
        // Sends an empty string when no destination has been selected.
        params["SelectedWarehouseID"] = (_selectedWarehouse?.ID ?: "").toString()
        params["Date"] = NortatraSystem.getCurrentDateString()!!
        params["Remarks"] = remarks ?: ""
        // Encodes the signature bitmap as a Base64 string with 100 as the quality argument.
        params["Signature"] = SabianUtilities.getImageToBase64(signature, 100)
    }

    /**
     * The warehouse members below forward to the shared delegate, so reads and writes here change
     * the delegate's state.
     */
    override var warehouse: ViewModelData<WareHouse>
        get() = warehouseDelegate.warehouse
        set(value) {
            warehouseDelegate.warehouse = value
        }

    override var _warehouse: WareHouse?
        get() = warehouseDelegate._warehouse
        set(house) {
            warehouseDelegate._warehouse = house
        }

    override fun afterInitWarehouse(viewModel: SabianViewModel) = warehouseDelegate.afterInitWarehouse(viewModel)
    override fun initWarehouse(bundle: Bundle?, viewModel: SabianViewModel) = warehouseDelegate.initWarehouse(bundle, viewModel)
    override fun postWarehouse() = warehouseDelegate.postWarehouse()
}
