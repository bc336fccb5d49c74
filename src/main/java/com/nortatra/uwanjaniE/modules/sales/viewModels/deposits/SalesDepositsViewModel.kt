/*
 * Lists sales deposits, lets the user view or edit them, and starts new deposits from a computed
 * sales total. The constructor defaults build the repository and the sales and warehouse
 * delegates, and salesManager is optional. initViewModelElements sets up the filter, the sales and
 * warehouse state and the offline sales total. initUIElements then finishes the delegates, gives
 * the filter the warehouse list and posts ready. Rows in edit mode call back into the edit
 * listener methods, which write the changed field and re-submit the row.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.deposits

import android.app.Application
import android.view.View
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjaniE.modules.sales.adapters.deposit.ItemSalesDeposit
import com.nortatra.uwanjaniE.modules.sales.operations.managers.sales.SalesRecordsManager
import com.nortatra.uwanjaniE.modules.sales.repositories.SalesDepositRepository
import com.nortatra.uwanjaniE.modules.sales.structures.SalesDeposit
import com.nortatra.uwanjaniE.modules.sales.structures.deposit.SalesDepositNewPayload
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesWarehouseViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl.SalesCurrentWarehouseViewModelImpl
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl.SalesViewModelImpl
import com.nortatra.uwanjaniE.modules.sales.viewModels.warehouse.reports.filters.WarehouseNormalViewModelFilter
import com.nortatra.uwanjaniE.viewModels.AnyStockViewModel

class SalesDepositsViewModel(
    app: Application,
    private var repository: SalesDepositRepository = SalesDepositRepository(
        app
    ),
    salesViewModelImpl: ISalesViewModel = SalesViewModelImpl(),
    currentWarehouseViewModelImpl: ISalesWarehouseViewModel = SalesCurrentWarehouseViewModelImpl(),
    private var salesManager: SalesRecordsManager? = null
) : AnyStockViewModel<SalesDeposit, ItemSalesDeposit>(
    app,
    SalesDeposit::class.java,
    ItemSalesDeposit::class.java
),
    ISalesViewModel by salesViewModelImpl,
    ISalesWarehouseViewModel by currentWarehouseViewModelImpl,
    ItemSalesDeposit.OnSalesDepositEditListener {

    val data: StateLiveData<ArrayList<SalesDeposit>>
        get() = repository.data

    val addNewDeposit = ViewModelData<SalesDepositNewPayload>()

    private var _totalSales: Double = 0.0
    var isEdit = false

    /**
     * The filter's callback calls get() with empty params, so each filter change re-fetches using
     * only filter.params.
     */
    var filter = WarehouseNormalViewModelFilter(this) {
        get()
    }

    /**
     * The payload carries the current warehouse list and _totalSales, which stays 0.0 until
     * initTotalSales has run.
     */
    fun addNewDeposit() {
        addNewDeposit.postValue(
            SalesDepositNewPayload(
                _warehouses,
                _totalSales,
                proceed = true
            )
        )
    }

    /**
     * isEdit must be set before rows are bound, because setDefaultListItemSettings reads it to
     * pick view or edit mode; init starts from an empty list.
     */
    fun initEdit() {
        isEdit = true
        init(listOf())
    }

    private fun initTotalSales() {
        // Uses the injected manager when one was given, otherwise builds a new one on every call.
        val manager = salesManager ?: SalesRecordsManager(currentApplication)
        // Each of route, warehouse and user becomes a null filter when unset; the extra condition
        // keeps only sales whose IsOnline column is "0".
        val sales = manager.getAllSales(
            _currentRoute?.let { arrayOf(it.ID) },
            _currentWarehouse?.let { arrayOf(it.ID) },
            _currentUser?.let { arrayOf(it.UserID) },
            null,
            false,
            false,
            false,
            arrayOf(
                "IsOnline = ?" to arrayOf("0")
            )
        )
        // Sums totalAfterTax, e.g. sales of 100.0 and 50.5 give 150.5; no matching sales give 0.0.
        this._totalSales = sales.map {
            it.totalAfterTax
        }.sum()
        SabianUtilities.WriteLog("Found sales as ${this._totalSales}")
    }

    override fun initViewModelElements() {
        super.initViewModelElements()

        //init filter
        this.filter.init()

        //Initialize sales related data
        initSales(bundle, this)

        //Initialize warehouse data
        initWarehouse(bundle, this)

        this.initTotalSales()

        // When a current warehouse is set, the warehouse list is narrowed to that one alone;
        // otherwise it stays as the delegate left it.
        this._currentWarehouse?.let {
            this._warehouses = listOf(it)
        }
    }

    override fun initUIElements() {
        super.initUIElements()

        //afterInit sales data
        afterInitSales(this)

        //afterInit warehouse data
        afterInitWarehouse(this)

        // The filter must receive the warehouse list before afterInit runs.
        filter._warehouses = this._warehouses
        filter.afterInit()

        postReady(true)
    }

    override fun setDefaultListItemSettings(
        stock: SalesDeposit,
        item: ItemSalesDeposit,
        isSelected: Boolean
    ) {
        super.setDefaultListItemSettings(stock, item, isSelected)
        item.deposit = stock
        // In view mode the uploaded image is shown from its URL string, with an error when it is
        // null or empty; in edit mode the local paymentImage is shown, and nothing happens when it
        // is null.
        item.onImageSelectAction = { x: ItemSalesDeposit, _: View ->
            if (!isEdit) {
                x.deposit.paymentImageString?.let {
                    if (!SabianUtilities.IsStringEmpty(it)) {
                        imageAlert(
                            url = it,
                            asUrl = true
                        )
                    } else {
                        error("No image found")
                    }
                } ?: run {
                    error("No image found")
                }
            } else {
                x.deposit.paymentImage?.let {
                    imageAlert(
                        it
                    )
                }
            }
        }
        item.isForView = !isEdit
        if (isEdit) {
            // Only edit-mode rows get this view model as listener, so view-mode rows never reach
            // the edit callbacks.
            item.onSalesDepositEditListener = this
        }
    }

    override fun onItemRemove(item: ItemSalesDeposit) {
        this.deleteItem(item, true)
    }

    override fun onTotalDepositEdit(value: Double, item: ItemSalesDeposit) {
        // Each edit writes the field on the row's deposit, rebinds the row with it, then passes
        // the row to editItem.
        item.deposit.totalDeposited = value
        item.setStock(item.deposit)
        this.editItem(item, true)
    }

    override fun onTotalReceivedEdit(value: Double, item: ItemSalesDeposit) {
        item.deposit.totalReceived = value
        item.setStock(item.deposit)
        this.editItem(item, true)
    }

    override fun onVarianceDescriptionEdit(description: String, item: ItemSalesDeposit) {
        item.deposit.varianceExplanation = description
        item.setStock(item.deposit)
        this.editItem(item, true)
    }

    /**
     * The caller's map is changed in place, and filter values replace any keys it already holds.
     */
    fun get(extraParams: HashMap<String, String> = HashMap()) {
        //Attach filter parameters
        extraParams.putAll(filter.params)
        this.repository.get(extraParams)
    }

    fun post(extraParams: HashMap<String, String> = HashMap()) {
        // User parameters are added to the caller's map before the selected stock is sent for
        // creation.
        attachUserParameters(extraParams)
        this.repository.create(
            this._selectedStock,
            extraParams
        )
    }

    fun filterCreatedStock(stock: List<SalesDeposit>) {
        // Clears both image fields on every given deposit in place.
        stock.forEach {
            it.paymentImage = null
            it.paymentImageString = null
        }
    }
}
