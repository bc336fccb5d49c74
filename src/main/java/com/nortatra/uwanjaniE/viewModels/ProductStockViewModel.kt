/*
 * Keeps a screen's product stock in step across four lists: the stock (_stock), the chosen entries
 * (_selectedStock), the visible items (_content) and every item (_allContent). init fills these
 * lists on the I/O dispatcher and builds one item per stock entry. The add, update, delete and
 * select calls then change the lists together and post each change to observable fields. Category
 * filtering and text search rebuild _content from _allContent, so an item must be in _allContent
 * for either of them to find it. Confirm first runs validate off the main thread and only then
 * marks the selected entries as confirmed.
 */
package com.nortatra.uwanjaniE.viewModels

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.dorbevan.modals.SabianListModal
import com.dorbevan.utilities.SabianUtilities
import com.dorbevan.utilities.tasks.debounce.OnDebounceTaskListener
import com.dorbevan.utilities.tasks.debounce.SabianDebounceTask
import com.dorbevan.utilities.tasks.search.OnLinearDataSearchListener
import com.dorbevan.utilities.tasks.search.SabianLinearDataSearcher
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.liveData.ViewModelEvent
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.SabianProduct
import com.nortatra.uwanjani.structures.SabianProductCategory
import com.nortatra.uwanjani.structures.SabianProductSku
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.adapters.stock.models.StockItem
import com.nortatra.uwanjaniE.models.ProductStockUpdateModel
import com.nortatra.uwanjaniE.structures.ProductStock
import kotlinx.coroutines.launch

abstract class ProductStockViewModel<S : ProductStock, I : StockItem>(app: Application, private var stockClazz: Class<S>, private var itemClazz: Class<I>) : SabianViewModel(app), OnLinearDataSearchListener {

    /**
     * Hook that runs inside init's background job, after the stock and the selection are filled
     * and before any item is built.
     */
    protected open fun beforeProductsLoad() {}
    internal open fun afterProductsLoad() {}

    /**
     * Filter is an inner class, so it reads this view model's categories and item lists directly.
     */
    private fun initUtilities() {
        filter = Filter()
    }

    /**
     * Loads on the I/O dispatcher; a second coroutine on the UI dispatcher passes that job to
     * initAfterSync. preSelectAll wins over preSelectedStock, and with neither the selection
     * starts empty. When items is given, those items are used as they are and _allCategories keeps
     * its earlier contents.
     */
    fun init(stock: List<S>, items: List<I>? = null, preSelectAll: Boolean = false, preSelectedStock: List<S>? = null) {
        var job = viewModelScope.launch(ioDispatcher) {
            initCurrentUser()
            // New lists are made rather than cleared, so any list reference handed out earlier is
            // left unchanged by a reload.
            _stock = ArrayList()
            _stock.addAll(stock)
            _selectedStock = ArrayList()
            when {
                preSelectAll -> {
                    _selectedStock.addAll(_stock)
                }
                preSelectedStock != null -> {
                    _selectedStock.addAll(preSelectedStock)
                }
            }
            beforeProductsLoad()
            _content = ArrayList()

            items?.let {
                _content.addAll(it)
            } ?: run {
                // Stock with no product or category falls under a fresh SabianProductCategory.
                // groupBy keeps the order in which keys are first seen. Example: A(X), B(no
                // product), C(X) gives the keys X and the default category, and the items come out
                // ordered A, C, B.
                stock.groupBy {
                    it.product?.category ?: SabianProductCategory()
                }.also { categorized ->
                    _allCategories.clear()
                    _allCategories.addAll(categorized.keys)
                    categorized.forEach {
                        it.value.forEach {
                            // Each built item's checked flag comes from preSelectAll alone;
                            // entries chosen through preSelectedStock go into _selectedStock only.
                            getNewItemInstance().also { item ->
                                setDefaultListItemSettings(it, item, preSelectAll)
                                _content.add(item)
                            }
                        }
                    }
                }
            }

            // _allContent copies the built items because the filter and the search read from it
            // rather than from _content.
            _allContent.clear()
            _allContent.addAll(_content)
        }

        viewModelScope.launch(uiDispatcher) {
            initAfterSync(job)
        }
    }

