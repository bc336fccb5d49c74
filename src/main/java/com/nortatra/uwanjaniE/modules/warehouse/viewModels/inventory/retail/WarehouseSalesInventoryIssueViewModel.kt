/*
 * Issues inventory from a chosen warehouse to a sales person, building on the base inventory-issue
 * flow. getSubject builds the sales-person subject from bundle extras, preferring the record in
 * WarehouseHelper's list. onDataSync loads the warehouse list and onAfterDataSync publishes it.
 * selectWarehouse lets the user pick a warehouse from a list dialog. The pick is sent as
 * SourceWarehouseID and validate requires it, and validateItems then checks every selected stock
 * against that warehouse's synced stock, quantity and condition amounts.
 */
package com.nortatra.uwanjaniE.modules.warehouse.viewModels.inventory.retail

import android.app.Application
import android.os.Bundle
import com.dorbevan.modals.SabianListModal
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.extensions.formatWithParams
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.SabianRegion
import com.nortatra.uwanjaniE.modules.inventory.structures.InventorySubject
import com.nortatra.uwanjaniE.modules.inventory.viewModels.issues.InventoryIssueViewModel
import com.nortatra.uwanjaniE.modules.warehouse.helpers.WarehouseHelper
import com.nortatra.uwanjaniE.structures.SalesPerson
import com.nortatra.uwanjaniE.structures.WareHouse
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryCondition
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryStock
import java.util.HashMap

class WarehouseSalesInventoryIssueViewModel(app:Application):InventoryIssueViewModel(app) {

    /**
     * Observable selection, posted only when selectWarehouse is called with notify true; the
     * private field below is what the validation and POST parameters read.
     */
    val selectedWarehouse = ViewModelData<WareHouse>()
    val warehouses = ViewModelData<List<WareHouse>>()

    /**
     * Stays null until the user picks from the dialog; the getter at 32 dereferences it with !!,
     * so that getter is to be read only once a warehouse is selected.
     */
    private var _selectedWarehouse:WareHouse? = null
    private var _warehouses:List<WareHouse> = listOf()

    private val _warehouseTerm:String by lazy { terms._warehouseTerm }

    /**
     * Recomputed on every read: keeps only synced warehouseStock entries whose warehouseID matches
     * the selected warehouse, and yields an empty list when the synced data has no warehouseStock.
     */
    private val _selectedWarehouseStock : List<ProductInventoryStock>
        get(){
            return _data.warehouseStock?.filter { it.warehouseID == _selectedWarehouse!!.ID } ?: listOf()
        }

    /**
     * Builds a fresh dialog list on each read, keyed by warehouse ID and labelled by name, with
     * the WareHouse itself stored in value so the dialog callback can cast it back.
     */
    private val _warehouseItems:List<SabianListModal.ListItem>
        get(){
            var items = arrayListOf<SabianListModal.ListItem>()
            _warehouses.forEach {
                var item = SabianListModal.ListItem(it.ID,it.name)
                item.value = it
                items.add(item)
            }
            return items
        }

    /**
     * Adds context=WAREHOUSE to the base GET parameters.
     */
    override fun getGetParams(): HashMap<String, String> {
        var params = super.getGetParams()
        params["context"] = InventorySubject.Type.WAREHOUSE.toString()
        return params
    }

    /**
     * With no selection the source warehouse is sent as "-1".
     */
    override fun getPostParams(): HashMap<String, String> {
        var p = super.getPostParams()
        p["SourceWarehouseID"] = _selectedWarehouse?.ID?.toString() ?: "-1"
        return p
    }


    /**
     * Builds a SALES subject from the launching bundle. An intentUserID of -1, the default, or a
     * missing bundle gives null, though the log line is written only for a null bundle. A probe
     * SalesPerson carrying only the UserID is matched against WarehouseHelper.getSalesPeople()
     * with indexOf. If it is not found, the name, photo and optional region come from the bundle
     * extras instead.
     */
    override fun getSubject(bundle: Bundle?): InventorySubject? {

        WarehouseHelper.init(currentApplication,false)

        bundle?.let {
            var userID = it.getLong("intentUserID",-1)
            if (userID > -1){
                var user = SalesPerson()
                user.UserID = userID
                val users = WarehouseHelper.getSalesPeople()
                val userIndex = users.indexOf(user)
                if (userIndex > -1){
                    user = users[userIndex]
                }else{
                    user.names = it.getString("intentUserName") ?: "Unknown"
                    user.photoUrl = it.getString("intentUserImage") ?: ""
                    val regionID = it.getLong("intentRegion",-1)
                    if (regionID > -1){
                        user.routes = arrayOf(SabianRegion().setID(regionID))
                    }
                }
                var subject = InventorySubject(userID,user.getNames(),InventorySubject.Type.SALES)
                subject.image = user.getPhotoUrl()
                // The region is taken from the user's route, or -1 when there is none.
                subject.regionID = user.getRoute(false)?.ID ?: -1

                return subject
            }
        } ?: run { SabianUtilities.WriteLog("No salesUser selected") }
        return null
    }

    /**
     * With notify false only the private field changes and observers are not told.
     */
    private fun selectWarehouse(warehouse:WareHouse,notify:Boolean = true){
        _selectedWarehouse = warehouse
        if (notify) selectedWarehouse.postValue(warehouse)
    }

