/*
 * Base screen for warehouse pages. When its view model exposes a warehouse, it copies each emitted
 * warehouse into its own fields and retitles the action bar. Subclasses can change the endpoint,
 * how the title is built, or what happens on load by overriding the open members.
 */
package com.nortatra.uwanjaniE.modules.warehouse.activities

import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.activities.EnterpriseActivity
import com.nortatra.uwanjaniE.modules.warehouse.WarehouseConfig
import com.nortatra.uwanjaniE.modules.warehouse.viewModels.sources.IWarehouseViewModel
import com.nortatra.uwanjaniE.structures.WareHouse

abstract class WarehouseActivity : EnterpriseActivity() {
    companion object {
        public const val PARAM_WAREHOUSE_ID: String = "intentWarehouse"
        public const val PARAM_WAREHOUSE_NAME: String = "intentWarehouseName"
        public const val PARAM_WAREHOUSE_REGION: String = "intentWarehouseRegion"
    }

    public var warehouseID: Long? = null
    public var warehouseName: String? = null

    public var warehouse: WareHouse? = null

    /**
     * Open so subclasses can point at a different endpoint.
     */
    protected open var warehouseURL: String = WarehouseConfig.SINGLE_URL
    protected var hasLoadedSuccessfully: Boolean = false

    override fun initBottomMenu() : Boolean {
        return false
    }

    override fun registerDefaultObservers(viewModel: SabianViewModel) {
        super.registerDefaultObservers(viewModel)

        // Only view models implementing IWarehouseViewModel get this extra observer; others get
        // just the default ones.
        if (viewModel is IWarehouseViewModel) {
            viewModel.warehouse.observe(this){
                warehouse = it
                // A null emission clears the ID and name as well as the warehouse.
                warehouseID = it?.ID
                warehouseName = it?.name
                onWarehouseLoad(it)
            }
        }
    }

    protected open fun onWarehouseLoad(wareHouse: WareHouse?) {
        changeMenuTitle(wareHouse)
    }

    /**
     * Reads the warehouse field, not the argument; the two match when called from the observer,
     * which assigns the field first. A null warehouse or name gives an empty title.
     */
    protected open fun getMenuTitle(wareHouse: WareHouse?): String = warehouse?.name ?: ""

    protected open fun changeMenuTitle(wareHouse: WareHouse?) {
        supportActionBar?.title = getMenuTitle(wareHouse)
    }
}
