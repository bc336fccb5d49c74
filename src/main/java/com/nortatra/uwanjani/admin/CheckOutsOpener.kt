/*
 * Copies a history entry's check-outs into HistoryHelper, then starts AttendanceHistoryActivity
 * for them in the same way CheckInsOpener does.
 */
package com.nortatra.uwanjani.admin

import android.content.Intent
import com.nortatra.uwanjani.history.AttendanceHistoryActivity
import com.nortatra.uwanjani.history.HistoryHelper
import com.nortatra.uwanjani.structures.SabianHistory

class CheckOutsOpener(private val activity: AdminHomeActivity) : (SabianHistory) -> Unit {
    override fun invoke(history: SabianHistory) {
        val checkouts = history.checkouts
        HistoryHelper.setHistoryCheckOuts( checkouts.toCollection(ArrayList()) )

        val intent = Intent(activity, AttendanceHistoryActivity::class.java)
        // The attendance_checkout type is the only extra that differs from the check-in launch,
        // which uses the same activity and admin flag.
        intent.putExtra("AttendanceType", "attendance_checkout")
        intent.putExtra("LoadForAdmin", true )
        activity.startActivity(intent)
    }
}
