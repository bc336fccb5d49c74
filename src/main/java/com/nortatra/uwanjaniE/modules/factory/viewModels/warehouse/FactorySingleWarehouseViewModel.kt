/*
 * Shows a factory warehouse's stock. The repository defaults to FactoryWarehouseRepository, and
 * warehouse members are delegated to a FactoryWarehouseViewModelImpl. Setup runs in two phases:
 * initViewModelElements reads the warehouse from the bundle and builds the menu, then
 * initUIElements runs afterInitWarehouse and shows the menu. Loaded FactoryOnlineData goes to
 * init, which hands the current stock to the parent and shows an unreceived-stock notification.
 * Requests go through get, which needs _warehouse to be set by initWarehouse.
 */
package com.nortatra.uwanjaniE.modules.factory.viewModels.warehouse

import android.app.Application
import android.os.Bundle

import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.horizontalMenu.models.BottomMenuItem
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.adapters.stock.models.StockViewItem
import com.nortatra.uwanjaniE.models.PageNotification
import com.nortatra.uwanjaniE.modules.factory.repositories.FactorySingleRepository
import com.nortatra.uwanjaniE.modules.factory.repositories.warehouse.FactoryWarehouseRepository
import com.nortatra.uwanjaniE.modules.factory.structures.FactoryOnlineData
import com.nortatra.uwanjaniE.modules.factory.viewModels.FactorySingleViewModel
import com.nortatra.uwanjaniE.modules.factory.viewModels.warehouse.sources.FactoryWarehouseViewModelImpl
import com.nortatra.uwanjaniE.modules.factory.viewModels.warehouse.sources.IFactoryWarehouseViewModel
import com.nortatra.uwanjaniE.structures.ProductStock
import com.nortatra.uwanjaniE.structures.WareHouse

/**
 * Members of IFactoryWarehouseViewModel not overridden here are forwarded to a new
 * FactoryWarehouseViewModelImpl made for each instance.
 */
class FactorySingleWarehouseViewModel(app: Application, repository: FactorySingleRepository = FactoryWarehouseRepository(app)): FactorySingleViewModel(app, repository), IFactoryWarehouseViewModel by FactoryWarehouseViewModelImpl(){
    /**
     * Overrides the parent's property so it holds the repository passed to this constructor.
     */
    protected override var repository: FactorySingleRepository = repository

    override fun getData(): StateLiveData<FactoryOnlineData> {
        return this.repository.getData()
    }

    override fun initViewModelElements() {
        super.initViewModelElements()
        // The warehouse is read from the bundle before the menus are added.
        initWarehouse(bundle, this)
        initMenus()
    }

    override fun initUIElements() {
        super.initUIElements()
        // Runs only in the UI phase, after initWarehouse has run in initViewModelElements.
        afterInitWarehouse(this)
        this.bottomMenu.show()
    }

    fun init(data: FactoryOnlineData) {
        super.init(data.currentStock.toList(), null, false, null)
        // The notification is keyed by NOTIFICATION_UNRECEIVED_STOCK and carries the count of
        // stock not yet received.
        notifications.add(
            NOTIFICATION_UNRECEIVED_STOCK,
            PageNotification(
                NOTIFICATION_UNRECEIVED_STOCK,
                data.unReceivedStockCount
            )
        )
        notifications.show()
    }

    private fun initMenus(){
        // All four items share this handler, which only marks the tapped item as selected.
        val onMenuSelect: (selectedMenu: BottomMenuItem, position: Int) -> Unit = {
                selectedMenu: BottomMenuItem, position: Int ->
            bottomMenu.selectMenuItem(selectedMenu)
        }
        // Each item's map key matches the ID set on the item.
        bottomMenu.addMenuItem(
            "issue_item",
            BottomMenuItem("Issue Item", R.drawable.vc_add_box_24dp)
                .setID("issue_item")
                .setMenuIconColor(com.nortatra.uwanjani.R.color.menu_color)
                .setOnMenuItemSelectListener(onMenuSelect),
        )
        bottomMenu.addMenuItem(
            "issued",
            BottomMenuItem("Issued", R.drawable.vc_compare_arrows_24dp)
                .setID("issued")
                .setMenuIconColor(com.nortatra.uwanjani.R.color.menu_color)
                .setOnMenuItemSelectListener(onMenuSelect),
        )
        bottomMenu.addMenuItem(
            "returns",
            BottomMenuItem("Returns", R.drawable.vc_edit_white)
                .setID("returns")
                .setMenuIconColor(com.nortatra.uwanjani.R.color.menu_color)
                .setOnMenuItemSelectListener(onMenuSelect),
        )
        bottomMenu.addMenuItem(
            "variance",
            BottomMenuItem("Variance", R.drawable.vc_send_24dp)
                .setID("variance")
                .setMenuIconColor(com.nortatra.uwanjani.R.color.menu_color)
                .setOnMenuItemSelectListener(onMenuSelect),
        )
    }


    /**
     * The repository must be a FactoryWarehouseRepository and _warehouse must be set; otherwise
     * the cast or !! throws. The action is forced to "warehouse".
     */
    override fun get(params: HashMap<String, String>) {
        params["action"] = "warehouse"
        (repository as FactoryWarehouseRepository).get(this._warehouse!!, params)
    }

    /**
     * Fetches for an explicit warehouse and leaves the params untouched, so no action is added.
     */
    fun get(warehouse: WareHouse, params: HashMap<String, String>) {
        (repository as FactoryWarehouseRepository).get(warehouse, params)
    }

    override fun setDefaultFactoryItemSettings(
        stock: ProductStock,
        item: StockViewItem,
        isSelected: Boolean
    ) {
        // Stock is shown as units and items. The reorder limits and pre-orders are copied from the
        // stock.
        item.displayAsUnitsAndItems = true
        item.preOrders = stock.preOrders

        item.maxReorder = stock.maxReorderLevel
        item.minReorder = stock.minReorderLevel
        item.requiresAttention = stock.isLowStocked

        // Low stock both flags the item and adds a left-side tooltip on "pIcon".
        if(stock.isLowStocked){
            item.addToolTipMessage("pIcon", "You are low in stock", StockViewItem.ToolTipPosition.LEFT)
        }
    }

    // Intentionally empty: no factory is read from the bundle here
    override fun initFactory(bundle: Bundle?, viewModel: SabianViewModel) {
    }

    companion object{
        /**
         * Key used to add the unreceived-stock notification in init.
         */
        const val NOTIFICATION_UNRECEIVED_STOCK: String = "unreceived_stock"
    }
}
