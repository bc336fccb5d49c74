/*
 * Backs a screen that issues stock from a warehouse to a sales person. Server data comes in
 * through the repository's live data and is passed to init. That method fills the warehouses, sale
 * types, stock types and issue list on the IO dispatcher; a second coroutine on the UI dispatcher
 * waits for it, then posts the warehouse state and shows notifications. Sales-person state is
 * delegated to a WarehouseSalesViewModelImpl, and get and post dereference _salesPerson with !!,
 * so it must be set before either is called. Each list-item edit callback copies the new value
 * onto the item's ProductStockIssue and calls editItem, and validate checks the chosen warehouse
 * and quantities before submission.
 */
package com.nortatra.uwanjaniE.modules.warehouse.viewModels.sales

import android.app.Application
import android.graphics.Bitmap
import android.os.Bundle

import androidx.lifecycle.viewModelScope

import com.dorbevan.modals.SabianListModal
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.liveData.ViewModelEvent
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.SabianProductSku
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.adapters.stock.models.StockIssueItem
import com.nortatra.uwanjaniE.models.PageNotification
import com.nortatra.uwanjaniE.modules.warehouse.helpers.WarehouseHelper
import com.nortatra.uwanjaniE.modules.warehouse.repositories.sales.WarehouseSalesStockRepository
import com.nortatra.uwanjaniE.modules.warehouse.structures.WarehouseSalesData
import com.nortatra.uwanjaniE.modules.warehouse.viewModels.sales.sources.IWarehouseSalesViewModel
import com.nortatra.uwanjaniE.modules.warehouse.viewModels.sales.sources.WarehouseSalesViewModelImpl
import com.nortatra.uwanjaniE.structures.ProductSaleType
import com.nortatra.uwanjaniE.structures.ProductStockIssue
import com.nortatra.uwanjaniE.structures.ProductStockType
import com.nortatra.uwanjaniE.structures.SalesPerson
import com.nortatra.uwanjaniE.structures.WareHouse
import com.nortatra.uwanjaniE.viewModels.ProductStockViewModel

import kotlinx.coroutines.launch

/**
 * The repository defaults to one built from the same Application, and the class registers itself
 * as the edit listener for every list item it configures.
 */
