/*
 * Backs a screen that issues inventory from a warehouse to a factory the user picks, extending the
 * shared issue flow with a factory choice and a check of that factory's stock. onDataSync loads
 * the factory list and all factory stock, and onAfterDataSync publishes the factory list.
 * selectFactory stores the chosen factory and posts it to observers. validate and validateItems
 * then require a selected factory and check each selected stock line against the stock rows
 * belonging to that factory. The request adds the factory and warehouse IDs to the POST parameters
 * and a FACTORY context to the GET parameters.
 */
package com.nortatra.uwanjaniE.modules.factory.viewModels.inventory.warehouse

import android.app.Application
import android.os.Bundle

import com.dorbevan.modals.SabianListModal
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.extensions.formatWithParams
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjaniE.modules.factory.FactoryHelper
import com.nortatra.uwanjaniE.modules.inventory.structures.InventorySubject
import com.nortatra.uwanjaniE.modules.inventory.viewModels.issues.InventoryIssueViewModel
import com.nortatra.uwanjaniE.modules.warehouse.helpers.WarehouseHelper
import com.nortatra.uwanjaniE.structures.Factory
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryCondition
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryStock

class FactoryInventoryWarehouseIssueViewModel (app: Application): InventoryIssueViewModel(app) {
    private val _factoryTerm by lazy { terms._factoryTerm }

    private var _selectedFactory: Factory? = null
    private var _factories = listOf<Factory>()
    private var _factoryStock = listOf<ProductInventoryStock>()

    /**
     * Rebuilt on every read from the current _factories, so it reflects the latest sync; each item
     * carries the Factory itself as its value, which the selection callback casts back.
     */
    private val _factoryItems: List<SabianListModal.ListItem> get() = _factories.map { SabianListModal.ListItem(it.ID, it.name).setValue(it) }
    /**
     * Only the stock rows whose factoryID matches the selected factory; empty while no factory is
     * chosen, which makes validateItems fail with "No Stock Available".
     */
    private val _selectedFactoryStock: List<ProductInventoryStock> get() = _selectedFactory
        ?.let { _factoryStock.filter { stock -> stock.factoryID == it.ID } }
        ?: emptyList()

    val selectedFactory = ViewModelData<Factory?>()
    val factories = ViewModelData<List<Factory>?>()

    fun selectFactory() {
        listAlert(
            "Select ${_factoryTerm}", _factoryItems, true
        ) {
            // The picked item's value is always a Factory because _factoryItems sets it that way.
            selectFactory(it.value as Factory, notify = true)
        }
    }

    private fun selectFactory(factory: Factory, notify: Boolean = true) {
        _selectedFactory = factory
        if(notify) selectedFactory.postValue(factory)
    }

    override fun onDataSync() {
        super.onDataSync()

        // Copied into a new list so later changes to the synced collection do not alter the stock
        // used in validation; null becomes empty.
        _factoryStock = _data.factoryStock?.toList() ?: emptyList()

        _data.factories?.let {
            _factories = it.toList()
            SabianUtilities.WriteLog("Retrieved factories from data")
        } ?: run {
            // init runs before getFactories on each fallback so the helper is ready before it is
            // read.
            FactoryHelper.init()
            _factories = FactoryHelper.getFactories()
            SabianUtilities.WriteLog("Retrieved factories from cache")
        }
    }

    override fun onAfterDataSync() {
        super.onAfterDataSync()
        // Runs after the parent's post-sync step so observers receive the list set in onDataSync.
        factories.postValue(_factories)
    }

    override suspend fun validate() {
        // Checked before super.validate, so a missing factory is reported ahead of any error the
        // parent raises.
        if(_selectedFactory == null) {
            throw SabianException("Please select ${_factoryTerm}")
        }

        super.validate()
    }

