/*
 * A generic view model for inventory stock lists that syncs an InventoryData snapshot in the
 * background, turns item-level edits into changes on the backing stock, checks the selection
 * against the subject's own stock, and hands requests to an InventoryStockRepository. Control
 * starts with init(data). That call fills the catalog, currency and stock list on the IO
 * dispatcher, then on the UI dispatcher it either reports a fatal error or posts the catalog and
 * current user. List items call back into this class through
 * ItemInventoryIssue.OnItemActionListener, and each edit ends in editItem or selectOrUnSelectItem.
 * The shared fields _subjectCurrentStock and _inventoryConditions are filled in beforeProductsLoad
 * and later read by validation and item setup.
 */
package com.nortatra.uwanjaniE.modules.inventory.viewModels

import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.viewModelScope
import com.dorbevan.utilities.SabianUtilities
import com.dorbevan.utilities.tasks.search.OnLinearDataSearchListener
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.extensions.formatWithParams
import com.nortatra.uwanjani.helpers.NortatraSystem
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.liveData.ViewModelEvent
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjaniE.modules.inventory.adapters.models.ItemInventoryIssue
import com.nortatra.uwanjaniE.modules.inventory.adapters.models.ItemInventoryItem
import com.nortatra.uwanjaniE.modules.inventory.helpers.InventoryHelper
import com.nortatra.uwanjaniE.modules.inventory.repositories.InventoryStockRepository
import com.nortatra.uwanjaniE.modules.inventory.structures.InventoryData
import com.nortatra.uwanjaniE.modules.inventory.viewModels.sources.IInventorySubjectViewModel
import com.nortatra.uwanjaniE.modules.inventory.viewModels.sources.InventorySubjectViewModelImpl
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryCatalog
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryCondition
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryStock
import com.nortatra.uwanjaniE.viewModels.ProductStockViewModel
import kotlinx.coroutines.launch

/**
 * Subclasses choose the stock and item types; asIssueStock and asIssueItem cast into them, and
 * subject handling is delegated to InventorySubjectViewModelImpl.
 */
