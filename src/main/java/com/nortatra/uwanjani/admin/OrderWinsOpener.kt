/*
 * Stores a history entry's orders in HistoryHelper, then opens OrderHistoryActivity with its
 * display flags set for wins rather than orders.
 */
package com.nortatra.uwanjani.admin

import android.content.Intent
import com.nortatra.uwanjani.history.HistoryHelper
import com.nortatra.uwanjani.history.OrderHistoryActivity
import com.nortatra.uwanjani.structures.SabianHistory

class OrderWinsOpener(private val activity: AdminHomeActivity) : (SabianHistory) -> Unit {
    override fun invoke(history: SabianHistory) {
        val orders = history.orders
        HistoryHelper.setHistoryOrders( orders.toCollection(ArrayList()) )

        val intent = Intent(activity, OrderHistoryActivity::class.java)
        // These two flags are the only difference from OrdersOpener, which stores the same orders
        // list but sets neither extra.
        intent.putExtra("IntentDisplayOrders", false )
        intent.putExtra("IntentDisplayWins", true )
        intent.putExtra("LoadForAdmin", true )
        activity.startActivity(intent)
    }
}
