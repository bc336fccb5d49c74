package com.nortatra.uwanjaniE.utilities

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.nortatra.uwanjani.database.NortatraDatabase
import com.nortatra.uwanjani.extensions.join
import com.nortatra.uwanjani.extensions.toString
import com.nortatra.uwanjaniE.structures.ProductStock

/**
 * This is a helper class to make it easy to change the stock quantities
 * @param context Context where they being accessed
 * @param sql writableSQL db variable
 * @param sdb NortatraDatabase db.. mostly used when the writableDatabase is NULL to run the database instance and retrieve the writableDatabase
 */
class ProductStockManager(context: Context, sql: SQLiteDatabase? = null, sdb: NortatraDatabase? = null){

    private var currentStock: ProductStock? = null

    private lateinit var sql: SQLiteDatabase
    private val groupLimit = 20

    /**
     * An explicit sql argument wins; otherwise sdb is used, falling back to
     * NortatraDatabase.getInstance(context), and its writable database is kept.
     */
    init{
        if(sql != null) this.sql = sql
        else{
            val db = sdb?: NortatraDatabase.getInstance(context)
            this.sql = db.writableDatabase
        }
    }

    /**
     * @param ownerID owner of who created this stock
     * @param ownerType owner type of who created this stock
     * @param stock a previously existing stock instance
     * @param context Context where they being accessed
     * @param sql writableSQL db variable
     * @param sdb NortatraDatabase db.. mostly used when the writableDatabase is NULL to run the database instance and retrieve the writableDatabase
     */
    constructor(context: Context, ownerID: Long, ownerType: String, stock: ProductStock, sql: SQLiteDatabase? = null, sdb: NortatraDatabase? = null): this(context, sql, sdb){
        currentStock = stock
        stock.ownerID = ownerID
        currentStock?.ownerType = ownerType
    }

    /**
     * Opening stock is first set to the current value, then the quantity is added. Example:
     * current 10, add 5 gives receiving 5 and current 15. Does nothing while no stock is set.
     */
    fun add(quantity: Int){
        currentStock?.let { stock ->
            stock.setCurrentStockAsOpeningStock()
            val qn = stock.currentStock + quantity
            stock.receivingStock = quantity.toLong()
            stock.setCurrentStock(qn, true)
            updateOrCreate()
        }
    }

    /**
     * Opening stock is left as is, and receivingStock holds the removed amount as a positive
     * number. Example: current 3, remove 5 gives -3, which is saved as 0.
     */
    fun remove(quantity: Int){
        currentStock?.let { stock ->
            val qn = stock.currentStock - quantity
            stock.receivingStock = quantity.toLong()
            stock.setCurrentStock(qn, true)
            updateOrCreate()
        }
    }

    fun replace(quantity: Int){
        currentStock?.let { stock ->
            stock.setCurrentStock(quantity, true)
            updateOrCreate()
        }
    }

    private fun currentStockNotLessThanZero(){
        currentStock?.let { stock ->
            stock.currentStock = kotlin.math.max(0, stock.currentStock)
        }
    }

    /**
     * The value is clamped before saving so that a negative count never reaches
     * updateCurrentStock.
     */
    private fun updateOrCreate(){
        currentStockNotLessThanZero()
        currentStock?.let { stock -> stock.updateCurrentStock() }
    }

    /**
     * Both conditions must hold, so a row with an owner type or a positive owner ID is kept.
     */
    fun clean(){
        //we do not want any null
        sql.delete("ProductStock", "(OwnerID IS NULL OR OwnerID <= 0) AND OwnerType IS NULL", null)
    }


    /**
     * Null ownerType or ownerID leaves each stock's own value. updateIfFound picks clearAndCreate
     * over a plain insert.
     */
    fun storeAll(stocks: List<ProductStock>, ownerType: String? = null, ownerID: Long? = null, updateIfFound: Boolean = true){
        stocks.forEach { stock ->
            ownerType?.let { stock.ownerType = it }
            ownerID?.let { stock.ownerID = it }
            if(updateIfFound) stock.clearAndCreate(sql)
            else stock.insert(sql)
        }
    }


    fun getAll(ownerType: String, ownerID: Long? = null, ownerIDs: List<Long>? = null): List<ProductStock>{
        val stocks = mutableListOf<ProductStock>()
        val queryParams = arrayListOf(ownerType)
        val queryConditions = arrayListOf("OwnerType = ?")

        if(ownerID != null){
            queryConditions.add("AND OwnerID = ?")
            queryParams.add(ownerID.toString())
        }

        // An empty list adds no condition. Each chunk of up to 20 IDs gets its own IN clause,
        // joined with OR inside one AND group. Its parameters are appended in the same order as the clauses. Example:
        // 45 IDs give clauses of 20, 20 and 5.
        ownerIDs?.let {owners->
            if(owners.isEmpty()) return@let
            val inClauses = owners.chunked(groupLimit).map {iDs->
                //prepare the questions
                val questions = iDs.toString(",") { "?" }
                //one argument per placeholder
                iDs.forEach { queryParams.add(it.toString()) }
                String.format("OwnerID IN (%s)", questions)
            }
            queryConditions.add("AND (" + inClauses.joinToString(" OR ") + ")")
        }
        // The first condition has no AND, so joining with spaces yields "OwnerType = ? AND ...".
        val query = ProductStock.getDefaultQuery(queryConditions.join(" "))
        val cursor = sql.rawQuery(query, queryParams.toTypedArray())

        while(cursor.moveToNext()){
            val stock = ProductStock()
            stock.getDetails(cursor)
            stocks.add(stock)
        }
        cursor.close()

        return stocks
    }

    /**
     * After this, add, remove and replace do nothing until a stock is set again.
     */
    fun resetStock(){
        setCurrentStock(null)
    }

    fun setCurrentStock(stock: ProductStock?){
        this.currentStock = stock
    }
}
