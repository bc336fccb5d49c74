/*
 * Queues, counts, deletes and reads back offline actions in the OfflineData SQLite table, filtered
 * by action type, outlet and, optionally, the current user. Counting, deleting and reading all
 * build their WHERE clause through getQueryParameters, so the three apply the same filters. Adding
 * or updating an action writes it through OfflineAction and then recounts. The new count is
 * broadcast as an offline-count load and passed to OfflineNotificationCenter. The current user is
 * looked up once, at construction, unless one is passed in.
 */
package com.nortatra.uwanjani.operations.managers

import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase

import com.google.common.base.Joiner
import com.dorbevan.utilities.SabianUtilities
import com.dorbevan.utilities.gson.TypeAdapters
import com.nortatra.uwanjani.broadcasters.ActionHelpers
import com.nortatra.uwanjani.broadcasters.ActionOfflineDataListLoad
import com.nortatra.uwanjani.database.NortatraDatabase
import com.nortatra.uwanjani.extensions.toString
import com.nortatra.uwanjani.helpers.NortatraHelper
import com.nortatra.uwanjani.operations.notifications.OfflineNotificationCenter
import com.nortatra.uwanjani.structures.SabianBase
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.SabianOutlet
import com.nortatra.uwanjani.structures.SabianUser
import com.nortatra.uwanjani.structures.offline.OfflineAction
import com.nortatra.uwanjani.structures.offline.OfflineStatusData

import java.lang.reflect.Type

