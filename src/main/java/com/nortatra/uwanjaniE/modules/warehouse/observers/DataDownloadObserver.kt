/*
 * Handles home-data broadcasts for the warehouse module by sending each payload down one of three
 * paths, chosen by where it came from. A service payload hands the parsed warehouses to
 * WarehouseHelper. A view-model payload turns the warehouses' unapproved totals into page
 * notifications and drawer counters. An activity payload on Home binds three drawer entries to
 * warehouse pickers. All three paths share the parsed home data, the warehouse array and the
 * counts, which initData keeps after its first successful parse.
 */
package com.nortatra.uwanjaniE.modules.warehouse.observers

import android.content.Intent

import com.dorbevan.modals.SabianListModal
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.dashboard.models.DashboardItem
import com.nortatra.uwanjani.adapters.drawer.models.DrawerMenuItem
import com.nortatra.uwanjani.broadcasters.ActionDataLoader
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjaniE.activities.Home
import com.nortatra.uwanjaniE.helpers.EnterpriseHelper
import com.nortatra.uwanjaniE.models.PageNotification
import com.nortatra.uwanjaniE.modules.factory.observers.Counts
import com.nortatra.uwanjaniE.modules.sales.activities.SalesHomeActivity
import com.nortatra.uwanjaniE.modules.sales.observables.ESalesActionDashboardLoad
import com.nortatra.uwanjaniE.modules.sales.observables.ESalesActionHelpers
import com.nortatra.uwanjaniE.modules.warehouse.activities.WarehouseSingleActivity
import com.nortatra.uwanjaniE.modules.warehouse.activities.transfers.WarehouseTransferStockConfirmActivity
import com.nortatra.uwanjaniE.modules.warehouse.helpers.WarehouseHelper
import com.nortatra.uwanjaniE.modules.warehouse.structures.WarehouseHomeOnlineData
import com.nortatra.uwanjaniE.structures.WareHouse
import com.nortatra.uwanjaniE.structures.json.HomeData

import java.util.ArrayList
import java.util.Observable

class DataDownloadObserver : SabianObserver() {
    /**
     * Holds the latest payload. The click handlers read its context later, so a newer payload
     * changes the context they use.
     */
    private var payload : ActionDataLoader.Payload<HomeData>? = null
    /**
     * Once this is non-null, no later payload's JSON is parsed again.
     */
    private var home : WarehouseHomeOnlineData? = null
    private var wareHouses : Array<WareHouse>? = null
    /**
     * Assigned in initData's parsing branch, which always runs before initViewModel reads it.
     */
    private lateinit var counts : Counts
    /**
     * Resolved on first use, which happens when a drawer click builds a picker title.
     */
    private val wTerm by lazy { EnterpriseHelper.getGlobalTermFor("Warehouse", true) }

    /**
     * Sums each unapproved field across all warehouses, and every count is 0 when there is no
     * warehouse array. For example, warehouses with 2 and 3 unapproved transfers give transfers =
     * 5.
     */
    private fun getCounts(): Counts{
        return Counts(transfers = wareHouses?.sumOf { it.unApprovedTransfers } ?: 0,
            newStock = wareHouses?.sumOf { it.unApprovedStock } ?: 0,
            newOrders = wareHouses?.sumOf { it.unApprovedSalesOrders } ?: 0)
    }

    /**
     * The newest payload replaces the stored one. A null or unknown sourceContext matches no
     * entry, so nothing runs. The view model sends its payload from its IO thread while the Home
     * sends its own on the main thread: one update runs at a time, each on its own payload.
     */
    @Synchronized
    override fun update(o: Observable?, arg: Any?) {
        // Precondition: arg must be a non-null Payload, since a cast to a non-null type throws
        // otherwise.
        payload = arg as ActionDataLoader.Payload<HomeData>
        // Dispatch on where the payload was sent from
        payload?.sourceContext.let{ context ->
            mapOf<String, () -> Unit>(
                "activity" to {initUIUpdate()},
                "viewModel" to {initViewModel()},
                "service" to {initDownload()}
            )[context]?.invoke()
        }
    }