    /**
     * Narrows _content to one category. Requests go through a debounce task, and the list posted
     * on success is _content itself, not a copy.
     */
    inner class Filter {

        var filter = StateLiveData<ArrayList<Any>>()

        /**
         * Makes one choice per collected category and stores the category as the item's value, so
         * the selection handler can cast it back.
         */
        private fun get_filterItems() = _allCategories.map {
            SabianListModal.ListItem(it.ID, it.name).setValue(it) as SabianListModal.ListItem
        }

        /**
         * The cast in the callback holds because get_filterItems set each value to a
         * SabianProductCategory.
         */
        fun byCategory() {
            listAlert("Select Category", get_filterItems(), true, { item ->
                byCategory(item.value as SabianProductCategory)
            })
        }

        /**
         * 500 is the delay passed to the debounce task. Its loading and completion callbacks are
         * relayed to filter as loading and success states.
         */
        private val _filterTask = SabianDebounceTask<ArrayList<Any>>(500, object : OnDebounceTaskListener<ArrayList<Any>> {
            override fun onLoading() { filter.postLoading() }

            override fun onComplete(item: ArrayList<Any>) {
                filter.postSuccess(StateData.Response(item))
            }
        })

        internal fun byCategory(category: SabianProductCategory) {
            _filterTask.execute { filterByCategory(category) }
        }

        /**
         * Locks on the Filter instance. Each index from filterIndexed is read back from
         * _allContent by getGeneralItem, so the test checks the item itself. Example: _allContent
         * [a(X), b(Y), c(X)] with category X leaves _content as [a, c]. Categories are compared
         * with equals.
         */
        @Synchronized
        private fun filterByCategory(category: SabianProductCategory): ArrayList<Any> {
            _content.clear()
            val temp = _allContent.filterIndexed { index, item ->
                getGeneralItem(index).productStock?.product?.category == category
            }
            _content.addAll(temp)
            return _content
        }

    }

    /**
     * Holds the SKUs and products a scan screen can match. show posts them through scan, and a
     * chosen SKU goes on to addNewStock.
     */
    inner class ProductScanner {
        var scan = ViewModelEvent<ScannerData>()

        private var data = ScannerData()

        /**
         * Replaces both lists by reference. If setUp is not called before show, the scan receives
         * empty lists.
         */
        fun setUp(skus: ArrayList<SabianProductSku>, products: ArrayList<SabianProduct>) {
            data.skus = skus
            data.products = products
        }

        fun proceed(sku: SabianProductSku) {
            addNewStock(sku)
        }

        fun show() {
            scan.postValue(data)
        }

    }

    /**
     * Binds the stock to the item before setting the checked flag. New items and loaded items both
     * pass through here.
     */
    protected open fun setDefaultListItemSettings(stock: S, item: I, isSelected: Boolean) {
        item.productStock = stock
        setDefaultListItemSettings(item, isSelected)
    }

    protected open fun setDefaultListItemSettings(item: I, isSelected: Boolean) {
        item.isChecked = isSelected
    }

    /**
     * Replaces by removing and then adding, so an updated item moves to the end of _allContent.
     * The removal matches through I's equals. With isDelete set, it only removes.
     */
    protected open fun updateGeneralItem(item: I, isDelete: Boolean = false) {
        deleteGeneralItem(item)
        if (!isDelete) _allContent.add(item)
    }

    protected open fun deleteGeneralItem(item: I) {
        _allContent.remove(item)
    }

    /**
     * Same remove-then-add replacement for _stock, matched through S's equals.
     */
    protected open fun updateGeneralStock(stock: S, isDelete: Boolean = false) {
        deleteGeneralStock(stock)
        if (!isDelete) _stock.add(stock)
    }

    protected open fun deleteGeneralStock(stock: S) {
        _stock.remove(stock)
    }

    data class ScannerData(var skus: ArrayList<SabianProductSku> = ArrayList(), var products: ArrayList<SabianProduct> = ArrayList())

    /**
     * Supplies the strings matched for each item: the product, SKU and category names, plus
     * description and SKU name joined in both orders. In the joined strings, Kotlin's nullable
     * plus turns a missing part into the text "null".
     */
    open class StockSearcher<I : StockItem>(itemClazz: Class<I>, listener: OnLinearDataSearchListener): SabianLinearDataSearcher<I>(itemClazz, listener) {

