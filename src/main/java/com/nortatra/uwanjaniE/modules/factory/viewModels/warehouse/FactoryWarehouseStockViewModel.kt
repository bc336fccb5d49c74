/*
 * View model for issuing product stock from a warehouse to a chosen factory. init loads the
 * factories and the usual stock on the IO dispatcher, then on the UI dispatcher checks that at
 * least one factory exists and posts factories, the selected factory and the stock to observers.
 * Edits made inside list items come back through the listener callbacks, which store the value on
 * the item and call editItem. Before posting, validate requires a selected factory and checks
 * every selected stock against that factory's current stock; post then fills the request params
 * and passes them, the warehouse and the selected stock to the repository.
 */
package com.nortatra.uwanjaniE.modules.factory.viewModels.warehouse

import android.app.Application
import android.graphics.Bitmap

import androidx.lifecycle.viewModelScope

import com.dorbevan.modals.SabianListModal
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjaniE.adapters.stock.models.StockEditItem
import com.nortatra.uwanjaniE.modules.factory.repositories.warehouse.FactoryWarehouseRepository
import com.nortatra.uwanjaniE.modules.factory.repositories.warehouse.FactoryWarehouseStockRepository
import com.nortatra.uwanjaniE.modules.factory.structures.FactoryOnlineData
import com.nortatra.uwanjaniE.modules.factory.viewModels.warehouse.sources.FactoryWarehouseViewModelImpl
import com.nortatra.uwanjaniE.modules.factory.viewModels.warehouse.sources.IFactoryWarehouseViewModel
import com.nortatra.uwanjaniE.structures.Factory
import com.nortatra.uwanjaniE.structures.ProductStock
import com.nortatra.uwanjaniE.structures.WareHouse
import com.nortatra.uwanjaniE.viewModels.ProductStockViewModel

import java.util.ArrayList
import java.util.HashMap

import kotlinx.coroutines.launch

/**
 * Both repositories are built from the application unless given, and are open so subclasses can
 * replace them. Members of IFactoryWarehouseViewModel are delegated to
 * factoryWarehouseViewModelImpl.
 */