    override suspend fun validateItems() {
        // Read once into a local, since the getter filters the whole stock list on every access.
        val selectedFactoryStock = _selectedFactoryStock
        if(selectedFactoryStock.isEmpty()) {
            throw SabianException(
                "No Stock Available",
                "The selected $_factoryTerm does not have any stock available"
            )
        }

        // Every selected line must pass all checks in order: a condition is chosen, the factory
        // holds the item, the total quantity is enough, the factory item has conditions, the
        // chosen condition exists there, and its amount is enough; the first failure throws.
        _selectedStock.forEach { stock ->

            if(ProductInventoryCondition.isUnselectedCopy(stock.selectedCondition)) {
                throw SabianException(
                    String.format(
                        currentApplication.getString(R.string.ent_inventory_condition_none_selected_title),
                        stock.toString(true)
                    ),
                    String.format(
                        currentApplication.getString(R.string.ent_inventory_condition_none_selected_message),
                        stock.toString(true)
                    )
                )
            }

            // Matched with ProductInventoryStock equality, not by a field set in this method.
            val factoryStockItem = selectedFactoryStock.firstOrNull { stock == it }
            if(factoryStockItem == null) {
                throw SabianException(
                    currentApplication.getString(R.string.ent_unavailable_stock_items_title_wp)
                            .formatWithParams(
                        "stock_title" to stock.toString()
                    ),
                    currentApplication.getString(R.string.ent_unavailable_stock_items_message_wp)
                            .formatWithParams(
                        "stock_title" to stock.toString(),
                        "term" to _factoryTerm
                    )
                )
            }
            // Strict less-than, so an equal amount passes: factory stock 10 and selected 10 is
            // allowed, while factory stock 10 and selected 12 throws with both numbers in the
            // message.
            if(factoryStockItem.currentStock < stock.currentStock) {
                throw SabianException(
                    currentApplication.getString(R.string.ent_inventory_unavailable_stock_title),
                    currentApplication.getString(R.string.ent_not_enough_stock_items_message_wp)
                            .formatWithParams(
                        "stock_title" to stock.toString(),
                        "term" to _factoryTerm,
                        "stock_quantity" to factoryStockItem.currentStock,
                        "selected_stock_quantity" to stock.currentStock
                    )
                )
            }

            val conditions = factoryStockItem.conditions
            if(conditions.isNullOrEmpty()) {
                throw SabianException(
                    currentApplication.getString(R.string.ent_inventory_condition_stock_items_unavailable_title_wp)
                            .formatWithParams(
                        "stock_title" to stock.selectedCondition.name
                    ),
                    currentApplication.getString(R.string.ent_inventory_condition_stock_items_unavailable_message_wp)
                            .formatWithParams(
                        "condition_title" to stock.selectedCondition.name,
                        "stock_title" to factoryStockItem.toString(),
                        "term" to _factoryTerm
                    )
                )
            }

            // Found by Condition equality; the same message as an empty list is shown when the
            // chosen condition is absent.
            val condition = conditions.find { it == stock.selectedCondition }
            if(condition == null) {
                throw SabianException(
                    currentApplication.getString(R.string.ent_inventory_condition_stock_items_unavailable_title_wp)
                            .formatWithParams(
                        "stock_title" to stock.selectedCondition.name
                    ),
                    currentApplication.getString(R.string.ent_inventory_condition_stock_items_unavailable_message_wp)
                            .formatWithParams(
                        "condition_title" to stock.selectedCondition.name,
                        "stock_title" to factoryStockItem.toString(),
                        "term" to _factoryTerm
                    )
                )
            }
            // Compares the chosen condition's amount with the factory's amount for that condition,
            // e.g. a request for 5 against 3 throws.
            if(stock.selectedCondition.amount > condition.amount) {
                throw SabianException(
                    currentApplication.getString(R.string.ent_inventory_condition_not_enough_stock_items_title_wp)
                            .formatWithParams(
                        "stock_title" to condition.name
                    ),
                    currentApplication.getString(R.string.ent_inventory_condition_not_enough_stock_items_owner_message_wp)
                            .formatWithParams(
                        "condition_title" to condition.name,
                        "stock_title" to factoryStockItem.toString(),
                        "term" to _factoryTerm,
                        "stock_quantity" to condition.amount,
                        "selected_stock_quantity" to stock.selectedCondition.amount
                    )
                )
            }
        }
    }

    override fun getSubject(bundle: Bundle?): InventorySubject? {
        return bundle?.let {
            val warehouseID = it.getLong("intentWarehouse", -1)
            // The return leaves getSubject itself (let is inline), so a missing or -1 warehouse ID
            // yields no subject.
            if(warehouseID == -1L) return null
            var warehouseName = it.getString("intentWarehouseName")
            val warehouse = WarehouseHelper.getWarehouse(warehouseID)
            InventorySubject(
                warehouseID,
                warehouseName,
                InventorySubject.Type.WAREHOUSE,
            ).apply {
                // -1 when the warehouse is not found or has no region.
                this.regionID = warehouse?.region?.ID ?: -1L
            }
        }
    }

    override fun getPostParams(): HashMap<String, String> {
        return super.getPostParams().apply {
            // "-1" is sent if no factory is selected, though validate normally blocks that case.
            put("FactoryID", _selectedFactory?.ID?.toString() ?: "-1")
            // Requires _subject to be set; the non-null assertion throws if getSubject gave none.
            put("WarehouseID", _subject!!.ID.toString())
        }
    }

    override fun getGetParams(): HashMap<String, String> {
        return super.getGetParams().apply {
            // The context is FACTORY even though the subject type built in getSubject is
            // WAREHOUSE.
            put("context", InventorySubject.Type.FACTORY.toString())
        }
    }

}
