package com.nortatra.uwanjaniE.modules.sales.features.receipts.managers

import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase

import com.nortatra.uwanjani.database.NortatraDatabase
import com.nortatra.uwanjani.helpers.UwanjaniSettings
import com.nortatra.uwanjani.structures.SabianAppSettings
import com.nortatra.uwanjaniE.modules.sales.operations.managers.sales.AbstractSalesRecordsManager
import com.nortatra.uwanjaniE.structures.receipts.SaleReceiptRecord
import com.nortatra.uwanjaniE.structures.receipts.SaleReceiptRecordItem

/**
 * @param sql - Open DB instance from NortatraDatabase.getInstance(context).writableDatabase
 */
class SalesReceiptsRecordsManager(
    context: Context,
    sql: SQLiteDatabase = NortatraDatabase.getInstance(context).writableDatabase,
    private val settings: SabianAppSettings? = null, // Pass cached settings where possible to avoid re-instantiating UwanjaniSettings
) : AbstractSalesRecordsManager<SaleReceiptRecord, SaleReceiptRecordItem>(
    context,
    sql,
    SaleReceiptRecord::class.java,
    SaleReceiptRecordItem::class.java,
) {
    /**
     * The primary and foreign keys share the name ReceiptID, so each ReceiptLogItems row links to
     * its parent by that column.
     */
    override fun getPrimaryKeyColumn() = "ReceiptID"

    override fun getTable() = "ReceiptLogs"

    override fun getForeignKeyColumn() = "ReceiptID"

    override fun getItemsTable() = "ReceiptLogItems"

    /**
     * A null item list is returned as an empty array, so callers never receive null.
     */
    override fun getChildrenItems(record: SaleReceiptRecord): Array<SaleReceiptRecordItem> = record.receiptItems ?: emptyArray()

    override fun assignChildrenItems(
        record: SaleReceiptRecord,
        items: List<SaleReceiptRecordItem>,
    ) {
        record.receiptItems = items.toTypedArray()
    }

    /**
     * This is re-read on every access, loading settings only when none were passed in. Missing
     * receipts settings count as false, which hides zero sales.
     */
    private val showZeroSales: Boolean
        get() = (settings ?: UwanjaniSettings.getSettings(context)).receipts?.allowZeroSalesPrinting ?: false

    /**
     * If settings for zero sales are turned off, this call will still filter out zero value sales...
     */
    fun getAllPendingCount(): Long {
        // A receipt is pending if it failed, lacks tax or is unprinted. Values bind in order:
        // IsFailed=1, IsTaxGenerated=0, IsPrinted=0.
        var selection = "(IsFailed = ? OR IsTaxGenerated = ? OR IsPrinted = ?)"
        var values = arrayOf("1", "0", "0")

        if (!showZeroSales) {
            // The strict > drops both zero and negative totals.
            selection += " AND TotalAfterTax > ?"
            values += arrayOf("0")
        }

        return DatabaseUtils.queryNumEntries(sql, getTable(), selection, values)
    }

    /**
     * By default, receipt records that failed, have no tax generated or were not printed are returned.
     *
     * @param onlyShowOffline - Get item that have not synced with server
     * @param filterExtrasAccordingToSettings - Get all items, but filter zero based on settings
     * @param moreFilters - Other filters
     */
    fun getAllPending(
        onlyShowOffline: Boolean = false,
        moreFilters: Array<Pair<String, Array<String>>>? = null,
        filterExtrasAccordingToSettings: Boolean = false,
    ): List<SaleReceiptRecord> {
        // Make base filter
        var extraFilter: Array<Pair<String, Array<String>?>> =
            arrayOf(
                ("(IsFailed = ? OR IsTaxGenerated = ? OR IsPrinted = ?)") to arrayOf("1", "0", "0"),
            )

        // Add offline filter if needed...
        if (onlyShowOffline) {
            // This matches records where either IsOnline or IsModifiedOnline is 0, with one "0"
            // bound per placeholder.
            val condition =
                "IsOnline" +
                    " = ? OR " +
                    "IsModifiedOnline" +
                    " = ?"

            extraFilter += (
                condition to
                    arrayOf(
                        "0",
                        "0",
                    )
            )
        }

        // Add show zero sale filter if needed
        if (filterExtrasAccordingToSettings && !showZeroSales) {
            val condition = "TotalAfterTax" + " > ?"

            extraFilter += (condition to arrayOf("0"))
        }

        // Add additional filters if they are passed...
        if ((moreFilters?.size ?: 0) != 0) {
            extraFilter += moreFilters ?: arrayOf()
        }

        // Each pair is a selection with its own values, so the number of "?" in each selection
        // must match its array length.
        return getAll(extraFilter)
    }

    override fun update(
        sale: SaleReceiptRecord,
        createIfNotFound: Boolean,
        calculatePrices: Boolean,
        isOffline: Boolean,
        updateChildRecords: Boolean,
    ) {
        // The flag is set before delegating, so the base update sees it.
        sale.isModifiedOffline = isOffline

        super.update(sale, createIfNotFound, calculatePrices, isOffline, updateChildRecords)
    }
}
