/*
 * Drives the screen for selling stock to a customer. It extends the product stock list and hands
 * the sales, customer and warehouse behaviour to delegate objects. `init(user)` resolves
 * distributors and warehouses on a background dispatcher and then publishes them on the UI
 * dispatcher. `validate` checks the mode and the stock levels. `onStockConfirmed` opens the
 * payment step, and `confirmAfterPayments` publishes the confirmed items. `post(payload)`
 * validates the submission, adds the default parameters and sends it through the repository.
 * Working state lives in the underscore fields, and the `ViewModelData` fields publish copies of
 * it to observers.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.dorbevan.extensions.toArrayList
import com.dorbevan.modals.SabianListModal
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.broadcasters.ActionViewModelLoad
import com.nortatra.uwanjani.helpers.NortatraSystem
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.liveData.ViewModelEvent
import com.nortatra.uwanjani.operations.managers.CategoryTypeManager
import com.nortatra.uwanjani.operations.managers.DistributorManager
import com.nortatra.uwanjani.structures.SabianDistributor
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.SabianProductSku
import com.nortatra.uwanjaniE.modules.sales.adapters.sales.models.StockSellItem
import com.nortatra.uwanjaniE.modules.sales.helpers.SalesHelper
import com.nortatra.uwanjaniE.modules.sales.repositories.SalesRepository
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.modules.sales.structures.SalesConfirmPayload
import com.nortatra.uwanjaniE.modules.sales.structures.SalesNewPayload
import com.nortatra.uwanjaniE.modules.sales.structures.SalesSubmitPayload
import com.nortatra.uwanjaniE.modules.sales.structures.modes.SalesMode
import com.nortatra.uwanjaniE.modules.sales.structures.modes.SalesModePayload
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesCustomerViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesWarehouseViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISellViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl.SalesCurrentWarehouseViewModelImpl
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl.SalesCustomerViewModelImpl
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl.SalesViewModelImpl
import com.nortatra.uwanjaniE.structures.ProductPaymentType
import com.nortatra.uwanjaniE.structures.ProductSaleType
import com.nortatra.uwanjaniE.structures.ProductSell
import com.nortatra.uwanjaniE.structures.SalesPerson
import com.nortatra.uwanjaniE.structures.WareHouse
import com.nortatra.uwanjaniE.viewModels.ProductStockViewModel
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import java.util.HashMap

/**
 * The sales, customer and warehouse interfaces are implemented by delegation to the constructor
 * arguments, so their members and state sit in those objects. The ones used here include
 * `_currentSalesUser`, `_currentCustomer`, `_warehouses`, `_currentWarehouse` and
 * `hasWarehouseContext()`.
 */
