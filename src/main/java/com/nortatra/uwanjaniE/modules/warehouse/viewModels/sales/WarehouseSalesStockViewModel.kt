/*
 * Loads and posts stock issues for one sales person through a repository, exposes that
 * repository's data, and shows the issues as list items with a bottom menu. Sales-person handling
 * comes from the delegated interface. initViewModelElements reads the sales person from the bundle
 * before it builds the menu, and initUIElements finishes that setup before it shows the menu. The
 * get and post overloads that take no sales person need that setup to have run first.
 */
package com.nortatra.uwanjaniE.modules.warehouse.viewModels.sales

import android.app.Application
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.horizontalMenu.models.BottomMenuItem
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjaniE.adapters.stock.models.StockViewItem
import com.nortatra.uwanjaniE.modules.warehouse.repositories.sales.WarehouseSalesStockRepository
import com.nortatra.uwanjaniE.modules.warehouse.structures.WarehouseSalesData
import com.nortatra.uwanjaniE.modules.warehouse.viewModels.sales.sources.IWarehouseSalesViewModel
import com.nortatra.uwanjaniE.modules.warehouse.viewModels.sales.sources.WarehouseSalesViewModelImpl
import com.nortatra.uwanjaniE.structures.ProductStockIssue
import com.nortatra.uwanjaniE.structures.SalesPerson
import com.nortatra.uwanjaniE.viewModels.ProductStockViewModel

open class WarehouseSalesStockViewModel(app: Application, var repository: WarehouseSalesStockRepository = WarehouseSalesStockRepository(app)) : ProductStockViewModel<ProductStockIssue, StockViewItem>(app, ProductStockIssue::class.java, StockViewItem::class.java), IWarehouseSalesViewModel by WarehouseSalesViewModelImpl() {

    /**
     * Each read goes through to the current repository, so assigning a new repository changes what
     * later reads return.
     */
    val data: StateLiveData<WarehouseSalesData>
        get() = repository.data

    @Throws(SabianException::class)
    override fun initViewModelElements(){
        super.initViewModelElements()
        initSalesPerson(bundle, this)
        initMenu()
    }

    override fun initUIElements() {
        super.initUIElements()
        // This is the second step of the delegated sales-person setup, run after the superclass
        // has built its UI elements.
        afterInitSalesPerson(this)
        bottomMenu.show()
    }

    /**
     * Each item's listener only marks that item as selected in the bottom menu. Subclasses can
     * override this to change the items.
     */
    protected open fun initMenu() {
        bottomMenu.addMenuItem("issue_item", BottomMenuItem("Issue Item", R.drawable.vc_add_box_24dp).setID("issue_item").setMenuIconColor(R.color.menu_color).setOnMenuItemSelectListener { item, _ -> bottomMenu.selectMenuItem(item) })
        bottomMenu.addMenuItem("returns", BottomMenuItem("Returns", R.drawable.vc_edit_white).setID("returns").setMenuIconColor(R.color.menu_color).setOnMenuItemSelectListener { item, _ -> bottomMenu.selectMenuItem(item) })
    }

    fun init(data: WarehouseSalesData) {
        // Passes only the issue list from the sales data to the inherited list initialiser.
        init(data.issues.toList())
    }

    fun get(salesPerson: SalesPerson, params: HashMap<String, String>) {
        repository.get(salesPerson, params)
    }

    /**
     * Adds the user parameters to params in place, then loads for the current sales person. It
     * throws NullPointerException if no sales person is set.
     */
    fun get(params: HashMap<String, String> = HashMap()) {
        attachUserParameters(params)
        get(_salesPerson!!, params)
    }

    fun post(salesPerson: SalesPerson, stock: ArrayList<ProductStockIssue>, params: HashMap<String, String>) {
        repository.post(salesPerson, stock, params)
    }

    /**
     * Sends the currently selected stock for the current sales person. The same parameter and null
     * rules as get apply.
     */
    fun post(params: HashMap<String, String> = HashMap()) {
        attachUserParameters(params)
        post(_salesPerson!!, _selectedStock, params)
    }

    /**
     * Shows stock as item counts without the pre-order or reorder displays, but still copies those
     * values onto the item. Low-stock issues are marked as needing attention and get a tooltip on
     * the left.
     */
    override fun setDefaultListItemSettings(stock: ProductStockIssue, item: StockViewItem, isSelected: Boolean) {
        super.setDefaultListItemSettings(stock, item, isSelected)
        item.displayPreOrders = false
        item.displayReorderLevels = false
        item.displayAsUnits = false
        item.displayAsItems = true

        item.setPreOrders(stock.preOrders)
        item.setMaxReorder(stock.maxReorderLevel)
        item.setMinReorder(stock.minReorderLevel)
        item.withRequiresAttention(stock.isLowStocked)
        if (stock.isLowStocked)
            item.addToolTipMessage("pIcon", "You are low in stock", StockViewItem.ToolTipPosition.LEFT)
    }
}
