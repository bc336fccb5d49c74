/*
 * Keeps customer outlet records in SQLite through one shared database handle, which it also passes
 * to the stock, attendance, sales and order managers it builds by default. Writes go through
 * Customer's own create, update, insert and clearAndCreate methods. storeAll can first empty the
 * Outlets table, then writes each customer and gathers their attendances for the attendance
 * manager. getAll builds an optional filter on offline state and on warehouse or route IDs, reads
 * customers from a cursor, then attaches stock and attendances matched by OutletID. Loaded or
 * stored customers are cached in customers, and getAll reuses that cache only when refresh is
 * false.
 */
package com.nortatra.uwanjaniE.modules.sales.operations.managers

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.nortatra.uwanjani.database.NortatraDatabase
import com.nortatra.uwanjani.extensions.join
import com.nortatra.uwanjani.extensions.toString
import com.nortatra.uwanjani.operations.managers.AttendanceManager
import com.nortatra.uwanjani.structures.SabianAttendance
import com.nortatra.uwanjani.structures.SabianUser
import com.nortatra.uwanjaniE.modules.sales.operations.managers.sales.SalesOrderRecordsManager
import com.nortatra.uwanjaniE.modules.sales.operations.managers.sales.SalesRecordsManager
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.structures.ProductStock
import com.nortatra.uwanjaniE.utilities.ProductStockManager

