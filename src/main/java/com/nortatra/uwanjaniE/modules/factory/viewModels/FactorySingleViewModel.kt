/*
 * Shows one factory's stock as list items, each with reorder limits, a low-stock tooltip and an
 * "Add Stock" action, and passes data requests to FactorySingleRepository. Factory setup comes
 * from FactoryViewModelImpl through IFactoryViewModel: initFactory runs while view model elements
 * are built, and afterInitFactory runs once the UI elements exist. While subscribed, changes in
 * FactoryStockHelper's shared stock are posted into cart.
 */
package com.nortatra.uwanjaniE.modules.factory.viewModels

import android.app.Application
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjaniE.adapters.stock.models.StockViewItem
import com.nortatra.uwanjaniE.modules.factory.FactoryHelper
import com.nortatra.uwanjaniE.modules.factory.helpers.FactoryStockHelper
import com.nortatra.uwanjaniE.modules.factory.repositories.FactorySingleRepository
import com.nortatra.uwanjaniE.modules.factory.structures.FactoryOnlineData
import com.nortatra.uwanjaniE.modules.factory.viewModels.sources.FactoryViewModelImpl
import com.nortatra.uwanjaniE.modules.factory.viewModels.sources.IFactoryViewModel
import com.nortatra.uwanjaniE.structures.Factory
import com.nortatra.uwanjaniE.structures.ProductStock
import com.nortatra.uwanjaniE.viewModels.ProductStockViewModel
import io.reactivex.rxjava3.disposables.Disposable

open class FactorySingleViewModel(app: Application, protected open var repository: FactorySingleRepository = FactorySingleRepository(app)):
    ProductStockViewModel<ProductStock, StockViewItem>(app, ProductStock::class.java, StockViewItem::class.java),
    IFactoryViewModel by FactoryViewModelImpl()
{
    /**
     * Holds the live subscription to FactoryStockHelper.changeEvent; it is null when nothing is
     * subscribed.
     */
    private var disposeBag: Disposable? = null

    override fun initEventSubscriptions() {
        super.initEventSubscriptions()
        // Drops any earlier subscription first, so calling this again never leaves two listeners
        // posting into cart.
        clearEvent()
        disposeBag = FactoryStockHelper.changeEvent.subscribe {
            // postValue lets an emission from any thread reach the LiveData.
            cart.postValue(it)
        }
    }

    override fun clearEventSubscriptions() {
        super.clearEventSubscriptions()
        clearEvent()
    }

    override fun init() {
        // Both helpers are set up before the base init runs.
        FactoryHelper.init()
        FactoryStockHelper.init(true)
        super.init()
    }

    override fun initViewModelElements() {
        super.initViewModelElements()
        initFactory(bundle, this)
    }

    override fun initUIElements() {
        super.initUIElements()
        afterInitFactory(this)
    }

    private fun clearEvent(){
        disposeBag?.let {
            it.dispose()
            disposeBag = null
        }
    }

    open fun getData(): StateLiveData<FactoryOnlineData> { return repository.getData() }

    /**
     * The non-null assertion throws if _factory has not been set.
     */
    open fun get(params: HashMap<String, String>) {  get(_factory!!, params) }
    fun get(factory: Factory, params: HashMap<String, String>) { repository.get(factory, params) }

    /**
     * Throws if the item carries no productStock.
     */
    override fun getProductStockFrom(item: StockViewItem, isEdit: Boolean): ProductStock { return item.productStock!! }
    override fun setDefaultListItemSettings(stock: ProductStock, item: StockViewItem, isSelected: Boolean) {
        super.setDefaultListItemSettings(stock, item, isSelected)
        setDefaultFactoryItemSettings(stock, item, isSelected)
    }
    protected open fun setDefaultFactoryItemSettings(stock: ProductStock, item: StockViewItem, isSelected: Boolean) {
        item.preOrders = stock.preOrders
        item.maxReorder = stock.maxReorderLevel
        item.minReorder = stock.minReorderLevel
        item.requiresAttention = stock.isLowStocked
        // The tooltip is added only for low-stock items, the same ones flagged requiresAttention.
        if(stock.isLowStocked) { item.addToolTipMessage("pIcon", "You are low in stock", StockViewItem.ToolTipPosition.LEFT) }
        item.displayPreOrders = false
        item.displayReorderLevels = false
        item.displayAsUnits = true

        // The action passes both the stock and its list item to orderNewStock.
        item.addAction("Add Stock", { orderNewStock(stock, item); }, R.drawable.vc_add_circle_24dp)
    }

    fun addOrderStock(stock: ProductStock): Boolean {
        // Adds to the shared helper store, reports the outcome through setNewStockAdded and
        // returns that same flag.
        val added = FactoryStockHelper.addStock(stock, false)
        setNewStockAdded(added)
        return added
    }
}
