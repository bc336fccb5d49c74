/*
 * Drives a screen that issues product stock from a warehouse to a vendor. `init` loads a
 * `VendorIssueRecord` on the IO dispatcher, which stores the warehouses, sale and stock types and
 * a notification, and then publishes the warehouse state on the UI dispatcher. Warehouse, vendor
 * and sales behaviour comes from delegated implementations, which are initialised in the same
 * order in both lifecycle hooks. Edits made on list items are written back into their
 * `ProductStockIssue` through the listener callbacks. `validate` checks every selected issue
 * against the selected warehouse's stock, and the `post` overloads add request parameters and send
 * the selected stock through the repository.
 */
package com.nortatra.uwanjaniE.modules.vendors.viewModels

import android.app.Application
import android.graphics.Bitmap
import androidx.annotation.MainThread
import androidx.lifecycle.viewModelScope
import com.dorbevan.modals.SabianListModal
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.broadcasters.ActionViewModelLoad
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.liveData.ViewModelEvent
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.SabianProductSku
import com.nortatra.uwanjani.utilities.network.IResponseAction
import com.nortatra.uwanjaniE.adapters.stock.models.StockIssueItem
import com.nortatra.uwanjaniE.models.PageNotification
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesWarehouseViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl.SalesCurrentWarehouseViewModelImpl
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl.SalesViewModelImpl
import com.nortatra.uwanjaniE.modules.vendors.repositories.VendorStockRepository
import com.nortatra.uwanjaniE.modules.vendors.structures.Vendor
import com.nortatra.uwanjaniE.modules.vendors.structures.VendorIssueRecord
import com.nortatra.uwanjaniE.modules.vendors.viewModels.sources.IVendorViewModel
import com.nortatra.uwanjaniE.modules.vendors.viewModels.sources.impl.VendorViewModelImpl
import com.nortatra.uwanjaniE.modules.warehouse.viewModels.sales.NewStockPayload
import com.nortatra.uwanjaniE.structures.ProductSaleType
import com.nortatra.uwanjaniE.structures.ProductStockIssue
import com.nortatra.uwanjaniE.structures.ProductStockType
import com.nortatra.uwanjaniE.structures.WareHouse
import com.nortatra.uwanjaniE.viewModels.ProductStockViewModel
import kotlinx.coroutines.launch
import java.util.HashMap

/**
 * The repository defaults to one built from the same `Application`, so callers can pass their own.
 * The class also acts as the edit listener for every `StockIssueItem` it configures.
 */
