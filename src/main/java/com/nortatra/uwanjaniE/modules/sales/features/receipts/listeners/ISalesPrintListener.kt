package com.nortatra.uwanjaniE.modules.sales.features.receipts.listeners

import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjaniE.structures.receipts.SaleReceiptRecord

/**
 * All print callbacks default to empty bodies, so a listener can override just the print events it
 * cares about.
 */
interface ISalesPrintListener {
    /**
     * Called before a receipt is printed
     */
    fun onBeforePrint(receipt: SaleReceiptRecord) {}

    /**
     * Called after a receipt has been printed
     */
    fun onPrinted(receipt: SaleReceiptRecord) {}

    /**
     * @param exception - The error that made printing fail
     */
    fun onPrintFail(
        receipt: SaleReceiptRecord,
        exception: SabianException,
    ) {
    }
}