abstract class InventoryStockViewModel<S: ProductInventoryStock, I: ItemInventoryItem>(app: Application,
                                                                                       stockClazz: Class<S>,
                                                                                       itemClazz: Class<I>,
                                                                                       protected open var repository: InventoryStockRepository = InventoryStockRepository(app),
): ProductStockViewModel<S, I>(app, stockClazz, itemClazz), IInventorySubjectViewModel by InventorySubjectViewModelImpl(), ItemInventoryIssue.OnItemActionListener {

    /**
     * Fires true when addNewInventoryStock() is called, so an observer can open the add-stock
     * flow.
     */
    val addNewInventoryStock: ViewModelEvent<Boolean> = ViewModelEvent()

    /**
     * Receives a copy of the synced catalog only after a sync succeeds, in onAfterDataSync.
     */
    val catalog: ViewModelData<List<ProductInventoryCatalog>> = ViewModelData()

    /**
     * Inserted as the "term" parameter into the unavailable-stock and not-enough-stock validation
     * messages; defaults to the sales term.
     */
    protected open val contextTerm: String by lazy {
        terms._salesTerm
    }

    /**
     * Lazy so the searcher is built with this view model as its search listener on first use.
     */
    override val searcher: ProductStockViewModel.StockSearcher<I> by lazy {
        InventorySearcher(itemClazz, this)
    }

    /**
     * Assigned at the start of init(data); reading it before that throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var _data: InventoryData

    /**
     * Master condition list copied into each item's options; it stays empty until
     * beforeProductsLoad runs.
     */
    protected var _inventoryConditions: List<ProductInventoryCondition> = emptyList()

    /**
     * Reference stock that validateItems checks selections against; with the default
     * getSubjectCurrentStock it is empty.
     */
    protected var _subjectCurrentStock: List<S> = emptyList()

    /**
     * Currency of the first synced stock entry, or "" when the snapshot has no stock.
     */
    protected var _currency: String = ""

    protected var _currentCatalog: List<ProductInventoryCatalog> = emptyList()

    /**
     * Provides for attachment of optional remarks to be submitted
     */
    var _remarks: String? = null

    /**
     * Provides for attachment of signature image to be submitted
     */
    var _signature: Bitmap? = null

    /**
     * Provides for attachment of customer's signature image to be submitted
     */
    var _customerSignature: Bitmap? = null

    /**
     * Read again from the repository on every access instead of being cached.
     */
    open val data: StateLiveData<InventoryData> get() = repository.getData()

    override fun initViewModelElements() {
        super.initViewModelElements()

        // Binds the subject from the bundle before any sync or request reads _subject.
        initSubject(bundle, this)

        // Must run before beforeProductsLoad, which reads InventoryHelper.conditions.
        InventoryHelper.init(currentApplication)

    }

    override fun initUIElements() {
        super.initUIElements()

        afterInitSubject(this)

    }

    /**
     * Hook that runs first inside the background sync; anything it throws is reported as a fatal
     * error instead of crashing.
     */
    protected open fun onDataSync() {

    }

    /**
     * Runs on the UI dispatcher only when the sync finished without an exception.
     */
    protected open fun onAfterDataSync() {

        catalog.postValue(_currentCatalog)

        postCurrentUser()

    }

    /**
     * Syncs the given data in the background, then reports the outcome on the UI dispatcher
     */
    fun init(data: InventoryData) {

        // Stored before the job launches so overrides of onDataSync can read _data.
        _data = data

        // Written by the IO job and read by the UI coroutine only after join(), so the result is
        // visible when it is checked.
        var error: Throwable? = null

        val syncJob = viewModelScope.launch(ioDispatcher) {

            try {

                onDataSync()

                // Runs after onDataSync, so a failure in either step skips the catalog and stock
                // steps below.
                initCurrentUser()

                _currentCatalog = data.catalog.toList()

                // Each entry is converted to S through asIssueStock, which by default is an
                // unchecked cast.
                val stock = data.stock.toList().map { asIssueStock(it) }

                _currency = stock.firstOrNull()?.currency ?: ""

                // Loads the list with nothing selected at the start.
                init(stock, preSelectAll = false)

            } catch (ex: Exception) {

                // Only Exception is captured; any other Throwable is not assigned to error.
                error = ex

            }

        }

        viewModelScope.launch(uiDispatcher) {

            // Waits for the sync whatever its outcome, so the branch below sees the final error
            // value.
            syncJob.join()

            error?.let {

                // The exception message becomes the body of a fatal error whose title is "Error".
                fatalError(SabianException("Error", it.message))

            } ?: onAfterDataSync()

        }

    }

    protected open fun asIssueStock(stock: ProductInventoryStock): S {

        return stock as S

    }

    protected open fun asIssueItem(item: ItemInventoryIssue): I {

        return item as I

    }

    /**
     * Fills a caller's map with the same subject, date, remark and signature entries that
     * getPostParams builds for itself.
     */
    protected fun attachSubjectParams(params: HashMap<String, String> ) {

        attachUserParameters(params)

        // Missing subject values become "" here, but SalesID falls back to "-1".
        params["RouteID"] = _subject?.routeID?.toString() ?: ""

        params["RegionID"] = _subject?.regionID?.toString() ?: ""

        params["SalesID"] = _subject?.ID?.toString() ?: "-1"

        params["Date"] = NortatraSystem.getCurrentDateString()

        params["UserType"] = _subject?.type?.toString() ?: ""

        params["Remarks"] = _remarks ?: ""

        params["Signature"] = SabianUtilities.getImageToBase64(_signature, 10)

        params["SalesSignature"] = SabianUtilities.getImageToBase64(_customerSignature, 10)

    }

    /**
     * Builds the body of a submission. With no subject, RouteID, RegionID and UserType are "" and
     * SalesID is "-1"; with no remarks, Remarks is "".
     */
    protected open fun getPostParams(): HashMap<String, String> {

        val parameters = hashMapOf<String, String>()

        attachUserParameters(parameters)

        parameters["RouteID"] = _subject?.routeID?.toString() ?: ""

        parameters["RegionID"] = _subject?.regionID?.toString() ?: ""

        parameters["SalesID"] =  _subject?.ID?.toString() ?: "-1"

        parameters["UserType"] =  _subject?.type?.toString() ?: ""

        parameters["Date"] = NortatraSystem.getCurrentDateString()

        parameters["Remarks"] = _remarks ?: ""

        parameters["Signature"] = SabianUtilities.getImageToBase64(_signature, 10)

        parameters["SalesSignature"] = SabianUtilities.getImageToBase64(_customerSignature, 10)

        return parameters

    }

    /**
     * Requires _subject to be set, because the !! below throws a NullPointerException when it is
     * null.
     */
    protected open fun getGetParams(): HashMap<String, String> {

        val requestParams = hashMapOf<String, String>()

        attachUserParameters(requestParams)

        requestParams["UserType"] = _subject!!.type.toString()

        return requestParams

    }

    /**
     * Overrides can add checks, but post() only turns SabianException into a validation error.
     */
    protected open fun validateBeforeSubmit() {

        if (_customerSignature == null || _signature == null) {

            throw SabianException("Please input both signatures")

        }

    }

    fun post() {

        // Holds a SabianException from the IO check and is read only after join() below.
        var error: SabianException? = null

        val validate = viewModelScope.launch(ioDispatcher) {

            try {

                // Any other exception type escapes the try block and is not reported through
                // validateError.
                validateBeforeSubmit()

            } catch (ex: SabianException) { error = ex }

        }

        viewModelScope.launch(uiDispatcher) {

            validate.join()

            error?.let {

                validateError(it)

            } ?: run {

                // Parameters are built on the UI dispatcher only after validation passed, so the
                // signatures are known to be present.
                val params: HashMap<String, String> = getPostParams()

                // Submits the currently selected stock, not the whole list.
                post(_selectedStock, params)

            }
        }
    }

    /**
     * Like getGetParams, this needs a non-null _subject and throws otherwise.
     */
    fun get() {

        val params = getGetParams()

        get(params, _subject!!.ID)

    }

    /**
     * Overridable seam; by default it passes straight to the repository, whose results come back
     * through data.
     */
    open fun post(stock: List<ProductInventoryStock>, params: HashMap<String, String>) {

        repository.post(stock, params)

    }

    open fun get(params: HashMap<String, String> , subjectID: Long) {

        repository.get(params, subjectID)

    }

    override fun beforeProductsLoad() {
        super.beforeProductsLoad()

        // Reads the conditions loaded by InventoryHelper.init in initViewModelElements.
        _inventoryConditions = InventoryHelper.conditions

        _subjectCurrentStock = getSubjectCurrentStock()

    }

    fun addNewInventoryStock() {

        addNewInventoryStock.postValue(true)

    }

    /**
     * Subclasses return the stock the subject already holds. The empty default makes validateItems
     * reject every selected item as unavailable.
     */
    protected open fun getSubjectCurrentStock(): List<S> {
        return listOf()
    }

    override fun addNewEditedItemsToSelectedStock(stock: S): Boolean {
        return false
    }

    /**
     * Each item keeps a reference to its stock, which the edit callbacks below change in place.
     */
    override fun setDefaultListItemSettings(stock: S, item: I, isSelected: Boolean) {
        super.setDefaultListItemSettings(stock, item, isSelected)

        item.stock = stock

        item.isSelected = isSelected

        // A fresh list per item, so editing one item's options cannot change another's.
        item.conditionOptions = arrayListOf()

        item.conditionOptions.addAll( _inventoryConditions.map {
            ProductInventoryCondition.getCopy(it)
        } )

        // The unselected placeholder goes first. For conditions [Good, Damaged] the options become
        // [unselected, Good, Damaged].
        item.conditionOptions.add(0, ProductInventoryCondition.getUnselectedCopy())

        if (item is ItemInventoryIssue) {

            // Only ItemInventoryIssue items send edits back here; other item types get no
            // listener.
            item.onItemActionListener = this

        }

    }

    override fun onConditionChange(amount: Int, condition: ProductInventoryCondition, item: ItemInventoryIssue) {
        // Matches by equals against the stock's own condition entries, not the option copies.
        val stockConditionIndex = item.stock.conditionList.indexOf(condition)

        // When the condition is not found, the edit is logged and dropped, and the item is not
        // re-edited.
        if (stockConditionIndex <= -1) {

            SabianUtilities.WriteLog("No condition type found for $condition")

            return

        }

        item.stock.conditionList[stockConditionIndex].amount = amount

        // Assigning the stock back to itself still runs the property's setter, so the item sees
        // the change.
        item.stock = item.stock

        // Marks the item as edited so the change appears in the list state.
        editItem(asIssueItem(item), true)

    }

    override fun onQuantityChange(quantity: Int, item: ItemInventoryIssue) {

        // The quantity is stored on the stock, and validateItems later checks it against the
        // subject's stock.
        item.stock.setCurrentStock(quantity)

        item.stock = item.stock

        editItem(asIssueItem(item), true)

    }

    override fun onConditionChange(condition: String, item: ItemInventoryIssue) {

        item.stock.condition = condition

        item.stock = item.stock

        editItem(asIssueItem(item), true)

    }

    override fun onConditionChange(condition: ProductInventoryCondition, item: ItemInventoryIssue) {

        // Sets the condition that validateItems later compares with the placeholder and with the
        // subject's conditions.
        item.stock.setSelectedCondition(condition)

        item.stock = item.stock

        editItem(asIssueItem(item), true)

    }

    override fun onRemarksEdit(remarks: String, item: ItemInventoryIssue) {

        item.stock.remarks = remarks

        item.stock = item.stock

        editItem(asIssueItem(item), true)

    }

    override fun onSelectChange(selected: Boolean, item: ItemInventoryIssue) {

        // The flag is set first so selectOrUnSelectItem sees the new value.
        item.isSelected = selected

        selectOrUnSelectItem(asIssueItem(item))

    }

    override suspend fun validate() {
        super.validate()

        // Runs after the base checks, so their errors come first.
        validateItems()

    }

    /**
     * Checks every selected stock item against the subject's current stock and its conditions
     */
    protected open suspend fun validateItems() {

        // Stops at the first failing item with a SabianException. The checks run in a fixed order:
        // count, chosen condition, subject availability, total quantity, then condition quantity.
        _selectedStock.forEach {

            // A zero or negative count fails before the condition is checked.
            if (it.currentStock <= 0) {

                throw SabianException(

                    String.format(

                        currentApplication.getString(R.string.ent_inventory_invalid_count_title),

                        it.toString(true)

                    ),

                    String.format(

                        currentApplication.getString(R.string.ent_inventory_invalid_count_message),

                        it.toString(true)

                    )

                )

            } else if (ProductInventoryCondition.isUnselectedCopy(it.selectedCondition)) {

                // The placeholder added at index 0 of the options counts as no condition.
                throw SabianException(

                    String.format(

                        currentApplication.getString(R.string.ent_inventory_condition_none_selected_title),

                        it.toString(true)

                    ),

                    String.format(

                        currentApplication.getString(R.string.ent_inventory_condition_none_selected_message),

                        it.toString(true)

                    )

                )

            } else {

                // Matching uses equals, so the subject's stock entry must compare equal to the
                // selected stock.
                val subjectStock = _subjectCurrentStock.firstOrNull { subjectStock ->  it == subjectStock }

                if (subjectStock == null){

                    throw SabianException(

                        currentApplication.getString(

                            R.string.ent_unavailable_stock_items_title_wp

                        ).formatWithParams(

                            "stock_title" to it.toString()

                        ),

                        currentApplication.getString(

                            R.string.ent_unavailable_stock_items_message_wp

                        )

                            .formatWithParams(

                                "stock_title" to it.toString(),

                                "term" to contextTerm

                            )

                    )

                } else if ( subjectStock.currentStock < it.currentStock ) {

                    // For example, if the subject holds 5 and 7 are selected, this fails with
                    // stock_quantity 5 and selected_stock_quantity 7.
                    throw SabianException(

                        currentApplication.getString(

                            R.string.ent_inventory_unavailable_stock_title

                        ),

                        currentApplication.getString(

                            R.string.ent_not_enough_stock_items_owner_message_wp

                        )

                            .formatWithParams(

                                "stock_title" to it.toString(),

                                "term" to contextTerm,

                                "stock_quantity" to subjectStock.currentStock,

                                "selected_stock_quantity" to it.currentStock

                            )

                    )

                } else if (!subjectStock.conditions.isNullOrEmpty()) {

                    // Looks for the subject's entry equal to the chosen condition so the two
                    // amounts can be compared.
                    val subjectStockCondition = subjectStock.conditions.firstOrNull { inventoryCondition -> inventoryCondition == it.selectedCondition }

                    if (subjectStockCondition != null) {

                        // For example, a subject condition with amount 3 against a selected amount
                        // of 4 fails here; an amount of 3 or less passes.
                        if (it.selectedCondition.amount > subjectStockCondition.amount) {
                            throw SabianException(

                                currentApplication.getString(

                                    R.string.ent_inventory_condition_not_enough_stock_items_title_wp

                                ).formatWithParams(

                                    "stock_title" to subjectStockCondition.name

                                ),

                                currentApplication.getString(

                                    R.string.ent_inventory_condition_not_enough_stock_items_owner_message_wp

                                )

                                    .formatWithParams(

                                    "condition_title" to subjectStockCondition.name,

                                    "stock_title" to subjectStock.toString(),

                                    "term" to contextTerm,

                                    "stock_quantity" to subjectStockCondition.amount,

                                    "selected_stock_quantity" to it.selectedCondition.amount

                                )

                            )

                        }

                    } else {

                        // The subject has conditions, but none equals the one chosen.
                        throw SabianException(

                            currentApplication.getString(

                                R.string.ent_inventory_condition_stock_items_unavailable_title_wp

                            ).formatWithParams(

                                "stock_title" to it.selectedCondition.name

                            ),

                            currentApplication.getString(

                                R.string.ent_inventory_condition_stock_items_unavailable_owner_message_wp

                            )

                                .formatWithParams(

                                "condition_title" to it.selectedCondition.name,

                                "stock_title" to subjectStock.toString(),

                                "term" to contextTerm

                                )

                        )

                    }

                } else {

                    // The subject's stock has a null or empty condition list, so no chosen
                    // condition can be matched and this branch always throws.
                    throw SabianException(

                        currentApplication.getString(

                            R.string.ent_inventory_condition_stock_items_unavailable_title_wp

                        ).formatWithParams(

                            "stock_title" to it.selectedCondition.name

                        ),

                        currentApplication.getString(

                            R.string.ent_inventory_condition_stock_items_unavailable_owner_message_wp

                        )

                            .formatWithParams(

                            "condition_title" to it.selectedCondition.name,

                            "stock_title" to subjectStock.toString(),

                            "term" to contextTerm

                            )

                    )

                }

            }

        }

    }

    /**
     * Searches inventory items by name, category, type, quantity and condition
     */
    private class InventorySearcher<I: ItemInventoryItem>(itemClazz: Class<I>,
                                                          listener: OnLinearDataSearchListener
    ): ProductStockViewModel.StockSearcher<I>(itemClazz, listener) {

        /**
         * Returns five fields in a fixed order. The three inventory fields are null when
         * stock.inventory is null, and the quantity is matched as its text, for example "12".
         */
        override fun getSearchCriteria(content: I): Array<String?> {

            val stock = content.stock

            return arrayOf(

                stock.inventory?.name,

                stock.inventory?.category?.name,

                stock.inventory?.type?.name,

                stock.currentStock.toString(),

                stock.condition

            )

        }

    }

}
