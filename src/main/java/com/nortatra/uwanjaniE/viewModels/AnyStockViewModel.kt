package com.nortatra.uwanjaniE.viewModels

import android.app.Application
import androidx.lifecycle.viewModelScope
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
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.models.AnyStock
import com.nortatra.uwanjaniE.models.AnyStockItem
import com.nortatra.uwanjaniE.models.AnyStockUpdateModel
import com.nortatra.uwanjaniE.structures.ProductStock
import kotlinx.coroutines.launch

abstract class AnyStockViewModel<S : AnyStock, I : AnyStockItem>(app: Application, private var stockClazz: Class<S>, private var itemClazz: Class<I>) : SabianViewModel(
    app
), OnLinearDataSearchListener {

    /**
     * Lazy, so it is built on first use. It passes `this` as the listener, so `onSearching`,
     * `onCancel` and `onSearched` below receive the search callbacks.
     */
    protected open val searcher by lazy {
        StockSearcher(itemClazz, this)
    }

    // Every loaded item, regardless of the current search filter
    private var _allContent = ArrayList<Any>()

    // Items currently shown; replaced by search results
    internal var _content = ArrayList<Any>()

    /**
     * `init` and `setSelectedStock` replace this list object, so a reference taken earlier stops
     * seeing later changes.
     */
    var _selectedStock = ArrayList<S>()
        protected set

    protected var _deletedStock = ArrayList<S>()

    /**
     * `updateGeneralStock` removes a record and then appends it, so an added or updated record
     * moves to the end of this list.
     */
    protected var _stock = ArrayList<S>()

    /**
     * Posted once by `init`. Later row changes reach observers through `onStockChanged` and the
     * per-row streams.
     */
    var content =
        ViewModelData<ArrayList<Any>>()

    var selectedStock =
        ViewModelData<ArrayList<S>>()

    var stock =
        ViewModelData<ArrayList<S>>()

    var confirmedItems =
        ViewModelEvent<ArrayList<S>>()

    var submit =
        ViewModelEvent<ArrayList<S>>()

    var needsUpdate =
        ViewModelEvent<Boolean>()

    /**
     * Carries (row, index) pairs for changed rows, posted by the update, select and select-all
     * paths.
     */
    @Deprecated("Use onStockChanged instead", ReplaceWith("onStockChanged"))
    var updateItems =
        ViewModelData<Array<AnyStockUpdateModel<I>>>()

    /**
     * Posted by `addStock` only for a new row, which always sits at index 0.
     */
    @Deprecated("Use onStockChanged instead", ReplaceWith("onStockChanged"))
    var newItems =
        ViewModelData<Array<AnyStockUpdateModel<I>>>()

    /**
     * Carries (row, index) pairs, where the index is the row's position at the moment it was
     * removed.
     */
    @Deprecated("Use onStockChanged instead", ReplaceWith("onStockChanged"))
    var deletedItems =
        ViewModelData<Array<AnyStockUpdateModel<I>>>()

    /**
     * Posted as loading in `onSearching`, as an error with code -2 in `onCancel`, and as success
     * with the filtered `_content` in `onSearched`.
     */
    var search =
        StateLiveData<ArrayList<Any>>()

    var addNewStock =
        ViewModelEvent<S>()

    /**
     * Posted as loading when `runValidate` starts, as an error when `validate` throws or
     * `validateError` is called, and as success with `_selectedStock` otherwise.
     */
    var validate =
        StateLiveData<ArrayList<S>>()

    /**
     * Posted only through the `_allSelected` setter.
     */
    var allSelected =
        ViewModelEvent<Boolean>()

    var allDeleted =
        ViewModelEvent<Boolean>()

    /**
     * The pair is ordered (row, stock), matching `orderNewStock`.
     */
    var orderStock =
        ViewModelData<Pair<I, S>>()

    var newStockAdded =
        ViewModelData<Boolean>()

    /**
     * Carries the whole `_content` list after any change made with `updateUI` set.
     */
    var onStockChanged =
        ViewModelEvent<ArrayList<Any>>()

    var cart =
        ViewModelData<List<S>>()

    /**
     * Lateinit because `initUtilities` assigns it from the init block. Edits sent through
     * `editItem(item, true)` reach the listener's `onComplete` instead of running at once.
     */
    private lateinit var editTask: SabianDebounceTask<I>

    init {
        initUtilities()
    }

    private fun initUtilities() {
        editTask =
            SabianDebounceTask(
                500,
                object :
                    OnDebounceTaskListener<I> {
                    override fun onComplete(item: I) {
                        SabianUtilities.WriteLog("Editing item")

                        // The call resolves to the single-parameter `editItem`, because Kotlin
                        // prefers the overload that needs no default arguments. Calling the
                        // `lazily` overload here would feed the item back into the task.
                        editItem(item)
                    }
                })
    }

    /**
     * A second coroutine on `uiDispatcher` joins the IO job before it posts, so observers only
     * ever see fully built lists. When `items` is given, those rows are used as they are and
     * `preSelectAll` does not check them. Otherwise one row is built for each stock record.
     * `preSelectAll` wins over `preSelectedStock`. Example: three records with `preSelectAll` set
     * give three selected records and three checked rows.
     */
    fun init(stock: List<S>, items: List<I>? = null, preSelectAll: Boolean = false, preSelectedStock: List<S>? = null) {
        val syncJob = viewModelScope.launch(ioDispatcher) {
            // A new list is assigned instead of clearing the old one, so a list posted by an
            // earlier `init` call is not changed.
            _stock = ArrayList()
            _stock.addAll(stock)

            _selectedStock = ArrayList()

            if (preSelectAll)
                _selectedStock.addAll(_stock)
            else
                preSelectedStock?.let { _selectedStock.addAll(it) }

            // Runs on the IO coroutine, after the selection is set and before any rows are built.
            beforeProductsLoad()

            _content = ArrayList()

            if (items != null) {
                _content.addAll(items)
            } else {
                stock.forEach {
                    val newItem = getNewItemInstance()
                    setDefaultListItemSettings(it, newItem, preSelectAll)
                    _content.add(newItem)
                }
            }

            // `_allContent` gets the same row objects, so a later search can bring back any loaded
            // row.
            _allContent.clear()
            _allContent.addAll(_content)
        }
        viewModelScope.launch(uiDispatcher) {
            syncJob.join()

            content.postValue(_content)

            this@AnyStockViewModel.stock.postValue(_stock)

            this@AnyStockViewModel.selectedStock.postValue(_selectedStock)

            // Runs on the UI coroutine, after all three lists have been posted.
            afterProductsLoad()
        }
    }

    fun addProjectedStock(stock: ProductStock, preSelect: Boolean = false, updateUI: Boolean = true) =
        addStock(stock as S, preSelect, updateUI)

    /**
     * Replaces the row when an equal one already exists, and otherwise inserts a new row at the
     * top. Example: with four rows and no match, the new row goes to index 0, the old rows shift
     * to indices 1–4, and `newItems` gets (row, 0). A record that is already selected is replaced
     * in place. One that is not selected joins the selection only when `preSelect` is set. Always
     * returns true.
     */
    open fun addStock(stock: S, preSelect: Boolean = false, updateUI: Boolean = true): Boolean {
        updateGeneralStock(stock)

        val selectedItemIndex = _selectedStock.indexOf(stock)

        if (selectedItemIndex > -1)
            _selectedStock[selectedItemIndex] = stock
        else if (preSelect)
            _selectedStock.add(stock)

        val item = getNewItemInstance()

        // The two-argument hook runs twice: once through the three-argument hook and once directly
        // on the next line.
        setDefaultListItemSettings(stock, item, preSelect)
        setDefaultListItemSettings(item, preSelect)

        val index = getItemIndex(item)

        if (index == -1) {
            _content.add(0, item)

            if (updateUI)
                newItems.postValue(arrayOf(AnyStockUpdateModel(item, 0)))
        } else {
            _content[index] = item

            if (updateUI)
                updateItems.postValue(arrayOf(AnyStockUpdateModel(item, index)))
        }

        if (updateUI)
            onStockChanged()

        // Keeps `_allContent` in step with `_content`, whether or not the UI is updated.
        updateGeneralItem(item)

        if (updateUI)
            setNewStockAdded(true)

        return true
    }

    /**
     * The selection and `_stock` are updated before the row lookup. On a false return (no row
     * holds this stock), those lists have still changed. The row keeps its `isChecked` value, and
     * only its `stock` is replaced.
     */
    open fun updateStock(stock: S, updateUI: Boolean = true): Boolean {
        val selectedItemIndex = _selectedStock.indexOf(stock)

        if (selectedItemIndex > -1)
            _selectedStock[selectedItemIndex] = stock
        else if (addNewEditedItemsToSelectedStock(stock))
            _selectedStock.add(stock)


        updateGeneralStock(stock)

        SabianUtilities.WriteLog("Updated stock item for $stock")

        val index = getItemIndexFromStock(stock)

        if (index == null) {
            SabianUtilities.WriteLog("Could not find product stock item under id $index")

            return false
        }

        val item = getItem(index)

        // The row object is changed in place, so any other list holding the same object sees the
        // new stock straight away.
        item.stock = stock

        _content[index] = item

        updateGeneralItem(item)

        if (updateUI) {
            updateItems.postValue(arrayOf(AnyStockUpdateModel(item, index)))

            onStockChanged()
        }

        SabianUtilities.WriteLog("Edited product stock item with id $index")

        return true
    }

    open protected fun addNewEditedItemsToSelectedStock(stock: S): Boolean {
        return false
    }

    /**
     * The three-argument call resolves to the protected overload below, with `updateContent` fixed
     * to true.
     */
    fun deleteStock(stock: S, updateUI: Boolean = true) = deleteStock(stock, true, updateUI)

    /**
     * The selection and `_stock` lose the record first. With `updateContent` false, it returns
     * true at that point and leaves the row in place. When no row matches, it returns false after
     * the lists have already changed.
     */
    open protected fun deleteStock(stock: S, updateContent: Boolean = true, updateUI: Boolean = true): Boolean {
        val deletedItemIndex = _selectedStock.indexOf(stock)

        if (deletedItemIndex > -1) {
            _selectedStock.removeAt(deletedItemIndex)
        }

        deleteGeneralStock(stock)

        if (!updateContent)
            return true

        val index = getItemIndexFromStock(stock)

        if (index == null) {
            SabianUtilities.WriteLog("Could not find product stock item under id $index")

            return false
        }

        val item = getItem(index)

        _content.removeAt(index)

        deleteGeneralItem(item)

        if (updateUI) {
            deletedItems.postValue(arrayOf(AnyStockUpdateModel(item, index)))

            onStockChanged()
        }

        SabianUtilities.WriteLog("Removed product stock item with id $index")

        return true
    }

    /**
     * Changes only the selection: no row is touched, nothing is posted for rows, and the change is
     * not treated as part of a batch.
     */
    protected fun selectOrUnselectStock(productStock: S, isSelected: Boolean) = selectOrUnselectStock(
        productStock,
        isSelected,
        updateContent = false,
        updateUI = false,
        isPartOfBatch = false
    )

    /**
     * Unselecting always clears the select-all state first. Selecting adds the record, or replaces
     * an equal one in place. The select-all state turns true only outside a batch, when the
     * selection size equals the `_stock` size. Example: with five records and four selected,
     * selecting the fifth gives 5 == 5, so `allSelected` is posted true.
     */
    open protected fun selectOrUnselectStock(productStock: S, isSelected: Boolean, updateContent: Boolean = false, updateUI: Boolean = false, isPartOfBatch: Boolean = false) {
        if (!isSelected)
            changeSelectAllState(false)

        if (isSelected) {
            if (!_selectedStock.contains(productStock))
                _selectedStock.add(productStock)
            else {
                val selectedItemIndex = _selectedStock.indexOf(productStock)
                _selectedStock[selectedItemIndex] = productStock
            }

            if (!isPartOfBatch && _selectedStock.size == _stock.size)
                changeSelectAllState(true)
        } else {
            if (_selectedStock.contains(productStock)) {
                _selectedStock.remove(productStock)
            }
        }

        // With the default `updateContent` false, only the selection changes.
        if (!updateContent)
            return

        val index = getItemIndexFromStock(productStock)

        if (index == null) {
            SabianUtilities.WriteLog("Could not find product stock item under id $index")

            return
        }

        val item = getItem(index)

        item.isChecked = isSelected

        _content[index] = item

        updateGeneralItem(item)

        if (updateUI) {
            updateItems.postValue(arrayOf(AnyStockUpdateModel(item, index)))

            onStockChanged()
        }

        SabianUtilities.WriteLog("Updated product stock item with id $index")
    }

    /**
     * Walks `_content`, which after a search holds only the matching rows, so just those rows
     * change. Each row is marked as part of a batch, so no single row can post select-all true.
     * The state is set once, after the job joins. `updateQueue` is filled on the IO coroutine and
     * read only after `join`.
     */
    open fun selectOrUnSelectAll(isSelected: Boolean, updateUI: Boolean = true, updateIncrementally: Boolean = true) {
        val updateQueue = ArrayList<AnyStockUpdateModel<I>>()
        val task = viewModelScope.launch(ioDispatcher) {
            for (i in 0 until _content.size) {
                val item = getItem(i)

                item.isChecked = isSelected

                // The two-argument call resolves to the overload with no defaults left to fill, so
                // `true` here is `isPartOfBatch`, not `updateUI`.
                selectOrUnSelectItem(item, true)

                selectOrUnselectAllItem(item, isSelected)
                if (updateUI && updateIncrementally)
                    updateQueue.add(AnyStockUpdateModel(item, i))
            }
        }

        // This runs on `viewModelScope`'s default main dispatcher, after the IO loop has finished.
        viewModelScope.launch {
            task.join()

            changeSelectAllState(isSelected)

            if (updateUI) {
                if (updateIncrementally)
                    updateItems.postValue(
                        updateQueue.toTypedArray()
                    )

                onStockChanged()
            }
        }
    }

    /**
     * Takes a snapshot of the rows to delete (all of them, or only the checked ones) before
     * removing anything. Each row's index is then looked up again, because earlier removals shift
     * the positions. Example: rows A, B, C with A and C checked give the queue (A,0) then (C,1).
     * Delete-all is posted true even when nothing was removed.
     */
    open fun deleteAll(updateUI: Boolean = true, updateIncrementally: Boolean = true, onlyDeleteSelectedItems: Boolean = true, confirmFirst: Boolean = true) {
        val deleteAction = {
            val deleteQueue = ArrayList<AnyStockUpdateModel<I>>()
            var deleteList: List<Any> = ArrayList(_content)

            if (onlyDeleteSelectedItems)
                deleteList = _content.filterIndexed { index, _ ->
                    val item = getItem(index)

                    item.isChecked
                }

            val task = viewModelScope.launch(ioDispatcher) {
                for (i in 0 until deleteList.size) {
                    var item = deleteList[i] as I

                    val index = getItemIndex(item)

                    if (index > -1) {
                        if (onlyDeleteSelectedItems)
                            // The row is read again from `_content`, so the object passed on is
                            // the one actually held in the list.
                            item = getItem(index)

                        // The named arguments pick the three-argument open overload, so each
                        // removal posts nothing by itself.
                        deleteItem(item, updateContent = true, updateUI = false)

                        if (updateUI && updateIncrementally)
                            deleteQueue.add(AnyStockUpdateModel(item, index))
                    }
                }
            }

            viewModelScope.launch {
                task.join()

                changeDeleteAllState(true)

                if (updateUI) {
                    if (updateIncrementally)
                        deletedItems.postValue(
                            deleteQueue.toTypedArray()
                        )

                    onStockChanged()
                }
            }
        }

        if (confirmFirst)
            // The delete runs only from the alert's callback.
            alert("Are you sure?", "Confirm", { deleteAction() })
        else deleteAction()
    }

    /**
     * With `lazily` set, the item goes through `editTask`. Otherwise the single-parameter overload
     * runs at once.
     */
    protected fun editItem(item: I, lazily: Boolean = true) {
        if (!lazily) {
            editItem(item)
            return
        }

        editTask.execute { item }
    }

    open protected fun editItem(item: I) {
        // `updateUI` is passed as false, so this edit posts nothing to observers.
        updateStock(getProductStockFrom(item, true), false)
    }

    protected fun selectOrUnSelectItem(item: I, isPartOfBatch: Boolean = false) = selectOrUnSelectItem(
        item,
        updateUI = false,
        isPartOfBatch = isPartOfBatch
    )

    /**
     * Copies the row's `isChecked` value into the stock selection, without touching the row list.
     */
    open protected fun selectOrUnSelectItem(item: I, updateUI: Boolean = false, isPartOfBatch: Boolean = false) {
        selectOrUnselectStock(getProductStockFrom(item, false), item.isChecked, false, false, isPartOfBatch)
    }

    open protected fun selectOrUnselectAllItem(item: I, isSelected: Boolean) {

    }

    /**
     * The named arguments select the three-argument overload, with both content and UI updates on.
     */
    protected fun deleteItem(item: I, confirmFirst: Boolean = true) {
        val deleteAction = {
            deleteItem(item, updateContent = true, updateUI = true)
        }
        if (confirmFirst)
            alert("Are you sure?", "Confirm", { deleteAction() })
        else deleteAction()
    }

    open protected fun deleteItem(item: I, updateContent: Boolean = true, updateUI: Boolean = true) {
        deleteStock(getProductStockFrom(item, false), updateContent, updateUI)
    }

    open protected fun setDefaultListItemSettings(item: I, isSelected: Boolean) {
        item.isChecked = isSelected
    }

    open protected fun setDefaultListItemSettings(stock: S, item: I, isSelected: Boolean) {
        item.stock = stock
        setDefaultListItemSettings(item, isSelected)
    }

    /**
     * Remove-then-append moves the row to the end of `_allContent`. With `isDelete` set, the row
     * is only removed.
     */
    open protected fun updateGeneralItem(item: I, isDelete: Boolean = false) {
        deleteGeneralItem(item)

        if (!isDelete)
            _allContent.add(item)
    }

    open protected fun deleteGeneralItem(item: I) {
        _allContent.remove(item)
    }

    open protected fun updateGeneralStock(stock: S, isDelete: Boolean = false) {
        deleteGeneralStock(stock)

        if (!isDelete)
            _stock.add(stock)
    }

    open protected fun deleteGeneralStock(stock: S) {
        _stock.remove(stock)
    }

    /**
     * Needs a non-null `stock` on the row; `!!` throws `NullPointerException` otherwise. The
     * default ignores `isEdit`.
     */
    open protected fun getProductStockFrom(item: I, isEdit: Boolean = false): S = item.stock!! as S

    /**
     * Matches using `I.equals`.
     */
    open protected fun getItemIndex(item: I) = _content.indexOf(item)

    /**
     * Builds a probe row that holds only `stock`. A real row is found only if `I.equals` counts
     * the probe as equal to it. Returns null, not -1, when there is no match.
     */
    open protected fun getItemIndexFromStock(stock: S): Int? {
        val item = getNewItemInstance()

        item.stock = (stock)

        val index = getItemIndex(item)

        if (index <= -1) {
            SabianUtilities.WriteLog("Could not find product stock item under id $index")

            return null
        }

        return index
    }

    /**
     * The position indexes `_content`, which after a search holds only the matching rows.
     */
    protected open fun getItem(position: Int) = _content[position] as I

    protected open fun getGeneralItem(position: Int) = _allContent[position] as I

    protected open fun getNewItemInstance(): I = itemClazz.newInstance()

    open protected fun beforeProductsLoad() {

    }

    /**
     * Runs on an IO coroutine inside `runValidate`. Subclasses report a failure by throwing
     * `SabianException`.
     */
    @Throws(SabianException::class)
    open protected suspend fun validate() {
        if (_selectedStock.isEmpty())
            throw SabianException("No items selected")
    }

    /**
     * `error` is written on the IO job and read only after `join`. `onComplete` runs only when no
     * exception was caught.
     */
    private fun runValidate(onComplete: () -> Unit) {
        validate.postLoading()

        var error: SabianException? = null

        val validateJob = viewModelScope.launch(ioDispatcher) {
            try {
                validate()
            } catch (e: SabianException) {
                error = e
            }
        }

        viewModelScope.launch(uiDispatcher) {
            validateJob.join()

            error?.let {
                validate.postError(
                    StateData.Response(
                        it.title,
                        it.message ?: "Error",
                        it
                    )
                )
            } ?: run {
                validate.postSuccess(StateData.Response(_selectedStock))

                onComplete()
            }
        }
    }

    /**
     * With `validateFirst` false, the action runs even when the selection is empty.
     */
    fun confirm(validateFirst: Boolean = true) {
        SabianUtilities.WriteLog("Total stock ${_selectedStock.size}")

        val action = {
            onBeforeStockConfirmed(_selectedStock)
            onStockConfirmed()
        }

        if (!validateFirst)
            action()
        else runValidate(action)
    }

    /**
     * When nothing is selected, it returns without posting `submit`.
     */
    fun submit() {
        if (_selectedStock.isEmpty()) {
            error(SabianException("No items selected. Please try again"))
            return
        }

        submit.postValue(_selectedStock)
    }

    open protected fun onBeforeSingleStockConfirmed(stock: S) {}

    open protected fun onBeforeStockConfirmed(stock: ArrayList<S>) {
        stock.forEach {
            onBeforeSingleStockConfirmed(it)
        }
    }

    open protected fun onStockConfirmed() {
        confirmedItems.postValue(_selectedStock)
    }

    open protected fun afterProductsLoad() {

    }

    fun addNewStock(stock: S) {
        addNewStock.postValue(stock)
    }

    open protected fun orderNewStock(stock: S, item: I) {
        orderStock.postValue(Pair(item, stock))
    }

    open protected fun setNewStockAdded(isAdded: Boolean) {
        newStockAdded.postValue(isAdded)
    }

    /**
     * The given list becomes the selection object itself, and it is posted only when `notify` is
     * set.
     */
    fun setSelectedStock(stock: ArrayList<S>, notify: Boolean = false) {
        _selectedStock = stock

        if (notify)
            selectedStock.postValue(stock)
    }

    /**
     * Searches `_allContent`, so each query starts from every loaded row and is not narrowed by
     * the previous query.
     */
    open fun search(query: String) {
        searcher.search(_allContent, query)
    }

    open fun clear() {

    }

    /**
     * Assigns only on a real change, so the setter posts `allSelected` only when the value flips.
     */
    open protected fun changeSelectAllState(isSelected: Boolean) {
        if (_allSelected != isSelected)
            _allSelected = isSelected
    }

    /**
     * Assigns every time, so `allDeleted` is posted on every call.
     */
    open protected fun changeDeleteAllState(isDeleted: Boolean) {
        _allDeleted = isDeleted
    }

    open protected fun validateError(exception: SabianException) {
        validate.postError(StateData.Response(exception.title, exception.message ?: "", exception))
    }

    protected fun validateError(title: String, message: String) {
        validateError(SabianException(title, message))
    }

    protected fun onStockChanged() {
        onStockChanged.postValue(_content)
    }

    /**
     * Takes the search text from the row's stock through `getContentString`. A row without stock
     * contributes no criteria strings.
     */
    protected class StockSearcher<I>(
        itemClazz: Class<I>,
        listener: OnLinearDataSearchListener
    ) :
        SabianLinearDataSearcher<I>(itemClazz, listener) where I : AnyStockItem {
        override fun getSearchCriteria(content: I): Array<String> {
            return content.stock?.getContentString() ?: arrayOf()
        }
    }

    /**
     * The setter posts the new value before storing it.
     */
    private var _allSelected: Boolean = false
        set(value) {
            allSelected.postValue(value)

            field = value
        }

    private var _allDeleted: Boolean = false
        set(value) {
            allDeleted.postValue(value)

            field = value
        }

    /**
     * Every assignment posts, even when the value does not change.
     */
    protected var _needsUpdate: Boolean = false
        set(value) {
            needsUpdate.postValue(value)

            field = value
        }

    override fun onSearching() {
        search.postLoading()
    }

    override fun onCancel() {
        search.postError(
            StateData.Response(
                "Cancelled",
                "Search cancelled",
                -2
            )
        )
    }

    /**
     * Refills the existing `_content` object, so any holder of the list posted earlier sees the
     * filtered rows. Indices used by later updates refer to positions in this filtered list.
     */
    override fun onSearched(newList: ArrayList<Any>) {
        _content.clear()
        _content.addAll(newList)

        search.postSuccess(StateData.Response(_content))
    }
}
