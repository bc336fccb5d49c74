/*
 * A view model for one warehouse's stock list. It loads current stock from the repository, shows a
 * notification carrying the unreceived-stock count, and flags low-stock rows with an attention
 * marker and a tooltip. initViewModelElements resolves the warehouse, initialises
 * WarehouseOrderHelper with true, builds the bottom menu and reads the displayWarehouseOptions
 * flag from the bundle. initUIElements then finishes warehouse setup. That flag decides whether
 * the bottom menu is shown, whether rows get a Place Order action, and what value is posted once
 * products load. While the subscription is active, each helper change event is posted to cart.
 */
package com.nortatra.uwanjaniE.modules.warehouse.viewModels

import android.app.Application
import com.nortatra.uwanjani.adapters.horizontalMenu.models.BottomMenuItem
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjaniE.adapters.stock.models.StockViewItem
import com.nortatra.uwanjaniE.models.PageNotification
import com.nortatra.uwanjaniE.modules.warehouse.helpers.WarehouseOrderHelper
import com.nortatra.uwanjaniE.modules.warehouse.repositories.WarehouseSingleRepository
import com.nortatra.uwanjaniE.modules.warehouse.structures.WarehouseStockData
import com.nortatra.uwanjaniE.modules.warehouse.viewModels.sources.IWarehouseViewModel
import com.nortatra.uwanjaniE.modules.warehouse.viewModels.sources.WarehouseViewModelImpl
import com.nortatra.uwanjaniE.structures.ProductStockOrder
import com.nortatra.uwanjaniE.structures.WareHouse
import com.nortatra.uwanjaniE.viewModels.ProductStockViewModel
import io.reactivex.rxjava3.disposables.Disposable

class WarehouseSingleViewModel(app: Application, private var repository: WarehouseSingleRepository = WarehouseSingleRepository(app)) : ProductStockViewModel<ProductStockOrder, StockViewItem>(app, ProductStockOrder::class.java, StockViewItem::class.java), IWarehouseViewModel by WarehouseViewModelImpl() {
    /**
     * Holds the one live subscription to the helper's change event. It is disposed before a new
     * subscription is made and when subscriptions are cleared.
     */
    private var disposeBag: Disposable? = null

    /**
     * Starts as true and is replaced by the bundle value during initViewModelElements, before the
     * UI and list items read it.
     */
    private var _displayWarehouseOptions: Boolean = true

    var displayWarehouseOptions = ViewModelData<Boolean>()

    companion object{
        const val NOTIFICATION_UNRECEIVED_STOCK = "unreceived_stock"
    }

    fun getData() : StateLiveData<WarehouseStockData>{
        return repository.data
    }

    fun get(warehouse: WareHouse, params: HashMap<String, String>){
        repository.get(warehouse, params)
    }

    /**
     * User parameters are added to the caller's map in place. _warehouse!! throws if no warehouse
     * was resolved from the bundle.
     */
    fun get(params: HashMap<String, String> = HashMap()){
        attachUserParameters(params)
        get(_warehouse!!, params)
    }

    fun init(data: WarehouseStockData){
        // A null currentStock initialises the list with no rows instead of failing. The
        // notification is still added and shown with the unreceived count.
        init(data.currentStock?.toList() ?: emptyList())

        notifications.add(NOTIFICATION_UNRECEIVED_STOCK, PageNotification(NOTIFICATION_UNRECEIVED_STOCK, data.unReceivedStockCount))
        notifications.show()
    }

    override fun initViewModelElements() {
        super.initViewModelElements()

        initWarehouse(bundle, this)
        WarehouseOrderHelper.init(true)

        initMenus()

        // Both a missing bundle and a missing key fall back to true. The menus are built above
        // whatever the flag says; only showing them depends on it.
        this._displayWarehouseOptions = bundle?.getBoolean("displayWarehouseOptions", true) ?: true
    }

