/*
 * Loads and lists product stock variance for one warehouse between two dates. Warehouse state
 * comes from FactoryWarehouseViewModelImpl by delegation, so initViewModelElements must resolve
 * the warehouse before any get call, because get dereferences _warehouse with !!. The dates live
 * in private fields whose setters mirror each change into observable holders. get builds the
 * request parameters and hands them to the repository, whose data holder getData exposes. Incoming
 * ProductStock rows are turned into ProductVariant items and bound onto StockVariantItem views.
 */
package com.nortatra.uwanjaniE.modules.factory.viewModels.warehouse

import android.app.Application

import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.liveData.ViewModelEvent
import com.nortatra.uwanjani.models.utilities.DateSelectionParams
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjaniE.adapters.stock.models.StockVariantItem
import com.nortatra.uwanjaniE.modules.factory.repositories.warehouse.FactoryWarehouseStockRepository
import com.nortatra.uwanjaniE.modules.factory.viewModels.warehouse.sources.FactoryWarehouseViewModelImpl
import com.nortatra.uwanjaniE.modules.factory.viewModels.warehouse.sources.IFactoryWarehouseViewModel
import com.nortatra.uwanjaniE.structures.ProductStock
import com.nortatra.uwanjaniE.structures.ProductVariant
import com.nortatra.uwanjaniE.viewModels.ProductStockViewModel

import org.joda.time.LocalDate

/**
 * The repository defaults to one built from the same Application, and the list base class is typed
 * on ProductVariant rows shown as StockVariantItem.
 */
class FactoryWarehouseStockVarianceViewModel(app: Application, private var repository : FactoryWarehouseStockRepository = FactoryWarehouseStockRepository(app)):
    ProductStockViewModel<ProductVariant, StockVariantItem>(app,ProductVariant::class.java,StockVariantItem::class.java), IFactoryWarehouseViewModel by FactoryWarehouseViewModelImpl()
{
    //Date range of the variance

    private var _dateFrom : LocalDate = LocalDate.now()
        set(value) {
            // The date is posted before the field is stored, so each later assignment reaches
            // observers; the initial today value is set by the initializer without the setter, so
            // dateFrom holds nothing until a date is set.
            dateFrom.postValue(value)
            field = value
        }
    private var _dateTo : LocalDate = LocalDate.now()
        set(value) {
            dateTo.postValue(value)
            field = value
        }

    var dateFrom : ViewModelData<LocalDate> = ViewModelData()
    var dateTo : ViewModelData<LocalDate> = ViewModelData()
    var showDateFrom : ViewModelEvent<DateSelectionParams> = ViewModelEvent()
    var showDateTo : ViewModelEvent<DateSelectionParams> = ViewModelEvent()

    fun setDateFrom(dateFrom: LocalDate){
        _dateFrom = dateFrom
    }
    fun setDateTo(dateTo: LocalDate){
        _dateTo = dateTo
    }

    fun pickDateFrom(){
        // The picker gets the current start date together with today's date.
        showDateFrom.postValue(DateSelectionParams(_dateFrom, LocalDate.now()))
    }

    fun pickDateTo(){
        showDateTo.postValue(DateSelectionParams(_dateTo, LocalDate.now()))
    }

    fun getData(): StateLiveData<ArrayList<ProductStock>> {
        return repository.data
    }

    @Throws(SabianException::class)
    override fun initViewModelElements() {
        // The parent runs first; initWarehouse then throws SabianException when neither the bundle
        // nor earlier state gives a warehouse.
        super.initViewModelElements()
        initWarehouse(bundle,this)
    }

    override fun initUIElements() {
        super.initUIElements()
        // The warehouse is posted only after the UI elements exist.
        afterInitWarehouse(this)
    }

    fun init(list: List<ProductStock>) {
        // Each ProductStock is converted with getFrom, then passed to the inherited list init.
        init(list.map { ProductVariant().getFrom(it) })
    }

    /**
     * Pre-orders and reorder limits are copied onto the row after the base settings are applied.
     */
    override fun setDefaultListItemSettings(stock: ProductVariant, item: StockVariantItem, isSelected: Boolean) {
        super.setDefaultListItemSettings(stock, item, isSelected)
        item.setProductStock(stock)
        item.preOrders = stock.preOrders
        item.maxReorder = stock.maxReorderLevel
        item.minReorder = stock.minReorderLevel
    }

    /**
     * The stored dates are sent as Joda ISO strings (year-month-day).
     */
    fun get(params : HashMap<String,String> = HashMap())
    {
        get(_dateFrom.toString(),_dateTo.toString(),params)
    }

    fun get(dateFrom: String, dateTo: String, params : HashMap<String,String> = HashMap())
    {
        // User parameters are attached first, so the date keys below replace any with the same
        // name.
        attachUserParameters(params)

        //Bind action param type
        if(params["action"] == null)
            // An action supplied by the caller is kept; the variance action fills in only when
            // none is given.
            params["action"] = "warehouseVariance"
        //Bind date range params
        params["DateFrom"] = dateFrom
        // The dates always overwrite existing values, and the fetch fails with a null error if the
        // warehouse was never resolved.
        params["DateTo"] = dateTo
        //Fetch warehouse variance
        repository.get(_warehouse!!,params)
    }
}
