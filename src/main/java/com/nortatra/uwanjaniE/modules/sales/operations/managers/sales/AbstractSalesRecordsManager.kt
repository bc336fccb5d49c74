/*
 * Keeps sale records of type T and their line items of type U in SQLite and reads them back.
 * Subclasses name the tables and key columns, and say how items are read from and attached to a
 * record. The write paths save the parent row before its items, so an item with no parent ID takes
 * the parent's ID. The read paths build WHERE clauses with placeholders and bind the values in the
 * same order. The latest read or bulk store is cached in records, and the mappers then enrich
 * those records with product, warehouse and customer data.
 */
package com.nortatra.uwanjaniE.modules.sales.operations.managers.sales

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.dorbevan.extensions.queryAll
import com.dorbevan.extensions.toArrayList
import com.nortatra.uwanjani.database.NortatraDatabase
import com.nortatra.uwanjani.extensions.join
import com.nortatra.uwanjani.extensions.toString
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjaniE.modules.sales.operations.managers.sales.mappers.CustomerSaleMapper
import com.nortatra.uwanjaniE.modules.sales.operations.managers.sales.mappers.SalesProductMapper
import com.nortatra.uwanjaniE.modules.sales.operations.managers.sales.mappers.WarehouseSaleMapper
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.modules.sales.structures.sales.SaleRecord
import com.nortatra.uwanjaniE.modules.sales.structures.sales.SaleRecordItem

/**
 * recordClazz and itemClazz are instantiated reflectively for each cursor row, so T and U need a
 * public no-argument constructor.
 */