class CustomerManager
(private val context: Context,
        private val currentUser: SabianUser?,
        var sql: SQLiteDatabase = NortatraDatabase.getInstance(context).writableDatabase,
        private val stockManager: ProductStockManager = ProductStockManager(context, sql),
        private val attendanceManager: AttendanceManager = AttendanceManager(context, currentUser, sql),
        private val salesManager: SalesRecordsManager = SalesRecordsManager(context, sql),
        private val orderManager: SalesOrderRecordsManager = SalesOrderRecordsManager(context, sql)
){
    // Cache shared by storeAll and getAll: storeAll sets it to null when not clearing first,
    // otherwise empties it and refills it with the stored customers.
    private var customers: ArrayList<Customer>? = null

    /** Attendances collected from the customers passed to the last store call.
    */
    var attendances = ArrayList<SabianAttendance>()

    @Synchronized
    fun update(customer: Customer, createIfNotFound: Boolean = false){
        // The flag is inverted, so createIfNotFound = true passes false as Customer.update's third
        // argument.
        customer.update(sql, null, !createIfNotFound)
    }

    @Synchronized
    fun create(customer: Customer, checkIfExists: Boolean = true, updateIfFound: Boolean = true){
        customer.create(sql, checkIfExists, updateIfFound)
    }

    @Synchronized
    fun create(customer: Customer, updateIfFound: Boolean = true){
        // Always asks for the existence check and forwards only updateIfFound.
        create(customer, true, updateIfFound)
    }

    //For creating customer records that don't exist...
    @Synchronized
    fun createIfDoesntExist(customer: Customer){
        // Existence is already checked here, so create is told to skip its own check and never
        // update.
        if(!exists(customer)) create(customer, checkIfExists = false, updateIfFound = false)
    }

    @Synchronized
    fun exists(customer: Customer): Boolean = customer.exists(sql)

    @Synchronized
    fun store(customer: Customer, storeAttendances: Boolean = false){
        // Not clearing first means the customer goes through clearAndCreate and the cache is
        // dropped rather than extended.
        storeAll(listOf(customer), storeAttendances, clearAllFirst = false)
    }

    @Synchronized
    fun storeAll(customers: List<Customer>, storeAttendances: Boolean = false,
                 clearAllFirst: Boolean = true, clearAllOffline: Boolean = false,
                 assignLocalAttendances: Boolean = false,
                 assignLocalSalesRecords: Boolean = false){
        // Cleared up front so it only ever holds attendances from this call's customers.
        attendances.clear()

        if(clearAllFirst){
            // Unless clearAllOffline is set, only rows with non-zero IsOnline are deleted, so
            // offline outlets survive; a null where clause deletes every row.
            val whereClause = if(!clearAllOffline) "IsOnline != 0" else null
            sql.delete("Outlets", whereClause, null)
        }

        //Reset the cached customer list.
        if(!clearAllFirst) this.customers = null
        else if(this.customers != null) this.customers!!.clear() else this.customers = ArrayList<Customer>()

        // After a clear a plain insert is enough, otherwise each customer is cleared and
        // recreated; when not clearing, this.customers is null and the add is skipped.
        customers.forEach { customer ->
            if(clearAllFirst) customer.insert(sql) else customer.clearAndCreate(sql)
            customer.attendances?.let { if(it.isNotEmpty()) attendances.addAll(it) }
            this.customers?.add(customer) }

        // The property keeps the collected attendances only when they are stored; otherwise it is
        // emptied again.
        if(storeAttendances) {
            attendanceManager.store(attendances.toList())
        }
        else attendances.clear()

        // Both assignments run after the customers are written, so they act on the stored records.
        if(assignLocalAttendances) attendanceManager.assignOfflineAttendancesToCustomers(customers)
        if(assignLocalSalesRecords) assignOfflineSalesRecordsToCustomer(customers)
    }

    fun getAll(includeStock: Boolean = true, includeAttendances: Boolean = true,
               routeID: Array<Long>? = null, warehouseID: Array<Long>? = null,
               refresh: Boolean = true, onlyShowOffline: Boolean = false): List<Customer> {

        // With refresh true the cache is always discarded and the database is queried again.
        if(refresh) customers = null
        //Try returning any preexisting customer records before diving in...
        customers?.let { return it }
        customers = ArrayList()

        //Filter by warehouse or route, and by offline state, when asked to.
        val (selection, selectionArgs) = if(listOf(routeID, warehouseID).any { it != null } || onlyShowOffline) {
            val clauses = ArrayList<String>()
            val args = ArrayList<String>()

            // Offline means IsOnline is 0 or the OutletID is negative.
            if(onlyShowOffline) {
                clauses.add("(IsOnline = ? OR OutletID < 0)")
                args.add("0")
            }

            if(listOf(routeID, warehouseID).any { it != null }){
                val targets = ArrayList<Pair<String, List<Long>>>()
                // Warehouse IDs win: route IDs are used only when warehouseID is null, and an
                // empty warehouse array adds no filter at all rather than falling back to routes.
                if(warehouseID != null) {
                    if(warehouseID.isNotEmpty()) targets.add("WareHouseID" to warehouseID.toList())
                }
                else {
                    if(routeID != null && routeID.isNotEmpty()) targets.add("RouteID" to routeID.toList())
                }
                if(targets.isNotEmpty()) {
                    // IDs are split into groups of ten, each an IN clause joined by OR, with
                    // arguments appended in the same order as their placeholders; 12 IDs give one
                    // IN of ten and one of two.
                    targets.forEach {
                        (key, keyArgs) ->
                        val inClauses = keyArgs.chunked(10).map { chunk ->
                            val values = chunk.toString(",") { "?" }
                            chunk.forEach { args.add(it.toString()) }
                            String.format("%s IN (%s)", key, values)
                        }
                        clauses.add("(" + inClauses.joinToString(" OR ") + ")")
                    }
                }
            }

            //Join the clauses and collect the arguments.
            val selection = if(clauses.isNotEmpty()) clauses.join(" AND ") else null
            // Filters are joined with AND; if only empty arrays were given, both selection and
            // arguments end up null and every customer is returned.
            val argArray = if(args.isNotEmpty()) args.toTypedArray() else null
            selection to argArray
        }
        else null to null

        // Without a current user, -1 is passed as the user ID.
        val query = Customer.getDefaultQuery(selection, this.currentUser?.UserID ?: -1L)
        val cursor = sql.rawQuery(query, selectionArgs, null)
        while (cursor.moveToNext()){
            val customer = Customer()
            customer.getDetails(cursor)
            customers?.add(customer)
        }
        cursor.close()
        if(includeStock){
            // Non-null here because the list was created before the query.
            assignStockToCustomer(customers!!)
        }

        if(includeAttendances){
            assignAttendancesToCustomer(customers = customers!!)
        }
        return customers!!
    }

    @Synchronized
    fun get(bizzId: Long, includeStock: Boolean = true, includeAttendances: Boolean = true): Customer? {
        // Built from the ID alone; details are loaded only after the existence check, and a
        // missing customer yields null.
        val customer = Customer(bizzId)
        if(customer.exists(sql)) {
            customer.getDetails(sql)
            if(includeAttendances || includeStock) {
                val target = listOf(customer)
                if(includeStock) assignStockToCustomer(target)
                if(includeAttendances) assignAttendancesToCustomer(target)
            }
            return customer
        }
        return null
    }

    // One query loads all customer stock, grouped by ownerID and matched against OutletID;
    // customers without stock get an empty array, not null.
    private fun assignStockToCustomer(customers: List<Customer>){
        //Load all customer stock once and group it by owner.
        val allStockEntries = stockManager.getAll("customer")
        val map = hashMapOf<Long, ArrayList<ProductStock>>()
        allStockEntries.forEach {
            val values = map[it.ownerID] ?: ArrayList()
            values.add(it)
            map[it.ownerID] = values
        }

        //Now, walk through the array of customers and assign a stock list to them.
        customers.forEach { customer ->
            val stockList = map[customer.OutletID] ?: ArrayList()
            customer.currentStock = stockList.toTypedArray()
        }
    }

    private fun assignAttendancesToCustomer(customers: List<Customer>){
        // Loads every attendance, not just those of the given customers, and groups them by
        // OutletID the same way as stock.
        val attendances = attendanceManager.getAttendances()
        val map = hashMapOf<Long, ArrayList<SabianAttendance>>()
        attendances.forEach {
            val values = map[it.OutletID] ?: ArrayList<SabianAttendance>()
            values.add(it)
            map[it.OutletID] = values
        }
        customers.forEach { customer ->
            val values = map[customer.OutletID] ?: ArrayList<SabianAttendance>()
            customer.attendances = values.toTypedArray()
        }
    }

    private fun assignOfflineSalesRecordsToCustomer(customers: List<Customer>){
        // Sales records are assigned before order records, both to the same list.
        salesManager.assignOfflineRecordsToCustomers(customers)
        orderManager.assignOfflineRecordsToCustomers(customers)
    }

}