open class FactoryWarehouseStockViewModel(app: Application,
                                     protected open var repository: FactoryWarehouseStockRepository = FactoryWarehouseStockRepository(
                                         app,),
                                     protected open var detailsRepository: FactoryWarehouseRepository = FactoryWarehouseRepository(
                                         app
                                     ),
                                     factoryWarehouseViewModelImpl : FactoryWarehouseViewModelImpl = FactoryWarehouseViewModelImpl()) :
    ProductStockViewModel<ProductStock, StockEditItem>(app,
                                                       ProductStock::class.java,
                                                       StockEditItem::class.java),
    StockEditItem.OnListIssueItemEditListener, IFactoryWarehouseViewModel by factoryWarehouseViewModelImpl {

    //region Variables
    var factories : ViewModelData<Array<Factory>> = ViewModelData()

    /**
     * Observable copy of _selectedFactory; it is only posted when selectFactory runs with updateUI
     * true or when afterDataLoad runs.
     */
    var selectedFactory : ViewModelData<Factory> = ViewModelData()

    /**
     * Stays null until the user picks a factory or only one is loaded; validate rejects a null
     * value.
     */
    protected var _selectedFactory : Factory? = null

    // A single available factory is selected automatically
    protected var _factories : Array<Factory> = arrayOf()
    set(value){
        // Passing false means nothing is posted from this setter, which init calls on the IO
        // dispatcher; afterDataLoad posts the selection later. With two or more factories an
        // earlier selection is kept.
        if(value.count() == 1) selectFactory(value.first(),false)
        field = value
    }

    /**
     * When true, stock that is not new is shown in package units (see setDefaultListItemSettings).
     */
    protected open val usePackagingUnits = true
    //endregion

    //region Init
    override fun initViewModelElements() {
        super.initViewModelElements()
        // initWarehouse comes from the delegated implementation and receives the view model's
        // bundle.
        initWarehouse(bundle, this)
    }

    override fun initUIElements() {
        super.initUIElements()
        afterInitWarehouse(this)
    }

    open fun init(data : FactoryOnlineData){
       // If no factories arrive, the stock init is skipped, but the UI coroutine below still runs
       // and validateEntry then raises a fatal error.
       val syncJob = viewModelScope.launch(ioDispatcher) {
            initCurrentUser()
            _factories = data.factories
            if(_factories.isEmpty()) return@launch
            init(data.usualStock.toList())
        }

        viewModelScope.launch(uiDispatcher) {
            // Waiting on the job makes sure _factories and the stock are set before they are
            // validated and posted.
            syncJob.join()

            try{
                validateEntry(data)
            }catch (e : SabianException){
                fatalError(e)
                // Returning here means afterDataLoad never posts anything for invalid data.
                return@launch
            }

            afterDataLoad(data)
        }
    }

    protected open fun afterDataLoad(data: FactoryOnlineData) {
        factories.postValue(_factories)

        // With exactly one factory it becomes the selection, replacing any earlier one; with
        // several, the current selection, possibly null, is posted unchanged.
        if(_factories.count() == 1) _selectedFactory = _factories.first()

        selectedFactory.postValue(_selectedFactory)

        stock.postValue(_stock)
    }

    protected open fun validateEntry(data: FactoryOnlineData) {
        if(_factories.isEmpty()) throw SabianException("No $_factoryTerms","No $_factoryTerms could be loaded. You cannot issue products without selecting $_factoryTerm")
    }

    //endregion

    //region Setup list
    protected val _factoryTerm : String get() = terms._factoryTerm

    protected val _factoryTerms : String get() = terms._factoryTerms

    /**
     * Each factory becomes a list entry holding its ID, its name and the Factory itself as value,
     * which selectFactory() casts back.
     */
    protected val selectItems : List<SabianListModal.ListItem> get() = _factories.map{ SabianListModal.ListItem(it.ID,it.name).setValue(it)}

    override fun setDefaultListItemSettings(item: StockEditItem, isSelected: Boolean) {
        super.setDefaultListItemSettings(item, isSelected)

        item.onItemSelected = { issueItem, _ -> selectOrUnSelectItem(issueItem) }
        item.setOnItemRemoved({ deleteItem(it)  })
        item.onItemEdited = { editItem(it, true) }

        item.onStockListIssueItemEditListener = this
    }

    override fun setDefaultListItemSettings(
        stock: ProductStock,
        item: StockEditItem,
        isSelected: Boolean
    ) {
        // Changes the stock object itself before the base settings run: loaded stock with
        // packageUnits 4 gets currentStock 4, while new stock keeps its value.
        if(usePackagingUnits && !stock.isNewStock) stock.currentStock = stock.packageUnits

        super.setDefaultListItemSettings(stock, item, isSelected)
    }

    override fun getProductStockFrom(item: StockEditItem, isEdit: Boolean): ProductStock {
        val productStock = item.productStock
        if(isEdit){
            // Only edits copy the item's quantity, expiry date and batch number onto the stock;
            // the same object is returned, so changes apply in place. The !! throws if the item
            // holds no stock.
            productStock?.currentStock = item.issuingStock
            productStock?.expiryDate = item.expiryDate
            productStock?.batchNumber = item.batchNumber
        }

        return productStock!!
    }

    override fun selectOrUnselectAllItem(item: StockEditItem, isSelected: Boolean) {
        // Only the item's flag changes; the selection list is not touched here.
        item.isMultiSelected = isSelected
    }
    //endregion

    //region Select Factory
    fun selectFactory(){
        // The chosen entry's value is cast back to Factory and selected with a UI update.
        listAlert("Select $_factoryTerm",selectItems, true){ selectFactory(it.value as Factory) }
    }

    fun selectFactory(factory : Factory) = selectFactory(factory,true)

    protected fun selectFactory(factory : Factory, updateUI : Boolean = false){
        _selectedFactory = factory

        if(updateUI) selectedFactory.postValue(factory)
    }

    //endregion

    //region Issue
    override fun onListIssuingItemsEdit(value: Int, item: StockEditItem) {
        // Each edit callback stores the value on the item and then calls editItem with true, the
        // same flag the item's own edit callback uses.
        item.issuingStock = value
        editItem(item, true)
    }

    override fun onListExpiryDateEdit(value: String, item: StockEditItem) {
        item.expiryDate = value
        editItem(item, true)
    }

    override fun onListBatchNumberEdit(value: String, item: StockEditItem) {
        item.batchNumber = value
        editItem(item, true)
    }

    override suspend fun validate() {
        super.validate()

        if(_selectedFactory == null) throw  SabianException("No ${terms._factoryTerm} selected")

        validateItems()
    }

    // Every selected stock must exist in the selected factory's stock with enough quantity
    protected open fun validateItems(){
        val term = _factoryTerm
        val factoryStock = _selectedFactory?.currentStock
        val selectedStock = _selectedStock

        // A null or empty factory stock list fails before any item is checked.
        if(factoryStock.isNullOrEmpty()) throw SabianException("No available stock","The selected $term does not have any available stock")

        for(stock in selectedStock){
            // Matching uses ProductStock equality. With 10 available, a request of 12 fails as
            // exceeded, 0 fails the quantity rule and 5 passes; a stock not found fails as
            // unavailable.
            val index = factoryStock.indexOf(stock)
            if(index > -1){
                val factoryPStock = factoryStock[index]
                if(factoryPStock.availableStock < stock.currentStock){
                    throw SabianException("Stock Exceeded","The amount specified for ${stock.toString(true)} is above the available stock for the selected $term (Amount specified : ${stock.currentStock}. Available $term stock : ${factoryPStock.availableStock})")
                }else if(stock.currentStock <= 0){
                    throw SabianException("Quantity for ${stock.toString(true)} must be greater than 0")
                }
            }else{
                throw SabianException("Stock Unavailable","The stock ${stock.toString(true)} is not available in the selected $term")
            }
        }
    }

    /**
     * params is filled in place and then sent; a null _warehouse throws before anything is posted.
     */
    open fun post(signature: Bitmap?,remarks : String?,params : HashMap<String,String> = hashMapOf()){
        prepareSubmitParams(params,signature,remarks)

        val warehouse = _warehouse!!
        repository.post(params,warehouse,_selectedStock)
    }

    protected open fun prepareSubmitParams(params: HashMap<String, String>, signature: Bitmap?, remarks: String?) {
        val user = getUser()
        // An empty string is sent when no factory is selected.
        params["FactoryID"] = _selectedFactory?.ID?.toString() ?: ""

        params["WarehouseID"] = _warehouse!!.ID.toString()

        params["UserID"] = user?.UserID.toString()
        params["CompanyID"] = user?.companyID.toString()

        signature?.let {
            // The Signature key is only added when a signature bitmap is given.
            params["Signature"] = SabianUtilities.getImageToBase64(
                signature,
                50
            )
        }
        params["Remarks"] = remarks ?: ""
        // The date is taken when the request is built, not when validation ran.
        params["Date"] = SabianUtilities.getDateTimeNowString(getApplication(), null)
    }

    open fun post(
        params: HashMap<String, String>,
        warehouse: WareHouse,
        stock: ArrayList<ProductStock>,
        deletedStock: ArrayList<ProductStock>
    ) {
        // This overload also sends deleted stock and does not call prepareSubmitParams, so the
        // caller must supply the params.
        repository.post(params,warehouse,stock, deletedStock)
    }

    //endregion

    //region get
    val data : StateLiveData<ArrayList<ProductStock>>
        get() =  repository.data

    /**
     * Filled by getDetails, which requests the warehouse details from detailsRepository.
     */
    val detailsData : StateLiveData<FactoryOnlineData>
        get() =  detailsRepository.getData()


    /**
     * Loads the warehouse's stock into data; a null _warehouse throws.
     */
    open fun get(params: HashMap<String, String>) {
        val warehouse = _warehouse!!
        repository.get(warehouse,params)
    }

    fun getDetails(params: HashMap<String, String>) {
        val warehouse = _warehouse!!
        detailsRepository.get(warehouse,params)
    }

    //endregion
}
