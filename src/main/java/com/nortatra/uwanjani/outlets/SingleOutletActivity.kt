/*
 * Builds a single outlet's page in code once the outlet has been looked up from the launching
 * intent, and closes at once when there is none. The buttons start the check-in and check-out
 * flows inherited from the parent activity, or open AuditActivity for the same outlet. Attendance
 * results come back through the two listener callbacks. Only a check out ends the page, returning
 * the outlet's ID to the caller.
 */
package com.nortatra.uwanjani.outlets

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.structures.SabianAttendance
import com.nortatra.uwanjani.structures.SabianOutlet

/**
 * One outlet's page: its name and location, check in, audit, and check out. After a check out it
 * hands the outlet's ID back to the caller (IntentOutletCheckedOutID).
 */
class SingleOutletActivity : OutletAttendanceActivity(), OutletAttendanceActivity.OnAttendanceListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate has to run first, because the outlet is read from the cache during it;
        // checking earlier would always see null.
        super.onCreate(savedInstanceState)
        // With no outlet the page cannot be drawn, since every view below reads it. The return
        // stops setup after finish().
        if (outlet == null) {
            SabianUtilities.DisplayMessage(this, errorMessage)
            finish()
            return
        }
        // Registered before any button can be tapped, so the check-in and check-out modals report
        // to the callbacks below.
        onAttendanceListener = this

        val page = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        page.addView(TextView(this).apply { text = outlet.name })
        page.addView(TextView(this).apply { text = outlet.locationName ?: "" })
        page.addView(Button(this).apply {
            text = "Check In"
            setOnClickListener { showCheckInModal() }
        })
        page.addView(Button(this).apply {
            text = "Audit"
            setOnClickListener {
                // The outlet ID goes along so the audit screen loads this same outlet from the
                // cache.
                startActivityForResult(
                    Intent(this@SingleOutletActivity, AuditActivity::class.java)
                        .putExtra(INTENT_OUTLET_ID, outlet.OutletID),
                    AuditActivity.INTENT_AUDIT_COMPLETE
                )
            }
        })
        page.addView(Button(this).apply {
            text = "Check Out"
            setOnClickListener { showCheckOutModal() }
        })
        setContentView(page)
    }

    /**
     * The message is the same whether or not the attendance was saved offline. A check in leaves
     * the page open; a check out returns RESULT_OK with the outlet's ID and closes it.
     */
    override fun onAttendanceSuccess(customer: SabianOutlet?, attendance: SabianAttendance, isOffline: Boolean) {
        SabianUtilities.DisplayMessage(this, if (attendance.isCheckOut) "Checked out" else "Checked in")
        if (attendance.isCheckOut) {
            setResult(Activity.RESULT_OK, Intent().putExtra(INTENT_OUTLET_ID_CHECKED_OUT, outlet.OutletID))
            finish()
        }
    }

    /**
     * Title and message are joined, e.g. "Network : timed out"; the page stays open so the user
     * can try again.
     */
    override fun onAttendanceError(customer: SabianOutlet?, errorTitle: String, error: String, statusCode: Int) {
        SabianUtilities.DisplayMessage(this, "$errorTitle : $error")
    }
}
