/*
 * Adds sales rows to the offline data list. For load type 101, it asks the payload's manager how
 * many offline actions are pending for each sales key. It builds OfflineItem rows with fixed ids
 * and adds them to the payload. The customer and attendance rows are added only when the payload's
 * status data does not already hold an item with that id.
 */
package com.nortatra.uwanjaniE.modules.sales.observers

import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.offline.models.OfflineItem
import com.nortatra.uwanjani.broadcasters.ActionOfflineDataListLoad
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver

import java.util.Observable

class OfflineListObserver: SabianObserver() {

    override fun getID(): String {
        return "SalesOfflineListObserver"
    }

    override fun update(observable: Observable?, data: Any?) {

        // Data of any other type returns silently.
        val payload = data as? ActionOfflineDataListLoad.Payload ?: return

        // Only load type 101 builds the list; every other load type is ignored.
        if(payload.loadType != 101) return

        this.initList(payload)
    }

    private fun initList(payload: ActionOfflineDataListLoad.Payload) {

        // Each count is looked up by its action key string. Rows map as 100 sales, 101 orders, 102
        // confirm orders, 106 deposits and 107 expense.
        val salesCount: Long = payload.manager.getOfflineActionCount("sales")
        val salesDepositCount: Long = payload.manager.getOfflineActionCount("salesDeposit")
        val salesExpenseCount: Long = payload.manager.getOfflineActionCount("salesExpense")
        val confirmOrderCount: Long = payload.manager.getOfflineActionCount("confirmOrders")
        val orderCount: Long = payload.manager.getOfflineActionCount("orders")
        val items: ArrayList<OfflineItem> = arrayListOf(
            OfflineItem(100L, "Sales", R.drawable.vc_dollar_sign_24dp).setCounter(salesCount),
            OfflineItem(101L, "Orders", R.drawable.vc_add_shopping_cart_24dp).setCounter(orderCount),
            OfflineItem(102L, "Confirm Orders", R.drawable.vc_add_shopping_cart_24dp).setCounter(confirmOrderCount),
            OfflineItem(106L, "Deposits", R.drawable.vc_dollar_sign_24dp).setCounter(salesDepositCount),
            OfflineItem(107L, "Expense", R.drawable.vc_dollar_sign_24dp).setCounter(salesExpenseCount))

        // The row is skipped when statusData already contains an item equal to OfflineItem(104L).
        // The check builds that item from the id alone, so a match depends on how OfflineItem
        // defines equality.
        if(!payload.statusData.items.contains(OfflineItem(104L))) {

            val count: Long = payload.manager.getOfflineActionCount("newCustomer")
            items.add(OfflineItem(104L, "New Customers",
                R.drawable.vc_person_24dp).setCounter(count))
        }

        // Same rule for id 105, the updated customers row.
        if(!payload.statusData.items.contains(OfflineItem(105L))) {

            val count: Long = payload.manager.getOfflineActionCount("updateCustomer")
            items.add(OfflineItem(105L, "Updated Customers",
                R.drawable.vc_person_24dp).setCounter(count))
        }

        // Same rule for id 103, the attendance row.
        if(!payload.statusData.items.contains(OfflineItem(103L))) {

            val count: Long = payload.manager.getOfflineActionCount("attendance")
            items.add(OfflineItem(103L, "Attendance",
                R.drawable.vc_check_in_24dp).setCounter(count))
        }

        // Items are added in list order: the five fixed rows first, then whichever of 104, 105 and
        // 103 were added.
        for(item: OfflineItem in items) {
            payload.addOfflineItem(item)
        }
    }
}
