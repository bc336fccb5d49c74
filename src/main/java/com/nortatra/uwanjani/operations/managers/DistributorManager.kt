/*
 * Keeps SabianDistributor records in the Distributors table and holds a list of them in memory for
 * later lookups. storeAll writes a batch and can also save each distributor's stock through
 * ProductStockManager under the owner type "distributor". getAll and get read records back from
 * the database. Stock is attached by reading all distributor-owned stock in one call and grouping
 * it by ownerID. Public entry points other than getAll are synchronized on the instance.
 */
package com.nortatra.uwanjani.operations.managers

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.nortatra.uwanjani.database.NortatraDatabase
import com.nortatra.uwanjani.structures.SabianDistributor
import com.nortatra.uwanjaniE.structures.ProductStock
import com.nortatra.uwanjaniE.utilities.ProductStockManager

class DistributorManager(
    private val context: Context,
    private val sql: SQLiteDatabase = NortatraDatabase.getInstance(context).writableDatabase,
    private val stockManager: ProductStockManager = ProductStockManager(context, sql)
) {

    /**
     * Cached list that get searches before querying; only storeAll assigns it, and getAll clears
     * it when refresh is true.
     */
    private var distributors: List<SabianDistributor>? = null
    /**
     * Stock collected by the most recent storeAll call, with each item tagged with its distributor
     * as owner; it is emptied at the start of every call.
     */
    var distributorStock = arrayListOf<ProductStock>()
    private val hasDistributors get() = distributors?.isNotEmpty() ?: false

    @Synchronized
    fun storeAll(
        distributors: List<SabianDistributor>,
        storeStock: Boolean = false,
        clearAll: Boolean = false
    ) {
        distributorStock.clear()
        // When clearAll is set the whole table is emptied first, so a plain insert per distributor
        // is enough; otherwise each one goes through clearAndCreate.
        if (clearAll) sql.delete("Distributors", null, null)
        distributors.forEach { distributor ->
            if (clearAll) {
                distributor.insert(sql)
            } else distributor.clearAndCreate(sql)
            // A distributor whose currentStock is null adds nothing to distributorStock.
            distributor.currentStock?.let { stock ->
                if (storeStock) stockManager.storeAll(
                    stock.toList(),
                    "distributor",
                    distributor.ID.toLong(),
                    true
                )
                else stock.forEach {
                    // Without storeStock the items are only tagged in memory, so they carry the
                    // same owner fields they would get if stored.
                    it.ownerType = "distributor"
                    it.ownerID = distributor.ID.toLong()
                }
                distributorStock.addAll(stock.toList())
            }
        }
        this.distributors = distributors
    }

    fun getAll(includeStock: Boolean = true, refresh: Boolean = true): List<SabianDistributor> {
        // Since refresh defaults to true, a default call always reads from the database.
        if (refresh) distributors = null
        distributors?.let { return it }
        val distributors = arrayListOf<SabianDistributor>()
        var cursor: Cursor? = null
        cursor = sql.rawQuery("select * from Distributors", null, null)
        try {
            while (cursor.moveToNext()) {
                val distributor = SabianDistributor()
                distributor.getDetails(cursor)
                distributors.add(distributor)
            }
        } finally {
            cursor?.close()
        }
        // Stock for the whole list is loaded with one stock query instead of one per distributor.
        if (includeStock) assignStockToDistributors(distributors)
        return distributors
    }

    private fun assignStockToDistributors(distributors: List<SabianDistributor>) {
        val allStock = stockManager.getAll("distributor")
        // A distributor with no matching stock gets an empty array, not null; for example, ID 7
        // with no stock rows ends up with zero items.
        val allStockMapped = allStock.groupBy { it.ownerID }
        distributors.forEach { dist ->
            dist.currentStock = (allStockMapped[dist.ID.toLong()] ?: listOf()).toTypedArray()
        }
    }

    @Synchronized
    operator fun get(
        id: Long,
        includeStock: Boolean = true,
        refresh: Boolean = false
    ): SabianDistributor? {
        // Unlike getAll, refresh defaults to false here, so a cached distributor is returned as
        // is, with whatever stock it already held.
        val existingStore =
            if (!refresh && hasDistributors) distributors?.firstOrNull { it.ID.toLong() == id } else null
        existingStore?.let { return it }

        val distributor = SabianDistributor()
        distributor.ID = id.toInt()
        // An id with no stored row gives null instead of an empty object.
        if (!distributor.exists(sql)) return null

        distributor.getDetails(sql)
        if (includeStock) assignStockToDistributors(listOf(distributor))

        return distributor
    }

}
