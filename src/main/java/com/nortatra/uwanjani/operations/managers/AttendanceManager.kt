package com.nortatra.uwanjani.operations.managers

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.dorbevan.extensions.toArrayList
import com.nortatra.uwanjani.database.NortatraDatabase
import com.nortatra.uwanjani.extensions.join
import com.nortatra.uwanjani.extensions.toString
import com.nortatra.uwanjani.helpers.NortatraHelper
import com.nortatra.uwanjani.structures.SabianAttendance
import com.nortatra.uwanjani.structures.SabianUser
import com.nortatra.uwanjaniE.modules.sales.structures.Customer

/**
 * When no database or user is passed, the shared writable database and the current user are used.
 */
open class AttendanceManager(protected var context: Context, protected var user: SabianUser? = null,
    sql: SQLiteDatabase? = null)
{
    protected lateinit var sql: SQLiteDatabase
    /**
     * IDs are bound in chunks of 20 placeholders, so 45 IDs become groups of 20, 20 and 5.
     */
    protected val groupLimit = 20

    init {
        if (sql != null)
            this.sql = sql
        else
            this.sql = NortatraDatabase.getInstance(this.context).writableDatabase

        // The user may still be null afterwards, and then queries are not filtered by user.
        if (this.user == null)
        {
            NortatraHelper.init(this.context)
            this.user = NortatraHelper.getCurrentUser()
        }
    }

    @Throws(Exception::class)
    fun store(attendance: SabianAttendance) {
        // A single record never clears other rows; it only replaces itself through clearAndCreate.
        this.store(listOf(attendance), false)
    }

    /**
     * With clearAllExisting, rows for these outlets are deleted first, so a plain insert cannot
     * collide; otherwise each record replaces itself.
     */
    @Throws(Exception::class)
    open fun store(attendance: List<SabianAttendance>, clearAllExisting: Boolean = true,
              clearAllOffline: Boolean =  false)
    {

       if (clearAllExisting)
        // lets clear for all existing
        this.deleteAll(attendance, clearAllOffline)

        // Keeps ID and CheckInID equal. ID wins when both are set, and when both are -1 neither
        // changes.
        attendance.forEach {
            // ensure that the check-in ID is set
            if (it.ID != -1L)
                it.CheckInID = it.ID
            else if (it.CheckInID != -1L)
                it.ID = it.CheckInID

            if (clearAllExisting)
                // create a new record now
                it.insert(this.sql)
            else
            // create a new record now
                it.clearAndCreate(this.sql)
        }
    }

    open fun deleteAll(attendance: List<SabianAttendance>, includeOffline: Boolean = false)
    {
        // An empty list names no outlet, so nothing is deleted.
        if (attendance.isEmpty())
            return

        // lets prepare the query for deleting

        var whereBlocks = mutableListOf<String>()
        var whereArgs = mutableListOf<String>()

        // Only rows without a warehouse are ever deleted here.
        whereBlocks += "(WareHouseID IS NULL OR WareHouseID = -1)"

        // lets prepare for IDs
        val outletBlocks = mutableListOf<String>()
        attendance.chunked(this.groupLimit).forEach { items ->

            // prepare the where conditions
            val rIDString = items.toString(",") { "?" }
            val records = items.map { it.OutletID.toString() }

            outletBlocks += String.format("OutletID IN (%s)", rIDString)
            whereArgs += records

        }
        if (outletBlocks.isNotEmpty())
            whereBlocks += outletBlocks.joinToString(" OR ", "(", ")")

        // filter if online
        if (!includeOffline)
        {
            whereBlocks += "IsOnline = ?"
            whereArgs += "1"
        }

        // format our where query
        val whereQuery = whereBlocks.toString(" AND ")

        // finally we can delete here please
        this.sql.delete("Checkins", whereQuery, whereArgs.toTypedArray())

    }

    @Throws(Exception::class)
    open fun getAttendances(targetIDs: Array<Long>? = null, onlyShowOffline: Boolean = false): List<SabianAttendance>
    {
        val attendances = mutableListOf<SabianAttendance>()

        // Only rows with a real outlet are read, limited to the current user when one is known.
        val queryPart = mutableListOf<String>("SELECT * FROM Checkins " +
                "WHERE OutletID IS NOT NULL AND OutletID != -1");
        val whereArgs = mutableListOf<String>()

        if (this.user != null)
        {
            queryPart += "UserID = ?"
            whereArgs += this.user!!.UserID.toString()
        }

        targetIDs?.let {

            // loop through our IDs in chunks
            val outletBlocks = mutableListOf<String>()
            targetIDs.toList().chunked(this.groupLimit).forEach { items ->

                // prepare the where conditions
                val rIDString = items.toString(",") { "?" }
                val records = items.map { it.toString() }

                outletBlocks += String.format("OutletID IN (%s)", rIDString)
                whereArgs += records

            }
            if (outletBlocks.isNotEmpty())
                queryPart += outletBlocks.joinToString(" OR ", "(", ")")
        }

        // filter if online
        if (onlyShowOffline)
        {
            queryPart += " IsOnline = ?"
            whereArgs += "0"
        }

        // Parts are joined with AND; the first part already carries the WHERE.
        val query = queryPart.join(" AND ")

        val cursor = this.sql.rawQuery(query, whereArgs.toTypedArray())

        while (cursor.moveToNext())
        {
            val rec = SabianAttendance()
            rec.getDetails(cursor)

            attendances += rec
        }

        cursor.close()

        return attendances
    }

    /**
     * Merges each customer's offline check-ins into customer.attendances, matched by OutletID.
     */
    @Throws(Exception::class)
    fun assignOfflineAttendancesToCustomers(list: List<Customer>)
    {
        // we should make sure that we have
        // some customers before we proceed
        if (list.isEmpty())
            return

        // prepare the attendances, only searching for the offline ones
        val ooflineAttendances = getAttendances(list.map { it.OutletID }.toTypedArray(), true)

        // make sure there are some attenteded
        if (ooflineAttendances.isEmpty())
            return

        // shape ooflineAttendances by outlet IDs
        val groupedAttendances = hashMapOf<Long, ArrayList<SabianAttendance>>()

        // Grouping by outlet turns each customer lookup into a single map hit.
        for (attendance in ooflineAttendances) {
            var grodupedRecs = groupedAttendances[attendance.OutletID]
            if (grodupedRecs == null)
                grodupedRecs = arrayListOf()

            grodupedRecs.add(attendance)

            groupedAttendances[attendance.OutletID] = grodupedRecs
        }

        // now lets loop though each customers and attempt
        // to match a matching outlet
        for (customer in list) {
            // attempt to find grouped store recs
            val rec = groupedAttendances[customer.OutletID]
            if (rec == null || rec.isEmpty())
                // there are no attendances found for this store
                continue

            // Null attendances count as empty.
            val customerAtts = customer.attendances ?: arrayOf()

            val attendances = customerAtts.toArrayList()
            attendances.addAll(rec) // add the attendances

            // remove duplicates
            val uniqueList = attendances.distinct()

            // assign the merged attendances to this customer
            customer.attendances = uniqueList.toTypedArray()
        }
    }
}
