/*
 * Opens the audit history screen for a chosen history entry, putting its audits in HistoryHelper
 * as an ArrayList before the activity starts.
 */
package com.nortatra.uwanjani.admin

import android.content.Intent
import com.nortatra.uwanjani.history.AuditHistoryActivity
import com.nortatra.uwanjani.history.HistoryHelper
import com.nortatra.uwanjani.structures.SabianHistory

class AuditsOpener(private val activity: AdminHomeActivity) : (SabianHistory) -> Unit {
    override fun invoke(history: SabianHistory) {
        val audits = history.audits
        HistoryHelper.setHistoryAudits( audits.toCollection(ArrayList()) )

        val intent = Intent(activity, AuditHistoryActivity::class.java)
        // Only the LoadForAdmin flag travels in the intent; the audits were handed to
        // HistoryHelper just above.
        intent.putExtra("LoadForAdmin", true )
        activity.startActivity(intent)
    }
}