        override fun getSearchCriteria(content: I): Array<String?> {
            val stock = content.productStock
            val sku = stock?.sku
            val prod = stock?.product
            val cat = prod?.category
            return arrayOf(
                prod?.name,
                sku?.name,
                cat?.name,
                prod?.description + " " + sku?.name,
                sku?.name + " " + prod?.description
            )
        }
    }

    /**
     * The setter posts before it stores. changeDeleteAllState assigns only when the value differs,
     * so observers get one post per flip.
     */
    private var _allDeleted: Boolean = false
        set(value) {
            allDeleted.postValue(value)
            field = value
        }
    private var _allSelected: Boolean = false
        set(value) {
            allSelected.postValue(value)
            field = value
        }

    /**
     * Unlike the two flags above, every assignment posts, even when the value is unchanged.
     */
    protected var _needsUpdate = false
        set(value) {
            needsUpdate.postValue(value)
            field = value
        }

    private lateinit var filter: Filter
    /**
     * Created on the first search; results come back through this view model's listener methods.
     */
    protected open val searcher by lazy { StockSearcher(itemClazz, this@ProductStockViewModel) }

    //data
    internal var _allContent = arrayListOf<Any>()
    /**
     * _content is what the list shows and can be a filtered or searched subset of _allContent. The
     * positions in the update models index into it.
     */
    internal var _content = arrayListOf<Any>()
    private var _allCategories =  arrayListOf<SabianProductCategory>()

    /**
     * Readable from outside but only assigned within the hierarchy. setSelectedStock swaps the
     * whole list.
     */
    var _selectedStock = arrayListOf<S>()
        protected set
    protected var _deletedStock = arrayListOf<S>()
    internal var _stock = arrayListOf<S>()

    var scanner = ProductScanner()

    var content = ViewModelData<ArrayList<Any>>()
    var selectedStock = ViewModelData<ArrayList<S>>()
    var stock = ViewModelData<ArrayList<S>>()
    var confirmedItems = ViewModelEvent<ArrayList<S>>()
    var submit = ViewModelEvent<ArrayList<S>>()
    var needsUpdate = ViewModelEvent<Boolean>()

    /**
     * Still posted by the add, update, delete and select paths alongside onStockChanged. Each one
     * carries items with their positions in _content.
     */
    @Deprecated("Use onStockChanged instead", ReplaceWith("onStockChanged"))
    var updateItems = ViewModelData<Array<ProductStockUpdateModel<I>>>()
    @Deprecated("Use onStockChanged instead", ReplaceWith("onStockChanged"))
    var newItems = ViewModelData<Array<ProductStockUpdateModel<I>>>()
    @Deprecated("Use onStockChanged instead", ReplaceWith("onStockChanged"))
    var deletedItems = ViewModelData<Array<ProductStockUpdateModel<I>>>()

    var search = StateLiveData<ArrayList<Any>>()
    var addNewStock = ViewModelEvent<SabianProductSku>()

    var validate = StateLiveData<ArrayList<S>>()

    var allSelected = ViewModelEvent<Boolean>()
    var allDeleted = ViewModelEvent<Boolean>()

    var orderStock = ViewModelData<Pair<I, S>>()
    var newStockAdded = ViewModelData<Boolean>()

    /**
     * Posts the _content list itself after a change.
     */
    var onStockChanged = ViewModelEvent<ArrayList<Any>>()
    var cart = ViewModelData<List<S>>()

    /**
     * Creates the Filter that the lateinit filter field needs before any category filtering runs.
     */
    init {
        initUtilities()
    }

    /**
     * Returns the item's own stock by default and throws if the item has none. isEdit lets a
     * subclass return an edited copy.
     */
    protected open fun getProductStockFrom(item: I, isEdit: Boolean = false): S {
        return item.productStock!! as S
    }

    internal open fun getItemIndex(item: I) = _content.indexOf(item)

