/*
 * Handles factory data-load broadcasts and picks its work by the payload's source context. A
 * "service" load stores the downloaded factories in FactoryHelper. A "viewModel" load sums
 * unapproved orders and returns over all warehouses into page notifications and drawer badges. An
 * "activity" load on Home binds two drawer keys to pickers that list the warehouses with pending
 * items. The payload, warehouses and factories stay in fields between calls, so the click handlers
 * read the warehouses stored by the latest service or viewModel update, not anything the activity
 * update supplies.
 */
package com.nortatra.uwanjaniE.modules.factory.observers

import android.content.Intent
import com.dorbevan.modals.SabianListModal
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.drawer.models.DrawerMenuItem
import com.nortatra.uwanjani.broadcasters.ActionDataLoader
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.activities.Home
import com.nortatra.uwanjaniE.models.PageNotification
import com.nortatra.uwanjaniE.modules.factory.FactoryHelper
import com.nortatra.uwanjaniE.modules.factory.activities.warehouse.FactoryWarehouseOrdersActivity
import com.nortatra.uwanjaniE.modules.factory.activities.warehouse.FactoryWarehouseReturnsActivity
import com.nortatra.uwanjaniE.structures.Factory
import com.nortatra.uwanjaniE.structures.WareHouse
import com.nortatra.uwanjaniE.structures.json.HomeData
import com.nortatra.uwanjaniE.helpers.EnterpriseHelper
import java.util.Observable

class DataDownloadObserver: SabianObserver() {

    /**
     * Computed once on first use and cached for this observer's lifetime; it prefixes both picker
     * titles.
     */
    private val wTerm by lazy { EnterpriseHelper.getGlobalTermFor("Warehouse", true) }

    override fun getID(): String = "ENTERPRISE_FACTORY_DATA_DOWNLOAD_DETECTOR"

    /**
     * Holds the most recent payload; showWarehouseOptions shows its empty message through this
     * payload's context, whichever update stored it.
     */
    private var payload: ActionDataLoader.Payload<HomeData>? = null
    /**
     * Replaced on each service or viewModel update, and null when the payload has no factory data;
     * the click handlers and getCounts read it later.
     */
    private var wareHouses: Array<WareHouse>? = null
    private var factories: Array<Factory>? = null

    // The view model sends its payload from its IO thread while the Home sends its own on the main
    // thread: one update runs at a time, each on its own payload.
    @Synchronized
    override fun update(o: Observable?, arg: Any?) {
        // Unchecked cast, so an arg that is not a payload throws ClassCastException; the field is
        // assigned before dispatch.
        payload= arg as ActionDataLoader.Payload<HomeData>
        val sourceContext = payload!!.sourceContext
        // Dispatch by the context that raised the data load
        val methodMap = hashMapOf<String?, ()-> Unit>(
            Pair("activity", ::initUIUpdate),
            Pair("service", ::initDownload),
            Pair("viewModel", ::initViewModelUpdate)
        )

        // A null or unknown source context matches no entry and does nothing, though the payload
        // has already been stored.
        if(methodMap.containsKey(sourceContext)){
            methodMap[sourceContext]!!.invoke()
        }
    }

    private fun initDownload() {
        wareHouses = payload?.data?.factory?.wareHouses
        factories = payload?.data?.factory?.factories

        // init runs before setFactories; a missing factory list becomes an empty ArrayList rather
        // than null.
        FactoryHelper.init()
        FactoryHelper.setFactories(ArrayList<Factory>().apply { addAll(factories?.toList() ?: emptyList()) })

        SabianUtilities.WriteLog("The factories list has been set. Total ${factories?.size ?: 0}")
    }

