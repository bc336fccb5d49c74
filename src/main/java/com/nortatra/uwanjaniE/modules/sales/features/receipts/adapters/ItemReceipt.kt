/*
 * Wraps a SaleReceiptRecord with the display state of one list row: a status, an optional progress
 * message, Retry visibility and the view and retry callbacks that HolderReceiptItem reads at bind
 * time.
 */
package com.nortatra.uwanjaniE.modules.sales.features.receipts.adapters

import com.nortatra.uwanjaniE.structures.receipts.SaleReceiptRecord

class ItemReceipt(
        val receipt: SaleReceiptRecord
) {
    var status:ItemReceiptStatus? = null
    var progressText:String? = null
    var onViewAction:((SaleReceiptRecord) -> Unit)? = null
    var showRetryAction: Boolean = true
    var onRetryAction:((SaleReceiptRecord) -> Unit)? = null

    fun setStatusFromReceipt(){
        status = when {
            // Completion is checked first, so a record that reports both completed and failed
            // becomes SUCCESS; if no check passes, status is null and the badge is hidden.
            receipt.isCompleted() -> ItemReceiptStatus.SUCCESS
            receipt.isFailed() -> ItemReceiptStatus.FAILED
            receipt.isPending() -> ItemReceiptStatus.PENDING
            else -> null
        }
    }

    /**
     * Only status is carried over; progressText, showRetryAction and both callbacks keep their
     * current values.
     */
    fun copy(item: ItemReceipt) {
        status = item.status
    }

    /**
     * Identity rests on the receipt alone, so two wrappers with different status or callbacks
     * compare equal and hash the same.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ItemReceipt

        if (receipt != other.receipt) return false

        return true
    }

    override fun hashCode(): Int {
        return receipt.hashCode()
    }

    override fun toString(): String {
        return "ItemReceipt(status=${status?.text ?: "no-status"},receipt=${receipt})"
    }

}