    /**
     * Looks the stock up through a throwaway item that carries it, so a match depends on I's
     * equals treating such items as equal. Returns null rather than -1 when nothing matches.
     */
    protected open fun getItemIndexFromStock(stock: S): Int? {
        val index = getItemIndex(getNewItemInstance().also {
            it.productStock = stock
        })
        if (index > -1) return index
        SabianUtilities.WriteLog("Could not find product stock item under id $index")
        return null
    }

    /**
     * Positions index _content. After a filter or search, these positions differ from those in
     * _allContent.
     */
    internal open fun getItem(position: Int) = _content[position] as I
    internal open fun getGeneralItem(position: Int) = _allContent[position] as I
    protected open fun getNewItemInstance() = itemClazz.newInstance()

    /**
     * Hook for updateStock: returning true adds an edited entry that is not yet selected to the
     * selection. The default never does this.
     */
    protected open fun addNewEditedItemsToSelectedStock(stock: S): Boolean {
        return false
    }

    /**
     * Entry point for callers that hold only a ProductStock; it forwards to addStock.
     */
    fun addProjectedStock(stock: ProductStock, preSelect: Boolean = false, updateUI: Boolean = true): Boolean {
        return addStock(stock as S, preSelect, updateUI)
    }

    /**
     * Marks the stock as new, replaces it in _stock, and in the selection either replaces an equal
     * entry or adds it when preSelect is set. A fresh item is then looked up in _content. If it is
     * absent, it goes in at position 0 and is posted as new; otherwise it is replaced in place and
     * posted as updated. Always returns true. Example: stock already shown at index 3 posts an
     * update at 3.
     */
    open fun addStock(stock: S, preSelect: Boolean = false, updateUI: Boolean = true): Boolean {
        stock.apply {
            setIsNewStock(true)
        }.also { stock ->
            updateGeneralStock(stock)
            // The when runs only for its effect on _selectedStock; its Boolean result is
            // discarded.
            if (_selectedStock.indexOf(stock).run {
                    when {
                        this > -1 -> {
                            _selectedStock[this] = stock
                            true
                        }
                        preSelect -> {
                            _selectedStock.add(stock)
                            true
                        }
                        else -> false
                    }
                }) Unit
        }.let { stock ->
            getNewItemInstance().also { item ->
                setDefaultListItemSettings(stock, item, preSelect)
            }
        }.let { item ->
            setDefaultListItemSettings(item, preSelect)
            // An existing item is found only through I's equals against this fresh item.
            val index = getItemIndex(item)
            if (index == -1) {
                _content.add(0, item)
                if (updateUI) newItems.postValue(arrayOf(ProductStockUpdateModel(item, 0)))
            } else {
                _content[index] = item
                if (updateUI) updateItems.postValue(arrayOf(ProductStockUpdateModel(item, index)))
            }
            item
        }.also {
            // Posted after _content changes, so observers receive the new list.
            if (updateUI) onStockChanged()
        }.also {
            updateGeneralItem(it)
            if (updateUI) setNewStockAdded(true)
        }

        return true
    }

    /**
     * Changes the selection and _stock first, then swaps the stock into its visible item. Returns
     * false when no item in _content matches, for example when a filter hides it. By then _stock
     * and the selection have already changed.
     */
    open fun updateStock(stock: S, updateUI: Boolean = true): Boolean {
        if (_selectedStock.indexOf(stock).run {
                when {
                    this > -1 -> {
                        _selectedStock[this] = stock
                        true
                    }
                    addNewEditedItemsToSelectedStock(stock) -> {
                        _selectedStock.add(stock)
                        true
                    }
                    else -> false
                }
            }) Unit
        updateGeneralStock(stock)
        SabianUtilities.WriteLog("Updated stock item for $stock")
        val itemIndex = getItemIndexFromStock(stock)
        if (itemIndex == null) {
            SabianUtilities.WriteLog("Could not find product stock item under id $itemIndex")
            return false
        }
        // Keeps the existing item object and changes only its stock, so its checked flag carries
        // over.
        getItem(itemIndex).also { item ->
            item.productStock = stock
            _content[itemIndex] = item
        }.also {
            updateGeneralItem(it)
        }.also { item ->
            if (updateUI) {
                updateItems.postValue(arrayOf(ProductStockUpdateModel(item, itemIndex)))
                onStockChanged()
            }
        }
        SabianUtilities.WriteLog("Edited product stock item with id $itemIndex")

        return true
    }

