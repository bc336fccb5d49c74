package com.nortatra.uwanjaniE.modules.merchandisers.observers

import android.database.DatabaseUtils
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.offline.models.OfflineItem
import com.nortatra.uwanjani.broadcasters.ActionOfflineDataListLoad
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import java.util.Observable

class OfflineListObserver: SabianObserver() {

    override fun update(sender: Observable?, o: Any?) {
        // A null payload or one of another type returns silently, so the other observers of this
        // action are not disturbed.
        val payload = o as? ActionOfflineDataListLoad.Payload ?: return

        /** Handles the core offline items */
        if (payload.loadType == ActionOfflineDataListLoad.OFFLINE_LOAD_LIST) {
            this.initList(payload)
        }

        /** Handles the core offline counts */
        else if (payload.loadType == ActionOfflineDataListLoad.OFFLINE_LOAD_COUNT) {
            // Adds the surveys count to the running total, e.g. a total of 7 with 3 queued surveys
            // becomes 10.
            this.initCount(payload)
        }
    }

    /**
     * Adds the general offline count
     */
    private fun initCount(payload: ActionOfflineDataListLoad.Payload) {
        /** Add the surveys */
        payload.statusData.total += getSurveysCount(payload)
    }

    /**
     * Initializes the sales related offline data
     */
    private fun initList(payload: ActionOfflineDataListLoad.Payload) {
        /** Get the surveys count */
        val surveysCount = getSurveysCount(payload)

        /** Get the offline item for new customers */
        val newCustomerItem = OfflineItem(104)

        /** Get the offline item for existing customers */
        val updatedCustomerItem = OfflineItem(105)

        /** Get the offline item for attendance */
        val attendanceItem = OfflineItem(103)

        /** Add the counts to the list */
        val items = arrayListOf(OfflineItem(500, "Surveys", R.drawable.vc_edit_white).setCounter(surveysCount))

        /** Add new customers counter */
        if(!payload.statusData.items.contains(newCustomerItem)) {
            /** Get the new customers count */
            val newCustomers = payload.manager.getOfflineActionCount("newCustomer")

            // The surveys item is always added. The customer and attendance items are added only
            // when statusData.items holds no item equal to one with the same id, so each is listed
            // once.
            items.add(OfflineItem(104, "New Customers", R.drawable.vc_person_24dp).setCounter(newCustomers))
        }

        /** Add existing customers counter */
        if(!payload.statusData.items.contains(updatedCustomerItem)) {
            /** Get the updated customers count */
            val existingCustomers = payload.manager.getOfflineActionCount("updateCustomer")

            items.add(OfflineItem(105, "Updated Customers", R.drawable.vc_person_24dp).setCounter(existingCustomers))
        }

        /** Add the attendance counter */
        if(!payload.statusData.items.contains(attendanceItem)) {
            /** Get the attendance count */
            val attendanceCount = payload.manager.getOfflineActionCount("attendance")

            items.add(OfflineItem(103, "Attendance", R.drawable.vc_check_in_24dp).setCounter(attendanceCount))
        }

        /** Add all the items */
        items.forEach { payload.addOfflineItem(it) }
    }

    /**
     * Returns the surveys offline items count
     */
    private fun getSurveysCount(payload: ActionOfflineDataListLoad.Payload): Long{
        /** Get the user instance from the manager */
        val user = payload.manager.currentUser

        /** Get the parts */
        var selectionArgs: Array<String>? = null
        // With no current user, selection stays null and every row in ProductSurveyQueuedQuestions
        // is counted, not just this user's.
        var selection: String? = null

        /** Handle the selection parts */
        if (user != null) {
            selectionArgs = arrayOf(user.UserID.toString())
            // The "?" is bound to the UserID string in selectionArgs, so the value is never
            // spliced into the SQL.
            selection = "UserID = ?"
        }

        /** Get the number of rows */
        return DatabaseUtils.queryNumEntries(payload.manager.sql, "ProductSurveyQueuedQuestions", selection, selectionArgs)
    }

    /**
     * Returns the ID for the observer
     */
    override fun getID(): String {
        return "MerchOfflineListObserver"
    }
}