    override fun initUIElements() {
        super.initUIElements()

        afterInitWarehouse(this)

        showBottomMenu()
    }

    override fun afterProductsLoad() {
        super.afterProductsLoad()

        this.displayWarehouseOptions.postValue(this._displayWarehouseOptions)
    }

    override fun initEventSubscriptions() {
        super.initEventSubscriptions()
        // Disposing first stops repeated calls from stacking subscriptions, because only the
        // latest Disposable is kept and an earlier one would otherwise never be disposed.
        clearEvent()

        disposeBag = WarehouseOrderHelper
            .changeEvent
            .subscribe {
                // postValue lets the event update cart even when it is emitted off the main
                // thread.
                cart.postValue(it)
            }
    }

    override fun clearEventSubscriptions() {
        super.clearEventSubscriptions()

        clearEvent()
    }

    override fun setDefaultListItemSettings(stock: ProductStockOrder, item: StockViewItem, isSelected: Boolean) {
        super.setDefaultListItemSettings(stock, item, isSelected)

        item.displayAsUnitsAndItems = true
        item.setPreOrders(stock.preOrders)
        item.setMaxReorder(stock.maxReorderLevel)
        item.setMinReorder(stock.minReorderLevel)
        item.displayAsUnitsAndItems = true

        // A low-stock item gets both the attention flag and a tooltip on the "pIcon" element.
        // Other items get the flag set to false and no tooltip.
        item.requiresAttention = stock.isLowStocked()
        if(stock.isLowStocked())
            item.addToolTipMessage("pIcon", "You are low in stock", StockViewItem.ToolTipPosition.LEFT)

        if(this._displayWarehouseOptions){
            item.addAction("Place Order", { _ -> orderNewStock(stock, item) }, com.nortatra.uwanjani.R.drawable.vc_add_shopping_cart_24dp)
        }
    }

    /**
     * Nulling the reference after dispose makes a second call a no-op.
     */
    private fun clearEvent(){
        if(disposeBag != null){
            disposeBag!!.dispose()
            disposeBag = null
        }
    }

    private fun initMenus(){
        // All three menu items share this handler. It only marks the tapped item as selected and
        // ignores the position; only "receive_items" is also given an ID.
        val onMenuSelect: (BottomMenuItem, Int) -> Unit = { item, pos ->
            bottomMenu.selectMenuItem(item)
        }

        bottomMenu.addMenuItem(
            "receive_items",
            BottomMenuItem("Receive Item", com.nortatra.uwanjani.R.drawable.vc_add_shopping_cart_24dp)
                .setID("receive_items")
                .setMenuIconColor(com.nortatra.uwanjani.R.color.menu_color)
                .setOnMenuItemSelectListener { event, position -> onMenuSelect(event, position) }
        )

        bottomMenu.addMenuItem(
            "returns",
            BottomMenuItem("Returns", com.nortatra.uwanjani.R.drawable.vc_check_circle_white_24dp)
                .setMenuIconColor(com.nortatra.uwanjani.R.color.menu_color)
                .setOnMenuItemSelectListener { event, position -> onMenuSelect(event, position) }
        )

        bottomMenu.addMenuItem(
            "transfer",
            BottomMenuItem("Transfer", com.nortatra.uwanjani.R.drawable.vc_send_24dp)
                .setMenuIconColor(com.nortatra.uwanjani.R.color.menu_color)
                .setOnMenuItemSelectListener { event, position -> onMenuSelect(event, position) }
        )
    }

    private fun showBottomMenu(){
        if(this._displayWarehouseOptions)
            bottomMenu.show()
    }

    fun addOrderStock(stock: ProductStockOrder): Boolean {
        // Adds the order straight to the helper rather than to this list. The helper's result is
        // passed to setNewStockAdded and also returned to the caller.
        val result = WarehouseOrderHelper.addOrder(stock, false)

        setNewStockAdded(result)
        return result
    }
}