    /**
     * The public form always removes the visible item as well.
     */
    fun deleteStock(stock: S, updateUI: Boolean = true): Boolean {
        return deleteStock(stock, true, updateUI)
    }

    /**
     * With updateContent false, only the selection and _stock change, and it returns true.
     * Otherwise it removes the visible item from _content and _allContent and posts the position
     * it had.
     */
    protected open fun deleteStock(stock: S, updateContent: Boolean = true, updateUI: Boolean = true): Boolean {
        if (_selectedStock.indexOf(stock).run {
                if (this > -1) {
                    _selectedStock.removeAt(this)
                    true
                } else false
            }) Unit
        deleteGeneralStock(stock)
        if (!updateContent) return true
        val itemIndex = getItemIndexFromStock(stock)
        if (itemIndex == null) {
            SabianUtilities.WriteLog("Could not find product stock item under id $itemIndex")
            return false
        }
        getItem(itemIndex).also {
            _content.removeAt(itemIndex)
        }.also {
            deleteGeneralItem(it)
        }.also {
            if (updateUI) {
                deletedItems.postValue(arrayOf(ProductStockUpdateModel(it, itemIndex)))
                onStockChanged()
            }
        }
        SabianUtilities.WriteLog("Removed product stock item with id $itemIndex")

        return true
    }

    protected fun selectOrUnselectStock(productStock: S, isSelected: Boolean) {
        selectOrUnselectStock(productStock, isSelected, false, false)
    }

    /**
     * Selecting adds the entry or replaces an equal one; deselecting always clears select-all
     * first. Outside a batch, select-all turns on once the selection is as large as _stock.
     * Example: 3 entries with 2 selected; selecting the third gives 3 == 3 and allSelected posts
     * true.
     */
    protected open fun selectOrUnselectStock(productStock: S, isSelected: Boolean, updateContent: Boolean = false, updateUI: Boolean = false, isPartOfBatch: Boolean = false) {
        if (!isSelected) changeSelectAllState(false)
        if (isSelected) {
            if (!_selectedStock.contains(productStock)) {
                _selectedStock.add(productStock)
            } else {
                _selectedStock.indexOf(productStock).also {
                    _selectedStock[it] = productStock
                }
            }; if (!isPartOfBatch && _selectedStock.size == _stock.size) changeSelectAllState(true)
        } else {
            if (_selectedStock.contains(productStock)) _selectedStock.remove(productStock)
        }
        if (!updateContent) return
        val itemIndex = getItemIndexFromStock(productStock)
        if (itemIndex == null) {
            SabianUtilities.WriteLog("Could not find product stock item under id $itemIndex")
            return
        }
        // Sets the item's checked flag to match, so the list and the selection agree.
        getItem(itemIndex).also { item ->
            item.isChecked = isSelected
        }.also {
            _content[itemIndex] = it
        }.also {
            updateGeneralItem(it)
        }.also {
            if (updateUI) {
                updateItems.postValue(arrayOf(ProductStockUpdateModel(it, itemIndex)))
                onStockChanged()
            }
        }
        SabianUtilities.WriteLog("Updated product stock item with id $itemIndex")
    }

    /**
     * Walks only _content, so items hidden by a filter or search keep their state. Each item goes
     * through as part of a batch, which skips the per-item select-all check, and the flag is set
     * once at the end. With updateIncrementally false, the update array that is posted is empty.
     */
    open fun selectOrUnSelectAll(isSelected: Boolean, updateUI: Boolean = true, updateIncrementally: Boolean = true) {
        val list = arrayListOf<ProductStockUpdateModel<I>>()
        viewModelScope.launch(ioDispatcher) {
            for (index in _content.indices) {
                getItem(index).also {
                    it.isChecked = isSelected
                    selectOrUnSelectItem(it, true)
                    selectOrUnselectAllItem(it, isSelected)
                }.also {
                    if (updateUI && updateIncrementally) list.add(ProductStockUpdateModel(it, index))
                }
            }
        }.also {
            // Runs on viewModelScope's default dispatcher and waits for the loop, so the posts
            // follow the last item change.
            viewModelScope.launch {
                it.join()
                if (updateUI) {
                    onStockChanged.postValue(_content)
                    updateItems.postValue(list.toTypedArray())
                }
                changeSelectAllState(isSelected)
            }
        }
    }