    /**
     * Opens a list dialog of the loaded warehouses, and the picked entry's stored WareHouse
     * becomes the selection and is posted to observers.
     */
    fun selectWarehouse(){

        listAlert("Select $_warehouseTerm",_warehouseItems,true) {
            selectWarehouse(it.value as WareHouse)
        }

    }

    override fun onDataSync() {
        super.onDataSync()

        // Warehouses from the synced data take precedence, and the cache is used only when none
        // came back. Either way, a warehouse subject is filtered out afterwards.
        _data.wareHouses?.let {
            _warehouses = it.toList()
            SabianUtilities.WriteLog("Retrieved warehouses from data")
        } ?: run {
            WarehouseHelper.init(currentApplication)
            _warehouses = WarehouseHelper.getWareHouses() ?: listOf()
            SabianUtilities.WriteLog("Retrieved warehouses from cache")
        }

        // remove current warehouse if exists/was added: a sales person's user ID names no warehouse
        _warehouses = _warehouses.filter { _subject?.type != InventorySubject.Type.WAREHOUSE || it.ID != _subject?.ID }

    }

    /**
     * Posts the list only after the base post-sync step, so observers get the list already
     * filtered in onDataSync.
     */
    override fun onAfterDataSync() {
        super.onAfterDataSync()
        warehouses.postValue(_warehouses)
    }

    /**
     * Requires a selected warehouse before the base validation runs
     */
    override suspend fun validate(){

        // Runs before the base checks, so a missing warehouse is reported first.
        if (_selectedWarehouse == null){
            throw SabianException(message = "Please select $_warehouseTerm")
        }
        super.validate()
    }

    /**
     * 2. Are warehouse items available
     * 3. Are selected stocks in the warehouse stock
     * 4. Are current stock quantities available in warehouse
     * 5. Are warehouse stocks available according to conditions
     */
    override suspend fun validateItems() {

        // Each selected stock is checked in turn and the first failure throws. Example: if the
        // warehouse holds 10 of a stock and 12 are selected, the quantity check fails and the
        // exception near the end is thrown. With 8 selected, the selected condition is then looked
        // up: a warehouse amount of 3 against 5 selected throws the not-enough error, and an
        // absent condition throws the unavailable error.
        var warehouseStock = _selectedWarehouseStock
        // The filtered list is never null, so this only catches an empty list, including when no
        // warehouseStock was synced.
        if (warehouseStock.isNullOrEmpty()){
            throw SabianException("No Stock Available","Your $_warehouseTerm does not have any stock available")
        }else{
            _selectedStock.forEach { stock ->
                if (ProductInventoryCondition.isUnselectedCopy(stock.selectedCondition)){
                    throw SabianException(
                        title = String.format(
                            currentApplication.getString(R.string.ent_inventory_condition_none_selected_title),stock.toString(true)),
                        message = String.format(
                            currentApplication.getString(R.string.ent_inventory_condition_none_selected_message),stock.toString(true)
                        ))
                }
                // Matching relies on ProductInventoryStock equality, not on a field comparison
                // written here.
                val stockFound = warehouseStock.find { it == stock }
                if (stockFound == null){
                    throw SabianException(
                        "Selected Stock Unavailable",
                        String.format("The stock selected (%s) is not available in your $_warehouseTerm stock",stock.toString())
                    )
                }else{
                    if (stockFound.currentStock >= stock.currentStock){
                        // Conditions are matched by equality with the selected condition, and a
                        // null conditions list counts as not found.
                        val foundCondition = stockFound.conditions?.find { it == stock.selectedCondition }
                        foundCondition?.let { condition ->
                            if (stock.selectedCondition.amount > condition.amount){
                                throw SabianException(
                                    currentApplication.getString(R.string.ent_inventory_condition_not_enough_stock_items_title_wp).formatWithParams(
                                        "stock_title" to condition.name
                                    ),
                                    currentApplication.getString(R.string.ent_inventory_condition_not_enough_stock_items_owner_message_wp)
                                        .formatWithParams(
                                            "condition_title" to condition.name,
                                            "stock_title" to stockFound.toString(),
                                            "term" to _warehouseTerm,
                                            "stock_quantity" to condition.amount,
                                            "selected_stock_quantity" to stock.selectedCondition.amount
                                        )
                                )
                            }
                        } ?: run {
                            throw SabianException(
                                currentApplication.getString(R.string.ent_inventory_condition_stock_items_unavailable_title_wp).formatWithParams(
                                    "stock_title" to stock.selectedCondition.name
                                ),
                                currentApplication.getString(R.string.ent_inventory_condition_stock_items_unavailable_message_wp)
                                    .formatWithParams(
                                        "condition_title" to stock.selectedCondition.name,
                                        "stock_title" to stockFound.toString(),
                                        "term" to _warehouseTerm)
                            )
                        }
                    }else{
                        // Reached when the warehouse's currentStock is below the selected
                        // currentStock.
                        throw SabianException(
                            currentApplication.getString(R.string.ent_inventory_unavailable_stock_title),
                            currentApplication.getString(R.string.ent_not_enough_stock_items_message_wp)
                                .formatWithParams(
                                    "stock_title" to stock.toString(),
                                    "term" to _warehouseTerm,
                                    "stock_quantity" to stockFound.currentStock,
                                    "selected_stock_quantity" to stock.currentStock
                                ))
                    }
                }
            }
        }
    }

}
