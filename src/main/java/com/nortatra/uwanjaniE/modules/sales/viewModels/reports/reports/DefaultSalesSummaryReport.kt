/*
 * Base sales summary report that holds an ordered row list and publishes it, plus queued row
 * changes and selections, through observable holders. A view model is attached with
 * init(viewModel) and afterInit(). Each sales history then goes through init(history), where
 * subclasses build rows, and afterInit(history), which posts the queued updates and inserts. Rows
 * registered by key can be looked up by select(key), which posts a selection event.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.reports.reports

import com.nortatra.uwanjani.adapters.history.models.HistoryItem
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.liveData.ViewModelEvent
import com.nortatra.uwanjaniE.modules.sales.history.SalesHistory
import com.nortatra.uwanjaniE.modules.sales.history.SalesHistoryReport
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.SalesReportSummaryViewModel
import java.lang.ref.WeakReference

open class DefaultSalesSummaryReport: ISalesReport {

    /**
     * Queued (position, row) updates; afterInit(history) posts them and then starts a fresh list.
     */
    override var _updatedItems = arrayListOf<Item>()
    override var _newItems = arrayListOf<Item>()
    override val content = ViewModelData<ArrayList<Any>>()
    override val selected = ViewModelEvent<Pair<String, Any>>()
    override val updatedItems: ViewModelData<List<Item>> = ViewModelData()
    override val newItems: ViewModelData<List<Item>> = ViewModelData()

    override var _content = ArrayList<Any>()
    /**
     * Key-to-row lookup for select(key). It keeps insertion order, and a repeated key replaces the
     * earlier row.
     */
    override var _contentKeys: LinkedHashMap<String, Any> = linkedMapOf()

    protected var salesReport: SalesHistoryReport? = null
    protected var history: SalesHistory? = null

    private var viewModelReference: WeakReference<SalesReportSummaryViewModel>? =
        null
    /**
     * Throws NullPointerException if init(viewModel) has not run or the view model has been
     * garbage collected.
     */
    protected val viewModel: SalesReportSummaryViewModel
        get() = viewModelReference?.get()!!

    /**
     * When true, init(history) clears the rows and afterInit(history) republishes them, so the
     * rows are rebuilt for every history.
     */
    protected open val alwaysRefreshContent = false

    /**
     * Only HistoryItem rows with a non-null key are wired up. An existing selection listener is
     * kept; otherwise one that calls select(key) is attached.
     */
    protected open fun registerContents() {
        _content.forEach { item ->
            if (item is HistoryItem) {
                item.key?.let { key ->
                    if (item.onItemSelectedListener == null) {
                        item.setOnItemSelectedListener {
                            select(key)
                        }
                    }
                    register(key, item)
                }
            }
        }
    }

    override fun init(viewModel: SalesReportSummaryViewModel) {
        viewModelReference =
            WeakReference(viewModel)
        _content.clear()
    }

    override fun afterInit() {
        content.postValue(_content)
    }

    override fun init(history: SalesHistory) {
        this.history = history
        this.salesReport = history.salesReport
        if (alwaysRefreshContent)
            _content.clear()
    }

    override fun afterInit(history: SalesHistory) {
        updatedItems.postValue(_updatedItems)
        newItems.postValue(_newItems)
        // Fresh lists are assigned instead of clearing the old ones, so later queueing never
        // mutates the lists just posted.
        _updatedItems = arrayListOf()
        _newItems = arrayListOf()
        if (alwaysRefreshContent)
            content.postValue(_content)
    }

    /**
     * Register Item
     */
    override fun register(key: String, item: HistoryItem) { _contentKeys[key] = item }

    /**
     * Select Option
     */
    override fun select(key: String) {
        // An unknown key is ignored and posts nothing.
        _contentKeys[key]?.let { select(key, it) }
    }

    override fun select(key: String, item: Any) {
        selected.postValue(Pair(key, item))
    }

    /**
     * Update Option
     */
    override fun updateOption(item: Any, notify: Boolean): Pair<Int, Any>? {
        // The lookup uses equality, so the given item replaces an equal row in place. For example,
        // a match at index 3 with notify false returns (3, item); with notify true it posts [(3,
        // item)] and returns null. No match returns null.
        val pos = _content.indexOf(item)
        return if (pos > -1) {
            _content[pos] = item
            val data = Pair(pos, item)
            if (notify) {
                val postData = listOf(data)
                updatedItems.postValue(postData)
                null
            } else {
                data
            }
        } else null
    }

    /**
     * Queue Change
     */
    override fun addToUpdateQueue(item: Item?)  {
        item?.let { _updatedItems.add(it) }
    }
    override fun addToUpdateQueue(itemProducer: () -> Item?) =
        addToUpdateQueue(itemProducer.invoke())


    /**
     * Inserts
     */
    override fun insertOption(item: Any, position: Int?, notify: Boolean): Pair<Int, Any>?  {
        // A null position appends. Nothing is posted here; with notify true, appending to four
        // rows returns (4, item).
        position?.let { _content.add(it, item) } ?: _content.add(item)

        if (notify) {
            return Pair(position ?: (_content.size - 1), item)
        }
        return null
    }

    override fun addToInsertQueue(item: Item?) {
        item?.let { _newItems.add(it) }
    }
    override fun addToInsertQueue(itemProducer: () -> Item?) =
        addToInsertQueue(itemProducer.invoke())


}