open class SalesSellViewModel(
    app: Application,
    private var repository: SalesRepository = SalesRepository(app),
    salesViewModel: ISalesViewModel = SalesViewModelImpl(),
    salesCustomerViewModelImpl: ISalesCustomerViewModel = SalesCustomerViewModelImpl(),
    salesWarehouseViewModelImpl: ISalesWarehouseViewModel = SalesCurrentWarehouseViewModelImpl(),
    private val categoryManager: CategoryTypeManager = CategoryTypeManager(app),
    private val distributorManager: DistributorManager = DistributorManager(app)
): ProductStockViewModel<ProductSell, StockSellItem>(app,
    ProductSell::class.java,
    StockSellItem::class.java), ISalesViewModel by salesViewModel, ISalesCustomerViewModel by salesCustomerViewModelImpl,
    ISalesWarehouseViewModel by salesWarehouseViewModelImpl, StockSellItem.OnSellItemEditListener, ISellViewModel{


    /**
     * Stays false unless a subclass changes it; `afterInitUsageData` publishes it through
     * `canSwitchMode`.
     */
    protected open var _canSwitchMode = false
    /**
     * Set to `hasWarehouseContext()` in `initUsageData`.
     */
    protected open var _isSalesModeActive = false

    /**
     * Null until `setMode` runs. A null mode makes `loadModes` publish the warehouse selection and
     * makes `selectBasedOnMode` fall back to the warehouse picker.
     */
    private var _mode:SalesModePayload? = null

    protected var _saleTypes = ArrayList<ProductSaleType>()
    protected var _paymentTypes = ArrayList<ProductPaymentType>()
    /**
     * Only entries with a non-negative ID reach the confirm payload, through `validPaymentTypes`.
     */
    protected var _selectedPaymentTypes = ArrayList<ProductPaymentType>()

    var _selectedWarehouse:WareHouse? = null
    var _selectedDistributor: SabianDistributor? = null

    /**
     * Assigning a list with exactly one distributor selects it. Any other size leaves the earlier
     * `_selectedDistributor` untouched; it is neither cleared nor replaced.
     */
    protected var _distributors:ArrayList<SabianDistributor> = ArrayList()
        set(value) {
            if(value.size == 1){
                _selectedDistributor = value.first()
            }
            field = value
        }


    val mode = ViewModelData<SalesModePayload?>()

    val selectedWarehouse = ViewModelData<WareHouse?>()
    val selectedDistributor: ViewModelData<SabianDistributor?> = ViewModelData()
    val distributors: ViewModelData<List<SabianDistributor>> = ViewModelData()

    val canSwitchMode = ViewModelData<Boolean>()
    val isSalesModeActive = ViewModelData<Boolean>()

    val showPayments = ViewModelData<SalesConfirmPayload>()
    val confirmedSalesItems = ViewModelData<SalesConfirmPayload>()
    val addNewSaleStock = ViewModelEvent<SalesNewPayload>()


    /**
     * Builds the parameters that `post(stock, ...)` merges over the caller's map. It requires a
     * current customer and throws a NullPointerException without one. A missing route gives an
     * empty RegionID. WarehouseID and DistributorID are added only under warehouse context, and
     * they are empty strings when nothing is selected.
     */
    protected open fun get_defaultParams():HashMap<String, String>{
        return  HashMap<String,String>().apply {
            _currentSalesUser?.let { user ->
                this["UserID"] = user.UserID.toString()
                this["CompanyID"] = user.companyID.toString()
            }

            val date = NortatraSystem.getCurrentDateString()
            this["date"] = date

            this["CustomerID"] = _currentCustomer!!.OutletID.toString()
            this["ContextEnabled"] = hasWarehouseContext().toString()

            this["RegionID"] = _currentRoute?.ID?.toString() ?: ""

            if (hasWarehouseContext()) {
                this["WarehouseID"] = _selectedWarehouse?.ID?.toString() ?: ""
                this["DistributorID"] = _selectedDistributor?.ID?.toString() ?: ""
            }
        }
    }

    /**
     * Rebuilt on every read, so it always reflects the current `_warehouses`; each entry carries
     * the `WareHouse` itself as its value.
     */
    protected val _warehouseListItems: List<SabianListModal.ListItem> get() = _warehouses.map {
        SabianListModal.ListItem(it.getName(), it.getName()).setValue(it)
    }

    protected val _distributorListItems: List<SabianListModal.ListItem> get() = _distributors.map {
        SabianListModal.ListItem(it.Name, it.Name).setValue(it)
    }

    /**
     * Lists every `SalesMode`, titled by its delegate. The value is the enum constant that
     * `selectMode` casts back.
     */
    protected val _modeListItems: List<SabianListModal.ListItem> get() = SalesMode.values().map {
        SabianListModal.ListItem(it.delegate.getTitle(this@SalesSellViewModel)).setValue(it)
    }

    protected val validPaymentTypes get() = _selectedPaymentTypes.filter { it.ID >= 0 }


    fun getData(): StateLiveData<SalesPerson> {
        return repository.data
    }

    /**
     * The three delegated init calls run before `initUsageData`, which reads
     * `hasWarehouseContext()` to pick the sales mode.
     */
    override fun initViewModelElements() {
        super.initViewModelElements()

        SalesHelper.init(currentApplication)

        initSales(bundle, this)
        initCustomer(bundle, this)
        initWarehouse(bundle, this)
        initUsageData()

    }

    /**
     * Mirrors `initViewModelElements`, publishing what was prepared there once the UI is ready.
     */
    override fun initUIElements() {
        super.initUIElements()

        afterInitSales(this)
        afterInitWarehouse(this)
        afterInitCustomer(this)
        afterInitUsageData()

    }

    /**
     * Both lists are cleared before loading, so calling this again does not duplicate entries. The
     * mode is set without notifying, because `afterInitUsageData` publishes it later through
     * `loadModes`.
     */
    protected open fun initUsageData() {
        _saleTypes.clear()
        _saleTypes.addAll(categoryManager.getCategories(ProductSaleType.CATEGORY_TYPE, ProductSaleType::class.java))

        _paymentTypes.clear()

        _paymentTypes.addAll(categoryManager.getCategories(ProductPaymentType.CATEGORY_TYPE, ProductPaymentType::class.java))

        _isSalesModeActive = hasWarehouseContext()

        if (hasWarehouseContext()) {
            setMode(SalesMode.WAREHOUSE, false)
        }

    }

    protected open fun afterInitUsageData() {
        canSwitchMode.postValue(_canSwitchMode)
        isSalesModeActive.postValue(_isSalesModeActive)
        loadModes()
    }

    /**
     * Runs two coroutines. The IO job stores the user, refreshes the parameters and catches any
     * failure into `error`, wrapping non-`SabianException` errors with their message. The UI
     * coroutine joins that job before reading `error`. It then either raises `fatalError` or
     * publishes the loaded data, so observers never see partially refreshed values.
     */
    fun init(user: SalesPerson) {
        var error: SabianException? = null

        val job = viewModelScope.launch(ioDispatcher) {
            _currentSalesUser = user

            try {
                refreshSalesParameters()
                callLoadObservers(ActionViewModelLoad.VIEWMODEL_BEFORE_LOAD_DATA)
            } catch (e: Exception) {
                error = if (e is SabianException) {
                    e
                } else {
                    SabianException(e.message)
                }
            }

        }

        viewModelScope.launch(uiDispatcher) {
            job.join()
            error?.let { exception ->
                fatalError(exception)
            } ?: run {
                onSalesParametersLoad()
                callLoadObservers(ActionViewModelLoad.VIEWMODEL_LOAD_DATA)
            }
        }
    }

    /**
     * Distributors come from the user's assigned list, or from every stored distributor when the
     * user has none. Warehouses come from the user's assigned list, or else the existing
     * `_warehouses`.
     */
    protected open fun refreshSalesParameters() {
        val refreshedDistributors = _currentSalesUser?.assignedDistributors?.toArrayList() ?: distributorManager.getAll(false, false).toArrayList()

        _distributors = refreshedDistributors

        val warehouseList = _currentSalesUser?.assignedWarehouses?.toList() ?: _warehouses

        // Swaps the current warehouse for the equal instance in the new list, so later reads use
        // the refreshed object.
        if(_currentWarehouse != null){
            _currentWarehouse?.let { currentWareHouse ->
                warehouseList.find { it == currentWareHouse }?.let { newWareHouse ->
                    _currentWarehouse = newWareHouse
                }
            }
        }

        // A current warehouse restricts the list to that warehouse only
        val refreshedWarehouses = _currentWarehouse?.let { arrayListOf(it) } ?: warehouseList

        // `setWarehouses` may also pick `_selectedWarehouse`, from a single-entry list or from the
        // customer's own warehouse.
        setWarehouses(refreshedWarehouses)

    }

    /**
     * Runs on the UI dispatcher after a successful refresh. It publishes user, warehouses,
     * distributors and mode, then calls the `init` overload that takes a list, with an empty list.
     */
    protected open fun onSalesParametersLoad() {
        currentSalesUser.postValue(_currentSalesUser)
        warehouses.postValue(_warehouses)
        distributors.postValue(_distributors)
        loadModes()
        init(emptyList())
    }

    /**
     * Only one selection is published: the distributor in DISTRIBUTOR mode, and the warehouse for
     * any other mode or no mode.
     */
    protected open fun loadModes() {
        mode.postValue(_mode)

        if(_mode?.mode == SalesMode.DISTRIBUTOR){
            selectedDistributor.postValue(_selectedDistributor)
        }else {
            selectedWarehouse.postValue(_selectedWarehouse)
        }
    }

    /**
     * Gives each list item the sale types and registers this view model as its edit listener,
     * which routes the quantity, type and remove callbacks below.
     */
    override fun setDefaultListItemSettings(
        stock: ProductSell, item: StockSellItem,
        isSelected: Boolean) {
        super.setDefaultListItemSettings(stock, item, isSelected)
        item.saleTypes = _saleTypes
        item.onSellItemEditListener = this
    }

    /**
     * Treats the requested quantity as both current and confirmed stock for a single confirmed
     * item.
     */
    override fun onBeforeSingleStockConfirmed(stock: ProductSell) {
        stock.currentStock = stock.quantity
        stock.confirmedStock = stock.quantity
    }


    /**
     * The base checks run first and the mode delegate's checks only under warehouse context. Any
     * thrown `SabianException` stops validation before the stock check.
     */
    override suspend fun validate(){
        super.validate()

        if(hasWarehouseContext()){
            _mode?.mode?.delegate?.validate(this)
        }
        validateAgainstCurrentStock()
    }

    /**
     * Checks stock levels. Without warehouse context the sales user's stock is checked; with it,
     * the selected warehouse's stock is checked. An empty or missing stock array rejects the whole
     * sale.
     */
    protected open suspend fun validateAgainstCurrentStock(){
        val stock = if(!hasWarehouseContext()){
            _currentSalesUser?.currentStock ?: emptyArray()
        }else{
            _selectedWarehouse?.currentStock ?: emptyArray()
        }

        if(stock.isEmpty()){
            val title = currentApplication.getString(R.string.ent_retail_unavailable_stock_sell_title)
            val message = currentApplication.getString(R.string.ent_retail_unavailable_stock_sell_message)

            throw SabianException(title, message)
        }

        // Items are matched with `indexOf`, so equality decides the match. The first failing item
        // throws and ends the loop.
        for(salesStock in _selectedStock){
            val stockIndex = stock.indexOf(salesStock)

            if(stockIndex > -1){
                val stockItem = stock[stockIndex]

                // Example: available 5 and quantity 7 fails and reports both numbers. Available 7
                // and quantity 7 passes. A negative availability always fails.
                if(stockItem.availableStock >= 0 && stockItem.availableStock >= salesStock.quantity){
                    continue
                }

                val title = String.format(currentApplication.getString(R.string.ent_retail_out_of_stock_sell_title_product), salesStock.toString(true))

                val message = String.format(currentApplication.getString(R.string.ent_retail_out_of_stock_sell_message_product), salesStock.toString(true), stockItem.availableStock, salesStock.quantity)


                throw SabianException(title, message)

            }else {
                val title = String.format(currentApplication.getString(R.string.ent_retail_unavailable_stock_sell_title_product), salesStock.toString(true))
                val message = String.format(currentApplication.getString(R.string.ent_retail_unavailable_stock_sell_message_product), salesStock.toString(true))

                throw SabianException(title, message)
            }

        }
    }

    /**
     * Opens the payment step; the payload's callback later leads to `confirmAfterPayments`.
     */
    override fun onStockConfirmed() {
        showPayments.postValue(getConfirmPayload())
    }

    /**
     * Requires a current customer and throws a NullPointerException without one.
     */
    override fun onBeforePostNewSku(sku: SabianProductSku) {
        val customer = _currentCustomer!!

        sku.getPriceFor(customer)
    }

    /**
     * Carries the selected stock, all payment types and only the valid selected ones. The lambda
     * runs `confirmAfterPayments` with the payload the payment step returns.
     */
    protected open fun getConfirmPayload(): SalesConfirmPayload {
        return SalesConfirmPayload(
            _selectedStock, _paymentTypes, validPaymentTypes
        ) { payload ->
            confirmAfterPayments(payload)
        }
    }

    /**
     * Replaces the selection with the payload's sales, so edits made during payment are what
     * `post(payload)` later submits.
     */
    protected fun confirmAfterPayments(payload: SalesConfirmPayload){
        _selectedStock = payload.sales
        confirmedSalesItems.postValue(payload)
    }

    /**
     * A signature is always required. The delivery date is checked only for later delivery, and a
     * date before now is rejected.
     */
    protected open fun validateBeforeSubmit(payload: SalesSubmitPayload) {
        payload.getSignature() ?: run {
            throw SabianException("Please attach sales signature")
        }

        if (!payload.getHasLaterDelivery()) {
            return
        }

        val date = payload.getDeliveryDateTime()?: run {
            throw SabianException("Please provide valid delivery date and time")
        }

        val now = DateTime.now()

        if (date.isBefore(now)) {
            SabianUtilities.WriteLog("Delivery date $date now date $now")
            throw SabianException("The delivery date is invalid. Please provide a delivery date that's later than now")
        }
    }

    /**
     * Copies the item's own quantity into its backing sell, not the `value` argument. `editItem`
     * then refreshes the list.
     */
    override fun onQuantityChange(value: Int, item: StockSellItem) {
        item.sell?.quantity = item.quantity
        editItem(item, true)
    }

    override fun onSellTypeChange(type: ProductSaleType, item: StockSellItem) {
        item.sell?.saleType = item.saleType
        editItem(item, true)
    }

    override fun onItemRemove(item: StockSellItem) {
        deleteItem(item)
    }

    /**
     * With `notify` false only the field changes, and observers are not told.
     */
    protected fun setSelectedWarehouse(wareHouse: WareHouse?, notify:Boolean = true){
        _selectedWarehouse = wareHouse

        if(notify){
            selectedWarehouse.postValue(wareHouse)
        }

    }

    protected fun setSelectedDistributor(distributor: SabianDistributor?, notify:Boolean = true){
        _selectedDistributor = distributor
        if(notify){
            selectedDistributor.postValue(distributor)
        }

    }


    /**
     * Choosing a mode replaces `_mode` with a new payload and notifies observers.
     */
    fun selectMode(){
        listAlert("Select Mode", _modeListItems, false) {item ->
            val value = item.getValue() as SalesMode
            setMode(value, true)
        }
    }

    /**
     * The delegate builds a new payload from this view model. A null mode leaves `_mode` null, and
     * `_mode?.mode` then assigns nothing.
     */
    protected fun setMode(mode: SalesMode?, notify: Boolean = true) {
        this._mode = mode?.delegate?.create(this)

        _mode?.mode = mode

        if (notify) {
            this.mode.postValue(_mode)
        }
    }

    /**
     * Lets the current mode's delegate run the selection, or opens the warehouse picker when no
     * mode is set.
     */
    fun selectBasedOnMode() {
        (_mode?.mode?.delegate) ?. apply {
            onSelect(this@SalesSellViewModel)
        } ?:run {
            selectWarehouse()
        }
    }

    fun selectDistributor(){
       val items = _distributorListItems
        listAlert("Select ${terms._distroTerm}", items, true) {item ->
            setSelectedDistributor(item.getValue() as SabianDistributor, true)
        }
    }

    fun selectWarehouse(){
        val items = _warehouseListItems
        listAlert("Select ${terms._warehouseTerm}", items, true) {item ->
            setSelectedWarehouse(item.getValue() as WareHouse, true)
        }
    }

    /**
     * A single warehouse is selected first. The customer's warehouse, matched by ID, then
     * overrides it. Example: list [A, B] with the customer on B selects B; list [A] with the
     * customer on C keeps A.
     */
    protected fun setWarehouses(value: List<WareHouse>){
        if(value.size == 1){
            _selectedWarehouse = value.first()
        }

        _currentCustomer?.let { customer ->
            val customerWarehouseId = customer.wareHouse?.ID
            SabianUtilities.WriteLog("The warehouse id for current customer is ${customerWarehouseId}")
            value.find { it.ID == customerWarehouseId }?.let {
                _selectedWarehouse = it
                SabianUtilities.WriteLog("Found selected warehouse from current customer")
            } ?: SabianUtilities.WriteLog("Not found selected warehouse from current customer")
        }

        _warehouses = value
    }


    /**
     * Emits an event for adding the new SKU as a sale line, with the current sale types.
     */
    override fun onPostNewSku(sku: SabianProductSku) {
        addNewSaleStock.postValue(SalesNewPayload(sku, _saleTypes))
    }

    fun get(salesPerson: SalesPerson, params: HashMap<String, String>) {
        repository.get(salesPerson, params)
    }

    /**
     * Writes into the given map, so a caller-supplied map is changed. A new map is made per call
     * when none is given. It requires a current sales user and throws a NullPointerException
     * otherwise.
     */
    fun get(params: HashMap<String, String> = HashMap()) {
        _currentSalesUser?.let {
            params["UserID"] = it.UserID.toString()
            params["CompanyID"] = it.companyID.toString()
        }

        params["UserType"] = "sales"
        params["hasWarehouseContext"] = hasWarehouseContext().toString()

        get(_currentSalesUser!!, params)
    }

    fun post(salesPerson: SalesPerson,
             customer: Customer, stock: ArrayList<ProductSell>, params: HashMap<String, String>, submitAsOrder:Boolean = false
    ) {
       repository.post(salesPerson, customer, stock, params, submitAsOrder)
    }

    /**
     * A validation failure is reported through `validateError` and nothing is posted. The
     * payload's parameters are copied into a new map, so merging the defaults leaves the map
     * returned by `getParams()` as it is.
     */
    fun post(payload: SalesSubmitPayload, submitAsOrder: Boolean = false){

        try {
            validateBeforeSubmit(payload)
        } catch (ex: SabianException) {
            validateError(ex)
            return
        }

        val params = HashMap<String, String>()

        params.putAll(payload.getParams())

        post(_selectedStock, params, submitAsOrder)
    }

    /**
     * The defaults are merged last, so they override caller keys with the same name. It requires
     * both a current sales user and a current customer, and throws a NullPointerException
     * otherwise.
     */
    fun post(stock: ArrayList<ProductSell>, params: HashMap<String, String>, submitAsOrder:Boolean = false) {
        params.putAll(get_defaultParams())

        post(_currentSalesUser!!,
            _currentCustomer!!, stock, params, submitAsOrder)
    }
}