class OfflineActionManager(private val context: Context, sql: SQLiteDatabase? = null,
                           var currentUser: SabianUser? = null, private val filterByUser: Boolean = false) {

    /**
     * Without a supplied database, the shared NortatraDatabase writable handle is used, since
     * delete and the store calls write to it.
     */
    var sql: SQLiteDatabase = sql ?: NortatraDatabase.getInstance(context).writableDatabase

    init {
        initCurrentUser()
    }

    /**
     * A null count makes this read offlineActionCount, which also fires the count broadcast.
     */
    fun notifyOfflineRecords(count: Long? = null) {
        OfflineNotificationCenter.instance.notifyOfflineCount(count ?: offlineActionCount)
    }

    /**
     * The context-based lookup is tried first, and if it throws, the context-free lookup is used;
     * nothing is looked up when the constructor already received a user.
     */
    private fun initCurrentUser() {
        if (currentUser != null) return

        var currentUser: SabianUser? = null
        try {
            currentUser = NortatraHelper.getCurrentUser(context)
        } catch (e: Exception) {
            currentUser = NortatraHelper.getCurrentUser()
        }
        this.currentUser = currentUser
    }

    private val hasCurrentUser: Boolean
        get() = currentUser != null

    /**
     * Counts under the current filters and broadcasts the count with this manager attached. The
     * value returned is data.total read after the trigger, so it is whatever the status object
     * holds once listeners have run.
     */
    val offlineActionCount: Long
        get() {
            val offlineActionCount = getOfflineActionCount(null, null)
            val data = OfflineStatusData()
            data.total = offlineActionCount
            ActionHelpers.init()
            ActionHelpers.getActionOfflineDataListLoad().trigger(ActionOfflineDataListLoad.buildPayload(context)
                    .setLoadType(ActionOfflineDataListLoad.OFFLINE_LOAD_COUNT)
                    .setStatusData(data)
                    .setManager(this))
            return data.total
        }

    fun getOfflineActionCount(outlet: SabianOutlet?): Long = getOfflineActionCount(null, outlet)

    fun getOfflineActionCount(actionType: String?, outlet: SabianOutlet? = null): Long {
        val param = getQueryParameters(actionType, outlet)
        val query = param.first
        val args = param.second
        return DatabaseUtils.queryNumEntries(sql, "OfflineData", query, args)
    }

    /**
     * With no type, no outlet and no user filter, getQueryParameters adds no condition, so the
     * call is not narrowed.
     */
    fun delete(actionType: String? = null, outlet: SabianOutlet? = null) {
        val param = getQueryParameters(actionType, outlet)
        val query = param.first
        val where = param.second
        sql.delete("OfflineData", query, where)
    }

    @Throws(SabianException::class)
    fun <T : SabianBase> addOfflineAction(action: String, outlet: SabianOutlet?, target: T) {
        SabianUtilities.WriteLog("Adding offline action " + action)

        // The action is tagged with currentUser, which may be null, and the count is refreshed
        // only after the store succeeds.
        OfflineAction<T>(action, outlet).setTarget(target).setUser(currentUser).storeAction(sql)
        notifyOfflineRecords()
    }

    @Throws(SabianException::class)
    fun <T : SabianBase> updateOfflineAction(action: String, outlet: SabianOutlet?, target: T, createIfNotFound: Boolean) {
        SabianUtilities.WriteLog("Updating offline action " + action)
        OfflineAction<T>(action, outlet).setTarget(target).setUser(currentUser).updateAction(sql, createIfNotFound)
        notifyOfflineRecords()
    }

    /**
     * Wraps the raw JSON text of each row's OfflineData column into one JSON array, so rows
     * {"a":1} and {"b":2} give [{"a":1},{"b":2}]. Unreadable rows are skipped. If the query itself
     * fails, the rows are never joined and the result is "[]".
     */
    fun getActionsAsJson(action: String, outlet: SabianOutlet?): String {
        val default = StringBuilder("[")
        val param = getQueryParameters(action, outlet)
        val where = param.first
        val whereArgs = param.second

        // rawQuery needs the WHERE keyword added here, whereas delete and queryNumEntries take the
        // bare clause.
        val query = "SELECT * FROM OfflineData" + (if (where.isEmpty()) "" else " WHERE " + where)
        val rows = ArrayList<String>()
        var cursor: Cursor? = null
        try {
            cursor = sql.rawQuery(query, whereArgs)
            while (cursor.moveToNext()) {
                try {
                    val offlineAction = cursor.getString(cursor.getColumnIndex("OfflineData"))
                    rows.add(offlineAction)
                } catch (ex: Exception) {
                    SabianUtilities.WriteLog("Could not map action. Skipping " + ex.message)
                    ex.printStackTrace()
                }

            }
            default.append(Joiner.on(",").join(rows))
        } catch (e: Exception) {
            SabianUtilities.WriteLog("Could not write sync data " + e.message)
        } finally {
            cursor?.close()
        }
        default.append("]")
        return default.toString()
    }

    /**
     * Reified so that Array<T>::class.java resolves at each call site; Long fields are parsed with
     * LongTypeAdapter.
     */
    inline fun <reified T : SabianBase> getActionsFromJSON(action: String, outlet: SabianOutlet?): Array<T> {
        val json = getActionsAsJson(action, outlet)
        val gson = SabianUtilities.GetStandardGson(
                hashMapOf<Type, Any>(
                        Pair(Long::class.java, TypeAdapters.LongTypeAdapter())))

        return gson.fromJson(json, Array<T>::class.java)
    }


    /**
     * Counts directly, so unlike offlineActionCount it sends no ActionOfflineDataListLoad
     * broadcast.
     */
    fun refreshOfflineCount() {
        notifyOfflineRecords(getOfflineActionCount(null, null))
    }

    /**
     * Conditions and their arguments are appended in the same order so each ? lines up with its
     * value. For example, type "SALE" and outlet 7 with no user filter give the items ActionType =
     * ? and OutletID = ?, joined with " AND ", and args ["SALE", "7"].
     */
    private fun getQueryParameters(actionType: String?, outlet: SabianOutlet?): Pair<String, Array<String>> {
        val queryItems = ArrayList<String>()
        val queryArgs = ArrayList<String>()

        if (actionType != null && !SabianUtilities.IsStringEmpty(actionType)) {
            queryItems.add("ActionType = ?")
            queryArgs.add(actionType)
        }

        // Rows are limited to one user only when filterByUser is set and a user was found;
        // otherwise rows of every user match.
        if (hasCurrentUser && filterByUser) {
            queryItems.add("UserID = ?")
            queryArgs.add(currentUser!!.UserID.toString())
        }

        if (outlet != null) {
            queryItems.add("OutletID = ?")
            queryArgs.add(outlet.OutletID.toString())
        }

        val query = queryItems.toString(" AND ")
        return Pair(query, queryArgs.toTypedArray())
    }
}
