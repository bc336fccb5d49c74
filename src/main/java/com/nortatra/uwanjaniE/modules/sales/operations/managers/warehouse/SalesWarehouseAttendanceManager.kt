/*
 * Reads and deletes warehouse check-ins in the Checkins table, as opposed to outlet ones. Each
 * WHERE clause is built from condition strings joined by AND, with a parallel list of bound
 * parameters. Warehouse ID lists are split into groupLimit-sized IN blocks joined by OR.
 * assignOfflineAttendancesToWarehouses calls getAttendances to fetch offline check-ins and merge
 * them into each warehouse's attendances.
 */
package com.nortatra.uwanjaniE.modules.sales.operations.managers.warehouse

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.dorbevan.extensions.toArrayList
import com.nortatra.uwanjani.extensions.join
import com.nortatra.uwanjani.extensions.toString
import com.nortatra.uwanjani.operations.managers.AttendanceManager
import com.nortatra.uwanjani.structures.SabianAttendance
import com.nortatra.uwanjani.structures.SabianUser
import com.nortatra.uwanjaniE.structures.WareHouse

class SalesWarehouseAttendanceManager(
    context: Context,
    sql: SQLiteDatabase
) : AttendanceManager(context = context, sql = sql) {


    override fun deleteAll(attendance: List<SabianAttendance>, includeOffline: Boolean) {
        // An empty list names no warehouse, so nothing is deleted.
        if (attendance.isEmpty())
            return

        // The first condition keeps outlet check-ins out of the delete.
        val where = ArrayList<String>()
        val whereParams = ArrayList<String>()

        where.add("(OutletID IS NULL OR OutletID = -1)")

        val warehouseBlocks = ArrayList<String>()
        // Each chunk adds one IN block and its IDs in the same order, so placeholders and params
        // stay aligned; if groupLimit were 2, three attendances would give (WareHouseID IN (?,?)
        // OR WareHouseID IN (?)).
        attendance.chunked(groupLimit).forEach { list ->

            val targetIDs = list.map { it.warehouseID }
            val outletsPlaceholder = targetIDs.toString(",") { "?" }
            val outletParams = list.map { it.warehouseID.toString() }.toTypedArray()

            warehouseBlocks.add("WareHouseID IN (%s)".format(outletsPlaceholder))
            whereParams.addAll(outletParams)
        }
        if (warehouseBlocks.isNotEmpty())
            where.add(warehouseBlocks.joinToString(" OR ", "(", ")"))

        // Without includeOffline only rows with IsOnline = 1 are deleted, leaving offline
        // check-ins in place.
        if (!includeOffline) {
            where.add("IsOnline = ?")
            whereParams.add("1")
        }

        val innerWhere = where.toString(" AND ")

        sql.delete(
            "Checkins",
            innerWhere, whereParams.toTypedArray()
        )
    }

    override fun getAttendances(targetIDs: Array<Long>?, onlyShowOffline: Boolean): List<SabianAttendance> {

        val output = mutableListOf<SabianAttendance>()

        // The first element is the SELECT with its fixed warehouse test, so joining with AND
        // appends the other conditions to it.
        val where = arrayListOf(
            "SELECT * FROM Checkins WHERE WareHouseID IS NOT NULL AND WareHouseID != -1"
        )
        val params = mutableListOf<String>()

        // Restricts to the current user only when one is set; its parameter comes first, matching
        // the clause order.
        val currentUser: SabianUser? = user
        if (currentUser != null) {
            where.add(" UserID = ?")
            params.add(currentUser.UserID.toString())
        }

        val warehouseBlocks = ArrayList<String>()
        // A null or empty targetIDs adds no IN block, so check-ins of every warehouse match.
        targetIDs?.toList()?.chunked(groupLimit)?.forEach { select ->
            val placeholders = select.toString(",") { "?" }
            val param = select.map { it.toString() }
            warehouseBlocks.add(
                "WareHouseID IN (%s)".format(placeholders)
            )
            params.addAll(param)
        }
        if (warehouseBlocks.isNotEmpty())
            where.add(warehouseBlocks.joinToString(" OR ", "(", ")"))

        if (onlyShowOffline) {
            where.add(" IsOnline = ?")
            params.add("0")
        }

        val query = where.join(" AND ")
        with(sql) {

            rawQuery(query, params.toTypedArray()).let { cursor ->

                while (cursor.moveToNext()) {
                    val attendance = SabianAttendance()
                    attendance.getDetails(cursor)
                    output.add(attendance)
                }
                cursor.close()
            }
        }
        return output
    }


    fun assignOfflineAttendancesToWarehouses(list: List<WareHouse>) {

        // Returning early matters because an empty ID array would make getAttendances match
        // offline check-ins for every warehouse.
        if (list.isEmpty())
            return

        val mapped = getAttendances(
            targetIDs = list.map { it.ID }.toTypedArray(),
            onlyShowOffline = true
        )
        if (mapped.isEmpty())
            return

        // Groups the offline check-ins by warehouse ID so each warehouse below takes only its own.
        val groupedAttendances = hashMapOf<Long, ArrayList<SabianAttendance>>()
        mapped.forEach { attendance ->

            val attendances = groupedAttendances[attendance.warehouseID] ?: arrayListOf()
            attendances.add(attendance)
            groupedAttendances[attendance.warehouseID] = attendances
        }

        list.forEach { warehouse ->

            val offlineAttendances = groupedAttendances[warehouse.ID]
            if (offlineAttendances.isNullOrEmpty())
                return@forEach

            // Offline check-ins are appended to any existing attendances, and duplicates by
            // equality are dropped; warehouses with none keep their attendances unchanged.
            warehouse.attendances = (warehouse.attendances ?: emptyArray())
                .toArrayList()
                .apply { addAll(offlineAttendances) }
                .distinct().toTypedArray()
        }

    }
}