    private fun initData(){
        // Gson gives null for null dataJson, which leaves home null so the next call parses again.
        // A parsed result makes every later payload reuse these warehouses.
        if(home == null) {
            home = SabianUtilities.GetStandardGson().fromJson(payload?.dataJson, WarehouseHomeOnlineData::class.java)
            wareHouses = home?.data?.wareHouses
            counts = getCounts()
        }
    }

    private fun initDownload(){
        // Both !! throw if the payload or its context is missing. The helper is initialised before
        // the warehouses are handed to it.
        WarehouseHelper.init(payload!!.context!!)
        initData()
        // Passes a new ArrayList, which is empty when no warehouses were parsed.
        WarehouseHelper.setWareHouses(ArrayList(wareHouses?.toList() ?: listOf()))
    }

    private fun initUIUpdate(){
        val context = payload?.context
        // Only a Home activity has the drawer to bind, and any other context just logs.
        if(context is Home){
            // These keys match the menu items that the view-model path updates with counters.
            context.drawerMenu?.registerDrawerMenuKey("WAREHOUSE_MENU_TRANSFER_R") {
                onTransfersCountClick(context)
            }

            context.drawerMenu?.registerDrawerMenuKey("WAREHOUSE_MENU_NEW_STOCK_R") {
                onNewStockCountClick(context)
            }

            context.drawerMenu?.registerDrawerMenuKey("WAREHOUSE_MENU_NEW_ORDERS_R") {
                onNewOrdersCountClick(context)
            }
        }
        SabianUtilities.WriteLog( "Done with UI update" )
    }

    private fun initViewModel(){
        // Must run first so that counts is assigned before the reads below.
        initData()
        payload?.viewModel?.notifications?.add("warehouse_transfers", PageNotification(counts.transfers).setTitleAndMessage("Un approved transfers", "You have ${counts.transfers} un approved transfers"))
        payload?.viewModel?.notifications?.add("warehouse_new_stock", PageNotification(counts.newStock).setTitleAndMessage("New Stock", "You have ${counts.newStock} un confirmed stock"))
        payload?.viewModel?.notifications?.add("warehouse_new_orders", PageNotification(counts.newOrders).setTitleAndMessage("New Orders", "You have ${counts.newOrders} un approved orders"))
        // A counter is DANGER when its count is above zero and NORMAL at zero. For example, 3
        // transfers give a DANGER badge showing 3.
        payload?.viewModel?.drawerMenu?.updateMenuItem("ENT_WAREHOUSE_PAGES_R", "WAREHOUSE_MENU_TRANSFER_R", DrawerMenuItem().setNotificationCounter(counts.transfers.toLong()).setHasNotification(true).setNotificationType(if(counts.transfers > 0)
            DrawerMenuItem.NOTIFICATION_TYPE.DANGER else DrawerMenuItem.NOTIFICATION_TYPE.NORMAL))
        payload?.viewModel?.drawerMenu?.updateMenuItem("ENT_WAREHOUSE_PAGES_R", "WAREHOUSE_MENU_NEW_STOCK_R", DrawerMenuItem().setNotificationCounter(counts.newStock.toLong()).setHasNotification(true).setNotificationType(if(counts.newStock > 0)
            DrawerMenuItem.NOTIFICATION_TYPE.DANGER else DrawerMenuItem.NOTIFICATION_TYPE.NORMAL))
        payload?.viewModel?.drawerMenu?.updateMenuItem("ENT_WAREHOUSE_PAGES_R", "WAREHOUSE_MENU_NEW_ORDERS_R", DrawerMenuItem().setNotificationCounter(counts.newOrders.toLong()).setHasNotification(true).setNotificationType(if(counts.newOrders > 0)
            DrawerMenuItem.NOTIFICATION_TYPE.DANGER else DrawerMenuItem.NOTIFICATION_TYPE.NORMAL))
    }