abstract class AbstractSalesRecordsManager<T, U>(protected val context: Context,
                                                 var sql: SQLiteDatabase = NortatraDatabase.getInstance(context).writableDatabase,
                                                 private val recordClazz: Class<T>,
                                                 private val itemClazz: Class<U>)
        where T : SaleRecord,
              U : SaleRecordItem {

    /**
     * Maximum number of values in one IN (...) group; longer ID lists are split into several
     * groups joined with OR.
     */
    private var groupLimit = 10
    /**
     * Cache of the last result from getAll or storeAll; null means the next read goes to the
     * database.
     */
    var records: ArrayList<T>? = null
    /**
     * Lazy, so the mapper keeps the sql connection that was current on first use, even if sql is
     * later reassigned.
     */
    val productMapper by lazy { SalesProductMapper<T, U>(context, sql, { getChildrenItems(it) }) }
    val warehousesMapper by lazy { WarehouseSaleMapper<T>(context, sql) }
    val customersMapper by lazy { CustomerSaleMapper<T>(context, sql) }

    /**
     * Saves only the parent row: prices are not recalculated and child items are not written.
     */
    open fun simpleUpdate(sale: T, createIfNotFound: Boolean = true, isOffline: Boolean = false) {
        this.update(sale, createIfNotFound, false, isOffline, false)
    }

    /**
     * Upserts one sale: inserts it when it does not exist (or throws if createIfNotFound is false)
     * and force-updates it otherwise.
     */
    open fun update(sale: T,
                    createIfNotFound: Boolean = true,
                    calculatePrices: Boolean = false,
                    isOffline: Boolean = false,
                    updateChildRecords: Boolean = true
    ) {
        // Children are read once and reused for price recalculation and for the writes below, so
        // both steps work on the same item instances.
        val childrenItems = getChildrenItems(sale)
        if (updateChildRecords) {
            childrenItems.forEach {
                if (calculatePrices) {
                    it.manuallyCalculatePrices()
                }
            }
        }
        // Totals are recomputed only when the sale opts in through manuallyCalculateTotals and the
        // caller asked for calculatePrices.
        if (sale.manuallyCalculateTotals && calculatePrices) {
            sale.manuallyCalculateTotals()
        }

        if (!sale.exists()) {
            if (!createIfNotFound) {
                throw SabianException("Record not found")
            }

            // A zero ID means the sale was never assigned one, so it gets an offline ID before the
            // insert; the child loop below then relies on sale.ID.
            if (sale.ID == 0L) {
                sale.ID = sale.getNextOfflineID()
            }
            sale.insert(sql)
        } else {
            sale.forceUpdate(sql, null)
        }

        // Runs after the parent is saved, so sale.ID is final when it is copied into items that
        // have no parent.
        if (updateChildRecords) {
            var itemCount = 1L
            childrenItems.forEach { item ->
                item.ID = if (item.ID != 0L) item.ID else item.getNextOfflineID() * ++itemCount
                item.parentRecordID = if (item.parentRecordID != 0L) item.parentRecordID else sale.ID

                if (item.exists()) {
                    item.forceUpdate(sql, null)
                } else {
                    item.insert(sql)
                }
            }
        }
    }

    /**
     * Stores a single sale without deleting anything first, so it is written with clearAndCreate
     * instead of a plain insert.
     */
    @Synchronized
    fun store(sale: T, calculateTaxesFirst: Boolean = true, isOffline: Boolean = false) = this.storeAll(listOf(sale), false, false, calculateTaxesFirst, false, isOffline)

    /**
     * Writes a batch of sales and their items. It can first delete existing rows, then replaces
     * the records cache with the given list.
     */
    @Synchronized
    fun storeAll(sales: List<T>, clearAllFirst: Boolean = true, clearAllOffline: Boolean = false, calculateTaxesFirst: Boolean = true, clearFromIDs: Boolean = false, isOffline: Boolean = false) {
        // With clearFromIDs and an empty list the delete is skipped, because deleteAll would drop
        // its ID filter and remove every row that matches the online filter.
        if (clearAllFirst && !(clearFromIDs && sales.isEmpty())) {
            this.deleteAll(sales, clearFromIDs, clearAllOffline)
        }

        var count = 1L
        sales.forEach {
            // Offline sales get new IDs of getNextOfflineID() * 2, * 3, ... in list order, which
            // replaces any ID they already had.
            if (isOffline) it.ID = it.getNextOfflineID() * ++count

            val childrenItems = getChildrenItems(it)
            childrenItems.forEach { item ->
                if (calculateTaxesFirst) {
                    item.manuallyCalculatePrices()
                }
            }

            if (it.manuallyCalculateTotals) {
                it.manuallyCalculateTotals()
            }

            // After a delete a plain insert is enough; without one, clearAndCreate is used for
            // each row.
            if (clearAllFirst) {
                it.insert(sql)
            } else {
                it.clearAndCreate(sql)
            }

            var itemCount = 1L
            childrenItems.forEach { item ->
                item.ID = if (isOffline) item.getNextOfflineID() * ++itemCount else item.ID
                item.parentRecordID = if (item.parentRecordID != 0L) item.parentRecordID else it.ID
                if (clearAllFirst) {
                    item.insert(sql)
                } else {
                    item.clearAndCreate(sql)
                }
            }
        }

        // The cache holds a copy of the input list, as stored, not a fresh read from the database.
        this.records = ArrayList(sales)
    }

    /**
     * The item table and the main table must both contain the foreign-key column, because
     * deleteAll and getSaleItems filter both tables on it.
     */
    protected abstract fun getItemsTable(): String
    protected abstract fun getTable(): String
    protected abstract fun getForeignKeyColumn(): String
    protected abstract fun getPrimaryKeyColumn(): String
    /**
     * Called only for records that have at least one item in the database; records without items
     * keep whatever children they already had.
     */
    protected abstract fun assignChildrenItems(record: T, items: List<U>)
    protected abstract fun getChildrenItems(record: T): Array<U>

    /**
     * Deletes items and records that match the same filters. Unless clearAllOffline is set, rows
     * with IsOnline = 0 are kept.
     */
    private fun deleteAll(sales: List<T>, clearFromIDs: Boolean, clearAllOffline: Boolean) {
        // IDs filter the delete only when clearFromIDs is set and the list has entries; otherwise
        // every row that passes the online filter is removed.
        val ids = if (clearFromIDs && sales.isNotEmpty()) sales.map { it.ID } else null
        val filters = arrayListOf<String>()
        val filterArgs = arrayListOf<String>()

        if (!clearAllOffline) {
            filters.add("IsOnline != ?")
            filterArgs.add("0")
        }

        if (ids?.isNotEmpty() == true) {
            // Example: clearAllOffline false and IDs 5 and 7 give "IsOnline != ? AND fk IN (?,?)"
            // with args ["0","5","7"].
            filters.add("${getForeignKeyColumn()} IN (${ids.toString(",") { "?" }})")
            filterArgs.addAll(ids.map { "$it" })
        }

        // The subquery picks the foreign-key values of the matching main rows, so items can be
        // deleted by parent without a join.
        var subQuery = "SELECT ${getForeignKeyColumn()} FROM ${getTable()}"

        val mainFilters = if (filters.isNotEmpty()) {
            filters.toString(" AND ").apply { subQuery += " WHERE $this" }
        } else {
            null
        }

        val mainArgs = if (filterArgs.isNotEmpty()) filterArgs.toTypedArray() else null

        val itemsWhere = "${getForeignKeyColumn()} IN ($subQuery)"

        // Items go first because their WHERE reads the main table through the subquery; deleting
        // the main rows first would leave the subquery empty. Both deletes bind the same args,
        // since the subquery holds exactly the main filters.
        sql.delete(getItemsTable(), itemsWhere, mainArgs)
        sql.delete(getTable(), mainFilters, mainArgs)
    }

    /**
     * List-based overload that converts each list to an array and delegates.
     */
    fun getAll(routeID: List<Long>? = null,
               warehouseID: List<Long>? = null,
               userIDs: List<Long>? = null,
               outletIDs: List<Long>? = null,
               includeItems: Boolean = true,
               refresh: Boolean = true,
               filterOffline: Boolean = false,
               filterUnDelivered: Boolean = false,
               moreFilters: Array<Pair<String, Array<String>?>> = arrayOf()
    ): List<T> = this.getAll(routeID?.toTypedArray(), warehouseID?.toTypedArray(), userIDs?.toTypedArray(), outletIDs?.toTypedArray(), includeItems, refresh, filterOffline, filterUnDelivered, moreFilters)

    /**
     * Reads all records, with items, using only custom filters and always bypassing the cache.
     */
    fun getAll(moreFilters: Array<Pair<String, Array<String>?>> = arrayOf()) = this.getAll(routeID = null as Array<Long>?, includeItems = true, refresh = true, filterOffline = false, filterUnDelivered = false, moreFilters = moreFilters)

    /**
     * Returns the cached list when refresh is false and a cache exists. Otherwise it builds a
     * filter from the options, queries the database and caches the result.
     */
    fun getAll(routeID: Array<Long>? = null,
               warehouseID: Array<Long>? = null,
               userIDs: Array<Long>? = null,
               outletIDs: Array<Long>? = null,
               includeItems: Boolean = true,
               refresh: Boolean = true,
               filterOffline: Boolean = false,
               filterUnDelivered: Boolean = false,
               moreFilters: Array<Pair<String, Array<String>?>> = arrayOf()
    ): List<T> {
        if (refresh) {
            this.records = null
        }

        this.records?.let { return it }

        // The cache is set to an empty list before the query runs, so it is non-null while the
        // query is in progress.
        this.records = arrayListOf()

        val where: String?
        val args: Array<String>?

        if (arrayOf(routeID, warehouseID, userIDs, outletIDs).any { it != null } || filterOffline || filterUnDelivered || moreFilters.isNotEmpty()) {
            val filters = arrayListOf<String>()
            val filterArgs = arrayListOf<String>()

            // Each clause is added together with its args, in matching order, because the
            // placeholders are bound by position.
            if (filterOffline) {
                filters.add("IsOnline = ?")
                filterArgs.add("0")
            }

            if (filterUnDelivered) {
                filters.add("IsDelivered = ?")
                filterArgs.add("0")
            }

            // A custom filter whose args are null or empty adds its clause without binding
            // anything.
            if (moreFilters.isNotEmpty()) {
                moreFilters.forEach {
                    filters.add(it.first)
                    if (it.second?.isNotEmpty() == true) {
                        filterArgs.addAll(it.second!!)
                    }
                }
            }

            where = if (arrayOf(routeID, warehouseID, userIDs, outletIDs).any { it != null }) {
                val keyToValues = arrayListOf<Pair<String, List<Long>>>()
                // A non-null warehouseID takes precedence over routeID even when it is empty; in
                // that case neither column is filtered.
                if (warehouseID != null) {
                    if (warehouseID.isNotEmpty()) {
                        keyToValues.add(Pair("WareHouseID", warehouseID.toList()))
                    }
                } else if (routeID?.isNotEmpty() == true) {
                    keyToValues.add(Pair("RouteID", routeID.toList()))
                }

                if (userIDs?.isNotEmpty() == true) {
                    keyToValues.add(Pair("UserID", userIDs.toList()))
                }

                if (outletIDs?.isNotEmpty() == true) {
                    keyToValues.add(Pair("OutletID", outletIDs.toList()))
                }

                if (keyToValues.isNotEmpty()) {
                    keyToValues.forEach {
                        // Split the values into groups of at most groupLimit, joined with OR
                        val subFilter = arrayListOf<String>()
                        // Example: 23 user IDs with groupLimit 10 give "(UserID IN (10 ?) OR
                        // UserID IN (10 ?) OR UserID IN (3 ?))" and 23 bound values.
                        it.second.chunked(groupLimit).forEach { values ->
                            subFilter.add(String.format("%s IN (%s)", it.first, values.toString(",") { "?" }))
                            filterArgs.addAll(values.map { "$it" })
                        }
                        val keyFilter = String.format("(%s)", subFilter.toString(" OR "))

                        filters.add(keyFilter)
                    }
                }

                // Every clause, including the key groups, is combined with AND.
                if (filters.isNotEmpty()) {
                    filters.join(" AND ")
                } else {
                    null
                }
            } else {
                if (filters.isNotEmpty()) {
                    filters.join(" AND ")
                } else {
                    null
                }
            }

            args = if (filterArgs.isNotEmpty()) filterArgs.toTypedArray() else null
        } else {
            where = null
            args = null
        }

        // Items are loaded and attached before the list is cached.
        this.records = query(where, args, includeItems).toArrayList()
        return this.records!!
    }


    /**
     * Goes through getAll with refresh on, so the cache is replaced by this one-element (or empty)
     * result.
     */
    fun get(ID: Long, includeItems: Boolean = true): T? {
        val where = String.format("%s = ?", this.getPrimaryKeyColumn())
        return this.getAll(routeID = null as List<Long>?, includeItems = includeItems, moreFilters = arrayOf(Pair(where, arrayOf("$ID")))).firstOrNull()
    }

    /**
     * Creates one T per cursor row, filled by getDetails, and attaches items only when asked.
     */
    private fun query(filters: String?, args: Array<String>?, includeItems: Boolean): ArrayList<T> {
        val data = arrayListOf<T>()

        val cursor = sql.queryAll(this.getTable(), filters, args)
        while (cursor.moveToNext()) {
            val item = recordClazz.newInstance()
            item.getDetails(cursor)
            data.add(item)
        }
        cursor.close()

        if (includeItems) {
            this.assignItemsToRecord(data)
        }

        return data
    }

    /**
     * Matches each record's ID with the parentRecordID keys from getSaleItems.
     */
    private fun assignItemsToRecord(sales: List<T>) {
        val items = this.getSaleItems(sales)
        sales.forEach {
            val value = items[it.ID]
            if (value != null) {
                this.assignChildrenItems(it, value)
            }
        }
    }

    private fun getSaleItems(sales: List<T>): LinkedHashMap<Long, ArrayList<U>> {
        val data = linkedMapOf<Long, ArrayList<U>>()
        // No query runs for an empty list, so every record is left without assigned items.
        if (sales.isEmpty()) return data
        val ids = sales.map { it.ID }

        var mainFilters = arrayListOf<String>()
        var mainArgs = arrayListOf<String>()
        // Example: 12 IDs give "fk IN (10 ?) OR fk IN (2 ?)" with the 12 IDs as args in the same
        // order.
        ids.chunked(groupLimit).forEach { values ->
            val valuesString = values.toString(",") { "?" }
            val filter = String.format("%s IN (%s)", getForeignKeyColumn(), valuesString)

            mainFilters.add(filter)
            mainArgs.addAll(values.map { "$it" })
        }
        val filters = if (mainFilters.isNotEmpty()) mainFilters.join(" OR ") else null
        val args = if (mainArgs.isNotEmpty()) mainArgs.toTypedArray() else null

        val query = SaleRecordItem.getDefaultQuery(this.getItemsTable(), filters)

        val cursor = sql.rawQuery(query, args)

        while (cursor.moveToNext()) {
            val item = itemClazz.newInstance()
            item.getDetails(cursor)

            // Items are grouped by their own parentRecordID, in cursor order.
            val geItem = data.getOrPut(item.parentRecordID) { ArrayList() }
            geItem.add(item)
        }
        cursor.close()

        return data
    }

    /**
     * Hook for subclasses; it does nothing by default.
     */
    protected open fun assignOfflineRecordsToCustomer(customer: Customer, records: List<T>) {

    }

    /**
     * Loads the offline records (IsOnline = 0) for the customers' outlets, which also replaces the
     * records cache with that subset.
     */
    fun assignOfflineRecordsToCustomers(customers: List<Customer>) {
        if (customers.isEmpty()) return

        val outletIDs = customers.map { it.OutletID }
        val allRecords = this.getAll(outletIDs = outletIDs, filterOffline = true)
        if (allRecords.isEmpty()) return

        // Records are grouped by customerID but looked up by each customer's OutletID, so a
        // customer gets only records whose customerID equals its OutletID.
        val groupedRecords = linkedMapOf<Long, ArrayList<T>>()
        allRecords.forEach {
            val data = groupedRecords.getOrPut(it.customerID) { arrayListOf() }
            data.add(it)
        }

        customers.forEach {
            // Customers with no matching offline records are skipped, so the hook is never called
            // with an empty list.
            val records = groupedRecords[it.OutletID] ?: return@forEach
            this.assignOfflineRecordsToCustomer(it, records = records)
        }
    }

    /**
     * Runs the product, warehouse and customer mappers in that order. An exception is printed and
     * stops the mappers still to come, while changes already made by earlier mappers remain.
     */
    fun mapDataTo(record: List<T>) {
        try {
            productMapper.mapTo(record)
            warehousesMapper.mapTo(record)
            customersMapper.mapTo(record)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Convenience overload that wraps one record in a list.
     */
    fun mapDataTo(record: T) {
        this.mapDataTo(listOf(record))
    }


}