    /**
     * Takes the checked items of _content (each isChecked must be non-null) or all of _content,
     * and deletes each one with UI posts off. Each position is read just before its item's delete.
     * Example: checked b and d in [a,b,c,d]: b is removed at 1, then d is found at 2. With
     * confirmFirst, the work runs as alert's callback.
     */
    open fun deleteAll(updateUI: Boolean = true, updateIncrementally: Boolean = true, onlyDeleteSelectedItems: Boolean = true, confirmFirst: Boolean = true) {
        val deleteAction = {
            val list = arrayListOf<ProductStockUpdateModel<I>>()
            (if (onlyDeleteSelectedItems) {
                _content.filterIndexed { index, _ -> getItem(index).isChecked!! }
            } else _content).let {
                viewModelScope.launch(ioDispatcher) {
                    it.forEachIndexed { index, item -> val position = getItemIndex(item as I)
                        if (onlyDeleteSelectedItems) deleteItem(item, true, false) else deleteItem(item, false, false)
                        if (updateUI && updateIncrementally) list.add(ProductStockUpdateModel(item, position)) }
                    // In the wholesale path the loop touched only stock and selection, so the
                    // visible items are cleared and removed from _allContent here.
                    if (!onlyDeleteSelectedItems) {
                        _allContent.removeAll(_content)
                        _content.clear()
                    }
                }.let {
                    viewModelScope.launch {
                        it.join()
                        if (updateUI) {
                            onStockChanged()
                            deletedItems.postValue(list.toTypedArray())
                        }
                        changeDeleteAllState(false)
                    }
                }
            }
        }; if (confirmFirst) alert("Are you sure?", "Confirm", { deleteAction() }) else deleteAction()
    }

    protected fun editItem(item: I, lazily: Boolean = true) {
        // The edit applies at once, so a confirm right after typing sees what was typed.
        editItem(item)
    }

    /**
     * Goes through updateStock with no UI posts. isEdit is true so that getProductStockFrom can
     * hand back the edited stock.
     */
    protected open fun editItem(item: I) {
        updateStock(getProductStockFrom(item, true), false)
    }

    protected fun selectOrUnSelectItem(item: I, isPartOfBatch: Boolean = false) {
        selectOrUnSelectItem(item, false, isPartOfBatch)
    }

    /**
     * Sets the selection from the item's isChecked, which must be non-null. Only the selection
     * changes here.
     */
    protected open fun selectOrUnSelectItem(item: I, updateUI: Boolean = false, isPartOfBatch: Boolean = false) {
        getProductStockFrom(item).also { stock -> selectOrUnselectStock(stock, item.isChecked!!, false,false,isPartOfBatch) }
    }

    /**
     * Asks for confirmation by default, then deletes with both content and UI updates.
     */
    protected fun deleteItem(item: I, confirmFirst: Boolean = true) {
        val proceed = { deleteItem(item, true, true) }; if (confirmFirst) alert("Are you sure?", "Confirm", { proceed() }) else proceed()
    }

    internal open fun deleteItem(item: I, updateContent: Boolean = true, updateUI: Boolean = true) {
        getProductStockFrom(item).also { stock -> deleteStock(stock, updateContent, updateUI)  }
    }

    /**
     * Per-item hook that selectOrUnSelectAll calls after each item's selection changes.
     */
    protected open fun selectOrUnselectAllItem(item: I, isSelected: Boolean) {}

    /**
     * Assigns only on change, so the setter posts once per flip.
     */
    internal open fun changeSelectAllState(isSelected: Boolean) {
        if (_allSelected != isSelected) _allSelected = isSelected
    }

    internal open fun changeDeleteAllState(isDeleted: Boolean) {
        if (_allDeleted != isDeleted) _allDeleted = isDeleted
    }

    open fun clear() {}

    /**
     * Keeps the caller's list itself, so later selection changes alter that list.
     */
    fun setSelectedStock(stock: ArrayList<S>, notify: Boolean = false) {
        _selectedStock = stock
        if (notify) selectedStock.postValue(stock)
    }

