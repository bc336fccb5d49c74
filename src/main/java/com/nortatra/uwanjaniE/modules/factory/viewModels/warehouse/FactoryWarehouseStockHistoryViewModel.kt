/*
 * Backs a screen that lists a factory warehouse's stock history between two dates, fetched through
 * FactoryWarehouseStockRepository. Warehouse state and setup live in
 * FactoryWarehouseViewModelImpl, and the IFactoryWarehouseViewModel members only forward to it.
 * The date range is held in private fields whose setters also post to observable data, and the
 * pick methods raise events that ask the UI to show a date picker. The warehouse is read from the
 * bundle during view-model setup and handed on during UI setup, and get needs it before it can
 * query.
 */
package com.nortatra.uwanjaniE.modules.factory.viewModels.warehouse

import android.app.Application
import android.os.Bundle

import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.liveData.ViewModelEvent
import com.nortatra.uwanjani.models.utilities.DateSelectionParams
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.adapters.stock.models.StockHistoryItem
import com.nortatra.uwanjaniE.modules.factory.repositories.warehouse.FactoryWarehouseStockRepository
import com.nortatra.uwanjaniE.modules.factory.viewModels.warehouse.sources.FactoryWarehouseViewModelImpl
import com.nortatra.uwanjaniE.modules.factory.viewModels.warehouse.sources.IFactoryWarehouseViewModel
import com.nortatra.uwanjaniE.structures.ProductStock
import com.nortatra.uwanjaniE.structures.WareHouse
import com.nortatra.uwanjaniE.viewModels.ProductStockViewModel

import org.joda.time.LocalDate

class FactoryWarehouseStockHistoryViewModel(app: Application,
                                                 private val repository: FactoryWarehouseStockRepository = FactoryWarehouseStockRepository(app)
): ProductStockViewModel<ProductStock, StockHistoryItem>(app, ProductStock::class.java, StockHistoryItem::class.java),
        IFactoryWarehouseViewModel {

    val data: StateLiveData<ArrayList<ProductStock>>
        get() = repository.data

    private val delegate = FactoryWarehouseViewModelImpl()

    var dateFrom: ViewModelData<LocalDate> = ViewModelData()
    /**
     * Starts as today's date; the initializer bypasses the setter, so dateFrom is not posted until
     * a date is set.
     */
    private var _dateFrom: LocalDate = LocalDate.now()
        set(value) {
            dateFrom.postValue(value)
            field = value
        }

    var dateTo: ViewModelData<LocalDate> = ViewModelData()
    private var _dateTo: LocalDate = LocalDate.now()
        set(value) {
            dateTo.postValue(value)
            field = value
        }

    var showDateFrom: ViewModelEvent<DateSelectionParams> = ViewModelEvent()

    var showDateTo: ViewModelEvent<DateSelectionParams> = ViewModelEvent()

    fun setDateFrom(dateFrom: LocalDate) {
        _dateFrom = dateFrom
    }

    fun setDateTo(dateTo: LocalDate) {
        _dateTo = dateTo
    }

    fun pickDateFrom() {
        // The event carries the current start date together with today's date.
        showDateFrom.postValue(DateSelectionParams(_dateFrom, LocalDate.now()))
    }

    fun pickDateTo() {
        showDateTo.postValue(DateSelectionParams(_dateTo, LocalDate.now()))
    }

    @Throws(SabianException::class)
    override fun initViewModelElements() {
        super.initViewModelElements()
        // Reads the warehouse from the bundle here so it is in place before afterInitWarehouse
        // runs in initUIElements.
        initWarehouse(bundle, this)
    }

    override fun initUIElements() {
        super.initUIElements()
        afterInitWarehouse(this)
    }

    override fun setDefaultListItemSettings(stock: ProductStock, item: StockHistoryItem, isSelected: Boolean) {
        super.setDefaultListItemSettings(stock, item, isSelected)
        item.issuingStock = stock.currentStock
        // Uses a 12-hour clock with an AM/PM marker; when dateAdded is null, the raw createdOn
        // value is shown.
        item.date = stock.dateAdded?.toString("yyyy-MM-dd hh:mm a") ?: stock.createdOn
    }

    /**
     * Joda's LocalDate.toString gives yyyy-MM-dd, so with both defaults untouched the range is
     * today to today.
     */
    fun get(params: HashMap<String, String> = HashMap()) {
        get(_dateFrom.toString(), _dateTo.toString(), params)
    }

    fun get(dateFrom: String, dateTo: String, params: HashMap<String, String> = HashMap()) {
        attachUserParameters(params)
        // An action the caller supplied is kept; only an absent one falls back to
        // warehouseHistory.
        if (params["action"] == null) {
            params["action"] = "warehouseHistory"
        }
        params["DateFrom"] = dateFrom
        params["DateTo"] = dateTo
        // _warehouse must already be set by initWarehouse; the !! throws if it is still null.
        repository.get(_warehouse!!, params)
    }

    override fun afterInitWarehouse(viewModel: SabianViewModel) {
        delegate.afterInitWarehouse(viewModel)
    }

    override var warehouse: ViewModelData<WareHouse>
        get() = delegate.warehouse
        set(value) {
            delegate.warehouse = value
        }

    override var _warehouse: WareHouse?
        get() = delegate._warehouse
        set(house) {
            delegate._warehouse = house
        }

    @Throws(SabianException::class)
    override fun initWarehouse(bundle: Bundle?, viewModel: SabianViewModel) {
        delegate.initWarehouse(bundle, viewModel)
    }

    override fun postWarehouse() {
        delegate.postWarehouse()
    }
}