    private fun initViewModelUpdate() {
        // Returns quietly when the payload has no view model or one that is not a SabianViewModel,
        // leaving the warehouse fields untouched.
        val viewModel = payload?.viewModel ?: return
        if (viewModel !is SabianViewModel)  return

        wareHouses = payload?.data?.factory?.wareHouses
        factories = payload?.data?.factory?.factories
        getCounts().also {
            val ordersCount = it.orders
            val returnsCount = it.returns

            viewModel.notifications.add("factory_returns",
                PageNotification(it.returns).setTitleAndMessage("Un Approved Returns", "You have $returnsCount un approved returns" ))

            viewModel.notifications.add("factory_orders",
                PageNotification(it.orders).setTitleAndMessage("Un approved orders", "You have $ordersCount un approved orders"))

            // The badge is always flagged as having a notification, even at zero, and is DANGER
            // only for a positive count; for example, warehouses with 3 and 0 unapproved orders
            // give counter 3 and DANGER.
            viewModel.drawerMenu.updateMenuItem(
                "ENT_FACTORY_PAGES_R",
                "FACTORY_WAREHOUSE_ORDERS_R",
                DrawerMenuItem().setNotificationCounter(ordersCount.toLong()).setHasNotification(true)
                    .setNotificationType(
                        if (ordersCount > 0) DrawerMenuItem.NOTIFICATION_TYPE.DANGER
                        else DrawerMenuItem.NOTIFICATION_TYPE.NORMAL
                    )
            )

            viewModel.drawerMenu.updateMenuItem(
                "ENT_FACTORY_PAGES_R",
                "FACTORY_WAREHOUSE_RETURNS_R",
                DrawerMenuItem().setNotificationCounter(returnsCount.toLong()).setHasNotification(true)
                    .setNotificationType(
                        if (returnsCount > 0) DrawerMenuItem.NOTIFICATION_TYPE.DANGER
                        else DrawerMenuItem.NOTIFICATION_TYPE.NORMAL
                    )
            )

            SabianUtilities.WriteLog("Updated orders count for data download with total orders $ordersCount")
        }
    }

    private fun initUIUpdate() {
        val activity = payload?.context
        // Drawer keys are bound only for a Home context; any other context only logs.
        if (activity is Home) {
            activity.drawerMenu?.registerDrawerMenuKey(
                "FACTORY_WAREHOUSE_ORDERS_R"
            ) { onOrdersCountClick(activity) }

            activity.drawerMenu?.registerDrawerMenuKey(
                "FACTORY_WAREHOUSE_RETURNS_R"
            ) { onReturnsCountClick(activity) }
        }

        SabianUtilities.WriteLog("Done with UI update")
    }

    private fun onOrdersCountClick(activity: Home) {
        // The filter runs at click time on the stored warehouses; a null array gives an empty list
        // and so the empty-text message.
        val result = wareHouses?.filter { it.unApprovedOrders > 0 } ?: emptyList()

        showWarehouseOptions(
            activity,
            "$wTerm With Orders",
            result,
            {"${it.name} (${it.unApprovedOrders} orders)"},
            { warehouse ->
                activity.startActivity(Intent(activity, FactoryWarehouseOrdersActivity::class.java)
                    .also {
                        // Passes the chosen warehouse's ID and name to the opened activity as
                        // extras.
                        it.putExtra("intentWarehouse", warehouse.ID)
                        it.putExtra("intentWarehouseName", warehouse.name)
                    })
            },
            "No new orders yet"
        )
    }

    private fun onReturnsCountClick(activity: Home) {
        // Mirrors the orders handler, filtering on returns and opening the returns activity with
        // the same extra keys.
        val result = wareHouses?.filter { it.unApprovedReturns > 0 } ?: emptyList()

        showWarehouseOptions(
            activity,
            "$wTerm With Returns",
            result,
            {"${it.name} (${it.unApprovedReturns} returns)"},
            { warehouse ->
                activity.startActivity(Intent(activity, FactoryWarehouseReturnsActivity::class.java)
                    .also {
                        it.putExtra("intentWarehouse", warehouse.ID)
                        it.putExtra("intentWarehouseName", warehouse.name)
                    })},
            "No new orders yet"
        )
    }

    private fun showWarehouseOptions(
        activity: Home,
        title: String,
        list: List<WareHouse>,
        singleDisplay: (WareHouse)-> String,
        onItemClick: (WareHouse)-> Unit,
        emptyText: String
    ) {
        val displayer = SabianListModal(activity)
        // An empty list shows emptyText as a message and returns before any items are set or the
        // modal is shown.
        if (list.isEmpty()) return SabianUtilities.DisplayMessage(payload!!.context!!, emptyText)

        // Each row uses the display text for both ListItem arguments and keeps the WareHouse as
        // its value, so the selection listener can cast it back.
        displayer.setListItems(list.map {
            val title = singleDisplay(it)
            SabianListModal.ListItem(title, title)
                .setID(it.ID)
                .setValue(it)
                .setImageRes(R.drawable.vc_home_24dp)
                .setImageVector(true)
        })

        displayer.setEnableSearch(true)
        displayer.setTitle(title)

        displayer.setOnListItemSelectedListener { item, _ ->
            onItemClick(item.value as WareHouse)
        }

        displayer.show()
    }

    private fun getCounts(): Counts {
        // Sums over all warehouses, with 0 when none are stored; for example, unapproved orders 2,
        // 0 and 5 give 7.
        val ordersCount = wareHouses?.sumOf { it.unApprovedOrders } ?: 0
        val returnsCount = wareHouses?.sumOf { it.unApprovedReturns } ?: 0
        return Counts(returnsCount, ordersCount)
    }
}