class WarehouseSalesIssueStockViewModel(app: Application, var repository: WarehouseSalesStockRepository = WarehouseSalesStockRepository(app)) :
    ProductStockViewModel<ProductStockIssue, StockIssueItem>(app, ProductStockIssue::class.java, StockIssueItem::class.java),
    IWarehouseSalesViewModel,
    StockIssueItem.OnListIssueItemEditListener {
    /**
     * Holds the sales-person state; the salesPerson properties and the initSalesPerson,
     * afterInitSalesPerson and postSalesPerson overrides forward to this instance.
     */
    private val _salesViewModelImpl =
        WarehouseSalesViewModelImpl()

    override fun onListBarCodeEdit(barCode: String, item: StockIssueItem) {
        super.onListBarCodeEdit(barCode, item)
    }

    private val _warehouseTerm: String by lazy {
        terms._warehouseTerm
    }
    private val _warehouseTerms: String by lazy {
        terms._warehouseTerms
    }
    private var _saleTypes: ArrayList<ProductSaleType> = arrayListOf()
    private var _stockTypes: ArrayList<ProductStockType> = arrayListOf()
    /**
     * When exactly one warehouse is assigned, it becomes the selection without posting to the UI,
     * because init posts the selection itself once its IO job finishes.
     */
    private var _warehouses: Array<WareHouse> = arrayOf()
        set(value) {
            if (value.size == 1)
                selectWarehouse(value.first(), false)
            field = value
        }
    private var _selectedWarehouse: WareHouse? = null
    var warehouses: ViewModelData<Array<WareHouse>> = ViewModelData()
    var selectedWarehouse: ViewModelData<WareHouse> = ViewModelData()
    var addNewIssueStock = ViewModelEvent<NewStockPayload>()
    /**
     * Rebuilt from the current _warehouses on every read, with the WareHouse object stored as the
     * item value so the selection callback can cast it back.
     */
    private val warehousesSelectItems: List<SabianListModal.ListItem> get() = _warehouses.map { SabianListModal.ListItem(it.ID, it.name).setValue(it) }

    fun getData(): StateLiveData<WarehouseSalesData> {
        return repository.data
    }

    @Throws(SabianException::class)
    override fun initViewModelElements() {
        super.initViewModelElements()
        initSalesPerson(bundle, this)
    }

    override fun initUIElements() {
        super.initUIElements()
        afterInitSalesPerson(this)
    }

    /**
     * Initialize view using data from the server
     */
    fun init(data: WarehouseSalesData) {
        // Runs on the IO dispatcher; the UI coroutine below joins this job before touching any
        // LiveData.
        val job = viewModelScope.launch(ioDispatcher) {
            //Initialize user
            initCurrentUser()

            //Initialize warehouses, falling back to the cached ones
            _warehouses = data.wareHouses ?: arrayOf()
            // If neither the server nor the cache has warehouses, the job returns here, so sale
            // types, stock types, the notification and the issue list are not loaded either.
            // _warehouses stays empty, and the UI coroutine then reports a fatal error.
            if (_warehouses.isEmpty()) {
                val cached = WarehouseHelper.getWareHouses()
                if (cached.isNullOrEmpty()) return@launch
                _warehouses = cached.toTypedArray()
            }
            // A single warehouse is selected automatically; otherwise a previous selection
            // survives only if its ID is still listed. For example, with a previous ID of 7 and
            // new IDs 3 and 7, it becomes the new object with ID 7, and with new IDs 3 and 4 it
            // becomes null.
            _selectedWarehouse =
                if (_warehouses.size == 1) _warehouses.first() else
                    if (_selectedWarehouse == null) null else _warehouses.firstOrNull { it.ID == _selectedWarehouse!!.ID }

            //Initialize intent data - issuing warehouse
            bundle?.let { b ->
                val warehouseId = b.getLong("intentSelectWarehouse", -1)
                // -1 marks a missing extra, and an ID that is not in the list leaves the selection
                // from the step above unchanged.
                if (warehouseId != -1L) {
                    val warehouse = _warehouses.firstOrNull { it.ID == warehouseId }
                    if (warehouse != null) {
                        _selectedWarehouse = warehouse
                    }
                }
            }

            // Both type lists are replaced only when the server sends them, so a null field keeps
            // the previously stored list.
            data.saleTypes?.let { types ->
                val inTypes = types.toList()
                _saleTypes = arrayListOf()
                _saleTypes.addAll(inTypes)
                SabianUtilities.WriteLog("Stored ${types.size} sale types")
            }
            data.stockTypes?.let { types ->
                val inTypes = types.toList()
                _stockTypes = arrayListOf()
                _stockTypes.addAll(inTypes)
            }

            //Unreceived stock notification
            val unreceivedStock = data.unReceivedStockCount
            notifications.add(
                UNRECEIVED_STOCK_NOTIFICATION, PageNotification(
                    "New Stock", "You have $unreceivedStock items", null
                ).setCounter(unreceivedStock)
            )

            //Load the issued stock into the list
            init(data.issues.toList())
            return@launch
        }
        //Switch to UI to release UI elements
        viewModelScope.launch(uiDispatcher) {
            // join also returns when the IO job exits early, so _warehouses is checked below
            // instead of assuming it was loaded.
            job.join()
            try {
                // Thrown and caught in the same block so the empty-warehouse case reaches
                // fatalError through the same path as other SabianExceptions.
                if (_warehouses.isEmpty()) throw SabianException(
                    "No $_warehouseTerms",
                    "No $_warehouseTerms could be loaded. You cannot issue products without selecting $_warehouseTerm"
                )

                //update warehouses elements
                warehouses.postValue(_warehouses)
                selectedWarehouse.postValue(_selectedWarehouse)

                //Show notifications
                notifications.show()
            } catch (e: SabianException) {
                fatalError(e)
            }
        }
    }

    /**
     * updateUI is false only when called from the _warehouses setter during init; user choices
     * post straight to selectedWarehouse.
     */
    private fun selectWarehouse(wareHouse: WareHouse, updateUI: Boolean = true) {
        _selectedWarehouse = wareHouse
        if (updateUI) {
            selectedWarehouse.postValue(wareHouse)
        }
    }

    fun selectWarehouse() {
        listAlert(
            "Select $_warehouseTerm", warehousesSelectItems, true
        ) { item ->
            selectWarehouse(item.value as WareHouse)
        }
    }

    /**
     * Validate the selected warehouse and products
     */
    @Throws(SabianException::class)
    override suspend fun validate() {
        // Checks run in order (base validation, then warehouse, then items), and the first failure
        // throws, so later checks are skipped.
        super.validate()
        //validate warehouse
        if (_selectedWarehouse == null) throw SabianException("No $_warehouseTerm selected")
        //validate items
        validateItems()
    }

    /**
     * Validate selected sales items
     */
    @Throws(SabianException::class)
    private fun validateItems() {
        // Despite the variable name, this holds the singular warehouse term, which is used in the
        // messages below.
        val warehousePlural = _warehouseTerm
        val warehouseStock = _selectedWarehouse?.currentStock ?: arrayOf()
        if (warehouseStock.isEmpty()) {
            throw SabianException(
                "No available stock",
                "The selected $warehousePlural does not have any available stock"
            )
        }
        // Each selected stock must have issuingUnits above zero, must be found in the warehouse
        // stock by indexOf (so matching depends on equals) and must not exceed availableStock. For
        // example, 5 units against an availableStock of 3 throws Stock Exceeded.
        _selectedStock.forEach { inStock ->
            val amount = inStock.issuingUnits
            if (amount <= 0) throw SabianException("Quantity for ${inStock.toString(true)} must be greater than 0")
            val warehouseInStockIndex = warehouseStock.indexOf(inStock)
            if (warehouseInStockIndex <= -1) throw SabianException(
                "Stock Unavailable",
                "The stock ${inStock.toString(true)} is not available in the selected $warehousePlural"
            )
            val warehouseInStock = warehouseStock[warehouseInStockIndex]
            if (warehouseInStock.availableStock < amount) throw SabianException(
                "Stock Exceeded",
                "The amount specified for ${inStock.toString(true)} is above the available stock for the selected $warehousePlural (Amount specified : $amount. Available $warehousePlural stock : ${warehouseInStock.availableStock})"
            )
        }
    }

    override fun setDefaultListItemSettings(
        stock: ProductStockIssue,
        item: StockIssueItem,
        isSelected: Boolean
    ) {
        super.setDefaultListItemSettings(stock, item, isSelected)
        // The item's current stock is reset to the issuing amount whenever list settings are
        // applied.
        stock.currentStock = stock.issuingUnits
        item.saleTypes = _saleTypes
        // Selection toggling and removal are routed back to the base class methods for this item
        // type.
        item.onItemSelected = { selectedItem, _ ->
            selectOrUnSelectItem(selectedItem as StockIssueItem)
        }
        item.setOnItemRemoved {
            deleteItem(it as StockIssueItem)
        }
        item.onListIssueItemEditListener = this
    }

    /**
     * Handle editing issuing items
     */
    override fun onListIssuingItemsEdit(value: Int, item: StockIssueItem) {
        // Each edit callback follows the same order: set the value on the item, copy it onto the
        // item's ProductStockIssue, reassign that stock to productStock, and call editItem. If
        // getStockIssue returns null, productStock becomes null.
        item.issuingItems = value
        val stock = item.getStockIssue()
        stock?.issuingItems = item.issuingItems
        item.productStock = stock
        editItem(item, true)
    }

    /**
     * Handle editing issuing units
     */
    override fun onListIssuingUnitsEdit(value: Int, item: StockIssueItem) {
        item.issuingUnits = value
        val stock = item.getStockIssue()
        stock?.issuingUnits = item.issuingUnits
        item.productStock = stock
        editItem(item, true)
    }

    /**
     * Handle editing sale type
     */
    override fun onListSaleTypeChange(value: ProductSaleType, item: StockIssueItem) {
        item.setSaleType(value)
        val stock = item.getStockIssue()
        stock?.saleType = item.getSaleType()
        item.productStock = stock
        editItem(item, true)
    }

    /**
     * Handle editing issuing type
     */
    override fun onListIssuingTypeEdit(type: String, item: StockIssueItem) {
        item.issuingType = type
        val stock = item.getStockIssue()
        stock?.issuingType = item.issuingType
        item.productStock = stock
        editItem(item, true)
    }

    /**
     * The !! throws if no sales person has been set before a new SKU is posted.
     */
    override fun onBeforePostNewSku(sku: SabianProductSku) {
        //Initialize transaction price automatically
        sku.getPriceFor(_salesPerson!!);
    }

    /**
     * Passes the current stock and sale types with the SKU so the UI can build the new issue entry
     * from them.
     */
    override fun onPostNewSku(sku: SabianProductSku) {
        addNewIssueStock.postValue(
            NewStockPayload(
                sku,
                _stockTypes,
                _saleTypes
            )
        )
    }

    override fun onBeforeSingleStockConfirmed(stock: ProductStockIssue) {
        super.onBeforeSingleStockConfirmed(stock)
        // A single confirmed stock takes its issuing units as both its confirmed and its current
        // amount.
        stock.confirmedStock = stock.issuingUnits
        stock.currentStock = stock.issuingUnits
    }

    /**
     * Fetch products from server
     */
    fun get(params: HashMap<String, String> = hashMapOf()) {
        // The user parameters are attached first, and then action is set, which overwrites any
        // action value the caller passed.
        attachUserParameters(params)
        params["action"] = "sales"
        val salesPerson = _salesPerson!!
        repository.get(salesPerson, params)
    }

    /**
     * Submit the products in the current issue to the server
     */
    fun post(
        remarks: String?,
        signature: Bitmap?,
        confirmedSignature: Bitmap?,
        params: HashMap<String, String> = hashMapOf()
    ) {
        // Only the main signature is required; a null confirmedSignature is still passed to the
        // base64 encoder.
        if (signature == null) {
            validateError("No signature", "Please attach your signature")
            return
        }
        attachUserParameters(params)
        // Missing route or warehouse IDs are sent as empty strings, and a missing sales person is
        // sent as -1.
        params["RegionID"] = _salesPerson?.getRoute(false)?.ID?.toString() ?: ""
        params["WarehouseID"] = _selectedWarehouse?.ID?.toString() ?: ""
        params["SalesID"] = (_salesPerson?.UserID ?: -1L).toString()
        params["Signature"] = SabianUtilities.getImageToBase64(signature, 10)
        params["SalesSignature"] = SabianUtilities.getImageToBase64(confirmedSignature, 10)
        params["Remarks"] = remarks ?: ""
        params["Date"] = SabianUtilities.getDateTimeNowString(currentApplication, null)
        // Submits _selectedStock as it stands; this method does not call validate, so callers must
        // run it first if checks are needed.
        repository.post(
            _salesPerson!!,
            _selectedStock,
            params
        )
    }

    override fun afterInitSalesPerson(viewModel: SabianViewModel) {
        _salesViewModelImpl.afterInitSalesPerson(viewModel)
    }

    override var salesPerson: ViewModelData<SalesPerson>
        get() = _salesViewModelImpl.salesPerson
        set(value) {
            _salesViewModelImpl.salesPerson = value
        }

    override var _salesPerson: SalesPerson?
        get() = _salesViewModelImpl._salesPerson
        set(value) {
            _salesViewModelImpl._salesPerson = value
        }

    @Throws(SabianException::class)
    override fun initSalesPerson(bundle: Bundle?, viewModel: SabianViewModel) {
        _salesViewModelImpl.initSalesPerson(bundle, viewModel)
    }

    override fun postSalesPerson() {
        _salesViewModelImpl.postSalesPerson()
    }

    companion object {
        /**
         * Key under which init registers the unreceived-stock notification.
         */
        const val UNRECEIVED_STOCK_NOTIFICATION = "unreceived_stock"
    }
}
