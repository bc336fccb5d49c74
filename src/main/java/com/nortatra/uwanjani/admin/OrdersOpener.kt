/*
 * Stores a history entry's orders in HistoryHelper as an ArrayList, then starts
 * OrderHistoryActivity with just the LoadForAdmin flag.
 */
package com.nortatra.uwanjani.admin

import android.content.Intent
import com.nortatra.uwanjani.history.HistoryHelper
import com.nortatra.uwanjani.history.OrderHistoryActivity
import com.nortatra.uwanjani.structures.SabianHistory

class OrdersOpener(private val activity: AdminHomeActivity) : (SabianHistory) -> Unit {
    override fun invoke(history: SabianHistory) {
        val orders = history.orders
        HistoryHelper.setHistoryOrders( orders.toCollection(ArrayList()) )

        val intent = Intent(activity, OrderHistoryActivity::class.java)
        // Unlike OrderWinsOpener, neither IntentDisplayOrders nor IntentDisplayWins is put in this
        // intent.
        intent.putExtra("LoadForAdmin", true )
        activity.startActivity(intent)
    }
}
