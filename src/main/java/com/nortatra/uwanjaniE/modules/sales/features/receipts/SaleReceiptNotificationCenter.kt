/*
 * Publishes sale receipt lifecycle events on five named channels, and each event carries a
 * SaleReceiptRecord. One lazily created instance is shared. Its init block registers the channels
 * at construction, so every notify method emits to a channel that is already registered. Each
 * notify method maps to one fixed channel name.
 */
package com.nortatra.uwanjaniE.modules.sales.features.receipts

import com.nortatra.uwanjani.operations.notifications.SabianNotificationCenter
import com.nortatra.uwanjaniE.structures.receipts.SaleReceiptRecord

class SaleReceiptNotificationCenter: SabianNotificationCenter() {

    companion object {
        /**
         * Created on first access and then reused, so every caller emits on and listens to the
         * same object.
         */
        val instance: SaleReceiptNotificationCenter by lazy {
            SaleReceiptNotificationCenter()
        }
    }

    fun notifyNewReceipt(record: SaleReceiptRecord) {
        emit("on.receipt.created", record)
    }

    fun notifyTaxIDGenerated(record: SaleReceiptRecord) {
        emit("on.receipt.tax_id.created", record)
    }

    fun notifyTaxIDFailed(record: SaleReceiptRecord) {
        emit("on.receipt.tax_id.failed", record)
    }

    fun notifyPrintedEvent(record: SaleReceiptRecord) {
        emit("on.receipt.printed", record)
    }

    fun notifyPrintFailedEvent(record: SaleReceiptRecord) {
        emit("on.receipt.printed.failed", record)
    }


    /**
     * The names registered here must match the strings passed to emit in the notify methods above.
     */
    override fun registerChannels() {
        registerChannel<SaleReceiptRecord>("on.receipt.created")
        registerChannel<SaleReceiptRecord>("on.receipt.tax_id.created")
        registerChannel<SaleReceiptRecord>("on.receipt.tax_id.failed")
        registerChannel<SaleReceiptRecord>("on.receipt.printed")
        registerChannel<SaleReceiptRecord>("on.receipt.printed.failed")
    }

    init {
        registerChannels()
    }

}