    /**
     * The runnable copies currentStock into confirmedStock for each selected entry, passes the
     * batch to onBeforeStockConfirmed, and then posts.
     */
    fun confirm(validateFirst: Boolean = true) {
        SabianUtilities.WriteLog("Total stock ${_selectedStock.size}")
        val runnable: () -> Unit = {
            _selectedStock.forEach { stock ->
                onBeforeSingleStockConfirmed(stock)
            }
            onBeforeStockConfirmed(_selectedStock)
            onStockConfirmed()
        }; if (validateFirst) {
            runValidate(runnable)
        } else runnable()
    }

    /**
     * validate runs on the I/O dispatcher and any SabianException it throws is kept. A UI
     * coroutine waits, then either reports the error through validate or runs onComplete. Other
     * exception types are not caught here.
     */
    private fun runValidate(onComplete: () -> Unit) {
        validate.postLoading()
        var exception: SabianException? = null
        var job = viewModelScope.launch(ioDispatcher) {
            try {
                validate()
            } catch (e: SabianException) {
                exception = e
            }
        }; viewModelScope.launch(uiDispatcher) {
            job.join()
            exception?.also {
                validateError(it)
            } ?: onComplete()
        }
    }

    protected open fun onBeforeStockConfirmed(stock: ArrayList<S>) {}
    protected open fun onBeforeSingleStockConfirmed(stock: S) { stock.confirmedStock = stock.currentStock }

    /**
     * Subclasses add rules by throwing SabianException; the base rule rejects an empty selection.
     */
    protected open suspend fun validate() {
        if (_selectedStock.isEmpty()) throw SabianException("No items selected")
    }

    protected open fun onStockConfirmed() {
        confirmedItems.postValue(_selectedStock)
    }

    /**
     * Skips validate and the confirmedStock copy; an empty selection is passed to error instead of
     * being posted.
     */
    fun submit() {
        if (_selectedStock.isEmpty()) error(SabianException("No items selected. Please try again"))
        else submit.postValue(_selectedStock)
    }

    /**
     * The message becomes an empty string when the exception has none.
     */
    open fun validateError(exception: SabianException) {
        validate.postError(StateData.Response(exception.title, exception.message ?: "", exception))
    }

    protected fun validateError(title: String, message: String) {
        validateError(SabianException(title, message))
    }

    /**
     * The lookup runs on the I/O dispatcher, and a second coroutine waits for it, so the SKU is
     * posted only after onBeforePostNewSku returns.
     */
    fun addNewStock(sku: SabianProductSku) {
        viewModelScope.launch(ioDispatcher) {
            onBeforePostNewSku(sku)
        }.also {
            viewModelScope.launch {
                it.join()
                onPostNewSku(sku)
            }
        }
    }

    protected open fun onBeforePostNewSku(sku: SabianProductSku) {
        // Calls getPriceFor for the current user before the SKU is posted; its return value is not
        // used here.
        sku.getPriceFor(getUser())
    }

    internal open fun onPostNewSku(sku: SabianProductSku) {
        addNewStock.postValue(sku)
    }

    protected open fun orderNewStock(stock: S, item: I) {
        orderStock.postValue(Pair(item, stock))
    }

    protected open fun setNewStockAdded(isAdded: Boolean) {
        newStockAdded.postValue(isAdded)
    }

    internal fun onStockChanged() {
        onStockChanged.postValue(_content)
    }

    /**
     * Searches _allContent rather than the filtered list, so a search ignores any category filter.
     */
    open fun search(query: String) {
        searcher.search(_allContent, query)
    }

    override fun onSearching() {
        search.postLoading()
    }

    /**
     * Replaces _content with the hits, so later position-based calls refer to the searched list.
     */
    override fun onSearched(newList: ArrayList<Any>) {
        _content.clear()
        _content.addAll(newList)
        search.postSuccess(StateData.Response(_content))
    }

    /**
     * A cancelled search is reported as an error state rather than as an empty result.
     */
    override fun onCancel() {
        search.postError(StateData.Response("Cancelled", "Search cancelled", -2))
    }

}
