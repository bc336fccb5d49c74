package com.nortatra.uwanjani.admin

import android.content.Intent
import com.nortatra.uwanjani.history.HistoryHelper
import com.nortatra.uwanjani.history.OutletHistoryActivity
import com.nortatra.uwanjani.structures.SabianHistory

class OutletsOpener(private val activity: AdminHomeActivity) : (SabianHistory) -> Unit {
    override fun invoke(history: SabianHistory) {
        val outlets = history.outlets
        HistoryHelper.setHistoryOutlets( outlets.toCollection(ArrayList()) )

        // Unlike the other openers, no LoadForAdmin extra is sent to the outlet history screen.
        val intent = Intent(activity, OutletHistoryActivity::class.java)
        activity.startActivity(intent)
    }
}
