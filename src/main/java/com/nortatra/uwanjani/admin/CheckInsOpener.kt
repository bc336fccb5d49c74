/*
 * Opens the attendance history screen for a history entry's check-ins: they are copied into an
 * ArrayList and stored in HistoryHelper, then AttendanceHistoryActivity starts.
 */
package com.nortatra.uwanjani.admin

import android.content.Intent
import com.nortatra.uwanjani.history.AttendanceHistoryActivity
import com.nortatra.uwanjani.history.HistoryHelper
import com.nortatra.uwanjani.structures.SabianHistory

class CheckInsOpener(private val activity: AdminHomeActivity) : (SabianHistory) -> Unit {
    override fun invoke(history: SabianHistory) {
        val checkins = history.checkins
        HistoryHelper.setHistoryCheckIns( checkins.toCollection(ArrayList()) )

        val intent = Intent(activity, AttendanceHistoryActivity::class.java)
        // This AttendanceType value selects check-ins; CheckOutsOpener starts the same activity
        // with attendance_checkout instead.
        intent.putExtra("AttendanceType", "attendance_checkin")
        intent.putExtra("LoadForAdmin", true )
        activity.startActivity(intent)
    }
}
