/*
 * Combines tax-generation and print callbacks with a no-op new-receipt hook, so implementers
 * override only the events they need.
 */
package com.nortatra.uwanjaniE.modules.sales.features.receipts.listeners

import com.nortatra.uwanjaniE.modules.sales.features.taxGeneration.listeners.ISalesTaxGeneratorListener
import com.nortatra.uwanjaniE.structures.receipts.SaleReceiptRecord

interface ISaleReceiptsListener : ISalesTaxGeneratorListener, ISalesPrintListener {
    fun onNewReceipt(receipt: SaleReceiptRecord) {}
}