    /**
     * Constant identity string, the same for every instance of this observer.
     */
    override fun getID(): String {
        return "ENTERPRISE_WAREHOUSE_DATA_DOWNLOAD_DETECTOR"
    }

    private fun onTransfersCountClick(activity: Home){
        // Lists only warehouses with pending transfers, labelled like "Main (3 transfers)". The
        // intent is built from the stored payload's context but started from the Home activity.
        showWarehouseOptions(activity,
            "$wTerm With Pending Transfers",
            wareHouses?.filter { it.unApprovedTransfers > 0 } ?: listOf(),
            { "${it.name} (${it.unApprovedTransfers} transfers)" },
            {warehouse ->
                Intent( payload?.context!!, WarehouseTransferStockConfirmActivity::class.java).also {
                    // The confirm screen receives the warehouse ID and name under these keys.
                    it.putExtra("intentWarehouse", warehouse.ID)
                    it.putExtra("intentWarehouseName", warehouse.name)
                    activity.startActivity(it)
                }
            },
            "No new transfers yet")
    }

    private fun onNewStockCountClick(activity: Home){
        // Follows the same flow as transfers, but filters on unapproved stock and opens the
        // single-warehouse screen.
        showWarehouseOptions(activity,
            "$wTerm With New Stock",
            wareHouses?.filter { it.unApprovedStock > 0 } ?: listOf(),
            { "${it.name} (${it.unApprovedStock} new stock)" },
            {warehouse ->
                Intent(activity, WarehouseSingleActivity::class.java).also {
                    it.putExtra("intentWarehouse", warehouse.ID)
                    it.putExtra("intentWarehouseName", warehouse.name)
                    activity.startActivity(it)
                }
            },
            "No new stock yet")
    }

    private fun onNewOrdersCountClick(activity: Home){
        // The chosen warehouse is not used. Any selection fires the sales dashboard-load action
        // and then checks that action's payload.
        showWarehouseOptions(activity,
            "$wTerm With New Orders",
            wareHouses?.filter { it.unApprovedSalesOrders > 0 } ?: listOf(),
            { "${it.name} (${it.unApprovedSalesOrders} new orders)" },
            {
                ESalesActionHelpers.getActionDashboardLoad().trigger( ESalesActionDashboardLoad.Payload(activity, DashboardItem(), "click"))
                // canProceed!! throws if the action left it null. False means the action handled
                // the click, and true opens the sales home.
                if(!ESalesActionHelpers.getActionDashboardLoad().payload?.canProceed!!){
                    SabianUtilities.WriteLog( "Dashboard event handled" )
                }
                else{
                    Intent(activity, SalesHomeActivity::class.java).also {
                        activity.startActivity(it)
                    }
                }
            },
            "No new orders yet")
    }

    private fun showWarehouseOptions(activity: Home, title: String, list: List<WareHouse>, singleDisplay: (WareHouse) -> String, onItemClick: (WareHouse) -> Unit, emptyText: String){
        val modal = SabianListModal(activity)
        // With an empty list only the message appears, and the modal created above is never shown.
        if(list.isEmpty()){
            SabianUtilities.DisplayMessage(payload?.context!!, emptyText)
            return
        }
        modal.setListItems(
            list.map {
                val display = singleDisplay(it)
                // The label fills both display strings. The warehouse itself is stored as the item
                // value so that the listener can cast it back.
                SabianListModal.ListItem(display, display).setID( it.ID ).setValue( it ).setImageRes( R.drawable.vc_home_24dp ).setImageVector(true)
            }
        )
        modal.setEnableSearch(true)
        modal.setTitle(title)
        // Ignores the second argument and forwards the selected warehouse to the caller's handler.
        modal.setOnListItemSelectedListener { it, _ ->
            onItemClick(it.value as WareHouse)
        }
        modal.show()
    }

}