class VendorStockIssueViewModel(app: Application, private var repository: VendorStockRepository = VendorStockRepository(app)):

    ProductStockViewModel<ProductStockIssue, StockIssueItem>(app, ProductStockIssue::class.java, StockIssueItem::class.java),

    ISalesWarehouseViewModel by SalesCurrentWarehouseViewModelImpl(),
    IVendorViewModel by VendorViewModelImpl(),
    ISalesViewModel by SalesViewModelImpl(), StockIssueItem.OnListIssueItemEditListener {

    companion object {
        /**
         * Key under which `loadData` registers the unreceived-stock notification.
         */
        const val UNRECEIVED_STOCK_NOTIFICATION = "unreceived_stock"
    }

    /**
     * Working selection, kept apart from `_currentWarehouse`. It reaches the `selectedWarehouse`
     * LiveData only through `afterLoadData` or through `selectWarehouse` with `updateUI` true.
     */
    private var _selectedWarehouse: WareHouse? = null
    private val _warehouseTerm by lazy {
        terms._warehouseTerm
    }

    private val _warehouseTerms by lazy {
        terms._warehouseTerms
    }


    val data
        get() = repository.getData()

    private var _saleTypes = ArrayList<ProductSaleType>()
    private var _stockTypes = ArrayList<ProductStockType>()

    /**
     * Assigning a list with exactly one warehouse auto-selects that warehouse without posting it.
     * The UI then sees the selection only when `afterLoadData` posts it. The selection happens
     * before the backing field is updated.
     */
    override var _warehouses: List<WareHouse> = emptyList()
        set(value) {
            if(value.isNotEmpty() && value.size == 1){
                selectWarehouse(value[0], false)
            }

            field = value

        }

    var selectedWarehouse = ViewModelData<WareHouse>()
    var addNewIssueStock = ViewModelEvent<NewStockPayload>()


    /**
     * Each list item is keyed by the warehouse ID and carries the warehouse as its value, which
     * `selectWarehouse()` casts back.
     */
    private fun getSelectItems(): List<SabianListModal.ListItem> {
        return _warehouses.map {
            SabianListModal.ListItem(it.ID, it.name).setValue(it)
        }
    }


    override fun initViewModelElements() {
        super.initViewModelElements()

        val bundle = bundle

        this.initWarehouse(bundle, this)
        this.initSales(bundle, this)
        this.initVendor(bundle, this)

    }

    override fun initUIElements() {
        super.initUIElements()

        this.afterInitWarehouse(this)
        this.afterInitSales(this)
        this.afterInitVendor(this)


    }

    /**
     * The UI coroutine joins the IO job, so `afterLoadData` always runs after `loadData` finishes.
     * Only a `SabianException` thrown by `afterLoadData` is routed to `fatalError`.
     */
    fun init(data: VendorIssueRecord){

        val job = viewModelScope.launch(ioDispatcher) {
            this@VendorStockIssueViewModel.loadData(data)
            callLoadObservers(ActionViewModelLoad.VIEWMODEL_BEFORE_LOAD_DATA)
        }

        viewModelScope.launch(uiDispatcher) {

            job.join()
            try{
                afterLoadData()
                callLoadObservers(ActionViewModelLoad.VIEWMODEL_LOAD_DATA)
            }catch(e: SabianException){
                fatalError(e)
            }

        }

    }

    /**
     * Runs off the main thread. It only stores state; everything that posts to LiveData is left to
     * `afterLoadData`.
     */
    private fun loadData(data: VendorIssueRecord){

        this@VendorStockIssueViewModel.initCurrentUser()

        this@VendorStockIssueViewModel._warehouses = data.wareHouses?.toList() ?: this@VendorStockIssueViewModel._warehouses

        // Swaps the current warehouse for the equal instance from the loaded list, so its data
        // comes from the record. If no equal instance is found, the old object is kept.
        if(this@VendorStockIssueViewModel._currentWarehouse != null){
            _warehouses.find {
                it == this@VendorStockIssueViewModel._currentWarehouse
            }?.let {
                this@VendorStockIssueViewModel._currentWarehouse = it
            }
        }

        // A known current warehouse narrows the list to that one warehouse, which also triggers
        // the setter's auto-select.
        this@VendorStockIssueViewModel._currentWarehouse?.let {

            this@VendorStockIssueViewModel._warehouses = listOf(it)

        }

        // A single warehouse is always selected. Otherwise an earlier selection is re-resolved by
        // ID. For example, with loaded [A(3), B(7)] and a previous selection of ID 7, B is
        // selected; if no warehouse has ID 7, the selection becomes null.
        if(_warehouses.size == 1){
            _selectedWarehouse = _warehouses[0]
        }else{
            if(_selectedWarehouse != null){

                _selectedWarehouse = _warehouses.find {
                    it.ID == _selectedWarehouse?.ID
                }
            }
        }


        // The "intentSelectWarehouse" bundle value overrides the selection, with -1 meaning
        // absent. An ID that is not in the list leaves the selection unchanged.
        this@VendorStockIssueViewModel.bundle?.let {
            val warehouseId = it.getLong("intentSelectWarehouse", -1)

            if(warehouseId != -1L){
                this@VendorStockIssueViewModel._warehouses.find {
                    it.ID == warehouseId
                }?.let {
                    _selectedWarehouse = it
                }
            }
        }


        // A null list in the record keeps the previously stored sale types, and the same holds for
        // stock types below.
        data.saleTypes?.let {
            this@VendorStockIssueViewModel._saleTypes = ArrayList(it.toList())
            SabianUtilities.WriteLog("Stored ${it.size} sale types")
        }

        data.stockTypes?.let {
            this@VendorStockIssueViewModel._stockTypes = ArrayList(it.toList())
        }

        // The notification is added on every load with the record's count, even when that count is
        // zero.
        data.unReceivedStockCount.also { count ->
            this@VendorStockIssueViewModel.notifications.add(UNRECEIVED_STOCK_NOTIFICATION, PageNotification(
                "New Stock",
                "You have ${count} items",
                null
            ).setCounter(count))
        }


        // Every issue starts with zero current stock and zero issuing units before it is handed to
        // the base `init`.
        for(stock in data.issues){
            stock.currentStock = 0
            stock.issuingUnits = 0
        }

        this@VendorStockIssueViewModel.init(data.issues.toList())

    }

    /**
     * Fails when no warehouse survived loading, because nothing can be issued without one.
     * Otherwise it publishes the current warehouse, the list and the selection, and then shows the
     * queued notifications.
     */
    @Throws(SabianException::class)
    @MainThread
    private fun afterLoadData(){

        if(this@VendorStockIssueViewModel._warehouses.isEmpty()){

            throw SabianException("No $_warehouseTerms", "No $_warehouseTerms could be loaded. You cannot issue products without selecting $_warehouseTerm")

        }

        this@VendorStockIssueViewModel.currentWarehouse.postValue(this@VendorStockIssueViewModel._currentWarehouse)
        this@VendorStockIssueViewModel.warehouses.postValue(this@VendorStockIssueViewModel._warehouses)
        this@VendorStockIssueViewModel.selectedWarehouse.postValue(this@VendorStockIssueViewModel._selectedWarehouse)

        notifications.show()

    }


    private fun selectWarehouse(wareHouse: WareHouse, updateUI: Boolean = true){

        this._selectedWarehouse = wareHouse

        if(updateUI){
            selectedWarehouse.postValue(wareHouse)
        }

    }

    /**
     * Shows the warehouse list. The chosen item's value is selected and also posted to
     * `selectedWarehouse`.
     */
    fun selectWarehouse() {
        this@VendorStockIssueViewModel.listAlert("Select ${_warehouseTerm}", this@VendorStockIssueViewModel.getSelectItems(), true) {
            selectWarehouse(it.value as WareHouse)
        }
    }

    /**
     * The base validation runs first, then the warehouse check, then the per-item checks.
     */
    override suspend fun validate(){

        super.validate()

        if(_selectedWarehouse == null){
            throw SabianException("No $_warehouseTerm selected")
        }

        this.validateItems()
    }

    /**
     * The checks are made in order: the warehouse has any stock, each item's units are positive,
     * the item exists in the warehouse, and the quantity fits. The first failure throws. `indexOf`
     * relies on `ProductStockIssue` equality to match an item to the warehouse entry. For example,
     * issuing 5 units against an entry with `availableStock` 3 throws "Stock Exceeded".
     */
    private fun validateItems(){

        val warehouseTerm = _warehouseTerm

        // every selected item must be available in the selected warehouse in sufficient quantity

        val availableStock = _selectedWarehouse?.currentStock

        if(availableStock.isNullOrEmpty()){
           throw SabianException("No available stock", "The selected $warehouseTerm does not have any available stock")
        }

        _selectedStock.forEach {
            val issuing = it.issuingUnits

            if(issuing <= 0){
                throw SabianException("Quantity for ${it.toString(true)} must be greater than 0")
            }

            val linkedStock = availableStock.indexOf(it)

            if(linkedStock <= -1){
                throw SabianException("Stock Unavailable", "The stock ${it.toString(true)} is not available in the selected $warehouseTerm")
            }else{

                val stock = availableStock[linkedStock]

                if(stock.availableStock < issuing){
                    throw SabianException("Stock Exceeded", "The amount specified for ${it.toString(true)} is above the available stock for the selected $warehouseTerm (Amount specified : $issuing. Available $warehouseTerm stock : ${stock.availableStock})")
                }
            }

        }

    }


    /**
     * Each list item receives the sale types, selection and removal handlers, and this view model
     * as its edit listener.
     */
    override fun setDefaultListItemSettings(stock: ProductStockIssue, item: StockIssueItem, isSelected: Boolean){
        super.setDefaultListItemSettings(stock, item, isSelected)


        item.saleTypes = _saleTypes

        item.setOnItemSelected { selectedItem, _ ->
            selectOrUnSelectItem(selectedItem as StockIssueItem)
        }

        item.setOnItemRemoved {
            deleteItem(it as StockIssueItem)
        }

        item.onListIssueItemEditListener = this

    }

    /**
     * Each edit callback stores the value on the item and copies it into the item's stock issue.
     * It then reassigns that issue as `productStock`, which becomes null if the item has no issue,
     * and finally calls `editItem`.
     */
    override fun onListIssuingItemsEdit(value: Int, item: StockIssueItem) {
        item.issuingItems = value
        item.getStockIssue().let {
            it?.issuingItems = item.issuingItems
            item.productStock = it
        }
        editItem(item, true)
    }

    override fun onListIssuingUnitsEdit(value: Int, item: StockIssueItem) {
        item.issuingUnits = value
        item.getStockIssue().let {
            it?.issuingUnits = item.issuingUnits
            item.productStock = it
        }
        editItem(item, true)
    }

    override fun onListSaleTypeChange(value: ProductSaleType, item: StockIssueItem) {
        item.setSaleType(value)
        item.getStockIssue().let {
            it?.saleType = item.getSaleType()
            item.productStock = it
        }
        editItem(item, true)
    }

    override fun onListIssuingTypeEdit(type: String, item: StockIssueItem) {
        item.issuingType = type
        item.getStockIssue().let {
            it?.issuingType = item.issuingType
            item.productStock = it
        }
        editItem(item, true)
    }


    /**
     * Requires a vendor to be set, otherwise `!!` throws. The returned price is not used here.
     */
    override fun onBeforePostNewSku(sku: SabianProductSku) {
        sku.getPriceFor(_vendor!!)
    }

    /**
     * Hands the SKU, together with the stock and sale types, to observers of the event so they can
     * add a new issue.
     */
    override fun onPostNewSku(sku: SabianProductSku) {
        addNewIssueStock.postValue(NewStockPayload(sku, _stockTypes, _saleTypes))
    }

    /**
     * A confirmed single issue records its issuing units as both its confirmed stock and its
     * current stock.
     */
    override fun onBeforeSingleStockConfirmed(stock: ProductStockIssue) {
        super.onBeforeSingleStockConfirmed(stock)

        stock.confirmedStock = stock.issuingUnits
        stock.currentStock = stock.issuingUnits
    }


    /**
     * Fetches for the current vendor and throws if `_vendor` is null.
     */
    fun get(params: HashMap<String, String> = HashMap()){

        val vendor = this._vendor!!

        repository.get(vendor, params)

    }


    fun get(vendor: Vendor, params: HashMap<String, String>){

        repository.get(vendor, params)

    }


    fun post(vendor: Vendor, stock: ArrayList<ProductStockIssue>, params: HashMap<String, String>, actions: HashMap<String, IResponseAction>? = null){
        repository.post(vendor, stock, params, actions)
    }


    /**
     * Sends every currently selected issue for the current vendor, which must be set.
     */
    fun post(extraParams: HashMap<String, String> = HashMap(), actions: HashMap<String, IResponseAction>? = null){

        post(
            this._vendor!!,
            _selectedStock,
            extraParams,
            actions
        )

    }

    /**
     * Builds the request parameters. A missing warehouse or route gives an empty ID, a missing
     * vendor gives a SalesID of -1, and each signature is converted to Base64 with the argument
     * 10. The call then goes through the overload that posts `_selectedStock`.
     */
    fun post(
        isConfirm: Boolean,
        signature: Bitmap?,
        confirmSignature: Bitmap?,
        remarks: String?,
        actions: HashMap<String, IResponseAction>? = null,
        params: HashMap<String, String> = HashMap()){

        this.attachUserParameters(params)

        params["WarehouseID"] = _selectedWarehouse?.ID?.toString() ?: ""

        params["SalesID"] = (_vendor?.outletID ?: -1).toString()

        params["Signature"] = SabianUtilities.getImageToBase64(signature, 10)

        params["SalesSignature"] = SabianUtilities.getImageToBase64(confirmSignature, 10)

        params["Remarks"] = remarks ?: ""

        params["UserType"] = "customer"

        params["Date"] = SabianUtilities.getDateTimeNowString(
            currentApplication, null
        )

        params["RegionID"] = _currentRoute?.ID?.toString() ?: ""

        params["IsConfirmed"] = isConfirm.toString()

        post(params, actions)

    }

}
